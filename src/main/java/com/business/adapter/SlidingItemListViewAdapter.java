/*
 * Builds each chat group row from an EMGroup plus its EMConversation, showing the name, an unread
 * badge and a "sender:text" preview of the last message. Rows are recycled through a ViewHolder
 * kept both as the row tag and under R.id.tag_first on the left panel, which is the only view
 * given click and long-click listeners. A click reads that holder, clears the badge and starts
 * ActGroupChat with the group id and name. showPopupWindow builds a delete and set-top popup
 * placed beside a given view.
 */
package com.business.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.business.activity.ActGroupChat;
import com.business.app.EsBusiness;
import com.business.customviews.BadgeView;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import java.util.List;
import java.util.Map;

/**
 * Rows of chat groups. Unread count and last message come from mGroupMap by group id, and a tap
 * on a row opens ActGroupChat.
 */
public class SlidingItemListViewAdapter extends ListAdapter<EMGroup> implements
		View.OnClickListener, View.OnLongClickListener {

	/**
	 * Keyed by group id. setmGroupMap must be called before the first getView, since getView
	 * reads from it directly.
	 */
	private Map<String, EMConversation> mGroupMap;

	public SlidingItemListViewAdapter(Activity context) {
		super(context);
	}

	public void setmGroupMap(Map<String, EMConversation> mGroupMap) {
		this.mGroupMap = mGroupMap;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String gName = mList.get(position).getGroupName();
		String groupId = mList.get(position).getGroupId();
		// A group with no conversation entry keeps an unread count of 0 and an empty preview.
		EMConversation conversation = mGroupMap.get(groupId);
		int underReaderCount = 0;
		String content = "";
		if (conversation != null) {
			underReaderCount = conversation.getUnreadMsgCount();
			EMMessage mEmessage = conversation.getLastMessage();
			if (mEmessage != null) {
				content = mEmessage.getBody().toString();
				// The sender id is mapped in order: admin becomes 管理员, the signed-in user's esid
				// becomes 我, and then any saveAllNickName entry for the resulting name replaces
				// it.
				String uName = mEmessage.getFrom();
				if (uName.equals("admin")) {
					uName = "管理员";
				}
				if (EsBusiness.authBean != null
						&& uName.equals(EsBusiness.authBean.getEsid())) {
					uName = "我";
				}
				if (EsBusiness.saveAllNickName.get(uName) != null) {
					uName = EsBusiness.saveAllNickName.get(uName);
				}
				// Example: sender u1 with the body string txt:"hi" gives u1:hi" here, and u1:hi
				// once the last character is cut.
				content = content.replace("txt:\"", uName + ":");
				content = content.substring(0, content.length() - 1);
			}
		}
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.fg_chat_group_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ll_right = (LinearLayout) convertView
					.findViewById(R.id.chatgroup_item_right_linearlayout);
			viewHolder.ll_left = (LinearLayout) convertView
					.findViewById(R.id.chatgroup_item_left_linearlayout);
			viewHolder.setTop = (TextView) convertView
					.findViewById(R.id.chatgroup_item_settop_textview);
			viewHolder.ll_delete = (LinearLayout) convertView
					.findViewById(R.id.chatgroup_item_deletetop_linearlayout);
			viewHolder.ll_setTop = (LinearLayout) convertView
					.findViewById(R.id.chatgroup_item_settop_linearlayout);
			viewHolder.groupName = (TextView) convertView
					.findViewById(R.id.chatgroup_item_name_textview);
			viewHolder.newgroupMessage = (TextView) convertView
					.findViewById(R.id.chatgroup_item_message_textview);
			viewHolder.shieldImgv = (ImageView) convertView
					.findViewById(R.id.chatgroup_item_shield_imageview);
			viewHolder.headImgv = (ImageView) convertView
					.findViewById(R.id.chatgroup_item_head_imageview);
			// The badge is attached to the left panel and created only with a new row, so recycled
			// rows reuse it.
			viewHolder.badgeView = new BadgeView(mContext, viewHolder.ll_left);
			viewHolder.badgeView.setBackgroundColor(Color
					.parseColor("#A4C639"));
			convertView.setTag(viewHolder);
			// The holder is stored on the left panel as well because the click handlers receive
			// that panel, not the row view.
			viewHolder.ll_left.setTag(R.id.tag_first, viewHolder);
			viewHolder.ll_left.setOnClickListener(this);
			viewHolder.ll_left.setOnLongClickListener(this);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 设置未读消息个数
		if (underReaderCount != 0) {
			viewHolder.badgeView.setText("" + underReaderCount);

			viewHolder.badgeView.show();
		} else {
			viewHolder.badgeView.setVisibility(View.GONE);
		}
		viewHolder.groupName.setText(gName);
		// The group id is rewritten on every bind, so a recycled row always opens the group it now
		// shows.
		viewHolder.groupId = groupId;
		viewHolder.newgroupMessage.setText(content);
		return convertView;
	}

	static class ViewHolder {
		// 右边是删除，设置置顶等两个linearlayout
		LinearLayout ll_right;
		// 左边是具体内容传递参数等的linearlayout
		LinearLayout ll_left;
		// 设置置顶的log点击事件
		LinearLayout ll_setTop;
		// 设置置顶的标致物
		TextView setTop;
		// 删除标致物；
		LinearLayout ll_delete;
		FrameLayout Fl_head;
		// 群组名称
		TextView groupName;
		// 标致经过设置的标致物；
		ImageView shieldImgv;
		// 群组头像
		ImageView headImgv;
		// 显示最新信息内容是谁发的
		TextView newgroupMessage;
		// 群组id
		String groupId;
		RelativeLayout Re_left;
		BadgeView badgeView;
	}

	@Override
	public void setList(List<EMGroup> list) {
		super.setList(list);
	}

	@Override
	public void onClick(View v) {
		ViewHolder viewHolder = (ViewHolder) v.getTag(R.id.tag_first);
		// Only the view is cleared here; the conversation's unread count is not changed, so the
		// next getView for this group shows the badge again if that count is still non-zero.
		viewHolder.badgeView.setText(null);
		viewHolder.badgeView.setVisibility(View.GONE);
		Intent intent = new Intent(mContext, ActGroupChat.class);
		String name = (String) viewHolder.groupName.getText();
		String groupId = viewHolder.groupId;
		intent.putExtra("groupId", groupId);
		intent.putExtra("groupName", name);
		mContext.startActivity(intent);
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	private void showPopupWindow(View view) {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.fg_chat_mygroup_popwindow_item, null);
		Button delete = (Button) contentView
				.findViewById(R.id.chat_group_popwindow_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "delete is pressed", Toast.LENGTH_SHORT)
						.show();
			}
		});
		Button onTop = (Button) contentView
				.findViewById(R.id.chat_group_popwindow_settop);
		onTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "settop is pressed",
						Toast.LENGTH_SHORT).show();
			}
		});
		// The last argument makes the popup focusable, which lets the Back key reach it.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("mengdd", "onTouch : ");
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		// 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.chat_group_create));
		// 设置好参数之后再show
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// The popup goes at the anchor's top edge, just past its right edge, in screen
		// coordinates; for example, an anchor at x 40 with width 200 puts it at x 240.
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
				location[0] + view.getWidth(), location[1]);
	}
}
