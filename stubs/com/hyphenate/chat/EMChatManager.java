// Stands in for the Hyphenate chat SDK (an in-process replacement, no network): the logged-in
// user's messages and conversations in ChatService. A message's sending ends on a background
// thread; received messages reach the listeners on the main thread.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

    /** Received messages, for the listeners of whoever is logged in when it runs. */
    static final class Received implements Runnable {
        private final List<EMMessage> messages;

        Received(List<EMMessage> messages) {
            this.messages = messages;
        }

        @Override
        public void run() {
            for (EMMessageListener listener : EMClient.getInstance().chatManager().listeners) {
                listener.onMessageReceived(messages);
            }
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** The conversation with a user or group id, or null when there is none. */
    public EMConversation getConversation(String id) {
        synchronized (ChatService.LOCK) {
            ChatService.Account me = ChatService.session();
            return me == null ? null : me.conversations.get(id);
        }
    }

    /** Every conversation of the logged-in user (one-to-one and group), by user or group id. */
    public Map<String, EMConversation> getAllConversations() {
        synchronized (ChatService.LOCK) {
            ChatService.Account me = ChatService.session();
            return me == null ? new LinkedHashMap<String, EMConversation>()
                    : new LinkedHashMap<String, EMConversation>(me.conversations);
        }
    }

    public List<EMConversation> getConversationsByType(EMConversation.EMConversationType type) {
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (EMConversation conversation : getAllConversations().values()) {
            if (conversation.getType() == type) {
                list.add(conversation);
            }
        }
        return list;
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** The service keeps conversations in memory and login has loaded them: nothing more to load. */
    public void loadAllConversations() {
    }

    /** Removes the conversation with its messages. */
    public void deleteConversation(String id, boolean deleteMessages) {
        // The deleteMessages argument is ignored: the conversation and its messages are removed
        // either way. The SDK keeps the stored messages when it is false.
        synchronized (ChatService.LOCK) {
            ChatService.Account me = ChatService.session();
            if (me != null) {
                me.conversations.remove(id);
            }
        }
    }

    /**
     * Keeps the message in the sender's conversation (a room keeps its own history) and delivers
     * it on a background thread, which then tells the message's callback: 210 when the receiver
     * has the sender in their blacklist.
     */
    public void sendMessage(final EMMessage message) {
        message.setStatus(EMMessage.Status.INPROGRESS);
        synchronized (ChatService.LOCK) {
            ChatService.Account me = ChatService.session();
            if (me != null && message.getChatType() != EMMessage.ChatType.ChatRoom) {
                ChatService.conversation(me, message.getTo(), message).add(message, false);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HyphenateException failure = null;
                synchronized (ChatService.LOCK) {
                    try {
                        ChatService.deliver(message);
                    } catch (HyphenateException e) {
                        failure = e;
                    }
                }
                message.setStatus(failure == null ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL);
                EMCallBack callback = message.callback;
                if (callback == null) {
                    return;
                }
                if (failure == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(failure.getErrorCode(), failure.getMessage());
                }
            }
        }).start();
    }
}
