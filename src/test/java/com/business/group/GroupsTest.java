/*
 * Robolectric tests of groups: the group list with its last message and unread badge, creating a
 * group, group chat, owner and member management, and invitation and join-request notices. account
 * creates and logs in users and remembers each esid's name in NAMES, which lets switchTo log back
 * in later with the shared password. Groups and messages are set up directly through the chat SDK,
 * while the screens are driven and polled through AppRun. Tests switch the logged-in account back
 * and forth, so each SDK helper acts as whoever is logged in when it is called.
 */
package com.business.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.business.AppRun;
import com.business.activity.ActGroupChat;
import com.business.activity.ActGroupNotice;
import com.business.activity.ActMain;
import com.business.app.EsBusiness;
import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.business.event.imple.EventObserver;
import com.business.event.imple.EventSubject;
import com.business.greendao.Notice;
import com.business.model.Contract;
import com.business.utils.UserManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.ralvenex.business.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J37-J41: my groups, creating a group, group chat, its management and its notices; accounts used in turn. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @After
    public void closeScreens() {
        AppRun.closeAll();
    }

    /**
     * One password for all test accounts, so switchTo needs only the esid to log in again.
     */
    static final String PWD = "pw123456";
    /**
     * Maps esid to account name. account fills it, and nick and switchTo read it, so an esid that
     * never went through account has no entry.
     */
    private static final Map<String, String> NAMES = new HashMap<String, String>();

    /** A fresh account, logged in through the login screen; returns its esid, its chat name. */
    static String account(String prefix) throws Exception {
        String name = AppRun.uniqueName(prefix);
        String esid = AppRun.newAccount(name, PWD);
        // The name must be stored before switchTo, which looks it up here.
        NAMES.put(esid, name);
        switchTo(esid);
        return esid;
    }

    /** The account's nickname: the sign-in service gives the account name. */
    static String nick(String esid) {
        return NAMES.get(esid);
    }

    /** Whoever is logged in logs out, as the me tab's 退出登录 does, and the account logs in. */
    static void switchTo(String esid) {
        // Login info is removed only when an auth bean exists, so the first account of a test logs
        // in without a logout before it.
        if (EsBusiness.authBean != null) {
            new UserManager().removeLoginInfo(RuntimeEnvironment.getApplication());
        }
        AppRun.logIn(NAMES.get(esid), PWD);
    }

    static void waitFor(String what, Callable<Boolean> condition) {
        AppRun.waitFor(what, condition);
    }

    static void waitFriend(final String esid) {
        waitFor("friend " + esid, new Callable<Boolean>() {
            public Boolean call() {
                // Reads a copy of EsBusiness.contracts, so the list being refilled while the poll
                // runs does not break the iteration.
                for (Contract c : new ArrayList<Contract>(EsBusiness.contracts)) {
                    if (c.getId().equals(esid)) return true;
                }
                return false;
            }
        });
    }

    /** Precondition (the friend jobs are tested elsewhere): the server records a and b as friends, as an accepted
     *  request does (relationship/add.e); a, logged in, logs in again to load the friend list. */
    static void befriend(String a, String b) throws Exception {
        AppRun.server("relationship/add.e?userId=" + a + "&friendId=" + b);
        switchTo(a);
        // Polls because the friend list arrives after the new login rather than with it.
        waitFriend(b);
    }

    /** Precondition (creating through the screens is J38): the logged-in user makes a group inviting these users. */
    static String invite(String name, String... users) throws Exception {
        // The group is created synchronously as the logged-in user, with an empty description and
        // reason and default options. The returned id is the handle every later SDK call and
        // screen check uses.
        return EMClient.getInstance().groupManager().createGroup(name, "", users, "",
                new EMGroupManager.EMGroupOptions()).getGroupId();
    }

    /** Precondition: the logged-in user owns a new group holding the given members. */
    static String group(String name, String... members) throws Exception {
        // No one is invited. The members are then added through addUsersToGroup, so they do not
        // have to accept an invitation.
        String id = invite(name);
        EMClient.getInstance().groupManager().addUsersToGroup(id, members);
        return id;
    }

    static ActGroupNotice openNotices(ActMain main) {
        openGroups(main);
        // The notices entry sits on the group page, which openGroups shows first.
        AppRun.click(main, R.id.chat_group_notice_linearlayout);
        return (ActGroupNotice) AppRun.next(main);
    }

    /** Taps a button of the notice about this group. */
    static void answerNotice(ActGroupNotice screen, String groupId, int button) {
        ListView list = (ListView) screen.findViewById(R.id.chatgroup_notice_listview);
        // Waits until at least one notice row is laid out before the rows are scanned.
        row(screen, list.getId(), 0);
        // Matches each visible child against the adapter item at the same index. This lines up
        // only while the list starts at its top. Only the first match is tapped, and if nothing
        // matches the test fails naming the group.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((Notice) list.getAdapter().getItem(i)).getGroupid().equals(groupId)) {
                list.getChildAt(i).findViewById(button).performClick();
                AppRun.idle();
                return;
            }
        }
        throw new AssertionError("no notice of " + groupId);
    }

    /** Precondition: the logged-in member says something in the group (group chat's own job is J39). */
    static void send(String groupId, String text) {
        send(groupId, text, EMMessage.ChatType.GroupChat);
    }

    static void send(String to, String text, EMMessage.ChatType type) {
        // The chat type is set before sending so the SDK routes the message as group or room. The
        // wait polls this same message object until its status is SUCCESS.
        final EMMessage m = EMMessage.createTxtSendMessage(text, to);
        m.setChatType(type);
        EMClient.getInstance().chatManager().sendMessage(m);
        waitFor("sent", new Callable<Boolean>() {
            public Boolean call() {
                return m.status() == EMMessage.Status.SUCCESS;
            }
        });
    }

    /** The chat tab's group page, as the user opens it. */
    static ListView openGroups(ActMain main) {
        AppRun.click(main, R.id.rb_chat);
        AppRun.click(main, R.id.groupchat_radiobtn);
        return (ListView) main.findViewById(R.id.chat_group_listview);
    }

    /**
     * Finds the list again by id on every poll until more than position children exist, then
     * returns that child. The index counts laid-out children, so it equals the adapter position
     * only while the list starts at its top.
     */
    static View row(final Activity activity, final int listId, final int position) {
        waitFor("row " + position, new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) activity.findViewById(listId)).getChildCount() > position;
            }
        });
        return ((ListView) activity.findViewById(listId)).getChildAt(position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Polls because a row can exist before its text is filled in, for example a nickname looked up
     * later.
     */
    static void waitText(final View view, final int id, final String text) {
        waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(view, id));
            }
        });
    }

    /** Answers the dialog a click opened. */
    static void answer(int button) {
        // Uses the latest alert dialog Robolectric recorded, so it must follow the click that
        // opened it with no other dialog in between; idle runs the work the button posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppRun.idle();
    }

    /** Opens the group in the list from its row, as a user taps it. */
    static ActGroupChat openChat(ActMain main, ListView groups) {
        // Taps row 0's left layout, the view these tests click to open a group. AppRun.next
        // returns the screen that tap started.
        row(main, groups.getId(), 0).findViewById(R.id.chatgroup_item_left_linearlayout).performClick();
        return (ActGroupChat) AppRun.next(main);
    }

    @Test
    public void groupsListShowsLastMessageAndUnreadJ37() throws Exception {
        // a owns Sales with member b and also a same-named Sales with no members. b's message is
        // expected to lift its group into row 0 with a badge, and the empty twin into row 1.
        ActMain main = AppRun.launch();
        String b = account("lb");
        String a = account("la");
        String g = group("Sales", b);
        String twin = invite("Sales"); // Issue 21 (29): a second group of the same name keeps its own row
        ListView groups = openGroups(main);
        // Both groups are named Sales, so this only checks the name; the taps below show which
        // group each row holds.
        assertEquals("Sales", text(row(main, groups.getId(), 0), R.id.chatgroup_item_name_textview));
        switchTo(b);
        send(g, "hello");
        switchTo(a);
        View row = row(main, groups.getId(), 0);
        // The last-message line reads sender esid, a colon, then the text, so b here is the esid
        // and not the nickname.
        waitText(row, R.id.chatgroup_item_message_textview, b + ":hello");
        // The unread badge is the second child of the left layout's parent. After one message from
        // b it reads 1 and is visible.
        TextView badge = (TextView) ((ViewGroup) row.findViewById(R.id.chatgroup_item_left_linearlayout).getParent()).getChildAt(1);
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(g, openChat(main, groups).getIntent().getStringExtra("groupId"));
        // Row 1 is the twin, which has no messages, so its last-message text is empty. Opening it
        // must carry the twin's id, not g's.
        assertEquals("", text(row(main, groups.getId(), 1), R.id.chatgroup_item_message_textview));
        row(main, groups.getId(), 1).findViewById(R.id.chatgroup_item_left_linearlayout).performClick();
        assertEquals(twin, AppRun.next(main).getIntent().getStringExtra("groupId"));
    }

    @Test
    public void createGroupWithPickedFriendJ38() throws Exception {
        ActMain main = AppRun.launch();
        String b = account("cb");
        String a = account("ca");
        befriend(a, b);
        ListView groups = openGroups(main);
        AppRun.click(main, R.id.chat_group_linearlayout);
        Activity create = AppRun.next(main);
        // Saving with an empty name only shows a toast. The next name has 21 characters, one over
        // the limit of 20 that the second toast names.
        AppRun.click(create, R.id.create_group_save_btn);
        assertEquals(create.getString(R.string.Group_name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        AppRun.type(create, R.id.edit_group_name, "123456789012345678901");
        AppRun.click(create, R.id.create_group_save_btn);
        assertEquals(create.getString(R.string.Group_name_cannot_be_morethan20), ShadowToast.getTextOfLatestToast());
        AppRun.type(create, R.id.edit_group_name, "Team");
        AppRun.click(create, R.id.create_group_save_btn);
        Activity pick = AppRun.next(create);
        ListView list = (ListView) pick.findViewById(R.id.listview_chatgroup_contasts_pick);
        // Row 0 of the picker is b, the only friend that befriend gave a.
        list.performItemClick(row(pick, list.getId(), 0), 0, 0);
        AppRun.click(pick, R.id.group_pickcontacts_save_btn);
        // Delivers the picker's finish to the create screen with result code 0. After that the
        // group must show in a's list and the create screen must be finishing.
        AppRun.returnResult(pick, create, 0);
        waitText(row(main, groups.getId(), 0), R.id.chatgroup_item_name_textview, "Team");
        assertTrue(create.isFinishing());
        // a owns only this group at this point, so index 0 is it.
        String g = EMClient.getInstance().groupManager().getAllGroups().get(0).getGroupId();
        switchTo(b);
        // b was invited, not added, so after logging in b holds exactly one notice, for g, with
        // type 0. J41 files invitations with type 0 and join requests with -1.
        List<Notice> notices = EsBusiness.getNoticeDao().loadAll();
        assertEquals(1, notices.size());
        assertEquals(g, notices.get(0).getGroupid());
        assertEquals(0, (int) notices.get(0).getType());
    }

    @Test
    public void groupChatReachesMembersByNicknameJ39() throws Exception {
        ActMain main = AppRun.launch();
        String b = account("hb");
        String a = account("ha");
        group("Chat", b);
        ActGroupChat chat = openChat(main, openGroups(main));
        AppRun.type(chat, R.id.act_groupchat_sendmessage_edittext, "hi team");
        AppRun.click(chat, R.id.act_groupchat_btn_send);
        final ListView mine = (ListView) chat.findViewById(R.id.act_groupchat_listview);
        // The sender's own message appears at once in a right-side row. The wait then checks that
        // the same adapter item reaches SUCCESS before the user is switched, so b can receive it.
        assertEquals("hi team", text(row(chat, mine.getId(), 0), R.id.act_chat_item_right_tv_chatcontent));
        waitFor("sent", new Callable<Boolean>() {
            public Boolean call() {
                return ((EMMessage) mine.getAdapter().getItem(0)).status() == EMMessage.Status.SUCCESS;
            }
        });
        switchTo(b);
        chat = openChat(main, openGroups(main));
        View got = row(chat, R.id.act_groupchat_listview, 0);
        assertEquals("hi team", text(got, R.id.act_chat_item_left_tv_chatcontent));
        // b sees the message in a left-side row. The name uses waitText because it shows a's
        // nickname with a colon, and that text may be filled in after the row.
        waitText(got, R.id.tv_act_chat_item_left_name, nick(a) + ":");
    }

    /**
     * Polls the manage screen's member grid the same way row polls a list. With owner a and
     * members b and d, tiles 0 to 2 are people, and the test takes 3 as the add tile and 4 as the
     * delete tile.
     */
    static View tile(final Activity manage, final int position) {
        waitFor("tile " + position, new Callable<Boolean>() {
            public Boolean call() {
                return ((GridView) manage.findViewById(R.id.group_manage_gridview)).getChildCount() > position;
            }
        });
        return ((GridView) manage.findViewById(R.id.group_manage_gridview)).getChildAt(position);
    }

    /**
     * The tile's head image is the view the tests tap and long-press.
     */
    static final int HEAD = R.id.group_manage_head_imgv;

    static List<String> members(String groupId) throws Exception {
        // Fetches the group from the server, so membership checks see changes that were just made.
        return EMClient.getInstance().groupManager().getGroupFromServer(groupId).getMembers();
    }

    @Test
    public void ownerManagesGroupJ40() throws Exception {
        ActMain main = AppRun.launch();
        String b = account("mb");
        String c = account("mc");
        final String d = account("md");
        String a = account("ma");
        befriend(a, c);
        String g = group("Crew", b, d);
        // Sending a message gives the group a conversation for the clear-history step to empty
        // later.
        send(g, "old");
        final ListView groups = openGroups(main);
        ActGroupChat chat = openChat(main, groups);
        AppRun.click(chat, R.id.act_chat_manage_imagebutton);
        final Activity manage = AppRun.next(chat);
        waitText(tile(manage, 2), R.id.group_manage_membername_textview, nick(d));
        assertEquals(nick(d), EsBusiness.daoSession.getFriendsDao().load(d).getNick()); // the nickname cache

        AppRun.click(manage, R.id.group_manage_changename_ll);
        ((EditText) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Renamed");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitText(manage.getWindow().getDecorView(), R.id.group_manage_groupname, "Renamed");

        tile(manage, 3).findViewById(HEAD).performClick(); // the add tile
        Activity pick = AppRun.next(manage);
        ListView list = (ListView) pick.findViewById(R.id.listview_chatgroup_contasts_pick);
        list.performItemClick(row(pick, list.getId(), 0), 0, 0);
        AppRun.click(pick, R.id.group_pickcontacts_save_btn);
        AppRun.returnResult(pick, manage, 0);
        // c, the only friend in the picker, is invited. The toast marks the request done, and the
        // server lookup must then list c as a member.
        AppRun.waitForToast("已发送邀请");
        assertTrue(members(g).contains(c));

        tile(manage, 4).findViewById(HEAD).performClick(); // the delete tile: delete mode
        // In delete mode the tile at position 1 is b; once the removal is confirmed, b must be
        // gone on the server.
        tile(manage, 1).findViewById(HEAD).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE); // its 确定
        AppRun.waitForToast("删除成功");
        assertFalse(members(g).contains(b));

        manage.findViewById(R.id.group_manage_gridview).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0)); // a tap on the grid ends delete mode
        AppRun.idle();
        // With b removed, d now sits at position 1, so this long press puts d on the blacklist.
        tile(manage, 1).findViewById(HEAD).performLongClick();
        answer(DialogInterface.BUTTON_NEGATIVE); // its 确定
        AppRun.waitForToast("加入黑名单成功");
        AppRun.click(manage, R.id.group_manage_blacklist_ll);
        Activity black = AppRun.next(manage);
        // The blacklist has one entry, d. Tapping it and confirming removes it, after which the
        // SDK's blocked list for g must be empty.
        View blocked = row(black, R.id.group_blacklist_listview, 0);
        assertEquals(nick(d), text(blocked, R.id.group_blacklist_name_textview));
        blocked.findViewById(R.id.group_blacklist_linerlayout).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        AppRun.waitForToast("移除成功");
        assertTrue(EMClient.getInstance().groupManager().getBlockedUsers(g).isEmpty());

        AppRun.click(manage, R.id.group_manage_clearhestory_rl);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Delivers the manage screen's result to chat with code 0. Both the chat list and the SDK
        // conversation must then be empty.
        AppRun.returnResult(manage, chat, 0);
        assertEquals(0, ((ListView) chat.findViewById(R.id.act_groupchat_listview)).getAdapter().getCount());
        assertTrue(EMClient.getInstance().chatManager().getConversation(g).getAllMessages().isEmpty());

        AppRun.click(manage, R.id.group_manage_dismiss_btn);
        answer(DialogInterface.BUTTON_POSITIVE);
        AppRun.waitForToast("群组已经解散");
        // After the dismissal, the result is delivered and chat is resumed as when returning to
        // it. Chat must then be finishing and the group list must empty.
        AppRun.returnResult(manage, chat, 0);
        AppRun.resume(chat);
        assertTrue(chat.isFinishing());
        waitFor("list emptied", new Callable<Boolean>() {
            public Boolean call() {
                return groups.getAdapter().getCount() == 0;
            }
        });
        // c was invited earlier, and on logging in is told that the group, under its new name, was
        // dismissed.
        switchTo(c);
        AppRun.waitForToast("群组Renamed已经被解散");
    }

    @Test
    public void invitationsAndJoinRequestsJ41() throws Exception {
        ActMain main = AppRun.launch();
        String b = account("nb");
        String a = account("na");
        // yes and no invite b, while maybe invites nobody and later gets a join request filed from
        // b.
        String yes = invite("Yes", b);
        String no = invite("No", b);
        String maybe = invite("Maybe");
        switchTo(b);
        ActGroupNotice notices = openNotices(main);
        // no is refused first, so once yes is accepted b's group list holds exactly that one row.
        answerNotice(notices, no, R.id.chatgroup_noticeitem_refuse_btn);
        answerNotice(notices, yes, R.id.chatgroup_noticeitem_accept_btn);
        final ListView groups = (ListView) main.findViewById(R.id.chat_group_listview);
        waitText(row(main, groups.getId(), 0), R.id.chatgroup_item_name_textview, "Yes");
        assertEquals(1, groups.getAdapter().getCount());

        // the declined invitation reaches the inviter as the event the notices screen waits for
        final List<NotifyInfo> refused = new ArrayList<NotifyInfo>();
        EventObserver observer = new EventObserver() {
            public void onChange(NotifyInfo info) {
                refused.add(info);
            }
        };
        // The observer is registered before a logs in, because the refusal arrives after that
        // login. It is removed after one event so it does not outlive this test.
        EventSubject.getInstance().registerObserver(EventType.EVENT_GET_GROUP_INVITED_REFUSED, observer);
        switchTo(a);
        waitFor("the refusal", new Callable<Boolean>() {
            public Boolean call() {
                return refused.size() == 1;
            }
        });
        EventSubject.getInstance().removeObserver(EventType.EVENT_GET_GROUP_INVITED_REFUSED, observer);
        assertEquals(b, refused.get(0).getBundle().getString("invitee"));
        // join requests as the group listener's onRequestToJoinReceived files them (nothing in the app applies
        // to join a group, so the stand-in never sends that event)
        EsBusiness.getNoticeDao().insert(new Notice(null, no, "No", b + "申请加入：No", b, -1, a));
        EsBusiness.getNoticeDao().insert(new Notice(null, maybe, "Maybe", b + "申请加入：Maybe", b, -1, a));
        notices = openNotices(main);
        ListView list = (ListView) notices.findViewById(R.id.chatgroup_notice_listview);
        // Four notices: the two join requests inserted above plus two that b's answers to the yes
        // and no invitations produced.
        assertEquals(4, list.getAdapter().getCount());
        answerNotice(notices, no, R.id.chatgroup_noticeitem_accept_btn);
        answerNotice(notices, maybe, R.id.chatgroup_noticeitem_refuse_btn);
        // Accepting adds b to no and refusing leaves maybe without b; both are checked on the
        // server.
        assertTrue(members(no).contains(b));
        assertFalse(members(maybe).contains(b));
        assertEquals(b + "同意加入您的群组", text(row(notices, list.getId(), 0), R.id.chatgroup_noticeitem_message_textview));
        // clear opens a confirmation. After the positive button, both the list and the stored
        // notices are empty, and they stay empty when the screen is opened again.
        notices.clear(null);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, EsBusiness.getNoticeDao().count());
        notices = openNotices(main);
        assertEquals(0, ((ListView) notices.findViewById(R.id.chatgroup_notice_listview)).getAdapter().getCount());
        // Issue 21 (39): accepting an invitation to a group dismissed since says that it failed
        EsBusiness.getNoticeDao().insert(new Notice(null, "4040404", "Gone", b + "邀请你加入：Gone", b, 0, a));
        answerNotice(openNotices(main), "4040404", R.id.chatgroup_noticeitem_accept_btn);
        AppRun.waitForToast("加入群组失败，请重试");
    }

    @Test
    public void memberBlocksLeavesAndAcceptsTheOwnersNextInvitationJ40() throws Exception {
        ActMain main = AppRun.launch();
        String b = account("pb");
        String a = account("pa");
        // b is added to Known directly, so no notice comes first, and b opens the group from b's
        // own list.
        String known = group("Known", b);
        switchTo(b);
        final ListView groups = openGroups(main);
        ActGroupChat chat = openChat(main, groups);
        AppRun.click(chat, R.id.act_chat_manage_imagebutton);
        Activity manage = AppRun.next(chat);
        // the grid looks the members up: from now on b's app knows a's nickname
        waitText(tile(manage, 0), R.id.group_manage_membername_textview, nick(a));
        // The test requires group_manage_owner_ll to be visible for member b as well.
        assertEquals(View.VISIBLE, manage.findViewById(R.id.group_manage_owner_ll).getVisibility());
        AppRun.click(manage, R.id.group_manage_blockmessage_btn);
        answer(DialogInterface.BUTTON_POSITIVE);
        AppRun.waitForToast("屏蔽群消息成功！");
        // The check box must stay checked after the block is confirmed.
        assertTrue(((CheckBox) manage.findViewById(R.id.group_manage_blockmessage_btn)).isChecked());
        AppRun.click(manage, R.id.group_manage_exit_btn);
        answer(DialogInterface.BUTTON_POSITIVE);
        AppRun.waitForToast("退出成功！");
        // As with the dismissal in ownerManagesGroupJ40, the result goes back to chat and chat is
        // resumed. b must then be out on the server and b's list empty.
        AppRun.returnResult(manage, chat, 0);
        AppRun.resume(chat);
        assertTrue(chat.isFinishing());
        assertFalse(members(known).contains(b));
        assertEquals(0, groups.getAdapter().getCount());
        switchTo(a);
        // a invites b again after b left. Accepting must bring Later back as b's row 0.
        String later = invite("Later", b);
        switchTo(b);
        answerNotice(openNotices(main), later, R.id.chatgroup_noticeitem_accept_btn);
        waitText(row(main, groups.getId(), 0), R.id.chatgroup_item_name_textview, "Later");
    }
}
