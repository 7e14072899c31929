// Stand-in for the sign-in SDK's failure reason (com.easou.sso.sdk): getD() is the text the app shows.
package com.easou.sso.sdk.service;

import java.io.Serializable;

public class JReason implements Serializable {

    private static final long serialVersionUID = 1L;

    private String d;

    public JReason(String d) {
        this.d = d;
    }

    public String getD() {
        return d;
    }
}
