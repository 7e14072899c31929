/*
 * Shows the logged-in user's friends as a list sorted by pinyin, with an index side bar and a load
 * and connection status strip. Friend records are read from the shared list EsBusiness.contracts.
 * getModels builds the rows from it: a manage row on top, then letter header rows, each followed
 * by its friends. loadDate fetches friends from the server on a background thread and refills that
 * shared list. It then announces success or failure through KeepNotifyCenterHelper. onChange
 * reacts to these and other events by rebuilding the rows through the handler and by updating the
 * status strip.
 */
package com.business.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.business.adapter.CommonAdapter;
import com.business.adapterItem.FriendsListItem;
import com.business.adapterItem.FriendsListLetterItem;
import com.business.adapterItem.FriendsListManageItem;
import com.business.app.EsBusiness;
import com.business.constants.Constant;
import com.business.customviews.ActChatMessageStateImageView;
import com.business.customviews.SideBar;
import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.business.event.helper.KeepNotifyCenterHelper;
import com.business.exception.Logger;
import com.business.greendao.Friends;
import com.business.model.ChatFriendsModel;
import com.business.model.Contract;
import com.business.utils.AdapterItem;
import com.business.utils.CharacterParser;
import com.business.utils.HttpUtils;
import com.business.utils.PinyinComparator;
import com.business.utils.UserManager;
import com.easou.sso.sdk.service.JUser;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FgChatFriends子元素界面
 */
public class FgChatFriends extends BaseObserverFragment {

    private CharacterParser characterParser;

    private PinyinComparator pinyinComparator;
    private ListView listView;
    private SideBar sideBar;
    private List<Contract> contracts;

    /**
     * Shows the rows in models. The row type picks one of three item views.
     */
    private CommonAdapter<ChatFriendsModel> adapter;//数据适配器

    private TextView dialog;
    private LinearLayout lvState;
    private ImageView connectState;
    private boolean isRun = true;
    private TextView tvStae;
    private ActChatMessageStateImageView ivState;

    /**
     * Holds friend rows (type 0), letter headers (type 1) and one manage row (type 2), in display
     * order. getModels rebuilds it in place, and the adapter keeps this same list.
     */
    private List<ChatFriendsModel> models;//listView中所有的集合对象
    private ChatFriendsModel model;
    private UserManager userManager;
    private List<String> blicklist;
    public boolean isShow = false;

    /**
     * 管理item
     */
    private FriendsListManageItem friendsListManageItem;

    private List<JUser> users;
    private List<Friends> friendList;

