/*
 * Shows the user's current points and three point-earning tasks, and moves each task from starting
 * it, to claiming its points, to claimed. initData keeps the launching intent, creates the shared
 * MHandler and reads esId. Every onResume redraws the header and asks UserManager for the task
 * list; the reply reaches MHandler as GET_MISSIONS and setMyView draws it. Rows are matched by
 * taskId "1", "2" and "3", and each row's status, id and coin value are cached in fields that the
 * click handlers read. Claims, the camera and add-friends screens, and a background download for
 * task three all send their server work back through the same handler.
 */
package com.business.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.app.EsBusiness;
import com.business.utils.LoadDialog;
import com.business.utils.Tool;
import com.business.utils.UserManager;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;

import java.util.List;
import java.util.Map;

@SuppressLint("Override")
public class UserEarnJifen extends ActBase {
	private Intent intent;
	/**
	 * Static so getHandler can return it outside this instance; each initData replaces it with a
	 * new handler created on the UI thread.
	 */
	private static MHandler mHandler;
	private ImageView ad_view,tab_bar_back;
	private TextView tab_bar_name,integration_value,//当前积分，
	//第1条任务，第2条，第3条
	tv_mission_title_1,tv_mission_title_2,tv_mission_title_3,
	//及任务对应的积分
	tv_mission_score_1,tv_mission_score_2,tv_mission_score_3;
	//任务完成按钮
	private Button btn_earn_jifen_1,btn_earn_jifen_2,btn_earn_jifen_3;
	private String esId;
	/**
	 * Message codes switched on in MHandler; UPREFUSH is handled there but nothing in this class
	 * sends it.
	 */
	private static final int GET_MISSIONS = 0;
	private static final int UPDATA_MISSIONS = 1;
	private static final int UPREFUSH = 15;
	private static final int LOADDIALOG_DISMISS = 2;
	/**
	 * Null until the first GET_MISSIONS reply; setMyView treats null as still loading and shows
	 * the dialog instead of drawing rows.
	 */
	private List<Map<String,String>> list = null;
	private int integration;
	//获取，领取，已领取
	private String status_1,status_2,status_3;
	//任务id相关
	private String taskId_1,taskId_2,taskId_3;
	//积分相关
	private String goldCoin_1,goldCoin_2,goldCoin_3;

	@Override
	protected int setContentLayout() {
		return R.layout.activity_earn_jifen;
	}

