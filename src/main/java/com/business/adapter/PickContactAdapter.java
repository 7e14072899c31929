/*
 * Shows contacts with a checkbox each and keeps the picked state in isCheckedArray, one entry per
 * list position. setList must run before the first getView, because setList allocates that array
 * to the list size and getView reads and writes it. Ids found in exitingMembers are drawn with the
 * gray checkbox and held checked. When isSignleChecked is true, checking one row clears every
 * other entry and redraws the list.
 */
package com.business.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.model.Contract;
import com.ralvenex.business.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人选择列表，isCheckedArray 记录每个 item 是否被选中
 */
public class PickContactAdapter extends ArrayListAdapter<Contract> {
	/**
	 * Indexed by position in mList. Each setList replaces it with a new all-false array, so
	 * earlier picks are lost.
	 */
	public boolean[] isCheckedArray;
	// 记录每个position对应的用户id
	public Map<Integer, String> nameNum;
	// 已经在群组中的成员
	private List<String> exitingMembers;
	private boolean isSignleChecked;

	public PickContactAdapter(Activity context, List<String> exitingMembers) {
		super(context);
		this.exitingMembers = exitingMembers;
		nameNum = new HashMap<Integer, String>();
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String userid = mList.get(position).getId();
		final int mposition = position;
		// Filled only as rows are drawn, so positions that were never shown have no entry.
		nameNum.put(position, userid);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.act_chatgroup_contacts_pick_item, null);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.chatgroup_contacts_pick_checkbox);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.contacts_pick_head_imageview);
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.contacts_pick_name_textview);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CheckBox checkBox = viewHolder.checkBox;
		if (checkBox != null) {
			// 如果checkbox为灰色则执行
			if (exitingMembers != null && exitingMembers.contains(userid)) {
				// 设置有按钮的背景
				checkBox.setButtonDrawable(R.drawable.contactspick_checkbox_bg_gray_selector);
			} else {
				checkBox.setButtonDrawable(R.drawable.contactspick_checkbox_bg_selector);
			}
			// The listener is replaced before setChecked below, so restoring the state fires this
			// row's listener for the current position rather than one left over from a recycled
			// view.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					// An existing member can't be unchecked: the box is set back to checked and
					// true is stored for its position.
					if (exitingMembers != null && exitingMembers.contains(userid)) {
						isChecked = true;
						checkBox.setChecked(true);
					}
					isCheckedArray[mposition] = isChecked;
					// isSignleChecked 为 true 时只允许单选
					if (isSignleChecked && isChecked) {
						// Example: with three rows in single mode, checking row 2 leaves the array
						// as false, false, true.
						for (int i = 0; i < isCheckedArray.length; i++) {
							if (i != mposition) {
								isCheckedArray[i] = false;
							}
						}
						notifyDataSetChanged();
					}
				}
			});// end of setOnCheckedChangeListener

			// 决定是否该CheckBox被选中
			if (exitingMembers != null && exitingMembers.contains(userid)) {
				checkBox.setChecked(true);
				isCheckedArray[position] = true;
			} else {
				checkBox.setChecked(isCheckedArray[position]);
			}
		}// end of if check box !=null

		// A sex of 0 picks the male head image; every other value picks the female one.
		if (mList.get(position).getSex() == 0) {
			viewHolder.imageView.setImageResource(R.drawable.img_head_men);
		} else {
			viewHolder.imageView.setImageResource(R.drawable.icon_women);
		}
		viewHolder.tvUserName.setText(mList.get(position).getNickName());
		return convertView;
	}

	public static class ViewHolder {

		public CheckBox checkBox;
		public ImageView imageView;
		public TextView tvUserName;
	}
	
	@Override
	public void setList(ArrayList<Contract> list) {
		super.setList(list);
		isCheckedArray =new boolean[mList.size()];
	}
}
