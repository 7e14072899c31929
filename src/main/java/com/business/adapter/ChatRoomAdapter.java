/*
 * Lists chat rooms by name. Each row's tap leads either into a room chat or to a notice pop-up.
 * Rows come from the list given to AdapterBase, and getView shows the name and wires a click that
 * checks the current user's member flag. A flag of "1" opens ActRoomChat with a fixed id. Any
 * other flag opens ActPopView in a new task with tip extras and a custom transition.
 */
package com.business.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.activity.ActPopView;
import com.business.activity.ActRoomChat;
import com.business.app.EsBusiness;
import com.ralvenex.business.R;

import java.util.List;

public class ChatRoomAdapter extends AdapterBase<String> {

    public ChatRoomAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatRoomViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.fg_chat_friends_name_item, null);
            holder = new ChatRoomViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChatRoomViewHolder) convertView.getTag();
        }
        // The listener is set again on every bind, although the click does not use the position.
        holder.fg_chat_friends_listeview_name.setText(getList().get(position));
        holder.fg_chat_friends_listeview_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact string "1" counts as a member; every other value leads to the
                // pop-up.
                if (EsBusiness.getJUser().getMemberFlag().equals("1")) {
                    //跳转到聊天界面
                    Intent intent=new Intent(mContext, ActRoomChat.class);
                    // Every row passes this same fixed id, so which row is tapped does not change
                    // the room opened.
                    intent.putExtra("id","24050567020546");
                    mContext.startActivity(intent);
                } else {
                    //提示对话框只能会员加入
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ShowTips", "ShowTips");
                    intent.putExtras(bundle);
                    // FLAG_ACTIVITY_NEW_TASK is required because the start below goes through the
                    // application context, which is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("title", "重要提示");
                    intent.setClass(mContext, ActPopView.class);
                    // The transition override that follows casts mContext to Activity, so this
                    // adapter must be built with an Activity context.
                    mContext.getApplicationContext().startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.share_enter_pop_view, R.anim.share_exit_pop_view);
                }
            }
        });
        return convertView;
    }

    /**
     * The room icon is set once, when the holder is created, so recycled rows keep it without
     * rebinding.
     */
    private class ChatRoomViewHolder {
        private ImageView fg_chat_friends_listeview_touxiang;
        private TextView fg_chat_friends_listeview_name;

        public ChatRoomViewHolder(View convertView) {
            fg_chat_friends_listeview_touxiang = (ImageView) convertView.findViewById(R.id.fg_chat_friends_listeview_touxiang);
            fg_chat_friends_listeview_touxiang.setImageResource(R.drawable.icon_chatroom);
            fg_chat_friends_listeview_name = (TextView) convertView.findViewById(R.id.fg_chat_friends_listeview_name);
        }
    }
}