	@Override
	protected void initView() {
		//顶部
		tab_bar_back = (ImageView) findViewById(R.id.tab_bar_back);
		tab_bar_name = (TextView) findViewById(R.id.tab_bar_name);
		//积分
		integration_value = (TextView) findViewById(R.id.integration_value);
		//任务1
		tv_mission_title_1 = (TextView) findViewById(R.id.act_tv_earn_jifen_title_1);
		//任务2
		tv_mission_title_2 = (TextView) findViewById(R.id.act_tv_earn_jifen_title_2);
		//任务3
		tv_mission_title_3 = (TextView) findViewById(R.id.act_tv_earn_jifen_title_3);
		//任务1积分
		tv_mission_score_1 = (TextView) findViewById(R.id.act_tv_earn_jifen_score_1);
		//任务2积分
		tv_mission_score_2 = (TextView) findViewById(R.id.act_tv_earn_jifen_score_2);
		//任务3积分
		tv_mission_score_3 = (TextView) findViewById(R.id.act_tv_earn_jifen_score_3);
		//任务1按钮
		btn_earn_jifen_1 = (Button) findViewById(R.id.act_btn_earn_jifen_1);
		//任务2按钮
		btn_earn_jifen_2 = (Button) findViewById(R.id.act_btn_earn_jifen_2);
		//任务3按钮
		btn_earn_jifen_3 = (Button) findViewById(R.id.act_btn_earn_jifen_3);
		//广告图片
		ad_view = (ImageView) findViewById(R.id.ad_view_2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraw first so a list already held shows at once; the request below passes no task id
		// or coin, unlike the claim calls.
		setMyView();
		//获得任务列表
		UserManager.getMissionFromService(context, mHandler, esId, null, null, GET_MISSIONS);
	}
	
	private void setMyView(){
		tab_bar_name.setText(intent.getStringExtra("pageName"));
		if (EsBusiness.authBean != null) {
			// Points arrive as a string; both Java null and the literal text "null" show 0,
			// otherwise the value is parsed, e.g. "120" shows 120.
			if (EsBusiness.getJUser().getIntegration()!=null&&
					!EsBusiness.getJUser().getIntegration().equals("null")) {
				integration = Integer.parseInt(EsBusiness.getJUser().getIntegration());
				integration_value.setText(""+integration);
			}else{
				integration_value.setText("0");
			}
		}else{
			integration_value.setText("0");
		}
		// Each entry is a map with taskId, name, goldCoin and status; an entry whose taskId is not
		// 1, 2 or 3 is ignored, and a later entry with the same taskId overwrites an earlier one.
		if(list != null){
			LoadDialog.dismiss(context);
			for(Map<String,String> map:list){
				if(map.get("taskId")!=null&&map.get("taskId").equals("1")){
					tv_mission_title_1.setText(map.get("name"));
					tv_mission_score_1.setText("+"+map.get("goldCoin"));
					taskId_1 = map.get("taskId");
					status_1 = map.get("status");
					goldCoin_1 = map.get("goldCoin");
					setButtonStatus(btn_earn_jifen_1,status_1);
				}
				if(map.get("taskId")!=null&&map.get("taskId").equals("2")){
					tv_mission_title_2.setText(map.get("name"));
					tv_mission_score_2.setText("+"+map.get("goldCoin"));
					taskId_2 = map.get("taskId");
					status_2 = map.get("status");
					goldCoin_2 = map.get("goldCoin");
					setButtonStatus(btn_earn_jifen_2,status_2);
				}
				if(map.get("taskId")!=null&&map.get("taskId").equals("3")){
					tv_mission_title_3.setText(map.get("name"));
					tv_mission_score_3.setText("+"+map.get("goldCoin"));
					taskId_3 = map.get("taskId");
					status_3 = map.get("status");
					goldCoin_3 = map.get("goldCoin");
					setButtonStatus(btn_earn_jifen_3,status_3);
				}
			}
		}else{
			LoadDialog.show(context, "正在加载任务列表，请稍候...");
		}
	}
	
	
	/**
	 * Status "0" labels the button 获取 (start the task), "1" labels it 领取 (claim the points), and
	 * any other value labels it 已领取 and disables it; a null status leaves the button as laid out.
	 * Example: status "2" gives a disabled 已领取 button.
	 */
	private void setButtonStatus(Button button,String flag){
		if(flag == null){
			return;
		}
		if(flag.equals("0")){
			button.setText("获取");
		}else if(flag.equals("1")){
			button.setText("领取");
		}else{
			button.setText("已领取");
			button.setEnabled(false);
		}
	}

	@Override
	protected void initListener() {
		tab_bar_back.setOnClickListener(this);
		btn_earn_jifen_1.setOnClickListener(this);
		btn_earn_jifen_2.setOnClickListener(this);
		btn_earn_jifen_3.setOnClickListener(this);
		ad_view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tab_bar_back:
			finish();
			break;
		// Task one with status 0 opens the camera screen, first asking for the camera permission
		// on Android 6.0 and later; with status 1 it claims the points. A null status means the
		// list has not loaded, so the click does nothing.
		case R.id.act_btn_earn_jifen_1:
			//拍摄获取积分
			if(status_1==null){
				return;
			}
			if(status_1.equals("0")){
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
					// 动态获取摄像头权限
					if (ContextCompat.checkSelfPermission(context, 
							Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						// Request code 444 is matched in onRequestPermissionsResult, which opens
						// the camera screen once the user grants.
						ActivityCompat.requestPermissions(
								UserEarnJifen.this, 
								new String[]{Manifest.permission.CAMERA}, 444);
					} else {
						if (EsBusiness.authBean == null) {
							showToastShort("请先登录！");
						} else {
							Intent intent = new Intent(UserEarnJifen.this,StartCameraActivity.class);
							intent.putExtra("taskId", taskId_1);
							startActivity(intent);
						}
					}
				} else {
					// Before Android 6.0 the manifest permission is granted at install, so only
					// the login check stands before the camera screen.
					if (EsBusiness.authBean == null) {
						showToastShort("请先登录！");
					} else {
						Intent intent = new Intent(UserEarnJifen.this,StartCameraActivity.class);
						intent.putExtra("taskId", taskId_1);
						startActivity(intent);
					}
				}
				
			}else if(status_1.equals("1")){
				//领取积分
				LoadDialog.show(context, "领取积分中，请稍候...");
				// The claim sends the cached task id and coin value, with UPDATA_MISSIONS as the
				// message code.
				UserManager.getMissionFromService(context, mHandler, esId, taskId_1,goldCoin_1, UPDATA_MISSIONS);
			}
			break;
		case R.id.act_btn_earn_jifen_2:
			if(status_2==null){
				return;
			}
			// Task two's start step opens the add-friends screen with its task id; claiming works
			// as it does for task one.
			if(status_2.equals("0")){
				Intent intent = new Intent(UserEarnJifen.this,ActAddFirends.class);
				intent.putExtra("taskId", taskId_2);
				startActivity(intent);
			}else if(status_2.equals("1")){
				LoadDialog.show(context, "领取积分中，请稍候...");
				UserManager.getMissionFromService(context, mHandler, esId, taskId_2,goldCoin_2, UPDATA_MISSIONS);
			}
			break;
		case R.id.act_btn_earn_jifen_3:
			if(status_3==null){
				return;
			}
			// Task three's start step is the download below; no submit message is posted until the
			// downloaded file opens.
			if(status_3.equals("0")){
				//下载安装软件，下载完成自动提交任务
				downloadApk();
			}else if(status_3.equals("1")){
				LoadDialog.show(context, "领取积分中，请稍候...");
				UserManager.getMissionFromService(context, mHandler, esId, taskId_3,goldCoin_3, UPDATA_MISSIONS);
			}
			break;
		case R.id.ad_view_2:
			// The ad banner opens the in-app web page screen in a new task, with the tab bar
			// shown.
			Intent intent2 = new Intent();
			intent2.putExtra("showTabbar", "1");
			intent2.putExtra("originalUrl", "http://www.migu.cn/read.html");
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent2.setClass(this, WebPayAct.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 权限申请回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 444:
			// Only the first result is read because only the camera permission was requested; an
			// empty array is treated as a denial.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (EsBusiness.authBean == null) {
					showToastShort("请先登录！");
				} else {
					Intent intent = new Intent(UserEarnJifen.this,
							StartCameraActivity.class);
					intent.putExtra("taskId", taskId_1);
					startActivity(intent);
				}
			} else {
				showToastShort("您拒绝了获取摄像头权限,请手动获取或重装软件");// 用户拒绝了权限
			}
			break;

		default:
			break;
		}

	}
	
	//下载任务软件并打开安装界面
	private void downloadApk() {
		// The download runs off the UI thread, and this dialog stays up until MHandler handles the
		// message posted below.
		LoadDialog.show(context, "下载中，下载完成后自动弹出安装界面，请稍候...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isOpened = Tool.openFile(Tool.downLoadFile(context,
						"http://files.download.example/gameplatform/com.ophone.reader.ui_127.apk"), UserEarnJifen.this);
				// If the downloaded file opens, the task is submitted by posting UPDATA_MISSIONS
				// with task three's id; otherwise LOADDIALOG_DISMISS closes the dialog with a
				// failure toast. Posting through mHandler moves that work back onto the UI thread.
				if(isOpened){
					//触发服务器更新数据
					Message msg = new Message();
					msg.what = UPDATA_MISSIONS;
					msg.obj = taskId_3;
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(LOADDIALOG_DISMISS);
				}
				
			}
		}).start();
	}

	@Override
	protected void initData(Bundle saveInstance) {
		intent = getIntent();
		// Must run before onResume, which hands mHandler to UserManager; esId stays null when
		// nobody is logged in.
		mHandler = new MHandler();
		if (EsBusiness.authBean != null) {
			esId = EsBusiness.authBean.getEsid();
		}
	}
	
	@SuppressLint("HandlerLeak")
	public class MHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MISSIONS:
				// Stores the reply and redraws, which also dismisses the loading dialog.
				list = (List<Map<String, String>>)msg.obj;
				setMyView();
				break;
			case UPDATA_MISSIONS:
				LoadDialog.show(context, "提交任务中，请稍候...");
				// msg.obj carries a task id, and its coin value is found by comparing it with the
				// cached ids; any id other than task one's or task two's uses task three's coins.
				// Example: id "2" sends goldCoin_2.
				String id = (String) msg.obj;
				String gold_coin;
				if(id.equals(taskId_1)){
					gold_coin = goldCoin_1 ;
				}else if(id.equals(taskId_2)){
					gold_coin = goldCoin_2 ;
				}else{
					gold_coin = goldCoin_3 ;
				}
				//因为要使用handle刷新界面，获取当前activity的handle
				UserManager.getMissionFromService(context,UserEarnJifen.getHandler(), esId,id, gold_coin, GET_MISSIONS);
				break;
			case UPREFUSH:
				// Redraws the points and rows before dismissing the dialog and reporting success.
				setMyView();
				LoadDialog.dismiss(context);
				showToastShort("领取成功，积分已增加！");
			
				break;
			case LOADDIALOG_DISMISS:
				LoadDialog.dismiss(context);
				showToastShort("操作失败，请稍后重试！");
				break;
			default:
				break;
			}

		}
	}

	//因为要使用handle刷新界面，获取当前activity的handle
	public static MHandler getHandler(){
		return mHandler;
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
