/*
 * Adapter for a chat message list with two row layouts: messages whose sender equals name use the
 * right-hand layout with a head image, and all others use the left-hand one. getItemViewType and
 * getType apply the same sender test, so a recycled view always has the layout getView expects.
 * getType stores its result in the shared isComeMsg field, which getView reads right after. Only
 * text messages are bound, and the first non-zero row height is kept for getItemHeight.
 */
package com.business.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.app.EsBusiness;
import com.business.exception.Logger;
import com.business.utils.ChangeLongToTime;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;

public class test extends ArrayListAdapter<EMMessage> {
	/**
	 * Matches the two values getItemViewType returns, 0 and 1.
	 */
	private static final int VIEW_TAPY_COUUNT = 2;
	private boolean isComeMsg =false;
	private int mySex;
	private long flagTime;
	private int yourSex;
	private String name;
	public int getItemHeight() {
		return itemHeight;
	}

	private int itemHeight;

	public test(Activity context,String name) {
		super(context);
		this.name=name;
		// EsBusiness.authBean must already hold a user when the adapter is created.
		mySex=EsBusiness.authBean.getUser().getSex();
	}
	
	@Override
	public int getItemViewType(int position) {
		//判断消息是来自己还是别人发送过来的，true为别人，false为自己
		boolean comMsg = !mList.get(position).getFrom().equals(name)?true:false;
		return comMsg?1:0;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TAPY_COUUNT;
	}

	/**
	 * Sets isComeMsg for the row being bound; getView calls it first because every later step
	 * reads it.
	 */
	private void getType(int position) {
		if (mList.get(position).getFrom().equals(name)) {
			isComeMsg = false;
		} else {
			isComeMsg = true;
		}
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		getType(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (isComeMsg) {
				convertView = mInflater.inflate(R.layout.act_chat_item_msg_text_left, null);
				viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.act_chat_item_left_textview_sendtime);
				viewHolder.tvContent = (TextView) convertView.findViewById(R.id.act_chat_item_left_tv_chatcontent);
				viewHolder.isComMsg = isComeMsg;
			} else {
				convertView = mInflater.inflate(R.layout.act_chat_item_msg_text_right, null);
				viewHolder.tvSendHead = (ImageView) convertView.findViewById(R.id.act_chat_item_right_iv_userhead);
				viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.act_chat_item_right_tv_sendtime);
				viewHolder.tvContent = (TextView) convertView.findViewById(R.id.act_chat_item_right_tv_chatcontent);
				viewHolder.isComMsg = isComeMsg;
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String content = "";
		if (mList != null) {
			EMMessage emMessage = mList.get(position);
			switch (emMessage.getChatType()) {
			case Chat:
				// 文本消息类型
				if (emMessage.getType() == EMMessage.Type.TXT) {
					// The body string has the form txt:"...", so removing the prefix and the last
					// character leaves the text; for example, txt:"hi" becomes hi.
					content = emMessage.getBody().toString();
					content = content.replace("txt:\"", "");
					content = content.substring(0, content.length() - 1);
					if (position > 0) {
						// A gap under 10000 from the previous message hides the time line; for
						// example, times 1000 and 8000 differ by 7000. The first row always shows
						// its time.
						if (emMessage.getMsgTime() - mList.get(position - 1).getMsgTime() < 10000) {
							viewHolder.tvSendTime.setVisibility(View.GONE);
						} else {
							viewHolder.tvSendTime.setVisibility(View.VISIBLE);
							viewHolder.tvSendTime.setText(ChangeLongToTime.getDateStr(emMessage.getMsgTime()));
						}
					} else {
						viewHolder.tvSendTime.setVisibility(View.VISIBLE);
						viewHolder.tvSendTime.setText(ChangeLongToTime.getDateStr(emMessage.getMsgTime()));
					}
					viewHolder.tvContent.setText(content);
					// tvSendHead is set only for own messages because only the right-hand layout
					// has a head view; the view type keeps recycled views on the matching layout.
					if (!isComeMsg) {
						if (mySex == 0) {
							viewHolder.tvSendHead.setImageResource(R.drawable.img_head_men);
						} else {
							viewHolder.tvSendHead.setImageResource(R.drawable.icon_women);
						}
					}
					flagTime = emMessage.getMsgTime();
				}
				break;
			case GroupChat:
				// 文本消息类型
				if (emMessage.getType() == EMMessage.Type.TXT) {
					content = emMessage.getBody().toString();
					content = content.replace("txt:\"", "");
					content = content.substring(0, content.length() - 1);
					viewHolder.tvSendTime.setText(ChangeLongToTime.getDateStr(emMessage.getMsgTime()));
					viewHolder.tvContent.setText(content);
				}
				break;
			}
		}
		// A freshly inflated view usually has height 0 until it is laid out, so this retries on
		// later binds until a non-zero height is seen.
		if (itemHeight == 0) {
			itemHeight = convertView.getHeight();
			Logger.d("actchatAdapter---------itemheight=" + itemHeight);
		}
		return convertView;
	}

	public static class ViewHolder {
		public ImageView tvSendHead;
		public TextView tvSendTime;
		public TextView tvContent;
		public boolean isComMsg = true;
	}
}
