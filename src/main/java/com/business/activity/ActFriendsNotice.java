/*
 * Shows the signed-in account's friend notes from the local greenDAO store, newest first, and
 * keeps them current. search() rebuilds the query and replaces the notices list, and the handler
 * then hands that new list to the adapter and redraws it. Friend-accept and friend-notice events
 * re-run this pair, and logout closes the screen. clear() asks for confirmation, empties the shown
 * list, then deletes the copied rows. Leaving through back resets the app-wide new-friend-message
 * flag.
 */
package com.business.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.business.adapter.ActFriendsNoticeLvAdapter;
import com.business.app.EsBusiness;
import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.business.greendao.DaoSession;
import com.business.greendao.FriendNote;
import com.business.greendao.FriendNoteDao;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友通知
 */
public class ActFriendsNotice extends BaseObserverActivity {

	private ListView listview;
	private ActFriendsNoticeLvAdapter noticeAdapter;
	private List<FriendNote> notices;
	private Query<FriendNote> query;
	private DaoSession daoSession;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// search() replaces notices with a new list object, so the adapter must be given the
			// current reference again before redrawing.
			noticeAdapter.setList((ArrayList<FriendNote>) notices);
			noticeAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected int setContentLayout() {

		return R.layout.act_friends_notice;
	}

	@Override
	protected void initView() {
		listview = (ListView) findViewById(R.id.chat_friends_notice_listview);
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Must be set before search(), which reaches the DAO through this session.
		daoSession = EsBusiness.daoSession;

		// Runs before the adapter is built because notices is null until search() has filled it.
		search();
		noticeAdapter = new ActFriendsNoticeLvAdapter(this);
		noticeAdapter.setList((ArrayList<FriendNote>) notices);
		listview.setAdapter(noticeAdapter);
	}

	@Override
	protected void onChange(NotifyInfo notifyInfo) {
		if (notifyInfo.getEventType().equals(EventType.EVENT_LOGOUT)) {
			finish();
		} else {
			search();
			// The list is rebuilt here and the adapter update goes through the handler.
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	protected String[] getObserverEventType() {

		return new String[] { EventType.EVENT_FRIEND_ACCEPT,
				EventType.EVENT_FRIEND_NOTICE, EventType.EVENT_LOGOUT };
	}

	/**
	 * 查询本地缓存
	 */
	private void search() {
		// The signed-in account's notes, newest first.
		query = getFriendNoticeDao().queryBuilder()
				.where(FriendNoteDao.Properties.Owner.eq(EsBusiness.authBean.getEsid()))
				.orderDesc(FriendNoteDao.Properties.Id).build();
		// A copy: greenDAO answers an empty result with an immutable list that is not an ArrayList.
		notices = new ArrayList<FriendNote>(query.list());
		// These are static QueryBuilder switches, so they affect every later query built in the
		// process, not just this one.
		QueryBuilder.LOG_SQL = true;
		QueryBuilder.LOG_VALUES = true;
	}

	private FriendNoteDao getFriendNoticeDao() {
		return daoSession.getFriendNoteDao();
	}

	public void back(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// The flag is cleared before editNewFriendsMessage() runs and before super closes the
		// screen.
		EsBusiness.isNewFriendsMessage = false;
		EsBusiness.editNewFriendsMessage();
		super.onBackPressed();
	}

	/**
	 * 清除消息
	 * 
	 * @param v
	 */
	public void clear(View v) {
		new AlertDialog.Builder(this).setTitle("警告").setMessage("确定要清除记录吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The rows are copied before notices.clear(); deleting from the cleared
						// list itself would remove nothing from the store.
						List<FriendNote> deletenotice = new ArrayList<FriendNote>();
						deletenotice.addAll(notices);
						notices.clear();
						handler.sendEmptyMessage(0);
						getFriendNoticeDao().deleteInTx(deletenotice);
						Toast.makeText(context, "记录已经清除", Toast.LENGTH_SHORT).show();

					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void onMessageDelivered(List<EMMessage> arg0) {

	}

	@Override
	public void onMessageRead(List<EMMessage> arg0) {

	}

	@Override
	public void onMessageRecalled(List<EMMessage> arg0) {
	}
}
