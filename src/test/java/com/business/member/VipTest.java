/*
 * Covers buying membership and opening an ad page. A purchase goes from a plans screen or the me
 * tab's buy button to a confirm screen and then a payment screen whose WebView loads the payment
 * address; returnFromPayment then plays the page sending the browser to a status address, and the
 * stub pay server decides whether the trade counts as paid. A paid trade must update both the
 * server record and the session user and close the purchase screens, while an unpaid one must
 * leave a non-member. The ad test checks the same kind of web screen with its title bar shown.
 */
package com.business.member;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.business.AppRun;
import com.business.activity.ActMain;
import com.business.activity.UserBuyVipConfirm;
import com.business.app.EsBusiness;
import com.business.constants.Constant;
import com.ralvenex.business.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.PayServer;

import static com.business.member.MeTabTest.loggedIn;
import static com.business.member.MeTabTest.serverUser;
import static com.business.member.MeTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J18 buying VIP, J19 the ad page. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    @After
    public void closeScreens() {
        AppRun.closeAll();
    }

    /** J18: plans -> order -> payment page; a paid trade returned as success makes a VIP2 member, badge shown, no second order. */
    @Test
    public void paidOrderMakesAMember() throws Exception {
        ActMain main = AppRun.launch();
        loggedIn(main, 0);
        AppRun.click(main, R.id.rb_card);
        AppRun.click(main, R.id.act_card_img_vip);
        Activity plans = AppRun.next(main);
        // Choosing plan 2 and saving leads to the confirm screen priced at 20 per month, the same
        // amount sent as paidfee below.
        AppRun.click(plans, R.id.tv_title_vip_2);
        AppRun.click(plans, R.id.tab_bar_save);
        Activity confirm = AppRun.next(plans);
        assertEquals("20元/月", text(confirm, R.id.act_buy_vip_price));
        AppRun.click(confirm, R.id.act_buy_vip_confirm);
        Activity pay = AppRun.next(confirm);
        // The payment screen receives the trade id as an intent extra; the loaded address must be
        // the pay base URL plus that id and fee 20.
        String tradeId = pay.getIntent().getStringExtra("tradeId");
        assertEquals(Constant.getPayUrl() + "basePay/pay.e?tradeId=" + tradeId + "&paidfee=20",
                Shadows.shadowOf((WebView) pay.findViewById(R.id.web_pay_wv)).getLastLoadedUrl());
        // On the payment page the title bar is hidden; the ad page below expects it visible.
        assertEquals(View.GONE, pay.findViewById(R.id.main_tab_bar).getVisibility());

        // Marking the trade paid on the stub server before returning is what lets the app's trade
        // check succeed; the unpaid test leaves this step out.
        PayServer.markPaid(tradeId);
        returnFromPayment(pay, "success");
        AppRun.waitForToast("支付成功");
        AppRun.waitFor("membership", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "VIP2".equals(EsBusiness.getJUser().getMemberLevel());
            }
        });
        assertEquals("VIP2", serverUser().getString("memberLevel"));
        // Success also closes the confirm and plans screens, not only the payment page.
        assertTrue(confirm.isFinishing() && plans.isFinishing());

        AppRun.resume(main);
        AppRun.click(main, R.id.rb_user_center);
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_usercenter_vip).getVisibility());
        // Once the user is VIP2, the plan 2 buy button only shows a toast and must not open a
        // confirm screen.
        AppRun.click(main, R.id.btn_buy_vip_2);
        assertEquals("您已经是VIP2会员，无需再次购买！", ShadowToast.getTextOfLatestToast());
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        // The next started intent may be null or some other screen; only a confirm screen would
        // mean a second order.
        assertTrue(next == null || !next.getComponent().getClassName().equals(UserBuyVipConfirm.class.getName()));
    }

    /** An unpaid trade returned as success leaves a non-member; a failed return says so. */
    @Test
    public void unpaidTradeLeavesANonMember() throws Exception {
        ActMain main = AppRun.launch();
        loggedIn(main, 0);
        AppRun.click(main, R.id.btn_buy_vip_1);
        Activity confirm = AppRun.next(main);
        assertEquals("10元/月", text(confirm, R.id.act_buy_vip_price));
        AppRun.click(confirm, R.id.act_buy_vip_confirm);
        returnFromPayment(AppRun.next(confirm), "success");
        // The trade check gives no toast on this path, so the test waits until no thread's stack
        // holds a frame of a nested class of UserManager, meaning the check has returned.
        AppRun.waitFor("the trade check", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement frame : stack) {
                        if (frame.getClassName().startsWith("com.business.utils.UserManager$")) {
                            return false;
                        }
                    }
                }
                return true;
            }
        });
        // Idling then runs whatever the check posted to the main thread before the toast and flags
        // are read.
        AppRun.idle();
        assertFalse(ShadowToast.showedToast("支付成功"));
        assertFalse(confirm.isFinishing());
        // memberFlag "0" on both the server and the session user means the unpaid trade gave no
        // membership.
        assertEquals("0", serverUser().getString("memberFlag"));
        assertEquals("0", EsBusiness.getJUser().getMemberFlag());

        // A second try from the same confirm screen, returned with a failed status, must show the
        // failure toast.
        AppRun.click(confirm, R.id.act_buy_vip_confirm);
        returnFromPayment(AppRun.next(confirm), "fail");
        AppRun.waitForToast("支付失败");
    }

    /** J19: an ad banner opens WebPayAct with its title bar on the ad address. */
    @Test
    public void adBannerOpensTheAdPage() throws Exception {
        ActMain main = AppRun.launch();
        loggedIn(main, 0);
        AppRun.click(main, R.id.btn_charge_jifen);
        Activity charge = AppRun.next(main);
        // The first ad banner opens the web screen with its title bar, the ad's name as title and
        // a fixed ad address.
        AppRun.click(charge, R.id.ad_view_1);
        Activity ad = AppRun.next(charge);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.main_tab_bar).getVisibility());
        assertEquals("咪咕阅读", text(ad, R.id.tab_bar_name));
        WebView web = (WebView) ad.findViewById(R.id.web_pay_wv);
        assertEquals("http://www.migu.cn/read.html", Shadows.shadowOf(web).getLastLoadedUrl());
        // Issue 19 (11): the page's alerts show in this screen's dialog
        Shadows.shadowOf(web).getWebChromeClient().onJsAlert(web, "http://www.migu.cn/read.html", "广告提示", null);
        // The page's alert must appear as the message of the latest dialog.
        assertEquals("广告提示", Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
                .getMessage().toString());
        // The title bar's back button finishes the ad screen.
        AppRun.click(ad, R.id.tab_bar_back);
        assertTrue(ad.isFinishing());
    }

    /** The payment page sends the browser to http://number.com/?status=..; the WebView asks its client, then loads it. */
    private static void returnFromPayment(Activity pay, String status) {
        WebView web = (WebView) pay.findViewById(R.id.web_pay_wv);
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        String url = "http://number.com/?status=" + status;
        // A false result means the client lets the WebView load the status address itself;
        // onPageStarted and onPageFinished are then called by hand because Robolectric's WebView
        // loads nothing.
        assertFalse(client.shouldOverrideUrlLoading(web, url));
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        AppRun.idle();
        // Either status must finish the payment screen.
        assertTrue(pay.isFinishing());
    }
}
