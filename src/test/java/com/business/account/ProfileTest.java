/*
 * Robolectric tests for the profile screen reached from the me tab. Each test registers a fresh
 * account, logs in and opens the profile, then covers one task. The tasks are changing the
 * password, binding and unbinding a phone, editing fields through dialogs, filling fields from a
 * camera capture, logging out and being forced out by the chat service. openProfile sets main and
 * name, which tests read later to resume the main screen or log in again. closeAll runs after
 * every test so no screen lingers into the next.
 */
package com.business.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.business.AppRun;
import com.business.activity.ActMain;
import com.business.activity.StartCameraActivity;
import com.business.app.EsBusiness;
import com.business.utils.UserManager;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.ralvenex.business.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J9-J13: change password, bind / unbind a phone, profile fields, profile from a card, log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static final String PWD = "pass1234";
    private ActMain main;
    private String name;

    /** A fresh user logs in; the me tab's profile button opens the profile screen. */
    private Activity openProfile() throws Exception {
        // The main screen is launched first so the me tab exists to click, and the account is
        // created directly so that only the login screen is driven.
        main = AppRun.launch();
        name = AppRun.uniqueName("me");
        AppRun.newAccount(name, PWD);
        AppRun.logIn(name, PWD);
        AppRun.click(main, R.id.rb_user_center);
        AppRun.click(main, R.id.btn_userinfo_modify);
        // The profile button starts the profile screen from main, and next() builds that screen
        // from the intent.
        return AppRun.next(main);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the view shows exactly this text, failing after waitFor's fifteen seconds.
     */
    private static void waitText(final Activity activity, final int id, final String text) {
        AppRun.waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        });
    }

    private static void waitClosed(final Activity activity) {
        AppRun.waitFor(activity.getClass().getSimpleName() + " to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Types into the open dialog's text box, if given, and confirms it. */
    private static AlertDialog confirm(String input) {
        // Always the dialog shown most recently, so each call acts on whatever the previous click
        // opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (input != null) {
            ((EditText) dialog.findViewById(R.id.input_change_nickname)).setText(input);
        }
        // The positive button runs the dialog's confirm listener, and idle then runs the
        // main-thread work that listener posts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        return dialog;
    }

    /** The chat service ends this device's session for a reason, as the SDK reports it. */
    private static void disconnect(int error) throws Exception {
        // The method is made accessible and invoked with a null receiver, so it has to be static
        // on that class.
        Method method = Class.forName("com.hyphenate.chat.ChatService").getDeclaredMethod("disconnect", int.class);
        method.setAccessible(true);
        method.invoke(null, error);
    }

    /** Binds the phone from the profile screen with the first code sent to it; returns the bind screen. */
    private static Activity bindPhone(Activity mine, String phone) {
        AppRun.click(mine, R.id.mine_bind_phone);
        Activity bind = AppRun.next(mine);
        AppRun.type(bind, R.id.uc_register_phone_ed, phone);
        AppRun.click(bind, R.id.get_verification_code_btn);
        // Blocks until the first code for this number appears in the log; the click just before is
        // what asks for it.
        AppRun.type(bind, R.id.uc_register_verificationcode, AppRun.smsCode(phone, 1));
        AppRun.click(bind, R.id.bind_phone_commit_changed);
        return bind;
    }

    @After
    public void closeScreens() {
        AppRun.closeAll();
    }

    @Test
    public void changedPasswordLogsInAgain() throws Exception {
        Activity mine = openProfile();
        AppRun.click(mine, R.id.mine_update_pwd_btn);
        Activity update = AppRun.next(mine);
        AppRun.type(update, R.id.update_pwd_input_old_pwd, PWD);
        AppRun.type(update, R.id.update_pwd_input_new_pwd, "newpass77");
        AppRun.type(update, R.id.update_pwd_input_new_pwd_ok, "newpass77");
        AppRun.click(update, R.id.update_pwd_changed_ok);
        // waitClosed only checks isFinishing, which becomes true once the screen finishes after
        // the change.
        waitClosed(update);
        AppRun.waitForToast("修改密码成功，请重新登录");
        // Hands the update screen's result to the profile screen, which then finishes itself and
        // clears the login.
        AppRun.returnResult(update, mine, 107);
        assertTrue(mine.isFinishing());
        assertNull(EsBusiness.authBean);
        // Logging in with the new password shows the change reached the account.
        AppRun.logIn(name, "newpass77");
    }

    @Test
    public void bindsAndUnbindsAPhone() throws Exception {
        Activity mine = openProfile();
        String phone = AppRun.uniquePhone();
        Activity bind = bindPhone(mine, phone);
        waitClosed(bind);
        AppRun.waitForToast("绑定成功");
        AppRun.returnResult(bind, mine, 105);
        assertEquals(phone, text(mine, R.id.mine_phone));
        // After a bind, the same row offers unbinding.
        assertEquals("解绑手机 >", text(mine, R.id.mine_bind_phone));
        assertEquals("个人信息", text(mine, R.id.tab_bar_name));

        AppRun.click(mine, R.id.mine_bind_phone);
        bind = AppRun.next(mine);
        // The bind screen comes back with the bound number filled in, so this pass unbinds it
        // using the second code sent to that number.
        assertEquals(phone, text(bind, R.id.uc_register_phone_ed));
        AppRun.click(bind, R.id.get_verification_code_btn);
        AppRun.type(bind, R.id.uc_register_verificationcode, AppRun.smsCode(phone, 2));
        AppRun.click(bind, R.id.bind_phone_commit_changed);
        waitClosed(bind);
        AppRun.returnResult(bind, mine, 105);
        assertEquals("", text(mine, R.id.mine_phone));
        assertEquals("绑定手机 >", text(mine, R.id.mine_bind_phone));
    }

    @Test
    public void profileFieldsChange() throws Exception {
        Activity mine = openProfile();
        assertEquals(name, text(mine, R.id.mine_acc));
        // The id row shows the esId of the current login.
        assertEquals(EsBusiness.authBean.getEsid(), text(mine, R.id.mine_id));
        AppRun.click(mine, R.id.mine_nick_name);
        confirm("小王");
        waitText(mine, R.id.mine_nick_name, "小王");
        AppRun.click(mine, R.id.mine_sex_select);
        // Confirming the first dialog opens a second one holding the sex choices, which is then
        // fetched as the latest dialog.
        confirm(null);
        AlertDialog sex = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) sex.findViewById(R.id.change_sex_select)).check(R.id.change_sex_woman);
        confirm(null);
        // Choosing woman shows as 美女 on the profile row.
        waitText(mine, R.id.mine_sex_select, "美女");
        int[] ids = {R.id.mine_company, R.id.mine_occupation, R.id.mine_email, R.id.mine_address,
                R.id.mine_city, R.id.mine_school};
        String[] values = {"星河公司", "工程师", "wang@example.com", "长安街1号", "北京", "北京大学"};
        // Each field opens a text dialog, and ids[i] is paired with values[i], so the two arrays
        // must keep the same length and order.
        for (int i = 0; i < ids.length; i++) {
            AppRun.click(mine, ids[i]);
            confirm(values[i]);
            waitText(mine, ids[i], values[i]);
        }
        // the me tab shows what was saved
        mine.finish();
        // Resuming the main screen runs its onResume, which is where the me tab is expected to
        // show the saved fields.
        AppRun.resume(main);
        assertEquals("小王", text(main, R.id.tv_usercenter_username));
        assertEquals("星河公司", text(main, R.id.tv_usercenter_company));
        assertEquals("工程师", text(main, R.id.tv_usercenter_job));
    }

    /** Issue 18 (55, 58, 59): with the server out of reach, a profile change or a phone bind closes its progress dialog. */
    @Test
    public void changesWithTheServerDownCloseTheirDialog() throws Exception {
        Activity mine = openProfile();
        // From here on, every request to the server fails, because the URL setting names a closed
        // port.
        AppRun.serverDown();
        AppRun.click(mine, R.id.mine_sex_select);
        // The two confirms walk through the sex dialog pair as in profileFieldsChange, this time
        // without picking a choice.
        confirm(null);
        confirm(null);
        AppRun.waitForToast("网络错误，请重试！！！");
        AppRun.waitDialogClosed();
        AppRun.click(mine, R.id.mine_company);
        confirm("星河公司");
        AppRun.waitDialogClosed();

        // The phone bind fails with its own network message and must close its dialog as well.
        bindPhone(mine, AppRun.uniquePhone());
        AppRun.waitForToast("网络连接失败，请检查网络");
        AppRun.waitDialogClosed();
    }

    /** First use: the camera is asked for, granted, and the camera screen opens in update mode. */
    @Test
    public void profileFromACardPhoto() throws Exception {
        Activity mine = openProfile();
        Application app = RuntimeEnvironment.getApplication();
        AppRun.cameraReady();
        // Camera permission starts denied so the click has to request it. The request is then
        // answered as granted by hand, since Robolectric shows no permission prompt.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        AppRun.click(mine, R.id.mine_update_info_btn);
        // Keeps the request code and permission list so the answer below matches what was asked.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(mine).getLastRequestedPermission();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        mine.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Activity camera = AppRun.next(mine);
        // Guards that the granted permission led to the camera screen and not to some other
        // screen.
        assertTrue(camera instanceof StartCameraActivity);
        // the camera hands back a picture; recognition finds nothing and the user types the fields
        AppRun.takePicture(camera);
        AppRun.waitForToast("识别失败，请重试或手动添加！");
        AppRun.type(camera, R.id.act_add_connection_name, "王小明");
        AppRun.type(camera, R.id.act_add_connection_company, "名片公司");
        AppRun.type(camera, R.id.act_add_connection_occupation, "经理");
        AppRun.type(camera, R.id.act_add_connection_email, "ming@example.com");
        AppRun.click(camera, R.id.act_add_connection_ok);
        waitClosed(camera);
        // The fields reach the profile screen only after the camera screen closes. Nickname and
        // company are waited for; the other two are asserted once those have arrived.
        waitText(mine, R.id.mine_nick_name, "王小明");
        waitText(mine, R.id.mine_company, "名片公司");
        assertEquals("经理", text(mine, R.id.mine_occupation));
        assertEquals("ming@example.com", text(mine, R.id.mine_email));
    }

    @Test
    public void logsOut() throws Exception {
        Activity mine = openProfile();
        AppRun.click(mine, R.id.mine_out_login_btn);
        // Confirming the logout dialog is expected to clear the in-memory login, the stored login
        // and the chat user.
        confirm(null);
        assertTrue(mine.isFinishing());
        assertNull(EsBusiness.authBean);
        assertNull(UserManager.getAuthBean(RuntimeEnvironment.getApplication()));
        assertNull(EMClient.getInstance().getCurrentUser());
        // Resuming the main screen makes the me tab show its logged-out layout.
        AppRun.resume(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_usercenter_unlogin).getVisibility());
    }

    /** Logged in on another device, or removed by the service: the me tab logs the user out with the reason. */
    @Test
    public void forcedLogout() throws Exception {
        AppRun.launch();
        // The first launch's main screen is destroyed before the second launch, so only one main
        // screen is alive when the disconnect arrives.
        AppRun.closeAll(); // Issue 20 (20): a main screen closed before no longer hears the chat service
        main = AppRun.launch();
        name = AppRun.uniqueName("kick");
        AppRun.newAccount(name, PWD);
        AppRun.logIn(name, PWD);
        AppRun.click(main, R.id.rb_user_center);
        // Toasts from the login are cleared so that the count below sees only the forced-logout
        // toast.
        ShadowToast.reset();
        disconnect(EMError.USER_LOGIN_ANOTHER_DEVICE);
        AppRun.waitForToast("账号已经异地登录，请重新登录~！");
        AppRun.idle();
        // Exactly one toast shows the disconnect was handled once, and not also by the main screen
        // closed earlier.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(EsBusiness.authBean);
        assertNull(UserManager.getAuthBean(RuntimeEnvironment.getApplication()));
        assertEquals(View.GONE, main.findViewById(R.id.tv_usercenter_username).getVisibility());
        // Logs in again on the same main screen to check that the second reason, a removed user,
        // gives its own toast and logout.
        AppRun.logIn(name, PWD);
        disconnect(EMError.USER_REMOVED);
        AppRun.waitForToast("账号已经在后台被下线，请重新登录");
        assertNull(EsBusiness.authBean);
    }
}
