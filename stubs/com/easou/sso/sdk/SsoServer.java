// Stand-in for the sign-in service behind AuthAPI, RegisterAPI and UserAPI (com.easou.sso.sdk):
// accounts, tokens, u cookies and SMS verification codes, kept in memory for the life of the
// process. "Sending" an SMS writes its text to the log under the tag "SMS".
package com.easou.sso.sdk;

import android.util.Log;

import com.easou.sso.sdk.service.AuthBean;
import com.easou.sso.sdk.service.EucApiResult;
import com.easou.sso.sdk.service.EucToken;
import com.easou.sso.sdk.service.EucUCookie;
import com.easou.sso.sdk.service.JUser;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class SsoServer {

    static final String OK = "0";
    static final String NO_USER = "1001";
    static final String BAD_PASSWORD = "1002";
    static final String TAKEN = "1003";
    static final String BAD_TOKEN = "1004";
    static final String BAD_MOBILE = "1005";
    static final String BAD_CODE = "2001";

    static final String PURPOSE_REGISTER = "register";
    static final String PURPOSE_RESET = "reset";
    static final String PURPOSE_BIND = "bind";
    static final String PURPOSE_UNBIND = "unbind";

    /** token 有效期（秒） */
    private static final int TOKEN_AGE = 7 * 24 * 3600;
    /** 验证码有效期（毫秒） */
    private static final long CODE_LIFE = 10 * 60 * 1000L;

    static final Object LOCK = new Object();

    static class Account {
        long id;
        String name;
        String mobile;
        String password;
        String nickName;
        int sex;
    }

    private static class VerCode {
        String code;
        long time;
    }

    private static final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
    private static final Map<String, Long> tokens = new HashMap<String, Long>();
    private static final Map<String, Long> cookies = new HashMap<String, Long>();
    private static final Map<String, VerCode> codes = new HashMap<String, VerCode>();
    private static final SecureRandom random = new SecureRandom();
    private static long lastId = 100000;

    private SsoServer() {
    }

    static Account create(String name, String mobile, String password, String nickName) {
        Account account = new Account();
        account.id = ++lastId;
        account.name = name;
        account.mobile = mobile;
        account.password = password;
        account.nickName = nickName;
        accounts.put(account.id, account);
        return account;
    }

    static Account byId(long id) {
        return accounts.get(id);
    }

    static Account byName(String name) {
        for (Account account : accounts.values()) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    static Account byMobile(String mobile) {
        for (Account account : accounts.values()) {
            if (mobile.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    /** 用户名或手机号 */
    static Account byLogin(String acc) {
        Account account = byName(acc);
        return account != null ? account : byMobile(acc);
    }

    static Account byToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : accounts.get(id);
    }

    static Account byCookie(String u) {
        Long id = u == null ? null : cookies.get(u);
        return id == null ? null : accounts.get(id);
    }

    static JUser user(Account account) {
        return new JUser(account.id, account.name, account.nickName, account.sex, account.mobile);
    }

    /** 不带 token 和 u 的登录信息 */
    static AuthBean bean(Account account) {
        return new AuthBean(String.valueOf(account.id), user(account), null, null);
    }

    /** 发放新 token，remember 时另发 u */
    static AuthBean login(Account account, boolean remember) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.id);
        EucUCookie cookie = null;
        if (remember) {
            cookie = new EucUCookie();
            cookie.setU(UUID.randomUUID().toString());
            cookies.put(cookie.getU(), account.id);
        }
        return new AuthBean(String.valueOf(account.id), user(account), new EucToken(token, TOKEN_AGE), cookie);
    }

    static AuthBean renew(Account account, String token, EucUCookie cookie) {
        return new AuthBean(String.valueOf(account.id), user(account), new EucToken(token, TOKEN_AGE), cookie);
    }

    /** 改密码后该账号原有的 token 和 u 全部作废 */
    static void logoutAll(Account account) {
        for (Iterator<Long> it = tokens.values().iterator(); it.hasNext(); ) {
            if (it.next() == account.id) {
                it.remove();
            }
        }
        for (Iterator<Long> it = cookies.values().iterator(); it.hasNext(); ) {
            if (it.next() == account.id) {
                it.remove();
            }
        }
    }

    static void sendCode(String purpose, String mobile) {
        VerCode verCode = new VerCode();
        verCode.code = String.format("%06d", random.nextInt(1000000));
        verCode.time = System.currentTimeMillis();
        codes.put(purpose + ":" + mobile, verCode);
        Log.i("SMS", mobile + "：您的验证码是" + verCode.code + "，10分钟内有效。");
    }

    /** 校验并用掉验证码，通过时返回 null，否则返回原因 */
    static String useCode(String purpose, String mobile, String code) {
        VerCode verCode = codes.get(purpose + ":" + mobile);
        if (verCode == null || !verCode.code.equals(code)) {
            return "验证码错误";
        }
        codes.remove(purpose + ":" + mobile);
        if (System.currentTimeMillis() - verCode.time > CODE_LIFE) {
            return "验证码已过期，请重新获取";
        }
        return null;
    }

    static <T> EucApiResult<T> ok(T result) {
        return new EucApiResult<T>(OK, result, null);
    }

    static <T> EucApiResult<T> fail(String code, String reason) {
        return new EucApiResult<T>(code, null, reason);
    }
}
