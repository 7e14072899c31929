/*
 * Registers a new account in one of two modes chosen by a toggle: an ordinary account name with a
 * password, or a phone number with a password and an SMS verification code. showRegisterType swaps
 * which inputs are visible and clears the hidden ones. The submit button runs the validation for
 * the current mode and hands the values to UserManager together with handler. When handler
 * receives what 4, it returns the account and password to the caller with result code 103 and
 * closes the screen. An SMS receiver is registered in onStart and removed in onDestroy.
 */
package com.business.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.broadcast.SMSReceiver;
import com.business.customviews.ClearEditText;
import com.business.utils.CommonUtils;
import com.business.utils.UserManager;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * 注册
 */
@SuppressWarnings("unused")
public class UserRegisterActivity extends ActBase {

	/**
	 * The Intent that launched this screen; it supplies the title and is reused as the result
	 * data.
	 */
	private Intent intent;
	private ClearEditText uc_regist_access_input, uc_regist_pwd_input, uc_regist_pwd_ok;
	private ClearEditText uc_register_verificationcode,uc_register_phone_ed;

	private Button uc_regist_ok, get_verification_code_btn;
	private ImageView tab_bar_back;
	private TextView tab_bar_name;
	private TextView uc_regist_selecter;
	private UserManager userManager;
	/**
	 * Filled by the last submit (uAcc also by the code request); handler reads uAcc and uPwd on
	 * success, so they must be set before the UserManager call.
	 */
	private String uAcc, uPwd, uPwdOk ;
	private boolean isPhone;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4:// 注册
				intent.putExtra("acc", uAcc);
				intent.putExtra("pwd", uPwd);
				// The result carries the values of the latest submit, so the caller receives
				// exactly what was registered.
				setResult(103, intent);
				finish();
				break;
			default:
				break;
			}
		};
	};
	private SMSReceiver smsReceiver;

	@Override
	protected int setContentLayout() {
		return R.layout.activity_register;
	}

	/**
	 * Listens for incoming SMS from the first start on. The receiver is unregistered in
	 * onDestroy.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground, so this guard keeps the receiver from
		// being registered more than once per instance.
		if (smsReceiver != null) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		smsReceiver = new SMSReceiver();
		// 设置优先级
		intentFilter.setPriority(1000);
		// 注册接收广播
		registerReceiver(smsReceiver, intentFilter);
	}

	@Override
	protected void initView() {
		uc_regist_selecter = (TextView) findViewById(R.id.uc_regist_selecter);
		tab_bar_back = (ImageView) findViewById(R.id.tab_bar_back);
		tab_bar_name = (TextView) findViewById(R.id.tab_bar_name);
		uc_regist_access_input = (ClearEditText) findViewById(R.id.uc_regist_access_input);
		uc_regist_pwd_input = (ClearEditText) findViewById(R.id.uc_regist_pwd_input);
		uc_regist_pwd_ok = (ClearEditText) findViewById(R.id.uc_regist_pwd_ok);
		uc_register_phone_ed = (ClearEditText) findViewById(R.id.uc_register_phone_ed);
		uc_register_verificationcode = (ClearEditText) findViewById(R.id.uc_register_verificationcode);
		uc_regist_ok = (Button) findViewById(R.id.uc_regist_ok);
		get_verification_code_btn = (Button) findViewById(R.id.get_verification_code_btn);
	}

	@Override
	protected void initListener() {
		uc_regist_ok.setOnClickListener(this);
		tab_bar_back.setOnClickListener(this);
		get_verification_code_btn.setOnClickListener(this);
		uc_regist_selecter.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Starts in ordinary mode; setMyView then applies that layout.
		isPhone = false;
		userManager = new UserManager();
		intent = getIntent();

		setMyView();
	}

	private void setMyView() {
		tab_bar_name.setText(intent.getStringExtra("pageName"));
		showRegisterType(isPhone);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.uc_regist_selecter:
			// The selector text names the mode the next tap switches to: in phone mode it offers
			// ordinary registration, and the other way round.
			isPhone = !isPhone;
			showRegisterType(isPhone);
			if (isPhone) {
				uc_regist_selecter.setText("普通注册");
			} else {
				uc_regist_selecter.setText("手机注册");
			}
			break;
		case R.id.uc_regist_ok:
			if (isPhone) {
				System.out.println("手机");
				registerInfoPhone();
			} else {
				System.out.println("普通");
				registerInfoOrdinary();
			}
			break;
		case R.id.tab_bar_back:
			finish();
			break;
		case R.id.get_verification_code_btn:
			// Only the phone field is checked here; on an invalid number the field and uAcc are
			// cleared and no request is sent.
			uAcc = uc_register_phone_ed.getText().toString().trim();
        	if (CommonUtils.isMobileNum(uAcc))
        		userManager.getMobileVerCode(uAcc, context, handler);
        	else {
				showToastShort("亲~您输入的手机号不正确");
				uc_register_phone_ed.setText("");
				uAcc = "";
			}
			break;
		}
	}

	/**
	 * 普通注册
	 */
	private void registerInfoOrdinary() {
		uAcc = uc_regist_access_input.getText().toString().trim();
		uPwd = uc_regist_pwd_input.getText().toString().trim();
		uPwdOk = uc_regist_pwd_ok.getText().toString().trim();

		// Checks stop at the first failure, in this order: an empty field, a length over 16, an
		// account that is not half-width, then a password that is not half-width or either length
		// under 4. So a uniLength of 3 fails, 4 through 16 pass, and 17 fails.
		if (uAcc.length() <= 0 || uPwd.length() <= 0 || uPwdOk.length() <= 0) {
			showToastShort("信息填写不完全");
			return;
		} else if (CommonUtils.uniLength(uAcc) > 16
				|| CommonUtils.uniLength(uPwd) > 16) {
			showToastShort("输入请小于16位~~~！");
			return;
		} else if (!CommonUtils.isHalfChar(uAcc) ) {
			showToastShort("格式有误");
			return;
		// 输入是否大于4位，不包含中文字符
		} else {
			if (!CommonUtils.isHalfChar(uPwd)
					|| CommonUtils.uniLength(uAcc) < 4
					|| CommonUtils.uniLength(uPwd) < 4) {
				showToastShort("输入请大于4位");
				return;
			}
			// A Chinese character clears all three fields, while a password mismatch clears only
			// the two password fields.
			if (CommonUtils.hasChineseString(uAcc) || CommonUtils.hasChineseString(uPwd)) {
				showToastShort("输入不能有中文字符");
				uc_regist_access_input.setText("");
				uc_regist_pwd_input.setText("");
				uc_regist_pwd_ok.setText("");
				return;
			}
			if(!uPwdOk.equals(uPwd)){
				showToastShort("两次密码输入不一致，请重新输入");
				uc_regist_pwd_input.setText("");
				uc_regist_pwd_ok.setText("");
				return ;
			}
		}
		// Reached only after every check above has passed.
		userManager.userRegister(this, handler, uAcc, uPwd);
	}

	
	/**
	 * 手机号码注册
	 */
	private void registerInfoPhone() {
		uAcc = uc_register_phone_ed.getText().toString().trim();
		uPwd = uc_regist_pwd_input.getText().toString().trim();
		uPwdOk = uc_regist_pwd_ok.getText().toString().trim();
		String verCode = uc_register_verificationcode.getText().toString().trim();
		
		// Same order as the ordinary path, plus a required verification code and no
		// Chinese-character check; the phone-number format is tested last, after the passwords
		// match.
		if (uAcc.length() <= 0
				|| uPwd.length() <= 0 || uPwdOk.length() <= 0 || verCode.length() <= 0) {
			showToastShort("信息填写不完全");
			return;
		} else if (CommonUtils.uniLength(uAcc) > 16
				|| CommonUtils.uniLength(uPwd) > 16) {
			showToastShort("输入请小于16位~~~！");
			return;
		} else if (!CommonUtils.isHalfChar(uAcc) ) {
			showToastShort("格式有误");
			return;
		// 输入是否大于4位
		} else {
			if (!CommonUtils.isHalfChar(uPwd)
					|| CommonUtils.uniLength(uAcc) < 4
					|| CommonUtils.uniLength(uPwd) < 4) {
				showToastShort("输入请大于4位");
				return;
			}
			if(!uPwdOk.equals(uPwd)){
				showToastShort("两次密码输入不一致，请重新输入");
				uc_regist_pwd_input.setText("");
				uc_regist_pwd_ok.setText("");
				return ;
			}
			if (!CommonUtils.isMobileNum(uAcc)) {
				showToastShort("亲~您输入的手机号不正确");
				uc_register_phone_ed.setText("");
				uAcc = "";
				return;
			}
		}
		
		userManager.MobileRegister(uAcc, uPwd, verCode, context, handler);
	}

	/**
	 * 根据注册类型选择显示
	 */
	private void showRegisterType(boolean isPhone) {
		// Both branches reset uAcc, since it is read again from the visible field on the next
		// submit or code request; phone mode clears the ordinary account field, and ordinary mode
		// clears the phone and code fields.
		if (isPhone) {
			uc_regist_access_input.setText("");
			uc_regist_access_input.setVisibility(View.GONE);
			uc_register_phone_ed.setVisibility(View.VISIBLE);
			uc_register_verificationcode.setVisibility(View.VISIBLE);
			get_verification_code_btn.setVisibility(View.VISIBLE);
			uAcc = "";
		} else {
			uc_regist_access_input.setVisibility(View.VISIBLE);
			uc_register_phone_ed.setText("");
			uc_register_verificationcode.setText("");
			uc_register_phone_ed.setVisibility(View.GONE);
			uc_register_verificationcode.setVisibility(View.GONE);
			get_verification_code_btn.setVisibility(View.GONE);
			uAcc = "";
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onStart.
		unregisterReceiver(smsReceiver);
	}

	/**
	 * Message callbacks required by the base class; this screen ignores them.
	 */
	@Override
	public void onMessageRecalled(List<EMMessage> arg0) {
		
	}


	@Override
	public void onMessageDelivered(List<EMMessage> arg0) {
		
	}

	@Override
	public void onMessageRead(List<EMMessage> arg0) {
		
	}

}
