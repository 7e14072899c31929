/*
 * Renders the add tile in a group member grid. Tapping its icon starts ActGroupContactsPick for a
 * result with request code 0, passing the existing member list under "exitingmembers"; the cast
 * requires the context to be an Activity. handleData shows the icon only when the item was built
 * with isShow true and the bound model is not in delete mode.
 */
package com.business.adapterItem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.activity.ActGroupContactsPick;
import com.business.model.GroupManageContactsModel;
import com.business.utils.AdapterItem;
import com.ralvenex.business.R;

import java.util.ArrayList;

public class GroupManageAddItem implements AdapterItem<GroupManageContactsModel> {
	
	private ImageView memberHead;
	private TextView memberName;
	private Context mContext;
	private ImageView deleteIcon;
	//群成员列表
	private ArrayList<String> members;
	private boolean isShow = false;

	public GroupManageAddItem(Context mContext,ArrayList<String> members,boolean isShow){
		this.mContext = mContext;
		this.members = members;
		this.isShow = isShow;
	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.act_group_manage_grideview_item;
	}

	@Override
	public void bindViews(View root) {
		memberHead = (ImageView) root.findViewById(R.id.group_manage_head_imgv);
		memberName = (TextView) root.findViewById(R.id.group_manage_membername_textview);
		deleteIcon = (ImageView) root.findViewById(R.id.group_manage_badge_delete);
	}

	@Override
	public void setViews() {
		// The add icon is set once in setViews; handleData changes only its visibility.
		memberHead.setImageResource(R.drawable.icon_add);
		memberHead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 进入选人页面 
				Intent intent = new Intent(mContext,ActGroupContactsPick.class);
				intent.putExtra("exitingmembers", members);
				((Activity)mContext).startActivityForResult(intent,0);
			}
		});
	}

	@Override
	public void handleData(GroupManageContactsModel t, int position) {
		
		
			// For example, isShow true with isDeleteMode true hides the tile, and isShow false
			// hides it whatever the mode.
			if(isShow){
				//联系人管理状态的时候不显示
				memberHead.setVisibility(View.VISIBLE);
				if(t.isDeleteMode){
					memberHead.setVisibility(View.GONE);
				}else{
					memberHead.setVisibility(View.VISIBLE);
				}
			}else{
				memberHead.setVisibility(View.GONE);
			}
			
			
		
		
		
	}

}
