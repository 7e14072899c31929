/*
 * Plain holder for one notice row with getters and setters only. Every field is a reference type,
 * so any of them, id and type included, can be null.
 */
package com.business.greendao;

/**
 * 群通知. One row per group event kept for the user whose esid is in owner; type 0 is an
 * invitation, -1 a request to join, 1 a plain message.
 */
public class Notice {

    /**
     * Long rather than long, so a notice that has not been stored yet can carry no id.
     */
    private Long id;
    private String groupid;
    private String groupname;
    private String reason;
    private String person;
    /**
     * Boxed, so an unset type stays distinct from 0, the invitation code.
     */
    private Integer type;
    private String owner;

    public Notice() {
    }

    /**
     * Sets every field in declaration order, id first; a null id marks a row that has not been
     * stored yet.
     */
    public Notice(Long id, String groupid, String groupname, String reason, String person, Integer type,
            String owner) {
        this.id = id;
        this.groupid = groupid;
        this.groupname = groupname;
        this.reason = reason;
        this.person = person;
        this.type = type;
        this.owner = owner;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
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
