/*
 * Shows the group-chat area: a ViewPager of child lists kept in step with a RadioGroup, plus a
 * banner shown while no user is signed in. initData sets the banner from EsBusiness.authBean and
 * opens page 0. Later login and logout events reach onChange and become handler messages that
 * change the banner. Swiping checks the matching button, and checking a button moves the pager.
 */
package com.business.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.business.app.EsBusiness;
import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.business.exception.Logger;
import com.business.utils.UserManager;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * 群聊模块：我的群组和聊天室两页；onlyChatRoom 为 true 时只显示聊天室
 */
public class FgChatGroup extends BaseObserverFragment implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    public static final String TAG = "FgChatGroup";
    /**
     * 只显示聊天室页，须在添加本fragment之前设置
     */
    public boolean onlyChatRoom = false;
    private ViewPager chat_group_vpager;
    private LinearLayout notlogin;
    private RadioGroup radioGroup;
    private ViewPagerAdapter vAdapter;

    /**
     * what 1 显示未登录提示，what 2 隐藏（事件可能来自子线程）
     */
    private Handler handler = new Handler() {
        // The no-argument Handler runs messages on the looper of the thread that created the
        // fragment, whichever thread sent them; any other what value does nothing.
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    notlogin.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    notlogin.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int setFragmentView() {
        return R.layout.fg_chat_group;
    }

    /**
     * The views found here are dereferenced by initListener and initData, so this has to run
     * before them.
     */
    @Override
    protected void initView(View v) {
        notlogin = (LinearLayout) v.findViewById(R.id.fg_chat_notlogin);
        chat_group_vpager = (ViewPager) v.findViewById(R.id.chat_group_vpager);
        radioGroup = (RadioGroup) v.findViewById(R.id.fg_chat_group_radiogroup);
    }

    @Override
    protected void initListener() {
        chat_group_vpager.addOnPageChangeListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        // The fragment is the banner's click listener; onClick checks the banner's id.
        notlogin.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // One page needs no tabs; the adapter reads the same flag for its page count.
        if (onlyChatRoom) {
            radioGroup.setVisibility(View.GONE);
        }
        vAdapter = new ViewPagerAdapter(getChildFragmentManager());
        // The limit equals the page count, 2 or 1, so every page stays attached and switching tabs
        // never recreates a child list.
        chat_group_vpager.setOffscreenPageLimit(vAdapter.getCount());
        chat_group_vpager.setAdapter(vAdapter);
        Logger.d(TAG, "群聊模块创建成功!");
        // This is only the starting state; later changes arrive through onChange.
        if (EsBusiness.authBean != null) {
            notlogin.setVisibility(View.GONE);
        } else {
            notlogin.setVisibility(View.VISIBLE);
        }
        chat_group_vpager.setCurrentItem(0);
        // In chat-room-only mode the hidden group still maps this button to page 0, which is the
        // single page.
        radioGroup.check(R.id.fg_chat_group_radiobtn1);
    }

    @Override
    protected void executeAsyncTasks() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Any position other than 1 checks the first button. The check fires onCheckedChanged, whose
     * setCurrentItem targets the page already shown, so the two listeners do not loop.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 1) {
            radioGroup.check(R.id.fg_chat_group_radiobtn2);
        } else {
            radioGroup.check(R.id.fg_chat_group_radiobtn1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Button 1 selects page 0 and button 2 selects page 1; other ids are ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.fg_chat_group_radiobtn1:
                chat_group_vpager.setCurrentItem(0);
                break;
            case R.id.fg_chat_group_radiobtn2:
                chat_group_vpager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * The base class sees every click first; only the banner id is handled here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fg_chat_notlogin:
                UserManager.goToLoginAct(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Login maps to what 2 and logout to what 1; the view itself is changed later, on the
     * handler's thread.
     */
    @Override
    protected void onChange(NotifyInfo notifyInfo) {
        if (notifyInfo.getEventType().equals(EventType.EVENT_LOGIN)) {
            handler.sendEmptyMessage(2);
        }
        if (notifyInfo.getEventType().equals(EventType.EVENT_LOGOUT)) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected String[] getObserverEventType() {
        return new String[]{EventType.EVENT_LOGIN, EventType.EVENT_LOGOUT};
    }

    /**
     * ViewPager的适配器：0 我的群组，1 聊天室；只有聊天室时仅一页
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is made per call; the state adapter asks only when it holds none for
            // that position. With onlyChatRoom, position 0 is the chat-room list.
            if (onlyChatRoom || position == 1) {
                return new FgChatMyChatRooms();
            }
            return new FgChatMyGroups();
        }

        @Override
        public int getCount() {
            return onlyChatRoom ? 1 : 2;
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
