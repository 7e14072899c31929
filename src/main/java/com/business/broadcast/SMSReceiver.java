/*
 * Receives SMS broadcasts and only logs each intent's action; no message content is read.
 */
package com.business.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.business.exception.Logger;

/**
 * 注册界面收到短信的广播；验证码由用户自己填写，这里只记录日志
 */
public class SMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d("SMSReceiver", "收到短信：" + intent.getAction());
	}
}
