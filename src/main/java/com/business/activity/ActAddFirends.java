/*
 * Lets the user send a chat contact invitation to another user by id. add() rejects an empty id,
 * an id already in EsBusiness.contracts and the user's own id, then shows a non-cancelable
 * progress dialog and calls addFriends(). addFriends() first asks the server whether the id exists
 * and only then sends the invitation through the Hyphenate contact manager. That work runs on a
 * worker thread, and every outcome posts back to the UI thread to dismiss the dialog. When the
 * screen was opened with a taskId extra, a successful invite reports that task to UserEarnJifen's
 * handler and closes the screen.
 */
package com.business.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.business.app.EsBusiness;
import com.business.constants.Constant;
import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.business.exception.Logger;
import com.business.model.Contract;
import com.business.utils.HttpUtils;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActAddFirends extends BaseObserverActivity {
    private Intent intent;
    private String taskId;
    private TextView title;
    private EditText name;
    private String friendNme;
    private ImageView back;
    private ProgressDialog progress;
    int x = 0;
    List<String> sss = new ArrayList<>();

    public void back(View view) {
        onBackPressed();
    }

    @Override
    protected void onChange(NotifyInfo notifyInfo) {
        // Any observed event closes the screen, and getObserverEventType registers only the logout
        // event.
        finish();
    }

    @Override
    protected String[] getObserverEventType() {
        return new String[]{EventType.EVENT_LOGOUT};
    }

    @Override
    protected int setContentLayout() {
        return R.layout.act_add_firends;
    }

    @Override
    protected void initView() {
        title = (TextView) findViewById(R.id.tab_bar_name);
        name = (EditText) findViewById(R.id.act_addfriends_friendname_edittext);
        back = (ImageView) findViewById(R.id.tab_bar_back);
        progress = new ProgressDialog(this);
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        intent = getIntent();
        // Stays null when the launching intent has no taskId extra, which decides below whether a
        // successful invite reports a task and closes the screen.
        taskId = intent.getStringExtra("taskId");
        title.setText("添加好友");
    }

    public void add(View view) {
        friendNme = name.getText().toString();
        if (TextUtils.isEmpty(friendNme)){
            Toast.makeText(this,"好友名不能为空！",Toast.LENGTH_SHORT).show();
        }else if (isMyFriendById(friendNme)){
            showToastShort("对方是您的好友，无法再次添加");
            name.setText("");
        }else if (friendNme.equals(EsBusiness.authBean.getEsid())){
            showToastShort("不能添加自己！！！");
            name.setText("");
        }else {
            // The dialog cannot be cancelled, which keeps the Add button from starting a second
            // request while one is running; every branch of addFriends dismisses it.
            progress.setCancelable(false);
            progress.setMessage("正在添加好友，请稍候。。。");
            progress.show();
            addFriends();

        }

    }


    /**
     * 根据userId判断用户是不是好友
     */
    private boolean isMyFriendById(String userId) {
        // Linear scan of EsBusiness.contracts, which must be non-null and hold contacts with
        // non-null ids.
        boolean addFriend = false;
        for (Contract contract : EsBusiness.contracts) {
            if (contract.getId().equals(userId)) {
                addFriend = true;
                break;
            }
        }
        return addFriend;
    }


    private void addFriends(){
        // The HTTP request and addContact both block, so they run off the main thread, and all
        // view updates go through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.d("获取id有效性。。。");
                    // URL-encoding keeps ids with reserved characters intact in the query string,
                    // for example "a b&c" is sent as "a+b%26c".
                    String url = Constant.getServerUrl() + "user/findUser.e?esId="+URLEncoder.encode(friendNme,"UTF-8");
                    String result = HttpUtils.req(url,null,null,"GET");

                    // A body that is not JSON throws here and lands in the generic catch, which
                    // shows the exception text.
                    JSONObject jsonObject = new JSONObject(result);
                    final String resultCode = jsonObject.optString("resultCode");
                    Logger.d("获取完毕，resultCode为："+resultCode);
                    // optString returns an empty string for a missing key, so any response without
                    // "1" is treated as an unknown id rather than failing.
                    if (resultCode.equals("1")){
                        // The invitation is sent only after the server confirms the id, and a
                        // failure here is handled by the HyphenateException catch.
                        EMClient.getInstance().contactManager().addContact(friendNme,"交个朋友吧！");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ActAddFirends.this,"好友邀请已经发送",Toast.LENGTH_SHORT).show();
                                progress.dismiss();
                                name.setText("");
                                // Without a taskId the screen stays open for another invite; with
                                // one, a message whose what is 1 and whose obj is the taskId goes
                                // to UserEarnJifen's handler before finishing.
                                if (taskId != null) {
                                    Message message = new Message();
                                    message.what = 1;
                                    message.obj = taskId;
                                    UserEarnJifen.getHandler().sendMessage(message);
                                    finish();
                                }
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,"用户id不存在",Toast.LENGTH_SHORT).show();
                                progress.dismiss();
                                name.setText("");
                            }
                        });
                    }
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            Toast.makeText(ActAddFirends.this, "添加好友失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setMessage("添加好友失败，请重试");
                            progress.dismiss();
                            // Shows the exception's own message, such as a JSON parse or network
                            // error, and the input field is left as it was.
                            Toast.makeText(ActAddFirends.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        }).start();
    }


    /**
     * Empty callbacks that satisfy the EMMessageListener interface declared by ActBase.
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
