/*
 * Drives the main screen's me tab under Robolectric: a helper makes a server account with a
 * company, a job and a points balance, logs it in through the login screen and returns its name;
 * the test then checks the logged-in panel and, after logging out from the profile screen, the
 * logged-out panel. loggedIn, serverUser and text are static so the other tests in the package
 * reuse them. loggedIn needs a main screen that is already started, and serverUser works only
 * after a login because it reads the current session's id.
 */
package com.business.member;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.business.AppRun;
import com.business.activity.ActMain;
import com.business.app.EsBusiness;
import com.business.customviews.CardItemListHeaderView;
import com.ralvenex.business.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** J14: the me tab (FgUserCenterNew). */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * Runs after every test so screens one test opened do not carry over into the next.
     */
    @After
    public void closeScreens() {
        AppRun.closeAll();
    }

    /** Logged-in panel with nickname, company, job and no badge; opened on another tab first; logged-out panel after logout. */
    @Test
    public void meTabShowsTheUserThenTheLoggedOutPanel() throws Exception {
        // This first main screen only serves to log in; the screen checked below is a second main
        // screen started from an intent, and 0 points means no membership.
        String name = loggedIn(AppRun.launch(), 0);

        // As in a fresh process opened from a chat notification: the card tab (and its header) was never made.
        ReflectionHelpers.setStaticField(CardItemListHeaderView.class, "tv_mark", null);
        // The WILLTAB extra opens the new main screen on the chat tab, so the me tab is reached by
        // a click instead of being the starting tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActMain.class);
        intent.putExtra(ActMain.ToTab.WILLTAB, ActMain.ToTab.rb_chat);
        Activity main = AppRun.start(intent);
        AppRun.click(main, R.id.rb_user_center);

        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_usercenter_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_usercenter_unlogin).getVisibility());
        // Name, company and job come from the server record loggedIn wrote, so they must equal the
        // name, "co"+name and "engineer" set there.
        assertEquals(name, text(main, R.id.tv_usercenter_username));
        assertEquals("co" + name, text(main, R.id.tv_usercenter_company));
        assertEquals("engineer", text(main, R.id.tv_usercenter_job));
        // The account was given no membership, so the VIP badge stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.img_usercenter_vip).getVisibility());

        AppRun.click(main, R.id.btn_userinfo_modify);
        Activity mine = AppRun.next(main);
        AppRun.click(mine, R.id.mine_out_login_btn);
        // Logout asks for confirmation; pressing the positive button of the latest dialog confirms
        // it, and idling lets the logout work finish before main is resumed to redraw the tab.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        AppRun.resume(main);
        assertEquals(View.GONE, main.findViewById(R.id.layout_usercenter_login).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_usercenter_unlogin).getVisibility());
    }

    /** Logs a fresh account in from the me tab, its server record made first (company "co"+name, job engineer, these points); returns its name. */
    static String loggedIn(Activity main, int points) throws Exception {
        String name = AppRun.uniqueName("m");
        String esId = AppRun.newAccount(name, "pw1234");
        final String company = "co" + name;
        AppRun.server("user/registSecretUser.e?esId=" + esId);
        AppRun.server("user/updatePresonalData.e?occupation=engineer&companyName=" + company + "&esId=" + esId);
        AppRun.server("user/addPoint.e?amount=" + points + "&esId=" + esId);
        AppRun.click(main, R.id.rb_user_center);
        AppRun.click(main, R.id.btn_usercenter_login);
        final Activity login = AppRun.next(main);
        AppRun.type(login, R.id.uc_login_access, name);
        AppRun.type(login, R.id.uc_login_pwd, "pw1234");
        AppRun.click(login, R.id.uc_login_login_btn);
        // The wait ends only when the session user carries the company written on the server and
        // the login screen is finishing, so the profile data has loaded and not just the password
        // been accepted.
        AppRun.waitFor("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return company.equals(EsBusiness.getJUser().getCompany()) && login.isFinishing();
            }
        });
        // The login screen's result is passed to main with 100 and main is resumed, which lets the
        // me tab redraw for the new user.
        AppRun.returnResult(login, main, 100);
        AppRun.resume(main);
        AppRun.waitDialogClosed(); // the card folder's
        return name;
    }

    /** The logged-in user's record on the server. */
    static JSONObject serverUser() throws Exception {
        // Looks the record up by the current session's esid and returns only its "data" object,
        // from which tests read fields such as integration and memberLevel.
        return new JSONObject(AppRun.server("user/findUser.e?esId=" + EsBusiness.authBean.getEsid())).getJSONObject("data");
    }

    /**
     * Casts to TextView, so the id must name a TextView in the activity's current layout; a
     * missing id throws NullPointerException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
