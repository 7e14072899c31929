// Stand-in for the sign-in SDK's checked exception (com.easou.sso.sdk): declared by every
// AuthAPI/RegisterAPI/UserAPI call, as their callers catch it.
package com.easou.sso.sdk.service;

public class EucAPIException extends Exception {

    private static final long serialVersionUID = 1L;
}
