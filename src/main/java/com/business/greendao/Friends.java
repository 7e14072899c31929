/*
 * Plain row object for the FRIENDS table, read and written by FriendsDao. Unlike the other
 * entities, its key is a text value the caller sets, not a number SQLite assigns.
 */
package com.business.greendao;

/**
 * 本地好友昵称缓存. Keyed by the friend's esid (name); own is the esid of the signed-in user the row
 * belongs to, isFriends 1 for a friend and 0 for somebody only met in a group or chat room.
 */
public class Friends {

    /**
     * This is the primary key; it must be set before insert, because the column is NOT NULL.
     */
    private String name;
    private String nick;
    private String sex;
    private String own;
    /**
     * Boxed, so an unset flag is stored as NULL rather than 0.
     */
    private Integer isFriends;

    public Friends() {
    }

    /**
     * The arguments follow the table's column order.
     */
    public Friends(String name, String nick, String sex, String own, Integer isFriends) {
        this.name = name;
        this.nick = nick;
        this.sex = sex;
        this.own = own;
        this.isFriends = isFriends;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getOwn() {
        return own;
    }

    public void setOwn(String own) {
        this.own = own;
    }

    public Integer getIsFriends() {
        return isFriends;
    }

    public void setIsFriends(Integer isFriends) {
        this.isFriends = isFriends;
    }

}
