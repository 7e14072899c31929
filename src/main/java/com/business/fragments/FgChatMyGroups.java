/*
 * Shows the user's chat groups in a sliding list, with a row that opens group creation and a
 * notice row that carries a "新消息" badge. getGroupMap reads the groups the Hyphenate group manager
 * holds and pairs each group id with its conversation, and the adapter is given both the list and
 * the map. Each refresh runs on a cached thread pool or on the calling thread, and each one ends
 * by posting a message to the handler, which updates the adapter and badge on the handler's
 * thread. Incoming group messages are throttled, and observer events lead to a list refresh, a
 * badge, or both.
 */
package com.business.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.business.activity.ActCreateGroup;
import com.business.activity.ActGroupNotice;
import com.business.adapter.SlidingItemListViewAdapter;
import com.business.app.EsBusiness;
import com.business.customviews.BadgeView;
import com.business.customviews.SlidingItemListView;
import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.business.exception.Logger;
import com.business.greendao.DaoSession;
import com.business.greendao.NoticeDao;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 群聊主页面 包括创建群聊和查看群通知
 *
 */
public class FgChatMyGroups extends BaseObserverFragment {
    private SlidingItemListView listView;
    private SlidingItemListViewAdapter listViewAdapter;
    /**
     * Keyed by group id, as two groups may share a name.
     */
    private volatile Map<String, EMConversation> groupMap;
    private LinearLayout grouplayout, noticelayout;
    /**
     * firstTime is when the last immediate refresh was scheduled, and currentTime is when the
     * latest message batch arrived, both in epoch milliseconds; firstTime starts at 0, so the
     * first group message always refreshes at once.
     */
    private long firstTime = 0, currentTime;
    private DaoSession daoSession;
    /**
     * Attached to the notice row; it is shown by handler messages 1 and 2 and hidden when that row
     * is clicked.
     */
    private BadgeView badgeView;
    /**
     * Assigned in initData, so initData must run before any message or event schedules a pooled
     * refresh.
     */
    private ExecutorService cachedThreadPool;
    private List<EMGroup> grouplist;
    /**
     * True while a delayed refresh is sleeping or reloading, so further bursts do not schedule a
     * second delayed task.
     */
    private boolean isRefresh = false;
    /**
     * Counts messages deferred since the last immediate refresh; once it reaches 10, the next
     * message forces an immediate refresh.
     */
    private int num = 0;

    @Override
    protected int setFragmentView() {
        return R.layout.fg_chat_chatgroup;
    }

    @Override
    protected void initView(View view) {
        grouplayout = (LinearLayout) view.findViewById(R.id.chat_group_linearlayout);
        listView = (SlidingItemListView) view.findViewById(R.id.chat_group_listview);
        noticelayout = (LinearLayout) view.findViewById(R.id.chat_group_notice_linearlayout);
        badgeView = new BadgeView(getActivity(), noticelayout);
    }

    @Override
    protected void initListener() {
        grouplayout.setOnClickListener(this);
        noticelayout.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must exist before getGroupMap runs, because getGroupMap copies the current map into its
        // working copy.
        groupMap = new HashMap<>();
        // Runs on this thread, so grouplist and groupMap are filled before the adapter is first
        // bound.
        getGroupMap();
        listViewAdapter = new SlidingItemListViewAdapter(getActivity());
        listViewAdapter.setList(grouplist);
        listViewAdapter.setmGroupMap(groupMap);
        listView.setAdapter(listViewAdapter);
        cachedThreadPool = Executors.newCachedThreadPool();
        daoSession = EsBusiness.daoSession;
        // The flag lives in EsBusiness and outlasts this fragment; message 2 shows the badge
        // without reloading the list.
        if (EsBusiness.isNewGroupMessage) {
            handler.sendEmptyMessage(2);
        }
    }

    private NoticeDao getNoticeDao() {
        return daoSession.getNoticeDao();
    }

