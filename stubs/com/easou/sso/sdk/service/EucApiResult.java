// Stand-in for the sign-in SDK's call result (com.easou.sso.sdk): resultCode "0" is success and
// result holds the answer; otherwise descList holds the reasons (JReason) the app shows.
package com.easou.sso.sdk.service;

import java.util.ArrayList;
import java.util.List;

public class EucApiResult<T> {

    private String resultCode;
    private T result;
    private List<JReason> descList = new ArrayList<JReason>();

    public EucApiResult(String resultCode, T result, String reason) {
        this.resultCode = resultCode;
        this.result = result;
        if (reason != null) {
            descList.add(new JReason(reason));
        }
    }

    public String getResultCode() {
        return resultCode;
    }

    public T getResult() {
        return result;
    }

    public List<JReason> getDescList() {
        return descList;
    }
}
