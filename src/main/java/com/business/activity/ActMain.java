/*
 * Hosts the app's bottom-tab main screen. Four tab buttons swap card, chatroom, chat and
 * user-center fragments inside one container by hiding every created fragment and then adding or
 * showing the chosen one, while a fifth button opens the camera screen and leaves the current tab
 * in place. The tab to open arrives as an int extra in the launch intent or a new intent, and
 * fragment references survive recreation through the saved-state bundle. A dot badge on the chat
 * tab follows unread state; it is recomputed on resume and on observed events, and raised by
 * incoming non-chatroom messages. A connectivity receiver and a chat connection listener stay
 * registered from setup until onDestroy, and back asks for confirmation before ending the process.
 */
package com.business.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.business.app.EsBusiness;
import com.business.broadcast.ConnectionChangeReceiver;
import com.business.customviews.badgeview.BGABadgeRadioButton;
import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.business.event.helper.KeepNotifyCenterHelper;
import com.business.fragments.FgCard;
import com.business.fragments.FgChat;
import com.business.fragments.FgChatroom;
import com.business.fragments.FgUserCenterNew;
import com.business.greendao.Friends;
import com.business.utils.SendNotificationUtil;
import com.business.utils.UserManager;
import com.eguan.monitor.EguanMonitorAgent;
import com.ralvenex.business.R;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
@SuppressLint("Override")
public class ActMain extends BaseObserverActivity implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "ActMain";
    private RadioGroup radioGroup;
    /**
     * Tab buttons in index order: card 0, chatroom 1, chat 2, user center 3, take photo 4.
     * selectText colors by position in this list, so the add order in initView must keep that
     * mapping.
     */
    private List<BGABadgeRadioButton> buttons;
    private FgCard fgCard;
    private FgChat fgChat;
    private FgChatroom fgChatroom;
    private FgUserCenterNew fgUserCenter;
    private BGABadgeRadioButton rb_card, rb_chatroom, rb_chat, rb_user_center, rb_take_photo;
    /**
     * Tab whose fragment was shown last; the camera case uses it to re-show that fragment and
     * re-check its button after all fragments were hidden.
     */
    private BGABadgeRadioButton rb_current;
    private Friends friend;
    private Button btn_take_photo;

    /**
     * Passed to validateToken; its handleMessage ignores every message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    private ConnectionChangeReceiver myReceiver;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The willTab extra of the new intent picks the tab, defaulting to the card tab when
        // absent.
        willTab = intent.getIntExtra(ToTab.WILLTAB, ToTab.to_card);
        setTabSelection(willTab);


        //取消通知栏推送的通知
        Bundle bundle = new Bundle();
        bundle.putInt("notificationId", SendNotificationUtil.NOTIFICATION_ID);
        KeepNotifyCenterHelper.getInstance().notifyCancleNotificatoion(bundle);

        // fgChat is not null here because setTabSelection(rb_chat) has just created it if needed;
        // showNewMessage is posted back to the main thread from a short-lived thread, so it runs
        // after this method returns rather than inside it.
        if (willTab == ToTab.rb_chat) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fgChat.showNewMessage();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Last tab index requested by an intent, one of the ToTab values.
     */
    public int willTab = 0;


    @Override
    protected int setContentLayout() {

        return R.layout.act_main;
    }

    /**
     * 初始化View
     */
    @Override
    protected void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);

        rb_card = (BGABadgeRadioButton) findViewById(R.id.rb_card);
        rb_chatroom = (BGABadgeRadioButton) findViewById(R.id.rb_chatroom);
        rb_chat = (BGABadgeRadioButton) findViewById(R.id.rb_chat);
        rb_user_center = (BGABadgeRadioButton) findViewById(R.id.rb_user_center);

        rb_take_photo = (BGABadgeRadioButton) findViewById(R.id.rb_take_photo);

        btn_take_photo = (Button) findViewById(R.id.btn_take_photo);
        buttons = new ArrayList<>();
        buttons.add(rb_card);
        buttons.add(rb_chatroom);
        buttons.add(rb_chat);
        buttons.add(rb_user_center);
        buttons.add(rb_take_photo);
    }

    /**
     * 设置监听事件
     */
    @Override
    protected void initListener() {
        radioGroup.setOnCheckedChangeListener(this);
        // This activity is the click listener, and onClick routes the separate take-photo button
        // to the camera path.
        btn_take_photo.setOnClickListener(this);
        // Registered here and unregistered in onDestroy, pairing one register with one unregister
        // per instance.
        registerReceiver();

    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

        // After recreation the fragment manager already holds the old fragments; picking them up
        // by the keys onSaveInstanceState wrote lets setTabSelection show them instead of adding
        // second copies.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fgCard = (FgCard) fragmentManager.getFragment(savedInstanceState, "fgCard");
            fgChat = (FgChat) fragmentManager.getFragment(savedInstanceState, "fgChat");
            fgChatroom = (FgChatroom) fragmentManager.getFragment(savedInstanceState, "fgChatroom");
            fgUserCenter = (FgUserCenterNew) fragmentManager.getFragment(savedInstanceState, "fgUserCenter");
        }

        willTab = getIntent().getIntExtra(ToTab.WILLTAB, ToTab.to_card);
        setTabSelection(willTab);

        // setHaveUnReaderMsg reads userManager, so it must be created before that call below.
        userManager = new UserManager();
        // The same listener instance is removed in onDestroy.
        EMClient.getInstance().addConnectionListener(connectionListener);
        EMClient.getInstance().chatManager().loadAllConversations();

        if (EsBusiness.authBean != null) {
            userManager.validateToken(this, handler);
        }
        setHaveUnReaderMsg();
    }

    private UserManager userManager;

    /**
     * 设置消息信息
     */
    private void setHaveUnReaderMsg() {
        // Non-short-circuit OR of three flags, so any one true puts a dot on the chat tab; for
        // example, no unread chat messages but a new friend notice still shows it.
        Boolean hasUnread = userManager.getHaveAllUnReader() | EsBusiness.isNewFriendsMessage | EsBusiness.isNewGroupMessage;
        if (hasUnread) {
            rb_chat.showCirclePointBadge();
        } else {
            rb_chat.hiddenBadge();
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The standalone take-photo button goes to camera index 4, the same path as checking
        // rb_take_photo.
        switch (v.getId()) {
            case R.id.btn_take_photo:
                setTabSelection(4);
                break;
        }
    }

    /**
     * 选择后底部导航后触发
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case colors the labels by list position and switches fragments by ToTab index. When
        // setTabSelection checks a button that was not checked yet, RadioGroup calls back here, so
        // tab changes started from an intent also get their label colors; re-checking the already
        // checked button fires no callback.
        switch (checkedId) {
            case R.id.rb_card:
                selectText(0);
                setTabSelection(ToTab.to_card);
                break;
            case R.id.rb_chat:
                selectText(2);
                setTabSelection(ToTab.rb_chat);
                break;
            case R.id.rb_take_photo:
                selectText(4);
                setTabSelection(4);
                break;
            case R.id.rb_chatroom:
                selectText(1);
                setTabSelection(ToTab.to_chatroom);
                break;
            case R.id.rb_user_center:
                selectText(3);
                setTabSelection(ToTab.rb_user_center);
                break;
            default:
                selectText(0);
                setTabSelection(ToTab.to_card);
                break;
        }
    }

    /**
     * Stores only fragments that were created, under the keys initData reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentManager fm = getSupportFragmentManager();
        if (fgCard != null) {
            fm.putFragment(outState, "fgCard", fgCard);
        }
        if (fgChat != null) {
            fm.putFragment(outState, "fgChat", fgChat);
        }
        if (fgChatroom != null) {
            fm.putFragment(outState, "fgChatroom", fgChatroom);
        }
        if (fgUserCenter != null) {
            fm.putFragment(outState, "fgUserCenter", fgUserCenter);
        }
    }

    /**
     * Hides every created fragment, then for tabs 0 to 3 adds the fragment on first use or shows
     * the existing one, records the tab in rb_current and checks its button. For example, going
     * from chat to card hides fgChat and shows fgCard in one transaction. commitAllowingStateLoss
     * lets the switch commit even when the activity's state has already been saved.
     */
    private void setTabSelection(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case ToTab.to_card:
                if (fgCard == null) {
                    fgCard = new FgCard();
                    fgCard.setContext(this);
                    transaction.add(R.id.content_frame, fgCard);
                } else {
                    transaction.show(fgCard);

                }
                rb_current = rb_card;
                rb_card.setChecked(true);

                break;
            case ToTab.to_chatroom:
                if (fgChatroom == null) {
                    fgChatroom = new FgChatroom();
                    transaction.add(R.id.content_frame, fgChatroom);
                    transaction.show(fgChatroom);
                } else {
                    transaction.show(fgChatroom);
                }
                rb_current = rb_chatroom;
                rb_chatroom.setChecked(true);
                break;

            case ToTab.rb_chat:
                if (fgChat == null) {
                    fgChat = new FgChat();
                    transaction.add(R.id.content_frame, fgChat);
                    transaction.show(fgChat);
                } else {
                    transaction.show(fgChat);
                }
                rb_current = rb_chat;
                rb_chat.setChecked(true);
                break;
            case ToTab.rb_user_center:
                if (fgUserCenter == null) {
                    fgUserCenter = new FgUserCenterNew();
                    transaction.add(R.id.content_frame, fgUserCenter);
                } else {
                    transaction.show(fgUserCenter);
                }
                rb_current = rb_user_center;
                rb_user_center.setChecked(true);

                break;
            // Camera index: on Android 6.0 and later the camera permission is checked first and,
            // if missing, requested with code 222, leaving the login check to
            // onRequestPermissionsResult; older versions only check login.
            case 4:
                //启动拍摄界面，当前页签保持不变
                Log.e(TAG, "before starting static rec activity");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int cameraCheckResult = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
                    if (cameraCheckResult != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 222);
                    } else if (EsBusiness.authBean == null) {
                        showToastShort("请先登录！");
                    } else {
                        Intent intent = new Intent(ActMain.this, StartCameraActivity.class);
                        startActivity(intent);
                    }
                } else {
                    if (EsBusiness.authBean == null) {
                        showToastShort("请先登录！");
                    } else {
                        Intent intent = new Intent(ActMain.this, StartCameraActivity.class);
                        startActivity(intent);
                    }
                }

                Log.e(TAG, "static rec activity started");
                // hideFragments hid every fragment above, so the last tab's fragment is shown
                // again and its button re-checked, which moves the radio check off rb_take_photo.
                if (rb_current == rb_card) {
                    transaction.show(fgCard);
                } else if (rb_current == rb_chatroom) {
                    transaction.show(fgChatroom);
                } else if (rb_current == rb_chat) {
                    transaction.show(fgChat);
                } else if (rb_current == rb_user_center) {
                    transaction.show(fgUserCenter);
                }
                rb_current.setChecked(true);
            // Case 4 runs on into default, which only breaks.
            default:
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Answers the request made with code 222: a grant leads to the login check and camera launch
     * that were skipped while the permission was missing, while a denial or an empty result shows
     * a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 222:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (EsBusiness.authBean == null) {
                        showToastShort("请先登录！");
                    } else {
                        Intent intent = new Intent(ActMain.this, StartCameraActivity.class);
                        startActivity(intent);
                    }
                } else {
                    showToastShort("您拒绝了获取摄像头权限,请手动获取或重装软件");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Tab indices shared with callers through the WILLTAB intent extra; the camera index 4 has no
     * constant and is used as a literal.
     */
    public class ToTab {

        public static final String WILLTAB = "willTab";

        public static final int to_card = 0;

        public static final int to_chatroom = 1;

        public static final int rb_chat = 2;

        public static final int rb_user_center = 3;

    }


    /**
     * 切换底部导航文字颜色，已经选中的高亮显示;没有选中的恢复正常状态
     *
     * @param checkedId
     */
    public void selectText(int checkedId) {
        // Highlights the button at position checkedId and greys every other; for example, 2
        // highlights rb_chat and greys the other four, and an index outside 0 to 4 greys all of
        // them.
        for (int i = 0; i < buttons.size(); i++) {
            if (i == checkedId) {
                buttons.get(i).setTextColor(Color.parseColor("#20b9fc"));
            } else {
                buttons.get(i).setTextColor(Color.parseColor("#777576"));
            }
        }
    }


    /**
     * Fragments not created yet are skipped.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (fgChatroom != null) {
            transaction.hide(fgChatroom);
        }
        if (fgCard != null) {
            transaction.hide(fgCard);
        }
        if (fgChat != null) {
            transaction.hide(fgChat);
        }
        if (fgUserCenter != null) {
            transaction.hide(fgUserCenter);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on each resume, so coming back from another screen can clear the dot.
        setHaveUnReaderMsg();
    }

    /**
     * Only raises the dot, for any message outside chat rooms; chat room messages never mark the
     * chat tab, and clearing is left to setHaveUnReaderMsg.
     */
    @Override
    public void onMessageReceived(List<EMMessage> msgs) {
        super.onMessageReceived(msgs);
        if (msgs != null) {
            for (EMMessage emMessage : msgs) {
                if (emMessage.getChatType() != EMMessage.ChatType.ChatRoom) {
                    rb_chat.showCirclePointBadge();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver registered in initListener and the connection listener added in
        // initData.
        super.onDestroy();
        unregisterReceiver();
        EMClient.getInstance().removeConnectionListener(connectionListener);
    }

    /**
     * Kept in a final field so removeConnectionListener gets the same object that was added.
     */
    private final MyEmcConnectionListener connectionListener = new MyEmcConnectionListener();


    private void registerReceiver() {
        //注册IntentFilter
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        //实例化broadcastReceiver子类&注册broadcastReceiver
        myReceiver = new ConnectionChangeReceiver();
        registerReceiver(myReceiver, filter);
    }


    private void unregisterReceiver() {
        //注销监听广播
        unregisterReceiver(myReceiver);

    }

    @Override
    protected void onChange(NotifyInfo notifyInfo) {
        // Every observed event, whether a return from single or group chat or a friend notice,
        // just recomputes the badge; the event itself is not read.
        setHaveUnReaderMsg();
    }

    @Override
    protected String[] getObserverEventType() {
        return new String[]{EventType.EVENT_BACK_FROM_SINGLE, EventType.EVENT_FRIEND_ACCEPT, EventType.EVENT_FRIEND_NOTICE, EventType.EVENT_BACK_FROM_GROUP};
    }

    /**
     * Only two disconnect codes are acted on, after hopping to the main thread: account removal
     * and a login on another device are forwarded to the notify center, and every other disconnect
     * is ignored.
     */
    private class MyEmcConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {
        }


        @Override
        public void onDisconnected(final int error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (error == EMError.USER_REMOVED) {

                        KeepNotifyCenterHelper.getInstance().notifyUserRemove();
                    } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {

                        KeepNotifyCenterHelper.getInstance().notifyUserLoginAnotherDevice();
                    }
                }
            });
        }
    }


    /**
     * A null listener for either button just dismisses the dialog.
     */
    public void showDialog(String message, String positive, String negative, DialogInterface.OnClickListener pListener, DialogInterface.OnClickListener nListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(positive, pListener);
        builder.setNegativeButton(negative, nListener);
        builder.create().show();
    }

    /**
     * Replaces the default back action with a confirmation; confirming reports the process kill to
     * the monitoring agent, finishes this activity and ends the process with System.exit.
     */
    @Override
    public void onBackPressed() {
        showDialog("退出约秘？", "退出", "不退出了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //应用退出
                EguanMonitorAgent.getInstance().onKillProcess(ActMain.this);
                ActMain.this.finish();
                System.exit(0);
            }
        }, null);
    }

    /**
     * The read, delivered and recalled callbacks do nothing on this screen.
     */
    @Override
    public void onMessageRead(List<EMMessage> msgs) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> msgs) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {

    }

}
