/*
 * Builds the one-to-one conversation list from the chat client's stored conversations. Names and
 * sex come from maps on EsBusiness, and the pin and mute flags come from two SharedPreferences
 * files. getModels refills the single models list in place, and the adapter reads that same list,
 * so a refresh is always getModels followed by notifyDataSetChanged. New one-to-one messages and
 * every registered event lead to that refresh through the handler.
 */
package com.business.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.business.adapter.CommonAdapter;
import com.business.adapterItem.FriendMessagesListItem;
import com.business.app.EsBusiness;
import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.business.exception.Logger;
import com.business.model.ChatFriendMessagesModel;
import com.business.utils.AdapterItem;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 单聊会话列表：置顶的在前，其余按最后一条消息时间倒序
 */
public class FgChatMessage extends BaseObserverFragment {

    private ListView listView;
    private CommonAdapter<ChatFriendMessagesModel> adapter;
    /**
     * Created once in initData and held by the adapter; refreshes must clear and refill this
     * instance, because a new list would never reach the adapter.
     */
    private List<ChatFriendMessagesModel> models;

    /**
     * what 17 重新读取会话并刷新列表（FriendMessagesListItem 删除、置顶后也发送 17）
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 17:
                    // 视图创建前收到的事件无需处理
                    if (adapter == null) {
                        break;
                    }
                    // The list is rebuilt before notifying, so the adapter reads the new contents
                    // and the new count together.
                    getModels();
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int setFragmentView() {
        return R.layout.fg_chat_message;
    }

    @Override
    protected void initView(View v) {
        listView = (ListView) v.findViewById(R.id.fg_chat_message_recycleview);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        models = new ArrayList<ChatFriendMessagesModel>();
        getModels();
        // Kept in a final local for the anonymous adapter; each row item gets this context and the
        // handler so that it can ask for a refresh.
        final Context activity = getActivity();
        adapter = new CommonAdapter<ChatFriendMessagesModel>(models, 1) {
            // The type argument is ignored, so every row is a FriendMessagesListItem.
            @Override
            public AdapterItem createItem(Object type) {
                return new FriendMessagesListItem(activity, handler);
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void executeAsyncTasks() {

    }

    /**
     * 从所有会话中取出单聊会话，昵称和性别取自已保存的好友信息
     */
    private void getModels() {
        // Clearing first drops conversations that have disappeared since the last build.
        models.clear();
        // Only whether a non-empty string is stored under the contact id matters; the stored value
        // itself is not read.
        SharedPreferences setTop = EsBusiness.newInstance().getSharedPreferences("setTopMembers", Context.MODE_PRIVATE);
        SharedPreferences noDisturb = EsBusiness.newInstance().getSharedPreferences("setNoDisturbMembers", Context.MODE_PRIVATE);
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        for (Map.Entry<String, EMConversation> entry : conversations.entrySet()) {
            EMMessage lastMessage = entry.getValue().getLastMessage();
            // 没有消息的会话和群聊、聊天室会话不显示
            if (lastMessage == null || lastMessage.getChatType() != EMMessage.ChatType.Chat) {
                continue;
            }
            String id = entry.getKey();
            ChatFriendMessagesModel model = new ChatFriendMessagesModel();
            model.id = id;
            model.name = getNickName(id);
            model.sex = getSex(id);
            // The preview text is whatever toString of the message body produces.
            model.content = lastMessage.getBody().toString();
            model.time = lastMessage.getMsgTime();
            model.unReaderCount = entry.getValue().getUnreadMsgCount();
            model.isSetTop = !TextUtils.isEmpty(setTop.getString(id, null));
            model.isNoDisturb = !TextUtils.isEmpty(noDisturb.getString(id, null));
            models.add(model);
        }
        // Pinned rows come first, then later times before earlier ones; the sort is stable, so
        // ties keep the map's order. Example: unpinned rows at 100 and 200 plus a pinned row at 50
        // sort to 50, 200, 100.
        Collections.sort(models, new Comparator<ChatFriendMessagesModel>() {
            @Override
            public int compare(ChatFriendMessagesModel lhs, ChatFriendMessagesModel rhs) {
                if (lhs.isSetTop != rhs.isSetTop) {
                    return lhs.isSetTop ? -1 : 1;
                }
                return rhs.time.compareTo(lhs.time);
            }
        });
        Logger.d("会话列表：" + models.size() + "条");
    }

    /**
     * Tries the all-users map, then the friends map, and falls back to the id itself, so the
     * result is never null.
     */
    private String getNickName(String id) {
        String name = EsBusiness.saveAllNickName.get(id);
        if (name == null) {
            name = EsBusiness.saveFriendsNickName.get(id);
        }
        return name == null ? id : name;
    }

    /**
     * Same lookup order as getNickName. A missing value also lands in the catch, because parseInt
     * throws NumberFormatException for null, so the result is 0 in that case too.
     */
    private int getSex(String id) {
        String sex = EsBusiness.saveAllSex.get(id);
        if (sex == null) {
            sex = EsBusiness.saveSex.get(id);
        }
        try {
            return Integer.parseInt(sex);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * After the base handling, one message of type Chat in the batch is enough for a single
     * refresh. A batch made only of group or chat-room messages is ignored, since the list leaves
     * those out.
     */
    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        super.onMessageReceived(messages);
        if (messages != null) {
            for (EMMessage msg : messages) {
                if (msg.getChatType() == EMMessage.ChatType.Chat) {
                    handler.sendEmptyMessage(17);
                    break;
                }
            }
        }
    }

    @Override
    protected void onChange(NotifyInfo notifyInfo) {
        // 事件可能来自子线程，统一交给handler刷新
        handler.sendEmptyMessage(17);
    }

    @Override
    protected String[] getObserverEventType() {
        return new String[]{
                EventType.EVENT_LOGIN,
                EventType.EVENT_LOGOUT,
                EventType.EVENT_SEND_TXTNESSAGE_SINGLE,
                EventType.EVENT_BACK_FROM_SINGLE,
                EventType.EVENT_FRIENDDATE_LOAD_SUCCESS,
                EventType.EVENT_FRIENDS_MANAGE_SUCCESS,
                EventType.EVENT_FRIEND_ACCEPT
        };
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
