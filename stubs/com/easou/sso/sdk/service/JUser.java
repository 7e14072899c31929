// Stand-in for the sign-in SDK's user (com.easou.sso.sdk): the account fields the sign-in service
// answers (id, name, nickName, sex, mobile) and the profile fields the app fills in from its own
// server. Serializable, as the app writes it to a file.
package com.easou.sso.sdk.service;

import java.io.Serializable;

public class JUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String nickName;
    private int sex;
    private String mobile;
    private String company;
    private String occupation;
    private String email;
    private String address;
    private String school;
    private String city;
    private String integration;
    private String memberFlag;
    private String memberLevel;
    private String pointExchange;
    private String pointStatus;
    private String personalConfident;
    private String cardHolderConfident;

    public JUser() {
    }

    public JUser(long id, String name, String nickName, int sex, String mobile) {
        this.id = id;
        this.name = name;
        this.nickName = nickName;
        this.sex = sex;
        this.mobile = mobile;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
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

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIntegration() {
        return integration;
    }

    public void setIntegration(String integration) {
        this.integration = integration;
    }

    public String getMemberFlag() {
        return memberFlag;
    }

    public void setMemberFlag(String memberFlag) {
        this.memberFlag = memberFlag;
    }

    public String getMemberLevel() {
        return memberLevel;
    }

    public void setMemberLevel(String memberLevel) {
        this.memberLevel = memberLevel;
    }

    public String getPointExchange() {
        return pointExchange;
    }

    public void setPointExchange(String pointExchange) {
        this.pointExchange = pointExchange;
    }

    public String getPersonalConfident() {
        return personalConfident;
    }

    public void setPersonalConfident(String personalConfident) {
        this.personalConfident = personalConfident;
    }

    public String getCardHolderConfident() {
        return cardHolderConfident;
    }

    public void setCardHolderConfident(String cardHolderConfident) {
        this.cardHolderConfident = cardHolderConfident;
    }

    public void setPointStatus(String pointStatus) {
        this.pointStatus = pointStatus;
    }
}
