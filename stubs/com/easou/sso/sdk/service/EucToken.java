// Stand-in for the sign-in SDK's login token (com.easou.sso.sdk): the token string and its age in seconds.
package com.easou.sso.sdk.service;

import java.io.Serializable;

public class EucToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private String token;
    private int age;

    public EucToken(String token, int age) {
        this.token = token;
        this.age = age;
    }

    public String getToken() {
        return token;
    }

    public int getAge() {
        return age;
    }
}
