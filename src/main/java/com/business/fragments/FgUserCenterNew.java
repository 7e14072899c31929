/*
 * Shows a user-center screen that switches between a logged-in panel and a login prompt depending
 * on whether EsBusiness.authBean is set. It fills in the avatar, nickname, company, job and VIP
 * badge from the current JUser, and sends button taps to the login, profile, VIP purchase and
 * points pages. Login is started with request code 100 and counts as successful only when it
 * returns result 101 with a true isLogin extra; contacts are then fetched and the profile is
 * redrawn. The gift-bag button runs a blocking HTTP request on a new thread, which reports back
 * through the static MHandler using message codes 0, 1 and 2.
 */
package com.business.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.business.activity.UserBuyVipConfirm;
import com.business.activity.UserChargeJifen;
import com.business.activity.UserEarnJifen;
import com.business.activity.UserLoginActivity;
import com.business.activity.UserMineActivity;
import com.business.app.EsBusiness;
import com.business.constants.Constant;
import com.business.customviews.CardItemListHeaderView;
import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.business.exception.Logger;
import com.business.utils.ConnectionOperateUtils;
import com.business.utils.HttpUtils;
import com.business.utils.LoadDialog;
import com.business.utils.UserManager;
import com.easou.sso.sdk.service.AuthBean;
import com.easou.sso.sdk.service.JUser;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FgUserCenterNew extends BaseObserverFragment {

    /**
     * Reused for every navigation; each branch overwrites it just before starting the next
     * activity.
     */
    private Intent intent;
    private Button btn_modify_info, btn_usercenter_login;
    private Button btn_buy_vip_1, btn_buy_vip_2, btn_buy_gift;
    private Button btn_charge_jifen, btn_earn_jifen;
    private ImageView uc_user_img, uc_user_vip;
    private TextView uc_user_nickname, uc_user_company, uc_user_job;
    private UserManager userManager;
    private LinearLayout layout_usercenter_login, layout_usercenter_unlogin;
    /**
     * Cached user from the auth bean, set in initData and refreshed by setUserInfo; the gift
     * thread and handler case 2 read its id.
     */
    private JUser authUser;
    /**
     * Static so getHandler can expose it to other classes; each initData replaces it, so only the
     * most recently initialised instance receives messages.
     */
    private static MHandler mHandler;


    @Override
    protected int setFragmentView() {
        return R.layout.fg_user_center_new;
    }

    @Override
    protected void initView(View root) {
        layout_usercenter_login = (LinearLayout) root.findViewById(R.id.layout_usercenter_login);
        layout_usercenter_unlogin = (LinearLayout) root.findViewById(R.id.layout_usercenter_unlogin);
        btn_usercenter_login = (Button) root.findViewById(R.id.btn_usercenter_login);
        btn_modify_info = (Button) root.findViewById(R.id.btn_userinfo_modify);
        uc_user_img = (ImageView) root.findViewById(R.id.img_usercenter_icon);
        uc_user_vip = (ImageView) root.findViewById(R.id.img_usercenter_vip);
        uc_user_nickname = (TextView) root.findViewById(R.id.tv_usercenter_username);
        uc_user_company = (TextView) root.findViewById(R.id.tv_usercenter_company);
        uc_user_job = (TextView) root.findViewById(R.id.tv_usercenter_job);
        btn_buy_vip_1 = (Button) root.findViewById(R.id.btn_buy_vip_1);
        btn_buy_vip_2 = (Button) root.findViewById(R.id.btn_buy_vip_2);
        btn_buy_gift = (Button) root.findViewById(R.id.btn_buy_gift);
        btn_charge_jifen = (Button) root.findViewById(R.id.btn_charge_jifen);
        btn_earn_jifen = (Button) root.findViewById(R.id.btn_earn_jifen);
        // Visibility is applied once the views are bound, and again in onResume so that a login
        // made on another screen shows up.
        setView();
    }

    @Override
    protected void initListener() {
        // All buttons share this fragment's onClick, which dispatches on the view id.
        btn_modify_info.setOnClickListener(this);
        btn_usercenter_login.setOnClickListener(this);
        btn_buy_vip_1.setOnClickListener(this);
        btn_buy_vip_2.setOnClickListener(this);
        btn_buy_gift.setOnClickListener(this);
        btn_charge_jifen.setOnClickListener(this);
        btn_earn_jifen.setOnClickListener(this);
    }

    //设置view可见度
    public void setView() {
        // Login state is judged only by whether the global auth bean is present; exactly one of
        // the two panels is visible.
        if (EsBusiness.authBean == null) {
            layout_usercenter_login.setVisibility(View.GONE);
            layout_usercenter_unlogin.setVisibility(View.VISIBLE);
        } else {
            layout_usercenter_login.setVisibility(View.VISIBLE);
            layout_usercenter_unlogin.setVisibility(View.GONE);
        }

    }

    public void setIntent() {
        // Request code 100 is the only one onActivityResult acts on.
        intent = new Intent(getActivity(), UserLoginActivity.class);
        intent.putExtra("pageName", "登录");
        startActivityForResult(intent, 100);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Fetched up front for the VIP checks; those branches read it only after confirming that
        // authBean is set.
        JUser user = EsBusiness.getJUser();

        switch (v.getId()) {
            case R.id.btn_usercenter_login:
                //如果用户没有登录，则跳转到登录界面
                setIntent();
                break;
            case R.id.btn_userinfo_modify:
                // Unlike the other guarded buttons, this one opens the login page instead of
                // showing a toast when logged out.
                if (EsBusiness.authBean == null) {
                    setIntent();
                } else {
                    intent = new Intent(getActivity(), UserMineActivity.class);
                    intent.putExtra("pageName", "个人信息");
                    startActivity(intent);
                }
                break;
            case R.id.btn_buy_vip_1:
                if (EsBusiness.authBean == null) {
                    showToastShort("请先登录！");
                } else {
                    // Both VIP1 and VIP2 members are refused here, so only members with another
                    // level or no level reach the confirm page; the pageName extra is all that
                    // separates the two purchase launches.
                    if ("VIP1".equals(user.getMemberLevel())) {
                        showToastShort("您已经是VIP1会员，无需再次购买！");
                    } else if ("VIP2".equals(user.getMemberLevel())) {
                        showToastShort("您已经是VIP2会员，无需再次购买！");
                    } else {
                        intent = new Intent(getActivity(), UserBuyVipConfirm.class);
                        intent.putExtra("pageName", "订购VIP1");
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btn_buy_vip_2:
                if (EsBusiness.authBean == null) {
                    showToastShort("请先登录！");
                } else {
                    // Only VIP2 blocks this purchase, so a VIP1 member can still go on to buy
                    // VIP2.
                    if ("VIP2".equals(user.getMemberLevel())) {
                        showToastShort("您已经是VIP2会员，无需再次购买！");
                    } else {
                        intent = new Intent(getActivity(), UserBuyVipConfirm.class);
                        intent.putExtra("pageName", "订购VIP2");
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btn_buy_gift:
                if (EsBusiness.authBean == null) {
                    showToastShort("请先登录！");
                } else {
                    // getGift makes a blocking network call, so it runs off the main thread and
                    // reports back only through mHandler messages.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getGift("" + authUser.getId());
                        }
                    }).start();
                }
                break;
            case R.id.btn_charge_jifen:
                if (EsBusiness.authBean == null) {
                    showToastShort("请先登录！");
                } else {
                    intent = new Intent(getActivity(), UserChargeJifen.class);
                    intent.putExtra("pageName", "积分兑换");
                    startActivity(intent);
                }
                break;
            case R.id.btn_earn_jifen:
                if (EsBusiness.authBean == null) {
                    showToastShort("请先登录！");
                } else {
                    intent = new Intent(getActivity(), UserEarnJifen.class);
                    intent.putExtra("pageName", "赚取积分");
                    startActivity(intent);
                }
                break;
            default:
                break;
        }


    }

    @Override
    protected void onChange(NotifyInfo notifyInfo) {
        // Both events lead to the same steps: a toast, clearing the saved login, then a redraw
        // from whatever authBean now holds.
        if (notifyInfo.getEventType().equals(EventType.EVENT_USER_LOGIN_ANOTHER_DEVICE)) {
            FgBase.showToastShort("账号已经异地登录，请重新登录~！");
            userManager.removeLoginInfo(context);
            setUserInfo();
        } else if (notifyInfo.getEventType().equals(EventType.EVENT_USER_REMOVED)) {
            FgBase.showToastShort("账号已经在后台被下线，请重新登录");
            userManager.removeLoginInfo(context);
            setUserInfo();
        }
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        userManager = new UserManager();

        // Created here rather than at class load, so getHandler returns null until some instance
        // has run initData.
        mHandler = new MHandler();
        AuthBean authBean = EsBusiness.authBean;
        if (authBean != null)
            authUser = authBean.getUser();
    }

    @Override
    protected void executeAsyncTasks() {

    }

    private void setUserInfo() {
        //获取用户信息，判断用户是否登陆，登陆则设置用户信息，没登录则隐藏相应view
        AuthBean authBean = EsBusiness.authBean;
        CardItemListHeaderView.setOccupation();
        if (authBean != null) {
            uc_user_img.setVisibility(View.VISIBLE);
            uc_user_nickname.setVisibility(View.VISIBLE);
            uc_user_company.setVisibility(View.VISIBLE);
            uc_user_job.setVisibility(View.VISIBLE);
            // authUser is refreshed from the current auth bean so that later gift and handler
            // calls use the latest user id.
            authUser = authBean.getUser();
            uc_user_img.setImageResource(getUserImage(authUser));
            uc_user_nickname.setText(authUser.getNickName());
            JUser user = EsBusiness.getJUser();
            // The literal text "null" is treated like a missing value, so an unset field shows the
            // placeholder string resource.
            if (user.getCompany() == null || user.getCompany().equals("null")) {
                uc_user_company.setText(R.string.company_unset);
            } else {
                uc_user_company.setText(EsBusiness.getJUser().getCompany());
            }
            if (user.getOccupation() == null || user.getOccupation().equals("null")) {
                uc_user_job.setText(R.string.occupation_unset);
            } else {
                uc_user_job.setText(EsBusiness.getJUser().getOccupation());
            }
            // A memberFlag of "0" hides the badge, while null or any other value shows it. For
            // example, with flag "1", level "VIP1" and pointExchange {"oneway":"2"}, the status is
            // 2, so the highlighted VIP1 icon is used.
            if (user.getMemberFlag() != null && user.getMemberFlag().equals("0")) {
                uc_user_vip.setVisibility(View.GONE);
            } else {
                uc_user_vip.setVisibility(View.VISIBLE);
                String pointExchange_str = user.getPointExchange();
                // The badge background changes only when pointExchange is non-null; otherwise it
                // keeps the background it already had.
                if (pointExchange_str != null && user.getMemberLevel() != null && user.getMemberLevel().equals("VIP1")) {
                    int num = getStatusOfPointExchange(pointExchange_str);
                    if (num > 0) {
                        uc_user_vip.setBackgroundResource(R.drawable.vip_1_icon_h);
                    } else {
                        uc_user_vip.setBackgroundResource(R.drawable.vip_1_icon);
                    }
                }
                if (user.getMemberLevel() != null && user.getMemberLevel().equals("VIP2")) {
                    if (pointExchange_str != null) {
                        int num = getStatusOfPointExchange(pointExchange_str);
                        if (num > 0) {
                            uc_user_vip.setBackgroundResource(R.drawable.vip_2_icon_h);
                        } else {
                            uc_user_vip.setBackgroundResource(R.drawable.vip_2_icon);
                        }
                    }
                }
            }
        } else {
            uc_user_img.setVisibility(View.GONE);
            uc_user_nickname.setVisibility(View.GONE);
            uc_user_company.setVisibility(View.GONE);
            uc_user_job.setVisibility(View.GONE);
            uc_user_vip.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the JSON field for the current member level, twoway for VIP2 or oneway for VIP1, and
     * parses it as an int. Any other level, or a JSON parse failure, leaves the default "0". Any
     * result above 0 selects the highlighted icon in setUserInfo.
     */
    public int getStatusOfPointExchange(String pointExchange_str) {
        String status = "0";
        try {
            JSONObject pointExchange = new JSONObject(pointExchange_str);
            if (pointExchange != null) {
                if (EsBusiness.getJUser().getMemberLevel().equals("VIP2")) {
                    status = pointExchange.getString("twoway");
                } else if (EsBusiness.getJUser().getMemberLevel().equals("VIP1")) {
                    status = pointExchange.getString("oneway");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(status);
    }

    private int getUserImage(JUser authUser) {
        // Sex 0 selects the male avatar; every other value falls back to the female one.
        if (authUser.getSex() == 0) {
            return R.drawable.img_head_men;
        }
        return R.drawable.icon_women;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs both refreshes so that returning from the login, profile or purchase screens shows
        // the current state.
        setView();
        setUserInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login screen must return 101, and the isLogin extra must then be true; it defaults
        // to false when absent.
        if (requestCode == 100 && resultCode == 101) {
            boolean isLogin = data.getBooleanExtra("isLogin", false);
            if (isLogin) {
                // The loading dialog is shown before the connection fetch starts, and the profile
                // is redrawn straight after that call returns.
                LoadDialog.show(context, "正在获取名片夹数据，请稍候...");
                ConnectionOperateUtils.getUserConnection(context);
                setUserInfo();

            }

        }

    }

    @Override
    protected String[] getObserverEventType() {
        // Only these two event types are delivered to onChange.
        return new String[]{EventType.EVENT_USER_REMOVED, EventType.EVENT_USER_LOGIN_ANOTHER_DEVICE};
    }

    /**
     * Read, delivery and recall notifications have no effect on this screen.
     */
    @Override
    public void onMessageRead(List<EMMessage> messages) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {

    }

    /**
     * Returns the handler created by the latest initData, or null if none has run yet.
     */
    public static MHandler getHandler() {
        return mHandler;
    }

    @SuppressLint("HandlerLeak")
    public class MHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // getGift always puts text in obj for code 0, either the server's resultInfo
                    // or the fixed network-error text.
                    String str = msg.obj.toString();
                    FgBase.showToastShort(str);
                    break;
                case 1:
                    FgBase.showToastShort("领取成功，获得50积分！");
                    setUserInfo();
                    break;
                case 2:
                    // This class never sends code 2; when some other sender does, the user is
                    // reloaded from the service before the redraw.
                    UserManager.getUserInfoFromService(null, null, "" + authUser.getId());
                    setUserInfo();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the gift-bag URL from the server base and esId, sends a GET, and reads resultCode and
     * resultInfo with optString, so a missing key yields an empty string. Only resultCode "1"
     * counts as success; the profile is then reloaded on this background thread before message 1
     * is sent. Any other code sends message 0 carrying resultInfo.
     */
    private void getGift(String esId) {
        try {
            int code = 0;
            // Obtained from mHandler so that sendToTarget delivers it to that handler.
            Message msg = mHandler.obtainMessage();
            String url = Constant.getServerUrl() + "user/getGiftBag.e?esId=" + esId;
            String result = HttpUtils.req(url, null, null, "GET");
            JSONObject jsonObject = new JSONObject(result);
            String resultCode = jsonObject.optString("resultCode");
            String resultInfo = jsonObject.optString("resultInfo");
            Logger.d("返回码：" + resultCode);
            if (resultCode.equals("1")) {
                code = 1;
                UserManager.getUserInfoFromService(null, null, esId);
            } else {
                code = 0;
                msg.obj = resultInfo;
            }
            msg.what = code;
            msg.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.obtainMessage(0, "网络错误，请重试！！！").sendToTarget();
        }
    }
}
