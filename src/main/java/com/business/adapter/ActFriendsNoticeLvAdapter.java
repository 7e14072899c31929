/*
 * Shows pending friend requests in a list and lets the user accept or decline each one. getView
 * reads the FriendNote at the position, binds its friend id and reason into a recycled row, and
 * wires the two buttons. A click removes the row from mList at once, shows a toast, and hands the
 * server call and the database delete to a background thread. Accept and decline act only on notes
 * of type 0, and type 1 hides the button block. The DAO session is read from EsBusiness.daoSession
 * when the adapter is built, so it must be set up before then.
 */
package com.business.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.business.app.EsBusiness;
import com.business.event.helper.KeepNotifyCenterHelper;
import com.business.exception.Logger;
import com.business.greendao.DaoSession;
import com.business.greendao.FriendNote;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

/**
 * 朋友的通知适配器
 */

public class ActFriendsNoticeLvAdapter extends ArrayListAdapter<FriendNote> {
    private String name;
    private String content;

    /**
     * Captured once at construction, so if EsBusiness.daoSession is replaced later this adapter
     * keeps using the session it saw first.
     */
    private DaoSession daoSession = EsBusiness.daoSession;

    public ActFriendsNoticeLvAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This local shadows the field of the same name, and it is what both click listeners
        // capture as the user to accept or decline.
        final String name = mList.get(position).getFriendid();
        final FriendNote friend = mList.get(position);
        // content is a field that each getView call overwrites and then reads a few lines below,
        // so it only holds the row bound most recently.
        content = mList.get(position).getReason();
        final int noticeType = mList.get(position).getType();

        // The index is fixed when the row is bound. With rows 0..2, accepting row 1 removes index
        // 1, and notifyDataSetChanged then rebinds the remaining rows with fresh indices.
        final int mPosition = position;
        ViewHolder viewHolder = null;

        // A row is inflated once and its child views are cached in a ViewHolder tag; a recycled
        // row fetches that holder instead of calling findViewById again.
        if (convertView == null) {
            convertView = View.inflate(this.mContext, R.layout.act_group_notice_item, null);
            viewHolder = new ViewHolder();
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.chatgroup_noticeitem_head_imageview);
            viewHolder.tName = (TextView) convertView.findViewById(R.id.chatgroup_noticeitem_name_textview);
            viewHolder.tContent  = (TextView) convertView.findViewById(R.id.chatgroup_noticeitem_message_textview);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.chatgroup_noticeitem_right_linearlayout);
            viewHolder.accept = (Button) convertView.findViewById(R.id.chatgroup_noticeitem_accept_btn);
            viewHolder.refuse = (Button) convertView.findViewById(R.id.chatgroup_noticeitem_refuse_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Listeners are set again on every bind, so a recycled row's buttons act on the note it
        // now shows, not the note it showed before.
        viewHolder.accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only type 0 acts. A note whose type is neither 0 nor 1 shows the buttons, but a
                // tap does nothing.
                if (noticeType == 0) {
                    accetpInvite(name, friend);
                    // The row leaves the list before the background thread finishes, so the list
                    // changes whatever the server answers.
                    mList.remove(mPosition);
                    EsBusiness.newInstance().showToast("接受好友请求");
                    notifyDataSetChanged();
                }
            }
        });
        viewHolder.refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noticeType == 0) {
                    refuseInvation(name, friend);
                    mList.remove(mPosition);
                    notifyDataSetChanged();
                    EsBusiness.newInstance().showToast("拒绝好友请求");
                }
            }
        });

        viewHolder.tName.setText(name);
        viewHolder.tContent.setText(content);

        // Both branches are needed because a recycled row may still have the button block hidden
        // from a type 1 note.
        if (noticeType == 1) {
            viewHolder.layout.setVisibility(View.GONE);
        } else {
            viewHolder.layout.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * The server call runs on a new thread. The note is deleted and listeners are notified only
     * after the accept returns without an exception; on any failure a log is written and the user is told.
     */
    private void accetpInvite(final String username, final FriendNote fNote) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMClient.getInstance().contactManager().acceptInvitation(username);
                    //需要通知UI刷新页面
                    Logger.d("接受好友邀请");
                    daoSession.getFriendNoteDao().delete(fNote);
                    Bundle bundle = new Bundle();
                    // The bundle is sent empty, so listeners learn that a friend was accepted but
                    // not which one.
                    KeepNotifyCenterHelper.getInstance().notifyFriendAccept(bundle);
                } catch (final Exception e) {
                    Logger.d("接受好友邀请出错" + e.getMessage());
                    e.printStackTrace();
                    // the row is already gone and accepting was announced: the failure is told too
                    EsBusiness.newInstance().showToast("添加好友失败，请重试");
                }

            }
        }).start();
    }

    /**
     * Declines on the server and then deletes the note on a background thread. A
     * HyphenateException skips the delete and only prints the stack trace, with no toast to the
     * user.
     */
    private void refuseInvation(final String username,final FriendNote friend) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMClient.getInstance().contactManager().declineInvitation(username);
                    daoSession.getFriendNoteDao().delete(friend);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Holds a row's child views so that getView can rebind a recycled row without looking them up
     * again.
     */
    public static class ViewHolder {
        ImageView headImage;
        TextView tName;
        TextView tContent;
        LinearLayout layout;
        Button accept;
        Button refuse;
    }
}