    @Override
    protected void executeAsyncTasks() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.chat_group_linearlayout:// 创建群组
                intent = new Intent(getActivity(), ActCreateGroup.class);
                getActivity().startActivity(intent);
                break;
            case R.id.chat_group_notice_linearlayout:// 群组通知消息
                // Hides the badge and clears the shared flag, then calls editNewGroupMessage, so a
                // later initData does not show the badge again.
                badgeView.setVisibility(View.GONE);
                EsBusiness.isNewGroupMessage = false;
                EsBusiness.editNewGroupMessage();
                intent = new Intent(getActivity(), ActGroupNotice.class);
                getActivity().startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Created with the no-argument constructor, so it uses the Looper of the thread that builds
     * the fragment, and the setList and notifyDataSetChanged calls run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // dispatchMessage is overridden instead of handleMessage; the default handling runs
            // first, and codes other than 1, 17 and 2 are then ignored.
            super.dispatchMessage(msg);
            switch (msg.what) {
                // Badge plus list refresh, used for membership changes.
                case 1:
                    badgeView.setText("新消息");
                    badgeView.show();
                    listViewAdapter.setList(grouplist);
                    listViewAdapter.notifyDataSetChanged();
                    break;
                // List refresh only, with no badge.
                case 17:
                    listViewAdapter.setList(grouplist);
                    listViewAdapter.notifyDataSetChanged();
                    Logger.d("刷新界面----");
                    break;
                // Badge only; the list is left as it is.
                case 2:
                    badgeView.setText("新消息");
                    badgeView.show();
                    break;

            }
        }
    };

    /**
     * Entries are added or overwritten by group id; the map is not cleared first. It runs on the
     * pool too, so it fills a copy and swaps it in: the list never reads a map being changed.
     */
    private synchronized void getGroupMap() {
        // grouplist is replaced by a fresh list on every call, so handler cases that read it later
        // see the latest groups.
        grouplist = EMClient.getInstance().groupManager().getAllGroups();
        Logger.d("从本地获取群组信息：" + grouplist.toString());
        Map<String, EMConversation> map = new HashMap<>(groupMap);
        // Example: with map {a, b} and current groups [b, c], the result is map {a, b, c} while
        // grouplist holds only [b, c].
        for (int i = 0; i < grouplist.size(); i++) {
            String id = grouplist.get(i).getGroupId();
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(id);
            map.put(id, conversation);
        }
        groupMap = map;
    }

    @Override
    public void onMessageReceived(List<EMMessage> list) {
        super.onMessageReceived(list);
        // One timestamp is taken per call, so all messages in one batch share it.
        currentTime = System.currentTimeMillis();
        if (list != null) {
            for (EMMessage emMessage : list) {
                // Messages that are not group chat are skipped.
                if (emMessage.getChatType().equals(EMMessage.ChatType.GroupChat)) {
                    // 短时间内连续收到消息时延迟刷新，避免频繁刷新界面
                    if (currentTime - firstTime < 300 && num < 10) {
                        if (!isRefresh) {
                            cachedThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    isRefresh = true;
                                    try {
                                        // The 1500 ms pause lets the rest of a burst be folded
                                        // into this single reload.
                                        Thread.sleep(1500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // Reload, give the new map to the adapter, and post 17 so the
                                    // list redraws on the handler's thread.
                                    getGroupMap();
                                    listViewAdapter.setmGroupMap(groupMap);
                                    handler.sendEmptyMessage(17);
                                    isRefresh = false;
                                }
                            });
                        }
                        // num grows even when a delayed refresh is already pending, so a long
                        // burst still reaches the limit of 10.
                        num++;
                        Logger.d("暂缓刷新" + num);
                    } else {
                        cachedThreadPool.execute(new Runnable() {
                            public void run() {
                                getGroupMap();
                                listViewAdapter.setmGroupMap(groupMap);
                                handler.sendEmptyMessage(17);
                            }
                        });
                        // The 300 ms window restarts at this message, and the deferred count
                        // resets.
                        firstTime = currentTime;
                        num = 0;
                        Logger.d("立即刷新" + num);
                    }
                }
            }
        }
    }

    @Override
    protected void onChange(NotifyInfo notifyInfo) {
        // A null notification is ignored; a non-null one must carry a non-null event type for the
        // equals checks below.
        if (notifyInfo != null) {
            String type = notifyInfo.getEventType();
            // Group creation and returning from a group reload on the pool, then redraw without a
            // badge.
            if (type.equals(EventType.EVENT_CREAT_GROUP_SUCCESS)) {//创建群聊,刷新Fragment
                Logger.d("收到群组创建消息");
                cachedThreadPool.execute(new Runnable() {
                    public void run() {
                        getGroupMap();
                        listViewAdapter.setmGroupMap(groupMap);
                        handler.sendEmptyMessage(17);
                    }
                });
            }
            if (type.equals(EventType.EVENT_BACK_FROM_GROUP)) {
                Logger.d("收到消息事件esgame.chat.backfromgroup");
                cachedThreadPool.execute(new Runnable() {
                    public void run() {
                        getGroupMap();
                        listViewAdapter.setmGroupMap(groupMap);
                        handler.sendEmptyMessage(17);
                    }
                });
            }
            // Invitations, removal, dissolution and accepted applications reload on the thread
            // that delivers onChange, then post 1 for badge plus redraw.
            if (type.equals(EventType.EVENT_GET_GROUP_INVITED)) {
                Logger.d("收到消息事件esgame.chat.getgroupinvited");
                getGroupMap();
                listViewAdapter.setmGroupMap(groupMap);
                handler.sendEmptyMessage(1);
            }
            // Leaving a group reloads on the delivering thread and redraws without a badge.
            if (type.equals(EventType.EVENT_EXIT_GROUP)) {
                getGroupMap();
                listViewAdapter.setmGroupMap(groupMap);
                handler.sendEmptyMessage(17);
            }
            if (type.equals(EventType.EVENT_REMOVED_FROM_GROUP)) {
                getGroupMap();
                listViewAdapter.setmGroupMap(groupMap);
                handler.sendEmptyMessage(1);
            }
            if (type.equals(EventType.EVENT_GET_GROUP_DESTORY)) {
                getGroupMap();
                listViewAdapter.setmGroupMap(groupMap);
                handler.sendEmptyMessage(1);
            }
            if (type.equals(EventType.EVENT_GET_GROUP_APPLICATION_ACCEPT)) {
                getGroupMap();
                listViewAdapter.setmGroupMap(groupMap);
                handler.sendEmptyMessage(1);
            }
            // Answers to invitations and applications only show the badge; the group list is not
            // reloaded.
            if (type.equals(EventType.EVENT_GET_GROUP_INVITED_ACCEPT) || type.equals(EventType.EVENT_GET_GROUP_INVITED_REFUSED) || type.equals(EventType.EVENT_GET_GROUP_APPLICATION_REFUSED)) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    protected String[] getObserverEventType() {
        // Login, receipt and text-message events are subscribed too, but they match no branch in
        // onChange, so onChange does nothing for them.
        return new String[]{EventType.EVENT_LOGIN, EventType.EVENT_GET_MESSAGE_RECEIPT, EventType.EVENT_SEND_TXTNESSAGE_SINGLE, EventType.EVENT_GET_TXTMESSAGE_GROUP, EventType.EVENT_CREAT_GROUP_SUCCESS, EventType.EVENT_BACK_FROM_GROUP, EventType.EVENT_GET_GROUP_INVITED, EventType.EVENT_EXIT_GROUP, EventType.EVENT_REMOVED_FROM_GROUP, EventType.EVENT_GET_GROUP_INVITED_ACCEPT, EventType.EVENT_GET_GROUP_INVITED_REFUSED, EventType.EVENT_GET_GROUP_DESTORY, EventType.EVENT_GET_GROUP_APPLICATION_ACCEPT, EventType.EVENT_GET_GROUP_APPLICATION_REFUSED};
    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {

    }

    @Override
    public void onMessageRead(List<EMMessage> list) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> list) {

    }

}
