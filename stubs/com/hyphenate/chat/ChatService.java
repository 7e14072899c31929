// Stands in for the Hyphenate chat SDK (an in-process replacement, no network): the chat service
// itself. It keeps accounts, contacts, friend requests, blacklists, conversations, groups and chat
// rooms in memory for the life of the process, shared by every client of it. One user is logged
// in at a time on this device. What happens to another user waits in that user's queue and
// reaches the app's listeners, on the main thread, while that user is logged in here: at once,
// or at their next login.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

final class ChatService {

    static final int USER_NOT_LOGIN = 201;
    static final int USER_AUTHENTICATION_FAILED = 202;
    static final int USER_ALREADY_EXIST = 203;
    static final int USER_NOT_FOUND = 204;
    static final int USER_ILLEGAL_ARGUMENT = 205;
    static final int USER_PERMISSION_DENIED = 210;
    static final int GROUP_INVALID_ID = 600;
    static final int GROUP_NOT_JOINED = 602;
    static final int GROUP_PERMISSION_DENIED = 603;
    static final int GROUP_MEMBERS_FULL = 604;
    static final int CHATROOM_NOT_JOINED = 703;

    /** Every read and change of the service's state holds this lock. */
    static final Object LOCK = new Object();

    static final Map<String, Account> accounts = new HashMap<String, Account>();
    static final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
    static final Map<String, EMChatRoom> rooms = new HashMap<String, EMChatRoom>();
    static EMOptions options = new EMOptions();
    static boolean debug;
    /** The user logged in on this device, or null. */
    static volatile String current;

    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    static final class Account {
        final String name;
        final String password;
        final Set<String> contacts = new HashSet<String>();
        final Set<String> blacklist = new LinkedHashSet<String>();
        /** Users whose friend request waits for this user's answer. */
        final Set<String> requests = new HashSet<String>();
        final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
        /** Events for this user, waiting for their next login. */
        final List<Runnable> pending = new ArrayList<Runnable>();

        Account(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    private ChatService() {
    }

    static String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** The logged-in account, or null. */
    static Account session() {
        return current == null ? null : accounts.get(current);
    }

    static Account me() throws HyphenateException {
        Account me = session();
        if (me == null) {
            throw new HyphenateException(USER_NOT_LOGIN, "User is not logged in");
        }
        return me;
    }

    static Account account(String name) throws HyphenateException {
        Account account = accounts.get(name);
        if (account == null) {
            throw new HyphenateException(USER_NOT_FOUND, "User " + name + " does not exist");
        }
        return account;
    }

    static EMGroup group(String groupId) throws HyphenateException {
        EMGroup group = groups.get(groupId);
        if (group == null) {
            throw new HyphenateException(GROUP_INVALID_ID, "Group " + groupId + " does not exist");
        }
        return group;
    }

    /** A group the logged-in user belongs to. */
    static EMGroup joinedGroup(String groupId) throws HyphenateException {
        String me = me().name;
        EMGroup group = group(groupId);
        if (!group.members.contains(me)) {
            throw new HyphenateException(GROUP_NOT_JOINED, "Not a member of group " + groupId);
        }
        return group;
    }

    /** A group the logged-in user owns. */
    static EMGroup ownedGroup(String groupId) throws HyphenateException {
        String me = me().name;
        EMGroup group = group(groupId);
        if (!group.owner.equals(me)) {
            throw new HyphenateException(GROUP_PERMISSION_DENIED, "Not the owner of group " + groupId);
        }
        return group;
    }

    /** Hands an event to a user's listeners: now if the user is logged in here, else at their next login. */
    static void post(String user, Runnable event) {
        if (debug) {
            Log.d("EMClient", "event for " + user + ": " + event);
        }
        if (user.equals(current)) {
            onMain(event);
        } else {
            accounts.get(user).pending.add(event);
        }
    }

    static void onMain(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    static void startSession(Account account) {
        endSession();
        current = account.name;
        for (EMConversation conversation : account.conversations.values()) {
            conversation.reload();
        }
        for (Runnable event : account.pending) {
            onMain(event);
        }
        account.pending.clear();
        onMain(new Runnable() {
            @Override
            public void run() {
                for (EMConnectionListener listener : EMClient.getInstance().connectionListeners) {
                    listener.onConnected();
                }
            }
        });
    }

    /**
     * The service ends this device's session, as when the account logs in on another device
     * (EMError.USER_LOGIN_ANOTHER_DEVICE) or is removed (EMError.USER_REMOVED): the connection
     * listeners hear why, on a thread of the client. Nothing here causes either; a test signals it.
     */
    static void disconnect(final int error) {
        synchronized (LOCK) {
            endSession();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EMConnectionListener listener : EMClient.getInstance().connectionListeners) {
                    listener.onDisconnected(error);
                }
            }
        }).start();
    }

    /** Logs out whoever is logged in; a chat room holds its members only while they are logged in. */
    static void endSession() {
        for (EMChatRoom room : rooms.values()) {
            room.members.remove(current);
        }
        current = null;
    }

    /** The conversation a message belongs to in an account, made when it is the first. */
    static EMConversation conversation(Account account, String id, EMMessage message) {
        EMConversation conversation = account.conversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation(message.getChatType() == EMMessage.ChatType.Chat
                    ? EMConversation.EMConversationType.Chat : EMConversation.EMConversationType.GroupChat);
            account.conversations.put(id, conversation);
        }
        return conversation;
    }

    /** Delivers a message the logged-in user sends, or says why it cannot be delivered. */
    static void deliver(EMMessage message) throws HyphenateException {
        Account me = me();
        switch (message.getChatType()) {
            case Chat:
                Account to = account(message.getTo());
                if (to.blacklist.contains(me.name)) {
                    throw new HyphenateException(USER_PERMISSION_DENIED, "You are in the blacklist of " + to.name);
                }
                receive(to, me.name, message);
                break;
            case GroupChat:
                EMGroup group = joinedGroup(message.getTo());
                for (String member : group.members) {
                    if (!member.equals(me.name) && !group.msgBlocked.contains(member)) {
                        receive(accounts.get(member), group.id, message);
                    }
                }
                break;
            default:
                EMChatRoom room = rooms.get(message.getTo());
                if (room == null || !room.members.contains(me.name)) {
                    throw new HyphenateException(CHATROOM_NOT_JOINED, "Not in chat room " + message.getTo());
                }
                // The other members are the users logged in, and on this device that is the
                // sender alone: the others get the message with the room's history when they join.
                room.history.add(message.copy());
                break;
        }
    }

    private static void receive(Account account, String conversationId, EMMessage message) {
        EMMessage copy = message.copy();
        conversation(account, conversationId, copy).add(copy, true);
        List<EMMessage> messages = new ArrayList<EMMessage>();
        messages.add(copy);
        post(account.name, new EMChatManager.Received(messages));
    }
}
