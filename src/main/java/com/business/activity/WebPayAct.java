/*
 * Hosts a payment page in a WebView and turns its navigation into a payment outcome. initView
 * binds the views and configures the WebView; initData then reads the URL, trade id, fee and type
 * from the launching Intent, installs a chrome client for JavaScript alerts and loads the page, so
 * it depends on initView having run first. Every page start and finish goes through payBackCtrl,
 * which spots a fixed return-URL prefix and reads its status parameter. It then either asks
 * UserManager for the trade result or sends a failure message to UserBuyVipConfirm's handler, and
 * closes the activity. Links that are not http or https are handed to other apps.
 */
package com.business.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.business.app.EsBusiness;
import com.business.constants.Constant;
import com.business.event.NotifyInfo;
import com.business.utils.Tool;
import com.business.utils.UserManager;
import com.easou.sso.sdk.service.AuthBean;
import com.easou.sso.sdk.service.JUser;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;

import java.util.List;

public class WebPayAct extends BaseObserverActivity {
	private WebPayAct mActivity;
	private JUser localJUser;
	private static RelativeLayout layout;
	private ImageView tab_bar_back; // 标题栏_返回
	private TextView tab_bar_name; // 标题栏_文字
	private WebView web_pay_wv;
	/**
	 * Overwritten in initData from the "type" extra, which defaults to 2000 when absent.
	 */
	private int type = 1;
	private Intent intent;
	/**
	 * Static, and recreated on every initData, so getHandler always returns the handler of the
	 * most recently initialised instance, or null before any.
	 */
	private static MHandler mHandler;
	/**
	 * Stays 0 until the first return URL is handled, then becomes 1. payBackCtrl runs on both page
	 * start and page finish for the same URL, so this guard makes sure the result is reported only
	 * once.
	 */
	private int back_num;
	/**
	 * Static and shared across instances; created on page start only when null, and cleared on
	 * page finish or destroy.
	 */
	private static ProgressDialog progressDialog = null;
	private String tradeId;
	private String paidfee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String[] getObserverEventType() {
		return new String[0];
	}

