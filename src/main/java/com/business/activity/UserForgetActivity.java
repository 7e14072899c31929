/*
 * Resets a forgotten password in two steps: the user enters a phone number and requests a
 * verification code, then enters the code and a new password and submits. Both steps go through
 * UserManager with this screen's handler, which re-enables the phone field on message 13 and
 * closes the screen on message 16.
 */
package com.business.activity;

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

public class UserForgetActivity extends ActBase {
	private ImageView tab_bar_back;
	private TextView tab_bar_name;
	private Intent intent;
	private EditText uc_register_phone_ed,uc_register_verificationcode,forget_pwd_input_new_pwd;
	private Button get_verification_code_btn,forget_pwd_find_pwd_btn;
	/**
	 * Set only when a code is requested, so the reset step uses the number the code was requested
	 * for, not whatever the field holds at submit time; while it is still empty, the reset is
	 * refused.
	 */
	private String phone = "";
	private UserManager userManager;
	@Override
	protected int setContentLayout() {
		return R.layout.activity_user_forget;
	}

	@Override
	protected void initView() {
		tab_bar_back = (ImageView) findViewById(R.id.tab_bar_back);
		tab_bar_name = (TextView) findViewById(R.id.tab_bar_name);
		uc_register_phone_ed = (EditText) findViewById(R.id.uc_register_phone_ed);
		uc_register_verificationcode = (EditText) findViewById(R.id.uc_register_verificationcode);
		forget_pwd_input_new_pwd = (EditText) findViewById(R.id.forget_pwd_input_new_pwd);
		get_verification_code_btn = (Button) findViewById(R.id.get_verification_code_btn);
		forget_pwd_find_pwd_btn = (Button) findViewById(R.id.forget_pwd_find_pwd_btn);
	}

	@Override
	protected void initListener() {
		tab_bar_back.setOnClickListener(this);
		get_verification_code_btn.setOnClickListener(this);
		forget_pwd_find_pwd_btn.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		intent = getIntent();
		userManager = new UserManager();
		tab_bar_name.setText(intent.getStringExtra("pageName"));
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 13:
				uc_register_phone_ed.setEnabled(true);
				break;
			case 16:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(final View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tab_bar_back:
			finish();
			break;
		case R.id.get_verification_code_btn:
    		phone = uc_register_phone_ed.getText().toString().trim();
    		if (phone.equals("")) {
				showToastShort("输入不能为空");
				return;
			}
    		// Empty input is refused first; a number that fails CommonUtils.isMobileNum clears the
    		// field instead of requesting a code.
    		if (CommonUtils.isMobileNum(phone)) {
    			//获得验证码
    			userManager.getForgetVerCode(phone, context, handler);
			}else {
				showToastShort("亲~您输入的手机号不正确");
				uc_register_phone_ed.setText("");
			}
			break;
		case R.id.forget_pwd_find_pwd_btn:
			String verCode = uc_register_verificationcode.getText().toString().trim();
			String newPwd = forget_pwd_input_new_pwd.getText().toString().trim();
			// All three values must be non-empty, and the phone is the one stored by the earlier
			// code request.
			if (!(phone.length() > 0) || !(newPwd.length() > 0)|| !(verCode.length() > 0)) {
				showToastShort("信息填写不完全");
				return;
			}
			// Phone and new password must each have a uniLength from 4 to 16 and pass isHalfChar;
			// the verification code is only checked for being non-empty. Example: a 3-character
			// password gets the 输入请大于4位 toast, and a 17-character one gets the 16-limit toast.
			if (CommonUtils.uniLength(phone) <=16
					&& CommonUtils.uniLength(newPwd) <= 16) {
				// 验证输入是否含有非法字符
				if (CommonUtils.isHalfChar(phone)) {
					if (CommonUtils.isHalfChar(newPwd)
							&& (CommonUtils.uniLength(phone) >=4 )
							&& (CommonUtils.uniLength(newPwd) >= 4)) {
						userManager.forgetApplyNewPwd(phone, newPwd, verCode, context, handler);
					} else {
						showToastShort("输入请大于4位");
					}
				} else {
					showToastShort("格式有误");
				}
			} else {
				showToastShort("输入请小于16位~~~！");
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onMessageRecalled(List<EMMessage> messages) {
		
	}

	@Override
	public void onMessageRead(List<EMMessage> messages) {
		
	}

	@Override
	public void onMessageDelivered(List<EMMessage> messages) {
		
	}

}
