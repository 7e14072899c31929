// Stands in for the Hyphenate chat SDK (an in-process replacement, no network): one user's
// conversation with a peer or a group, oldest message first. Like the SDK's memory cache, only
// the newest messages are held when the user logs in (getAllMessages); loadMoreMsgFromDB brings
// older ones into it.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    /**
     * The SDK's enum also has ChatRoom, DiscussionGroup and HelpDesk types, while this stub has
     * only these two.
     */
    public enum EMConversationType {
        Chat, GroupChat
    }

    /** How many of the newest messages are held in memory at login. */
    private static final int LOADED_AT_LOGIN = 20;

    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    /** Index of the oldest message held in memory. */
    private int loadedFrom;
    private int unread;

    EMConversation(EMConversationType type) {
        this.type = type;
    }

    /** Under ChatService.LOCK. */
    void add(EMMessage message, boolean isUnread) {
        messages.add(message);
        if (isUnread) {
            unread++;
        }
    }

    /** Under ChatService.LOCK: holds only the newest messages again, as at a login. */
    void reload() {
        loadedFrom = Math.max(0, messages.size() - LOADED_AT_LOGIN);
    }

    /** One-to-one (Chat) or group (GroupChat). */
    EMConversationType getType() {
        return type;
    }

    /** A new list of the messages held in memory, oldest first. */
    public List<EMMessage> getAllMessages() {
        synchronized (ChatService.LOCK) {
            return new ArrayList<EMMessage>(messages.subList(loadedFrom, messages.size()));
        }
    }

    /** Up to pageSize messages older than startMsgId, oldest first; they join the memory's list. */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        synchronized (ChatService.LOCK) {
            int end = 0;
            while (end < messages.size() && !messages.get(end).getMsgId().equals(startMsgId)) {
                end++;
            }
            if (end == messages.size()) {
                return new ArrayList<EMMessage>();
            }
            int from = Math.max(0, end - pageSize);
            loadedFrom = Math.min(loadedFrom, from);
            return new ArrayList<EMMessage>(messages.subList(from, end));
        }
    }

    public EMMessage getLastMessage() {
        synchronized (ChatService.LOCK) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    public int getUnreadMsgCount() {
        synchronized (ChatService.LOCK) {
            return unread;
        }
    }

    public void markAllMessagesAsRead() {
        synchronized (ChatService.LOCK) {
            unread = 0;
        }
    }

    public void clearAllMessages() {
        synchronized (ChatService.LOCK) {
            messages.clear();
            loadedFrom = 0;
            unread = 0;
        }
    }
}
