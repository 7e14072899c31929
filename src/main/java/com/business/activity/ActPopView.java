/*
 * Runs a popup screen that does one of three things: toggles two privacy flags (personal info and
 * card holder), syncs contacts in either direction between the phone and the app's stored card
 * list, or prompts the user to upgrade. initData loads the stored list from the ".info" file and
 * creates the static handler; then onResume shapes the layout from the intent's "title" and
 * "ShowTips" extras. Each action first checks login (EsBusiness.authBean) and that the membership
 * flag is "1"; non-members get the upgrade prompt instead. Background sync and server toggles
 * report back through MyHandler codes 0, 1 and 15, which show toasts and redraw the toggles.
 */
package com.business.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.business.app.EsBusiness;
import com.business.model.CardFriendsItem;
import com.business.utils.ConnectionOperateUtils;
import com.business.utils.ContactOperation;
import com.business.utils.InputUtil;
import com.business.utils.LoadDialog;
import com.business.utils.OutputUtil;
import com.business.utils.UserManager;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@SuppressLint("Override")
public class ActPopView extends ActBase{
	
	private Context mContext;
	/**
	 * Static so worker-thread sync code can post to it; it is replaced on every initData, so it
	 * points at the most recently created instance of this screen.
	 */
	public static MyHandler handler = null;
	
	private TextView tv_title;
	private TextView tv_desc;
	private TextView tv_personal;
	private TextView tv_card;
	private Button btn_close;
	private Button btn_1;
	private Button btn_2;
	private Button btn_3;
	private RelativeLayout layout_personal;
	private RelativeLayout layout_card;
	private Button btn_personal;
	private Button btn_card;

    /**
     * Cached in initData; setMyView reads its extras on every onResume, so it must already be set
     * by then.
     */
    private Intent intent;
    /**
     * Stored card holder contacts read from ".info"; may be null, which the merge and the
     * phone-sync button treat as no stored contacts.
     */
    private List<CardFriendsItem> data_list;
    private List<CardFriendsItem> data_list_phone;
    private ContactOperation contactOperation;
    /**
     * Toggle text colours: blue when a flag is "1" (on), black otherwise.
     */
    private static final String blueTextColor = "#22a8fd";
    private static final String blackTextColor = "#000000";
    
    @Override
    protected void onResume() {
    	super.onResume();
    	setMyView();
    }
    
    /**
     * Called on every resume, so the toggles are redrawn from the current user flags whenever the
     * screen returns to the foreground.
     */
    private void setMyView(){
    	String title = intent.getStringExtra("title");
    	tv_title.setText(title);
    	String showTips = (String) intent.getSerializableExtra("ShowTips");
    	// Any non-null "ShowTips" extra switches to the upgrade prompt, whatever its value.
    	if(showTips!=null){
    		setPopView(null);
    	}
		if(title.equals("信息保密")){
			btn_1.setVisibility(View.GONE);
			btn_2.setVisibility(View.GONE);
    		layout_personal.setVisibility(View.VISIBLE);
    		layout_card.setVisibility(View.VISIBLE);
    		tv_desc.setText("主人，信息保密可以保护您的个人信息不被其他人查询到，也可以将您约秘名片夹中的小伙伴们的联系方式隐藏起来哦！");
    		String personalConfireent =  EsBusiness.getJUser().getPersonalConfident();
    		String cardHolderConfident = EsBusiness.getJUser().getCardHolderConfident();
    		// If either flag is null, both toggles are drawn off and a failure toast is shown;
    		// otherwise each toggle is on only when its own flag equals "1".
    		if(personalConfireent!=null && cardHolderConfident!=null){
    			if(personalConfireent.equals("1")){
    				btn_personal.setBackgroundResource(R.drawable.pop_view_on);
    				tv_personal.setTextColor(Color.parseColor(blueTextColor));
    			}else{
    				btn_personal.setBackgroundResource(R.drawable.pop_view_off);
    				tv_personal.setTextColor(Color.parseColor(blackTextColor));
    			}
    			if(cardHolderConfident.equals("1")){
    				btn_card.setBackgroundResource(R.drawable.pop_view_on);
    				tv_card.setTextColor(Color.parseColor(blueTextColor));
    			}else{
    				btn_card.setBackgroundResource(R.drawable.pop_view_off);
    				tv_card.setTextColor(Color.parseColor(blackTextColor));
    			}
    		}else{
    			btn_personal.setBackgroundResource(R.drawable.pop_view_off);
			    tv_personal.setTextColor(Color.parseColor(blackTextColor));
			    btn_card.setBackgroundResource(R.drawable.pop_view_off);
			    tv_card.setTextColor(Color.parseColor(blackTextColor));
			    showToastShort("获取信息保密状态失败，请重试！");
    		}
		}
    }

