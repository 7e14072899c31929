/*
 * Renders one row of the recent-conversations list and handles taps on it. bindViews looks up the
 * row's views and attaches a badge to the avatar container. setViews installs the tap and
 * long-press listeners. handleData copies the conversation's id, name, unread count and flags into
 * fields, and the listeners read those fields when they fire, so each listener acts on the data
 * bound last. A tap opens ActChat with the name and id; a long press opens a popup that deletes
 * the conversation or toggles its pinned state in the "setTopMembers" preferences, then sends 17
 * to the supplied handler.
 */
package com.business.adapterItem;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.business.activity.ActChat;
import com.business.customviews.BadgeView;
import com.business.model.ChatFriendMessagesModel;
import com.business.utils.AdapterItem;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMClient;

import java.text.SimpleDateFormat;

public class FriendMessagesListItem implements AdapterItem<ChatFriendMessagesModel> {
		
        
		private ImageView memberHead;
		private TextView memberName;
		private TextView mContent;
		private Long time;
		private TextView showSendTime;
		private String message;
		private String name;
		private Context mContext;
		private RelativeLayout relativeLayout;
		private LinearLayout headImg;
		private Handler handler;
		//未读消息个数展示
		private BadgeView badgeView;
		private ChatFriendMessagesModel model;
		private String id;
		//是否置顶
		private boolean isSetTop = false;
		//是否免打扰
		private boolean isNoDisturb =false;
		private int unReaderCount;
		
		
		public FriendMessagesListItem(Context context,Handler handler){
			this.mContext = context;
			this.handler = handler;
		}
		
		@Override
		public int getLayoutResId() {
			return R.layout.fg_chat_message_listview_item;
		}

		@Override
		public void bindViews(View root) {
			memberHead = (ImageView) root.findViewById(R.id.fg_chat_message_lv_touxiang);
			memberName = (TextView) root.findViewById(R.id.fg_chat_message_lv_name);
			mContent = (TextView) root.findViewById(R.id.fg_chat_message_lv_message);
			relativeLayout = (RelativeLayout) root.findViewById(R.id.fg_chat_message_lv_relativelayout);
			headImg = (LinearLayout) root.findViewById(R.id.fg_chat_message_lv_touxiangll);
			badgeView = new BadgeView(mContext,headImg);
			showSendTime = (TextView) root.findViewById(R.id.fg_chat_message_lv_time);
		}

		@Override
		public void setViews() {
			relativeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,ActChat.class);
					intent.putExtra("name",name);
					intent.putExtra("id", id);
					mContext.startActivity(intent);	
				}
			});
			
			relativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					showPopupWindow(v);
					return true;
				}
			});
		}

		@Override
		public void handleData(ChatFriendMessagesModel t, int position) {
			
			id = t.id;
			// The Long is formatted as milliseconds since the epoch, showing only hour and minute
			// in the default time zone; for example, 1700000000000 shows as 22:13 in UTC. A null
			// time skips the formatting.
			time = t.time;
			if(time != null){
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				String mTime = sdf.format(time);
				showSendTime.setText(mTime);
			}
			message = t.content;
			
			name = t.name;
			// A count of zero hides the badge. Any other value, even a negative one, is shown as
			// its decimal text, so 3 becomes "3".
			unReaderCount = t.unReaderCount;
			isSetTop = t.isSetTop;
			isNoDisturb = t.isNoDisturb;
			//消息提示
			if(unReaderCount != 0){
				badgeView.setText(""+unReaderCount);
				badgeView.show();
    		}else{
    			badgeView.setText(null);
    			badgeView.setVisibility(View.GONE);
    		}
			
			// No-disturb takes precedence, so a conversation that is both pinned and muted gets
			// the muted color rather than the pinned selector.
			if(isNoDisturb){
				relativeLayout.setBackgroundResource(R.color.chat_message_isnodisturb);
			}else if(isSetTop){
				relativeLayout.setBackgroundResource(R.drawable.chat_friends_message_settop_selector);
			}else{
				relativeLayout.setBackgroundResource(R.color.chat_message_background);
			}
			
			if(t.sex == 1){
    			memberHead.setImageResource(R.drawable.icon_women);
    		}else{
    			memberHead.setImageResource(R.drawable.img_head_men);
    		}
			
			memberName.setText(name);
			// Strips every txt:" marker, then drops the last character. For example, txt:"hello"
			// becomes hello" and then hello.
			message = message.replace("txt:\"", "");
			message = message.substring(0,message.length()-1);
			mContent.setText(message);
		}
		
		
		//设置popwindow  实现点击后方框
	    private void showPopupWindow(View view) {
	        // 一个自定义的布局，作为显示的内容
	        View contentView = LayoutInflater.from(mContext).inflate(
	                R.layout.fg_chat_mygroup_popwindow_item, null);
	        // The last argument makes the popup focusable, so it receives key events while it is
	        // shown.
	        final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
	                LayoutParams.WRAP_CONTENT, true);
	        //删除会话
	        Button delete = (Button) contentView.findViewById(R.id.chat_group_popwindow_delete);
	        delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes the conversation keyed by the bound id from the chat SDK, then
					// closes the popup and sends code 17, the same code the pin actions send.
					EMClient.getInstance().chatManager().deleteConversation(id, true);
					popupWindow.dismiss();
					handler.sendEmptyMessage(17);
				}
			});
	        Button onTop = (Button) contentView.findViewById(R.id.chat_group_popwindow_settop);
	        // The label and action are chosen from the pinned flag of the row as bound when the
	        // popup opens.
	        if(isSetTop){
	        	onTop.setText("取消置顶");
	        	onTop.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Storing null under the id removes that key from "setTopMembers". Pinning
						// instead stores the id as its own value.
						SharedPreferences sharedPreferences = mContext.getSharedPreferences("setTopMembers",Context.MODE_PRIVATE);
				        //实例化SharedPreferences.Editor对象
				        SharedPreferences.Editor editor = sharedPreferences.edit();
				        //用putString的方法保存数据
						editor.putString(id,null);
				        //提交当前数据
						editor.commit();
						popupWindow.dismiss();
						handler.sendEmptyMessage(17);
					}
				});
	        }else{
	        	onTop.setText("置顶");
	        	onTop.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SharedPreferences sharedPreferences = mContext.getSharedPreferences("setTopMembers",Context.MODE_PRIVATE);
				        //实例化SharedPreferences.Editor对象
				        SharedPreferences.Editor editor = sharedPreferences.edit();
				        //用putString的方法保存数据
						editor.putString(id,id);
				        //提交当前数据
						editor.commit();
						popupWindow.dismiss();
						handler.sendEmptyMessage(17);
					}
				});
	        }

	        popupWindow.setTouchable(true);
	        // 设置点击事件
	        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	                Log.i("mengdd", "onTouch : ");

	                return false;
	                // 这里如果返回true的话，touch事件将被拦截
	                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
	            }
	        });
	        // 如果不设置PopupWindow的背景，有些版本就会出现一个问题：无论是点击外部区域还是Back键都无法dismiss弹框
	        AnimationDrawable bg = new AnimationDrawable();
	        popupWindow.setBackgroundDrawable(bg);
	        
	        int[] location = new int[2];
	        view.getLocationOnScreen(location);
	        // Anchors the popup at the right edge of the pressed row, a tenth of its height below
	        // the row's top. For a row at (0, 300) that is 720 wide and 100 high, it appears at
	        // (720, 310).
	        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,location[0]+view.getWidth(), location[1]+view.getHeight()/10);
	    }
		
}
