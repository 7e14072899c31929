/*
 * Settings screen for a one-to-one chat with the contact whose id and name arrive in the launching
 * intent. initData reads the Hyphenate SDK blacklist and a private SharedPreferences file to set
 * the blacklist label and the no-disturb checkbox, and onClick then dispatches each tapped view.
 * Clearing history, deleting the contact and changing the blacklist each ask for confirmation in
 * an AlertDialog; deletion and blacklist changes then show the shared progress dialog and run a
 * blocking SDK call on a new thread, posting the toast, label change and dismissal back through
 * runOnUiThread. The fields isShiled and isNoDisturb hold the current state and must stay in step
 * with the labels, because the next tap picks its branch from them.
 */
package com.business.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.business.app.EsBusiness;
import com.business.event.NotifyInfo;
import com.business.event.helper.KeepNotifyCenterHelper;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;

/**
 * 聊天界面设置
 * 此界面为人员加入了免打扰功能
 */
public class ActChatSettingActivity extends BaseObserverActivity {
    private TextView tab_bar_name;
    private ImageView tab_bar_back;
    private LinearLayout showRecord;
    private TextView deleteRecord;
    private TextView deleteContact;
    private TextView shiled;
    /**
     * Reused for the chat-record screen; the ActPopView branch builds its own local Intent
     * instead.
     */
    private Intent intent;
    private String name;
    /**
     * Peer id from the intent; it is the key for every SDK call, the conversation lookup, the
     * no-disturb preference and the local friends table.
     */
    private String id;
    /**
     * True while id is on the SDK blacklist; it selects between removeShieldContast and
     * shieldContast and is flipped only after an SDK call succeeds.
     */
    private boolean isShiled;
    private CheckBox noDisturb;
    private SharedPreferences sharedPreferences;
    /**
     * Mirrors whether the preference file holds a non-empty value under id.
     */
    private boolean isNoDisturb;
    /**
     * One dialog reused by the delete and blacklist actions; each background task dismisses it on
     * both success and failure.
     */
    private ProgressDialog progress;
    /**
     * Snapshot read once in initData and not refreshed afterwards; later changes are tracked only
     * through isShiled.
     */
    private List<String> blickList;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_act_chat_setting;
    }

    @Override
    protected void initView() {
        tab_bar_name = (TextView) findViewById(R.id.tab_bar_name);
        tab_bar_back = (ImageView) findViewById(R.id.tab_bar_back);
        showRecord = (LinearLayout) findViewById(R.id.act_chat_record_linearLayout);
        deleteRecord = (TextView) findViewById(R.id.act_chat_deleterecord_textview);
        deleteContact = (TextView) findViewById(R.id.act_chat_deletecontact_textview);
        shiled = (TextView) findViewById(R.id.act_chat_shield_textview);
        noDisturb = (CheckBox) findViewById(R.id.act_chat_setting_nodisturb);
        // initListener and initData use the views found here, so this method has to run before
        // them.
        progress = new ProgressDialog(context);
    }

    @Override
    protected void initListener() {
        // Every listener routes to onClick below; tab_bar_name has no case in the switch, so its
        // click reaches only super.onClick.
        tab_bar_name.setOnClickListener(this);
        tab_bar_back.setOnClickListener(this);
        showRecord.setOnClickListener(this);
        deleteRecord.setOnClickListener(this);
        deleteContact.setOnClickListener(this);
        shiled.setOnClickListener(this);
        noDisturb.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        tab_bar_name.setText("聊天设置");
        name = getIntent().getStringExtra("name");
        id = getIntent().getStringExtra("id");
        /**
         * 获取黑名单，判断该联系人是否已被加入
         */
        blickList = EMClient.getInstance().contactManager().getBlackListUsernames();
        // For example, with a blacklist of u1 and u2 and id u2, isShiled becomes true and the
        // label offers removal.
        if (blickList.contains(id))
        {
            isShiled = true;
            shiled.setText("移除黑名单");
        }else
            {
                isShiled = false;
                shiled.setText("加入黑名单");
            }
        /**
         * 获取存在文件中的es号，判断是否设置了免打扰
         */
        sharedPreferences = context.getSharedPreferences("setNoDisturbMembers", MODE_PRIVATE);
        // Any non-empty stored value counts as no-disturb; turning it off writes null, which
        // Android's Editor treats as removing the key, so this read falls back to the null
        // default.
        String exitID = sharedPreferences.getString(id, null);
        isNoDisturb = !TextUtils.isEmpty(exitID);
        noDisturb.setChecked(isNoDisturb);
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first for every view, including ids this switch
        // ignores.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tab_bar_back://返回上一个界面
                finish();
                break;
            case R.id.act_chat_record_linearLayout://显示聊天记录
                intent = new Intent(this, ActChatRecord.class);
                intent.putExtra("name", name);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
            case R.id.act_chat_deleterecord_textview://删除聊天记录
                new AlertDialog.Builder(this)
                        .setTitle("警告")
                        .setMessage("确定要清除聊天记录吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //删除聊天记录
                                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(id);
                                if (conversation != null)
                                {
                                    //删除当前会话的所有消息
                                    conversation.clearAllMessages();
                                }
                                // The toast and result code follow even when no conversation
                                // existed and nothing was cleared.
                                Toast.makeText(context, "聊天记录已经清除", Toast.LENGTH_SHORT).show();
                                /**
                                 * 通知上一界面改变
                                 */
                                setResult(109);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.act_chat_setting_nodisturb://免打扰设置
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (isNoDisturb)
                {
                    // The stored value is the id itself, so the entry is present exactly while the
                    // contact is muted.
                    editor.putString(id, null);
                }else
                {
                    editor.putString(id, id);
                }
                // The flip comes after the write and before the toast, so the toast names the new
                // state: starting from false, the id is stored, the flag becomes true and the
                // toast reports it was added.
                isNoDisturb = !isNoDisturb;
                // commit writes synchronously, so the preference is saved before the checkbox and
                // toast change.
                editor.commit();
                // A CheckBox toggles itself on click; setting it from the field keeps the box
                // equal to the stored state.
                noDisturb.setChecked(isNoDisturb);
                Toast.makeText(context, isNoDisturb ? "加入免打扰" : "移除免打扰", Toast.LENGTH_SHORT).show();
                break;
            case R.id.act_chat_deletecontact_textview://删除联系人
                new AlertDialog.Builder(this)
                        .setTitle("警告")
                        .setMessage("确定删除联系人吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                progress.setMessage("正在删除，请稍候...");
                                progress.setCanceledOnTouchOutside(false);
                                // Shown before the thread starts; deleteContast dismisses it from
                                // either of its UI callbacks.
                                progress.show();
                                deleteContast();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.act_chat_shield_textview://屏蔽联系人
                // Blacklist changes are offered only when the signed-in user's member flag equals
                // "1"; any other value opens the ActPopView prompt instead.
                if (EsBusiness.getJUser().getMemberFlag().equals("1"))
                {
                    new AlertDialog.Builder(this)
                            .setTitle("警告")
                            .setMessage(isShiled ? "确定将该联系人移除黑名单吗？" : "确定将该联系人加入黑名单吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    progress.setMessage("正在操作，请稍候...");
                                    progress.setCanceledOnTouchOutside(false);
                                    progress.show();
                                    // The direction is read from isShiled when the user confirms,
                                    // not when the dialog opened.
                                    if (isShiled)
                                    {
                                        removeShieldContast();
                                    }else
                                    {
                                        shieldContast();
                                    }
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }else
                {
                    Intent intent = new Intent();
                    Bundle extra = new Bundle();
                    extra.putSerializable("ShowTips", "ShowTips");
                    intent.putExtras(extra);
                    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from the
                    // application context, which is used on the next lines.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("title", "重要提示");
                    intent.setClass(context, ActPopView.class);
                    context.getApplicationContext().startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.share_enter_pop_view, R.anim.share_exit_pop_view);
                }
                break;
        }
    }

    /**
     * 删除联系人
     */
    private void deleteContast() {
        // The SDK delete blocks and may throw, so it runs off the UI thread; the in-memory list,
        // the notification and the database change only after it returns without an exception.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().contactManager().deleteContact(id);
                    // Removes the first entry whose id matches and stops, so only one entry is
                    // dropped even if several match.
                    for (int i = 0; i < EsBusiness.contracts.size(); i++) {
                        if (EsBusiness.contracts.get(i).getId().equals(id))
                        {
                            EsBusiness.contracts.remove(i);
                            break;
                        }
                    }
                    // Lets other observers of the notify center refresh their friend lists.
                    KeepNotifyCenterHelper.getInstance().notifyFriendManagerSuccess();

                    /**
                     * 更新本地数据库
                     */
                    EsBusiness.daoSession.getFriendsDao().deleteByKey(id);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                            // The result code is set before finish so the caller receives 110 when
                            // this screen closes.
                            setResult(110);
                            progress.dismiss();
                            finish();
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
     * 将联系人加入黑名单
     */
    private void shieldContast() {
        // Adds id to the SDK blacklist on a background thread; isShiled and the label change only
        // inside the success callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().contactManager().addUserToBlackList(id, true);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "加入成功", Toast.LENGTH_SHORT).show();
                            isShiled = true;
                            shiled.setText("移除黑名单");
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
     * 移除黑名单
     */
    private void removeShieldContast() {
        // Removes id from the SDK blacklist off the UI thread, mirroring shieldContast, and resets
        // isShiled only on success.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().contactManager().removeUserFromBlackList(id);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "移除成功", Toast.LENGTH_SHORT).show();
                            isShiled = false;
                            shiled.setText("加入黑名单");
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
     * This screen takes no action on notify-center events.
     */
    @Override
    protected void onChange(NotifyInfo info) {
    }

    @Override
    protected String[] getObserverEventType() {
        return null;
    }

    /**
     * Read, delivery and recall callbacks take no action on this screen.
     */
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