    /**
     * The Handler is bound to the thread that builds this fragment. Rebuilding the rows and
     * notifying the adapter both happen on that thread, even when onChange posts from elsewhere.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // What 20 means: re-read contracts into rows, then redraw the list.
                case 20:
                    getModels();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    @Override
    protected int setFragmentView() {
        return R.layout.fg_chat_friend;
    }

    /**
     * The manage item exists only after the adapter has created a type-2 row. Its badge follows
     * EsBusiness.isNewFriendsMessage each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (friendsListManageItem != null) {
            friendsListManageItem.getMessage().setVisibility(EsBusiness.isNewFriendsMessage?View.VISIBLE:View.GONE);
        }
    }

    @Override
    protected void initView(View v) {
        contracts = new ArrayList<>();
        listView = (ListView) v.findViewById(R.id.fg_chat_friends_lv);
        sideBar = (SideBar) v.findViewById(R.id.fg_chat_friend_sidrbar);
        dialog = (TextView) v.findViewById(R.id.fg_chat_friend_dialog);
        lvState = (LinearLayout) v.findViewById(R.id.lv_fg_chat_friend_loadstate);
        tvStae = (TextView) v.findViewById(R.id.tv_fg_chat_friend_loadstate);
        ivState = (ActChatMessageStateImageView) v.findViewById(R.id.iv_fg_chat_friend_loadstate);
        connectState = (ImageView) v.findViewById(R.id.iv_fg_chat_friend_connectstate);
        sideBar.setTextView(dialog);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();


        models = new ArrayList<>();
        userManager = new UserManager();
        blicklist = new ArrayList<String>();
        // This is the same list object that loadDate clears and fills. Both sides lock on it while
        // touching it.
        contracts = EsBusiness.contracts;
        getModels();

        // These checks run in order, and a later one overrides an earlier one. Example: logged in,
        // loaded and offline ends with the strip showing "网络连接失败" and the connection icon.
        if (EsBusiness.isLogin) {
            ivState.setSuccess(true);
            ivState.setFiled(false);
            tvStae.setText("加载完毕");
            lvState.setVisibility(View.GONE);
        }
        if (!EsBusiness.isLoadSuccess) {
            ivState.setSuccess(false);
            ivState.setFiled(true);
            tvStae.setText("好友信息加载失败，请点击重试");
            lvState.setVisibility(View.VISIBLE);
        }
        if (!EsBusiness.isConnected) {
            connectState.setVisibility(View.VISIBLE);
            ivState.setVisibility(View.GONE);
            tvStae.setText("网络连接失败");
            lvState.setVisibility(View.VISIBLE);
        }
        // Type 0 is a friend row, 1 is a letter header and 2 is the manage row. Any other type
        // gets a fresh manage item.
        adapter = new CommonAdapter<ChatFriendsModel>(models, 3) {
            @Override
            public Object getItemType(ChatFriendsModel chatFriendsModel) {
                return chatFriendsModel.getType();
            }

            @Override
            public AdapterItem<ChatFriendsModel> createItem(Object type) {
                AdapterItem item = null;
                switch ((int) type) {
                    case 0:
                        item = new FriendsListItem(FgBase.context);//FriendsListItem
                        break;
                    case 1:
                        item = new FriendsListLetterItem();
                        break;
                    case 2:
                        // Only one manage item is made and it is reused. onResume and onDestroy
                        // work on this single instance.
                        if (friendsListManageItem == null) {
                            friendsListManageItem = new FriendsListManageItem(FgBase.context);
                        }
                        item = friendsListManageItem;
                        break;
                    default:
                        item = new FriendsListManageItem(FgBase.context);
                        break;
                }

                return item;
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Turns each contract into a friend row and works out its index letter. It sorts the rows,
     * inserts a header before each run of equal letters, and finally puts the manage row at index
     * 0.
     */
    private void getModels() {//ListView里面的元素
        models.clear();
        // The list is locked while it is read, so a background loadDate cannot clear or add to it
        // in the middle.
        synchronized (contracts) {
            for (int i = 0; i < contracts.size(); i++) {
                model = new ChatFriendsModel();
                model.id = contracts.get(i).getId();
                model.name = contracts.get(i).getNickName();
                model.sex = contracts.get(i).getSex();
                model.setType(0);
                // The first character of the pinyin string, in upper case, becomes the index
                // letter. An empty pinyin or a non A–Z character is filed under "#".
                String name = characterParser.getSelling(contracts.get(i).getNickName());//获取字符串的拼音
                String sortString = null;
                if (name.length() != 0)
                    sortString = name.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母,先判断传入的转换的参数值是否符合要求
                if (sortString != null && sortString.matches("[A-Z]"))
                    model.firstLetter = sortString.toUpperCase();
                else
                    model.firstLetter = "#";
                models.add(model);
            }
        }
        Collections.sort(models, pinyinComparator);
        // Headers are inserted while the loop runs, so indices shift. Example: A1, A2, B1. At i=0
        // header A goes in front. At i=2, A and B differ, so header B goes at 3. At i=4 the loop
        // reaches the last element and stops. Result: hA, A1, A2, hB, B1. An empty list gets no
        // headers.
        for (int i = 0; i < models.size(); i++) {//循环显示汉语查询首字母
            // the first letter's header is added for a single friend too
            if (i == models.size() - 1 && i > 0)
                break;
            String letter1 = models.get(i).firstLetter;
            // Math.min keeps a single-element list in bounds by comparing the element with itself.
            String letter2 = models.get(Math.min(i + 1, models.size() - 1)).firstLetter;
            if (i == 0) {
                model = new ChatFriendsModel();
                model.firstLetter = models.get(i).firstLetter;
                model.setType(1);
                models.add(0, model);
            } else {
                // Each row is compared with the next one, so a header is inserted between two
                // different letters. Its letter is the one of the row that follows.
                if (!letter1.equals(letter2)) {
                    model = new ChatFriendsModel();
                    model.firstLetter = letter2;
                    model.setType(1);
                    models.add(i + 1, model);
                }
            }

        }
        // The manage row is added last at index 0, so it stays on top of all headers. Its "管"
        // letter lets the side bar reach it.
        model = new ChatFriendsModel();
        model.firstLetter = "管";
        model.setType(2);
        models.add(0, model);
    }

