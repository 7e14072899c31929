/*
 * Renders chat messages in a list, with the current user's messages on the right and received
 * messages on the left. For each position, getType runs before any view work and fills the shared
 * fields isComeMsg, friendName and friendSex from the message's chat type. Group names come from
 * contactInfo or a global nickname map, chat-room names from message attributes, and one-to-one
 * names from the friend maps. getView then inflates or reuses the matching layout, extracts the
 * text, hides timestamps for messages sent close together, picks avatars by sex and shows the send
 * status of the user's own messages.
 */
package com.business.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.activity.ActContcatDetail;
import com.business.app.EsBusiness;
import com.business.customviews.ActChatMessageStateImageView;
import com.business.exception.Logger;
import com.business.utils.ChangeLongToTime;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessage.ChatType;
import com.hyphenate.chat.EMMessage.Type;

import java.util.List;
import java.util.Map;

public class ActChatLvAdapter extends ArrayListAdapter<EMMessage> {

	/**
	 * Read once in the constructor; 0 selects the male avatar and any other value the female one.
	 */
	private int mySex;
	private String friendName; // 好友名字
	/**
	 * "0" selects the male avatar. Positions that don't update it keep the previous row's value.
	 */
	private String friendSex; // 好友性别 默认为0
	/**
	 * Scratch state written by getType and valid only until the next getType call.
	 */
	private boolean isComeMsg = false;
	private long flagTime;
	/**
	 * Stays 0 and is re-read on each getView until a view reports a non-zero height.
	 */
	private int itemHeight; // 保存item的高度
	private Animation operatingAnim;
	/**
	 * Must equal the number of values getItemViewType returns (0 and 1), so recycled views always
	 * come from the matching layout.
	 */
	private static final int VIEW_TAPY_COUUNT = 2; // item类型总数
	/**
	 * Sender id of the current user; a message whose getFrom equals it is treated as outgoing.
	 */
	private String name;
	/**
	 * Maps a sender id to a list with the nickname at index 0 and the sex at index 1.
	 */
	private Map<String, List<String>> contactInfo;


	public void setContactInfo(Map<String, List<String>> contactInfo) {
		this.contactInfo = contactInfo;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public ActChatLvAdapter(Activity context, String name) {
		super(context);
		this.name = name;
		// Dereferences authBean directly, so the adapter can only be built once a user is signed
		// in.
		mySex = EsBusiness.authBean.getUser().getSex();
		friendName = "未知用户昵称";
		friendSex = "0";
		operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.progress_large_loading);
		LinearInterpolator lin = new LinearInterpolator();
		// The linear interpolator makes the animation play at a constant rate.
		operatingAnim.setInterpolator(lin);
	}

