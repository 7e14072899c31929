/*
 * Shows the logged-in user's profile and lets the user edit its fields, bind or unbind a phone,
 * change the password, log out, or start a camera-based update. The views, intent, context, user
 * and UserManager are static, so the static handler and setMyView can reach them. That means
 * initView and initData must run before onResume or any handler message calls setMyView. Each edit
 * dialog passes its value to UserManager together with the handler. Message 15 on that handler
 * then refreshes the view from EsBusiness, while message 555 carries a CardFriendsItem and starts
 * an update with type 0.
 */
package com.business.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.business.app.EsBusiness;
import com.business.customviews.CardItemListHeaderView;
import com.business.model.CardFriendsItem;
import com.business.utils.LoadDialog;
import com.business.utils.UserManager;
import com.easou.sso.sdk.service.JUser;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * 个人信息
 */
@SuppressLint("Override")
public class UserMineActivity extends ActBase {
    // tab_bar
    private static ImageView tab_bar_back;
    private static TextView tab_bar_name;
    // 页面参数
    private static TextView mine_acc, mine_nick_name, mine_id, mine_phone, mine_bind_phone_warning;

    private static TextView mine_sex_select, mine_company, mine_occupation, mine_email, mine_city, mine_address, mine_school;

    private static ImageView ad_view;

    private static Button mine_bind_phone;
    // 功能按钮
    private Button mine_update_pwd_btn, mine_update_info_btn, mine_out_login_btn;

    /**
     * Launching intent, read in setMyView for the "pageName" title; assigned in initData.
     */
    private static Intent intent;
    /**
     * Refreshed from EsBusiness.authBean on every setMyView; null until the first refresh with a
     * logged-in user, which is why the nickname click checks it.
     */
    private static JUser jUser;
    private static Context context;
    private static UserManager userManager;
    /**
     * True when the shown phone is empty, so the bind button opens the binding page; false when a
     * phone is present, so it opens the unbinding page.
     */
    private static boolean isbind = false;
    /**
     * Card passed in a 555 message; once set it stays set, and every later 15 message also signals
     * StartCameraActivity.
     */
    private static CardFriendsItem item = null;
    /**
     * Lets other screens post to this screen's handler; a 555 message must carry a CardFriendsItem
     * in obj, or the cast in handleMessage fails.
     */
    public static Handler getHandler() {
        return handler;
    }

