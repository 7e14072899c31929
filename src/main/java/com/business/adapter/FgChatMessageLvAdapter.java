/*
 * Lists conversations by peer name, each with its last message text and an unread badge. mList
 * holds the names, and friendMap maps each name to its EMConversation, so setFriendMap must supply
 * an entry for every listed name before the list draws. Tapping a row clears its badge and opens
 * ActChat with the name shown in that row. The adapter is its own click listener and reaches the
 * row through the holder stored on the top layout.
 */
package com.business.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.business.activity.ActChat;
import com.business.customviews.BadgeView;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.Map;

public class FgChatMessageLvAdapter extends ArrayListAdapter<String> implements View.OnClickListener {

    private Map<String, EMConversation> friendMap;
    private UpdataCallBack updataCallBack;

    public Map<String, EMConversation> getFriendMap() {
        return friendMap;
    }

    public void setFriendMap(Map<String, EMConversation> friendMap) {
        this.friendMap = friendMap;
    }

    public UpdataCallBack getUpdataCallBack() {
        return updataCallBack;
    }

    public void setUpdataCallBack(UpdataCallBack updataCallBack) {
        this.updataCallBack = updataCallBack;
    }

    public FgChatMessageLvAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        String name = mList.get(position);
        // The lookup is by the displayed name. The conversation, its last message and its unread
        // count are all read before the view is reused.
        EMConversation conversation = friendMap.get(name);
        EMMessage message = conversation.getLastMessage();
        int underReaderCount = conversation.getUnreadMsgCount();
        //整齐message内容数据，去掉前缀 txt:"...
        String content = message.getBody().toString().replace("txt:\"", "");
        // The last character is always dropped, whatever it is, on the assumption that it is the
        // closing quote.
        content = content.substring(0, content.length() - 1);

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.fg_chat_message_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.touxiangLayout = (LinearLayout) convertView.findViewById(R.id.fg_chat_message_lv_touxiangll);
            viewHolder.topLayout = (LinearLayout) convertView.findViewById(R.id.fg_chat_message_lv_linearlayout);
            viewHolder.touXiangIv = (ImageView) convertView.findViewById(R.id.fg_chat_message_lv_touxiang);
            viewHolder.name = (TextView) convertView.findViewById(R.id.fg_chat_message_lv_name);
            // The badge is attached to the avatar layout once per inflated row and is reused for
            // every later bind.
            viewHolder.badgeView = new BadgeView(mContext, viewHolder.touxiangLayout);
            viewHolder.message = (TextView) convertView.findViewById(R.id.fg_chat_message_lv_message);
            // The holder is also stored on topLayout, because onClick receives that view and needs
            // the holder from it.
            viewHolder.topLayout.setTag(viewHolder);
            viewHolder.topLayout.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches are needed so that a recycled row does not keep a badge from another
        // conversation.
        if (underReaderCount != 0) {
            viewHolder.badgeView.setText("" + underReaderCount);
            viewHolder.badgeView.show();
        } else {
            viewHolder.badgeView.setVisibility(View.GONE);
        }
        viewHolder.name.setText(name);
        viewHolder.message.setText(content);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        // Only the view's badge is cleared here. The next bind reads the count from the
        // conversation again.
        viewHolder.badgeView.setText(null);
        viewHolder.badgeView.setVisibility(View.GONE);
        Intent intent = new Intent(mContext, ActChat.class);
        // The chat target is read back from the row's name TextView, so it is the name from the
        // last bind.
        String name = (String) viewHolder.name.getText();
        intent.putExtra("name", name);
        mContext.startActivity(intent);
    }

    public static class ViewHolder {
        public BadgeView badgeView;
        public LinearLayout topLayout;
        public LinearLayout touxiangLayout;
        public ImageView touXiangIv;
        public TextView name;
        public TextView message;
    }

    public interface UpdataCallBack {
        public void updataFriendMessage(int position, String name);
    }
}
