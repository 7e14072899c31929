/*
 * Shows the user's point balance and lets them spend it on one of three exchange tiers. onResume
 * reads the balance from EsBusiness.getJUser(). A tier button checks the balance locally, shows a
 * loading dialog and calls pointExchange, which makes the request on a worker thread and reports
 * back through the static MHandler. On success the user info is reloaded and message 15 updates
 * the balance shown; every failure arrives as message 0, which dismisses the dialog and shows a
 * toast.
 */
package com.business.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.app.EsBusiness;
import com.business.constants.Constant;
import com.business.utils.HttpUtils;
import com.business.utils.LoadDialog;
import com.business.utils.UserManager;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**个人积分充值*/
public class UserChargeJifen extends ActBase {
	private Context context;
	private ImageView tab_bar_back;
	private TextView tab_bar_name,integration_value; 
	private ImageView ad_view; 
	private Button btn_charge_jifen_1,btn_charge_jifen_2,btn_charge_jifen_3;
	private static MHandler mHandler;
	/**
	 * Last balance parsed from the user record; it stays 0 without a login or when the value is
	 * missing, so every tier then fails the local check.
	 */
	private int integration = 0;
	/*用于对page传递过了的值进行相关的处理*/
	private Intent intent;

	@Override
	protected int setContentLayout() {
		return R.layout.activity_charge_jifen;
	}

	@Override
	protected void initView() {
		tab_bar_back = (ImageView)findViewById(R.id.tab_bar_back);
		tab_bar_name = (TextView)findViewById(R.id.tab_bar_name);
		integration_value = (TextView)findViewById(R.id.integration_value);
		btn_charge_jifen_1 = (Button)findViewById(R.id.act_btn_charge_jifen_1);
		btn_charge_jifen_2 = (Button)findViewById(R.id.act_btn_charge_jifen_2);
		btn_charge_jifen_3 = (Button)findViewById(R.id.act_btn_charge_jifen_3);
		ad_view = (ImageView)findViewById(R.id.ad_view_1);
	}
	@Override
	protected void onResume() {
		super.onResume();
		setMyView();
	}

	private void setMyView(){
		tab_bar_name.setText(intent.getStringExtra("pageName"));
		//加载个人的积分
		if(EsBusiness.authBean!=null){
			// The balance is stored as a string; null or the text "null" is shown as 0 without
			// changing integration.
			if(EsBusiness.getJUser().getIntegration()!=null&&!EsBusiness.getJUser().getIntegration().equals("null")){
			integration = Integer.parseInt(EsBusiness.getJUser().getIntegration());
			integration_value.setText(integration + "");
			
			}else{
				integration_value.setText("0");
			}
			
		}else{
			integration_value.setText("0");
		}
		
	}
	@Override
	protected void initListener() {
		tab_bar_back.setOnClickListener(this);
		btn_charge_jifen_1.setOnClickListener(this);
		btn_charge_jifen_2.setOnClickListener(this);
		btn_charge_jifen_3.setOnClickListener(this);
		ad_view.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle saveInstance) {
		intent = getIntent();
		mHandler = new MHandler();
		context = this;
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tab_bar_back:
			finish();
			break;
		case R.id.ad_view_1:
			Intent intent = new Intent();
			intent.putExtra("showTabbar", "1");
			intent.putExtra("originalUrl","http://www.migu.cn/read.html");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(this, WebPayAct.class);
			startActivity(intent);
			break;
		case R.id.act_btn_charge_jifen_1:
			// The tiers need at least 1000, 10000 and 100000 points for exchange types "1", "2"
			// and "3". For example, with 5000 points only the first tier sends a request, and the
			// other two only show a toast.
			if(integration < 1000){
				showToastShort("积分不足，无法兑换");
			}else{
				LoadDialog.show(context, "兑换中，请稍候...");
				pointExchange(  EsBusiness.authBean.getEsid()+ "", "1");
			}
			break;
		case R.id.act_btn_charge_jifen_2:
			if(integration < 10000){
				showToastShort("积分不足，无法兑换");
			}else{
				LoadDialog.show(context, "兑换中，请稍候...");
				pointExchange(  EsBusiness.authBean.getEsid()+ "", "2");
			}
			break;
		case R.id.act_btn_charge_jifen_3:
			if(integration < 100000){
				showToastShort("积分不足，无法兑换");
			}else{
				LoadDialog.show(context, "兑换中，请稍候...");
				pointExchange(  EsBusiness.authBean.getEsid()+ "", "3");
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 积分兑换
	 */
	private void pointExchange(final String esId , final String type) {
		// Network I/O runs off the main thread; results return through mHandler, created in
		// initData, so the dialog and views are updated on that thread.
		new Thread(new Runnable() {
			public void run() {
				Map<String, Object> paramsPointExchange = new HashMap<String, Object>();
				paramsPointExchange.put("esId", esId);
				paramsPointExchange.put("exchangeType", type);
				
				try {
					String postResult = HttpUtils.req(Constant.getServerUrl() + "user/pointExchange.e",
							null, paramsPointExchange, "GET");
					JSONObject jsonObj = new JSONObject(postResult);
					JSONObject jsonData;
					try {
						jsonData = jsonObj.getJSONObject("data");
						if(jsonData!=null){
							// Success needs both a "data" object and resultCode "1"; the user info
							// is then reloaded with mHandler, whose case 15 shows the new balance.
							// Any other resultCode sends 0.
							if(new JSONObject(postResult).getString("resultCode").equals("1")){
								UserManager.getUserInfoFromService(context,
										mHandler,EsBusiness.authBean.getEsid()+ "");
							}else{
								mHandler.sendEmptyMessage(0);
							}
						}else{
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
	
					} catch (JSONException e) {
						// A missing or malformed field is reported as the same failure, 0, as a
						// rejected exchange.
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Network errors and errors parsing the top-level JSON also become message 0,
					// so each failure path dismisses the loading dialog.
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}
	
			}
		}).start();
	}
	
	@SuppressLint("HandlerLeak") 
	public class MHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0://兑换失败
				LoadDialog.dismiss(context);
				showToastShort("兑换失败！");
				break;
			case 15://获取到用户信息
				// Re-reads the balance so that the tier checks in onClick use the new value.
				if(EsBusiness.getJUser().getIntegration()!=null&&!EsBusiness.getJUser().getIntegration().equals("null")){
					integration = Integer.parseInt(EsBusiness.getJUser().getIntegration());
					integration_value.setText(integration + "");
				}else{
					integration_value.setText("0");
				}
				LoadDialog.dismiss(context);
				showToastShort("兑换成功，请联系客服领取！");
				break;
			}
		}
	}
	/**
	 * Recalled, read and delivered message events are not acted on in this screen.
	 */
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
