/*
 * Drives the app's account screens under Robolectric, starting from the main screen each time:
 * registering by name or by phone, logging in, the login restored at a fresh start, the
 * forgotten-password reset, and the checks and messages of the register and login screens. Each
 * test launches ActMain, steps from screen to screen through AppRun, and checks the outcome in
 * EsBusiness's static login state, the chat client's current user and the toasts shown. Because
 * isLogin and authBean are static and outlive one test, openLogin clears isLogin first, and the
 * @After hook closes every screen before the next test.
 */
package com.business.account;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.business.AppRun;
import com.business.activity.ActMain;
import com.business.app.EsBusiness;
import com.business.constants.Constant;
import com.easou.sso.sdk.RegisterAPI;
import com.easou.sso.sdk.service.AuthBean;
import com.easou.sso.sdk.service.RequestInfo;
import com.hyphenate.chat.EMClient;
import com.ralvenex.business.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J4-J8: register by name and by phone, log in, auto-login at the next start, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest {

    /**
     * One password for every account these tests create; the forms type it twice so the
     * confirmation always matches.
     */
    private static final String PWD = "pass1234";

    /** The me tab's login button opens the login screen. */
    private static Activity openLogin(ActMain main) {
        // isLogin is static, so a value left by an earlier test or launch would survive here; it
        // is cleared so every login starts from a logged-out me tab.
        EsBusiness.isLogin = false;
        AppRun.click(main, R.id.rb_user_center);
        AppRun.click(main, R.id.btn_usercenter_login);
        return AppRun.next(main);
    }

    /** The login screen logs in, closes, and the me tab shows the user. */
    private static void loggedInBack(final Activity login, ActMain main, String nickName) {
        // Both conditions are needed: the screen finishing alone could also be a cancel, and
        // isLogin alone could be set before the screen has closed.
        AppRun.waitFor("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing() && EsBusiness.isLogin;
            }
        });
        // The login result goes back to main with request code 100, and main is resumed so the me
        // tab is current before the two checks below.
        AppRun.returnResult(login, main, 100);
        AppRun.resume(main);
        // For these accounts the nickname shown is the name or phone number used at registration.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_usercenter_login).getVisibility());
        assertEquals(nickName, ((TextView) main.findViewById(R.id.tv_usercenter_username)).getText().toString());
    }

    private static void waitClosed(final Activity activity) {
        // The activity's simple class name labels the wait, so a timeout names the screen that
        // stayed open.
        AppRun.waitFor(activity.getClass().getSimpleName() + " to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @After
    public void closeScreens() {
        // Every test launches screens of its own; closing them all keeps one test's activities
        // from being picked up by the next test's lookups and waits.
        AppRun.closeAll();
    }

    @Test
    public void registerByNameThenLogsIn() {
        ActMain main = AppRun.launch();
        Activity login = openLogin(main);
        // The register link opens the register screen, which starts in name mode.
        AppRun.click(login, R.id.uc_login_register_tv);
        Activity register = AppRun.next(login);
        // Issue 19 (21): back from the background, the screen still has one SMS receiver
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(register);
        // A stop and then a start, as when the app comes back from the background.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(register);
        // Counts the application's registered receivers whose filter has the SMS action; exactly 1
        // means the restart neither dropped the receiver nor added a second one.
        int sms = 0;
        for (org.robolectric.shadows.ShadowApplication.Wrapper receiver
                : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            sms += receiver.getIntentFilter().hasAction("android.provider.Telephony.SMS_RECEIVED") ? 1 : 0;
        }
        assertEquals(1, sms);
        // A fresh name each run, so the server replacement never sees a duplicate registration.
        String name = AppRun.uniqueName("reg");
        AppRun.type(register, R.id.uc_regist_access_input, name);
        AppRun.type(register, R.id.uc_regist_pwd_input, PWD);
        AppRun.type(register, R.id.uc_regist_pwd_ok, PWD);
        AppRun.click(register, R.id.uc_regist_ok);
        // On success the register screen closes, the success toast shows, and its result goes back
        // to the login screen with request code 102, after which the login screen is expected to
        // log the new user in.
        waitClosed(register);
        AppRun.waitForToast("恭喜您注册成功");
        AppRun.returnResult(register, login, 102);
        loggedInBack(login, main, name);
    }

    /** The chat account made at a phone registration must take the chat password every login uses. */
    @Test
    public void registerByPhoneThenLogsIn() {
        ActMain main = AppRun.launch();
        Activity login = openLogin(main);
        AppRun.click(login, R.id.uc_login_register_tv);
        Activity register = AppRun.next(login);
        // The selector switches the register screen to phone mode, where the phone and code fields
        // are used.
        AppRun.click(register, R.id.uc_regist_selecter);
        String phone = AppRun.uniquePhone();
        AppRun.type(register, R.id.uc_register_phone_ed, phone);
        AppRun.click(register, R.id.get_verification_code_btn);
        // The code is read only after the request button was clicked, so the first code sent to
        // this number exists.
        AppRun.type(register, R.id.uc_register_verificationcode, AppRun.smsCode(phone, 1));
        AppRun.type(register, R.id.uc_regist_pwd_input, PWD);
        AppRun.type(register, R.id.uc_regist_pwd_ok, PWD);
        AppRun.click(register, R.id.uc_regist_ok);
        waitClosed(register);
        AppRun.returnResult(register, login, 102);
        loggedInBack(login, main, phone);
        // The chat client's current user must be the new account's esid: the chat account was
        // made, and logged into, under the same id.
        assertEquals(EsBusiness.authBean.getEsid(), EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void logInFetchesProfileAndCardFolder() throws Exception {
        ActMain main = AppRun.launch();
        String name = AppRun.uniqueName("log");
        // The account is made directly rather than through the register screen, so this test
        // starts at a plain logged-out login.
        final String esid = AppRun.newAccount(name, PWD);
        Activity login = openLogin(main);
        AppRun.type(login, R.id.uc_login_access, name);
        AppRun.type(login, R.id.uc_login_pwd, PWD);
        AppRun.click(login, R.id.uc_login_login_btn);
        loggedInBack(login, main, name);
        AppRun.waitForToast("登录成功");
        // chat account made on 204, the server's user record read back, the card folder saved
        assertEquals(esid, EMClient.getInstance().getCurrentUser());
        final Application app = RuntimeEnvironment.getApplication();
        AppRun.waitFor("profile and card folder", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the user record read back with integration "0" for the new
                // account, and the card folder's connection file written.
                return "0".equals(EsBusiness.getJUser().getIntegration())
                        && Constant.getConnectionInfoFile(app).exists();
            }
        });
    }

    @Test
    public void nextStartLogsInFromTheSavedLogin() throws Exception {
        // The first launch only starts the app so that logIn has a running app to log into.
        AppRun.launch();
        String name = AppRun.uniqueName("auto");
        final String esid = AppRun.newAccount(name, PWD);
        AppRun.logIn(name, PWD);
        // The app's next start: a new process holds none of this one's state, and EsBusiness
        // starts again from the saved login.
        EsBusiness.authBean = null;
        EsBusiness.isLogin = false;
        // Running onCreate again on the same application plays the restart; it must rebuild
        // authBean from the saved login, which the esid check confirms.
        RuntimeEnvironment.getApplication().onCreate();
        // The restored bean is kept so the wait below can tell it apart from the one the
        // auto-login sets next.
        final AuthBean saved = EsBusiness.authBean;
        assertEquals(esid, saved.getEsid());
        ActMain main = AppRun.launch();
        // chat login as the saved user, friends loaded, and ActMain's token check answered
        AppRun.waitFor("auto-login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // authBean != saved shows the token check replaced the restored bean with a new
                // one for the same esid, on top of the chat login as that user.
                return EsBusiness.isLogin && esid.equals(EMClient.getInstance().getCurrentUser())
                        && EsBusiness.authBean != saved && esid.equals(EsBusiness.authBean.getEsid());
            }
        });
        AppRun.click(main, R.id.rb_user_center);
        assertEquals(name, ((TextView) main.findViewById(R.id.tv_usercenter_username)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String phone = AppRun.uniquePhone();
        // The account is registered by phone through the SDK with the first code sent, so the
        // reset screen below needs the second code sent to the same number.
        RegisterAPI.requestMobileCode(phone, new RequestInfo(), app);
        RegisterAPI.regByMobileCode(phone, PWD, AppRun.smsCode(phone, 1), true, new RequestInfo(), app);
        ActMain main = AppRun.launch();
        Activity login = openLogin(main);
        AppRun.click(login, R.id.uc_login_forget_pwd_tv);
        Activity forget = AppRun.next(login);
        AppRun.type(forget, R.id.uc_register_phone_ed, phone);
        AppRun.click(forget, R.id.get_verification_code_btn);
        // The second code for this number, the one the reset request just sent.
        AppRun.type(forget, R.id.uc_register_verificationcode, AppRun.smsCode(phone, 2));
        AppRun.type(forget, R.id.forget_pwd_input_new_pwd, "newpass99");
        AppRun.click(forget, R.id.forget_pwd_find_pwd_btn);
        waitClosed(forget);
        AppRun.waitForToast("修改成功");
        // Logging in with the new password shows the reset reached the server.
        AppRun.logIn(phone, "newpass99");
    }

    /** The register screen's checks, in the order the code makes them, each with its own message. */
    @Test
    public void registerChecksGiveTheirMessages() {
        ActMain main = AppRun.launch();
        Activity login = openLogin(main);
        AppRun.click(login, R.id.uc_login_register_tv);
        Activity register = AppRun.next(login);
        // Each row is name, password, confirmation and the expected toast, ordered as the screen
        // checks so each row fails only its own check: an empty name, 17 letters (over 16),
        // full-width letters, 3 letters (under 4), Chinese characters, then two passwords that
        // differ.
        String[][] cases = {
                {"", PWD, PWD, "信息填写不完全"},
                {"abcdefghijklmnopq", PWD, PWD, "输入请小于16位~~~！"},
                {"ａｂｃｄ", PWD, PWD, "格式有误"},
                {"abc", PWD, PWD, "输入请大于4位"},
                {"用户abc", PWD, PWD, "输入不能有中文字符"},
                {"someone", PWD, "pass9999", "两次密码输入不一致，请重新输入"},
        };
        // The same screen takes every case in turn, with all three fields typed again for each.
        for (String[] c : cases) {
            AppRun.type(register, R.id.uc_regist_access_input, c[0]);
            AppRun.type(register, R.id.uc_regist_pwd_input, c[1]);
            AppRun.type(register, R.id.uc_regist_pwd_ok, c[2]);
            AppRun.click(register, R.id.uc_regist_ok);
            AppRun.waitForToast(c[3]);
        }
        // a mismatch clears both password fields
        assertEquals("", ((TextView) register.findViewById(R.id.uc_regist_pwd_input)).getText().toString());
        // phone mode: a number that is not a mobile gets no code; a wrong code registers nobody
        AppRun.click(register, R.id.uc_regist_selecter);
        // 12345 has too few digits for a mobile number, so the request is refused with a toast.
        AppRun.type(register, R.id.uc_register_phone_ed, "12345");
        AppRun.click(register, R.id.get_verification_code_btn);
        AppRun.waitForToast("亲~您输入的手机号不正确");
        String phone = AppRun.uniquePhone();
        AppRun.type(register, R.id.uc_register_phone_ed, phone);
        AppRun.click(register, R.id.get_verification_code_btn);
        String code = AppRun.smsCode(phone, 1);
        // A code sure to differ from the one sent: 000000, or 111111 when 000000 happens to be the
        // real code.
        AppRun.type(register, R.id.uc_register_verificationcode, code.equals("000000") ? "111111" : "000000");
        AppRun.type(register, R.id.uc_regist_pwd_input, PWD);
        AppRun.type(register, R.id.uc_regist_pwd_ok, PWD);
        AppRun.click(register, R.id.uc_regist_ok);
        AppRun.waitForToast("验证码有误");
        // The screen stays open after the rejected code, so nobody was registered.
        assertFalse(register.isFinishing());
    }

    /** A wrong password gets the sign-in service's message, an empty field the screen's own. */
    @Test
    public void loginErrorsGiveTheirMessages() throws Exception {
        ActMain main = AppRun.launch();
        String name = AppRun.uniqueName("bad");
        // The account exists, so a wrong password reaches the sign-in service's own check.
        AppRun.newAccount(name, PWD);
        Activity login = openLogin(main);
        AppRun.type(login, R.id.uc_login_access, name);
        // Only the name is filled, so the screen's empty-field check answers first.
        AppRun.click(login, R.id.uc_login_login_btn);
        AppRun.waitForToast("信息填写不完全");
        AppRun.type(login, R.id.uc_login_pwd, "wrong999");
        AppRun.click(login, R.id.uc_login_login_btn);
        AppRun.waitForToast("密码错误");
        // Neither failure may log anyone in: authBean stays null and the login screen stays open.
        assertTrue(EsBusiness.authBean == null && !login.isFinishing());
    }
}
