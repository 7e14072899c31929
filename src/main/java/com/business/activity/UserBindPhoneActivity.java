/*
 * Binds or unbinds a phone number in two steps: request a code for the number, then submit the
 * number with that code. The mode comes from the pageName extra; in unbind mode the number is
 * prefilled from the phone extra and locked. The number captured when the code is requested is
 * kept in phone and used at submit, so later edits to the field do not change what is submitted.
 * UserManager replies through the handler: 13 unlocks the number field again in bind mode, and 14
 * sets result 106 and closes.
 */
package com.business.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
 * 绑定或解绑手机（pageName 为 "绑定手机" 或 "解绑手机"，解绑时带当前的 "phone"），成功后以结果码106返回
 */
public class UserBindPhoneActivity extends ActBase {
	private ImageView tab_bar_back;
	private TextView tab_bar_name;
	private Intent intent;
	private EditText uc_register_phone_ed, uc_register_verificationcode;
	private Button get_verification_code_btn, bind_phone_commit_changed;
	private UserManager userManager;
	/**
	 * True only when pageName equals the bind title checked in initData; any other value, null
	 * included, means unbind.
	 */
	private boolean isBind;
	/**
	 * 获取验证码时的手机号，提交时使用
	 */
	private String phone = "";

	/**
	 * what 13 验证码发送失败，what 14 绑定或解绑成功
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 13:
				// 解绑时手机号不可修改
				uc_register_phone_ed.setEnabled(isBind);
				break;
			case 14:
				setResult(106);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected int setContentLayout() {
		return R.layout.activity_user_bind_phone;
	}

	@Override
	protected void initView() {
		tab_bar_back = (ImageView) findViewById(R.id.tab_bar_back);
		tab_bar_name = (TextView) findViewById(R.id.tab_bar_name);
		uc_register_phone_ed = (EditText) findViewById(R.id.uc_register_phone_ed);
		uc_register_verificationcode = (EditText) findViewById(R.id.uc_register_verificationcode);
		get_verification_code_btn = (Button) findViewById(R.id.get_verification_code_btn);
		bind_phone_commit_changed = (Button) findViewById(R.id.bind_phone_commit_changed);
	}

	@Override
	protected void initListener() {
		tab_bar_back.setOnClickListener(this);
		get_verification_code_btn.setOnClickListener(this);
		bind_phone_commit_changed.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		intent = getIntent();
		userManager = new UserManager();
		tab_bar_name.setText(intent.getStringExtra("pageName"));
		isBind = "绑定手机".equals(intent.getStringExtra("pageName"));
		if (!isBind) {
			// 解绑当前绑定的手机号
			uc_register_phone_ed.setText(intent.getStringExtra("phone"));
			uc_register_phone_ed.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tab_bar_back:
			finish();
			break;
		case R.id.get_verification_code_btn:
			// Stored before validation, so the submit step sends the number this code was
			// requested for.
			phone = uc_register_phone_ed.getText().toString().trim();
			if (phone.equals("")) {
				showToastShort("输入不能为空");
				return;
			}
			if (CommonUtils.isMobileNum(phone)) {
				// The field stays locked while the code request runs; message 13 unlocks it again
				// only in bind mode.
				uc_register_phone_ed.setEnabled(false);
				userManager.getBindAndUnBindCode(phone, context, isBind, handler);
			} else {
				showToastShort("亲~您输入的手机号不正确");
				uc_register_phone_ed.setText("");
				// Clearing phone makes a later submit fail the completeness check until a valid
				// number has been sent a code.
				phone = "";
			}
			break;
		case R.id.bind_phone_commit_changed:
			String verCode = uc_register_verificationcode.getText().toString().trim();
			// phone is non-empty only after a valid code request, so this check also blocks
			// submitting before any code was asked for.
			if (!(phone.length() > 0) || !(verCode.length() > 0)) {
				showToastShort("信息填写不完全");
				return;
			}
			userManager.bindAndUnBindPhone(context, phone, verCode, isBind, handler);
			break;
		default:
			break;
		}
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