    @Override
	protected int setContentLayout() {
		return R.layout.act_pop_view;
	}

	@Override
	protected void initView() {
		tv_title = (TextView) findViewById(R.id.act_pop_view_title);
		tv_desc = (TextView) findViewById(R.id.act_pop_view_message);
		tv_personal = (TextView) findViewById(R.id.pop_view_personal_tv);
		tv_card = (TextView) findViewById(R.id.pop_view_card_tv);
		btn_close = (Button) findViewById(R.id.act_pop_view_close_btn);
		btn_1 = (Button) findViewById(R.id.act_pop_view_btn_1);
		btn_2 = (Button) findViewById(R.id.act_pop_view_btn_2);
		
		btn_3 = (Button) findViewById(R.id.act_pop_view_btn_3);
		layout_personal = (RelativeLayout) findViewById(R.id.pop_view_personal_layout);
		layout_card = (RelativeLayout) findViewById(R.id.pop_view_card_layout);
		btn_personal = (Button) findViewById(R.id.pop_view_personal_btn);
		btn_card = (Button) findViewById(R.id.pop_view_card_btn);
	}

	@Override
	protected void initListener() {
		btn_close.setOnClickListener(this);
		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
		btn_3.setOnClickListener(this);
		btn_personal.setOnClickListener(this);
		btn_card.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle saveInstance) {
		mContext = this;
		intent = getIntent();
		// Created here rather than at field declaration so the static reference belongs to this
		// instance.
		handler = new MyHandler();
		InputUtil<CardFriendsItem> inputUtil = new InputUtil<CardFriendsItem>();
		data_list = inputUtil.readListFromSdCard(".info");
	}
	
	@Override
    public void onClick(View v) {
    	super.onClick(v);
    	switch(v.getId()){
    	case R.id.act_pop_view_close_btn:
    		finish();
    		break;
    	case R.id.pop_view_personal_btn://点击个人信息保密
    		if(EsBusiness.authBean == null){
    			showToastShort("请先登录！");
    			return;
    		}
			
			
    		// Sends the opposite of the current personal flag as type 0 and passes the card holder
    		// flag unchanged; for example, a personal flag of "1" sends false. The visual change
    		// happens only when MyHandler receives code 15.
    		if(EsBusiness.getJUser().getMemberFlag().equals("1")){
    			if("1".equals(EsBusiness.getJUser().getPersonalConfident())){
    				UserManager.sendConfidentStatusToService(context, handler, EsBusiness.authBean.getEsid(), 
    						false, 0, EsBusiness.getJUser().getCardHolderConfident());
    			}else{
					UserManager.sendConfidentStatusToService(context, handler, EsBusiness.authBean.getEsid(), 
							true, 0, EsBusiness.getJUser().getCardHolderConfident());	
    			}
			}else{
				setPopView("保密");
			}
    		break;
    	case R.id.pop_view_card_btn://点击约秘名片夹保密
    		if(EsBusiness.authBean == null){
    			showToastShort("请先登录！");
    			return;
    		}
    		// Mirror of the personal case: type 1 toggles the card holder flag and passes the
    		// personal flag unchanged.
    		if(EsBusiness.getJUser().getMemberFlag().equals("1")){
    			if("1".equals(EsBusiness.getJUser().getCardHolderConfident())){
    				UserManager.sendConfidentStatusToService(context, handler, EsBusiness.authBean.getEsid(), 
    						false, 1, EsBusiness.getJUser().getPersonalConfident());
    			}else{
					UserManager.sendConfidentStatusToService(context, handler, EsBusiness.authBean.getEsid(), 
							true, 1, EsBusiness.getJUser().getPersonalConfident());	
    			}
			}else{
				setPopView("保密");
			}
    		break;
    	case R.id.act_pop_view_btn_1://手机同名片夹
    		if(EsBusiness.authBean == null){
    			showToastShort("请先登录！");
    			return;
    		}
    		if(EsBusiness.getJUser().getMemberFlag().equals("1")){
    			// Sync reads contacts and writes the file, so it runs on a worker thread;
    			// getPhoneNumberFromMobile or the permission paths close this dialog.
    			LoadDialog.show(context, "正在同步，请稍候...");
        		new Thread(new Runnable() {
					public void run() {
						syncConnectionFromPhone();
					}
				}).start();
    		}else{
    			setPopView("同步");
    		}
    		break;
    	case R.id.act_pop_view_btn_2://名片夹同手机
    		if(EsBusiness.authBean == null){
    			showToastShort("请先登录！");
    			return;
    		}
    		if(EsBusiness.getJUser().getMemberFlag().equals("1")){
    			LoadDialog.show(context, "正在同步，请稍候...");
    			// Without a stored list there is nothing to copy to the phone, so the dialog is
    			// closed before any thread starts.
    			if(data_list == null){
    				LoadDialog.dismiss(context);
    				showToastShort("约秘联系人为空！");
    				return;
    			}
        		new Thread(new Runnable(){
					@Override
					public void run() {
						ContactOperation.addContact(mContext, data_list);
					}
        		}).start();  
    		}else{
    			setPopView("同步");
    		}
    		break;
    	case R.id.act_pop_view_btn_3://开通成为会员
			Intent intent = new Intent();
			// After starting the membership page, this popup closes with its pop animation.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(mContext, UserVipDescription.class);
			startActivity(intent);	
			finish();
			break;
    	}
	}
    
