package com.business.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.business.app.EsBusiness;
import com.business.customviews.badgeview.BGABadgeRadioButton;
import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.business.utils.UserManager;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Two tabs, contacts and group chat. Each child fragment is created on first use and afterwards
 * hidden or shown, never replaced, so its state survives tab switches.
 */
public class FgChat extends  BaseObserverFragment implements RadioGroup.OnCheckedChangeListener {
	private BGABadgeRadioButton groupButton;
	private ImageView img_group_bg;
	private ImageView img_friends_bg;
	private BGABadgeRadioButton friendsButton;
	private RadioGroup chat_top_group;
	private FgChatContactPersons contact;
	private FgChatGroup mGroup;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private List<RadioButton> buttons;
	
	@Override
	protected int setFragmentView() {
		return R.layout.fg_chat2;
	}
	@Override
	protected void initView(View v) {
		chat_top_group = (RadioGroup) v.findViewById(R.id.chat_top_group);
	    friendsButton = (BGABadgeRadioButton)v.findViewById(R.id.friends_radiobtn);
	    groupButton = (BGABadgeRadioButton) v.findViewById(R.id.groupchat_radiobtn);
	    img_friends_bg = (ImageView) v.findViewById(R.id.friends_radiobtn_bg);
	    img_group_bg = (ImageView) v.findViewById(R.id.groupchat_radiobtn_bg);
	    buttons=new ArrayList<RadioButton>();
	    buttons.add(friendsButton);
	    buttons.add(groupButton);
	}
	@Override
	protected void initListener() {
		chat_top_group.setOnCheckedChangeListener(this);
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		// initListener has already run, so this check triggers onCheckedChanged and builds the
		// first tab.
		chat_top_group.check(R.id.friends_radiobtn);
		EMClient.getInstance().chatManager().loadAllConversations();
	    setHaveUnReaderMsg();
	}
	private void setHaveUnReaderMsg(){
		UserManager userManager = new UserManager();
		// The non-short-circuit | evaluates both sides. The badge shows if there are unread
		// conversations or the new-friend flag is set.
		if(userManager.getHaveUnReaderByType(EMConversation.EMConversationType.Chat) | EsBusiness.isNewFriendsMessage){
			friendsButton.showCirclePointBadge();
		}else{
			friendsButton.hiddenBadge();
		}
		if(userManager.getHaveUnReaderByType(EMConversation.EMConversationType.GroupChat) | EsBusiness.isNewGroupMessage){
			groupButton.showCirclePointBadge();
		}else{
			groupButton.hiddenBadge();
		}	
	}
	@Override
	protected void executeAsyncTasks() {
		
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
					case R.id.friends_radiobtn:
							selectText(0);
							setTab(0);
							break;
					case R.id.groupchat_radiobtn:
							
							selectText(1);
							setTab(1);
							break;
					default :	
							setTab(0);
							selectText(0);
							break;
				}
	}
	
	
	private void setTab(int tabNum)
	{
		fragmentManager=getChildFragmentManager();
		// hideAllFrag uses this field, so the transaction must be created before it is called.
		transaction= fragmentManager.beginTransaction();
		 hideAllFrag();
		 switch(tabNum){
			 case 0:
				 	if(contact==null){
			            contact=new FgChatContactPersons();
			            transaction.add(R.id.chat_replace_view, contact);
				 	}else
				 	{
				 	    transaction.show(contact);
				 	}
			        break;
			     case 1:
			 	    if(mGroup==null){
					    mGroup=new FgChatGroup();
					    transaction.add(R.id.chat_replace_view, mGroup);
			        }else
			        {
			 	        transaction.show(mGroup);			 	
			         }
			        break;
			     // Any unknown tab number falls back to the group tab.
			     default:
			    	 if(mGroup==null){
						    mGroup=new FgChatGroup();
						    transaction.add(R.id.chat_replace_view, mGroup);
				        }else
				        {
				 	        transaction.show(mGroup);
				         }
					        break;
		     }
		 // The switch still goes through after state has been saved, but it may be lost if the
		 // activity is restored.
		 transaction.commitAllowingStateLoss();
	}
	private void hideAllFrag()
	{
		   if(mGroup!=null)
		   {
		   transaction.hide(mGroup);
		   }
		   if(contact!=null)
		   {
		   transaction.hide(contact);
		   }
	}
	
	public void showNewMessage() {
		chat_top_group.check(R.id.friends_radiobtn);
		
	}
	@Override
	public void onResume() {
		super.onResume();
		setHaveUnReaderMsg();
	}
	@Override
	public void onMessageReceived(List<EMMessage> messages) {
		super.onMessageReceived(messages);
		if(messages!=null){
			for(EMMessage msg : messages){
				if(msg.getChatType() == EMMessage.ChatType.Chat){
					friendsButton.showCirclePointBadge();
				}else if(msg.getChatType() == EMMessage.ChatType.GroupChat){
					groupButton.showCirclePointBadge();
				}
			}
		}
	}
	/**
	 * index is a position in buttons (0 friends, 1 group), not a view id.
	 */
	public void selectText(int index) {
		for (int i = 0; i < buttons.size(); i++) {
			if (i == index) {
				buttons.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
				buttons.get(i).setTextColor(Color.parseColor("#20b9fc"));
				img_friends_bg.setVisibility(View.GONE);
				img_group_bg.setVisibility(View.VISIBLE);
			}
			else {
				buttons.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
				buttons.get(i).setTextColor(Color.parseColor("#777576"));
				img_friends_bg.setVisibility(View.VISIBLE);
				img_group_bg.setVisibility(View.GONE);
			}
	     }
	}
	@Override
	protected void onChange(NotifyInfo notifyInfo) {
		Log.d("发来的通知类型：",notifyInfo.getEventType());
		setHaveUnReaderMsg();
	}
	@Override
	protected String[] getObserverEventType() {
		// Event types this fragment receives through onChange.
		return  new String[]{EventType.EVENT_BACK_FROM_SINGLE,EventType.EVENT_FRIEND_ACCEPT,EventType.EVENT_FRIEND_NOTICE,EventType.EVENT_BACK_FROM_GROUP};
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
