// Stands in for the Hyphenate chat SDK (an in-process replacement, no network): a text message.
// Each receiver gets a copy of its own, with the same id, sender, time and text.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    /**
     * Only TXT exists in this stub, while the SDK's enum also has image, voice, video, location,
     * file and command kinds.
     */
    public enum Type {
        TXT
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    private final String msgId;
    private final String from;
    private final String to;
    private final EMMessageBody body;
    private final long msgTime;
    private final Map<String, String> attributes = new HashMap<String, String>();
    private volatile ChatType chatType = ChatType.Chat;
    private volatile Status status = Status.CREATE;
    volatile EMCallBack callback;

    private EMMessage(String msgId, String from, String to, EMMessageBody body, long msgTime) {
        this.msgId = msgId;
        this.from = from;
        this.to = to;
        this.body = body;
        this.msgTime = msgTime;
    }

    /** A one-to-one message from the logged-in user; setChatType makes it a group or room message. */
    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(ChatService.newId(), ChatService.current, to, new EMMessageBody(content),
                System.currentTimeMillis());
    }

    /** The copy a receiver keeps, delivered. */
    EMMessage copy() {
        EMMessage copy = new EMMessage(msgId, from, to, body, msgTime);
        copy.chatType = chatType;
        copy.status = Status.SUCCESS;
        synchronized (attributes) {
            copy.attributes.putAll(attributes);
        }
        return copy;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    /** The receiving user, group id or chat-room id. */
    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public Type getType() {
        return Type.TXT;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /** Called on a background thread when the sending ends. */
    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    public void setAttribute(String key, String value) {
        synchronized (attributes) {
            attributes.put(key, value);
        }
    }

    public String getStringAttribute(String key, String defaultValue) {
        synchronized (attributes) {
            String value = attributes.get(key);
            return value == null ? defaultValue : value;
        }
    }
}
