/*
 * Shows a blacklist: the user's own contact blacklist when no groupId extra is given, otherwise
 * the blocked users of that group. initData fetches the ids on a worker thread, and getNickName
 * turns each id into a Contract through one server lookup per id. The worker then sends message
 * 10, and the main-thread handler turns those contracts into list models and an adapter. Each row
 * item gets the same handler and reports a removal with message 7 or a failure with message 8. The
 * fields contracts, models and model are shared: the worker fills contracts before it sends 10,
 * and only the handler touches models after that.
 */
package com.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.business.adapter.CommonAdapter;
import com.business.adapterItem.GroupBlackListItem;
import com.business.constants.Constant;
import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.business.exception.Logger;
import com.business.model.Contract;
import com.business.model.GroupManageContactsModel;
import com.business.utils.AdapterItem;
import com.business.utils.HttpUtils;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 黑名单成员
 */

public class ActBlackList extends BaseObserverActivity {
    private List<String> blackList;
    private ListView listview;
    private String groupId;
    /**
     * Created during field initialisation on the main thread, so the handler is bound to the main
     * looper and every case below runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    getModels();
                    // Every row receives context, groupId and this handler, which lets the row
                    // post the 7 and 8 results back here.
                    listview.setAdapter(adapter = new CommonAdapter<GroupManageContactsModel>(models, 1) {
                        @Override public AdapterItem createItem(Object type) {
                            return new GroupBlackListItem(ActBlackList.this.context, groupId, handler);
                        }
                    });
                    progressBar.setVisibility(View.GONE);
                    break;
                case 7:
                    // msg.obj must be a model in the current list, because remove matches it
                    // through equals before the adapter is refreshed.
                    model = (GroupManageContactsModel) msg.obj;
                    models.remove(model);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(ActBlackList.this, "移除成功", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                case 8:
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(ActBlackList.this, "移除失败请重试", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private GroupManageContactsModel model;
    private CommonAdapter adapter;
    private List<GroupManageContactsModel> models;
    private ProgressBar progressBar;
    private List<Contract> contracts;


    @Override protected int setContentLayout() {
        return R.layout.act_black_list;
    }

    @Override protected void initView() {
        listview = (ListView) findViewById(R.id.group_blacklist_listview);
        progressBar = (ProgressBar) findViewById(R.id.group_blacklist_progress);
    }

    @Override protected void initListener() {

    }

    @Override protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        contracts = new ArrayList<>();
        groupId = intent.getStringExtra("groupId");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.sendEmptyMessage(9);

                    // A missing or empty groupId selects the personal contact blacklist; any other
                    // value reads that group's blocked users.
                    if (TextUtils.isEmpty(groupId)) {

                        blackList = EMClient.getInstance().contactManager().getBlackListFromServer();

                    } else {
                        blackList = EMClient.getInstance().groupManager().getBlockedUsers(groupId);
                    }

                    // Runs one HTTP lookup per id in sequence, and message 10 is sent only after
                    // all of them have finished.
                    getNickName(blackList);
                    handler.sendEmptyMessage(10);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(ActBlackList.this, "获取黑名单失败，请重试", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        }).start();
    }


    /**
     * Rebuilds models from contracts and reuses the model field as the loop variable; contacts
     * whose lookup returned no data keep only their id.
     */
    public void getModels() {
        models = new ArrayList<>();

        for (int i = 0; i < contracts.size(); i++) {
            model = new GroupManageContactsModel();
            model.id = contracts.get(i).getId();
            model.name = contracts.get(i).getNickName();
            model.sex = contracts.get(i).getSex();
            models.add(model);
        }

    }

    /**
     * 返回键
     */
    public void back(View view) {
        onBackPressed();
    }

    @Override protected void onChange(NotifyInfo data) {
        finish();
    }

    @Override protected String[] getObserverEventType() {
        return new String[]{EventType.EVENT_LOGOUT};
    }

    /**
     * The parameter shadows the contracts field, so this.contracts is the list being filled, in
     * the same order as the ids.
     */
    private void getNickName(List<String> contracts) {

        for (int i = 0; i < contracts.size(); i++) {
            try {
                //获取昵称
                String url = Constant.getServerUrl() + "user/findUser.e?esId=" + contracts.get(i);
                String result = HttpUtils.req(url, null, null, "GET");
                JSONObject jsonObject = new JSONObject(result);
                String resultCode = jsonObject.optString("resultCode");
                Logger.d("返回码：" + resultCode);
                Contract contract = new Contract();
                // A resultCode of "1" stores nickname and sex, and any other code stores a
                // contract with only the id set.
                if (resultCode.equals("1")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String nickName = data.getString("nickName");//昵称
                    // optInt gives 0 when sex is missing, while getString throws when nickName is
                    // missing, and that id is then skipped.
                    int sex = data.optInt("sex");//性别
                    contract.setId(contracts.get(i));
                    contract.setNickName(nickName);
                    contract.setSex(sex);
                    //用于联系人
                    this.contracts.add(contract);
                } else {
                    contract.setId(contracts.get(i));
                    this.contracts.add(contract);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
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
