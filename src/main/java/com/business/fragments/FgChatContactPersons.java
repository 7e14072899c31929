/*
 * Shows a two-tab chat screen, with a message page and a friends page in a ViewPager, and a
 * RadioGroup that acts as the tab strip. The pager and the radio buttons drive each other: picking
 * a page checks the matching button, and checking a button moves the pager. A "not logged in"
 * panel is shown or hidden from EsBusiness.authBean when the screen starts, then from login and
 * logout events. Tapping the panel opens the login screen.
 */
package com.business.fragments;

import android.os.Bundle;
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

import java.util.Arrays;
import java.util.List;

public class FgChatContactPersons extends BaseObserverFragment implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    private ViewPager chat_contact_vpager;
    private LinearLayout notlogin;
    private ViewPagerAdapter vAdapter;
    /**
     * Only the size of this list is used, as the page count and the offscreen limit. The two
     * strings are never displayed by this class.
     */
    private List<String> titles;
    private RadioGroup radioGroup;
    public static final String TAG = "FgChatContactPersons";
    private FgChatMessage groups;
    private FgChatMyChatRooms chatRooms;


    @Override
    protected int setFragmentView() {
        return R.layout.fg_chat_contact_persons;
    }

    @Override
    protected void initView(View v) {
        notlogin = (LinearLayout) v.findViewById(R.id.fg_chat_loginout);
        chat_contact_vpager = (ViewPager) v.findViewById(R.id.chat_contact_vpager);
        radioGroup = (RadioGroup) v.findViewById(R.id.fg_chat_friend_radiogroup);
    }

    @Override
    protected void initListener() {
        chat_contact_vpager.addOnPageChangeListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        notlogin.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titles = Arrays.asList(new String[]{"消息", "好友",});
        // The limit is 2 with two pages, so the message and friends fragments both stay alive
        // while the other tab is showing.
        chat_contact_vpager.setOffscreenPageLimit(titles.size());
        vAdapter = new ViewPagerAdapter(getChildFragmentManager());
        chat_contact_vpager.setAdapter(vAdapter);
        Logger.d(TAG, "联系人模块创建成功!");
        // A null authBean means no user is logged in, so the panel covering the tabs is shown.
        // After this, onChange toggles it.
        if (EsBusiness.authBean != null) {
            notlogin.setVisibility(View.GONE);
        } else {
            notlogin.setVisibility(View.VISIBLE);
        }
        // Both pager and radio group are set to the first tab, so the message page is selected at
        // start.
        chat_contact_vpager.setCurrentItem(0);
        radioGroup.check(R.id.fg_chat_friends_radiobtn1);
    }

    @Override
    protected void executeAsyncTasks() {

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Maps page index to its radio button. Any index other than 1 falls back to the first button.
     * Checking the button calls onCheckedChanged, which asks the pager for the page it is already
     * on, so the exchange stops there.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                radioGroup.check(R.id.fg_chat_friends_radiobtn1);
                break;
            case 1:
                radioGroup.check(R.id.fg_chat_friends_radiobtn2);
                break;
            default:
                radioGroup.check(R.id.fg_chat_friends_radiobtn1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Only login and logout events change anything here. They hide or show the same panel that
     * initData set up.
     */
    @Override
    protected void onChange(NotifyInfo notifyInfo) {
        if (notifyInfo.getEventType().equals(EventType.EVENT_LOGIN)) {
            notlogin.setVisibility(View.GONE);
        }
        if (notifyInfo.getEventType().equals(EventType.EVENT_LOGOUT)) {
            notlogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The panel registered in initListener has this id, so tapping it opens the login activity.
     * Other clicks go only to the base class.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fg_chat_loginout:
                UserManager.goToLoginAct(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * These are the only two event types onChange checks for.
     */
    @Override
    protected String[] getObserverEventType() {
        return new String[]{
                EventType.EVENT_LOGIN,
                EventType.EVENT_LOGOUT
        };
    }

    /**
     * Goes through onPageSelected, so the first radio button is checked and onCheckedChanged moves
     * the pager to the message page.
     */
    public void showNewMessage() {
        onPageSelected(0);
    }


    /**
     * ViewPager的适配器
     */

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {


        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * A new fragment is built on every call. Position 0 and any unknown position give the
         * message list, and 1 gives the friends list.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            switch (position) {
                case 0:
                    f = new FgChatMessage();
                    break;
                case 1:
                    f = new FgChatFriends();
                    break;
                default:
                    f = new FgChatMessage();
                    break;

            }
            return f;
        }

        @Override
        public int getCount() {
            // Always 2, from the titles list.
            return titles.size();
        }


    }

    /**
     * Reverse of onPageSelected: button 1 selects page 0 and button 2 selects page 1. Other ids
     * are ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.fg_chat_friends_radiobtn1:
                chat_contact_vpager.setCurrentItem(0);
                break;
            case R.id.fg_chat_friends_radiobtn2:
                chat_contact_vpager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }


    /**
     * No-op. The tab container ignores delivery, read and recall callbacks.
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
