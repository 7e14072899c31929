/*
 * Multi-select picker over the app-wide contact list, with the ids passed in "exitingmembers"
 * handed to the adapter. Tapping a row toggles its checkbox. Save gathers checked ids that are not
 * already members and returns them in one of three ways chosen by the "fromFriendsManager" extra.
 * "deleteFlag" or "blacklistFlag" send a bundle through KeepNotifyCenterHelper. Any other value,
 * or none, returns them as a String array result. A logout event closes the screen.
 */
package com.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.business.adapter.PickContactAdapter;
import com.business.app.EsBusiness;
import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.business.event.helper.KeepNotifyCenterHelper;
import com.business.greendao.Friends;
import com.business.model.Contract;
import com.business.utils.UserManager;
import com.easou.sso.sdk.service.JUser;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊创建添加联系人类
 */
public class ActGroupContactsPick extends BaseObserverActivity {

	private TextView save;
	private ListView listView;
	private PickContactAdapter contactAdapter;
	protected boolean isCreatingNewGroup;
	private UserManager userManager;
	private List<JUser> users;
	private boolean isSignleChecked;
	private List<String> exitingMembers;
	private String flag;
	private Friends friend;
	private List<Contract> friendsList;

	@Override
	protected int setContentLayout() {

		return R.layout.chat_group_pick_contast;
	}

	@Override
	protected void initView() {
		save = (TextView) findViewById(R.id.group_pickcontacts_save_btn);
		listView = (ListView) findViewById(R.id.listview_chatgroup_contasts_pick);
	}

	@Override
	protected void initListener() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				CheckBox checkBox = (CheckBox) view.findViewById(R.id.chatgroup_contacts_pick_checkbox);
				// A tap anywhere in the row toggles that row's checkbox, not only a tap on the
				// box.
				checkBox.toggle();
			}

		});
		save.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		Intent intent = getIntent();
		flag = intent.getStringExtra("fromFriendsManager");
		exitingMembers = intent.getStringArrayListExtra("exitingmembers");
		// A missing extra becomes an empty list so the contains() check in getToBeAddMembers
		// works.
		if (exitingMembers == null) {
			exitingMembers = new ArrayList<String>();
		}
		// If the app-wide list is null, friendsList stays null when passed to the adapter.
		if (EsBusiness.contracts != null) {
			friendsList = EsBusiness.contracts;
		}

		contactAdapter = new PickContactAdapter(this, exitingMembers);
		contactAdapter.setList((ArrayList<Contract>) friendsList);
		listView.setAdapter(contactAdapter);
	}

	/**
	 * 获取选中的联系人，不包含已存在的成员
	 * 
	 * @return 选中的联系人
	 */
	private List<String> getToBeAddMembers() {

		List<String> members = new ArrayList<String>();
		// isCheckedArray and nameNum are read with the same index, e.g. checked [true, false,
		// true], names [a, b, c], existing [c] gives [a].
		int length = contactAdapter.isCheckedArray.length;
		for (int i = 0; i < length; i++) {
			String username = contactAdapter.nameNum.get(i);
			if (contactAdapter.isCheckedArray[i] && !exitingMembers.contains(username)) {
				members.add(username);
			}
		}
		return members;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("newmembers", (ArrayList<String>) getToBeAddMembers());
		// Only the exact strings "deleteFlag" and "blacklistFlag" pick the notify paths; a null or
		// other flag sets a RESULT_OK result under the key "newmembers".
		if (flag != null && flag.equals("deleteFlag")) {
			KeepNotifyCenterHelper.getInstance().notifyMessagePickConstactsDelete(bundle);
		} else if (flag != null && flag.equals("blacklistFlag")) {
			KeepNotifyCenterHelper.getInstance().notifyMessagePickConstactsBlacklist(bundle);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("newmembers",
					getToBeAddMembers().toArray(new String[0])));
		}
		// The picker closes on every path, after the selection has been sent.
		finish();
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onChange(NotifyInfo notifyInfo) {
		// Closes on any event received; logout is the only one subscribed.
		finish();
	}

	@Override
	protected String[] getObserverEventType() {
		return new String[] { EventType.EVENT_LOGOUT };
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