	@Override
	protected void onChange(NotifyInfo notifyInfo) {
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Description WebView的设置
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void settingWebView() {
		web_pay_wv.getSettings().setJavaScriptEnabled(true);// 设置属性使WebView拥有执行JavaScript脚本的权限
		web_pay_wv.getSettings().setUseWideViewPort(true);// 设置此属性，可任意比例缩放
		// Opens the page at 30 percent zoom, which works together with the wide viewport set
		// above.
		web_pay_wv.setInitialScale(30);
		web_pay_wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 页面中能执行window.open函数来弹出新窗口
		web_pay_wv.setVerticalScrollBarEnabled(true); // 是否显示滚动条
		web_pay_wv.getSettings().setDomStorageEnabled(true);
		web_pay_wv.requestFocus();
		web_pay_wv.requestFocusFromTouch();

		WebViewClient mWebViewClient = new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Nulling after dismissal lets the next onPageStarted create a fresh dialog.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				payBackCtrl(url);

			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				try {
					// The null check keeps redirects, which start several loads before one
					// finishes, from stacking dialogs. A failure to show the dialog is only
					// logged, and loading continues.
					if (progressDialog == null) {
						progressDialog = ProgressDialog.show(mActivity, null, "正在加载中，请稍候...");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				payBackCtrl(url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error aborts the load instead of proceeding.
				handler.cancel();
			}

			// 页面连接错误
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView not to load the URL itself. Only http and https
				// fall back to the default handling.
				boolean ret = true;
				if (url.startsWith("http:") || url.startsWith("https:")) {
					ret = super.shouldOverrideUrlLoading(view, url);
				} else {
					try {
						// A scheme URL such as one starting with "weixin" is offered to whatever
						// app handles it. An exception here means no app could take it.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						// The install hint for the weixin or mqqapi schemes is shown at most once
						// per activity. After that, a later failure for the same scheme falls
						// through to the else branch, which toasts a failure and closes the page.
						if (url.contains("weixin") && !isShowedMsg) {
							Toast.makeText(mActivity, "请确定微信是否成功安装", Toast.LENGTH_SHORT).show();
							isShowedMsg = true;
						} else if (url.contains("mqqapi") && !isShowedMsg) {
							Toast.makeText(mActivity, "请确定QQ是否成功安装", Toast.LENGTH_SHORT).show();
							isShowedMsg = true;
						} else {
							if (url.contains("alipay")) {
								Toast.makeText(mActivity, "只提供支付宝支付功能，操作失败", Toast.LENGTH_SHORT).show();
							}
							showToastShort("支付失败");
							mActivity.finish();
						}

					}
				}
				return ret;
			}
		};

		web_pay_wv.setWebViewClient(mWebViewClient);
	}

	/**
	 * Set once an install hint has been shown; it is never reset within this activity.
	 */
	private boolean isShowedMsg;

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	private void payBackCtrl(String url) {

		// Acts only on the return-URL prefix; every other URL passes through untouched. For
		// example, a return URL carrying status=success triggers the tradeResult request with
		// tradeId. Any other status, including a missing one, sends the failure message.
		if (url.startsWith("http://number.com/")) {

			String status = Tool.getParam(url, "status");

			if (back_num == 0) {

				if ("success".equals(status)) {
					UserManager.reqService(Constant.getPayUrl() + "basePay/tradeResult.e", tradeId, null, null);

				} else if ("fail".equals(status)) {
					sendFailMsg();
				} else {
					sendFailMsg();
				}
				back_num = 1;
			}
			// Runs on every return-URL hit, even after back_num has already been set, so the
			// activity always closes once the return page is reached.
			web_pay_wv.stopLoading(); // 停止网页加载
			finish();
		}
	}

	@Override
	protected int setContentLayout() {
		return R.layout.activity_web_pay;
	}

	@Override
	protected void initView() {
		layout = (RelativeLayout) findViewById(R.id.main_tab_bar);
		tab_bar_back = (ImageView) findViewById(R.id.tab_bar_back);
		tab_bar_name = (TextView) findViewById(R.id.tab_bar_name);
		web_pay_wv = (WebView) findViewById(R.id.web_pay_wv);

		Intent intent = getIntent();
		// The title bar is made visible only when the extra is exactly "1"; otherwise it keeps the
		// visibility set by the layout.
		if (intent.getStringExtra("showTabbar") != null) {
			if (intent.getStringExtra("showTabbar").equals("1")) {
				layout.setVisibility(View.VISIBLE);
				tab_bar_name.setText("咪咕阅读");
			}
		}

		settingWebView();
	}

	@Override
	protected void initListener() {
		tab_bar_back.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle saveInstance) {
		// The WebView clients use mActivity for dialogs and toasts, so it must be set before
		// loading starts.
		mActivity = this;
		mHandler = new MHandler();
		AuthBean localAuthBean = EsBusiness.authBean;
		if (localAuthBean != null) {
			// localJUser stays null without an authBean. MHandler reads its id, so payNotify
			// requires a logged-in user.
			localJUser = localAuthBean.getUser();
		}
		mWebChromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (view.getUrl().indexOf("easou.com") != -1) {
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle("E-Pay").setMessage(message)
						.setPositiveButton("ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}

		};
		web_pay_wv.setWebChromeClient(mWebChromeClient);

		// Reset before loading so the first return URL of this session is reported.
		back_num = 0;
		intent = this.getIntent();
		String url = intent.getStringExtra("originalUrl");
		tradeId = intent.getStringExtra("tradeId");
		paidfee = intent.getStringExtra("paidfee");
		type = intent.getIntExtra("type", 2000);
		web_pay_wv.loadUrl(url);
	}

	private static WebChromeClient mWebChromeClient;

	public static MHandler getHandler() {
		return mHandler;
	}

	@SuppressLint("HandlerLeak")
	public class MHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// 订购页的支付成功（及其刷新）等 payNotify 应答后由 reqService 发出，刷新才读得到会员
			UserManager.reqService(Constant.getServerUrl() + "user/payNotify.e", null, 
					"" + localJUser.getId(), paidfee);
		}
	}

	/**
	 * Description 发送支付失败的HandlerMsg
	 */
	public static void sendFailMsg() {
		Message message = new Message();
		message.what = 0;
		UserBuyVipConfirm.getHandler().sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tab_bar_back:
			finish();
			break;
		}
	}

	@Override
	public void onMessageRead(List<EMMessage> messages) {

	}

	@Override
	public void onMessageDelivered(List<EMMessage> message) {

	}

	@Override
	public void onMessageRecalled(List<EMMessage> messages) {

	}

	@Override
	protected void onDestroy() {
		// The dialog is static, so it is released here to keep it from surviving the activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (web_pay_wv != null) {
			web_pay_wv = null;
		}
		super.onDestroy();
	}

}
