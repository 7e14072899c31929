/*
 * Renders one contact row in the friends list. handleData stores the id, name, sex and first
 * letter in fields and sets the name and avatar. The listeners installed by setViews read those
 * fields when they fire. A tap opens ActChat with the name and id; a long press asks for
 * confirmation, then opens ActContcatDetail with the id, NickName and Sex.
 */
package com.business.adapterItem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.business.activity.ActChat;
import com.business.activity.ActContcatDetail;
import com.business.model.ChatFriendsModel;
import com.business.utils.AdapterItem;
import com.ralvenex.business.R;

public class FriendsListItem implements AdapterItem<ChatFriendsModel> {
	
        private ImageView memberHead;
		private TextView memberName;
		private LinearLayout linearLayout;
		private String name;
		private String letter;
		private String id;
		private int sex;
		private Context mContext;
		private Handler handler;
		private ChatFriendsModel model;
		
		public FriendsListItem(Context mContext){
			this.mContext = mContext;
			this.handler = handler;
		}
		
		@Override
		public int getLayoutResId() {
			return R.layout.fg_chat_friends_name_item;
		}

		@Override
		public void bindViews(View root) {
			memberHead = (ImageView) root.findViewById(R.id.fg_chat_friends_listeview_touxiang);
			memberName = (TextView) root.findViewById(R.id.fg_chat_friends_listeview_name);
			linearLayout = (LinearLayout) root.findViewById(R.id.chat_friend_name_linearlayout);
		}

		@Override
		public void setViews() {
			linearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,ActChat.class);
					intent.putExtra("name", name);
					intent.putExtra("id", id);
					mContext.startActivity(intent);
				}
			});
			linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
				@Override
				public boolean onLongClick(View v) {
					
						//弹出对话框，查看用户详情
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage("是否查看用户详情?");
						builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(mContext,ActContcatDetail.class);
								intent.putExtra("id",id);
								intent.putExtra("NickName",name);
								// Sex travels as a decimal string, so 1 becomes "1".
								intent.putExtra("Sex",sex+"");
								mContext.startActivity(intent);				
							}
						});
						builder.setNegativeButton("否", null);
						AlertDialog alertDialng = builder.create();
						alertDialng.show();
						
					
					// The long press is consumed, so lifting the finger does not also open the chat.
					return true;
				}
			});
		}

		@Override
		public void handleData(ChatFriendsModel t, int position) {
			
			id = t.id;
			name = t.name;
			sex = t.sex;
			letter = t.firstLetter;
			// A null or empty name leaves the text view with whatever it showed before.
			if(!TextUtils.isEmpty(name)){
				memberName.setText(name);
			}
			
			// Only 0 selects the male icon; any other value, not only 1, selects the female icon.
			if(sex == 0){
    			memberHead.setImageResource(R.drawable.img_head_men);
    		}else{
    			memberHead.setImageResource(R.drawable.icon_women);
    		}
			
		}
		
		
}
