/*
 * Group chat screen for the group whose id and name come from the intent. initData loads the
 * stored history, binds it to the adapter, then fetches each member's nickname and sex from the
 * server on a background thread. Work that touches the list goes through one handler keyed by
 * message codes: 18 when older history was loaded, 19 when there is none, 23 when member info is
 * ready, 24 for an incoming message, 25 after a send finishes. Pull-to-refresh pages in ten older
 * messages at a time. The screen closes on logout, group destruction, removal from the group, or
 * result 104 from the manage screen.
 */
package com.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.business.adapter.ActChatLvAdapter;
import com.business.app.EsBusiness;
import com.business.constants.Constant;
import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.business.event.helper.KeepNotifyCenterHelper;
import com.business.exception.Logger;
import com.business.model.Contract;
import com.business.utils.HttpUtils;
import com.ralvenex.business.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 群聊页面
 */
public class ActGroupChat extends BaseObserverActivity {

	public static final String TAG = "ActChat";
	private ListView listview;
	private Button send;
	private TextView groupName, groupManage;
	private EditText messageEt;
	private ActChatLvAdapter lvAdapter;
	private List<EMMessage> messages;
	private String groupId;
	private LinearLayout back;
	private String name;
	private SwipeRefreshLayout refresh;
	private EMConversation conversation;
	private Bundle bundle;
	private List<String> members;
	private Map<String, List<String>> contactInfo;
	private List<Contract> contracts;
	private EMGroup group;
	/**
	 * These three heights are used by code 18 to estimate how many rows fit on screen.
	 */
	private int screenHeight;
	private int toobarHeight;
	private int bottomHeight;
	/**
	 * Number of older messages the last pull-to-refresh loaded; code 18 uses it to keep the
	 * reading position.
	 */
	private int location;
	private RelativeLayout topRelativeLayout;
	private RelativeLayout bottomRelativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	protected int setContentLayout() {

		return R.layout.act_group_chat;
	}

	@Override
	protected void initView() {

		listview = (ListView) findViewById(R.id.act_groupchat_listview);
		send = (Button) findViewById(R.id.act_groupchat_btn_send);
		messageEt = (EditText) findViewById(R.id.act_groupchat_sendmessage_edittext);
		back = (LinearLayout) findViewById(R.id.act_groupchat_back_btn);
		groupName = (TextView) findViewById(R.id.act_groupchat_username);
		groupManage = (TextView) findViewById(R.id.act_chat_manage_imagebutton);
		refresh = (SwipeRefreshLayout) findViewById(R.id.fg_chat_group_record_refresh);
		topRelativeLayout = (RelativeLayout) findViewById(R.id.act_groupchat_relativelayout);
		bottomRelativeLayout = (RelativeLayout) findViewById(R.id.act_groupchat_bottom_relativelayout);
	}

