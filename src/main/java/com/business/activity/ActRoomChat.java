/*
 * Shows a chat-room conversation. It joins the room behind a blocking progress dialog, lists
 * messages in a ListView, sends text and loads older history on pull-to-refresh. The room id from
 * the launching intent is used for joining, sending, history lookup and leaving. Incoming messages
 * get a nickname and sex on one background thread, then go to the Handler, which appends them to
 * the list and refreshes the adapter on its own thread. The join dialog watches msgCount, which
 * the receive path increments, to decide when loading is done. Leaving the room goes through
 * onBackPressed, which closes the screen after a fixed wait.
 */
package com.business.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.business.adapter.ActChatLvAdapter;
import com.business.app.EsBusiness;
import com.business.constants.Constant;
import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.business.exception.Logger;
import com.business.greendao.Friends;
import com.business.utils.HttpUtils;
import com.ralvenex.business.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class ActRoomChat extends BaseObserverActivity {

    public static final String TAG = "ActChat";
    private Button send;
    private EditText messageEt;
    private TextView userName, act_chat_setting;
    private ListView listview;
    /**
     * Chat-room id from the intent extra "id"; the conversation lookup, sending, joining and
     * leaving are all keyed by it.
     */
    private String id;
    private String name;
    private EMConversation conversation;
    private ActChatLvAdapter lvAdapter;
    private LinearLayout act_chat_back;
    /**
     * Shared with the adapter through setList. A history load replaces it with the conversation's
     * full message list, so later appends go to that list.
     */
    private List<EMMessage> messages;
    private Bundle bundle;
    private Intent intent;
    private SwipeRefreshLayout refresh;
    /**
     * Count of chat-room messages handled by onMessageReceived; the join callback treats more than
     * 5 as history having arrived.
     */
    private int msgCount;
    /**
     * Number of older messages loaded by the last pull-to-refresh; case 18 uses it to keep the
     * previously first message in view.
     */
    private int location;
    private RelativeLayout topRelativeLayout, bottomRelativeLayout;
    private int toobarHeight;
    private int bottomHeight;
    private int screenHeight;
    /**
     * A single worker thread, so received batches are enriched off the UI thread, including
     * network lookups, and forwarded in arrival order.
     */
    private ExecutorService singleThreadExecutor = java.util.concurrent.Executors
            .newSingleThreadExecutor();
    /**
     * Set when the user presses exit in the join dialog, so a join success that arrives later
     * skips its loading wait.
     */
    private boolean isFinish;
    /**
     * Handles the what codes used across this class. 18 follows a history load, 19 means nothing
     * older exists, and 21 and 23 close the join dialog with or without a success toast. 22 shows
     * a failure toast and finishes, 24 appends a received message and 25 redraws after a send
     * status change.
     */
    private Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 18:
                    lvAdapter.notifyDataSetChanged();
                    toobarHeight = topRelativeLayout.getHeight();
                    bottomHeight = bottomRelativeLayout.getHeight();
                    // Estimates how many rows fit between the top and bottom bars. For example,
                    // screenHeight 1920, toolbar 150, bottom 130 and item height 160 give 1640 /
                    // 160 = 10, which the next line reduces to 9.
                    int visibleItemCount = (screenHeight - toobarHeight - bottomHeight) / lvAdapter.getItemHeight();
                    visibleItemCount = visibleItemCount - 1;
                    Logger.d("Actchat:---------position=" + visibleItemCount);
                    // With location 10 and 9 visible rows, row 1 is selected, so the message that
                    // was first before loading sits near the bottom of the view. With location 9
                    // or less, row 0 is selected.
                    if (location > visibleItemCount) {
                        listview.setSelection(location - visibleItemCount);
                    } else {
                        listview.setSelection(0);
                    }
                    refresh.setRefreshing(false);
                    break;
                case 19:
                    // Reached when the list is empty or the database had nothing older; the
                    // refresh spinner still has to be stopped here.
                    Toast.makeText(context, "没有更多的记录了", Toast.LENGTH_SHORT).show();
                    refresh.setRefreshing(false);
                    break;
                case 21:
                    // The dialog is null once case 21 or 23 has already run, so it is checked
                    // before dismissing.
                    if (null != dialog) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    Toast.makeText(context, "加入聊天室成功", Toast.LENGTH_SHORT).show();
                    break;
                case 22:
                    Toast.makeText(context, "进入聊天室失败，请重试", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 23:
                    if (null != dialog) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    break;
                case 24:
                    // Received messages join the list only here, so the list and adapter change on
                    // the handler's thread and not on the executor thread.
                    messages.add((EMMessage) msg.obj);
                    lvAdapter.notifyDataSetChanged();
                    break;
                case 25:    // 消息状态回调
                    lvAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Join progress dialog, created by showDialog and cleared by handler cases 21 and 23.
     */
    ProgressDialog dialog;

    @Override
    protected int setContentLayout() {
        return R.layout.act_room_chat;
    }

    @Override
    protected void initView() {
        act_chat_back = (LinearLayout) findViewById(R.id.act_roomchat_back_btn);
        listview = (ListView) findViewById(R.id.act_roomchat_listview);
        send = (Button) findViewById(R.id.act_roomchat_btn_send);
        messageEt = (EditText) findViewById(R.id.act_roomchat_sendmessage_edittext);
        userName = (TextView) findViewById(R.id.act_roomchat_username);
        act_chat_setting = (TextView) findViewById(R.id.act_roomchat_detail);
        refresh = (SwipeRefreshLayout) findViewById(R.id.fg_chat_room_record_refresh);
        topRelativeLayout = (RelativeLayout) findViewById(R.id.act_roomchat_relativelayout);
        bottomRelativeLayout = (RelativeLayout) findViewById(R.id.act_roomchat_bottom_relativelayout);
    }

    @Override
    protected void initListener() {
        // The activity itself handles send, back and settings clicks in onClick.
        send.setOnClickListener(this);
        act_chat_back.setOnClickListener(this);
        act_chat_setting.setOnClickListener(this);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // An empty list has no oldest message id to page back from, so it is reported as
                // no more history.
                if (messages.size() > 0) {
                    conversation = EMClient.getInstance().chatManager().getConversation(id);
                    if (conversation != null) {
                        // Loads up to 10 messages older than the current first one into the
                        // conversation; the size of the returned list becomes the scroll offset.
                        List<EMMessage> list = conversation.loadMoreMsgFromDB(messages.get(0).getMsgId(), 10);
                        // Uses the conversation's whole in-memory list, which now includes the
                        // older page, in place of the old list.
                        messages = conversation.getAllMessages();
                        location = list.size();
                    }
                    // If the conversation was null, location keeps its value from the previous
                    // refresh.
                    if (location > 0) {
                        // The delayed message is handled after setList on the next line has run,
                        // so case 18 redraws with the new list.
                        handler.sendEmptyMessageDelayed(18, 200);
                        // The cast requires the conversation's list to be an ArrayList.
                        lvAdapter.setList((ArrayList<EMMessage>) messages);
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
        // The room id must be read before showDialog, which joins the room with it.
        id = getIntent().getStringExtra("id");
        showDialog();
        lvAdapter = new ActChatLvAdapter(this, EMClient.getInstance().getCurrentUser());
        messages = new ArrayList<EMMessage>();
        lvAdapter.setList((ArrayList<EMMessage>) messages);
        listview.setAdapter(lvAdapter);
        listview.setSelection(lvAdapter.getCount() - 1);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Full screen height in pixels; case 18 subtracts the two bar heights from it.
        screenHeight = metric.heightPixels;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_roomchat_detail:
                // Request code 1. The settings screen's result codes 109 and 110 are handled in
                // onActivityResult.
                intent = new Intent(this, ActChatSettingActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("id", id);
                startActivityForResult(intent, 1);
                break;
            case R.id.act_roomchat_back_btn:
                onBackPressed();
                break;
            case R.id.act_roomchat_btn_send:
                // Trimmed, so input made only of whitespace sends nothing.
                String content = messageEt.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    EMMessage message = EMMessage.createTxtSendMessage(content, id);
                    // Marked as a chat-room message so it is addressed to the room id.
                    message.setChatType(EMMessage.ChatType.ChatRoom);
                    // When offline the message is never sent but is still shown, with FAIL status.
                    if (EsBusiness.isConnected) {
                        //设置消息发送回调
                        message.setMessageStatusCallback(new EMCallBack() {

                            // Success and error both post 25, so the row redraws with its new
                            // status through the handler rather than from the callback's thread.
                            @Override
                            public void onSuccess() {
                                handler.sendEmptyMessage(25);
                            }

                            @Override
                            public void onProgress(int arg0, String arg1) {

                            }

                            @Override
                            public void onError(int arg0, String arg1) {
                                handler.sendEmptyMessage(25);
                            }
                        });
                        //发送消息
                        EMClient.getInstance().chatManager().sendMessage(message);
                    } else {
                        message.setStatus(EMMessage.Status.FAIL);
                    }
                    Logger.d("----" + message);
                    // Added locally at once, whether or not it was sent.
                    messages.add(message);
                    lvAdapter.notifyDataSetChanged();
                    //清空文本框
                    messageEt.setText("");
                    //将listview移动至底部，因为刚才只是将数据add到messages中了
                    listview.setSelection(listview.getCount() - 1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked: 109 empties the visible list and 110 closes the chat.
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
        // Of the two subscribed events, only logout acts here; the chat-room text event is
        // ignored.
        if (notifyInfo != null) {
            String eventType = notifyInfo.getEventType();
            if (eventType != null && eventType.equals(EventType.EVENT_LOGOUT)) {
                finish();
            }
        }
    }

    @Override
    protected String[] getObserverEventType() {
        return new String[]{EventType.EVENT_GET_TXTMESSAGE_CHATROOM,
                EventType.EVENT_LOGOUT};
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaves the room first, then waits a fixed 2 seconds on a plain thread before closing;
        // nothing waits for the leave itself to finish.
        EMClient.getInstance().chatroomManager().leaveChatRoom(id);
        final ProgressDialog exitDialog = ProgressDialog.show(ActRoomChat.this, "提示", "正在退出聊天室");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Dismissing and finishing must run on the UI thread, so the waiting thread posts
                // them with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        exitDialog.dismiss();
                        finish();
                    }
                });
            }
        }).start();
    }

    public void back(View v) {
        onBackPressed();
    }

    /**
     * Registers a room listener that finishes this screen when the current room is destroyed or
     * the user is removed from it; all other room events are ignored.
     */
    public void addlistener() {
        // 添加监听事件，监听聊天室变动事件
        EMClient.getInstance().chatroomManager().addChatRoomChangeListener(new EMChatRoomChangeListener() {
            @Override
            public void onRemovedFromChatRoom(String roomId, String roomName, String participant) {
                // 被移除出聊天室, 在此做处理 roomId聊天室id，roomName聊天室名称,participant已退群成员的id
                if (roomId.equals(id)) {
                    finish();
                }
            }

            @Override
            public void onMuteListRemoved(String chatRoomId, List<String> mutes) {

            }

            @Override
            public void onMuteListAdded(String chatRoomId, List<String> mutes, long expireTime) {

            }

            @Override
            public void onChatRoomDestroyed(String roomId, String roomName) {
                // 聊天室被删除时，做处理
                if (roomId.equals(id)) {
                    finish();
                }
            }

            @Override
            public void onMemberJoined(String roomId, String participant) {
                // 其他成员加入聊天室

            }

            @Override
            public void onMemberExited(String roomId, String roomName, String participant) {
                // 其他成员退出聊天室

            }

            @Override
            public void onAdminRemoved(String roomId, String name) {
                // 被设为普通成员

            }

            @Override
            public void onAdminAdded(String roomId, String name) {
                // 被设为管理员

            }

            @Override
            public void onOwnerChanged(String chatRoomId, String newOwner, String oldOwner) {

            }

            @Override
            public void onAnnouncementChanged(String chatRoomId, String announcement) {
            }
        });
    }

    @Override
    public void onMessageReceived(final List<EMMessage> msgs) {
        super.onMessageReceived(msgs);
        // Null batches are ignored, and messages in a batch that are not chat-room messages are
        // skipped.
        if (msgs != null) {
            singleThreadExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    for (EMMessage message : msgs) {
                        if (message.getChatType().equals(EMMessage.ChatType.ChatRoom)) {//如果收到的是聊天室消息
                            // A cached nickname and sex are used when present, so known senders
                            // need no lookup.
                            if (EsBusiness.saveAllNickName.get(message.getFrom()) != null) {
                                message.setAttribute("NickName", EsBusiness.saveAllNickName.get(message.getFrom()));
                                message.setAttribute("Sex", EsBusiness.saveAllSex.get(message.getFrom()));
                            } else {
                                String jsonResult = null;
                                try {
                                    // Blocking GET for the sender's profile, run on the executor
                                    // thread. Any failure, including a reply that is not JSON, is
                                    // caught below, and the message is still shown without the
                                    // attributes.
                                    jsonResult = HttpUtils.req(Constant.getServerUrl() + "user/findUser.e?esId=" + message.getFrom(), null, null, "GET");
                                    JSONObject jsonObject = new JSONObject(jsonResult);
                                    String resultCode = jsonObject.optString("resultCode");
                                    Logger.d("返回码：" + resultCode);
                                    // Only resultCode "1" counts as found; any other code leaves
                                    // the message without attributes and saves nothing.
                                    if (resultCode.equals("1")) {
                                        JSONObject obj = jsonObject.getJSONObject("data");
                                        String nickName = obj.getString("nickName");
                                        String sex = obj.getString("sex");
                                        Logger.d("昵称：" + nickName);
                                        message.setAttribute("NickName", nickName);
                                        message.setAttribute("Sex", sex);
                                        Friends fri = new Friends();
                                        fri.setName(message.getFrom());
                                        fri.setNick(nickName);
                                        fri.setSex("" + sex);
                                        fri.setOwn(EsBusiness.authBean.getEsid());
                                        // The sender counts as a friend when they appear in
                                        // EsBusiness.saveSex.
                                        if (EsBusiness.saveSex.get(message.getFrom()) != null) {
                                            fri.setIsFriends(1);
                                        } else {
                                            fri.setIsFriends(0);
                                        }

                                        // Saved to the database only. The in-memory nickname cache
                                        // is not updated here, so the next message from this
                                        // sender is looked up again.
                                        EsBusiness.daoSession.getFriendsDao().insertOrReplace(fri);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Counted before posting, for the join dialog's check for more than 5
                            // messages.
                            msgCount++;

                            handler.obtainMessage(24, message).sendToTarget();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onMessageDelivered(List<EMMessage> msgs) {
    }

    @Override
    public void onMessageRead(List<EMMessage> msgs) {
    }

    @Override
    public void onMessageRecalled(List<EMMessage> msgs) {

    }

    /**
     * Builds the blocking join dialog and starts the join. Retry calls this method again, which
     * creates a new dialog and a new join attempt.
     */
    private void showDialog() {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so only its buttons or handler cases 21 and 23 close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDialog();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stops a pending join success from running its wait loop after the user has left.
                isFinish = true;
                onBackPressed();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isFinish = true;
                onBackPressed();
            }
        });
        dialog.setMessage("正在进入聊天室");
        // getButton returns the buttons only after show, so their visibility is set after this
        // line.
        dialog.show();
        // While joining, only the neutral exit button is shown; retry and the other exit appear
        // after a join error.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.VISIBLE);
        EMClient.getInstance().chatroomManager().joinChatRoom(id, new EMValueCallBack<EMChatRoom>() {

            @Override
            public void onSuccess(final EMChatRoom value) {
                // Polls msgCount up to 5 times at 1.5 s intervals, sleeping on the callback's
                // thread. Once more than 5 messages have arrived it closes the dialog with a
                // success toast (21). If that never happens, it closes the dialog after about 7.5
                // s without a toast (23).
                if (!isFinish) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setMessage("正在加载聊天记录");
                        }
                    });
                    for (int i = 0; i < 5; i++) {
                        Logger.d("qwe", "加载聊天记录中：" + i);
                        if (msgCount > 5) {
                            handler.sendEmptyMessage(21);
                            return;
                        } else {
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    handler.sendEmptyMessage(23);
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The text depends on EsBusiness.isConnected; either way the neutral exit
                        // is swapped for retry and exit.
                        if (!EsBusiness.isConnected) {
                            dialog.setMessage("请检查您的网络连接");
                        } else {
                            dialog.setMessage("连接聊天室失败，请重试");
                        }
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);
                    }
                });
            }
        });
    }
}
