// Stands in for the Hyphenate chat SDK (an in-process replacement, no network): the logged-in
// user's contacts, friend requests and blacklist in ChatService. The calls block; what they do to
// another user reaches that user's EMContactListener.
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {

    private static final int INVITED = 0;
    private static final int ACCEPTED = 1;
    private static final int DECLINED = 2;
    private static final int ADDED = 3;
    private static final int DELETED = 4;

    private volatile EMContactListener listener;

    /** A contact event, for the listener of whoever is logged in when it runs. */
    private static final class Event implements Runnable {
        private final int kind;
        private final String username;
        private final String reason;

        Event(int kind, String username, String reason) {
            this.kind = kind;
            this.username = username;
            this.reason = reason;
        }

        @Override
        public void run() {
            EMContactListener listener = EMClient.getInstance().contactManager().listener;
            if (listener == null) {
                return;
            }
            switch (kind) {
                case INVITED:
                    listener.onContactInvited(username, reason);
                    break;
                case ACCEPTED:
                    listener.onFriendRequestAccepted(username);
                    break;
                case DECLINED:
                    listener.onFriendRequestDeclined(username);
                    break;
                case ADDED:
                    listener.onContactAdded(username);
                    break;
                default:
                    listener.onContactDeleted(username);
                    break;
            }
        }
    }

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }

    /** Asks a user to be friends; they get onContactInvited, or become a friend at once if the options say so. */
    public void addContact(String username, String reason) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            ChatService.Account me = ChatService.me();
            ChatService.Account to = ChatService.account(username);
            if (ChatService.options.acceptInvitationAlways) {
                befriend(to, me);
            } else {
                to.requests.add(me.name);
                ChatService.post(to.name, new Event(INVITED, me.name, reason));
            }
        }
    }

    public void acceptInvitation(String username) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            ChatService.Account me = ChatService.me();
            befriend(me, request(me, username));
        }
    }

    public void declineInvitation(String username) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            ChatService.Account me = ChatService.me();
            ChatService.post(request(me, username).name, new Event(DECLINED, me.name, null));
        }
    }

    /** Ends the friendship both ways; the other user gets onContactDeleted. */
    public void deleteContact(String username) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            ChatService.Account me = ChatService.me();
            ChatService.Account other = ChatService.account(username);
            me.contacts.remove(other.name);
            other.contacts.remove(me.name);
            ChatService.post(other.name, new Event(DELETED, me.name, null));
        }
    }

    /** The listed user's messages to the logged-in user fail with 210 (the app always passes both = true). */
    public void addUserToBlackList(String username, boolean both) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            ChatService.Account me = ChatService.me();
            me.blacklist.add(ChatService.account(username).name);
        }
    }

    public void removeUserFromBlackList(String username) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            ChatService.me().blacklist.remove(username);
        }
    }

    /** A new ArrayList; empty when nobody is logged in. */
    public List<String> getBlackListUsernames() {
        synchronized (ChatService.LOCK) {
            ChatService.Account me = ChatService.session();
            return me == null ? new ArrayList<String>() : new ArrayList<String>(me.blacklist);
        }
    }

    public List<String> getBlackListFromServer() throws HyphenateException {
        synchronized (ChatService.LOCK) {
            return new ArrayList<String>(ChatService.me().blacklist);
        }
    }

    /** Takes the friend request a user sent to me, which must be waiting. */
    private static ChatService.Account request(ChatService.Account me, String username) throws HyphenateException {
        ChatService.Account from = ChatService.account(username);
        if (!me.requests.remove(from.name)) {
            throw new HyphenateException(ChatService.USER_ILLEGAL_ARGUMENT, "No friend request from " + username);
        }
        return from;
    }

    /** The asker's request is accepted: both are contacts, and both hear of it. */
    private static void befriend(ChatService.Account accepter, ChatService.Account asker) {
        accepter.contacts.add(asker.name);
        asker.contacts.add(accepter.name);
        asker.requests.remove(accepter.name);
        ChatService.post(asker.name, new Event(ACCEPTED, accepter.name, null));
        ChatService.post(asker.name, new Event(ADDED, accepter.name, null));
        ChatService.post(accepter.name, new Event(ADDED, asker.name, null));
    }
}
