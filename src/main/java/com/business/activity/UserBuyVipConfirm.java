/*
 * Shows one of two VIP plans chosen by the pageName extra. On confirm it opens WebPayAct with a
 * pay URL built from a fresh trade ID and the plan's fee. Payment results come back through the
 * static handler that WebPayAct obtains with getHandler. On success it tells the VIP description
 * screen and the user-center fragment to update, each through its own static handler when that
 * handler exists, and then closes.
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

import com.business.constants.Constant;
import com.business.fragments.FgUserCenterNew;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;

import java.util.List;
import java.util.UUID;

/**
 * 订购确认（pageName 为 "订购VIP1" 或 "订购VIP2"）：显示套餐和价格，确认后打开支付页面
 */
public class UserBuyVipConfirm extends ActBase {

	private ImageView tab_bar_back;
	private TextView tab_bar_name;
	private TextView act_buy_vip_title, act_buy_vip_description, act_buy_vip_price;
	private Button act_buy_vip_confirm;
	private Intent intent;
	/**
	 * 支付金额（元）：VIP1 10，VIP2 20
	 */
	private String paidfee;

	@Override
	protected int setContentLayout() {
		return R.layout.activity_buy_vip;
	}

	@Override
	protected void initView() {
		tab_bar_back = (ImageView) findViewById(R.id.tab_bar_back);
		tab_bar_name = (TextView) findViewById(R.id.tab_bar_name);
		act_buy_vip_title = (TextView) findViewById(R.id.act_buy_vip_title);
		act_buy_vip_description = (TextView) findViewById(R.id.act_buy_vip_description);
		act_buy_vip_price = (TextView) findViewById(R.id.act_buy_vip_price);
		act_buy_vip_confirm = (Button) findViewById(R.id.act_buy_vip_confirm);
	}

	@Override
	protected void initListener() {
		tab_bar_back.setOnClickListener(this);
		act_buy_vip_confirm.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// WebPayAct 通过 getHandler 通知支付结果
		mHandler = new MHandler();
		intent = getIntent();
		String pageName = intent.getStringExtra("pageName");
		tab_bar_name.setText(pageName);
		// Only the VIP2 title picks the 20 fee; any other pageName, null included, falls back to
		// VIP1 at 10.
		if ("订购VIP2".equals(pageName)) {
			paidfee = "20";
			act_buy_vip_title.setText(R.string.vip_2);
			act_buy_vip_description.setText(R.string.vip_2_description);
			act_buy_vip_price.setText("20元/月");
		} else {
			paidfee = "10";
			act_buy_vip_title.setText(R.string.vip_1);
			act_buy_vip_description.setText(R.string.vip_1_description);
			act_buy_vip_price.setText("10元/月");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tab_bar_back:
			finish();
			break;
		case R.id.act_buy_vip_confirm:
			// 每次订购一个新的订单号
			String tradeId = UUID.randomUUID().toString().replace("-", "");
			intent = new Intent(this, WebPayAct.class);
			// getPayUrl ends with a slash, so the result is the pay host followed by
			// basePay/pay.e?tradeId=<32 hex>&paidfee=10 for VIP1; the same ID and fee are also
			// sent as separate extras.
			intent.putExtra("originalUrl", Constant.getPayUrl() + "basePay/pay.e?tradeId=" + tradeId + "&paidfee=" + paidfee);
			intent.putExtra("tradeId", tradeId);
			intent.putExtra("paidfee", paidfee);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Static so the pay screen can reach it without a reference to this activity; it is replaced
	 * each time initData runs.
	 */
	private static MHandler mHandler;

	public static MHandler getHandler() {
		return mHandler;
	}

	/**
	 * what 1 支付成功：关闭VIP说明页，刷新"我的"页面，关闭本页；what 0 支付失败
	 */
	@SuppressLint("HandlerLeak")
	public class MHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showToastShort("支付成功");
				// Each other screen is told only if its handler is currently set; message 0 to the
				// description page and 2 to the fragment are those screens' own codes.
				if (UserVipDescription.getHandler() != null) {
					UserVipDescription.getHandler().sendEmptyMessage(0);
				}
				if (FgUserCenterNew.getHandler() != null) {
					FgUserCenterNew.getHandler().sendEmptyMessage(2);
				}
				finish();
				break;
			// Failure keeps this page open, so the user can confirm again and get a new trade ID.
			case 0:
				showToastShort("支付失败");
				break;
			default:
				break;
			}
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
