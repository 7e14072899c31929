/*
 * Plain row object for the FRIEND_NOTE table, filled and written by FriendNoteDao. Every field is
 * a reference type, so a NULL column reads back as null rather than 0.
 */
package com.business.greendao;

/**
 * 好友通知. One row per friend event kept for the user whose esid is in owner; type 0 is a friend
 * request waiting for an answer, 1 a plain message.
 */
public class FriendNote {

    /**
     * Null before insert; FriendNoteDao sets it from the SQLite row id afterwards.
     */
    private Long id;
    private String friendid;
    private String friendname;
    private String reason;
    /**
     * Boxed, so an unset type is stored as NULL and stays distinct from 0, which marks a pending
     * request.
     */
    private Integer type;
    private String owner;

    public FriendNote() {
    }

    /**
     * The arguments follow the table's column order.
     */
    public FriendNote(Long id, String friendid, String friendname, String reason, Integer type, String owner) {
        this.id = id;
        this.friendid = friendid;
        this.friendname = friendname;
        this.reason = reason;
        this.type = type;
        this.owner = owner;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFriendid() {
        return friendid;
    }

    public void setFriendid(String friendid) {
        this.friendid = friendid;
    }

    public String getFriendname() {
        return friendname;
    }

    public void setFriendname(String friendname) {
        this.friendname = friendname;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

}
