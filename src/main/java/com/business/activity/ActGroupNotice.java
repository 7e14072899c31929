/*
 * Lists the logged-in account's stored group notices, newest first, and keeps that list current.
 * initData loads rows through search and binds them to the adapter. onChange closes the screen on
 * logout; for the observed group invitation, application and destroy events it re-runs search and
 * refreshes the list through the handler. Each search also starts a background pass that asks the
 * chat server for every notice's group and deletes some notices whose lookup fails. clear empties
 * both the shown list and the loaded rows in the database after a confirmation dialog.
 */
package com.business.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.business.adapter.ActGroupNoticeLvAdapter;
import com.business.app.EsBusiness;
import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.business.greendao.DaoSession;
import com.business.greendao.Notice;
import com.business.greendao.NoticeDao;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class ActGroupNotice extends BaseObserverActivity {
    private DaoSession daoSession;
    private ListView listview;
    private ActGroupNoticeLvAdapter noticeAdapter;
    /**
     * Replaced by a new list object on each search, so every refresh path hands it to the adapter
     * again through setList.
     */
    private List<Notice> notices;
    private Query<Notice> query;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        // Overriding dispatchMessage rather than handleMessage means every message, whatever its
        // what code, re-points the adapter at the current notices list and redraws; onChange and
        // clear both send message 0.
        @Override
        public void dispatchMessage(Message msg) {
            noticeAdapter.setList((ArrayList<Notice>) notices);
            noticeAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected int setContentLayout() {
        return R.layout.act_group_notice;
    }

    @Override
    protected void initView() {
        listview = (ListView) findViewById(R.id.chatgroup_notice_listview);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        daoSession = EsBusiness.daoSession;
        // search runs before the adapter exists, yet its AsyncTask's onPostExecute uses
        // noticeAdapter; this works because that callback is posted to the main thread and only
        // runs after initData has returned.
        search();
        noticeAdapter = new ActGroupNoticeLvAdapter(this);

        // Handing the list over before setAdapter lets the first layout show the loaded rows.
        noticeAdapter.setList((ArrayList<Notice>) notices);
        listview.setAdapter(noticeAdapter);
    }

    @Override
    protected void onChange(NotifyInfo notifyInfo) {
        // On logout the screen closes and skips the re-query.
        if (notifyInfo.getEventType().equals(EventType.EVENT_LOGOUT)) {
            finish();
            return;
        }
        // Any other observed event re-reads the notices into a new list, and the handler message
        // then gives that list to the adapter, which still holds the previous one.
        search();
        handler.sendEmptyMessage(0);
    }

    @Override
    protected String[] getObserverEventType() {
        return new String[]{EventType.EVENT_GET_GROUP_INVITED, EventType.EVENT_GET_GROUP_INVITED_ACCEPT
                , EventType.EVENT_GET_GROUP_INVITED_REFUSED, EventType.EVENT_GET_GROUP_DESTORY, EventType.EVENT_GET_GROUP_APPLICATION
                , EventType.EVENT_GET_GROUP_APPLICATION_ACCEPT, EventType.EVENT_GET_GROUP_APPLICATION_REFUSED,EventType.EVENT_LOGOUT};
    }

    /**
     * 获取通知
     */
    private void search() {

        // The current esid's notices, newest first.
        query = getNoticeDao().queryBuilder().where(NoticeDao.Properties.Owner.eq(EsBusiness.authBean.getEsid()))
                .orderDesc(NoticeDao.Properties.Id).build();
        // greenDAO answers an empty result with an immutable empty list, which the adapter's cast refuses
        notices = new ArrayList<Notice>(query.list());
        // Off the main thread, each loaded notice's group is fetched from the chat server; a
        // failure with code 600 or 605 deletes the notice's database row only when its type is 0
        // or -1, and other failures only log. onPostExecute only redraws the adapter, so deleted
        // rows drop out of the shown list on the next search.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                for (int i = 0; i < notices.size(); i++) {
                    Notice notice = notices.get(i);
                    try {
                        EMClient.getInstance().groupManager().getGroupFromServer(notice.getGroupid());
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                        // 群组已不存在时删除对应的邀请/申请通知
                        if (e.getErrorCode() == 600||e.getErrorCode()==605) {
                            if(notice.getType() == 0||notice.getType() == -1){
                                getNoticeDao().delete(notice);
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                noticeAdapter.notifyDataSetChanged();
            }
        }.execute();
        // Static greenDAO flags: SQL and bound values are logged for queries built after this
        // point, in every QueryBuilder of the process.
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }

    private NoticeDao getNoticeDao() {
        return daoSession.getNoticeDao();
    }

    public void back(View view){
        finish();
    }

    public void clear(View view){
        // Nothing is deleted until the positive button is pressed; the negative button has a null
        // listener, which just dismisses the dialog.
        new AlertDialog.Builder(this).setTitle("警告").setMessage("确定要清除记录吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The rows are copied first because notices is the same list the adapter shows:
                // clearing it and sending the handler message empties the screen at once, while
                // deleteInTx removes the copied rows from the database in a single transaction.
                List<Notice> deletenotice = new ArrayList<>();
                deletenotice.addAll(notices);
                notices.clear();
                handler.sendEmptyMessage(0);
                getNoticeDao().deleteInTx(deletenotice);
                Toast.makeText(context,"记录已经清除",Toast.LENGTH_SHORT).show();

            }
        }).setNegativeButton("取消",null).show();
    }

    @Override
    public void onMessageRead(List<EMMessage> msgs) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> msgs) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {

    }
}
