package com.business.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.business.activity.ActPopView;
import com.business.activity.UserCardManager;
import com.business.activity.UserEarnJifen;
import com.business.activity.UserMyConnection;
import com.business.activity.UserVipDescription;
import com.business.app.EsBusiness;
import com.business.customviews.CardItemListHeaderView;
import com.business.model.CardFriendsItem;
import com.business.utils.ConnectionOperateUtils;
import com.business.utils.InputUtil;
import com.business.utils.LoadDialog;
import com.business.utils.OutputUtil;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FgCard extends  FgBase{	
	private ImageView img_card_renmai;
	/**
	 * Static, so all instances share the saved card list that MyHandler edits and persists.
	 */
	private static List<CardFriendsItem> data_list;
	private ImageView img_card_vip;
	private ImageView img_card_renmai_tongbu;
	private ImageView img_card_xinxi_baomi;
	private TextView tv_card_num;
	private ListView list_card;
	private Context mContext;
	private static EsBusiness mAPP = null;
	/**
	 * Static and replaced on every initData, so it points at the handler of the last initialized
	 * instance.
	 */
	public static MyHandler handler = null;
	public static int clickPosition;
	/**
	 * Must be set before the view is created. It is used by the header, the adapter and the click
	 * handlers, and is cast to Activity for transitions.
	 */
	public void setContext(Context context) {
        this.mContext = context;  
    } 
	@Override
	protected int setFragmentView() {
		
		return R.layout.act_card;
	}
	@Override
	protected void initView(View v) {
		img_card_renmai = (ImageView) v.findViewById(R.id.act_card_img_renmai);
		img_card_vip = (ImageView) v.findViewById(R.id.act_card_img_vip);
		img_card_renmai_tongbu = (ImageView) v.findViewById(R.id.act_card_img_renmai_tongbu);
		img_card_xinxi_baomi = (ImageView)  v.findViewById(R.id.act_card_img_xinxi_baomi);
		tv_card_num = (TextView) v.findViewById(R.id.act_mycard_card_num);
		list_card= (ListView) v.findViewById(R.id.act_card_list);
		CardItemListHeaderView headerView =new CardItemListHeaderView(FgBase.context);  
		list_card.addHeaderView(headerView);
		headerView.setUserIcon();
		headerView.setUserShareAction(mContext);
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		// Registered with the application object so that other screens can post the message codes
		// handled in MyHandler.
		handler = new MyHandler();
		mAPP = EsBusiness.newInstance();
		mAPP.setHandler(handler);
	}	
	public static MyHandler getHandler() {
		return handler;
	}
	@Override
	public void onResume() {
		
		super.onResume();
		// Without authBean the list is hidden and the count shows 0.
		if(EsBusiness.authBean!=null)
		{
			list_card.setVisibility(View.VISIBLE);
		    // Reloaded from ".info" on every resume, so changes written by MyHandler appear here.
		    data_list = new InputUtil<CardFriendsItem>().readListFromSdCard(".info");
	        if(data_list!=null)
	        {
		       // The shown count is the list size plus one. For example, 3 saved entries display
		       // "4", and with no saved list it shows "1".
		       tv_card_num.setText((data_list.size()+1)+"");
		       Card_List_Adapter adapter=new Card_List_Adapter(mContext,data_list);
		       list_card.setAdapter(adapter);	
		    }else
		    {
			   tv_card_num.setText("1");
			   // The adapter accepts a null list; getCount then reports 0 rows.
			   Card_List_Adapter adapter=new Card_List_Adapter(mContext,data_list);
			   list_card.setAdapter(adapter);	
		    }
		}
		else
		{		
			tv_card_num.setText("0");
			list_card.setVisibility(View.GONE);
		}
	}
	
	
	
	
	@Override
	protected void executeAsyncTasks() {
		
	}
	@Override
	protected void initListener() {
		img_card_renmai.setOnClickListener(this);
		img_card_vip.setOnClickListener(this);
		img_card_renmai_tongbu.setOnClickListener(this);
		img_card_xinxi_baomi.setOnClickListener(this);
	  }
	
	
	public void onClick(View v) {
		super.onClick(v);
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.act_card_img_renmai:
			// 11111 tells MyHandler that the next 1113 message adds new connections. A row click
			// stores its own row index here instead.
			clickPosition=11111;
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("pageName",  "我的人脉");	
			intent.setClass(mContext, UserMyConnection.class);
			// Started through the application context, which is why FLAG_ACTIVITY_NEW_TASK is set.
			mContext.getApplicationContext().startActivity(intent);
			break;
		case R.id.act_card_img_vip:
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);				
			intent.setClass(mContext, UserVipDescription.class);
			mContext.getApplicationContext().startActivity(intent);
			break;
		case R.id.act_card_img_renmai_tongbu:
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("title", "人脉同步");
			intent.setClass(mContext, ActPopView.class);
			mContext.getApplicationContext().startActivity(intent);	
			((Activity) mContext).overridePendingTransition(R.anim.share_enter_pop_view, R.anim.share_exit_pop_view);
			break;
		case R.id.act_card_img_xinxi_baomi:
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("title", "信息保密");	
			intent.setClass(mContext, ActPopView.class);
			mContext.getApplicationContext().startActivity(intent);	
			((Activity) mContext).overridePendingTransition(R.anim.share_enter_pop_view, R.anim.share_exit_pop_view);
			break;
		default:
			break;
		}
	}
	public static class Card_List_Adapter extends BaseAdapter
	{
		private List<CardFriendsItem> list_value;
		private Context context;
		static class ViewHolder {
	        private ImageView icon_friend;
	        private TextView name_friend;
	        private TextView mark_friend;
	        private Button edit_friend;
	        private View view_line;
	    }	
		 Card_List_Adapter(Context context,List<CardFriendsItem> _list_value)
		{
			this.context=context;
			this.list_value=_list_value;		
		}
		public void set_list_value(List<CardFriendsItem> _list_value) {
			this.list_value = _list_value;
		}
		public int getCount() {
			// A null list and an empty list both give 0 rows.
			if(list_value!=null&&list_value.size()>0)
			{
				return list_value.size();
			}else
			{
				return 0;
			}
		}
		public Object getItem(int position) {
			
			// Returns the position itself, not the item.
			return position;
		}
		public long getItemId(int position) {
			
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder convertHolder;
			if (convertView == null) {
				convertHolder=new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // Layout and view ids are resolved by name at runtime through the resource table.
	            convertView = inflater.inflate(context.getResources().getIdentifier("act_card_list_item", "layout",context.getPackageName()), null);	     
	            convertHolder.icon_friend=(ImageView)convertView.findViewById(context.getResources().getIdentifier("act_card_img", "id",context.getPackageName()));
	            convertHolder.name_friend =(TextView)convertView.findViewById(context.getResources().getIdentifier("act_card_name", "id",context.getPackageName()));
	            convertHolder.mark_friend =(TextView)convertView.findViewById(context.getResources().getIdentifier("act_card_mark", "id",context.getPackageName()));
	            convertHolder.edit_friend =(Button)convertView.findViewById(context.getResources().getIdentifier("act_card_edit", "id",context.getPackageName()));
	            convertHolder.view_line=convertView.findViewById(context.getResources().getIdentifier("view_line", "id",context.getPackageName()));
	           
	            convertView.setTag(convertHolder);
	        }else
	        {
	        	convertHolder= (ViewHolder) convertView.getTag();	
	        }
			// Reattached on every call, so a recycled row acts on its current position, not the
			// one it was first built for.
			convertHolder.edit_friend.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					if(EsBusiness.authBean==null)
					{
						showToastShort("请先登录！");	
					}else
					{	
						Intent intent1=new Intent();
					    Bundle bundle1=new Bundle();
					    // Only member flag "1" opens the card manager for this row; everyone else
					    // gets the tips popup.
					    if(EsBusiness.getJUser().getMemberFlag().equals("1"))
					    {	
					    	mAPP.setHandler(handler);
					        // Records the row so that a later 1113 message with a single item
					        // replaces this entry.
					        clickPosition=position;
			                bundle1.putSerializable("CardFriendItem", (Serializable) list_value.get(position));
			                bundle1.putSerializable("position", position);
			                intent1.putExtras(bundle1);
						    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            intent1.putExtra("title", "名片管理");	
				            intent1.setClass(context, UserCardManager.class);
			            }else
			            {
			            	bundle1.putSerializable("ShowTips", "ShowTips");
				            intent1.putExtras(bundle1);
		            	    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			                intent1.putExtra("title", "重要提示");		           
			                intent1.setClass(context, ActPopView.class);
			            } 
				    	context.getApplicationContext().startActivity(intent1);		
						((Activity) context).overridePendingTransition(R.anim.share_enter_pop_view, R.anim.share_exit_pop_view);	
					}	
				}
			});
			
			CardFriendsItem item = list_value.get(position);		
			convertHolder.name_friend.setText(item.getName());
			// The literal text "null" is treated the same as an empty occupation.
			if(TextUtils.isEmpty(item.getOccupation())||item.getOccupation().equals("null"))
			{
				convertHolder.mark_friend.setVisibility(View.GONE);
			}else
			{
				convertHolder.mark_friend.setVisibility(View.VISIBLE);
				convertHolder.mark_friend.setText(item.getOccupation());
			}
			return convertView;
		}		
	}

	
	
	@SuppressLint("HandlerLeak")
	public final class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes: 1112 reloads from storage, 1113 adds or updates entries, 1114 deletes
			// by index, and 1115 confirms an add.
			switch (msg.what) {
			case 1112:
				onResume();
				break;
			case 1113:
				List<CardFriendsItem> list=null;	
				// In add mode msg.obj is a list. Only its first item is checked by name against
				// the saved entries.
				if(clickPosition==11111)
				{
					list=(List<CardFriendsItem>)msg.obj;
					CardFriendsItem item=list.get(0);
					// No saved list yet (".info" never fetched): the new entries start it.
					if(data_list==null)
					{
						data_list=new ArrayList<CardFriendsItem>();
					}
					for(CardFriendsItem friend:data_list)
					{
					    if(item.getName().equals(friend.getName()))
						{
					    	LoadDialog.dismiss(context);
							showToastShort("该人脉已添加，无需再次添加！");	
							return;
					    }
					}
					// removeAll returns true if any new item equals a saved one, and that case is
					// also reported as already added.
					if(list.removeAll(data_list))
					{
						LoadDialog.dismiss(context);
						showToastShort("该人脉已添加，无需再次添加！");	
						return;
					}else
					{
						// arg1 == 1 additionally sends what=1, obj "1" to UserEarnJifen, if its
						// handler exists.
						if(msg.arg1==1)
						{	
							if(UserEarnJifen.getHandler()!=null)
							{
								Message message=new Message();
							    message.what=1;
							    message.obj="1";
							    UserEarnJifen.getHandler().sendMessage(message);
							}
						}
						ConnectionOperateUtils.addConnection(context,handler,item);	           
		                data_list.addAll(list);			
					}
				}else
				{
					// In edit mode msg.obj is a single item that replaces the entry at
					// clickPosition. A null item changes nothing, but the list is still rewritten.
					CardFriendsItem item=(CardFriendsItem) msg.obj;
					if(item!=null)
					{
					    data_list.set(clickPosition, item);
					}
				}
			   // Both branches persist the whole list to ".info".
			   new OutputUtil<CardFriendsItem>().writeListIntoSDcard(".info",data_list);			    	    
				break;
			case  1114:
				// msg.obj must be an Integer index into data_list. The remote connection is
				// deleted before the local entry is removed and saved.
				int position=(int) msg.obj;
				CardFriendsItem item =data_list.get(position);
				ConnectionOperateUtils.deleteUserConnection(item.getConnectionId());
				
				data_list.remove(position);
				new OutputUtil<CardFriendsItem>().writeListIntoSDcard(".info",data_list);			    	    
				break;
			case 1115:
				LoadDialog.dismiss(context);
				showToastShort("添加人脉成功！");	
				// Re-reads the folder from the server (then 1112) so the new card carries its
				// server id, which later edits and deletes send.
				ConnectionOperateUtils.getUserConnection(context);
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onMessageDelivered(List<EMMessage> arg0) {
		
	}
	@Override
	public void onMessageRead(List<EMMessage> arg0) {
		
	} 
	@Override
	public void onMessageRecalled(List<EMMessage> arg0) {
		
	}  
}