    /**
     * Created at class load on the thread that loads the class, and shared by all instances
     * because it is static.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 555:
                    item = (CardFriendsItem) msg.obj;
                    // The id is turned into a String by concatenating it with an empty string;
                    // type 0 with a non-null item and user sends the whole card, unlike the field
                    // edits that send one value with a code from 150 to 155.
                    userManager.updateUserInfo("" + jUser.getId(), context, handler, null, 0, item,jUser);
                    break;
                case 15:
                    // Closes any LoadDialog shown for this context before redrawing, then rereads
                    // the user through setMyView.
                    LoadDialog.dismiss(context);
                    setMyView();
                    if(null != item) {
                        // The camera screen may not be alive, so its handler is checked for null
                        // before message 1 is sent.
                        if( null != StartCameraActivity.getHandler()) {
                            StartCameraActivity.getHandler().sendEmptyMessage(1);
                        }
                    }
                    break;
                default:
                    break;
                }
            }
    };

    @Override
    protected int setContentLayout() {
        return R.layout.activity_user_mine;
    }

    @Override
    protected void initView() {
        // Every view used by setMyView and the handler is bound here; a static field that is never
        // bound would throw when first used.
        tab_bar_back = (ImageView) findViewById(R.id.tab_bar_back);
        tab_bar_name = (TextView) findViewById(R.id.tab_bar_name);

        mine_acc = (TextView) findViewById(R.id.mine_acc);
        mine_nick_name = (TextView) findViewById(R.id.mine_nick_name);
        mine_id = (TextView) findViewById(R.id.mine_id);
        mine_company = (TextView) findViewById(R.id.mine_company);
        mine_occupation = (TextView) findViewById(R.id.mine_occupation);
        mine_phone = (TextView) findViewById(R.id.mine_phone);
        mine_email = (TextView) findViewById(R.id.mine_email);
        mine_city = (TextView) findViewById(R.id.mine_city);
        mine_address = (TextView) findViewById(R.id.mine_address);
        mine_school = (TextView) findViewById(R.id.mine_school);
        mine_bind_phone_warning = (TextView) findViewById(R.id.mine_bind_phone_warning);
        mine_bind_phone = (Button) findViewById(R.id.mine_bind_phone);
        mine_update_pwd_btn = (Button) findViewById(R.id.mine_update_pwd_btn);
        mine_update_info_btn = (Button) findViewById(R.id.mine_update_info_btn);
        mine_out_login_btn = (Button) findViewById(R.id.mine_out_login_btn);

        mine_sex_select = (TextView) findViewById(R.id.mine_sex_select);

        ad_view = (ImageView) findViewById(R.id.ad_view_3);
    }

    @Override
    protected void initListener() {
        // All clicks go to this activity's onClick, which picks the action by view id.
        tab_bar_back.setOnClickListener(this);

        mine_bind_phone.setOnClickListener(this);
        mine_nick_name.setOnClickListener(this);

        mine_company.setOnClickListener(this);
        mine_occupation.setOnClickListener(this);
        mine_email.setOnClickListener(this);
        mine_city.setOnClickListener(this);
        mine_address.setOnClickListener(this);
        mine_school.setOnClickListener(this);


        mine_sex_select.setOnClickListener(this);
        mine_update_pwd_btn.setOnClickListener(this);
        mine_out_login_btn.setOnClickListener(this);
        mine_update_info_btn.setOnClickListener(this);


        ad_view.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Stores the intent, context and manager in static fields so the static setMyView and
        // handler can use them.
        intent = getIntent();
        context = this;
        userManager = new UserManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every resume, so changes made on other screens show up on return.
        setMyView();
    }

    private static void setMyView() {
        // With no login nothing is redrawn and the views keep their layout text.
        if(EsBusiness.authBean != null ) {
            jUser = EsBusiness.authBean.getUser();
            // tab_bar
            tab_bar_name.setText(intent.getStringExtra("pageName"));

            // 页面参数
            String acc = jUser.getName();
            String nickName = jUser.getNickName();
            // A missing mobile becomes an empty string; the bind check below relies on that.
            String phone = jUser.getMobile() == null ? "" : jUser.getMobile();
            String sex = userManager.getUserSexForString();

            mine_acc.setText(acc);
            mine_nick_name.setText(nickName);
            mine_id.setText(EsBusiness.authBean.getEsid());
            mine_phone.setText(phone);
            mine_sex_select.setText(sex);
            // A null value or the literal text "null" counts as unset and leaves the old text in
            // place. For example, a company of "null" keeps whatever the view showed before.
            if(EsBusiness.getJUser().getCompany() != null && !EsBusiness.getJUser().getCompany().equals("null")){
                mine_company.setText(EsBusiness.getJUser().getCompany());
            }
            if(EsBusiness.getJUser().getOccupation() != null && !EsBusiness.getJUser().getOccupation().equals("null")){
                mine_occupation.setText(EsBusiness.getJUser().getOccupation());
            }
            if(EsBusiness.getJUser().getEmail() != null && !EsBusiness.getJUser().getEmail().equals("null")){
                mine_email.setText(EsBusiness.getJUser().getEmail());
            }
            if(EsBusiness.getJUser().getCity() != null && !EsBusiness.getJUser().getCity().equals("null")){
                mine_city.setText(EsBusiness.getJUser().getCity());
            }
            if(EsBusiness.getJUser().getAddress() != null && !EsBusiness.getJUser().getAddress().equals("null")){
                mine_address.setText(EsBusiness.getJUser().getAddress());
            }
            if(EsBusiness.getJUser().getSchool() != null && !EsBusiness.getJUser().getSchool().equals("null")){
                mine_school.setText(EsBusiness.getJUser().getSchool());
            }
            // Example: mobile null gives phone "", so isbind becomes true, the warning shows and
            // the button offers binding.
            if(!phone.equals("")) {
                isbind = false;
                mine_bind_phone_warning.setVisibility(View.GONE);
                mine_bind_phone.setText("解绑手机 >");
            } else {
                isbind = true;
                mine_bind_phone_warning.setVisibility(View.VISIBLE);
                mine_bind_phone.setText("绑定手机 >");
            }
            // Refreshes CardItemListHeaderView's occupation after the profile values are updated.
            CardItemListHeaderView.setOccupation();
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A new dialog view is inflated on each click, so no dialog reuses an EditText that
        // already has a parent. Only the nickname and the text-field cases use it.
        View messageView = getLayoutInflater().inflate(R.layout.change_nick_name_view, null);
        final EditText input_change_nickname = (EditText) messageView.findViewById(R.id.input_change_nickname);
        switch (v.getId()) {
            case R.id.tab_bar_back:
                finish();
                break;
            case R.id.mine_nick_name:
                // jUser stays null until setMyView has seen a login, so the nickname editor needs
                // that first.
                if (jUser == null) {
                    showToastShort("请先登录！");
                    break;
                }
                input_change_nickname.setText(jUser.getNickName());
                showChangedDialog("修改昵称", messageView, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newNickName = input_change_nickname.getText().toString().trim();
                        // The trimmed nickname is passed on even when it is empty or unchanged;
                        // the field editors below filter those cases.
                        userManager.updateUserNickName(jUser, context, handler, newNickName);
                    }
                });
                break;
        case R.id.mine_sex_select:
            // Asks for confirmation before the sex picker opens, because the message warns that
            // sex can be changed only once.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("用户性别只可以修改一次，请谨慎选择！！！\n是否修改？");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    changeSexDialog();
                }
            });
            builder.setNegativeButton("否", null);
            builder.create().show();
            break;
        case R.id.mine_company:
            // Each field has its own type code (150 company, 151 occupation, 152 email, 153
            // address, 154 city, 155 school), which setChangedDialog passes to updateUserInfo.
            setChangedDialog(input_change_nickname, messageView, "公司", EsBusiness.getJUser().getCompany(), 150);
            break;
        case R.id.mine_occupation:
            setChangedDialog(input_change_nickname, messageView, "职称", EsBusiness.getJUser().getOccupation(), 151);
            break;
        case R.id.mine_bind_phone:
            Intent bindIntent = new Intent(context, UserBindPhoneActivity.class);
            // Unbinding also sends the shown phone; request code 105 is matched in
            // onActivityResult.
            if(isbind) {
                bindIntent.putExtra("pageName", "绑定手机");
            } else {
                bindIntent.putExtra("pageName", "解绑手机");
                bindIntent.putExtra("phone", mine_phone.getText().toString());
            }
            startActivityForResult(bindIntent, 105);
            break;
        case R.id.mine_email:
            setChangedDialog(input_change_nickname, messageView, "邮箱", EsBusiness.getJUser().getEmail(), 152);
            break;
        case R.id.mine_city:
            setChangedDialog(input_change_nickname, messageView, "城市", EsBusiness.getJUser().getCity(), 154);
            break;
        case R.id.mine_address:
            setChangedDialog(input_change_nickname, messageView, "地址", EsBusiness.getJUser().getAddress(), 153);
            break;
        case R.id.mine_school:
            setChangedDialog(input_change_nickname, messageView, "学校", EsBusiness.getJUser().getSchool(), 155);
            break;
        case R.id.mine_update_info_btn:
                // From Android M on, the camera permission is checked at run time; if it is
                // missing, the request uses code 555 and the flow continues in
                // onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                                555);
                    } else {
                        if(EsBusiness.authBean == null) {
                            showToastShort("请先登录！");

                        } else {
                            Intent intent = new Intent(this, StartCameraActivity.class);
                            intent.putExtra("UPDATE", "UPDATE");
                            startActivity(intent);
                        }

                    }
                } else {
                    if(EsBusiness.authBean == null) {
                        showToastShort("请先登录！");

                    } else {
                        Intent intent = new Intent(this, StartCameraActivity.class);
                        intent.putExtra("UPDATE", "UPDATE");
                        startActivity(intent);
                    }

                }
            break;
        case R.id.mine_update_pwd_btn:
            // Request code 107; a result of 108 closes this screen.
            startActivityForResult(new Intent(context, UpdatePwdAct.class), 107);
            break;
        case R.id.mine_out_login_btn:
            showDialog("是否确认退出登录", "退出登录", "我不退出了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removes the stored login and clears the shared contacts, friend nicknames
                    // and sex maps, so no data from the old session stays in EsBusiness.
                    userManager.removeLoginInfo(UserMineActivity.this);
                    showToastShort("退出成功");
                    EsBusiness.contracts.clear();
                    EsBusiness.saveFriendsNickName.clear();
                    EsBusiness.saveSex.clear();
                    // The card list is told to reset with message 0 only when its handler exists.
                    if(null != UserCardManager.getHandler()) {
                        UserCardManager.getHandler().sendEmptyMessage(0);
                    }
                    finish();
                }
            });
            break;
        case R.id.ad_view_3:
            Intent intent = new Intent();
            intent.putExtra("showTabbar", "1");
            intent.putExtra("originalUrl", "http://www.migu.cn/read.html");
            // NEW_TASK is set on the intent that opens the web page in WebPayAct, with the tab bar
            // flag "1".
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(this, WebPayAct.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * Prefills the field unless the old value is null or "null", then saves only real changes.
     * Example: befor "Acme" and input " Acme " trims to "Acme", which equals the old value, so
     * only the toast shows.
     */
    private void setChangedDialog(EditText input_change_nickname, View messageView, String title, final String befor, final int type) {
        input_change_nickname.setHint("请输入修改的" + title + "名称");
        if(befor != null && !befor.equals("null")) {
            input_change_nickname.setText(befor);
        }
        showChangedDialog("修改" + title, messageView, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String newValue = input_change_nickname.getText().toString().trim();
                if(!TextUtils.isEmpty(newValue) && !newValue.equals(befor)) {
                    // Passes a null item and user, so the 15 reply only redraws the screen.
                    userManager.updateUserInfo("" + jUser.getId(), context, handler, newValue , type, null, null );
                } else {
                    showToastShort("无信息更新");
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 555:
                // An empty grantResults array, as when the request is cancelled, counts as a
                // denial. On a grant the camera screen opens with the same UPDATE extra as the
                // button.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, StartCameraActivity.class);
                    intent.putExtra("UPDATE", "UPDATE");
                    startActivity(intent);
                } else {
                    showToastShort("您拒绝了获取摄像头权限,请手动获取或重装软件");
                }
                break;
            default:
                break;
        }
    }


