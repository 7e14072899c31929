/*
 * Plain list-row holder for the friend list, with public fields set directly and only type kept
 * behind accessors.
 */
package com.business.model;

/**
 * 好友列表 model. type 0 is a friend, 1 a letter header, 2 the friend manager row.
 */
public class ChatFriendsModel {
    public String id;
    public String name;
    public int sex;
    public String firstLetter;
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
