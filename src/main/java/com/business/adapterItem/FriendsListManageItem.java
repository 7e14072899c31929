/*
 * Renders the fixed friend-management entry of the friends list and keeps its new-request hint in
 * step with friend events. The constructor subscribes the instance to EventSubject for the accept
 * and notice event types. onChange then shows or hides the hint text view. unregisterObserver
 * removes the same two subscriptions. handleData ignores its model and reads the global
 * EsBusiness.isNewFriendsMessage flag; tapping the row hides the hint and opens
 * ActChatFriendsManager.
 */
package com.business.adapterItem;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.business.activity.ActChatFriendsManager;
import com.business.app.EsBusiness;
import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.business.event.imple.EventObserver;
import com.business.event.imple.EventSubject;
import com.business.model.ChatFriendsModel;
import com.business.utils.AdapterItem;
import com.ralvenex.business.R;

public class FriendsListManageItem extends EventObserver implements AdapterItem<ChatFriendsModel>{
	
	private ImageView memberHead;
	private TextView memberName;
	private LinearLayout linearLayout;
	private RelativeLayout relativeLayout;
	private Context mContext;
	private TextView message;
	
	public FriendsListManageItem(Context mContext){
		this.mContext = mContext;
		registerObserver(FriendsListManageItem.this);
	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.fg_chat_friends_manage_item;
	}

	@Override
	public void bindViews(View root) {
		memberHead = (ImageView) root.findViewById(R.id.fg_chat_friends_listview_icon);
		memberName = (TextView) root.findViewById(R.id.fg_chat_friends_listeview_manage);
		linearLayout = (LinearLayout) root.findViewById(R.id.chat_friend_manage_linearlayout);
		//提示的信息
		message = (TextView) root.findViewById(R.id.fg_chat_friends_listeview_message);
		
		// The hint starts hidden until handleData or an incoming event decides its state.
		message.setVisibility(View.GONE);
	}

	@Override
	public void setViews() {
		linearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Hides the hint only on this view. The global flag is not cleared here, so a
				// later handleData shows the hint again if the flag is still set.
				message.setVisibility(View.GONE);
				Intent intent = new Intent(mContext,ActChatFriendsManager.class);
				mContext.startActivity(intent);
			}
		});
	}

	public TextView getMessage() {
		return message;
	}

	public void setMessage(TextView message) {
		this.message = message;
	}

	@Override
	public void handleData(ChatFriendsModel t, int position) {
		memberHead.setImageResource(R.drawable.friend_manage);
		memberName.setText("好友管理");
		if(EsBusiness.isNewFriendsMessage){
			message.setVisibility(View.VISIBLE);
		}else{
			message.setVisibility(View.GONE);
		}
	}

	public void registerObserver(EventObserver observer) {
         // 获取主题的唯一实例
		EventSubject eventSubject = EventSubject.getInstance();
		// 注册主题中的观察者
		String[] types = new String[]{EventType.EVENT_FRIEND_ACCEPT,EventType.EVENT_FRIEND_NOTICE};
		for(String s : types){
			eventSubject.registerObserver(s, observer);
		}
		
	}

	public void unregisterObserver(EventObserver observer) {
		// Must use the same observer and the same two types as registerObserver for the
		// subscriptions to be removed.
		for(String s : new String[]{EventType.EVENT_FRIEND_ACCEPT,EventType.EVENT_FRIEND_NOTICE}){
			EventSubject.getInstance().removeObserver(s, observer);
		}
	}
	@Override
	public void onChange(NotifyInfo mNotifyInfo) {
		
		Log.d("发来的通知类型：", mNotifyInfo.getEventType());
		// An accept event without a bundle shows the hint and one with a bundle hides it. Any
		// other event type follows the global flag, as handleData does.
		if(mNotifyInfo.getEventType().equals(EventType.EVENT_FRIEND_ACCEPT)){
			if(mNotifyInfo.getBundle() == null){
				
				message.setVisibility(View.VISIBLE);
			}else{
				message.setVisibility(View.GONE);
			}
			
			
		}else{
			if(EsBusiness.isNewFriendsMessage){
				message.setVisibility(View.VISIBLE);
			}else{
				message.setVisibility(View.GONE);
			}
		}
		
	}


}
