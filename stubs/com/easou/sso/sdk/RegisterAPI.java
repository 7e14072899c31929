// Stand-in for the sign-in SDK's registration calls (com.easou.sso.sdk.RegisterAPI), answered by
// the in-memory SsoServer: register by name, or by phone with an SMS code.
package com.easou.sso.sdk;

import android.content.Context;

import com.easou.sso.sdk.service.AuthBean;
import com.easou.sso.sdk.service.EucAPIException;
import com.easou.sso.sdk.service.EucApiResult;
import com.easou.sso.sdk.service.RequestInfo;

public class RegisterAPI {

    /** 用户名注册，nickName 为空时昵称即用户名 */
    public static EucApiResult<AuthBean> registByName(String name, String password,
            boolean remember, String nickName, RequestInfo info, Context context)
            throws EucAPIException {
        synchronized (SsoServer.LOCK) {
            if (SsoServer.byName(name) != null) {
                return SsoServer.fail(SsoServer.TAKEN, "用户名已存在");
            }
            SsoServer.Account account = SsoServer.create(name, null, password,
                    nickName == null ? name : nickName);
            return SsoServer.ok(SsoServer.login(account, remember));
        }
    }

    /** 手机注册第一步：发送验证码 */
    public static EucApiResult<String> requestMobileCode(String mobile, RequestInfo info,
            Context context) throws EucAPIException {
        synchronized (SsoServer.LOCK) {
            if (SsoServer.byLogin(mobile) != null) {
                return SsoServer.fail(SsoServer.TAKEN, "该手机号已注册");
            }
            SsoServer.sendCode(SsoServer.PURPOSE_REGISTER, mobile);
            return SsoServer.ok("验证码已发送");
        }
    }

    /** 手机注册第二步：凭验证码注册，用户名和昵称即手机号 */
    public static EucApiResult<AuthBean> regByMobileCode(String mobile, String password,
            String code, boolean remember, RequestInfo info, Context context)
            throws EucAPIException {
        synchronized (SsoServer.LOCK) {
            if (SsoServer.byLogin(mobile) != null) {
                return SsoServer.fail(SsoServer.TAKEN, "该手机号已注册");
            }
            String reason = SsoServer.useCode(SsoServer.PURPOSE_REGISTER, mobile, code);
            if (reason != null) {
                return SsoServer.fail(SsoServer.BAD_CODE, reason);
            }
            SsoServer.Account account = SsoServer.create(mobile, mobile, password, mobile);
            return SsoServer.ok(SsoServer.login(account, remember));
        }
    }
}
