/*
 * Detail screen for a user whose id, nickname and sex arrive in the launching intent. initData
 * fills the text views, reads the Hyphenate SDK blacklist to set isShield and the blacklist button
 * label, hides the blacklist button when the id is the signed-in user's own, and hides the
 * add-friend button when the id is already in EsBusiness.saveFriendsNickName or is one's own. Each
 * button confirms in an AlertDialog, then shows the shared progress dialog and runs a blocking SDK
 * call on a new thread, posting results back through runOnUiThread. A single shieldContast handles
 * both blacklist directions, choosing by isShield.
 */
package com.business.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.business.app.EsBusiness;
import com.business.event.helper.KeepNotifyCenterHelper;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;

/**
 * 好友详情界面
 */
public class ActContcatDetail extends ActBase {
    private TextView tvNickName;
    private TextView tvSex;
    private TextView tvId;
    private ImageView tabBack;
    private TextView tabName;
    private String id;
    private String nickName;
    private String sex;
    private Button btnFriend;
    private Button btnBlickList;
    private ProgressDialog progress;
    private List<String> blickList;
    /**
     * True while id is on the SDK blacklist; it picks the dialog texts and the call made in
     * shieldContast.
     */
    private boolean isShield;
    private boolean isFriend;

    @Override
    protected int setContentLayout() {
        return R.layout.act_contact_detail;
    }

    @Override
    protected void initView() {
        tvId = (TextView) findViewById(R.id.tv_act_contact_detail_id);
        tvNickName = (TextView) findViewById(R.id.tv_act_contact_detail_nickname);
        tvSex = (TextView) findViewById(R.id.tv_act_contact_detail_sex);
        tabBack = (ImageView) findViewById(R.id.tab_bar_back);
        tabName = (TextView) findViewById(R.id.tab_bar_name);
        btnFriend = (Button) findViewById(R.id.btn_act_chat_contact_friend);
        btnBlickList = (Button) findViewById(R.id.btn_act_chat_contact_blacklist);
        // One dialog shared by both actions; every background callback dismisses it.
        progress = new ProgressDialog(context);
    }

    @Override
    protected void initListener() {

        tabBack.setOnClickListener(this);
        btnBlickList.setOnClickListener(this);
        btnFriend.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        nickName = intent.getStringExtra("NickName");
        sex = intent.getStringExtra("Sex");
        tvId.setText(id);
        tvNickName.setText(nickName);
        // Only "1" shows female; any other value, including a missing extra, shows male.
        if (sex != null && sex.equals("1"))
        {
            tvSex.setText("女");
        }else
        {
            tvSex.setText("男");
        }
        // id must be present in the intent here, since equals is called on it directly.
        boolean isMine = id.equals(EsBusiness.authBean.getEsid());
        /**
         * 黑名单处理
         */
        blickList = EMClient.getInstance().contactManager().getBlackListUsernames();
        if (blickList.contains(id))
        {
            isShield = true;
            btnBlickList.setText("移除黑名单");
        }else
        {
            isShield = false;
            btnBlickList.setText("加入黑名单");
        }
        // A user cannot blacklist themselves, so the button is hidden on one's own profile.
        if (isMine)
        {
            btnBlickList.setVisibility(View.GONE);
        }else
        {
            btnBlickList.setVisibility(View.VISIBLE);
        }
        /**
         * 判断是否为我朋友或者自己
         */
        if (EsBusiness.saveFriendsNickName.get(id) == null && !isMine)
        {
            isFriend = false;
            btnFriend.setText("添加好友");
            btnFriend.setVisibility(View.VISIBLE);
        }else
        {
            btnFriend.setVisibility(View.GONE);
        }
        tabName.setText("详细信息");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tab_bar_back:
                // Back in the tab bar behaves like the system back key.
                onBackPressed();
                break;
            case R.id.btn_act_chat_contact_friend://添加好友
                new AlertDialog.Builder(this)
                        .setTitle("警告")
                        .setMessage("确定添加此人为好友吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                progress.setMessage("正在添加，请稍候。。。");
                                progress.setCanceledOnTouchOutside(false);
                                progress.show();
                                addFriend();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.btn_act_chat_contact_blacklist:
                new AlertDialog.Builder(this)
                        .setTitle("警告")
                        .setMessage(isShield ? "确定移除黑名单吗？" : "确定加入黑名单吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The wording is chosen from isShield at confirm time, matching
                                // the direction shieldContast will take.
                                progress.setMessage(isShield ? "正在移除，请稍候。。。" : "正在添加，请稍候。。。");
                                progress.setCanceledOnTouchOutside(false);
                                progress.show();
                                shieldContast();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
        }
    }

    /**
     * 发送加好友消息
     */
    private void addFriend() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends a friend request with a fixed greeting; the user is not a friend until
                    // the request is accepted.
                    EMClient.getInstance().contactManager().addContact(id, "交个朋友吧！");
                    KeepNotifyCenterHelper.getInstance().notifyFriendManagerSuccess();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "好友请求已经发送", Toast.LENGTH_SHORT).show();
                            // The screen stays open after success, so code 110 reaches the caller
                            // only when the user leaves.
                            setResult(110);
                            progress.dismiss();
                        }
                    });
                } catch (final HyphenateException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                            progress.dismiss();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 联系人加入，移除黑名单
     */
    private void shieldContast() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // isShield is read on the background thread and flipped only in the success
                    // callback on the UI thread.
                    if (isShield)
                    {
                        EMClient.getInstance().contactManager().removeUserFromBlackList(id);
                    }else
                    {
                        EMClient.getInstance().contactManager().addUserToBlackList(id, true);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                            progress.dismiss();
                            // Flip first so the new label matches the new state: after adding,
                            // isShield is true and the button offers removal.
                            isShield = !isShield;
                            btnBlickList.setText(isShield ? "移除黑名单" : "加入黑名单");
                        }
                    });
                } catch (final HyphenateException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                            progress.dismiss();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onMessageRead(List<EMMessage> list) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> list) {

    }
}
