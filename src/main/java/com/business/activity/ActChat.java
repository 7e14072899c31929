/*
 * Runs a one-to-one chat screen on the Hyphenate EMClient SDK for a peer whose name and id arrive
 * as intent extras. initData loads that peer's conversation into the shared messages list, and the
 * adapter displays it. Sending appends to the list, pulling older history replaces it, and
 * incoming messages are appended through the handler. SDK callbacks and onMessageReceived don't
 * touch views; they post codes 18, 19, 24, 25 or 210 to the handler, which redraws and, after a
 * history pull, repositions the list. Leaving marks the conversation read and tells the notify
 * center.
 */
package com.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.business.adapter.ActChatLvAdapter;
import com.business.app.EsBusiness;
import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.business.event.helper.KeepNotifyCenterHelper;
import com.business.exception.Logger;
import com.business.utils.SendNotificationUtil;
import com.ralvenex.business.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊页面
 */
public class ActChat extends BaseObserverActivity {

    public static final String TAG = "ActChat";

    private TextView userName;
    private TextView act_chat_setting;
    private EditText messageEt;
    private Button send;
    private ListView listview;
    private SwipeRefreshLayout refresh;
    private LinearLayout act_chat_back;
    private ActChatLvAdapter lvAdapter;
    /**
     * Holds the conversation's list from getAllMessages, or a new empty ArrayList when no
     * conversation exists; sends and handler code 24 add to it, a refresh replaces it, and result
     * code 109 empties it.
     */
    private List<EMMessage> messages;
    /**
     * Null when the SDK has no conversation with this peer, in which case a refresh loads nothing.
     */
    private EMConversation conversation;
    /**
     * Count of older messages the last refresh loaded; handler case 18 uses it to keep the
     * previous top message in view.
     */
    private int location;
    private Intent intent;
    private RelativeLayout topRelativeLayout;
    private RelativeLayout bottomRelativeLayout;
    /**
     * Filled in handler case 18, after layout, from the measured heights of the top and bottom
     * bars, in pixels.
     */
    private int toobarHeight;
    private int bottomHeight;
    /**
     * Full display height in pixels, read once in initData.
     */
    private int screenHeight;
    private Bundle bundle;
    private String name;
    /**
     * Peer user id: the conversation key, the recipient of sent text, and the sender filter in
     * onMessageReceived.
     */
    private String id;

    @Override
    protected int setContentLayout() {
        return R.layout.act_chat;
    }

    @Override
    protected void initView() {
        act_chat_back = (LinearLayout) findViewById(R.id.act_chat_back);
        listview = (ListView) findViewById(R.id.act_chat_listview);
        send = (Button) findViewById(R.id.act_chat_btn_send);
        messageEt = (EditText) findViewById(R.id.act_chat_sendmessage_edittext);
        userName = (TextView) findViewById(R.id.act_chat_username);
        act_chat_setting = (TextView) findViewById(R.id.act_chat_setting);
        refresh = (SwipeRefreshLayout) findViewById(R.id.fg_chat_record_refresh);
        topRelativeLayout = (RelativeLayout) findViewById(R.id.act_chat_rl_layout);
        bottomRelativeLayout = (RelativeLayout) findViewById(R.id.act_chat_bottom_relativelayout);
    }

