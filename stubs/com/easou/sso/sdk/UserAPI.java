// Stand-in for the sign-in SDK's account calls (com.easou.sso.sdk.UserAPI), answered by the
// in-memory SsoServer: bind / unbind a phone by SMS code, change the password, fetch a user.
package com.easou.sso.sdk;

import android.content.Context;

import com.easou.sso.sdk.service.EucAPIException;
import com.easou.sso.sdk.service.EucApiResult;
import com.easou.sso.sdk.service.JUser;
import com.easou.sso.sdk.service.RequestInfo;

public class UserAPI {

    /** 绑定或解绑手机号：发送验证码 */
    public static EucApiResult<String> requestBindMobile(String token, String mobile,
            RequestInfo info, Context context, boolean isBind) throws EucAPIException {
        synchronized (SsoServer.LOCK) {
            SsoServer.Account account = SsoServer.byToken(token);
            EucApiResult<String> failure = checkBind(account, mobile, isBind);
            if (failure != null) {
                return failure;
            }
            SsoServer.sendCode(isBind ? SsoServer.PURPOSE_BIND : SsoServer.PURPOSE_UNBIND, mobile);
            return SsoServer.ok("验证码已发送");
        }
    }

    /** 绑定或解绑手机号：凭验证码完成 */
    public static EucApiResult<JUser> applyBindMobile(String token, String mobile, String code,
            RequestInfo info, Context context, boolean isBind) throws EucAPIException {
        synchronized (SsoServer.LOCK) {
            SsoServer.Account account = SsoServer.byToken(token);
            EucApiResult<JUser> failure = checkBind(account, mobile, isBind);
            if (failure != null) {
                return failure;
            }
            String reason = SsoServer.useCode(isBind ? SsoServer.PURPOSE_BIND : SsoServer.PURPOSE_UNBIND,
                    mobile, code);
            if (reason != null) {
                return SsoServer.fail(SsoServer.BAD_CODE, reason);
            }
            account.mobile = isBind ? mobile : null;
            return SsoServer.ok(SsoServer.user(account));
        }
    }

    private static <T> EucApiResult<T> checkBind(SsoServer.Account account, String mobile,
            boolean isBind) {
        if (account == null) {
            return SsoServer.fail(SsoServer.BAD_TOKEN, "登录已失效，请重新登录");
        }
        if (isBind) {
            SsoServer.Account owner = SsoServer.byMobile(mobile);
            if (owner != null && owner != account) {
                return SsoServer.fail(SsoServer.TAKEN, "该手机号已被绑定");
            }
        } else if (!mobile.equals(account.mobile)) {
            return SsoServer.fail(SsoServer.BAD_MOBILE, "该手机号不是当前绑定的手机号");
        }
        return null;
    }

    /** 修改密码，成功后原有登录全部作废 */
    public static EucApiResult<String> updatePasswd(String token, String oldPass, String newPass,
            RequestInfo info, Context context) throws EucAPIException {
        synchronized (SsoServer.LOCK) {
            SsoServer.Account account = SsoServer.byToken(token);
            if (account == null) {
                return SsoServer.fail(SsoServer.BAD_TOKEN, "登录已失效，请重新登录");
            }
            if (!account.password.equals(oldPass)) {
                return SsoServer.fail(SsoServer.BAD_PASSWORD, "原密码错误");
            }
            account.password = newPass;
            SsoServer.logoutAll(account);
            return SsoServer.ok("密码已修改");
        }
    }

    public static EucApiResult<JUser> getUserById(long id, RequestInfo info, Context context)
            throws EucAPIException {
        synchronized (SsoServer.LOCK) {
            SsoServer.Account account = SsoServer.byId(id);
            if (account == null) {
                return SsoServer.fail(SsoServer.NO_USER, "用户不存在");
            }
            return SsoServer.ok(SsoServer.user(account));
        }
    }
}
