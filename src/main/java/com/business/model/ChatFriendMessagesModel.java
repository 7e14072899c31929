/*
 * Mutable data holder in which every field is public except type, which goes through getType and
 * setType; time is a boxed Long and can be null.
 */
package com.business.model;

/**
 * 聊天主界面 model
 */
public class ChatFriendMessagesModel {
    public String name;
    public String id;
    public String content;
    public boolean isSetTop, isNoDisturb;
    private int type;
    public Long time;
    public int sex;
    public int unReaderCount;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
