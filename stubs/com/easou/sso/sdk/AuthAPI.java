// Stand-in for the sign-in SDK's login calls (com.easou.sso.sdk.AuthAPI), answered by the
// in-memory SsoServer: log in, validate a token, fetch or update a user, reset a password by SMS.
package com.easou.sso.sdk;

import android.content.Context;

import com.easou.sso.sdk.service.AuthBean;
import com.easou.sso.sdk.service.EucAPIException;
import com.easou.sso.sdk.service.EucApiResult;
import com.easou.sso.sdk.service.EucUCookie;
import com.easou.sso.sdk.service.JUser;
import com.easou.sso.sdk.service.RequestInfo;

public class AuthAPI {

    /** 用户名或手机号登录 */
    public static EucApiResult<AuthBean> login(String acc, String password, boolean remember,
            RequestInfo info, Context context) throws EucAPIException {
        synchronized (SsoServer.LOCK) {
            SsoServer.Account account = SsoServer.byLogin(acc);
            if (account == null) {
                return SsoServer.fail(SsoServer.NO_USER, "用户不存在");
            }
            if (!account.password.equals(password)) {
                return SsoServer.fail(SsoServer.BAD_PASSWORD, "密码错误");
            }
            return SsoServer.ok(SsoServer.login(account, remember));
        }
    }

    /** 校验 token；token 失效时凭 u 换发新 token */
    public static EucApiResult<AuthBean> validate(String token, String u, RequestInfo info,
            Context context) throws EucAPIException {
        synchronized (SsoServer.LOCK) {
            SsoServer.Account account = SsoServer.byToken(token);
            if (account != null) {
                EucUCookie cookie = null;
                if (SsoServer.byCookie(u) == account) {
                    cookie = new EucUCookie();
                    cookie.setU(u);
                }
                return SsoServer.ok(SsoServer.renew(account, token, cookie));
            }
            account = SsoServer.byCookie(u);
            if (account == null) {
                return SsoServer.fail(SsoServer.BAD_TOKEN, "登录已失效，请重新登录");
            }
            AuthBean bean = SsoServer.login(account, false);
            EucUCookie cookie = new EucUCookie();
            cookie.setU(u);
            bean.setU(cookie);
            return SsoServer.ok(bean);
        }
    }

    /** 按 id 取用户，答复中不带 token 和 u */
    public static EucApiResult<AuthBean> getUserById(long id, RequestInfo info, Context context)
            throws EucAPIException {
        synchronized (SsoServer.LOCK) {
            SsoServer.Account account = SsoServer.byId(id);
            if (account == null) {
                return SsoServer.fail(SsoServer.NO_USER, "用户不存在");
            }
            return SsoServer.ok(SsoServer.bean(account));
        }
    }

    /** 修改昵称和性别，答复中不带 token 和 u */
    public static EucApiResult<AuthBean> updateUser(String token, JUser user, RequestInfo info,
            Context context) throws EucAPIException {
        synchronized (SsoServer.LOCK) {
            SsoServer.Account account = SsoServer.byToken(token);
            if (account == null) {
                return SsoServer.fail(SsoServer.BAD_TOKEN, "登录已失效，请重新登录");
            }
            account.nickName = user.getNickName();
            account.sex = user.getSex();
            return SsoServer.ok(SsoServer.bean(account));
        }
    }

    /** 忘记密码：向已注册的手机号发送验证码 */
    public static EucApiResult<String> requestResetPass(String mobile, RequestInfo info,
            Context context) throws EucAPIException {
        synchronized (SsoServer.LOCK) {
            if (SsoServer.byMobile(mobile) == null) {
                return SsoServer.fail(SsoServer.NO_USER, "该手机号未绑定账号");
            }
            SsoServer.sendCode(SsoServer.PURPOSE_RESET, mobile);
            return SsoServer.ok("验证码已发送");
        }
    }

    /** 忘记密码：凭验证码设新密码，原有登录全部作废并重新登录 */
    public static EucApiResult<AuthBean> applyResetPass(String mobile, String password,
            String code, RequestInfo info, Context context) throws EucAPIException {
        synchronized (SsoServer.LOCK) {
            SsoServer.Account account = SsoServer.byMobile(mobile);
            if (account == null) {
                return SsoServer.fail(SsoServer.NO_USER, "该手机号未绑定账号");
            }
            String reason = SsoServer.useCode(SsoServer.PURPOSE_RESET, mobile, code);
            if (reason != null) {
                return SsoServer.fail(SsoServer.BAD_CODE, reason);
            }
            account.password = password;
            SsoServer.logoutAll(account);
            return SsoServer.ok(SsoServer.login(account, true));
        }
    }
}
