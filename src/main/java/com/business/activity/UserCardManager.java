/*
 * Shows a pop-up card screen that acts either on the user's own profile or on a saved contact
 * card, depending on whether the intent carries a "CardFriendItem". initData captures the intent
 * and the FgCard.MyHandler obtained from EsBusiness. initView and initListener bind the widgets,
 * and onResume fills the title and edit fields from the intent. Clicks switch the dialog into edit
 * or delete mode through isDelete and setViewVisibility. The OK button then posts message 1113
 * with the edited card or 1114 with the list position to that handler, and closes the screen. A
 * static MHandler lets other code close this screen by posting any message to it.
 */
package com.business.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.business.app.EsBusiness;
import com.business.fragments.FgCard;
import com.business.model.CardFriendsItem;
import com.business.utils.ConnectionOperateUtils;
import com.easou.sso.sdk.service.AuthBean;
import com.easou.sso.sdk.service.JUser;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人名片
 */
public class UserCardManager extends ActBase{
	private Intent intent; 
	/**
	 * Index of the card in the caller's list, read from the "position" extra and sent back
	 * unchanged as msg.obj when a delete is confirmed.
	 */
	private int position;
	private TextView tv_title,tv_message; 
	private Button btn_close;
	private LinearLayout layout_edit,layout_delete,layout_share,layout_new_renmai,layout_renmaitongbu;
	private ScrollView sv_modify;
	private CardFriendsItem item; //名片item
	private Button btn_ok,btn_modify_name,btn_modify_occupation,btn_modify_company,btn_modify_phone,btn_modify_telephone;
	private Button btn_modify_email, btn_modify_adress,btn_modify_website; //编辑状态下的按钮
	private EditText et_modify_name,et_modify_occupation,et_modify_company,et_modify_phone,et_modify_telephone;
	private EditText et_modify_email, et_modify_address,et_modify_website; //编辑状态下的编辑框
	private Context mContext; 
	/**
	 * Set true by the delete row and false by the edit row; the OK button reads it to choose
	 * between sending a delete and saving an update.
	 */
	private Boolean isDelete = false; // 是否是删除名片操作
	private EsBusiness mAPP = null;
	private FgCard.MyHandler  mHandler = null; //EsBusiness初始化的handler 
	/**
	 * Static so that getHandler can return it without an instance; initData replaces it each time
	 * it runs, so it always belongs to the most recently created screen.
	 */
	private static  MHandler handler ; //本类用于初始化接口的handler
	@Override
	protected int setContentLayout() {
		return R.layout.act_pop_view_card;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the title, row visibility and edit fields are re-read from the
		// intent each time the screen returns to the foreground. Any field whose card value is
		// present is overwritten.
		setMyView();
	}
	private void setMyView(){
		String title = intent.getStringExtra("title");
		tv_title.setText(title);
		try{
			// Both extras are read inside one try block; if reading "position" throws, item is
			// already assigned and position keeps its previous value, 0 on the first run.
			item = (CardFriendsItem)intent.getSerializableExtra("CardFriendItem");
			position = (Integer)intent.getSerializableExtra("position");
		}catch (Exception e) {
			e.printStackTrace();
		}
		// With no card the screen is about the user's own profile, so the delete row is hidden;
		// with a card, the share row is hidden, because sharing uses the profile text from
		// getSharedString.
		if(item == null){
			layout_delete.setVisibility(View.GONE);
		}else{
			layout_share.setVisibility(View.GONE);
		}
		//设置字段
		if(item!=null){
			// A field is copied only when it is neither null nor the literal text "null", which
			// marks an absent value; otherwise the edit box keeps its current text.
			if(item.getName()!=null&&!item.getName().equals("null"))
				et_modify_name.setText(item.getName());
			if(item.getOccupation()!=null&&!item.getOccupation().equals("null"))
				et_modify_occupation.setText(item.getOccupation());
			if(item.getCompany()!=null&&!item.getCompany().equals("null"))
				et_modify_company.setText(item.getCompany());
			if(item.getPhone()!=null&&!item.getPhone().equals("null"))
				et_modify_phone.setText(item.getPhone());
			if(item.getTelephone()!=null&&!item.getTelephone().equals("null"))
				et_modify_telephone.setText(item.getTelephone());
			if(item.getEmail()!=null&&!item.getEmail().equals("null"))
				et_modify_email.setText(item.getEmail());
			if(item.getAddress()!=null&&!item.getAddress().equals("null"))
				et_modify_address.setText(item.getAddress());
			if(item.getWebsite()!=null&&!item.getWebsite().equals("null"))
				et_modify_website.setText(item.getWebsite());
		}
	}
	@Override
	protected void initView() {
		tv_title = (TextView)findViewById(R.id.act_pop_view_card_title);
		btn_close = (Button)findViewById(R.id.act_pop_view_card_close_btn);
		tv_message = (TextView)findViewById(R.id.act_pop_view_card_message);
		layout_edit = (LinearLayout)findViewById(R.id.act_pop_view_card_layout_edit);
		layout_delete = (LinearLayout)findViewById(R.id.act_pop_view_card_layout_delete);
		layout_share = (LinearLayout)findViewById(R.id.act_pop_view_card_layout_share);
		layout_new_renmai = (LinearLayout)findViewById(R.id.act_pop_view_card_layout_new_renmai);
		layout_renmaitongbu = (LinearLayout)findViewById(R.id.act_pop_view_card_layout_renmaitongbu);
		btn_ok = (Button)findViewById(R.id.act_pop_view_card_ok_btn);
		sv_modify = (ScrollView)findViewById(R.id.act_pop_view_card_modify_scrollview);
		btn_modify_name = (Button)findViewById(R.id.act_pop_view_card_modify_name_btn);
		btn_modify_occupation = (Button)findViewById(R.id.act_pop_view_card_modify_occupation_btn);
		btn_modify_company = (Button)findViewById(R.id.act_pop_view_card_modify_company_btn);
		btn_modify_phone  = (Button)findViewById(R.id.act_pop_view_card_modify_phone_btn);
		btn_modify_telephone = (Button)findViewById(R.id.act_pop_view_card_modify_telephone_btn);
		btn_modify_email = (Button)findViewById(R.id.act_pop_view_card_modify_email_btn);
		btn_modify_adress = (Button)findViewById(R.id.act_pop_view_card_modify_address_btn);
		btn_modify_website = (Button)findViewById(R.id.act_pop_view_card_modify_website_btn);
		et_modify_name = (EditText)findViewById(R.id.act_pop_view_card_modify_name);
		et_modify_occupation = (EditText)findViewById(R.id.act_pop_view_card_modify_occupation);
		et_modify_company = (EditText)findViewById(R.id.act_pop_view_card_modify_company);
		et_modify_phone = (EditText)findViewById(R.id.act_pop_view_card_modify_phone);
		et_modify_telephone = (EditText)findViewById(R.id.act_pop_view_card_modify_telephone);
		et_modify_email = (EditText)findViewById(R.id.act_pop_view_card_modify_email);
		et_modify_address = (EditText)findViewById(R.id.act_pop_view_card_modify_address);
		et_modify_website = (EditText)findViewById(R.id.act_pop_view_card_modify_website);
	}
	@Override
	protected void initListener() {
		// Every clickable view routes to this activity's onClick, which dispatches on the view id.
		btn_close.setOnClickListener(this);
		layout_edit.setOnClickListener(this);
		layout_delete.setOnClickListener(this);
		layout_share.setOnClickListener(this);
		layout_new_renmai.setOnClickListener(this);
		layout_renmaitongbu.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_modify_name.setOnClickListener(this);
		btn_modify_occupation.setOnClickListener(this);
		btn_modify_company.setOnClickListener(this);
		btn_modify_phone.setOnClickListener(this);
		btn_modify_telephone.setOnClickListener(this);
		btn_modify_email.setOnClickListener(this);
		btn_modify_adress.setOnClickListener(this);
		btn_modify_website.setOnClickListener(this);
	}
	@Override
	protected void initData(Bundle saveInstance) {
		// mContext must be set before any click, because onClick starts activities through it.
		mContext = this;
		intent = getIntent();
		mAPP = EsBusiness.newInstance();
		mHandler = mAPP.getHandler();
		handler = new MHandler(); 
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// This local intent shadows the field; the contacts and contact-sync cases fill it in,
		// while the edit case replaces it with a new one.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.act_pop_view_card_close_btn:
			finish();
			break;
		case R.id.act_pop_view_card_modify_name_btn: //名字编辑框获取焦点
			setEditTextFocusable(et_modify_name);
			break;
		case R.id.act_pop_view_card_modify_occupation_btn: //职位编辑框获取焦点
			setEditTextFocusable(et_modify_occupation);
			break;
		case R.id.act_pop_view_card_modify_company_btn: //公司编辑框获取焦点
			setEditTextFocusable(et_modify_company);
			break;
		case R.id.act_pop_view_card_modify_telephone_btn: //固定电话编辑框获取焦点
			setEditTextFocusable(et_modify_telephone);
			break;
		case R.id.act_pop_view_card_modify_phone_btn: //移动电话编辑框获取焦点
			setEditTextFocusable(et_modify_phone);
			break;
		case R.id.act_pop_view_card_modify_email_btn: //邮箱编辑框获取焦点
			setEditTextFocusable(et_modify_email);
			break;
		case R.id.act_pop_view_card_modify_address_btn: //地址编辑框获取焦点
			setEditTextFocusable(et_modify_address);
			break;
		case R.id.act_pop_view_card_modify_website_btn: //网站编辑框获取焦点
			setEditTextFocusable(et_modify_website);
			break;
		case R.id.act_pop_view_card_ok_btn:
			if(isDelete){
				Message msg = new Message();
				msg.what = 1114;
				// In delete mode only the position is sent; the card itself is not passed.
				msg.obj = position;
				mHandler.sendMessage(msg);
			}else{
				// An empty name shows a toast and breaks before finish, so the dialog stays open
				// for correction. For example, a name of "" keeps the screen open, while a name of
				// "A" runs sendMessage and then closes.
				if (TextUtils.isEmpty(et_modify_name.getText().toString())) {
					showToastShort("请输入姓名！");
					break;
				}
				sendMessage();
			}
			finish();
			break;
		case R.id.act_pop_view_card_layout_edit:
			//编辑自己的资料或者名片
			if(item == null){
				/*用户信息*/
				intent = new Intent(mContext, UserMineActivity.class);
				intent.putExtra("pageName", "个人信息");
				startActivity(intent);
			}else{
				
				// For a card, the same dialog switches to edit mode: the scroll view with the edit
				// fields appears, and the action rows give way to the OK button.
				isDelete = false;
				
				sv_modify.setVisibility(View.VISIBLE);
				setViewVisibility("名片编辑");
			}
			break;
		case R.id.act_pop_view_card_layout_delete:
			//删除名片
			isDelete = true;
			// Delete mode shows the confirmation message and waits for OK; nothing is sent until
			// then.
			tv_message.setVisibility(View.VISIBLE);
			setViewVisibility("名片删除");
			break;
		case R.id.act_pop_view_card_layout_share:
			//分享名片
			Intent textIntent = new Intent(Intent.ACTION_SEND);  
	        // A plain-text send intent inside a chooser lets the user pick any app that accepts
	        // text. When authBean is null, getSharedString returns null and EXTRA_TEXT is null.
	        textIntent.setType("text/plain");  
	        textIntent.putExtra(Intent.EXTRA_TEXT, getSharedString());  
	        context.startActivity(Intent.createChooser(textIntent, "分享"));
			break;
		case R.id.act_pop_view_card_layout_new_renmai:
			//我的人脉
			FgCard.clickPosition = 11111; //同名片夹入口：添加模式
			// NEW_TASK is needed because the activity is started from the application context
			// rather than from this activity; the contact-sync case below does the same.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("pageName", "我的人脉");
			intent.setClass(mContext, UserMyConnection.class);
			mContext.getApplicationContext().startActivity(intent);
			finish();
			break;
		case R.id.act_pop_view_card_layout_renmaitongbu:
			//人脉同步
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("title", "人脉同步");
			intent.setClass(mContext, ActPopView.class);
			mContext.getApplicationContext().startActivity(intent);
			((Activity)mContext).overridePendingTransition(R.anim.share_enter_pop_view, R.anim.share_exit_pop_view);
			finish();
			break;
		default:
			break;
		}
	}
	
	/*分享文本*/
	public String getSharedString(){
		// Returns null when EsBusiness.authBean is null. Otherwise the nickname, sex and id come
		// from authBean's user, while company and occupation come from EsBusiness.getJUser().
		String sharedString = null;
		if(EsBusiness.authBean!=null){
			JUser authUser = EsBusiness.authBean.getUser();
			JUser currentUser = EsBusiness.getJUser();
			
			String company = "";
			if(currentUser.getCompany()!=null&&!currentUser.getCompany().equals("null"))
				company = "就职于" + currentUser.getCompany() + ",";
			String occupation = "";
			if(currentUser.getOccupation()!=null&&!currentUser.getOccupation().equals("null"))
				occupation = "职位是" + currentUser.getOccupation() + ",";
			// A sex value of 0 selects "帅哥" and any other value "美女". For example, sex 0 with no
			// company and occupation "经理" gives "...本人帅哥一枚，职位是经理,我的..." with no company segment.
			int sexInt = authUser.getSex();
			String sex = "美女";
			if(sexInt == 0){
				sex = "帅哥";
			}
			String sexStr =  "本人" + sex + "一枚，";
			
			sharedString = "Hi，我是" + authUser.getNickName() + "," + sexStr + company + occupation  + "我的约秘ID是" + authUser.getId() + ",欢迎使用《约秘》加我好友，一起畅聊哦！";
		}
		return sharedString;
	}
	
	/*用编辑后的字段更新名片，并通知handler*/
	public void sendMessage(){
		// A new CardFriendsItem is built from the edit fields only when a card is present, and the
		// connection id is carried over from the old item under the key "connetcionId".
		// getText().toString() does not return null, so every field is stored; empty boxes become
		// empty strings that replace the card's previous values.
		if(item != null){
		
		String connectionId = item.getConnectionId();
		Map<String, String> temp = new HashMap<String , String>();
		temp.put("connetcionId", connectionId);
		String name =  et_modify_name.getText().toString();
		String occupation =  et_modify_occupation.getText().toString();
		String company =  et_modify_company.getText().toString();
		String telephone =  et_modify_telephone.getText().toString();
		String phone = et_modify_phone.getText().toString();
		String email =  et_modify_email.getText().toString();
		String address = et_modify_address.getText().toString();
		String website =  et_modify_website.getText().toString();
		if(name!=null)
			temp.put("name", name);
		if(occupation!=null)
			temp.put("occupation", occupation);
		if(company!=null)
			temp.put("company", company);
		if(telephone!=null)
			temp.put("telephone", telephone);
		if(phone!=null)
			temp.put("phone", phone);
		if(email!=null)
			temp.put("email", email);
		if(address!=null)
			temp.put("address", address);
		if(website!=null)
			temp.put("website", website);
		//创建一个CardFriendsItem，更新数据库；更新两个UI
		item = new CardFriendsItem(temp);
		}
		// The item, new or unchanged, is saved through ConnectionOperateUtils and then sent as
		// msg.obj with code 1113 so the receiver can refresh its view.
		ConnectionOperateUtils.updateUserConnection(item);
		Message msg = new Message();
		msg.what = 1113;
		msg.obj = item;
		mHandler.sendMessage(msg);
	}
	/**
	 * 编辑框获取焦点
	 * @param et
	 */
	public void setEditTextFocusable(EditText et){
		// Toggles editability: a box that can take focus is locked, otherwise it is unlocked and
		// focused. Pressing the same modify button twice therefore locks the field again.
		if(et.hasFocusable()){
			et.setFocusableInTouchMode(false);
			et.setFocusable(false);
		}else{
			et.setFocusableInTouchMode(true);
			et.setFocusable(true);
			et.requestFocus();
		}
	}
	/**
	 * 设置操作的不同情况下，控件的显示情况
	 * @param title
	 */
	public void setViewVisibility(String title){
		// Hides all five action rows and shows the OK button, leaving the dialog in a single
		// confirm state until it closes.
		layout_edit.setVisibility(View.GONE);
		layout_delete.setVisibility(View.GONE);
		layout_share.setVisibility(View.GONE);
		layout_new_renmai.setVisibility(View.GONE);
		layout_renmaitongbu.setVisibility(View.GONE);
		btn_ok.setVisibility(View.VISIBLE);
		tv_title.setText(title);
	}
	
	
	/**
	 * Returns the MHandler created last, or null before any UserCardManager has run initData.
	 */
	public static MHandler getHandler() {
		return handler;
	}

	@Override
	public void finish() {
		super.finish();
		// Every call to finish in this class, including from MHandler and the OK button, plays the
		// pop-view transition.
		overridePendingTransition(R.anim.share_enter_pop_view, R.anim.share_exit_pop_view);
	}
	/**
	 * 本类用于初始化的handler，收到任何消息都关闭界面
	 *
	 */
	@SuppressLint("HandlerLeak")
	public class MHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	}
	/**
	 * Recalled, read and delivered message events are not acted on in this screen.
	 */
	@Override
	public void onMessageRecalled(List<EMMessage> messages) {
		
	}
	@Override
	public void onMessageRead(List<EMMessage> messages) {
		
	}
	@Override
	public void onMessageDelivered(List<EMMessage> messages) {
		
	}
}
