/*
 * Validates the old password and a new one typed twice, then passes them to UserManager.updatePwd
 * with this screen's handler. The manager replies through the handler, and only message 16 is
 * acted on: the screen sets result 108 and closes. Back and cancel both finish without setting a
 * result.
 */
package com.business.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.utils.CommonUtils;
import com.business.utils.UserManager;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * 修改密码，成功后以结果码108返回（需要重新登录）
 */
public class UpdatePwdAct extends ActBase {
	private ImageView tab_bar_back;
	private TextView tab_bar_name;
	private EditText update_pwd_input_old_pwd, update_pwd_input_new_pwd, update_pwd_input_new_pwd_ok;
	private Button update_pwd_changed_ok, update_pwd_changed_no;
	private UserManager userManager;

	/**
	 * 只处理 what 16：修改成功
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any code other than 16 leaves the screen open with its input as it is.
			switch (msg.what) {
			case 16:
				setResult(108);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected int setContentLayout() {
		return R.layout.update_pwd_view;
	}

	@Override
	protected void initView() {
		tab_bar_back = (ImageView) findViewById(R.id.tab_bar_back);
		tab_bar_name = (TextView) findViewById(R.id.tab_bar_name);
		update_pwd_input_old_pwd = (EditText) findViewById(R.id.update_pwd_input_old_pwd);
		update_pwd_input_new_pwd = (EditText) findViewById(R.id.update_pwd_input_new_pwd);
		update_pwd_input_new_pwd_ok = (EditText) findViewById(R.id.update_pwd_input_new_pwd_ok);
		update_pwd_changed_ok = (Button) findViewById(R.id.update_pwd_changed_ok);
		update_pwd_changed_no = (Button) findViewById(R.id.update_pwd_changed_no);
	}

	@Override
	protected void initListener() {
		tab_bar_back.setOnClickListener(this);
		update_pwd_changed_ok.setOnClickListener(this);
		update_pwd_changed_no.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		userManager = new UserManager();
		tab_bar_name.setText("修改密码");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tab_bar_back:
		case R.id.update_pwd_changed_no:
			finish();
			break;
		case R.id.update_pwd_changed_ok:
			updatePwd();
			break;
		default:
			break;
		}
	}

	/**
	 * 与注册界面相同的检查：不为空、不超过16位、半角、不少于4位、无中文、两次一致
	 */
	private void updatePwd() {
		String oldPwd = update_pwd_input_old_pwd.getText().toString().trim();
		String newPwd = update_pwd_input_new_pwd.getText().toString().trim();
		String newPwdOk = update_pwd_input_new_pwd_ok.getText().toString().trim();
		// All three fields are trimmed first, so a field holding only spaces counts as empty.
		if (oldPwd.length() <= 0 || newPwd.length() <= 0 || newPwdOk.length() <= 0) {
			showToastShort("信息填写不完全");
			return;
		}
		// The checks run in order and the first failure stops, so a 20-character new password is
		// rejected here before the later checks run.
		if (CommonUtils.uniLength(newPwd) > 16) {
			showToastShort("输入请小于16位~~~！");
			return;
		}
		// Catches both a new password with non-half-width characters and one shorter than 4 by
		// uniLength, such as "abc".
		if (!CommonUtils.isHalfChar(newPwd) || CommonUtils.uniLength(newPwd) < 4) {
			showToastShort("输入请大于4位");
			return;
		}
		// A Chinese character or a mismatch clears both new-password fields so the user retypes
		// them together; the earlier failures keep the input.
		if (CommonUtils.hasChineseString(newPwd)) {
			showToastShort("输入不能有中文字符");
			update_pwd_input_new_pwd.setText("");
			update_pwd_input_new_pwd_ok.setText("");
			return;
		}
		// Compared after trimming, so trailing spaces in either field do not count as a mismatch.
		if (!newPwdOk.equals(newPwd)) {
			showToastShort("两次密码输入不一致，请重新输入");
			update_pwd_input_new_pwd.setText("");
			update_pwd_input_new_pwd_ok.setText("");
			return;
		}
		// Only the new password is validated here; the old one goes to the manager trimmed but
		// otherwise as typed.
		userManager.updatePwd(oldPwd, newPwd, context, handler);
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
