/*
 * Covers start-up and the main screen: the splash countdown and skip, what the application sets
 * up, the tab fragments, the camera and back buttons, connectivity changes and the camera
 * permission path. setNetwork and info replace the connectivity manager's network entries and
 * broadcast the change, while shown and child look up a fragment of a given type in an activity or
 * a parent fragment and assert it is visible or has a view. The launcher test also checks that a
 * chat message sent to a user who is not logged in is shown as a notification when that user logs
 * in again.
 */
package com.business.start;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.business.AppRun;
import com.business.activity.ActMain;
import com.business.activity.AdvertisementActivity;
import com.business.activity.StartCameraActivity;
import com.business.app.EsBusiness;
import com.business.fragments.FgCard;
import com.business.fragments.FgChat;
import com.business.fragments.FgChatContactPersons;
import com.business.fragments.FgChatFriends;
import com.business.fragments.FgChatGroup;
import com.business.fragments.FgChatMessage;
import com.business.fragments.FgChatMyChatRooms;
import com.business.fragments.FgChatMyGroups;
import com.business.fragments.FgChatroom;
import com.business.fragments.FgUserCenterNew;
import com.business.model.Contract;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvenex.business.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void closeScreens() {
        AppRun.closeAll();
    }

    /** J1: the splash counts down and opens the main screen after 5 s, or at once on skip; the app is set up. */
    @Test
    public void launcherCountsDownToMainScreenOrSkips() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts whatever activity the launcher intent names, so the test drives the real entry
        // screen and not one picked by class.
        Activity splash = AppRun.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertNotNull(splash.findViewById(R.id.wel_top_img));
        TextView countdown = (TextView) splash.findViewById(R.id.wel_skip_countdown);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // After 3 s of the 5 s countdown the label may read 2 or 3 depending on where the ticks
        // fall, so both pass, and nothing may have started yet.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        int left = Integer.parseInt(countdown.getText().toString());
        assertTrue("countdown shows " + left, left >= 2 && left <= 3);
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
        // Two more seconds reach 5 s: the splash finishes and the screen it started is the main
        // screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        assertTrue(AppRun.next(splash) instanceof ActMain);

        Activity skipped = AppRun.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Skip starts the main screen at once; idling 6 s afterwards must start nothing more,
        // which would happen if the timed start were still pending.
        AppRun.click(skipped, R.id.wel_skip_btn);
        assertEquals(ActMain.class.getName(),
                Shadows.shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertNull("skip must cancel the timed start", Shadows.shadowOf(skipped).getNextStartedActivity());
        // Issue 19 (7): back on the splash leaves the app, and the timed start does not come after it
        org.robolectric.android.controller.ActivityController<AdvertisementActivity> backed =
                org.robolectric.Robolectric.buildActivity(AdvertisementActivity.class).setup();
        // A splash built directly, backed out of and destroyed must not start anything once 6 s
        // pass.
        backed.get().onBackPressed();
        backed.pause().stop().destroy();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertNull(Shadows.shadowOf(backed.get()).getNextStartedActivity());

        // EsBusiness.onCreate went all the way through
        assertTrue(app.getDatabasePath("notes-db").exists());
        assertNotNull(EsBusiness.daoSession.getFriendsDao());
        assertTrue(ImageLoader.getInstance().isInited());
        // The load record reaches the stub server asynchronously; the latest one must carry qn
        // "local" and this device's Android release.
        AppRun.waitFor("the app-load record", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Map<String, String>> logs = AppServer.loadLogs();
                return !logs.isEmpty() && "local".equals(logs.get(logs.size() - 1).get("qn"))
                        && android.os.Build.VERSION.RELEASE.equals(logs.get(logs.size() - 1).get("androidVersion"));
            }
        });

        // the chat listeners set up at start: a message that waited for its user is notified at login
        String to = AppRun.uniqueName("to"), from = AppRun.uniqueName("from");
        // Only the recipient's esId is needed as the message target; the sender only has to exist.
        String toId = AppRun.newAccount(to, "pass1234");
        AppRun.newAccount(from, "pass1234");
        // Logging in as the recipient and then as the sender means the message is sent while the
        // recipient is not the logged-in user; logging the recipient back in must deliver it.
        AppRun.logIn(to, "pass1234");
        AppRun.logIn(from, "pass1234");
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("hello", toId));
        AppRun.logIn(to, "pass1234");
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppRun.waitFor("the message notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(notifications).size() > 0;
            }
        });
        // The first notification's text must be the message body.
        assertEquals("hello", Shadows.shadowOf(notifications).getAllNotifications().get(0)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** J2: card tab first, each tab shows its fragment and views; camera needs a login; back asks. */
    @Test
    public void tabsCameraAndBack() throws Exception {
        ActMain main = AppRun.launch();
        // The card tab is checked at launch and its fragment starts with a card count of "0".
        assertTrue(((RadioButton) main.findViewById(R.id.rb_card)).isChecked());
        FgCard card = shown(main, FgCard.class);
        assertEquals("0", ((TextView) card.getView().findViewById(R.id.act_mycard_card_num)).getText().toString());

        AppRun.click(main, R.id.rb_chatroom);
        // The chatroom tab holds a group fragment flagged onlyChatRoom that shows its
        // not-logged-in panel; switching tabs hides the card fragment instead of removing it.
        FgChatroom room = shown(main, FgChatroom.class);
        FgChatGroup group = child(room, FgChatGroup.class);
        assertTrue(group.onlyChatRoom);
        assertEquals(View.VISIBLE, group.getView().findViewById(R.id.fg_chat_notlogin).getVisibility());
        child(group, FgChatMyChatRooms.class);
        assertTrue(card.isHidden());

        AppRun.click(main, R.id.rb_chat);
        FgChat chat = shown(main, FgChat.class);
        FgChatContactPersons persons = child(chat, FgChatContactPersons.class);
        assertNotNull(child(persons, FgChatMessage.class).getView().findViewById(R.id.fg_chat_message_recycleview));
        assertNotNull(child(persons, FgChatFriends.class).getView().findViewById(R.id.fg_chat_friends_lv));
        assertTrue(room.isHidden());
        ((RadioButton) chat.getView().findViewById(R.id.groupchat_radiobtn)).performClick();
        AppRun.idle();
        child(child(chat, FgChatGroup.class), FgChatMyGroups.class);
        assertTrue(persons.isHidden());

        AppRun.click(main, R.id.rb_user_center);
        FgUserCenterNew me = shown(main, FgUserCenterNew.class);
        assertEquals(View.VISIBLE, me.getView().findViewById(R.id.layout_usercenter_unlogin).getVisibility());

        // Logged out, the camera button only shows the login toast, starts nothing and leaves the
        // me tab visible.
        AppRun.click(main, R.id.btn_take_photo);
        assertTrue(ShadowToast.showedToast("请先登录！"));
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        assertTrue(me.isVisible());

        String name = AppRun.uniqueName("tab");
        AppRun.newAccount(name, "pass1234");
        AppRun.logIn(name, "pass1234");
        // After logging in, the same button starts the camera screen.
        AppRun.click(main, R.id.btn_take_photo);
        assertEquals(StartCameraActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Back on the main screen asks for confirmation in a dialog and does not finish the screen
        // yet.
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("退出约秘？", Shadows.shadowOf(dialog).getMessage().toString());
        assertFalse(main.isFinishing());
    }

    /** J3: connectivity changes reach the receiver: flag, toast, and the friend list reloads on reconnect. */
    @Test
    public void networkLossAndReconnect() throws Exception {
        ActMain main = AppRun.launch();
        String name = AppRun.uniqueName("net");
        AppRun.newAccount(name, "pass1234");
        AppRun.logIn(name, "pass1234");
        assertTrue(EsBusiness.isConnected);
        // With both mobile and wifi connected, isWifi stays false.
        setNetwork(true, true);
        assertFalse("mobile counts first", EsBusiness.isWifi);

        AppRun.click(main, R.id.rb_chat);
        FgChatFriends friends = child(child(shown(main, FgChat.class), FgChatContactPersons.class), FgChatFriends.class);
        View state = friends.getView().findViewById(R.id.lv_fg_chat_friend_loadstate);
        // Dropping both networks clears isConnected, shows the no-network toast and puts the
        // friend list into its visible failure state.
        setNetwork(false, false);
        assertFalse(EsBusiness.isConnected);
        assertTrue(ShadowToast.showedToast("网络不可用!"));
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals("网络连接失败", ((TextView) friends.getView().findViewById(R.id.tv_fg_chat_friend_loadstate)).getText());

        // while offline somebody becomes a friend on the server; reconnecting reloads the list
        final String friend = AppRun.uniqueName("friend");
        // The friendship is added only on the server, so the app can learn of it only through the
        // reload a reconnect triggers.
        AppRun.server("relationship/add.e?userId=" + EsBusiness.authBean.getEsid()
                + "&friendId=" + friend);
        // Wifi alone reconnects, setting both isConnected and isWifi; the wait polls
        // EsBusiness.contracts until the new friend's id appears, after which the load state must
        // be hidden.
        setNetwork(false, true);
        assertTrue(EsBusiness.isConnected);
        assertTrue(EsBusiness.isWifi);
        AppRun.waitFor("the friend list reload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Contract c : EsBusiness.contracts) {
                    if (friend.equals(c.getId())) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertEquals(View.GONE, state.getVisibility());
    }

    /** J2's camera button without the camera permission: asks for it, then opens the camera or says it was refused. */
    @Test
    public void cameraAsksForPermissionFirst() throws Exception {
        ActMain main = AppRun.launch();
        String name = AppRun.uniqueName("cam");
        AppRun.newAccount(name, "pass1234");
        AppRun.logIn(name, "pass1234");
        // With CAMERA denied, the camera button requests it with request code 222 instead of
        // opening the camera.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        AppRun.click(main, R.id.btn_take_photo);
        assertEquals(222, Shadows.shadowOf(main).getLastRequestedPermission().requestCode);
        // Popping this intent keeps the later null check about what the app itself starts.
        Shadows.shadowOf(main).getNextStartedActivity(); // the system's permission dialog

        // Answers are delivered by hand: a denial gives the refusal toast and starts nothing; a
        // grant on the same request code opens the camera screen.
        main.onRequestPermissionsResult(222, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.showedToast("您拒绝了获取摄像头权限,请手动获取或重装软件"));
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        main.onRequestPermissionsResult(222, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(StartCameraActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Replaces both network entries and then broadcasts CONNECTIVITY_ACTION so the app's receiver
     * reads them; idling runs the receiver and anything it posts before the caller asserts.
     */
    private static void setNetwork(boolean mobile, boolean wifi) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.idle();
    }

    /**
     * Maps the flag to CONNECTED or DISCONNECTED and passes it as isConnected too; the network is
     * always marked available, with subtype 0.
     */
    private static NetworkInfo info(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    }

    /**
     * Returns the first fragment of the type in the activity's support fragment manager and fails
     * unless it is visible; with no match it fails with "no " and the type name.
     */
    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment each : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(each)) {
                assertTrue(type.getSimpleName() + " shown", each.isVisible());
                return type.cast(each);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The same search in the parent's child fragment manager, but it requires a view instead of
     * visibility, so hidden children such as the contacts list can still be found.
     */
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment each : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(each)) {
                assertNotNull(each.getView());
                return type.cast(each);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + parent.getClass().getSimpleName());
    }
}
