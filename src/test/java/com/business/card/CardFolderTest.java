/*
 * Tests the card folder end to end under Robolectric: the card tab's list of saved contacts,
 * adding a card from the camera screen, editing, deleting and sharing from the card manager, the
 * paged recommended list, the privacy switches, and the membership prompt for non-members. Most
 * tests log a fresh account in through logIn, which first seeds contacts on the server
 * replacement, then check three places: the folder's ListView, the ".info" file read by folder(),
 * and the server's copy from savedOnServer(). Member-only actions need becomeMember() after login,
 * and every step the app answers asynchronously is waited for rather than asserted at once.
 */
package com.business.card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.business.AppRun;
import com.business.activity.ActMain;
import com.business.activity.UserVipDescription;
import com.business.app.EsBusiness;
import com.business.constants.Constant;
import com.business.customviews.AutoListView;
import com.business.model.CardFriendsItem;
import com.business.utils.HttpUtils;
import com.business.utils.InputUtil;
import com.business.utils.UserManager;
import com.easou.sso.sdk.RegisterAPI;
import com.easou.sso.sdk.service.RequestInfo;
import com.ralvenex.business.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The card folder (J20-J24, J26, J27): FgCard, the camera screen, the card manager, the recommended list. */
@RunWith(RobolectricTestRunner.class)
public class CardFolderTest {

    @After
    public void closeScreens() {
        AppRun.closeAll();
    }

    /**
     * The membership prompt's text for the card manager and for adding from the recommended list,
     * checked by assertPrompt.
     */
    private static final String TIPS = "主人，您需要升级才能获得此新能力哦，请点击如下按钮进行升级！";

