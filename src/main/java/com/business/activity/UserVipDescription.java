/*
 * Presents two VIP tiers and starts the purchase screen for the chosen one. Tapping a tier title
 * sets vip_level, highlights that title and shows its description and monthly price. The order
 * button then checks login and the user's current member level before opening UserBuyVipConfirm
 * with a pageName that names the tier. A handler kept in a static field and exposed by getHandler
 * closes this screen when it receives what 0.
 */
package com.business.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.app.EsBusiness;
import com.easou.sso.sdk.service.JUser;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;

import java.util.List;

@SuppressWarnings("unused")
public class UserVipDescription extends ActBase {

	private ImageView tab_bar_back;

	private TextView tab_bar_name;
	
	private TextView tab_bar_save;
	
	private Intent intent;
	
	private TextView tv_title_vip_1;
	
	private TextView tv_title_vip_2;
	
	private TextView tv_description_vip_1;
	
	private TextView tv_description_vip_2;
	
	private TextView tv_price_vip;
	
	/**
	 * Defaults to tier 1, so ordering without tapping a title buys tier 1, unless the user already
	 * holds a VIP level.
	 */
	private int vip_level = 1;

	@Override
	protected int setContentLayout() {
		return R.layout.activity_vip_description;
	}

	@Override
	protected void initView() {
		tab_bar_back = (ImageView) findViewById(R.id.tab_bar_back);
		tab_bar_save = (TextView) findViewById(R.id.tab_bar_save);
		tab_bar_name = (TextView) findViewById(R.id.tab_bar_name);
		tv_title_vip_1 = (TextView) findViewById(R.id.tv_title_vip_1);
		tv_title_vip_2 = (TextView) findViewById(R.id.tv_title_vip_2);
		tv_description_vip_1 = (TextView) findViewById(R.id.tv_description_vip_1);
		tv_description_vip_2 = (TextView) findViewById(R.id.tv_description_vip_2);
		tv_price_vip = (TextView) findViewById(R.id.tv_price_vip);
		

	}

	@Override
	protected void onResume() {
		super.onResume();
		setMyView();
	}

	private void setMyView() {
		tab_bar_save.setText("订购");
		tab_bar_save.setVisibility(View.VISIBLE);
		tab_bar_name.setText("VIP会员特权");

	}

	@Override
	protected void initListener() {
		tab_bar_save.setOnClickListener(this);
		tab_bar_back.setOnClickListener(this);
		tv_title_vip_1.setOnClickListener(this);
		tv_title_vip_2.setOnClickListener(this);

	}

	@Override
	protected void initData(Bundle saveInstance) {
		// Each creation replaces the static handler, so getHandler returns the one bound to the
		// latest instance.
		mHandler = new UserVipDescription.MHandler();
		intent = getIntent();
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tab_bar_back:
			finish();
			break;
		case R.id.tv_title_vip_1:
			vip_level = 1;
			// The selected title gets the highlight color and the other is set back to black.
			tv_title_vip_1.setTextColor(Color.parseColor("#fadc2c"));
			tv_title_vip_2.setTextColor(Color.parseColor("#000000"));
			tv_description_vip_1.setVisibility(View.VISIBLE);
			tv_description_vip_2.setVisibility(View.GONE);
			tv_price_vip.setText("10元/月");
			break;
		case R.id.tv_title_vip_2:
			vip_level = 2;
			tv_title_vip_1.setTextColor(Color.parseColor("#000000"));
			tv_title_vip_2.setTextColor(Color.parseColor("#fadc2c"));
			tv_description_vip_1.setVisibility(View.GONE);
			tv_description_vip_2.setVisibility(View.VISIBLE);
			tv_price_vip.setText("20元/月");
			break;
		case R.id.tab_bar_save:
			// Tier 1 is refused for VIP1 or VIP2 holders; tier 2 is refused only for VIP2 holders,
			// so a VIP1 member can upgrade and any other level may buy either tier.
			if (EsBusiness.authBean == null) {
				showToastShort("请先登录！");
			}else {
				JUser user = EsBusiness.getJUser();
				if (vip_level == 1) {
					if (user.getMemberLevel().equals("VIP2")) {
						showToastShort("您已经是VIP2会员，无需再次购买！");
					}else if(user.getMemberLevel().equals("VIP1")){
						showToastShort("您已经是VIP1会员，无需再次购买！");
					} else {
						intent = new Intent(this, UserBuyVipConfirm.class);
						intent.putExtra("pageName", "订购VIP1");
						startActivity(intent);
					}
				}else {
					if (user.getMemberLevel().equals("VIP2")) {
						showToastShort("您已经是VIP2会员，无需再次购买！");
					}else if(user.getMemberLevel().equals("VIP1")){
						intent = new Intent(this, UserBuyVipConfirm.class);
						intent.putExtra("pageName", "订购VIP2");
						startActivity(intent);
					} else {
						intent = new Intent(this, UserBuyVipConfirm.class);
						intent.putExtra("pageName", "订购VIP2");
						startActivity(intent);
					}
				}
			}
			break;

		default:
			break;
		}
	}
	
	
	private static MHandler mHandler;

	@SuppressLint("HandlerLeak")
	public class MHandler extends Handler{
		
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				
				finish();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Lets other screens post what 0 to close this one; it is null until initData has run.
	 */
	public static MHandler getHandler(){
		return mHandler;
	}

	/**
	 * Message callbacks required by the base class; this screen ignores them.
	 */
	@Override
	public void onMessageDelivered(List<EMMessage> arg0) {
		
	}

	@Override
	public void onMessageRead(List<EMMessage> arg0) {
		
	}

	@Override
	public void onMessageRecalled(List<EMMessage> arg0) {
		
	}

}