    @Override
    protected void initListener() {
        send.setOnClickListener(this);
        act_chat_back.setOnClickListener(this);
        act_chat_setting.setOnClickListener(this);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新时从数据库加载更早的10条消息
                if (messages.size() > 0) {
                    if (conversation != null) {
                        // Anchors the query at the oldest message now shown, so each pull asks for
                        // up to 10 messages older than it.
                        List<EMMessage> record = conversation.loadMoreMsgFromDB(messages.get(0).getMsgId(), 10);
                        messages = conversation.getAllMessages();
                        // The adapter shows the reloaded list too, even when nothing older came,
                        // so messages sent or received afterwards still show.
                        lvAdapter.setList((ArrayList<EMMessage>) messages);
                        // Number of messages added above the old top; zero means the history is
                        // exhausted and code 19 shows the no-more-records toast.
                        location = record.size();
                    }
                    if (location > 0) {
                        // Both outcomes are posted 200 ms later, and cases 18 and 19 each stop the
                        // refresh spinner.
                        handler.sendEmptyMessageDelayed(18, 200);
                    } else {
                        handler.sendEmptyMessageDelayed(19, 200);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(19, 200);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        id = intent.getStringExtra("id");
        userName.setText(name);
        Bundle bundle = new Bundle();
        bundle.putInt("notificationId", SendNotificationUtil.NOTIFICATION_ID);
        // Cancels the status-bar notification posted under SendNotificationUtil.NOTIFICATION_ID
        // now that a chat is open.
        KeepNotifyCenterHelper.getInstance().notifyCancleNotificatoion(bundle);
        // Returns null when no conversation with this id exists yet.
        conversation = EMClient.getInstance().chatManager().getConversation(id);

        lvAdapter = new ActChatLvAdapter(this, EMClient.getInstance().getCurrentUser());

        //是否存在该会话
        if ( conversation != null) {
            messages = conversation.getAllMessages();
        }else{
            messages = new ArrayList<EMMessage>();
        }
        lvAdapter.setList((ArrayList<EMMessage>) messages);
        listview.setAdapter(lvAdapter);
        // Scrolls to the newest message, which sits at the end of the list.
        listview.setSelection(lvAdapter.getCount() - 1);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        // Used by handler case 18 to estimate how many rows fit between the two bars.
        screenHeight = dm.heightPixels;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_chat_back:
                this.finish();
                break;
            case R.id.act_chat_setting:
                intent = new Intent(ActChat.this, ActChatSettingActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("id", id);
                startActivityForResult(intent, 1);
                break;
            case R.id.act_chat_btn_send:
                //切换软键盘
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is toggled on every tap, even when the text is blank and nothing is
                // sent.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                String message = messageEt.getText().toString().trim();
                // Trimmed above, so whitespace-only input sends nothing.
                if (!TextUtils.isEmpty(message)) {
                    Logger.d("消息创建");
                    final EMMessage sendMessage = EMMessage.createTxtSendMessage(message, id);
                    // Offline, the SDK is skipped: the message is marked FAIL and still added to
                    // the list below, so it appears as a failed entry.
                    if (EsBusiness.isConnected) {
                        Logger.d("网络连接");
                        sendMessage.setMessageStatusCallback(new EMCallBack() {
                            @Override
                            public void onError(int i, String s) {
                                Logger.d("actchat:消息状态---失败,错误码："+i+"   错误信息"+s);
                                // Error code 210 shows the blacklist toast; any other error code
                                // only redraws the list.
                                if (i == 210) {
                                    handler.sendEmptyMessage(210);
                                }else {
                                    handler.sendEmptyMessage(25);
                                }
                            }

                            @Override
                            public void onProgress(int i, String s) {
                                Logger.d("整型参数：" + i + "----字符型参数" + s);
                            }

                            @Override
                            public void onSuccess() {
                                Logger.d("消息发送成功");
                                // The status is set before code 24 is posted without an obj, so
                                // the redraw reads SUCCESS and adds nothing to the list.
                                sendMessage.setStatus(EMMessage.Status.SUCCESS);
                                handler.sendEmptyMessage(24);
                            }
                        });
                        Logger.d("消息发送");
                        EMClient.getInstance().chatManager().sendMessage(sendMessage);
                    } else {
                        sendMessage.setStatus(EMMessage.Status.FAIL);
                    }
                    Logger.d("消息加入列表");
                    // Added while onClick still runs on the main thread, so it is already in the
                    // list when any callback's handler code is processed.
                    messages.add(sendMessage);
                    lvAdapter.notifyDataSetChanged();
                    messageEt.setText("");
                    listview.setSelection(listview.getCount() - 1);
                    bundle = new Bundle();
                    bundle.putString("name", name);
                    bundle.putString("message", message);
                    // The notify center gets the peer name and text whether or not the network was
                    // up.
                    KeepNotifyCenterHelper.getInstance().notifySendSingleTxt(bundle);
                }
                break;
        }
    }

    /**
     * Created on the activity's thread, so every code posted from SDK callbacks is handled there
     * in order; overriding dispatchMessage means handleMessage and posted Runnables are not
     * reached.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 25:
                    Logger.d("actchat:收到消息状态---失败");
                    lvAdapter.notifyDataSetChanged();
                    break;
                case 24:
                    // a received message is added here, on the main thread the list view reads it on
                    if (msg.obj != null) {
                        messages.add((EMMessage) msg.obj);
                    }
                    lvAdapter.notifyDataSetChanged();
                    break;
                case 18:
                    // 刷新后保持原先可见的消息位置
                    lvAdapter.notifyDataSetChanged();
                    toobarHeight = topRelativeLayout.getHeight();
                    bottomHeight = bottomRelativeLayout.getHeight();
                    // Example: screen 1280, bars 200 and 180, item height 150 gives 900 / 150 = 6
                    // rows, then minus one gives 5.
                    int itemCount = (screenHeight - toobarHeight - bottomHeight) / lvAdapter.getItemHeight();
                    itemCount = itemCount - 1;
                    Logger.d("Actchat:---------position=" + itemCount);
                    // With 10 older messages loaded and itemCount 5, selection goes to index 5,
                    // putting the old top (now index 10) near the bottom of the view.
                    if (location > itemCount) {
                        listview.setSelection(location - itemCount);
                    } else {
                        // When fewer messages were loaded than rows fit, the list shows from the
                        // very top.
                        listview.setSelection(0);
                    }
                    refresh.setRefreshing(false);
                    break;
                case 19:
                    Toast.makeText(context, "没有更多的记录了", Toast.LENGTH_SHORT).show();
                    refresh.setRefreshing(false);
                    break;
                case 210:
                    Toast.makeText(context, "您已被加入黑名单", Toast.LENGTH_SHORT).show();
                    lvAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, not requestCode: 109 empties the shown list and 110 closes
        // this chat too.
        switch (resultCode) {
            case 109:
                messages.clear();
                lvAdapter.notifyDataSetChanged();
                break;
            case 110:
                finish();
                break;
        }
    }

    @Override
    protected void onChange(NotifyInfo notifyInfo) {
        if (notifyInfo != null) {
            String eventType = notifyInfo.getEventType();
            // Only logout closes the screen; the other subscribed event types are ignored here.
            if (eventType != null && eventType.equals(EventType.EVENT_LOGOUT)) {
                finish();
            }
        }
    }

    @Override
    protected String[] getObserverEventType() {
        // Event types this screen subscribes to through its observer base class.
        return new String[]{
                EventType.EVENT_GET_TXTMESSAGE_SINGLE,
                EventType.EVENT_GET_IMGMESSAGE_SINGLE,
                EventType.EVENT_GET_FILEMESSAGE_SINGLE,
                EventType.EVENT_LOGOUT,
        };
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // Here messages is the parameter, which shadows the field; the field is changed only
        // later, in handler case 24.
        if (messages != null) {
            for (EMMessage emMessage : messages) {
                // Keeps only single-chat messages from the peer of this screen.
                if (emMessage.getChatType().equals(EMMessage.ChatType.Chat) && emMessage.getFrom().equals(id)) {
                    // One redraw request per accepted message, which adds it to this.messages.
                    handler.obtainMessage(24, emMessage).sendToTarget();
                }
            }
        }
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {

    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Looked up again by id rather than through the field, which stays null when no
        // conversation existed at open.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(id);
        if (conversation != null) {

            //把此会话的未读数置为0
            conversation.markAllMessagesAsRead();
        }
        KeepNotifyCenterHelper.getInstance().notifyMessageBackFromSingle();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity by default; the read-marking and notification below still
        // run in this call.
        super.onBackPressed();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(id);
        if (conversation != null) {
            //把此会话的未读数置为0
            conversation.markAllMessagesAsRead();
        }
        KeepNotifyCenterHelper.getInstance().notifyMessageBackFromSingle();

    }

    public void back(View v){
        // Routes a view click through onBackPressed, so it gets the same read-marking and
        // notification.
        onBackPressed();
    }
}
