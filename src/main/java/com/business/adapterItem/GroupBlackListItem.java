/*
 * Renders one blacklisted user and lets a tap remove that user from a blacklist after
 * confirmation. The target list depends on groupId. The two-argument constructor leaves it null,
 * so removal uses the contact blacklist. The three-argument constructor removes the user from that
 * group's blocked list. The SDK call runs on a new thread and reports through the supplied
 * handler: 9 before the call, 7 carrying the bound model on success, and 8 on a
 * HyphenateException.
 */
package com.business.adapterItem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.business.event.helper.KeepNotifyCenterHelper;
import com.business.model.GroupManageContactsModel;
import com.business.utils.AdapterItem;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

public class GroupBlackListItem implements AdapterItem<GroupManageContactsModel> {
	
	/**
	 *  显示黑名单的Item
	 */
	private ImageView memberHead;
	private TextView memberName;
	private LinearLayout linearLayout;
	private String name;
	private String id;
	private Context mContext;
	private Handler handler;
	private GroupManageContactsModel model;
	private String groupId;
	
	public GroupBlackListItem(Context mContext,String groupId,Handler handler){
		this.mContext = mContext;
		this.groupId = groupId;
		this.handler = handler;
	}
	
	public GroupBlackListItem(Context mContext,Handler handler){
		this.mContext = mContext;
		this.handler = handler;
	}
	
	
	@Override
	public int getLayoutResId() {
		return R.layout.act_black_list_item;
	}

	@Override
	public void bindViews(View root) {
		memberHead = (ImageView) root.findViewById(R.id.group_blacklist_head_imageview);
		memberName = (TextView) root.findViewById(R.id.group_blacklist_name_textview);
		linearLayout = (LinearLayout) root.findViewById(R.id.group_blacklist_linerlayout);
	}

	@Override
	public void setViews() {
		linearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出选项菜单
				new AlertDialog.Builder(mContext)
				.setTitle("警告")
				.setMessage("确定将此人移除黑名单吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
							 new Thread(new Runnable() {
							
								@Override
								public void run() {
									// Sent from the worker thread; the Handler delivers it on its
									// own looper.
									handler.sendEmptyMessage(9);
									try{
									  // TextUtils.isEmpty treats both null and "" as the
									  // contact-blacklist case.
									  if(TextUtils.isEmpty(groupId)){
										  //好友从黑名单中移除
										  EMClient.getInstance().contactManager().removeUserFromBlackList(id);
										  Bundle bundle = new Bundle();
										  bundle.putString("friendName", id);
									      // Only the contact branch broadcasts a notification,
									      // with the user id under "friendName".
									      KeepNotifyCenterHelper.getInstance().notifyMessageRemoveFromFriendsBilckList(bundle);
									  }else{
										//群成员从黑名单移除
										  EMClient.getInstance().groupManager().unblockUser(groupId, id);
									  }
									  Message msg = new Message();
									  // The message carries the model bound at the time of the
									  // tap.
									  msg.obj = model;
									  msg.what = 7; 
									  handler.sendMessage(msg);
									  
								    }catch(HyphenateException e){
									  e.printStackTrace();
									  handler.sendEmptyMessage(8); 
								    }
								}
							}).start();
					}
				})
				.setNegativeButton("取消", null)
				.show();
			}
		});
	}

	@Override
	public void handleData(GroupManageContactsModel t, int position) {
		id = t.id;
		name = t.name;
		model = t;
		// A null name falls back to the id, so an entry with no name and id "u1" shows "u1".
		if(name != null){
			memberName.setText(name);
		}else{
			memberName.setText(id);
		}
		
		// A sex of 1 selects the female icon and any other value the male icon.
		if(t.sex == 1){
			memberHead.setImageResource(R.drawable.icon_women);
		}else{
			memberHead.setImageResource(R.drawable.img_head_men);
		}
	}
}
