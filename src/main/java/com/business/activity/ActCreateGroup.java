/*
 * Collects a group name, an introduction and two permission checkboxes, then sends the user to a
 * member picker; once the picker returns OK, the group is created on a background thread. The name
 * is checked on the save click and read again from the text field after the picker returns, so
 * that field is the only hand-off between the two steps. The public checkbox sets the wording of
 * the second option and, together with the second checkbox, picks one of four group styles.
 * Success is announced through the notify-center helper and returned to the caller as RESULT_OK
 * before the screen closes.
 */
package com.business.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.business.event.helper.KeepNotifyCenterHelper;
import com.business.exception.Logger;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;

/**
 * 创建群组：填写群名称、简介和权限，再选择群成员
 */
public class ActCreateGroup extends ActBase implements CompoundButton.OnCheckedChangeListener {

	private View back;
	private EditText groupNameEt, introductionEt;
	private CheckBox publicCb, memberInviterCb;
	private TextView secondDesc;
	private TextView save;
	/**
	 * Created anew for each picker result and dismissed on the UI thread by whichever branch of
	 * the creation thread finishes.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected int setContentLayout() {
		return R.layout.act_create_group;
	}

	@Override
	protected void initView() {
		back = findViewById(R.id.act_create_group_back);
		groupNameEt = (EditText) findViewById(R.id.edit_group_name);
		introductionEt = (EditText) findViewById(R.id.edit_group_introduction);
		publicCb = (CheckBox) findViewById(R.id.cb_public);
		memberInviterCb = (CheckBox) findViewById(R.id.cb_member_inviter);
		secondDesc = (TextView) findViewById(R.id.second_desc);
		save = (TextView) findViewById(R.id.create_group_save_btn);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Sets the second option's label for the checkbox's starting state, because the change
		// listener fires only on later changes.
		onCheckedChanged(publicCb, publicCb.isChecked());
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		publicCb.setOnCheckedChangeListener(this);
	}

	/**
	 * 公开群的第二项是"允许任何人加入"，私有群的第二项是"开放群成员邀请"
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the label changes here; memberInviterCb keeps its value and is read again at
		// creation time, where its meaning depends on publicCb.
		if (isChecked) {
			secondDesc.setText("允许任何人直接加入（无需群主同意）");
		} else {
			secondDesc.setText(R.string.open_member_invitation);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.act_create_group_back:
			finish();
			break;
		case R.id.create_group_save_btn:
			String name = groupNameEt.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, R.string.Group_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
			} else if (name.length() > 20) {
				Toast.makeText(this, R.string.Group_name_cannot_be_morethan20, Toast.LENGTH_SHORT).show();
			} else {
				// 选择群成员，结果在 onActivityResult 中
				startActivityForResult(new Intent(this, ActGroupContactsPick.class), 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick creates nothing and leaves the screen open, so the user can edit and
		// press save again.
		if (resultCode != RESULT_OK) {
			return;
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.Is_to_create_a_group_chat));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// Trimmed as in the save check; the introduction on the next line is sent untrimmed.
		final String groupName = groupNameEt.getText().toString().trim();
		final String desc = introductionEt.getText().toString();
		// Member IDs chosen in the picker, passed back under the extra "newmembers".
		final String[] members = data.getStringArrayExtra("newmembers");
		final EMGroupManager.EMGroupOptions option = new EMGroupManager.EMGroupOptions();
		// Every group created here is capped at 200 members.
		option.maxUsers = 200;
		// Public with the inviter box checked lets anyone join at once, which matches the label
		// set in onCheckedChanged; unchecked means joining needs approval. Private with it checked
		// lets members invite; unchecked leaves inviting to the owner. For example, public off and
		// inviter on gives PrivateMemberCanInvite.
		if (publicCb.isChecked()) {
			option.style = memberInviterCb.isChecked() ? EMGroupManager.EMGroupStyle.PublicOpenJoin
					: EMGroupManager.EMGroupStyle.PublicJoinNeedApproval;
		} else {
			option.style = memberInviterCb.isChecked() ? EMGroupManager.EMGroupStyle.PrivateMemberCanInvite
					: EMGroupManager.EMGroupStyle.PrivateOnlyOwnerInvite;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// This call blocks on the network, which is why it runs on a worker thread;
					// the fourth argument is the invitation text sent to the members.
					EMClient.getInstance().groupManager().createGroup(groupName, desc, members,
							"邀请您加入群：" + groupName, option);
					// UI work has to go back to the main thread; the dialog stays up until one of
					// these posted runnables runs.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							Logger.d("创建群组成功：" + groupName);
							KeepNotifyCenterHelper.getInstance().notifyCreateGroupSuccess();
							setResult(RESULT_OK);
							finish();
						}
					});
				} catch (final HyphenateException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(ActCreateGroup.this, R.string.Failed_to_create_groups, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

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
