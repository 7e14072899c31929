/*
 * Robolectric tests of the chat room tab. A user without membership who taps the room gets the
 * ActPopView prompt. A member enters the room, sees earlier messages under the sender's nickname,
 * sends a message, opens the settings and leaves. The helpers chain: becomeMember asks the server
 * for a paid-order notice, fetches the user again and polls the member flag, saidEarlier joins the
 * room through the chat SDK and sends, and tapRoom and enterRoom drive the screens. Account
 * switching, row lookup and polling come from GroupsTest, and every helper acts as whoever is
 * logged in at the moment it runs.
 */
package com.business.group;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.business.AppRun;
import com.business.activity.ActMain;
import com.business.activity.ActPopView;
import com.business.activity.ActRoomChat;
import com.business.app.EsBusiness;
import com.business.utils.UserManager;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.ralvenex.business.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static com.business.group.GroupsTest.account;
import static com.business.group.GroupsTest.nick;
import static com.business.group.GroupsTest.row;
import static com.business.group.GroupsTest.send;
import static com.business.group.GroupsTest.switchTo;
import static com.business.group.GroupsTest.text;
import static com.business.group.GroupsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J42: the chat room tab; members join, talk with nicknames and leave, others get the membership prompt. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

    /**
     * Runs after every test so screens left open by one test are not found by AppRun lookups in
     * the next.
     */
    @After
    public void closeScreens() {
        AppRun.closeAll();
    }

    /** The room every row of the list opens. */
    static final String ROOM = "24050567020546";

    /**
     * Polls until the cached user's member flag equals flag; the tests use "0" before paying and
     * "1" after. Calling equals on flag means a null flag on the user keeps the wait going instead
     * of throwing.
     */
    static void waitMemberFlag(final String flag) {
        waitFor("member flag " + flag, new Callable<Boolean>() {
            public Boolean call() {
                return flag.equals(EsBusiness.getJUser().getMemberFlag());
            }
        });
    }

    /** Precondition (buying VIP is J18): the server makes the logged-in user a member, as a paid order does. */
    static void becomeMember() throws Exception {
        // The esid names the logged-in user to the notify endpoint.
        String esid = EsBusiness.authBean.getEsid();
        AppRun.server("user/payNotify.e?esId=" + esid + "&amount=10");
        // The server change comes first and the user info is fetched after it, so the local flag
        // can reach "1" without a new login; the wait below covers the reply arriving later.
        UserManager.getUserInfoFromService(null, null, esid);
        waitMemberFlag("1");
    }

    /** Taps the room in the chat room tab. */
    static void tapRoom(ActMain main) {
        // The room tab is selected first so its list exists. row waits until row 0 is laid out
        // before its name view is clicked, and idle runs the work the click posted.
        AppRun.click(main, R.id.rb_chatroom);
        row(main, R.id.fg_chat_room_lv, 0).findViewById(R.id.fg_chat_friends_listeview_name).performClick();
        AppRun.idle();
    }

    static ActRoomChat enterRoom(ActMain main) {
        tapRoom(main);
        // The cast assumes that tapping as a member opens the room screen rather than the prompt.
        ActRoomChat room = (ActRoomChat) AppRun.next(main);
        AppRun.waitDialogClosed(); // joined
        return room;
    }

    static void leave(final ActRoomChat room) {
        AppRun.click(room, R.id.act_roomchat_back_btn);
        // The test polls isFinishing instead of checking once, because the back click may finish
        // the screen only after later work.
        waitFor("left", new Callable<Boolean>() {
            public Boolean call() {
                return room.isFinishing();
            }
        });
    }

    /** Precondition: the logged-in member said these in the room earlier (through the chat SDK). */
    static void saidEarlier(int count) {
        // A one-element array lets the anonymous callback set a flag the method can read, since
        // captured locals must be final. onError leaves it false, so a failed join ends with
        // waitFor giving up before any message is sent.
        final boolean[] joined = {false};
        EMClient.getInstance().chatroomManager().joinChatRoom(ROOM, new EMValueCallBack<EMChatRoom>() {
            public void onSuccess(EMChatRoom value) {
                joined[0] = true;
            }

            public void onError(int error, String errorMsg) {
            }
        });
        waitFor("in the room", new Callable<Boolean>() {
            public Boolean call() {
                return joined[0];
            }
        });
        // Each send waits for SUCCESS before the next one, so "earlier 0" is the oldest message;
        // membersTalkInTheRoomJ42 expects it in row 0.
        for (int i = 0; i < count; i++) {
            send(ROOM, "earlier " + i, EMMessage.ChatType.ChatRoom);
        }
    }

    /** Issue 21 (33): after the main screen is recreated, the room tab holds one group page, rooms only. */
    @Test
    public void recreatedRoomTabKeepsOneGroupPage() {
        // Takes ActMain through its full setup, selects the room tab, then recreates it as a
        // configuration change would, so restored fragments and newly added ones could both be
        // present.
        org.robolectric.android.controller.ActivityController<ActMain> screen =
                org.robolectric.Robolectric.buildActivity(ActMain.class).setup();
        AppRun.click(screen.get(), R.id.rb_chatroom);
        screen.recreate();
        AppRun.idle();
        // Child fragments of every FgChatroom are collected, so two room tabs, or two pages inside
        // one, would both raise the count above 1.
        java.util.List<android.support.v4.app.Fragment> pages = new java.util.ArrayList<android.support.v4.app.Fragment>();
        for (android.support.v4.app.Fragment tab : screen.get().getSupportFragmentManager().getFragments()) {
            if (tab instanceof com.business.fragments.FgChatroom) {
                pages.addAll(tab.getChildFragmentManager().getFragments());
            }
        }
        assertEquals(1, pages.size());
        assertTrue(((com.business.fragments.FgChatGroup) pages.get(0)).onlyChatRoom);
        // The lifecycle is ended here because this controller was built directly rather than
        // through AppRun.launch.
        screen.pause().stop().destroy();
    }

    @Test
    public void membersTalkInTheRoomJ42() throws Exception {
        ActMain main = AppRun.launch();
        // b is created and logged in before it has any membership, so the tap below takes the
        // prompt path.
        String b = account("rb");
        waitMemberFlag("0");
        tapRoom(main);
        // The prompt is read as the next intent the application started. It must target ActPopView
        // and carry a ShowTips extra.
        Intent prompt = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActPopView.class.getName(), prompt.getComponent().getClassName());
        assertNotNull(prompt.getSerializableExtra("ShowTips"));
        becomeMember();
        saidEarlier(6); // a member entering gets the room's latest messages; with over 5 the entry ends at once

        // Creating a logs a in instead of b, so from here on b's messages are read back as another
        // user's.
        final String a = account("ra");
        becomeMember();
        ActRoomChat room = enterRoom(main);
        final ListView list = (ListView) room.findViewById(R.id.act_roomchat_listview);
        View first = row(room, list.getId(), 0);
        assertEquals("earlier 0", text(first, R.id.act_chat_item_left_tv_chatcontent));
        assertEquals(nick(b) + ":", text(first, R.id.tv_act_chat_item_left_name));
        assertEquals(nick(b), EsBusiness.daoSession.getFriendsDao().load(b).getNick()); // the nickname cache
        AppRun.type(room, R.id.act_roomchat_sendmessage_edittext, "hello room");
        AppRun.click(room, R.id.act_roomchat_btn_send);
        waitFor("sent", new Callable<Boolean>() {
            public Boolean call() {
                // The last adapter item is the newest. The wait succeeds only when it comes from a
                // and the SDK reports SUCCESS, so it covers both the list update and delivery.
                EMMessage last = (EMMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
                return last.getFrom().equals(a) && last.status() == EMMessage.Status.SUCCESS;
            }
        });
        // Issue 20 (6): the room's detail view opens the chat settings
        AppRun.click(room, R.id.act_roomchat_detail);
        Activity settings = AppRun.next(room);
        assertEquals(com.business.activity.ActChatSettingActivity.class, settings.getClass());
        // Settings is finished by hand so that leave acts on the room screen.
        settings.finish();
        leave(room);
    }
}
