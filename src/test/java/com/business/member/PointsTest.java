/*
 * Checks the points features reached from the logged-in main screen: the gift bag, the points
 * exchange screen and the earn-points tasks. Each test launches the main screen, logs a fresh
 * account in through MeTabTest.loggedIn with a chosen starting balance, drives the screens, and
 * compares what a view shows, what the session user holds and what the server record says. Server
 * replies arrive asynchronously, so waitForText polls either a view or, with id -1, the session
 * user's points until the expected text appears.
 */
package com.business.member;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.business.AppRun;
import com.business.activity.ActMain;
import com.business.app.EsBusiness;
import com.hyphenate.chat.EMClient;
import com.ralvenex.business.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.business.member.MeTabTest.loggedIn;
import static com.business.AppRun.server;
import static com.business.member.MeTabTest.serverUser;
import static com.business.member.MeTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J15 gift bag, J16 points exchange, J17 earning points. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    @After
    public void closeScreens() {
        AppRun.closeAll();
    }

    /** J15: +50 once; a second claim shows the server's reason and adds nothing. */
    @Test
    public void giftBagGivesFiftyPointsOnce() throws Exception {
        ActMain main = AppRun.launch();
        loggedIn(main, 0);
        AppRun.click(main, R.id.btn_buy_gift);
        AppRun.waitForToast("领取成功，获得50积分！");
        // Id -1 polls the balance held by the session user rather than a view, because the gift
        // bag is claimed from the main screen.
        waitForText(main, -1, "50");

        AppRun.click(main, R.id.btn_buy_gift);
        AppRun.waitForToast("您已经领取过礼包了");
        // The refused second claim must leave the server balance at the 50 from the first claim.
        assertEquals(50, serverUser().getInt("integration"));
    }

    /** J16: with too few points the code's toast and no call; an exchange with enough lowers them and says so; a failed one says so. */
    @Test
    public void exchangeLowersPointsOrRefusesTooFew() throws Exception {
        ActMain main = AppRun.launch();
        // Starting at 11500 means exchange 2 is affordable and costs 10000 (11500 - 10000 = 1500,
        // checked below), while exchange 3 is refused.
        loggedIn(main, 11500);
        AppRun.click(main, R.id.btn_charge_jifen);
        Activity charge = AppRun.next(main);
        assertEquals("11500", text(charge, R.id.integration_value));

        AppRun.click(charge, R.id.act_btn_charge_jifen_3);
        // The refusal toast is read at once, with no wait, since it is decided on the screen
        // without a server call.
        assertEquals("积分不足，无法兑换", ShadowToast.getTextOfLatestToast());
        AppRun.click(charge, R.id.act_btn_charge_jifen_2);
        AppRun.waitForToast("兑换成功，请联系客服领取！");
        assertEquals("1500", text(charge, R.id.integration_value));
        assertEquals(1500, serverUser().getInt("integration"));

        // Issue 19 (38): the network fails during the exchange
        AppRun.serverDown();
        // With the server down, exchange 1 must end in the failure toast.
        AppRun.click(charge, R.id.act_btn_charge_jifen_1);
        AppRun.waitForToast("兑换失败！");
    }

    /** J17: the three tasks; task 1 (camera, after the permission prompt) and task 2 (friend request) become claimable; claiming adds the points. */
    @Test
    public void tasksBecomeClaimableAndClaimingAddsPoints() throws Exception {
        ActMain main = AppRun.launch();
        // The friend exists both on the app server and as a chat account keyed by its esId, so the
        // friend request in task 2 has a real target.
        String friend = AppRun.newAccount(AppRun.uniqueName("fr"), "pw1234");
        server("user/registSecretUser.e?esId=" + friend);
        EMClient.getInstance().createAccount(friend, "123456");
        loggedIn(main, 0);
        AppRun.click(main, R.id.btn_earn_jifen);
        Activity earn = AppRun.next(main);
        // The task rows are filled in after the screen opens, so the test waits for the third
        // title before reading each row as "title score button".
        waitForText(earn, R.id.act_tv_earn_jifen_title_3, "下载应用");
        assertEquals("拍摄名片 +100 获取", row(earn, R.id.act_tv_earn_jifen_title_1, R.id.act_tv_earn_jifen_score_1,
                R.id.act_btn_earn_jifen_1));
        assertEquals("添加好友 +100 获取", row(earn, R.id.act_tv_earn_jifen_title_2, R.id.act_tv_earn_jifen_score_2,
                R.id.act_btn_earn_jifen_2));
        assertEquals("下载应用 +200 获取", row(earn, R.id.act_tv_earn_jifen_title_3, R.id.act_tv_earn_jifen_score_3,
                R.id.act_btn_earn_jifen_3));

        // Task 1 when the camera permission has to be asked for first (request 444).
        Shadows.shadowOf(earn.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        AppRun.click(earn, R.id.act_btn_earn_jifen_1);
        // 444 is the request code the earn screen uses for the camera permission; the test grants
        // it and then calls onRequestPermissionsResult itself, since Robolectric does not deliver
        // the answer.
        assertEquals(444, Shadows.shadowOf(earn).getLastRequestedPermission().requestCode);
        Shadows.shadowOf(earn.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        earn.onRequestPermissionsResult(444, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting opens the card-adding screen; saving a named card completes task 1, after which
        // the earn screen's button shows the claim label.
        Activity camera = AppRun.next(earn);
        AppRun.type(camera, R.id.act_add_connection_name, AppRun.uniqueName("card"));
        AppRun.click(camera, R.id.act_add_connection_ok);
        // The earn screen is still alive under the card screen, so its button updates without
        // reopening it.
        waitForText(earn, R.id.act_btn_earn_jifen_1, "领取");

        AppRun.click(earn, R.id.act_btn_earn_jifen_2);
        Activity add = AppRun.next(earn);
        AppRun.type(add, R.id.act_addfriends_friendname_edittext, friend);
        AppRun.click(add, R.id.act_addfriends_button);
        // Sending a friend request to the friend's esId completes task 2 the same way.
        waitForText(earn, R.id.act_btn_earn_jifen_2, "领取");

        // Claiming task 1 adds its 100 points: the balance goes from 0 to 100 on screen and on the
        // server, and the button turns to the claimed label and is disabled.
        AppRun.click(earn, R.id.act_btn_earn_jifen_1);
        AppRun.waitForToast("领取成功，积分已增加！");
        assertEquals("已领取", text(earn, R.id.act_btn_earn_jifen_1));
        assertFalse(earn.findViewById(R.id.act_btn_earn_jifen_1).isEnabled());
        assertEquals("100", text(earn, R.id.integration_value));
        assertEquals(100, serverUser().getInt("integration"));
    }

    /**
     * Joins the title, score and button texts with single spaces, giving strings like the "+100"
     * rows asserted above.
     */
    private static String row(Activity earn, int title, int score, int button) {
        return text(earn, title) + " " + text(earn, score) + " " + text(earn, button);
    }

    /** Waits until the view shows the text (id -1: the user's points as the app holds them). */
    private static void waitForText(final Activity activity, final int id, final String expected) {
        AppRun.waitFor(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Evaluated on every poll, so the view or session user is read fresh each time;
                // the comparison is exact, with no trimming.
                return expected.equals(id == -1 ? EsBusiness.getJUser().getIntegration() : text(activity, id));
            }
        });
    }
}