    /**
     * Two-button confirm dialog; the negative button only closes it.
     */
    private void showDialog(String msg, String positiveButton, String neButton, DialogInterface.OnClickListener positive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveButton, positive);
        builder.setNegativeButton(neButton, null);
        builder.create().show();
    }


    private void changeSexDialog() {
        View messageView = getLayoutInflater().inflate(R.layout.change_sex_view, null);
        final RadioGroup change_sex_select = (RadioGroup) messageView.findViewById(R.id.change_sex_select);
        // Preselects man for 0 and woman for any other value.
        int sex = userManager.getUserSexForInt();
        if(sex == 0) {
            change_sex_select.check(R.id.change_sex_man);
        }else {
            change_sex_select.check(R.id.change_sex_woman);
        }
        showChangedDialog("修改性别", messageView, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Maps the chosen radio button back to 0 for man and 1 otherwise; the result is
                // saved through updateUserSex with the shared handler.
                int sex = 0;
                if(change_sex_select.getCheckedRadioButtonId() == R.id.change_sex_man) {
                    sex = 0;
                } else {
                    sex = 1;
                }
                userManager.updateUserSex(jUser, context, handler, sex);
            }
        });

    }

    /**
     * Shared by every edit dialog; only the confirm button runs the given listener, and cancel
     * just closes.
     */
    private void showChangedDialog(String title, View messageView, DialogInterface.OnClickListener ok) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(messageView);
        builder.setPositiveButton("确认修改", ok);
        builder.setNegativeButton("取消修改", null);
        builder.create().show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the exact pairs 105/106 and 107/108 act; any other result, such as a cancelled
        // bind, leaves the screen as it is.
        if(requestCode == 105 && resultCode == 106) {
            setMyView();
        } else if(requestCode == 107 && resultCode == 108) {
            finish();
        }
    }


    /**
     * Delivery, read and recall events need no handling on this screen, so these overrides are
     * empty.
     */
    @Override
    public void onMessageDelivered(List<EMMessage> messages) {

    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {

    }
}
