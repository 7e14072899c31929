/*
 * Shows the full stored chat history with one contact, whose id arrives in the "id" intent extra.
 * initData gets that contact's SDK conversation, loads older messages from the local database,
 * gives the whole list to the adapter and scrolls to the newest message. Back simply finishes the
 * activity.
 */
package com.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.business.adapter.ActChatLvAdapter;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class ActChatRecord extends ActBase {
    private ListView listview;
    private TextView tab_bar_name;
    private ImageView tab_bar_back;
    //好友的id
    private String id;
    private String name;
    private ActChatLvAdapter lvAdapter;

    private EMConversation conversation;
    private List<EMMessage> messages;
    @Override
    protected int setContentLayout() {
        return R.layout.act__chat__record;
    }

    @Override
    protected void initView() {

        tab_bar_name = (TextView) findViewById(R.id.tab_bar_name);
        tab_bar_back = (ImageView)findViewById(R.id.tab_bar_back);

        listview = (ListView) findViewById(R.id.act_chat_record_listview);

    }

    @Override
    protected void initListener() {
        tab_bar_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tab_bar_back:
                finish();
                break;
        }

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        tab_bar_name.setText("聊天记录");

        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        id = intent.getStringExtra("id");

        conversation = EMClient.getInstance().chatManager().getConversation(id);
        // The adapter is given the logged-in user's name, which it receives alongside each
        // message.
        lvAdapter= new ActChatLvAdapter(this, EMClient.getInstance().getCurrentUser());
        // getConversation may return null for a contact with no chat; messages then stays null and
        // the guard below returns, leaving the list without an adapter.
        if (conversation != null) {
            messages = conversation.getAllMessages();
        }

        if (messages == null || messages.size() == 0) {
            return;
        }
        // Loads messages older than the earliest one in memory, using 100000 as the maximum count.
        // getAllMessages is called again afterwards so the list includes what was just loaded.
        conversation.loadMoreMsgFromDB(messages.get(0).getMsgId(), 100000);
        messages = conversation.getAllMessages();
        // The cast relies on the SDK returning an ArrayList.
        lvAdapter.setList((ArrayList<EMMessage>) messages);
        listview.setAdapter(lvAdapter);
        // Selecting the last index puts the newest message in view; for 30 messages that is
        // position 29.
        listview.setSelection(lvAdapter.getCount() - 1);

    }



    @Override
    public void onMessageRecalled(List<EMMessage> list) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {

    }

    @Override
    public void onMessageRead(List<EMMessage> list) {

    }
}