	@Override
	public int getItemViewType(int position) {
		// Uses the same sender test as getType, so a view recycled for a type always has the
		// layout getView expects.
		return mList.get(position).getFrom().equals(name) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {// 返回view类型总数
		return VIEW_TAPY_COUUNT;
	}

	/**
	 * Description 获取当前item消息类型 左侧还是右侧
	 */
	private void getType(int position) {
		if (mList.get(position).getFrom().equals(name)) {
			isComeMsg = false;
		} else {
			isComeMsg = true;
			if (mList.get(position).getChatType().equals(ChatType.GroupChat)) {
				if (contactInfo == null || contactInfo.size() == 0) {
					friendName = EsBusiness.saveAllNickName.get(mList.get(position).getFrom());
					// The placeholder nickname is replaced by the raw sender id; a null lookup
					// stays null.
					if (friendName != null && friendName.equals("未知用户昵称")) {
						friendName = mList.get(position).getFrom();  
					}
				} else {
					List<String> info = contactInfo.get(mList.get(position).getFrom());
					if (info!=null) {
						friendName = info.get(0);
						friendSex = info.get(1);
					} 
				}   
			}
			if (mList.get(position).getChatType().equals(ChatType.ChatRoom)) {
				// A chat-room message carries its own NickName and Sex attributes, falling back to
				// the sender id and "0".
				friendName = mList.get(position).getStringAttribute("NickName", mList.get(position).getFrom());
				friendSex = mList.get(position).getStringAttribute("Sex", "0");
			}
			if (mList.get(position).getChatType().equals(ChatType.Chat)) {
				friendName = EsBusiness.saveFriendsNickName.get(mList.get(position).getFrom());
				if (friendName != null && friendName.equals("未知用户昵称")) {
					friendName = mList.get(position).getFrom();
				}
				friendSex = EsBusiness.saveSex.get(mList.get(position).getFrom());
				if (friendSex == null) {
					friendSex = "0";
				}
			}
		}

		// Applies to every chat type, and overrides any name found above.
		if (mList.get(position).getFrom().equals("admin")) {
			friendName = "管理员";
		}

	}

	public static class ViewHolder {
		public TextView tvSendTime, tvContent, tvName;
		public ImageView tvSendHead;
		public ActChatMessageStateImageView ivState;
		public boolean isComMsg = true;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// Must run before the null-view check, because isComeMsg decides which layout to inflate.
		getType(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			if (isComeMsg) {
				// The left layout has tvName but no ivState, and the right has ivState but no
				// tvName. That is why tvName is touched only for incoming messages and ivState
				// only for outgoing ones.
				view = mInflater.inflate(R.layout.act_chat_item_msg_text_left, null);
				viewHolder.tvSendTime = (TextView) view.findViewById(R.id.act_chat_item_left_textview_sendtime);
				viewHolder.tvContent = (TextView) view.findViewById(R.id.act_chat_item_left_tv_chatcontent);
				viewHolder.tvSendHead = (ImageView) view.findViewById(R.id.act_chat_item_left_iamgeview_userhead);
				viewHolder.tvName = (TextView) view.findViewById(R.id.tv_act_chat_item_left_name);
				viewHolder.isComMsg = isComeMsg;
			} else {
				view = mInflater.inflate(R.layout.act_chat_item_msg_text_right, null);
				viewHolder.tvSendHead = (ImageView) view.findViewById(R.id.act_chat_item_right_iv_userhead);
				viewHolder.tvSendTime = (TextView) view.findViewById(R.id.act_chat_item_right_tv_sendtime);
				viewHolder.tvContent = (TextView) view.findViewById(R.id.act_chat_item_right_tv_chatcontent);
				viewHolder.ivState = (ActChatMessageStateImageView) view.findViewById(R.id.act_chat_item_right_state);
				viewHolder.isComMsg = isComeMsg;
			}
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		if (mList != null) {
			EMMessage emMessage = mList.get(position);
			switch (emMessage.getChatType()) {
			case Chat:
				if (isComeMsg) {
					viewHolder.tvName.setVisibility(View.GONE);
				}
				if (emMessage.getType() == Type.TXT) {
					// Extracts the text from the body's string form. For example, txt:"hello"
					// becomes hello" after the replace, and the substring then drops the trailing
					// quote, leaving hello.
					String content = emMessage.getBody().toString();
					content = content.replace("txt:\"", "");
					content = content.substring(0, content.length() - 1);

					if (position > 0) {
						// The timestamp is hidden when under 10000 ms have passed since the
						// previous message. For example, a gap of 5000 ms hides it, and a gap of
						// 12000 ms shows the formatted time.
						if (emMessage.getMsgTime() - mList.get(position - 1).getMsgTime() < 10000) {
							viewHolder.tvSendTime.setVisibility(View.GONE);
						} else {
							viewHolder.tvSendTime.setVisibility(View.VISIBLE);
							viewHolder.tvSendTime.setText(ChangeLongToTime.getDateStr(emMessage.getMsgTime()));
						}
					} else {
						viewHolder.tvSendTime.setText(ChangeLongToTime.getDateStr(emMessage.getMsgTime()));
					}

					viewHolder.tvContent.setText(content);

					if (!isComeMsg) {
						if (mySex == 0) {
							viewHolder.tvSendHead.setImageResource(R.drawable.img_head_men);
						} else {
							viewHolder.tvSendHead.setImageResource(R.drawable.icon_women);
						}
						// Both flags are cleared first so a recycled view never keeps the previous
						// row's marks; the CREATE status leaves them cleared.
						viewHolder.ivState.setSuccess(false);
						viewHolder.ivState.setFiled(false);

						switch (mList.get(position).status()) {
						case CREATE:
							break;
						case FAIL:
							viewHolder.ivState.setSuccess(false);
							viewHolder.ivState.setFiled(true);
							break;
						case INPROGRESS:
							viewHolder.ivState.setFiled(false);
							viewHolder.ivState.setSuccess(false);
							break;
						case SUCCESS:
							viewHolder.ivState.setSuccess(true);
							viewHolder.ivState.setFiled(false);
							break;
						}

					} else {
						if (friendSex.equals("0")) {
							viewHolder.tvSendHead.setImageResource(R.drawable.img_head_men);
						} else {
							viewHolder.tvSendHead.setImageResource(R.drawable.icon_women);
						}
					}
					flagTime = emMessage.getMsgTime();
				}
				break;
			// Group and chat-room messages share one path, which differs from one-to-one chat only
			// in showing "name:" above incoming text.
			case GroupChat:
			case ChatRoom:
				if (isComeMsg) {
					viewHolder.tvName.setVisibility(View.VISIBLE);
					viewHolder.tvName.setText(friendName + ":");
				}
				if (emMessage.getType() == Type.TXT) {
					String content = emMessage.getBody().toString();

					content = content.replace("txt:\"", "");
					content = content.substring(0, content.length() - 1);
					if (position > 0) {
						if (emMessage.getMsgTime() - mList.get(position - 1).getMsgTime() < 10000) {
							viewHolder.tvSendTime.setVisibility(View.GONE);
						} else {
							viewHolder.tvSendTime.setVisibility(View.VISIBLE);
							viewHolder.tvSendTime.setText(ChangeLongToTime.getDateStr(emMessage.getMsgTime()));
						}
					} else {
						viewHolder.tvSendTime.setText(ChangeLongToTime.getDateStr(emMessage.getMsgTime()));
					}
					viewHolder.tvContent.setText(content);

					if (!isComeMsg) {
						if (mySex == 0) {
							viewHolder.tvSendHead.setImageResource(R.drawable.img_head_men);
						} else {
							viewHolder.tvSendHead.setImageResource(R.drawable.icon_women);
						}

						viewHolder.ivState.setSuccess(false);
						viewHolder.ivState.setFiled(false);

						switch (mList.get(position).status()) {
						case CREATE:
							break;
						case FAIL:
							viewHolder.ivState.setSuccess(false);
							viewHolder.ivState.setFiled(true);
							break;
						case INPROGRESS:
							viewHolder.ivState.setFiled(false);
							viewHolder.ivState.setSuccess(false);
							break;
						case SUCCESS:
							viewHolder.ivState.setSuccess(true);
							viewHolder.ivState.setFiled(false);
							break;
						}
					} else {
						if (friendSex.equals("0")) {
							viewHolder.tvSendHead.setImageResource(R.drawable.img_head_men);
						} else {
							viewHolder.tvSendHead.setImageResource(R.drawable.icon_women);
						}
					}
					flagTime = emMessage.getMsgTime();
				}
				break;
			}
		}
		if (itemHeight == 0) {
			itemHeight = view.getHeight();
			Logger.d("actchatAdapter---------itemheight=" + itemHeight);
		}
		if (isComeMsg) {
			// The fields are copied into finals because the next getType overwrites them; the
			// listener must keep this row's sender details.
			final int currentPos = position;
			final String nickNmae = friendName;
			final String sex = friendSex;
			// Set again on every bind because the view may be recycled, and this replaces any
			// listener left from another row.
			viewHolder.tvSendHead.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ActContcatDetail.class);
					intent.putExtra("id", mList.get(currentPos).getFrom());
					intent.putExtra("NickName", nickNmae);
					intent.putExtra("Sex", sex);
					mContext.startActivity(intent);
				}
			});
		}
		return view;
	}

}
