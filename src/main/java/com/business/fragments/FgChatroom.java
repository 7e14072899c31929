/*
 * Hosts the chat area's top radio group and places a single child FgChatGroup in chat_replace_view
 * through the child fragment manager. Any radio selection ends in setTab(0) and selectText(0), so
 * the group fragment is shown and the first button is enlarged. Incoming group-chat messages put a
 * dot badge on the group button, and observer events are only logged.
 */
package com.business.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.business.customviews.badgeview.BGABadgeRadioButton;
import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部聊天菜单
 */
public class FgChatroom extends BaseObserverFragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * Child fragment reused across selections; after a recreation it is recovered from the child
     * manager rather than created again.
     */
    private FgChatGroup mGroup;
    private BGABadgeRadioButton groupButton;
    private RadioGroup chat_top_group;
    /**
     * Hidden by hideAllFrag whenever it is set.
     */
    private FgChatContactPersons contact;
    private FragmentManager fragmentManager;
    /**
     * A new transaction is begun on every setTab; hideAllFrag stages its hides on this field, so
     * it must be called after beginTransaction.
     */
    private FragmentTransaction transaction;
    /**
     * Holds only groupButton, so selectText resizes just that button.
     */
    private List<RadioButton> buttons;

    @Override
    protected int setFragmentView() {
        return R.layout.fg_chat_room;
    }

    @Override
    protected void initView(View view) {
        chat_top_group = (RadioGroup) view.findViewById(R.id.chatroom_top_group);
        groupButton = (BGABadgeRadioButton) view.findViewById(R.id.groupchatroom_radiobtn);
        buttons = new ArrayList<>();
        buttons.add(groupButton);
    }

    @Override
    protected void initListener() {
        chat_top_group.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // If the checked-change listener is already registered, this fires onCheckedChanged and so
        // builds or shows the group fragment.
        chat_top_group.check(R.id.friends_radiobtn);
        // Loads the stored conversations into the Hyphenate chat manager's memory.
        EMClient.getInstance().chatManager().loadAllConversations();
    }

    @Override
    protected void executeAsyncTasks() {

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Both branches make the same two calls and differ only in their order.
        switch (checkedId) {
            case R.id.groupchat_radiobtn:
                selectText(0);
                setTab(0);
                break;
            default:
                setTab(0);
                selectText(0);
                break;
        }
    }

    private void setTab(int tab) {
        // The child manager ties the group fragment to this fragment's lifecycle.
        fragmentManager = getChildFragmentManager();
        if (mGroup == null) {
            // after a recreation the group fragment the manager restored is taken up again
            mGroup = (FgChatGroup) fragmentManager.findFragmentById(R.id.chat_replace_view);
        }
        // Hides and shows are staged in one transaction, so hiding mGroup and then showing it
        // leaves it visible.
        transaction = fragmentManager.beginTransaction();
        hideAllFrag();
        switch (tab) {
            case 0:
                // The group fragment is created and added only once; later calls only show it.
                // onlyChatRoom is set only in this branch, also on a group fragment restored after a
                // recreation.
                if (mGroup == null) {
                    mGroup = new FgChatGroup();
                    mGroup.onlyChatRoom = true;
                    transaction.add(R.id.chat_replace_view, mGroup);
                } else {
                    mGroup.onlyChatRoom = true;
                    transaction.show(mGroup);
                }
                break;
            // This branch adds or shows the fragment without setting onlyChatRoom.
            default:
                if (mGroup == null) {
                    mGroup = new FgChatGroup();
                    transaction.add(R.id.chat_replace_view, mGroup);
                } else {
                    transaction.show(mGroup);
                }
                break;
        }
        // Commits even after onSaveInstanceState without throwing; in that case the change may be
        // lost when state is restored.
        transaction.commitAllowingStateLoss();
    }

    private void hideAllFrag() {
        if (mGroup != null) {
            transaction.hide(mGroup);
        }
        if (contact != null) {
            transaction.hide(contact);
        }
    }

    /**
     * RadioGroup.check does nothing when the id is already checked, so this triggers
     * onCheckedChanged only when another button was selected.
     */
    public void showNewMessage() {
        chat_top_group.check(R.id.friends_radiobtn);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onMessageReceived(List<EMMessage> list) {
        super.onMessageReceived(list);
        if (list != null) {
            for (EMMessage emMessage : list) {
                // Single chats are skipped, group chats get the dot badge, and other chat types do
                // nothing.
                if (emMessage.getChatType() == EMMessage.ChatType.Chat) {
                    continue;
                }
                if (emMessage.getChatType() == EMMessage.ChatType.GroupChat) {
                    groupButton.showCirclePointBadge();
                }
            }
        }
    }

    /**
     * Example: index 0 sets groupButton to 18sp, and any other index leaves it at 14sp.
     */
    public void selectText(int index) {
        for (int i = 0; i < buttons.size(); i++) {
            if (i == index) {
                buttons.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else {
                buttons.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }
    }

    @Override
    protected void onChange(NotifyInfo notifyInfo) {
        Log.d("发来的通知类型：", notifyInfo.getEventType());
    }

    @Override
    protected String[] getObserverEventType() {
        // Four events are subscribed; onChange only logs their type.
        return new String[]{EventType.EVENT_BACK_FROM_SINGLE, EventType.EVENT_FRIEND_ACCEPT, EventType.EVENT_FRIEND_NOTICE, EventType.EVENT_BACK_FROM_GROUP};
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
