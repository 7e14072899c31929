/*
 * Logs a user in with account and password through UserManager and returns to the caller with
 * result 101 when the handler receives message 0. It also links to registration, started for a
 * result, and to the forgotten-password screen. A finished registration returns its account and
 * password, which are filled in and submitted at once.
 */
package com.business.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.app.EsBusiness;
import com.business.customviews.ClearEditText;
import com.business.utils.UserManager;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;

import java.util.List;

public class UserLoginActivity extends ActBase {
	private ImageView tab_bar_back;
	private TextView tab_bar_name,uc_login_register_tv,uc_login_forget_pwd_tv;
	private ClearEditText uc_login_access,uc_login_pwd;
	private Button uc_login_login_btn;
	/**
	 * Starts as the launching intent from initData; the register and forgot-password clicks
	 * replace it with the intent they start, and the login handler puts its result on whichever is
	 * current.
	 */
	private Intent intent;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 sets isLogin to true on the intent field, returns result code 101 and
			// closes the screen.
			case 0:
				intent.putExtra("isLogin", true);
				setResult(101, intent);
				finish();
				break;

			default:
				break;
			}
		}

	};
	@Override
	protected int setContentLayout() {
		return R.layout.activity_user_login;
	}

	@Override
	protected void initView() {
		tab_bar_back = (ImageView) findViewById(R.id.tab_bar_back);
		tab_bar_name = (TextView) findViewById(R.id.tab_bar_name);
		uc_login_register_tv = (TextView) findViewById(R.id.uc_login_register_tv);
		uc_login_forget_pwd_tv = (TextView) findViewById(R.id.uc_login_forget_pwd_tv);
		uc_login_access = (ClearEditText) findViewById(R.id.uc_login_access);
		uc_login_pwd = (ClearEditText) findViewById(R.id.uc_login_pwd);
		uc_login_login_btn = (Button) findViewById(R.id.uc_login_login_btn);
	}

	@Override
	protected void initListener() {
		tab_bar_back.setOnClickListener(this);
		uc_login_login_btn.setOnClickListener(this);
		uc_login_register_tv.setOnClickListener(this);
		uc_login_forget_pwd_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tab_bar_back:
			finish();
			break;
		case R.id.uc_login_register_tv:
			intent = new Intent(UserLoginActivity.this, UserRegisterActivity.class);
			intent.putExtra("pageName", "注册");
			// Request code 102 is matched in onActivityResult.
			startActivityForResult(intent, 102);
			break;
		case R.id.uc_login_login_btn:
			String acc = uc_login_access.getText().toString().trim();
			String pwd = uc_login_pwd.getText().toString().trim();
			// Both fields must be non-empty after trimming, and EsBusiness.isConnected must be
			// true, before a login request is sent.
			if (acc.length()>0&&pwd.length()>0) {
				if (EsBusiness.isConnected) {
					UserManager userManager = new UserManager();
					userManager.userLogin(UserLoginActivity.this,
							handler, acc,
							pwd);
				} else {
					showToastShort("不好意思，没有网络");
				}
			} else {
				showToastShort("信息填写不完全");
			}
			break;
		case R.id.uc_login_forget_pwd_tv:
			intent = new Intent(context,UserForgetActivity.class);
			intent.putExtra("pageName", "忘记密码");
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
    	// Registration reports result 103 with acc and pwd extras. They are shown in the fields,
    	// read back trimmed and put through the same checks as the login button, so the user is
    	// logged in without another tap. The parameter intent here is the returned data, not the
    	// field.
    	if(requestCode == 102 && resultCode == 103){
				uc_login_access.setText(intent.getStringExtra("acc"));
				uc_login_pwd.setText(intent.getStringExtra("pwd"));
				String acc = uc_login_access.getText().toString().trim();
				String pwd = uc_login_pwd.getText().toString().trim();
				if (acc.length()>0&&pwd.length()>0) {
					if (EsBusiness.isConnected) {
						UserManager userManager = new UserManager();
						userManager.userLogin(UserLoginActivity.this,
								handler, acc,
								pwd);
					} else {
						showToastShort("不好意思，没有网络");
					}
				} else {
					showToastShort("信息填写不完全");
				}
    	}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		intent = getIntent();
	}
	
	@Override
	public void onMessageRead(List<EMMessage> messages) {
		
	}

	@Override
	public void onMessageDelivered(List<EMMessage> messages) {
		
	}

	@Override
	public void onMessageRecalled(List<EMMessage> messages) {
		
	}

}
