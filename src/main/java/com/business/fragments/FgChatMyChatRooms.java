/*
 * Shows a one-row list of chat rooms. initData puts a single fixed room name into a list and hands
 * it, with the activity, to ChatRoomAdapter, which owns the row views and what a tap does. No
 * events or calls update it, so the list never changes after it is created.
 */
package com.business.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.business.adapter.ChatRoomAdapter;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室列表，点击进入聊天室（ChatRoomAdapter 判断会员）
 */
public class FgChatMyChatRooms extends FgBase {
    private ListView listView;
    private ChatRoomAdapter adapter;
    /**
     * Holds the names handed to the adapter; a new list is made on each initData.
     */
    private List<String> rooms;

    @Override
    protected int setFragmentView() {
        return R.layout.fg_chat_chatroom;
    }

    @Override
    protected void initView(View v) {
        listView = (ListView) v.findViewById(R.id.fg_chat_room_lv);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 聊天室只有一个，加入后即存在
        rooms = new ArrayList<String>();
        rooms.add("商务人脉聊天室");
        adapter = new ChatRoomAdapter(getActivity(), rooms);
        listView.setAdapter(adapter);
    }

    @Override
    protected void executeAsyncTasks() {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {

    }

    @Override
    public void onMessageRead(List<EMMessage> list) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> list) {

    }
}