    @Test
    public void folderShowsTheSavedContactsAfterLogin() throws Exception {
        ActMain main = AppRun.launch();
        // Before login the count is 0 and the list is hidden.
        assertEquals("0", text(main, R.id.act_mycard_card_num));
        assertFalse(main.findViewById(R.id.act_card_list).isShown());

        logIn(main, "张三", "李四");
        // Two seeded contacts plus the user's own card make 3.
        assertEquals("3", text(main, R.id.act_mycard_card_num)); // my own card counts too
        ListView list = (ListView) main.findViewById(R.id.act_card_list);
        assertEquals(3, list.getAdapter().getCount()); // my card's header and the two contacts
        // Position 2 is the second contact, since position 0 is the user's own card.
        assertEquals("李四", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.act_card_name)).getText());
    }

    @Test
    public void addsAContactFromTheCameraScreen() throws Exception {
        ActMain main = logIn(AppRun.launch());
        // The test picture is not recognised, so the failure toast comes first and the fields are
        // filled by hand.
        Activity camera = takePhoto(main);
        AppRun.waitForToast("识别失败，请重试或手动添加！");
        // An empty name is refused with a toast before anything is saved.
        AppRun.click(camera, R.id.act_add_connection_ok);
        assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
        AppRun.type(camera, R.id.act_add_connection_name, "王五");
        AppRun.type(camera, R.id.act_add_connection_telephone, "13800000001");
        AppRun.click(camera, R.id.act_add_connection_ok);
        assertTrue(camera.isFinishing());
        waitForAdded(main);
        // Own card plus the new one make 2, and the card is both in ".info" and on the server with
        // its phone number.
        assertEquals("2", text(main, R.id.act_mycard_card_num));
        assertEquals("王五", folder().get(0).getName());
        assertEquals("13800000001", savedOnServer().getJSONObject(0).getString("mobile"));

        // A second card with the same name is refused as a duplicate, leaving the folder at one
        // card.
        camera = takePhoto(main);
        AppRun.type(camera, R.id.act_add_connection_name, "王五");
        AppRun.click(camera, R.id.act_add_connection_ok);
        AppRun.waitForToast("该人脉已添加，无需再次添加！");
        assertEquals(1, folder().size());
    }

    @Test
    public void memberEditsAndDeletesASavedContact() throws Exception {
        ActMain main = logIn(AppRun.launch(), "赵六", "钱七");
        // Editing and deleting are member-only, so membership comes before the manager is opened.
        becomeMember();
        Activity manager = openRow(main, 0);
        AppRun.click(manager, R.id.act_pop_view_card_layout_edit);
        assertEquals("赵六", text(manager, R.id.act_pop_view_card_modify_name));
        AppRun.type(manager, R.id.act_pop_view_card_modify_occupation, "总监");
        AppRun.click(manager, R.id.act_pop_view_card_ok_btn);
        assertTrue(manager.isFinishing());
        // The edit shows in ".info" at once; the server's copy arrives later and is waited for.
        assertEquals("总监", folder().get(0).getOccupation());
        AppRun.waitFor("the server's copy", () -> "总监".equals(savedOnServer().getJSONObject(0).getString("occupation")));

        // Row 1 is the second contact; delete then OK removes it locally, and the server follows
        // later.
        manager = openRow(main, 1);
        AppRun.click(manager, R.id.act_pop_view_card_layout_delete);
        AppRun.click(manager, R.id.act_pop_view_card_ok_btn);
        assertEquals(1, folder().size());
        assertEquals("赵六", folder().get(0).getName());
        AppRun.waitFor("the server's delete", () -> savedOnServer().length() == 1);
    }

    @Test
    public void sharesMyCardThroughTheChooser() throws Exception {
        ActMain main = logIn(AppRun.launch());
        AppRun.click(main, R.id.act_card_user_share);
        Activity manager = AppRun.next(main);
        AppRun.click(manager, R.id.act_pop_view_card_layout_share);
        // Sharing starts a chooser that wraps an ACTION_SEND whose text carries the user's esid.
        Intent chooser = Shadows.shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("我的约秘ID是" + EsBusiness.authBean.getEsid()));
    }

    @Test
    public void recommendedListPagesAndAMemberAddsOne() throws Exception {
        // The tag makes the names unique to this run, since other tests' cards share the server
        // replacement.
        String tag = AppRun.uniqueName("荐");
        // Twelve cards saved by another user; the list is newest first, so row 0 is tag + 12.
        for (int i = 1; i <= 12; i++) { // saved by other users, newest first on the list
            serverCall("conn/add.e", "userId", "other", "name", tag + i, "occupation", "顾问");
        }
        ActMain main = logIn(AppRun.launch());
        becomeMember();
        AppRun.click(main, R.id.act_card_img_renmai);
        Activity screen = AppRun.next(main);
        AutoListView list = (AutoListView) screen.findViewById(R.id.act_connection_list);
        // The first page holds 10 rows.
        waitForRows(list, 10);
        assertEquals(tag + 12, rowName(list, 0));

        // Lays the screen out 720 wide and 20000 tall so every row is on screen; an idle scroll
        // state then counts as resting at the end and loads the next page with the remaining 2.
        screen.getWindow().getDecorView().measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY));
        screen.getWindow().getDecorView().layout(0, 0, 720, 20000);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // stopped at the end
        waitForRows(list, 12);
        assertEquals(tag + 1, rowName(list, 11));

        serverCall("conn/add.e", "userId", "other", "name", tag + 13);
        long t = SystemClock.uptimeMillis();
        // A pull down: finger down at y 10, moving to 30 and 1000, then up at 1000; the refresh
        // reloads a first page of 10 headed by the new card 13.
        int[][] pull = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 30}, {MotionEvent.ACTION_MOVE, 1000},
                {MotionEvent.ACTION_UP, 1000}};
        for (int[] event : pull) {
            list.onTouchEvent(MotionEvent.obtain(t, t, event[0], 100, event[1], 0));
        }
        AppRun.waitFor("the refreshed first page", () -> rowCount(list) == 10);
        assertEquals(tag + 13, rowName(list, 0));

        // Position 1 is the first row after the header, card 13, and its add button saves it to
        // the folder.
        list.getAdapter().getView(1, null, list).findViewById(R.id.act_my_connection_add).performClick();
        waitForAdded(main);
        assertEquals(tag + 13, folder().get(0).getName());
    }

    @Test
    public void memberSwitchesThePrivacySettings() throws Exception {
        ActMain main = logIn(AppRun.launch());
        becomeMember();
        AppRun.click(main, R.id.act_card_img_xinxi_baomi);
        Activity privacy = AppRun.next(main);
        TextView personal = (TextView) privacy.findViewById(R.id.pop_view_personal_tv);
        // Black shows the setting off; the blue #22a8fd shows it on.
        assertEquals(Color.BLACK, personal.getCurrentTextColor());
        AppRun.click(privacy, R.id.pop_view_personal_btn);
        AppRun.waitForToast("设置成功！");
        assertEquals(Color.parseColor("#22a8fd"), personal.getCurrentTextColor());
        // Clearing the toasts makes each later wait see its own success toast, not the previous
        // one.
        ShadowToast.reset();
        AppRun.click(privacy, R.id.pop_view_card_btn);
        AppRun.waitForToast("设置成功！");
        ShadowToast.reset();
        AppRun.click(privacy, R.id.pop_view_personal_btn);
        AppRun.waitForToast("设置成功！");
        // After personal on, card on, personal off, the server holds personalConfident 0 and
        // cardHolderConfident 1.
        JSONObject user = serverCall("user/findUser.e", "esId", EsBusiness.authBean.getEsid()).getJSONObject("data");
        assertEquals("0", user.getString("personalConfident"));
        assertEquals("1", user.getString("cardHolderConfident"));
        assertEquals(Color.BLACK, personal.getCurrentTextColor());
    }

    @Test
    public void nonMemberGetsTheMembershipPromptFromEachMembersOnlyAction() throws Exception {
        ActMain main = logIn(AppRun.launch(), "周九");
        // Every member-only entry in turn: the card manager of a saved row, the card privacy
        // switch, the sync button, and the add button of the recommended list.
        assertPrompt(openRow(main, 0), TIPS);

        AppRun.click(main, R.id.act_card_img_xinxi_baomi);
        Activity privacy = AppRun.next(main);
        AppRun.click(privacy, R.id.pop_view_card_btn);
        assertPrompt(privacy, "主人，您还没有开通保密的能力哦，请点击如下按钮进行升级！");

        AppRun.click(main, R.id.act_card_img_renmai_tongbu);
        Activity sync = AppRun.next(main);
        AppRun.click(sync, R.id.act_pop_view_btn_2);
        assertPrompt(sync, "主人，您还没有开通同步的能力哦，请点击如下按钮进行升级！");

        AppRun.click(main, R.id.act_card_img_renmai);
        Activity recommended = AppRun.next(main);
        AutoListView list = (AutoListView) recommended.findViewById(R.id.act_connection_list);
        waitForRows(list, 1);
        list.getAdapter().getView(1, null, list).findViewById(R.id.act_my_connection_add).performClick();
        AppRun.idle();
        // On the recommended list the add button opens a prompt screen of its own instead of
        // adding.
        assertPrompt(AppRun.next(recommended), TIPS);
    }

    /** A card added on this device is the server's too: a member's edit of it reaches the server. */
    @Test
    public void aCardAddedHereIsEditedOnTheServer() throws Exception {
        ActMain main = logIn(AppRun.launch());
        becomeMember();
        Activity camera = takePhoto(main);
        AppRun.type(camera, R.id.act_add_connection_name, "何十一");
        AppRun.click(camera, R.id.act_add_connection_ok);
        // After the add the folder is read back from the server, so the card carries the server's
        // id the edit needs.
        waitForAdded(main);
        Activity manager = openRow(main, 0);
        AppRun.click(manager, R.id.act_pop_view_card_layout_edit);
        AppRun.type(manager, R.id.act_pop_view_card_modify_company, "某公司");
        AppRun.click(manager, R.id.act_pop_view_card_ok_btn);
        AppRun.waitFor("the server's copy", () -> "某公司".equals(savedOnServer().getJSONObject(0).getString("companyName")));
    }

    /** Logged in, the folder never fetched (login from another tab, the app started again): a card is added to it. */
    @Test
    public void addsACardToAFolderNeverFetched() throws Exception {
        String name = AppRun.uniqueName("card");
        AppRun.newAccount(name, "pwd123");
        // The login happens on a first launch, so this ActMain starts logged in with the folder
        // never fetched; its count of 1 is only the user's own card.
        AppRun.launch();
        AppRun.logIn(name, "pwd123");
        ActMain main = AppRun.launch();
        assertEquals("1", text(main, R.id.act_mycard_card_num));
        Activity camera = takePhoto(main);
        AppRun.type(camera, R.id.act_add_connection_name, "吕十二");
        AppRun.click(camera, R.id.act_add_connection_ok);
        waitForAdded(main);
        assertEquals("吕十二", folder().get(0).getName());
    }

    /** Issue 11: the card manager's "我的人脉" opens the list in adding mode, as the folder's own button does. */
    @Test
    public void addingFromTheCardManagersListAddsAndKeepsTheEditedRow() throws Exception {
        ActMain main = logIn(AppRun.launch(), "孙八");
        String name = AppRun.uniqueName("荐");
        serverCall("conn/add.e", "userId", "other", "name", name);
        becomeMember();
        Activity manager = openRow(main, 0);
        // The manager's list button must open the recommended list in adding mode.
        AppRun.click(manager, R.id.act_pop_view_card_layout_new_renmai);
        Activity screen = AppRun.next(manager);
        AutoListView list = (AutoListView) screen.findViewById(R.id.act_connection_list);
        waitForRows(list, 1);
        list.getAdapter().getView(1, null, list).findViewById(R.id.act_my_connection_add).performClick();
        waitForAdded(main);
        // Row 0 still holds the contact opened for editing, and the added card follows it.
        assertEquals("孙八", folder().get(0).getName());
        assertEquals(name, folder().get(1).getName());
    }

    // ---- helpers shared by the card tests ----

    /** Logs a fresh account in from the me tab, as a user does, with these contacts saved on the server. */
    static ActMain logIn(ActMain main, String... savedContacts) throws Exception {
        String name = AppRun.uniqueName("card");
        // Registers through the SDK, then seeds each contact on the server under the new esid
        // before the login, so the login's first fetch already finds them.
        String esid = RegisterAPI.registByName(name, "pwd123", true, null, new RequestInfo(),
                RuntimeEnvironment.getApplication()).getResult().getEsid();
        for (String contact : savedContacts) { // saved on another device
            serverCall("conn/add.e", "userId", esid, "name", contact, "occupation", "经理", "mobile", "139");
        }
        AppRun.click(main, R.id.rb_user_center);
        AppRun.click(main, R.id.btn_usercenter_login);
        Activity login = AppRun.next(main);
        AppRun.type(login, R.id.uc_login_access, name);
        AppRun.type(login, R.id.uc_login_pwd, "pwd123");
        AppRun.click(login, R.id.uc_login_login_btn);
        // logged in, with the user's data read from the server (".uInfo")
        AppRun.waitFor("login", () -> login.isFinishing() && EsBusiness.isLogin
                && new File(Environment.getExternalStorageDirectory(), ".uInfo").exists());
        // The result goes back with code 100, then the card tab is opened; the wait ends once the
        // folder list has an adapter.
        AppRun.returnResult(login, main, 100);
        AppRun.click(main, R.id.rb_card);
        AppRun.waitFor("the folder", () -> ((ListView) main.findViewById(R.id.act_card_list)).getAdapter() != null);
        return main;
    }

    /** Makes the logged-in user a member as a paid order does (the server's payment notice, the user read again). */
    static void becomeMember() {
        // A payment notice for this esid; membership counts only once the app's user reads back
        // memberFlag 1.
        UserManager.reqService(Constant.getServerUrl() + "user/payNotify.e", null, EsBusiness.authBean.getEsid(), "10");
        AppRun.waitFor("membership", () -> "1".equals(EsBusiness.getJUser().getMemberFlag()));
    }

    /** Waits until a card is added and the folder shows the cards read again from the server (with their ids). */
    static void waitForAdded(ActMain main) {
        ListView list = (ListView) main.findViewById(R.id.act_card_list);
        // A new adapter is the sign that the folder was read again, so the one before the add is
        // kept for comparison.
        ListAdapter before = list.getAdapter();
        AppRun.waitForToast("添加人脉成功！");
        AppRun.waitFor("the folder from the server", () -> list.getAdapter() != before);
        for (CardFriendsItem card : folder()) {
            // Every card must carry a connection id, which the folder only has after the read from
            // the server.
            assertNotNull(card.getName(), card.getConnectionId());
        }
    }

    /** Taps the edit button of a row of the folder and returns the screen it opens. */
    static Activity openRow(ActMain main, int row) {
        ListView list = (ListView) main.findViewById(R.id.act_card_list);
        // row + 1 skips the header with the user's own card.
        list.getAdapter().getView(row + 1, null, list).findViewById(R.id.act_card_edit).performClick();
        AppRun.idle();
        return AppRun.next(main);
    }

    /** Opens the camera screen from the bottom bar; the camera app returns a picture. */
    static Activity takePhoto(ActMain main) throws Exception {
        // The camera is made ready before the click, and the picture is taken only once the camera
        // screen is open.
        AppRun.cameraReady();
        AppRun.click(main, R.id.btn_take_photo);
        Activity camera = AppRun.next(main);
        AppRun.takePicture(camera);
        return camera;
    }

    /** The prompt shows its text and only the upgrade button, which opens the membership page. */
    static void assertPrompt(Activity prompt, String text) {
        assertEquals(text, text(prompt, R.id.act_pop_view_message));
        // The other button and the card layout are hidden, leaving only the upgrade button, which
        // finishes the prompt and starts UserVipDescription.
        assertFalse(prompt.findViewById(R.id.act_pop_view_btn_1).isShown());
        assertFalse(prompt.findViewById(R.id.pop_view_card_layout).isShown());
        AppRun.click(prompt, R.id.act_pop_view_btn_3);
        assertTrue(prompt.isFinishing());
        assertEquals(UserVipDescription.class.getName(),
                Shadows.shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
    }

    static int rowCount(AutoListView list) {
        // The list wraps its rows in a HeaderViewListAdapter; counting the wrapped adapter leaves
        // the header and footer out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    static String rowName(AutoListView list, int row) {
        // row + 1 skips the list's header.
        return ((TextView) list.getAdapter().getView(row + 1, null, list)
                .findViewById(R.id.act_my_connection_name)).getText().toString();
    }

    /** Waits until the list shows at least this many rows. */
    static void waitForRows(AutoListView list, int rows) {
        AppRun.waitFor(rows + " rows", () -> rowCount(list) >= rows);
    }

    /** The folder as saved in ".info". */
    static List<CardFriendsItem> folder() {
        // Reads the card list saved under ".info" on the SD card.
        return new InputUtil<CardFriendsItem>().readListFromSdCard(".info");
    }

    /** The user's connections as the server holds them. */
    static JSONArray savedOnServer() throws Exception {
        return serverCall("conn/selectUserConnByUserId.e", "userId", EsBusiness.authBean.getEsid()).getJSONArray("rows");
    }

    /** A call to the server replacement, as another device or user makes it. */
    static JSONObject serverCall(String path, String... keyValues) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        // keyValues alternate key and value, so its length must be even; an odd length throws at
        // the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // A GET with the pairs as parameters; the reply is parsed as one JSON object.
        return new JSONObject(HttpUtils.req(Constant.getServerUrl() + path, null, params, "GET"));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
