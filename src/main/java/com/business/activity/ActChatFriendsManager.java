/*
 * Serves as the friend-management hub: each row opens the friend-notice, add-friend,
 * contact-picker or blacklist screen, and the blacklist rows are only open to users whose member
 * flag is "1". The contact picker returns its result as an event to onChange, which stores the
 * chosen ids in members, shows a non-cancelable progress dialog and starts deleteContacts or
 * addContactsBlackList. Each of those loops over members on a new thread with blocking chat-SDK
 * calls, then dismisses the dialog on the UI thread. The "new message" badge follows the
 * application-wide EsBusiness.isNewFriendsMessage flag and the friend-notice event.
 */
package com.business.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.business.app.EsBusiness;
import com.business.constants.Constant;
import com.business.customviews.BadgeView;
import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.business.event.helper.KeepNotifyCenterHelper;
import com.business.exception.Logger;
import com.business.greendao.DaoSession;
import com.business.model.Contract;
import com.business.utils.HttpUtils;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActChatFriendsManager extends BaseObserverActivity {

    private LinearLayout notice, addFriends, deleteFriends, addToBlcakList, showBlcakList;
    private ImageView back;
    private TextView title;
    private BadgeView badgeView;
    private String name;
    private DaoSession daoSession;

    /**
     * Created in initData and recreated in onChange if still null; it is shown on the UI thread
     * and dismissed from worker threads only through runOnUiThread.
     */
    private ProgressDialog progress;
    /**
     * Holds the ids from the latest picker event; the worker threads read this field on every loop
     * pass instead of taking their own copy.
     */
    private List<String> members;


    @Override
    protected int setContentLayout() {
        return R.layout.fg_chat_friend_manager;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d("TAG", "activity被停止啦。。。。。。");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d("TAG", "activity被销毁啦。。。。。。");
    }

    @Override
    protected void initView() {
        notice = (LinearLayout) findViewById(R.id.chat_friends_notice_linearlayout);
        addFriends = (LinearLayout) findViewById(R.id.chat_addfriends_linearlayout);

        deleteFriends = (LinearLayout) findViewById(R.id.chat_deletefriends_linearlayout);
        addToBlcakList = (LinearLayout) findViewById(R.id.chat_friends_addblacklist_linearlayout);

        showBlcakList = (LinearLayout) findViewById(R.id.chat_friends_showblacklist_linearlayout);
        title = (TextView) findViewById(R.id.tab_bar_name);
        back = (ImageView) findViewById(R.id.tab_bar_back);
        // Attaches the badge to the notice row, so showing or hiding it marks that row.
        badgeView = new BadgeView(this, notice);
    }

    @Override
    protected void initListener() {
        notice.setOnClickListener(this);
        addFriends.setOnClickListener(this);
        deleteFriends.setOnClickListener(this);
        addToBlcakList.setOnClickListener(this);
        showBlcakList.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        progress = new ProgressDialog(context);
        title.setText("好友管理");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-reads the application-wide session each time window focus changes.
        daoSession = EsBusiness.daoSession;
    }

    @Override
    protected void onResume() {
        // Checked on every resume, so a friend notice that arrived while this screen was in the
        // background still shows the badge when the user returns.
        if (EsBusiness.isNewFriendsMessage) {
            badgeView.setText("新消息");
            badgeView.show();
        } else {
            badgeView.hide();
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tab_bar_back:
                onBackPressed();
                break;
            case R.id.chat_friends_notice_linearlayout:

                // The flag is cleared and saved before the notice screen opens, so onResume finds
                // it false on return and keeps the badge hidden.
                badgeView.setVisibility(View.GONE);
                EsBusiness.isNewFriendsMessage = false;
                EsBusiness.editNewFriendsMessage();

                Intent intent = new Intent(this, ActFriendsNotice.class);
                startActivity(intent);
                break;
            case R.id.chat_addfriends_linearlayout:
                Intent intent2 = new Intent(this, ActAddFirends.class);
                startActivity(intent2);
                break;
            case R.id.chat_deletefriends_linearlayout:
                // The same picker screen serves both deletion and blacklisting; the
                // "fromFriendsManager" extra tells it which, and the choice comes back as
                // EVENT_CONTACTS_PICK_DELETE or EVENT_CONTACTS_PICK_BLACKLIST.
                Intent intent3 = new Intent(this, ActGroupContactsPick.class);
                intent3.putExtra("fromFriendsManager", "deleteFlag");
                startActivity(intent3);
                break;
            case R.id.chat_friends_addblacklist_linearlayout:
                // Only a member flag of exactly "1" opens the picker; any other value shows the
                // tips pop-up instead.
                if (EsBusiness.getJUser().getMemberFlag().equals("1")) {
                    Intent intent4 = new Intent(this, ActGroupContactsPick.class);
                    intent4.putExtra("fromFriendsManager", "blacklistFlag");
                    // Passes the current blacklist as "exitingmembers"; the cast only succeeds if
                    // the SDK returns an ArrayList.
                    intent4.putStringArrayListExtra("exitingmembers", (ArrayList<String>) EMClient.getInstance().contactManager().getBlackListUsernames());

                    startActivity(intent4);
                } else {
                    Intent tipsIntent = new Intent();
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("ShowTips", "ShowTips");
                    tipsIntent.putExtras(bundle1);
                    // NEW_TASK is required because the pop-up is started from the application
                    // context rather than from this activity.
                    tipsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    tipsIntent.putExtra("title", "重要提示");
                    tipsIntent.setClass(context, ActPopView.class);
                    context.getApplicationContext().startActivity(tipsIntent);
                    ((Activity) context).overridePendingTransition(R.anim.share_enter_pop_view, R.anim.share_exit_pop_view);


                }
                break;
            case R.id.chat_friends_showblacklist_linearlayout:
                // Uses the same member-flag gate as the blacklist-add row, with the same tips
                // pop-up for other users.
                if (EsBusiness.getJUser().getMemberFlag().equals("1")) {
                    Intent intent5 = new Intent(this, ActBlackList.class);
                    startActivity(intent5);
                } else {
                    Intent tipsIntent = new Intent();
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("ShowTips", "ShowTips");
                    tipsIntent.putExtras(bundle1);
                    tipsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    tipsIntent.putExtra("title", "重要提示");
                    tipsIntent.setClass(context, ActPopView.class);
                    context.getApplicationContext().startActivity(tipsIntent);
                    ((Activity) context).overridePendingTransition(R.anim.share_enter_pop_view, R.anim.share_exit_pop_view);


                }


                break;

        }
    }

    @Override
    protected void onChange(NotifyInfo notifyInfo) {
        if (progress == null) {
            progress = new ProgressDialog(context);
        }
        // Each event type is tested with its own if, not else-if. An empty "newmembers" list
        // returns before the dialog is shown, so picking zero contacts does nothing and starts no
        // thread.
        if (notifyInfo.getEventType().equals(EventType.EVENT_CONTACTS_PICK_DELETE)) {
            members = notifyInfo.getBundle().getStringArrayList("newmembers");
            if (members.size() == 0) {
                return;
            }
            progress.setCancelable(false);
            progress.setMessage("正在删除，请稍候。。。");
            progress.show();
            deleteContacts();
        }
        // Same steps as the delete branch, but the chosen ids go to the blacklist. With two ids
        // picked, the dialog shows and one worker thread blacklists both in turn.
        if (notifyInfo.getEventType().equals(EventType.EVENT_CONTACTS_PICK_BLACKLIST)) {
            members = notifyInfo.getBundle().getStringArrayList("newmembers");
            if (members.size() == 0) {
                return;
            }
            progress.setCancelable(false);
            progress.setMessage("正在加入黑名单，请稍候。。。");
            progress.show();
            addContactsBlackList();

        }
        if (notifyInfo.getEventType().equals(EventType.EVENT_REMOVE_FRIEND_BLICKLIST)) {

        }


        // A friend-notice event shows the badge right away, without waiting for onResume to read
        // the flag.
        if (notifyInfo.getEventType().equals(EventType.EVENT_FRIEND_NOTICE)) {
            badgeView.setText("新消息");
            badgeView.show();
        }


    }

    @Override
    protected String[] getObserverEventType() {
        // These are the event types this screen subscribes to; onChange acts on the pick-delete,
        // pick-blacklist and friend-notice types.
        return new String[]{EventType.EVENT_CONTACTS_PICK_DELETE, EventType.EVENT_CONTACTS_PICK_BLACKLIST, EventType.EVENT_REMOVE_FRIEND_BLICKLIST, EventType.EVENT_FRIEND_ACCEPT, EventType.EVENT_FRIEND_NOTICE};
    }


    @Override
    public void onMessageRecalled(List<EMMessage> list) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {

    }

    @Override
    public void onMessageRead(List<EMMessage> list) {


    }


    /**
     * For each chosen id, on a worker thread: deletes the contact through the SDK, removes the
     * first matching entry from EsBusiness.contracts, then deletes the friend row by key. A
     * HyphenateException stops the loop, so ids handled before the failing one stay deleted and
     * the rest are not touched.
     */
    private void deleteContacts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < members.size(); i++) {

                        EMClient.getInstance().contactManager().deleteContact(members.get(i));

                        // Breaking right after remove(j) keeps the shifted indexes from being
                        // used; at most one entry is removed per id.
                        for (int j = 0; j < EsBusiness.contracts.size(); j++) {
                            if (EsBusiness.contracts.get(j).getId().equals(members.get(i))) {
                                EsBusiness.contracts.remove(j);
                                break;
                            }
                        }
                        EsBusiness.daoSession.getFriendsDao().deleteByKey(members.get(i));

                    }

                    // Other observers are told only after every id has gone through, so they can
                    // refresh from the updated contracts list.
                    KeepNotifyCenterHelper.getInstance().notifyFriendManagerSuccess();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progress.dismiss();
                            showToastShort("删除成功");
                        }
                    });
                } catch (final HyphenateException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progress.setMessage("删除失败，请重试");
                            progress.dismiss();
                            showToastShort(e.getMessage());

                        }
                    });
                }
            }
        }).start();

    }


    /**
     * Blacklists each chosen id on a worker thread through the SDK. The first HyphenateException
     * stops the loop, leaving earlier ids on the blacklist. Unlike deletion, this sends no
     * notification and does not change the local contact list.
     */
    private void addContactsBlackList() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < members.size(); i++) {
                        EMClient.getInstance().contactManager().addUserToBlackList(members.get(i), true);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progress.dismiss();
                            Toast.makeText(context, "已成功加入黑名单", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (final HyphenateException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setMessage("加入黑名单失败，请重试");
                            progress.dismiss();
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();

    }

    private void loadDate() {
        try {
            //先清空本地数据
            EsBusiness.contracts.clear();
            Logger.d("开始联网了");
            String result = HttpUtils.req(Constant.getServerUrl() + "user/findUser.e?esId=" + EsBusiness.authBean.getEsid(), null, null, "GET");
            JSONObject jsonObject = new JSONObject(result);
            String resultCode = jsonObject.optString("resultCode");
            Logger.d("联网结束了:" + resultCode);
            if (resultCode == null || !resultCode.equals("1")) {
                loadDate();
                return;
            }
            Logger.d("联网结束了:" + resultCode);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject friendJson = jsonArray.getJSONObject(i);
                Contract contract = new Contract();
                contract.setId(friendJson.optString("esid"));
                contract.setNickName(friendJson.getString("nickName"));
                contract.setSex(friendJson.optInt("sex"));
                EsBusiness.saveFriendsNickName.put(contract.getId(), contract.getNickName());
                EsBusiness.saveSex.put(contract.getId(), contract.getSex()+"");
                EsBusiness.contracts.add(contract);

                KeepNotifyCenterHelper.getInstance().notifyFriendManagerSuccess();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progress.dismiss();
                        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }



        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("删除好友失败，重连中。。。。错误信息：" + e.getMessage());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadDate();
                }
            }).start();

        }


    }


}