	@Override
	protected void initListener() {

		send.setOnClickListener(this);
		groupManage.setOnClickListener(this);
		back.setOnClickListener(this);

		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 加载数据
				if (messages.size() > 0) {
					if (conversation != null) {
						// Pages backward from the oldest shown message; record holds only the
						// messages newly loaded by this call.
						List<EMMessage> record = conversation.loadMoreMsgFromDB(messages.get(0).getMsgId(), 10);
						messages = conversation.getAllMessages();
						// The adapter shows the reloaded list even when nothing older came.
						lvAdapter.setList((ArrayList<EMMessage>) messages);
						location = record.size();
					}
					// Either outcome is reported after 200 ms, and both stop the refresh spinner.
					if (location > 0) {
						handler.sendEmptyMessageDelayed(18, 200);
					} else {
						handler.sendEmptyMessageDelayed(19, 200);
					}

				} else {
					// An empty list has no oldest message id to page back from.
					handler.sendEmptyMessageDelayed(19, 200);
				}
			}

		});
	}

	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {

			switch (msg.what) {
			case 18:
				// 加载了更早的记录，保持原来可见的位置
				lvAdapter.notifyDataSetChanged();
				toobarHeight = topRelativeLayout.getHeight();
				bottomHeight = bottomRelativeLayout.getHeight();
				// Estimates visible rows, e.g. screen 1920, toolbar 150, bottom bar 130, item 120
				// gives 1640 / 120 = 13, minus one = 12; with location 20 the selection becomes 8,
				// so the previously oldest message, now at index 20, sits near the bottom of the
				// view.
				int current = (screenHeight - toobarHeight - bottomHeight) / lvAdapter.getItemHeight();
				current -= 1;
				Logger.d("Actchat:---------position=" + current);
				if (location > current) {
					listview.setSelection(location - current);
				} else {
					listview.setSelection(0);
				}

				refresh.setRefreshing(false);
				break;
			case 19:
				Toast.makeText(context, "没有更多的记录了", Toast.LENGTH_SHORT).show();
				refresh.setRefreshing(false);
				break;
			case 23:
				Logger.d("收到群组更新信息——————————————————");
				Logger.d("contactinfo--" + String.valueOf(contactInfo));

				lvAdapter.setContactInfo(contactInfo);
				lvAdapter.notifyDataSetChanged();
				break;
			case 24:
				// Incoming group messages arrive here from onMessageReceived, so the list is
				// changed through the handler rather than in the receive callback.
				messages.add((EMMessage) msg.obj);
				lvAdapter.notifyDataSetChanged();
				break;
			case 25:
				// A send finished, successfully or not; only a redraw is needed to show the new
				// status.
				lvAdapter.notifyDataSetChanged();
				break;
			}
		}

	};

	@Override
	protected void initData(Bundle savedInstanceState) {

		contracts = new ArrayList<Contract>();
		contactInfo = new HashMap<String, List<String>>();
		Intent intent = getIntent();
		name = intent.getStringExtra("groupName");
		groupId = intent.getStringExtra("groupId");
		group = EMClient.getInstance().groupManager().getGroup(groupId);
		conversation = EMClient.getInstance().chatManager().getConversation(groupId);
		lvAdapter = new ActChatLvAdapter(this, EMClient.getInstance().getCurrentUser());
		if (conversation != null) {
			conversation.markAllMessagesAsRead();
			List<EMMessage> message = conversation.getAllMessages();
			// With in-memory messages present, the 20 stored messages older than the first one are
			// loaded and the in-memory ones appended after them, keeping oldest-first order.
			if (message.size() == 0) {
				messages = new ArrayList<EMMessage>();
			} else {
				messages = conversation.loadMoreMsgFromDB(message.get(0).getMsgId(), 20);
				messages.addAll(message);
			}
		} else {
			messages = new ArrayList<EMMessage>();
		}
		lvAdapter.setList((ArrayList<EMMessage>) messages);
		listview.setAdapter(lvAdapter);
		// Scrolls to the last row, the newest message.
		listview.setSelection(lvAdapter.getCount() - 1);
		members = new ArrayList<String>();
		members.addAll(group.getMembers());
		for (String mem : members) {
			Contract contract = new Contract();
			contract.setId(mem);
			contracts.add(contract);
		}
		// Called only after contracts holds one entry per group member.
		getDetailGroupMember(contracts);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Full display height, used by code 18's row estimate.
		screenHeight = dm.heightPixels;

	}

	private void getDetailGroupMember(final List<Contract> contracts) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				String result;
				// One blocking GET per member, in order; a failed request or a resultCode other
				// than "1" leaves that member's nickname and sex as they were.
				for (int i = 0; i < contracts.size(); i++) {
					try {
						result = HttpUtils.req(Constant.getServerUrl() + "user/findUser.e?esId="
								+ contracts.get(i).getId(), null, null, "GET");
						JSONObject jsonObject = new JSONObject(result);
						String resultCode = jsonObject.optString("resultCode");
						Logger.d("返回码：" + resultCode);
						if (resultCode.equals("1")) {
							JSONObject data = jsonObject.getJSONObject("data");
							String nickName = data.getString("nickName");
							int sex = data.optInt("sex");
							Logger.d("nickName：" + nickName);
							Logger.d("sex：" + sex);
							contracts.get(i).setNickName(nickName);
							contracts.get(i).setSex(sex);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Every member gets an entry, even if its lookup failed; each value is [nickName,
				// sex as text].
				for (int i = 0; i < contracts.size(); i++) {
					String id = contracts.get(i).getId();
					List<String> info = new ArrayList<String>();
					info.add(contracts.get(i).getNickName());
					info.add(contracts.get(i).getSex() + "");
					contactInfo.put(id, info);
				}
				// The adapter receives contactInfo only through code 23, after all lookups have
				// ended.
				handler.sendEmptyMessage(23);
			}
		}).start();

	}

	@Override
	protected void onResume() {

		super.onResume();
		// The group name is re-read on every resume, so a rename made in ActGroupManage shows on
		// return.
		// A group just left or dismissed (result 104, this screen is finishing) is gone.
		EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
		if (group != null) {
			name = group.getGroupName();
			groupName.setText(name);
		}
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);
		Intent i;
		switch (v.getId()) {
		case R.id.act_groupchat_back_btn:
			onBackPressed();
			break;
		case R.id.act_chat_manage_imagebutton:
			i = new Intent(this, ActGroupManage.class);
			i.putExtra("groupId", groupId);
			// Request code 0; onActivityResult acts on the result code alone.
			startActivityForResult(i, 0);
			break;
		case R.id.act_groupchat_btn_send:
			String message = messageEt.getText().toString().trim();
			// The text is trimmed, so blank or whitespace-only input sends nothing.
			if (!TextUtils.isEmpty(message)) {
				EMMessage sendMessage = EMMessage.createTxtSendMessage(message, groupId);
				sendMessage.setChatType(EMMessage.ChatType.GroupChat);
				// When offline, the message is marked failed and never passed to sendMessage, but
				// it is still added to the list below.
				if (EsBusiness.isConnected) {
					sendMessage.setMessageStatusCallback(new EMCallBack() {

						@Override
						public void onSuccess() {
							// Success and error both post code 25, which only redraws so the new
							// status shows.
							handler.sendEmptyMessage(25);
						}

						@Override
						public void onProgress(int arg0, String arg1) {

						}

						@Override
						public void onError(int arg0, String arg1) {
							handler.sendEmptyMessage(25);
						}
					});
					EMClient.getInstance().chatManager().sendMessage(sendMessage);
				} else {
					sendMessage.setStatus(EMMessage.Status.FAIL);
				}
				messages.add(sendMessage);
				lvAdapter.notifyDataSetChanged();
				messageEt.setText("");
				listview.setSelection(listview.getCount() - 1);
			}
			break;
		}
	}

	@Override
	public void onMessageReceived(List<EMMessage> msgs) {
		super.onMessageReceived(msgs);
		// 接收到新的消息
		if (msgs != null) {
			for (EMMessage emMessage : msgs) {
				if (emMessage.getChatType().equals(EMMessage.ChatType.GroupChat)) {// 判断本条消息是否为群聊消息
					Logger.d("收到群组消息---" + emMessage);
					Logger.d("消息送往---" + emMessage.getTo());
					// Only group messages addressed to this group are shown; messages for other
					// groups are ignored here.
					if (emMessage.getTo().equals(groupId)) {// 判断群组是否相同
						handler.obtainMessage(24, emMessage).sendToTarget();
					}
				}
			}
		}
	}

	@Override
	protected void onChange(NotifyInfo notifyInfo) {

		if (notifyInfo != null) {
			String eventType = notifyInfo.getEventType();
			// Of the subscribed events, only these three act here; the message events do nothing
			// in this method.
			if (eventType.equals(EventType.EVENT_LOGOUT)
					|| eventType.equals(EventType.EVENT_GET_GROUP_DESTORY)
					|| eventType.equals(EventType.EVENT_REMOVED_FROM_GROUP)) {
				finish();
			}
		}
	}

	@Override
	protected String[] getObserverEventType() {

		return new String[] { EventType.EVENT_GET_TXTMESSAGE_SINGLE,
				EventType.EVENT_GET_IMGMESSAGE_SINGLE, EventType.EVENT_GET_FILEMESSAGE_SINGLE, EventType.EVENT_LOGOUT,
				EventType.EVENT_GET_TXTMESSAGE_GROUP, EventType.EVENT_GET_GROUP_DESTORY,
				EventType.EVENT_REMOVED_FROM_GROUP };
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			// Only the shown list is cleared; the conversation itself is not touched here.
			messages.clear();
			lvAdapter.notifyDataSetChanged();
			break;
		// Result 104 from the manage screen closes this chat as well.
		case 104:
			finish();
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The conversation is looked up again and marked read, then other screens are notified
		// that the user left the group chat.
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(groupId);
		if (conversation != null) {
			conversation.markAllMessagesAsRead();
		}
		KeepNotifyCenterHelper.getInstance().notifyMessageBackFromGroup();
		Logger.d(TAG, "已发送通知----esgame.chat.backfromgroup");
	}

	@Override
	public void onMessageDelivered(List<EMMessage> arg0) {

	}

	@Override
	public void onMessageRead(List<EMMessage> arg0) {

	}

	@Override
	public void onMessageRecalled(List<EMMessage> messages) {

	}
}
