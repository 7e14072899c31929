/*
 * Lists group notices and lets the user answer group invitations and join applications. getView
 * binds the group name and reason, and the button handlers branch on the notice type: 0 goes to
 * the invitation calls, -1 to the application calls, and 1 hides the buttons. Either click removes
 * the row from mList at once, shows a toast, and starts a background thread. That thread calls the
 * group manager and then deletes every stored Notice with the same group id. Only an accepted
 * invitation refetches the group and notifies listeners.
 */
package com.business.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.business.app.EsBusiness;
import com.business.event.helper.KeepNotifyCenterHelper;
import com.business.greendao.DaoSession;
import com.business.greendao.Notice;
import com.business.greendao.NoticeDao;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * 显示群的通知
 */

public class ActGroupNoticeLvAdapter extends ArrayListAdapter<Notice> {
    /**
     * These fields are overwritten on every getView and read back in the same call, so they only
     * hold the row bound most recently.
     */
    private String name;
    private String content;

    private DaoSession daoSession = EsBusiness.daoSession;

    public ActGroupNoticeLvAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        name = mList.get(position).getGroupname();
        content = mList.get(position).getReason();
        final int noticeType = mList.get(position).getType();
        // The group id and person are captured for the listeners. person is passed as the other
        // party to each group manager call.
        final String groupId = mList.get(position).getGroupid();
        final String person = mList.get(position).getPerson();

        final int mPosition = position;
        ViewHolder viewHolder = null;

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
        // Listeners are set again on every bind, so a recycled row answers the notice it now
        // shows.
        viewHolder.accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The two ifs cannot both fire, because noticeType holds one value. Types other
                // than 0 and -1 make the buttons do nothing.
                if (noticeType == 0) {
                    accetpInvite(groupId, person);
                    // The row is removed before the server answers, so a failed call still leaves
                    // the row gone from the list.
                    mList.remove(mPosition);
                    notifyDataSetChanged();
                    Toast.makeText(mContext, "接受入群邀请",Toast.LENGTH_LONG).show();
                }
                if (noticeType == -1) {
                    accetpApplication(groupId, person);
                    mList.remove(mPosition);
                    notifyDataSetChanged();
                    Toast.makeText(mContext, "同意入群申请", Toast.LENGTH_LONG).show();
                }
            }
        });
        viewHolder.refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining mirrors accepting: type 0 declines an invitation, type -1 declines an
                // application, and each removes the row at once.
                if (noticeType == 0) {
                    refuseInvation(groupId, person);
                    mList.remove(mPosition);
                    notifyDataSetChanged();
                    Toast.makeText(mContext, "拒绝入群邀请", Toast.LENGTH_LONG).show();
                }
                if (noticeType == -1) {
                    refuseApplication(groupId, person);
                    mList.remove(mPosition);
                    notifyDataSetChanged();
                    Toast.makeText(mContext, "拒绝入群申请", Toast.LENGTH_LONG).show();
                }
            }
        });

        viewHolder.tName.setText(name);
        viewHolder.tContent.setText(content);

        // Both branches are needed because a recycled row may still be hidden from an earlier type
        // 1 notice.
        if (noticeType == 1) {
            viewHolder.layout.setVisibility(View.GONE);
        } else {
            viewHolder.layout.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Steps run in order: accept, refetch the group from the server, delete the stored notices,
     * then notify listeners. An exception at either server call skips all the later steps.
     */
    private void accetpInvite(final String groupId,final String person) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMClient.getInstance().groupManager().acceptInvitation(groupId, person);
                    EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                    QueryBuilder<Notice> qb = daoSession.getNoticeDao().queryBuilder();
                    // This deletes every notice for the group, not just the tapped one. If an
                    // invitation and an application share a group id, both are removed. Entities
                    // already loaded by greenDAO stay in memory because they are not detached.
                    DeleteQuery<Notice> bd = qb.where(NoticeDao.Properties.Groupid.eq(groupId)).buildDelete();
                    bd.executeDeleteWithoutDetachingEntities();
                    KeepNotifyCenterHelper.getInstance().notifyCreateGroupSuccess();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    // the row is already gone and accepting was announced: the failure is told too
                    EsBusiness.newInstance().showToast("加入群组失败，请重试");
                }

            }
        }).start();
    }

    /**
     * Note the argument order (person, groupId), the reverse of the invitation call. On success
     * the notices are deleted, but no listener is notified; a failure only prints the stack trace.
     */
    private void accetpApplication(final String groupId,final String person) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMClient.getInstance().groupManager().acceptApplication(person, groupId);
                    QueryBuilder<Notice> qb = daoSession.getNoticeDao().queryBuilder();
                    DeleteQuery<Notice> bd = qb.where(NoticeDao.Properties.Groupid.eq(groupId)).buildDelete();
                    bd.executeDeleteWithoutDetachingEntities();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Declines with a null reason. On success every notice for the group is deleted; a
     * HyphenateException leaves them and only prints.
     */
    private void refuseInvation(final String groupId,final String person) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMClient.getInstance().groupManager().declineInvitation(groupId, person, null);
                    QueryBuilder<Notice> qb = daoSession.getNoticeDao().queryBuilder();
                    DeleteQuery<Notice> bd = qb.where(NoticeDao.Properties.Groupid.eq(groupId)).buildDelete();
                    bd.executeDeleteWithoutDetachingEntities();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Declines the applicant with a null reason, takes (person, groupId) like the accept call, and
     * handles failure in the same way.
     */
    private void refuseApplication(final String groupId,final String person) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMClient.getInstance().groupManager().declineApplication(person, groupId, null);
                    QueryBuilder<Notice> qb = daoSession.getNoticeDao().queryBuilder();
                    DeleteQuery<Notice> bd = qb.where(NoticeDao.Properties.Groupid.eq(groupId)).buildDelete();
                    bd.executeDeleteWithoutDetachingEntities();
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
