// Stands in for the Hyphenate chat SDK (an in-process replacement, no network): the client of
// the in-process ChatService. login's callback comes on a background thread; createAccount blocks.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {

    private static final EMClient instance = new EMClient();

    private volatile EMChatManager chatManager = new EMChatManager();
    private volatile EMContactManager contactManager = new EMContactManager();
    private volatile EMGroupManager groupManager = new EMGroupManager();
    private final EMChatRoomManager chatroomManager = new EMChatRoomManager();
    final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();

    public static EMClient getInstance() {
        return instance;
    }

    /**
     * Starts the client of this process: nobody is logged in and the listeners of an earlier
     * start are dropped. The service's accounts and data stay.
     */
    public void init(Context context, EMOptions options) {
        synchronized (ChatService.LOCK) {
            ChatService.options = options;
            ChatService.endSession();
        }
        chatManager = new EMChatManager();
        contactManager = new EMContactManager();
        groupManager = new EMGroupManager();
        connectionListeners.clear();
    }

    /** With debug mode on, the service logs every event it hands to a user (tag "EMClient"). */
    public void setDebugMode(boolean debugMode) {
        ChatService.debug = debugMode;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatroomManager;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void createAccount(String username, String password) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            if (ChatService.accounts.containsKey(username)) {
                throw new HyphenateException(ChatService.USER_ALREADY_EXIST, "User " + username + " already exists");
            }
            ChatService.accounts.put(username, new ChatService.Account(username, password));
        }
    }

    /**
     * Logs in, ending the session of whoever was logged in here. Fails with 204 for an unknown
     * account and 202 for a wrong password. Events that waited for the user follow on the main
     * thread.
     */
    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                synchronized (ChatService.LOCK) {
                    ChatService.Account account = ChatService.accounts.get(username);
                    if (account == null) {
                        code = ChatService.USER_NOT_FOUND;
                    } else if (!account.password.equals(password)) {
                        code = ChatService.USER_AUTHENTICATION_FAILED;
                    } else {
                        ChatService.startSession(account);
                    }
                }
                if (code == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(code, code == ChatService.USER_NOT_FOUND
                            ? "User " + username + " does not exist" : "Wrong password");
                }
            }
        }).start();
    }

    /**
     * The unbindToken argument is ignored, because this stub has no push token to unbind; the SDK
     * uses it to decide whether to unbind the device's push token on logout.
     */
    public void logout(boolean unbindToken) {
        synchronized (ChatService.LOCK) {
            ChatService.endSession();
        }
    }

    public String getCurrentUser() {
        return ChatService.current;
    }
}
