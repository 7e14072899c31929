/*
 * Plain holder of one contact's id, nickname and sex code, filled through setters. sex defaults to
 * 0, which the rule above reads as male.
 */
package com.business.model;

/**
 * 联系人：环信id（即用户的esid）、昵称和性别（1为女，其他为男）。
 */
public class Contract {
    private String id;
    private String nickName;
    private int sex;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