    /**
     * A null feature gives the generic upgrade text; otherwise the feature name is inserted. In
     * both cases only the upgrade button stays visible.
     */
    private void setPopView(String feature){
    	if(feature==null){
    		tv_desc.setText("主人，您需要升级才能获得此新能力哦，请点击如下按钮进行升级！");
    	}else{
    		tv_desc.setText("主人，您还没有开通"+feature+"的能力哦，请点击如下按钮进行升级！");
    	}
		btn_1.setVisibility(View.GONE);
		btn_2.setVisibility(View.GONE);
		btn_3.setVisibility(View.VISIBLE);
    	layout_personal.setVisibility(View.GONE);
		layout_card.setVisibility(View.GONE);
    }
    
    @SuppressLint("HandlerLeak") 
	public final class MyHandler extends Handler{
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// Code 0 means no phone contacts and code 1 means sync finished. Code 15 redraws both
    		// toggles from EsBusiness.getJUser(), so the flags must already be updated before that
    		// message is sent.
    		switch (msg.what) {
    			case 0 : showToastShort("手机联系人为空！"); break;
				case 1 : showToastShort("同步成功！"); break;
				case 15:
					if("1".equals(EsBusiness.getJUser().getPersonalConfident())){
	    				btn_personal.setBackgroundResource(R.drawable.pop_view_on);
	    				tv_personal.setTextColor(Color.parseColor(blueTextColor));
	    			}else{
	    				btn_personal.setBackgroundResource(R.drawable.pop_view_off);
	    				tv_personal.setTextColor(Color.parseColor(blackTextColor));
	    			}
	    			if("1".equals(EsBusiness.getJUser().getCardHolderConfident())){
	    				btn_card.setBackgroundResource(R.drawable.pop_view_on);
	    				tv_card.setTextColor(Color.parseColor(blueTextColor));
	    			}else{
	    				btn_card.setBackgroundResource(R.drawable.pop_view_off);
	    				tv_card.setTextColor(Color.parseColor(blackTextColor));
	    			}
					showToastShort("设置成功！");
	    			break;
			}
    	}
    }
    
    /*
     * 手机通讯录同步到约秘通讯录
     */
    public void syncConnectionFromPhone() {
    	// Re-reads the file so that the merge uses its current contents rather than the list
    	// loaded in initData.
    	InputUtil<CardFriendsItem> inputUtil = new InputUtil<CardFriendsItem>();
		data_list = inputUtil.readListFromSdCard(".info");
		
		//判断手机版本是否 大于等于Android6.0,是则 进行动态申请权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//检测该权限是否允许
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				//是否展示拒绝的权限提示
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
					//申请权限  
			        ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 111);
				}else{
					// When a rationale should be shown, no request is made: only the dialog is
					// closed and no sync happens.
					LoadDialog.dismiss(context);
				}
			}else{
				// Permission is already held, so contacts are read on the calling worker thread.
				getPhoneNumberFromMobile();
			}	
		}else{
			getPhoneNumberFromMobile();
		}
	}
    
    //重写此方法,用于处理申请权限的结果
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 111:
			// Only grantResults[0], the READ_CONTACTS result, decides. Reading moves to a new
			// thread because this callback arrives on the main thread.
			if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				//表示授予权限，与点击同步时一样在子线程读取
				new Thread(new Runnable() {
					public void run() {
						getPhoneNumberFromMobile();
					}
				}).start();
			}else{
				//表示拒绝授予权限
				LoadDialog.dismiss(context);
				showToastShort("您拒绝了获取联系人权限,请手动获取或重装软件");
			}
			break;
		}
	}
    
    /**
	 * 手机通讯录同步到约秘通讯录
	 */
	public void getPhoneNumberFromMobile(){
		contactOperation = new ContactOperation();
		data_list_phone = ContactOperation.getPhoneNumberFromMobile(mContext);
		// No phone contacts: code 0 is posted and the file is left untouched.
		if(data_list_phone.size()==0){
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}else{
			if(data_list != null){//说明约秘通讯录本来就有通讯信息，这个时候如果在进行手机通讯录同步到约秘通讯录的话，必定要去重
				// Both branches drop every phone entry whose name matches a stored name; the size
				// test only swaps the loop order, so the result is the same. Example: stored A,B
				// and phone A,C,D leaves C,D.
				if(data_list_phone.size()>data_list.size()){
					/*
					 * 先把同名需要去除的元素收集到临时缓冲temp_list中，
					 * 然后再统一从data_list_phone中移除。
					 */
					List<CardFriendsItem> temp_list = new ArrayList<CardFriendsItem>();
					for(CardFriendsItem item_phone:data_list_phone){
						for(CardFriendsItem item:data_list){
							if(item.getName().equals(item_phone.getName())){
								temp_list.add(item_phone);
							}
						}
					}
					data_list_phone.removeAll(temp_list);
				}else{
					List<CardFriendsItem> temp_list = new ArrayList<CardFriendsItem>();
					for(CardFriendsItem item:data_list){
						for(CardFriendsItem item_phone:data_list_phone){
							if(item.getName().equals(item_phone.getName())){
								temp_list.add(item_phone);
							}
						}
					}
					data_list_phone.removeAll(temp_list);
				}
				//只有没有元素被移除时，才把手机联系人存入约秘通讯录
				if(!data_list_phone.removeAll(data_list)){
					for(CardFriendsItem item_phone:data_list_phone){
						 ConnectionOperateUtils.addConnection(mContext, null, item_phone);		
					}
				}
				//先合并Arraylist再去重，最后再写入
				data_list.addAll(data_list_phone);
				//去除相同元素
				Set<CardFriendsItem> set = new HashSet<CardFriendsItem>();
				// The HashSet keeps the first occurrence of each item by CardFriendsItem
				// equals/hashCode and the list keeps order, so stored entries stay ahead of the
				// new phone entries.
				List<CardFriendsItem> newList = new ArrayList<CardFriendsItem>();
				for (Iterator<CardFriendsItem> iter = data_list.iterator(); iter.hasNext();) {
				    CardFriendsItem element = iter.next();
				    if (set.add(element)){
				       newList.add(element);
				    }
				}
				// Overwrites ".info" with the merged, de-duplicated list.
				OutputUtil<CardFriendsItem> utl = new OutputUtil<CardFriendsItem>();
				utl.writeListIntoSDcard(".info", newList); 
			}else{
				// With no stored list, every phone contact goes through addConnection and the
				// phone list becomes the whole file.
				for(CardFriendsItem item_phone:data_list_phone){
					 ConnectionOperateUtils.addConnection(mContext, null, item_phone);		
				}
				OutputUtil<CardFriendsItem> utl = new OutputUtil<CardFriendsItem>();
				utl.writeListIntoSDcard(".info", data_list_phone); 
			}
			// Code 1 is posted after either write path.
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
		// Reached on every path through this method, including the empty-contacts case, so the
		// loading dialog always closes.
		LoadDialog.dismiss(context);
	}
	
	/**
	 * The pop animation replaces the default transition, so every close, including after opening
	 * the membership page, uses it.
	 */
	@Override
    public void finish() {
    	super.finish();
    	//关闭时使用弹出视图的进出动画
    	overridePendingTransition(R.anim.share_enter_pop_view, R.anim.share_exit_pop_view);
    }
	
	/**
	 * Chat delivery, read and recall events are ignored on this screen.
	 */
	@Override
	public void onMessageDelivered(List<EMMessage> arg0) {}

	@Override
	public void onMessageRead(List<EMMessage> arg0) {}

	@Override
	public void onMessageRecalled(List<EMMessage> message) {}
    
}