    @Override
    protected void initListener() {//设置侧边菜单的监听器
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (s.equals("管")) {
                    listView.setSelection(0);
                }
                // Jumps to the first row whose letter matches, which is the header row. A letter
                // with no rows gives -1, and the list does not move.
                int position = getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        tvStae.setOnClickListener(this);
    }

    /**
     * A linear scan comparing the upper-cased first character of each row's firstLetter with the
     * section char. Returns the first match or -1.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < models.size(); i++) {
            String sortStr = models.get(i).firstLetter;
            char firstchar = sortStr.toUpperCase().charAt(0);
            if (firstchar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void executeAsyncTasks() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lv_fg_chat_friend_loadstate:
                if (ivState.isFiled() && ivState.isConnect()) {
                    ivState.setSuccess(false);
                    ivState.setFiled(false);
                    tvStae.setText("好友信息正在加载中。。。");
                    ivState.invalidate();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadDate();
                        }
                    }).start();
                }
            case R.id.tv_fg_chat_friend_loadstate:
                // A retry only starts while the failure text is showing. The comparison is on the
                // exact string.
                if (tvStae.getVisibility() == View.VISIBLE) {
                    if (tvStae.getText().equals("好友信息加载失败，请点击重试")) {
                        // loadDate runs on a new thread. Its outcome comes back only through the
                        // success or failure notifications that onChange handles.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                loadDate();
                            }
                        }).start();
                        ivState.setSuccess(false);
                        ivState.setFiled(false);
                        tvStae.setText("好友信息正在加载中。。。");
                        connectState.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * 根据收到的事件更新好友列表和加载状态
     *
     * @param notifyInfo
     */

