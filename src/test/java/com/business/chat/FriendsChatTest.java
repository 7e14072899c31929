/*
 * Robolectric tests of the chat tab: friend list, conversations, chat screen, chat settings,
 * friend requests, friend manager, profile and notifications. Each test creates fresh accounts
 * with users, then switches between them with as, which logs out through the me tab before the
 * next login, so one account's actions are checked from another's screens. Helpers reach screens
 * by clicking tabs and rows and taking the next started activity. They find rows by matching the
 * joined texts that texts builds from list children. main, names and ids are per-test state set by
 * users and read by every helper.
 */
package com.business.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.business.AppRun;
import com.business.activity.ActChat;
import com.business.activity.ActMain;
import com.business.activity.ActPopView;
import com.business.app.EsBusiness;
import com.business.customviews.ActChatMessageStateImageView;
import com.business.customviews.badgeview.BGABadgeRadioButton;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;
import com.ralvenex.business.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Chat with friends (J28-J36) from the app's start: accounts used in turn on the chat stand-in (one logs in,
 * acts, logs out through the me tab; the next logs in and sees it), through the chat tab's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsChatTest {

    /**
     * Password of every app account made by users; the chat service accounts get a separate fixed
     * one.
     */
    static final String PW = "pw1234";
    ActMain main;
    /**
     * Parallel arrays: names[i] is the login and nickname of account i, and ids[i] is its user id,
     * also used as its chat username.
     */
    String[] names, ids;

    @After
    public void closeScreens() {
        AppRun.closeAll();
    }

    /** J28: friends show A-Z under their letters, a Chinese nickname under its pinyin's; the side bar moves the list. */
    @Test
    public void friendListAToZWithSideBar() throws Exception {
        // Account 0 logs in; the other seven are its friends, named from prefixes chosen to fall
        // under different letters.
        users(true, false, "a", "张", "gus", "bob", "fay", "carl", "eve", "dan");
        as(0);
        ListView list = friendList();
        waitRow(list, names[5]);
        // texts joins shown strings with "|". The list opens with the manager row, then letter
        // headers: names[3] (prefix bob) under B and names[5] (prefix carl) under C.
        assertTrue(texts(list), texts(list).startsWith("好友管理|B|" + names[3] + "|C|" + names[5] + "|D|"));
        // row sees only the list's current children, so null here means names[1] sorts below the
        // visible part.
        assertNull(row(list, names[1]));
        View bar = main.findViewById(R.id.fg_chat_friend_sidrbar);
        // Touches the point 26.5/28 down the side bar, the middle of its 27th of 28 equal slots.
        // The line below expects that slot to be Z.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 26.5f / 28, 0));
        AppRun.idle();
        assertEquals("Z", ((TextView) main.findViewById(R.id.fg_chat_friend_dialog)).getText().toString());
        // The bar has scrolled the list to its end, where names[1] sits alone under Z.
        assertTrue(texts(list), texts(list).endsWith("|Z|" + names[1] + "|"));
    }

    /** J29: last message and unread count per friend, newest first, pinned on top; pin and delete. */
    @Test
    public void conversationsListPinAndDelete() throws Exception {
        users(true, false, "a", "b", "c");
        as(1);
        // b sends one message to a, and c sends two, so the unread counts differ.
        send(chatWith(0), "from b");
        as(2);
        Activity chat = chatWith(0);
        send(chat, "from c 1");
        send(chat, "from c 2");
        as(0);
        ListView list = conversations();
        waitRow(list, names[1]);
        // Each row reads unread count, name, last text. c's conversation, with 2 unread and the
        // newer message, comes before b's with 1.
        assertTrue(texts(list), texts(list).matches("2\\|" + names[2] + "\\|from c 2\\|.*\\|1\\|" + names[1] + "\\|from b\\|.*"));
        // Pinning b moves it above c despite c's newer message.
        popup(list, names[1], "置顶");
        assertTrue(texts(list), texts(list).startsWith("1|" + names[1] + "|"));
        popup(list, names[2], "删除");
        assertNull(row(list, names[2]));
        // Deleting removes the conversation from the chat SDK as well as from the list.
        assertNull(EMClient.getInstance().chatManager().getConversation(ids[2]));
    }

    /** J30: A's text shows with its state and reaches B (unread, notification); B answers; an empty text is not sent. */
    @Test
    public void sendAndReceive() throws Exception {
        users(true, false, "a", "b");
        as(0);
        Activity chat = chatWith(1);
        // A whitespace-only text must add no message row.
        send(chat, "  ");
        ListView list = (ListView) chat.findViewById(R.id.act_chat_listview);
        assertEquals(0, list.getAdapter().getCount());
        send(chat, "hello b");
        waitSent(list, "hello b");
        as(1);
        // B sees a's conversation with unread count 1 and the text.
        waitRow(conversations(), "1|" + names[0] + "|hello b|");
        assertTrue(notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("hello b"));
        waitRow(conversations(), names[0]).performClick();
        chat = AppRun.next(main);
        list = (ListView) chat.findViewById(R.id.act_chat_listview);
        waitRow(list, "hello b");
        send(chat, "hello a");
        waitSent(list, "hello a");
        as(0);
        waitRow(conversations(), names[1] + "|hello a|");
    }

    /** J31: history, do-not-disturb, blacklist (B's messages then fail), clear history, delete friend. */
    @Test
    public void chatSettings() throws Exception {
        // member is true because the blacklist opens only for members (see
        // blacklistForMembersOnly).
        users(true, true, "a", "b");
        as(0);
        ActChat chat = chatWith(1);
        send(chat, "one");
        waitSent((ListView) chat.findViewById(R.id.act_chat_listview), "one");
        AppRun.click(chat, R.id.act_chat_setting);
        Activity settings = AppRun.next(chat);
        AppRun.click(settings, R.id.act_chat_record_linearLayout);
        waitRow((ListView) AppRun.next(settings).findViewById(R.id.act_chat_record_listview), "one");
        AppRun.click(settings, R.id.act_chat_setting_nodisturb);
        assertTrue(((CheckBox) settings.findViewById(R.id.act_chat_setting_nodisturb)).isChecked());
        AppRun.click(settings, R.id.act_chat_shield_textview);
        positive();
        AppRun.waitForToast("加入成功");
        AppRun.click(settings, R.id.act_chat_deleterecord_textview);
        positive();
        // Delivers the settings screen's result code 1 to the chat, which reloads its list from
        // the now-empty conversation.
        AppRun.returnResult(settings, chat, 1);
        assertEquals(0, ((ListView) chat.findViewById(R.id.act_chat_listview)).getAdapter().getCount());
        assertNull(EMClient.getInstance().chatManager().getConversation(ids[1]).getLastMessage());
        AppRun.click(settings, R.id.act_chat_deletecontact_textview);
        positive();
        AppRun.waitForToast("删除成功");
        // After the friend is deleted, the same result makes the chat finish.
        AppRun.returnResult(settings, chat, 1);
        assertTrue(chat.isFinishing());
        waitFor("friend gone", () -> row(friendList(), names[1]) == null);
        as(1);
        waitRow(conversations(), names[0]).performClick();
        send(AppRun.next(main), "are you there");
        // B, blacklisted by a, gets the blacklist toast when sending.
        AppRun.waitForToast("您已被加入黑名单");
    }

    /** J32: a request to an existing user is sent and reaches them; the add screen's refusals. */
    @Test
    public void addFriendById() throws Exception {
        // friends is false, so a request can be sent to b.
        users(false, false, "a", "b");
        as(0);
        Activity add = addFriendScreen();
        AppRun.click(add, R.id.act_addfriends_button);
        assertTrue(ShadowToast.showedToast("好友名不能为空！"));
        addFriend(add, ids[0], "不能添加自己！！！");
        addFriend(add, "999999999", "用户id不存在");
        // Issue 20 (46): a user the server knows who has no chat account
        AppRun.server("user/registSecretUser.e?esId=888888888");
        // This id exists on the server but has no chat account, so the request fails with the
        // failure toast.
        addFriend(add, "888888888", "添加好友失败，请重试");
        addFriend(add, ids[1], "好友邀请已经发送");
        // Makes the pair friends on the server directly. Logging a in again reloads the list, and
        // the add screen then refuses b as already a friend.
        AppRun.server("relationship/add.e?userId=" + ids[0] + "&friendId=" + ids[1]);
        as(0);
        addFriend(addFriendScreen(), ids[1], "对方是您的好友，无法再次添加");
        as(1);
        waitRow(noticeList(noticesScreen()), ids[0] + "请求加你为好友");
    }

    /** J33: B declines, then accepts A's request: both lists show the other, the server keeps the pair; clear empties the list. */
    @Test
    public void acceptDeclineAndClearRequests() throws Exception {
        users(false, false, "a", "b");
        as(0);
        addFriend(addFriendScreen(), ids[1], "好友邀请已经发送");
        as(1);
        // B declines first; a must then see the decline notice.
        waitRow(noticeList(noticesScreen()), ids[0] + "请求加你为好友").findViewById(R.id.chatgroup_noticeitem_refuse_btn).performClick();
        as(0);
        waitRow(noticeList(noticesScreen()), ids[1] + "拒绝了你的好友请求");
        addFriend(addFriendScreen(), ids[1], "好友邀请已经发送");
        as(1);
        Activity notices = noticesScreen();
        ListView list = noticeList(notices);
        waitRow(list, ids[0] + "请求加你为好友").findViewById(R.id.chatgroup_noticeitem_accept_btn).performClick();
        // a single friend shows under its letter too
        waitRow(friendList(), names[0]);
        assertTrue(texts(friendList()).contains("|A|" + names[0] + "|"));
        AppRun.click(notices, R.id.friends_clear_notice_btn);
        positive();
        // The notices adapter is empty once clearing is confirmed.
        assertEquals(0, list.getAdapter().getCount());
        as(0);
        waitRow(friendList(), names[1]);
        // The accepted pair is stored by the server, checked through its friends query for a.
        assertTrue(AppRun.server("relationship/selectFriendsByUserId.e?userId=" + ids[0]).contains(ids[1]));
    }

    /** J34: deleting and blacklisting several friends through the picker, the blacklist and removing from it; the notice badges. */
    @Test
    public void friendManager() throws Exception {
        // A member with four friends: two to delete and two to blacklist.
        users(true, true, "a", "b", "c", "d", "e");
        as(0);
        Activity manager = managerScreen();
        AppRun.click(manager, R.id.chat_deletefriends_linearlayout);
        pick(AppRun.next(manager), names[1], names[2]);
        AppRun.waitForToast("删除成功");
        waitFor("deleted", () -> row(friendList(), names[1]) == null && row(friendList(), names[2]) == null);
        AppRun.click(manager, R.id.chat_friends_addblacklist_linearlayout);
        pick(AppRun.next(manager), names[3], names[4]);
        AppRun.waitForToast("已成功加入黑名单");
        AppRun.click(manager, R.id.chat_friends_showblacklist_linearlayout);
        ListView black = (ListView) AppRun.next(manager).findViewById(R.id.group_blacklist_listview);
        waitRow(black, names[4]);
        // Tapping d in the blacklist and confirming removes d; the SDK's blacklist then holds only
        // e.
        waitRow(black, names[3]).performClick();
        positive();
        AppRun.waitForToast("移除成功");
        assertNull(row(black, names[3]));
        assertEquals("[" + ids[4] + "]", EMClient.getInstance().contactManager().getBlackListUsernames().toString());
        as(1);
        // b, deleted by a, sees the new-notice row, the chat tab badge and the manager's
        // new-message text. Opening the notices removes that text.
        waitRow(friendList(), "好友管理|新通知|");
        assertTrue(badge(main.findViewById(R.id.rb_chat)));
        manager = managerScreen();
        assertTrue(texts(manager.getWindow().getDecorView()).contains("新消息"));
        AppRun.click(manager, R.id.chat_friends_notice_linearlayout);
        waitRow(noticeList(AppRun.next(manager)), "解除了与" + ids[0] + "的好友关系");
        assertFalse(texts(manager.getWindow().getDecorView()).contains("新消息"));
    }

    /** J35: a long press opens the profile (not the chat); a chat row opens it too; add friend and the blacklist toggle. */
    @Test
    public void contactDetail() throws Exception {
        users(true, false, "a", "b");
        as(1);
        send(chatWith(0), "hi a");
        as(0);
        View row = waitRow(friendList(), names[1]);
        // Empties the started-activity queue, so the peek below sees only what the press itself
        // started.
        drain(main);
        // A down, one second of main-looper time, then an up stamped 1000 ms later makes a long
        // press. It must show the profile question and start nothing.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("是否查看用户详情?", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull("the tap fired too", Shadows.shadowOf(main).peekNextStartedActivity());
        positive();
        Activity profile = AppRun.next(main);
        // b is already a friend, so the profile hides the add-friend button.
        assertEquals(View.GONE, profile.findViewById(R.id.btn_act_chat_contact_friend).getVisibility());
        AppRun.click(profile, R.id.btn_act_chat_contact_blacklist);
        positive();
        // The blacklist button's label flips with each confirmed toggle, which is what these waits
        // poll for.
        waitFor("blacklisted", () -> "移除黑名单".equals(text(profile, R.id.btn_act_chat_contact_blacklist)));
        assertTrue(EMClient.getInstance().contactManager().getBlackListUsernames().contains(ids[1]));
        AppRun.click(profile, R.id.btn_act_chat_contact_blacklist);
        positive();
        waitFor("removed", () -> "加入黑名单".equals(text(profile, R.id.btn_act_chat_contact_blacklist)));
        // no longer friends (the server drops the pair, as B's app has it do when A deletes B): the profile
        // opened from B's message in the chat offers to add B
        AppRun.server("relationship/delete.e?userId=" + ids[0] + "&friendId=" + ids[1]);
        as(0);
        // With the pair dropped on the server, the conversation row is matched by b's id.
        waitRow(conversations(), ids[1]).performClick();
        Activity chat = AppRun.next(main);
        waitRow((ListView) chat.findViewById(R.id.act_chat_listview), "hi a")
                .findViewById(R.id.act_chat_item_left_iamgeview_userhead).performClick();
        Activity stranger = AppRun.next(chat);
        assertEquals(ids[1], text(stranger, R.id.tv_act_contact_detail_id));
        AppRun.click(stranger, R.id.btn_act_chat_contact_friend);
        positive();
        AppRun.waitForToast("好友请求已经发送");
    }

    /** J36: notification 1 for a message opens ActMain on the chat tab; opening the chat cancels it; badges; do-not-disturb. */
    @Test
    public void notificationAndBadges() throws Exception {
        // flags of earlier tests in this JVM (kept in static fields and read back at start)
        EsBusiness.isNewFriendsMessage = false;
        EsBusiness.isNewGroupMessage = false;
        users(true, false, "a", "b");
        as(1);
        send(chatWith(0), "ping");
        as(0);
        // The activity intent wrapped in the notification's PendingIntent.
        Intent open = Shadows.shadowOf(notification().contentIntent).getSavedIntent();
        BGABadgeRadioButton tab = (BGABadgeRadioButton) main.findViewById(R.id.rb_chat);
        assertTrue(badge(tab));
        assertFalse(tab.isChecked());
        // main is already running, so the notification's intent reaches it through onNewIntent,
        // which must select the chat tab.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, open);
        AppRun.idle();
        assertTrue(tab.isChecked());
        assertTrue(badge(main.findViewById(R.id.friends_radiobtn)));
        // Notification 1 is gone by this point.
        assertNull(notifications().getNotification(1));
        send(chatWith(1), "pong");
        as(1);
        // Waits for a's reply to notify b before checking that opening the chat cancels it.
        notification();
        waitRow(conversations(), names[0]).performClick();
        ActChat chat = (ActChat) AppRun.next(main);
        assertNull(notifications().getNotification(1));
        chat.onBackPressed();
        AppRun.idle();
        // Leaving the chat clears the chat tab's badge.
        assertFalse(badge(tab));
        AppRun.click(chat, R.id.act_chat_setting);
        // Turns on do-not-disturb on b's side for a; a's next message must arrive with no
        // notification.
        AppRun.click(AppRun.next(chat), R.id.act_chat_setting_nodisturb);
        as(0);
        send(chatWith(1), "quiet");
        as(1);
        waitRow(conversations(), "quiet");
        assertNull(notifications().getNotification(1));
    }

    /** J28 gap: the text shown when friends failed to load at start is the one its retry tap checks. */
    @Test
    public void friendListRetryAfterFailedLoad() throws Exception {
        users(true, false, "a", "b");
        as(0);
        // Makes the friend list show its load failure. The finally block restores the static so
        // later tests load normally.
        EsBusiness.isLoadSuccess = false;
        try {
            friendList();
            TextView state = (TextView) main.findViewById(R.id.tv_fg_chat_friend_loadstate);
            assertEquals("好友信息加载失败，请点击重试", state.getText().toString());
            state.performClick();
            // The retry tap reloads the friends, and the state text becomes the loaded text.
            waitFor("reloaded", () -> "加载完毕".equals(state.getText().toString()));
            assertEquals(View.GONE, main.findViewById(R.id.lv_fg_chat_friend_loadstate).getVisibility());
            waitRow(friendList(), names[1]);
        } finally {
            EsBusiness.isLoadSuccess = true;
        }
    }

    /** J30 gap: pulls load older messages, the last finds none; what is sent afterwards still shows. */
    @Test
    public void pullForOlderMessages() throws Exception {
        users(true, false, "a", "b");
        as(0);
        Activity chat = chatWith(1);
        // 21 messages: one page shows 20, so exactly one older message is left for the first pull.
        for (int i = 0; i < 21; i++) {
            send(chat, "m" + i);
        }
        waitSent((ListView) chat.findViewById(R.id.act_chat_listview), "m20");
        as(1);
        waitRow(conversations(), names[0]).performClick();
        chat = AppRun.next(main);
        ListView list = (ListView) chat.findViewById(R.id.act_chat_listview);
        // First opening shows 20; the first pull adds the 21st, and the second finds nothing and
        // shows the no-more toast.
        assertEquals(20, list.getAdapter().getCount());
        pull(chat, R.id.fg_chat_record_refresh);
        assertEquals(21, list.getAdapter().getCount());
        pull(chat, R.id.fg_chat_record_refresh);
        AppRun.waitForToast("没有更多的记录了");
        // Scrolls to the end so the new message's row is a child for waitSent to find.
        list.setSelection(21);
        send(chat, "after the pull");
        assertEquals(22, list.getAdapter().getCount());
        waitSent(list, "after the pull");
    }

    /** J30's gap in group chat too: after a pull that finds nothing older, what is sent still shows. */
    @Test
    public void groupChatPullFindingNothing() throws Exception {
        users(false, false, "a");
        as(0);
        // The group is created through the chat SDK directly, with a as its only member.
        EMClient.getInstance().groupManager().createGroup("g", "", new String[0], "", new EMGroupManager.EMGroupOptions());
        AppRun.click(main, R.id.rb_chat);
        AppRun.click(main, R.id.groupchat_radiobtn);
        ListView groups = (ListView) main.findViewById(R.id.chat_group_listview);
        waitFor("group", () -> groups.getChildCount() > 0);
        groups.getChildAt(0).findViewById(R.id.chatgroup_item_left_linearlayout).performClick();
        Activity chat = AppRun.next(main);
        AppRun.type(chat, R.id.act_groupchat_sendmessage_edittext, "one");
        AppRun.click(chat, R.id.act_groupchat_btn_send);
        // Reopens the group chat from the list so it starts with "one" as history, and the pull
        // then finds nothing older.
        groups.getChildAt(0).findViewById(R.id.chatgroup_item_left_linearlayout).performClick();
        chat = AppRun.next(main);
        pull(chat, R.id.fg_chat_group_record_refresh);
        AppRun.waitForToast("没有更多的记录了");
        AppRun.type(chat, R.id.act_groupchat_sendmessage_edittext, "two");
        AppRun.click(chat, R.id.act_groupchat_btn_send);
        assertEquals(2, ((ListView) chat.findViewById(R.id.act_groupchat_listview)).getAdapter().getCount());
    }

    /** J31/J34 branches: the blacklist is for members only; the notices screen opens with no notice. */
    @Test
    public void blacklistForMembersOnly() throws Exception {
        // member is false, so each blacklist entry point must open ActPopView instead.
        users(true, false, "a", "b");
        as(0);
        Activity manager = managerScreen();
        AppRun.click(manager, R.id.chat_friends_addblacklist_linearlayout);
        // getNextStartedActivity removes the intent it returns, so each check sees only the last
        // click's screen.
        assertEquals(ActPopView.class.getName(), Shadows.shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        AppRun.click(manager, R.id.chat_friends_showblacklist_linearlayout);
        assertEquals(ActPopView.class.getName(), Shadows.shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        Activity chat = chatWith(1);
        AppRun.click(chat, R.id.act_chat_setting);
        Activity settings = AppRun.next(chat);
        AppRun.click(settings, R.id.act_chat_shield_textview);
        assertEquals(ActPopView.class.getName(), Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        AppRun.click(manager, R.id.chat_friends_notice_linearlayout);
        // The notices screen opens with an empty list when there are no notices.
        assertEquals(0, noticeList(AppRun.next(manager)).getAdapter().getCount());
    }

    // ---- accounts and screens ----

    /**
     * Accounts known to the sign-in service, the chat service and the server, named from the prefixes, the
     * first friends with the others on the server if asked and a paid member if asked; nobody logged in.
     */
    void users(boolean friends, boolean member, String... prefixes) throws Exception {
        // Each test starts from a newly launched main screen.
        main = AppRun.launch();
        names = new String[prefixes.length];
        ids = new String[prefixes.length];
        for (int i = 0; i < prefixes.length; i++) {
            // Unique names keep repeated runs from reusing accounts.
            names[i] = AppRun.uniqueName(prefixes[i]);
            ids[i] = AppRun.newAccount(names[i], PW);
            // The chat account uses the user id as its username.
            EMClient.getInstance().createAccount(ids[i], "123456");
            // The nickname is URL-encoded for the query string, since names may hold Chinese.
            AppRun.server("user/registSecretUser.e?sex=0&esId=" + ids[i] + "&nickName=" + URLEncoder.encode(names[i], "UTF-8"));
            // Friendships are only between account 0 and each other account, never among the
            // others.
            if (friends && i > 0) {
                AppRun.server("relationship/add.e?userId=" + ids[0] + "&friendId=" + ids[i]);
            }
        }
        if (member) {
            // Only account 0 is ever made a member.
            AppRun.server("user/payNotify.e?amount=10&esId=" + ids[0]);
        }
    }

    /** Logs user i in, after logging out through the me tab's profile screen whoever is in. */
    void as(int i) {
        // A non-null authBean means someone is logged in, who must log out first.
        if (EsBusiness.authBean != null) {
            AppRun.click(main, R.id.rb_user_center);
            AppRun.click(main, R.id.btn_userinfo_modify);
            Activity mine = AppRun.next(main);
            AppRun.click(mine, R.id.mine_out_login_btn);
            positive();
            assertNull(EsBusiness.authBean);
        }
        AppRun.logIn(names[i], PW);
        // the friend list and (at a first login) the profile with the membership are loaded
        waitFor("friend list and profile", () -> EsBusiness.isLogin && EsBusiness.getJUser().getMemberFlag() != null);
    }

    ListView friendList() {
        AppRun.click(main, R.id.rb_chat);
        AppRun.click(main, R.id.fg_chat_friends_radiobtn2);
        return (ListView) main.findViewById(R.id.fg_chat_friends_lv);
    }

    ListView conversations() {
        AppRun.click(main, R.id.rb_chat);
        AppRun.click(main, R.id.fg_chat_friends_radiobtn1);
        return (ListView) main.findViewById(R.id.fg_chat_message_recycleview);
    }

    /**
     * Opens the chat by tapping the friend's row in the friend list.
     */
    ActChat chatWith(int i) {
        waitRow(friendList(), names[i]).performClick();
        return (ActChat) AppRun.next(main);
    }

    Activity managerScreen() {
        // The manager is the friend list's first row, found by its text.
        waitRow(friendList(), "好友管理").performClick();
        return AppRun.next(main);
    }

    Activity addFriendScreen() {
        Activity manager = managerScreen();
        AppRun.click(manager, R.id.chat_addfriends_linearlayout);
        return AppRun.next(manager);
    }

    Activity noticesScreen() {
        Activity manager = managerScreen();
        AppRun.click(manager, R.id.chat_friends_notice_linearlayout);
        return AppRun.next(manager);
    }

    static ListView noticeList(Activity notices) {
        return (ListView) notices.findViewById(R.id.chat_friends_notice_listview);
    }

    static void addFriend(Activity add, String id, String toast) {
        AppRun.type(add, R.id.act_addfriends_friendname_edittext, id);
        ShadowToast.reset(); // the toast of an earlier request is not this one's
        AppRun.click(add, R.id.act_addfriends_button);
        AppRun.waitForToast(toast);
    }

    static void send(Activity chat, String text) {
        AppRun.type(chat, R.id.act_chat_sendmessage_edittext, text);
        AppRun.click(chat, R.id.act_chat_btn_send);
    }

    /** Waits until the row of a sent text shows it delivered. */
    static void waitSent(ListView list, String text) {
        // The state image exists only on sent (right-side) rows. The wait ends when it reports
        // success, polling waitRow again each time.
        waitFor("sent " + text, () -> ((ActChatMessageStateImageView) waitRow(list, text)
                .findViewById(R.id.act_chat_item_right_state)).isSuccess());
    }

    /** A completed pull on the chat's list (the refresh layout's listener, as its gesture calls it). */
    static void pull(Activity chat, int refreshId) throws Exception {
        // Calls the refresh layout's private listener directly, as a finished pull gesture would.
        // The one second of idle lets posted loading run.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(chat.findViewById(refreshId))).onRefresh();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Long-presses a conversation row and taps a button of its popup. */
    static void popup(ListView list, String name, String button) {
        waitRow(list, name).performLongClick();
        View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Clicks whichever of the two popup buttons has the given label; an unknown label clicks
        // nothing.
        for (int id : new int[]{R.id.chat_group_popwindow_settop, R.id.chat_group_popwindow_delete}) {
            if (((TextView) popup.findViewById(id)).getText().toString().equals(button)) {
                popup.findViewById(id).performClick();
            }
        }
        AppRun.idle();
    }

    /** Ticks rows of the contact picker and confirms. */
    static void pick(Activity picker, String... rows) {
        ListView list = (ListView) picker.findViewById(R.id.listview_chatgroup_contasts_pick);
        for (String text : rows) {
            View row = waitRow(list, text);
            // An item click at the row's position ticks it in the picker.
            list.performItemClick(row, list.getPositionForView(row), 0);
        }
        AppRun.click(picker, R.id.group_pickcontacts_save_btn);
    }

    static ShadowNotificationManager notifications() {
        return Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The new-message notification (id 1), once it is there. */
    static Notification notification() {
        waitFor("notification 1", () -> notifications().getNotification(1) != null);
        return notifications().getNotification(1);
    }

    /** Whether a tab shows its badge point. */
    static boolean badge(View tab) throws Exception {
        // The badge flag is private, so it is read by reflection.
        Field shown = BGABadgeRadioButton.class.getDeclaredField("mIsShowBadge");
        shown.setAccessible(true);
        return shown.getBoolean(tab);
    }

    /** Forgets the screens started so far. */
    static void drain(Activity activity) {
        // Each call removes one queued intent and returns null once none remain.
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) {
            continue;
        }
    }

    static void positive() {
        // Confirms the most recent alert dialog, then idles so its action runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }

    static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) {
        AppRun.waitFor(what, condition);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row of a list showing this text, once it shows. */
    static View waitRow(ListView list, String text) {
        View[] found = new View[1];
        // The one-element array carries the row found inside the lambda out to the caller.
        waitFor("row " + text, () -> (found[0] = row(list, text)) != null);
        return found[0];
    }

    /**
     * Scans only the list's current children, so a row outside the visible part is not found. The
     * first child whose texts contain the text wins.
     */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts a view shows, in order, each followed by "|". */
    static String texts(View view) {
        // A hidden view and all its children contribute nothing, so hidden labels never match.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Every TextView subclass, such as buttons and check boxes, contributes its text, then its
        // children follow depth-first.
        StringBuilder s = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }
}
