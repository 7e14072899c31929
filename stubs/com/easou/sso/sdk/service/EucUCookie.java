// Stand-in for the sign-in SDK's long-lived login cookie "u" (com.easou.sso.sdk), which renews a lapsed token.
package com.easou.sso.sdk.service;

import java.io.Serializable;

public class EucUCookie implements Serializable {

    private static final long serialVersionUID = 1L;

    private String u;

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }
}
