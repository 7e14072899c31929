// Stand-in for the sign-in SDK's login record (com.easou.sso.sdk): esid, user, token and u cookie.
// The app saves it as JSON through GsonUtil.
package com.easou.sso.sdk.service;

import java.io.Serializable;

public class AuthBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String esid;
    private JUser user;
    private EucToken token;
    private EucUCookie u;

    public AuthBean() {
    }

    public AuthBean(String esid, JUser user, EucToken token, EucUCookie u) {
        this.esid = esid;
        this.user = user;
        this.token = token;
        this.u = u;
    }

    public String getEsid() {
        return esid;
    }

    public JUser getUser() {
        return user;
    }

    public EucToken getToken() {
        return token;
    }

    public void setToken(EucToken token) {
        this.token = token;
    }

    public EucUCookie getU() {
        return u;
    }

    public void setU(EucUCookie u) {
        this.u = u;
    }
}