    @Override
    protected void onChange(NotifyInfo notifyInfo) {
        // Manage, load-success and accept events all re-read EsBusiness.contracts and post message
        // 20. The list is never rebuilt here directly.
        if (notifyInfo.getEventType().equals(EventType.EVENT_FRIENDS_MANAGE_SUCCESS)) {
            Logger.d("收到好友管理成功消息");
            contracts = EsBusiness.contracts;
            handler.sendEmptyMessage(20);
        }
        if (notifyInfo.getEventType().equals(EventType.EVENT_FRIENDDATE_LOAD_SUCCESS)) {
            Logger.d("收到数据加载成功消息");
            contracts = EsBusiness.contracts;
            handler.sendEmptyMessage(20);
            // The strip is marked finished and hidden. The list refresh itself still waits for the
            // handler.
            ivState.setSuccess(true);
            ivState.setFiled(false);
            tvStae.setText("加载完毕");
            lvState.setVisibility(View.GONE);
        }
        // On failure the retry text is shown. Its exact wording is what the click handler checks
        // before it starts a retry.
        if (notifyInfo.getEventType().equals(EventType.EVENT_FRIENDDATE_LOAD_FILED)) {
            Logger.d("收到数据加载失败消息");
            ivState.setSuccess(false);
            ivState.setFiled(true);
            connectState.setVisibility(View.GONE);
            tvStae.setText("好友信息加载失败，请点击重试");
            lvState.setVisibility(View.VISIBLE);
        }
        if (notifyInfo.getEventType().equals(EventType.EVENT_FRIEND_ACCEPT)) {
            Logger.d("好友接受邀请消息");
            contracts = EsBusiness.contracts;
            handler.sendEmptyMessage(20);
        }
        // If an earlier load worked, the strip is hidden and friends are reloaded quietly.
        // Otherwise it shows either the retry prompt after a failure, or a loading state and
        // starts a new load.
        if (notifyInfo.getEventType().equals(EventType.EVENT_CONNECT_SUCCESS)) {
            Logger.d("网络连接成功");
            connectState.setVisibility(View.GONE);
            lvState.setVisibility(View.VISIBLE);
            if (EsBusiness.isLoadSuccess) {
                lvState.setVisibility(View.GONE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadDate();
                    }
                }).start();
            } else {
                if (ivState.isFiled()) {
                    tvStae.setText("好友信息加载失败，请点击重试");
                } else {
                    tvStae.setText("好友信息正在加载中。。。");
                    ivState.setVisibility(View.VISIBLE);
                    ivState.setFiled(false);
                    ivState.setSuccess(false);
                    lvState.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadDate();
                        }
                    }).start();
                }

            }

        }
        // The status icon is replaced by the connection icon and the offline text, whatever the
        // load state.
        if (notifyInfo.getEventType().equals(EventType.EVENT_CONNECT_FAILED)) {
            Logger.d("网络连接失败");
            ivState.setVisibility(View.GONE);
            connectState.setVisibility(View.VISIBLE);
            tvStae.setText("网络连接失败");
            lvState.setVisibility(View.VISIBLE);
        }
    }

    /**
     * LOGIN and LOGOUT are listed, but onChange has no branch for them, so they change nothing
     * here.
     */
    @Override
    protected String[] getObserverEventType() {
        return new String[]{
                EventType.EVENT_FRIENDS_MANAGE_SUCCESS,
                EventType.EVENT_LOGIN,
                EventType.EVENT_LOGOUT,
                EventType.EVENT_FRIENDDATE_LOAD_SUCCESS,
                EventType.EVENT_FRIENDDATE_LOAD_FILED,
                EventType.EVENT_FRIEND_ACCEPT,
                EventType.EVENT_CONNECT_SUCCESS,
                EventType.EVENT_CONNECT_FAILED
        };
    }

    /**
     * Runs on a worker thread. It empties the shared friend list, asks the server for the current
     * user's friends, and fills the list and the nickname and sex caches. Any exception is
     * reported as a load failure.
     */
    private void loadDate() {

        try {
            synchronized (EsBusiness.contracts) {
                // The list is emptied before the request. After a failed load it stays empty.
                EsBusiness.contracts.clear();
            }
            Logger.d("加载好友信息：开始联网了");
            // A null authBean throws here. The catch below turns that into a failure notification.
            String path = Constant.getServerUrl() + "relationship/selectFriendsByUserId.e?userId=" + EsBusiness.authBean.getEsid();
            String result = HttpUtils.req(path, null, null, "GET");
            JSONObject jsonObject = new JSONObject(result);
            String resultCode = jsonObject.optString("resultCode");
            Logger.d("得到返回码：" + resultCode);
            // Only the code "1" counts as success. A missing code reads as "", which ends in a
            // failure notification.
            if (resultCode.equals("1")) {
                Logger.d("加载好友信息：得到数据了");
                JSONArray data = jsonObject.getJSONArray("rows");
                if (data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.getJSONObject(i);
                        Contract contract = new Contract();
                        contract.setId(object.optString("id"));
                        // getString throws when nickName is missing, and the whole load is
                        // reported as failed. The other fields use opt defaults.
                        contract.setNickName(object.getString("nickName"));
                        contract.setSex(object.optInt("sex"));
                        EsBusiness.saveFriendsNickName.put(contract.getId(), contract.getNickName());
                        EsBusiness.saveSex.put(contract.getId(), contract.getSex() + "");
                        synchronized (EsBusiness.contracts) {
                            EsBusiness.contracts.add(contract);
                        }
                        Logger.d("解析好友信息：id=" + contract.getId() + "   昵称=" + contract.getNickName());
                        // Success is announced after each friend is added, so observers can
                        // rebuild several times during one load. An empty result sends the notice
                        // once.
                        KeepNotifyCenterHelper.getInstance().notifyDateLoadSuccess();
                    }
                } else {
                    KeepNotifyCenterHelper.getInstance().notifyDateLoadSuccess();
                }
            } else {
                Logger.d("没有得到数据");
                KeepNotifyCenterHelper.getInstance().notifyDateLoadFiled();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("出现异常进行重连" + e.getMessage());
            KeepNotifyCenterHelper.getInstance().notifyDateLoadFiled();
        }
    }

    /**
     * Unregisters the shared manage item before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (friendsListManageItem != null) {
            friendsListManageItem.unregisterObserver(friendsListManageItem);
        }
        super.onDestroy();
    }

    /**
     * No-op. The friends list ignores delivery, read and recall callbacks.
     */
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
