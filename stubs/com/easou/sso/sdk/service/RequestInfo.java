// Stand-in for the sign-in SDK's request-info parameter (com.easou.sso.sdk): a plain holder,
// built by Constant.getRequestInfo(Context) and passed to every AuthAPI/RegisterAPI/UserAPI call.
package com.easou.sso.sdk.service;

public class RequestInfo {

    public RequestInfo() {
    }
}
