/*
 * Adds a contact, or edits the user's own details, from a photographed business card. initData
 * stores intent extras in static fields, checks external storage and the write permission, then
 * launches the system camera to save a timestamped JPEG; onRequestPermissionsResult resumes that
 * path after a grant. A returned photo is sent for recognition on a worker thread, and the JSON
 * reply is posted to DiscernHandler on the main thread to fill the form. The OK button packs the
 * non-empty fields into a map and posts it to the app's handler when adding, or to
 * UserMineActivity's handler when editing.
 */
package com.business.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.business.app.EsBusiness;
import com.business.fragments.FgCard;
import com.business.model.CardFriendsItem;
import com.business.utils.LoadDialog;
import com.ralvenex.business.R;
import com.hanvon.HWCloudManager;
import com.hanvon.utils.ConnectionDetector;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Override")
public class StartCameraActivity extends ActBase {
	/**
	 * Shares the value 2 with CHOOSE_PHOTO without clashing, because one is matched in
	 * onRequestPermissionsResult and the other in onActivityResult.
	 */
	private final static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;

	private final static int TAKE_PHOTO = 1;// 拍照

	private final static int CHOOSE_PHOTO = 2;// 相册选取
	private File currentImageFile = null;
	private TextView tab_bar_name;
	private ImageView tab_bar_back;
	private LinearLayout layout;
	private RelativeLayout layout_mobile, layout_phone, layout_website;
	private View v_mobile, v_phone, v_website;
	private EditText et_name, et_occupation, et_company, et_mobile, et_phone, et_email, et_address, et_website;
	private Button btn_ok;
	/**
	 * A non-null value switches the screen to edit mode in both setMyView and onClick; initData
	 * reassigns these static fields each time the screen is created.
	 */
	private static String update;// 修改
	private static String taskId;// 标示
	private static FgCard.MyHandler mHandler = null;// 界面处理
	private Intent intent;

	private EsBusiness mAPP = null;

	String srcPath = "";
	String picPath = null;
	private HWCloudManager hwCloudManagerBcard;
	private boolean mExternalStorageAvailable = false;
	private boolean mExternalStorageWriteable = false;
	private ProgressDialog pd;
	/**
	 * Set in initData, so getHandler returns the handler of the most recently created camera
	 * screen; posting what 1 to it finishes that screen.
	 */
	private static DiscernHandler discernHandler;
	/**
	 * Last recognition response, written on the worker thread and kept when a later call throws.
	 */
	String result = null;

	public static Handler getHandler() {
		return discernHandler;
	}

	@Override
	protected int setContentLayout() {
		return R.layout.activity_add_conection_from_camera;
	}

	@Override
	protected void initView() {
		tab_bar_back = (ImageView) findViewById(R.id.tab_bar_back);
		tab_bar_name = (TextView) findViewById(R.id.tab_bar_name);
		layout = (LinearLayout) findViewById(R.id.act_add_connection_layout);
		layout_mobile = (RelativeLayout) findViewById(R.id.act_add_connection_telephone_layout);
		layout_phone = (RelativeLayout) findViewById(R.id.act_add_connection_phone_layout);
		layout_website = (RelativeLayout) findViewById(R.id.act_add_connection_website_layout);
		v_mobile = findViewById(R.id.act_add_connection_telephone_line);
		v_phone = findViewById(R.id.act_add_connection_phone_line);
		v_website = findViewById(R.id.act_add_connection_website_line);
		et_name = (EditText) findViewById(R.id.act_add_connection_name);
		et_occupation = (EditText) findViewById(R.id.act_add_connection_occupation);
		et_company = (EditText) findViewById(R.id.act_add_connection_company);
		et_mobile = (EditText) findViewById(R.id.act_add_connection_telephone);
		et_phone = (EditText) findViewById(R.id.act_add_connection_phone);
		et_email = (EditText) findViewById(R.id.act_add_connection_email);
		et_address = (EditText) findViewById(R.id.act_add_connection_address);
		et_website = (EditText) findViewById(R.id.act_add_connection_website);

		btn_ok = (Button) findViewById(R.id.act_add_connection_ok);
	}


	@Override
	protected void initListener() {
		tab_bar_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.act_add_connection_ok:
				// The name is the only required field; every other field may be left empty.
				if (TextUtils.isEmpty(et_name.getText().toString())) {
					showToastShort("请输入姓名！");
				} else {
					if (update == null) {
						LoadDialog.show(context, "正在添加人脉，请稍候...");
						CardFriendsItem item = new CardFriendsItem(getMap());
						List<CardFriendsItem> list = new LinkedList<CardFriendsItem>();
						list.add(item);
						FgCard.clickPosition = 11111;
						Message msg = new Message();
						// Message 1113 carries a one-item list; arg1 is 1 only when a taskId extra
						// was given, and otherwise stays at its default of 0.
						msg.what = 1113;
						if (taskId != null) {
							msg.arg1 = 1;
						}
						msg.obj = list;
						mHandler.sendMessage(msg);
						finish();
					} else {
						LoadDialog.show(context, "正在修改，请稍候...");
						// In edit mode, message 555 carries the single item to UserMineActivity;
						// unlike the add branch, this branch does not call finish itself.
						if (UserMineActivity.getHandler() != null) {
							CardFriendsItem item = new CardFriendsItem(getMap());
							Message message = new Message();
							message.what = 555;
							message.obj = item;
							UserMineActivity.getHandler().sendMessage(message);
						} else {
							LoadDialog.dismiss(context);
							showToastShort("修改失败，请重试！");
						}
					}
				}
				break;
			case R.id.tab_bar_back:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Empty fields are skipped, so the map holds only filled keys; for example, with only the name
	 * and email filled, it has two entries. et_mobile is stored under "telephone" and et_phone
	 * under "phone".
	 */
	private Map<String, String> getMap() {
		Map<String, String> map = new HashMap<String, String>();
		setMap(map, et_name, "name");
		setMap(map, et_occupation, "occupation");
		setMap(map, et_mobile, "telephone");
		setMap(map, et_phone, "phone");
		setMap(map, et_company, "company");
		setMap(map, et_website, "website");
		setMap(map, et_address, "address");
		setMap(map, et_email, "email");

		return map;
	}

	private void setMap(Map<String, String> map, EditText et, String title) {
		if (!TextUtils.isEmpty(et.getText().toString())) {
			map.put(title, et.getText().toString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume and reads the static update field. In edit mode the mobile, phone
		// and website rows are hidden, but recognition can still fill those fields and getMap
		// still reads them.
		setMyView();

	}

	private void setMyView() {
		if (update == null) {
			tab_bar_name.setText("添加人脉");
		} else {
			tab_bar_name.setText("修改个人信息");
			layout_mobile.setVisibility(View.GONE);
			layout_phone.setVisibility(View.GONE);
			layout_website.setVisibility(View.GONE);
			v_mobile.setVisibility(View.GONE);
			v_phone.setVisibility(View.GONE);
			v_website.setVisibility(View.GONE);

		}

	}

	@Override
	protected void initData(Bundle saveInstance) {
		intent = getIntent();
		mAPP = EsBusiness.newInstance();
		mHandler = mAPP.getHandler();// 界面
		taskId = intent.getStringExtra("taskId");
		update = intent.getStringExtra("UPDATE");
		// 初始化名片识别
		hwCloudManagerBcard = new HWCloudManager(this, "YOUR_HANVON_API_KEY");
		// Created here on the main thread, so its messages are handled where the views can be
		// touched.
		discernHandler = new DiscernHandler();
		// 检测外存储设备状态
		String state = Environment.getExternalStorageState();
		// Mounted means readable and writable, read-only means available but not writable, and any
		// other state means neither. Only the first case can lead to the camera.
		if (Environment.MEDIA_MOUNTED.equals(state)) { // 判断是否有外部存储设备sdcard
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageWriteable = false;
			mExternalStorageAvailable = false;
		}
		handleExternalStorageState(mExternalStorageAvailable, mExternalStorageWriteable);

	}

	/**
	 * 检查读写外部存储设备权限
	 */
	private void handleExternalStorageState(boolean isAvailable, boolean isWritable) {
		// If storage is missing or read-only, only a log line is written; the camera never opens
		// and the form is left for manual entry.
		if (isAvailable && isWritable) {

			/**
			 * 检查是否拥有写外部存储设备的权限
			 */
			int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			Log.d("permission", "permissionCheck==" + permissionCheck);
			// When the permission is not yet granted, the camera opens only later, from
			// onRequestPermissionsResult. Choosing "no" in the dialog leaves the form for manual
			// entry.
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				/** 如果有对应的权限，用户拒绝过，那么执行下列方法，弹出提示信息功能 */
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(
							"您拒绝过授予访问外部存储设备的权限,但是只有申请该权限,才能往外部存储设备写入数据,你确定要重新申请获取权限吗？").setPositiveButton(
							"ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									ActivityCompat.requestPermissions(StartCameraActivity.this,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
								}
							}).setNegativeButton("no", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
					alertDialog.show();
				} else {
					/**
					 * 首次请求权限 开始请求 读写外部存储设备 权限
					 */
					ActivityCompat.requestPermissions(StartCameraActivity.this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
				}
			} else {
				statrCaremaIntent();
			}

		} else {
			Log.d("permission", "ExternalStorage can not be write  or unAvailable");
		}
	}

	private void statrCaremaIntent() {

		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CD1603";

		File directory = new File(dir);
		if (!directory.exists()) {
			directory.mkdirs();//不存在 就新建目录
		}
		// A millisecond timestamp in the file name keeps repeated shots from overwriting one
		// another.
		String iamgeName = System.currentTimeMillis() + ".jpg";//以实际时间命名照片的名字

		dir += "/" + iamgeName;

		// Kept in a field so onActivityResult can find the photo: the camera is told through
		// EXTRA_OUTPUT to write to this file.
		currentImageFile = new File(dir);//新建文件对象

		try {
			Intent it_cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = Uri.fromFile(currentImageFile );//设置存储路径，同时其实就是存储在上面所设路径下的
			it_cam.putExtra(MediaStore.EXTRA_OUTPUT, uri);//设置拍照的输出文件
			startActivityForResult(it_cam, TAKE_PHOTO);//这个是打开相机
		} catch (RuntimeException e) {
			showToastShort("请打开手机中该软件的调用系统相机的权限！");
			// 转到权限管理界面
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_MAIN);
			intent.setClassName("com.android.settings",
					"com.android.settings.ManageApplications");
			startActivity(intent);

		}
	}


	/**
	 * 用户申请权限后的回调方法
	 *
	 * @param requestCode
	 *            当前申请的是哪一个权限
	 * @param permissions
	 *            权限名字
	 * @param grantResults
	 *            用户授予的权限
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										  String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {

			// This is the only request code handled, and only the first grant result is checked.
			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					statrCaremaIntent();

				} else {
					// Permission Denied
					showToastShort("请打开手机中该软件的调用系统相机的权限！");

				}
				return;
			}

		}
	}

	/*
	 * @作用：带回拍照或选取的图片
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case TAKE_PHOTO:
				// The path comes from the file chosen before the camera was launched, not from
				// data, because the camera writes straight to that file.
				this.picPath = currentImageFile.getAbsolutePath();

				// On cancel picPath is still set, but recognition does not start.
				if (resultCode == RESULT_OK) {
					setImageView();
				}

				break;

			case CHOOSE_PHOTO:
				// For a picked image, a null data intent covers cancellation, and resultCode is
				// not checked. The path is read from the media store's DATA column, or taken from
				// the URI path when the query gives no cursor.
				if (data != null) {
					Uri uri = data.getData();
					String[] proj = {MediaStore.Images.Media.DATA};
					@SuppressWarnings("deprecation")
					Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
					if (cursor != null) {
						// 获得图片路径所在列的索引值
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						// 将光标移至开头 ，这个很重要，不小心很容易引起越界
						cursor.moveToFirst();
						// 最后根据索引值获取图片路径
						picPath = cursor.getString(column_index);
					} else {
						picPath = data.getData().getPath();
					}
					System.out.println(picPath);
					setImageView();
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * @作用：开始识别图片
	 */
	private void setImageView() {
		ConnectionDetector cd = new ConnectionDetector(getApplication());
		// Recognition is a network call, so without a connection only a toast is shown and no
		// dialog or thread is started.
		if (!cd.isConnectingTOInternet()) {
			showToastShort("网络连接失败，请检查网络后重试！");// 网络连接异常
		} else {

			if (picPath != null) {
				// Kept in a field because DiscernHandler dismisses it when the result arrives.
				pd = ProgressDialog.show(this, "", "正在识别请稍后......");

				DiscernThread discernThread = new DiscernThread();
				// The recognition call runs off the main thread. Its result comes back through
				// this screen's DiscernHandler, which is where the views are updated.
				new Thread(discernThread).start();

			} else {
				showToastShort("请重新拍摄！");
			}
		}

	}

	public class DiscernThread implements Runnable {
		// this screen's own handler: a later camera screen replaces the static discernHandler
		private final Handler handler = new DiscernHandler();

		@Override
		public void run() {
			try {
				// A blocking call that returns the recognition JSON as a string. On the first
				// attempt, a failure leaves result null, which the handler reports as a failed
				// recognition.
				result = hwCloudManagerBcard.cardLanguage("auto", picPath);
			} catch (Exception e) {
				// 识别出错时沿用原有结果
			}

			Bundle mBundle = new Bundle();
			// The key "responce" must match the one read in DiscernHandler.
			mBundle.putString("responce", result);
			Message msg = new Message();
			msg.what = 0;
			msg.setData(mBundle);

			handler.sendMessage(msg);
		}
	}

	public class DiscernHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 0:
					// The progress dialog is dismissed first, for every outcome, including
					// failure.
					pd.dismiss();

					Bundle bundle = msg.getData();
					if (bundle != null) {
						// 名片识别返回的结果
						String responce = bundle.getString("responce");
						if (responce == null) {
							showToastShort("识别失败，请重试或手动添加！");
							break;
						}
						JSONObject jObject;
						try {
							jObject = new JSONObject(responce);
							// A code of "0" marks success. If any of the eight keys is missing,
							// getJSONArray throws, the exception is caught below, and no field is
							// filled.
							if (jObject.getString("code").equals("0")) {
								JSONArray nameArr = jObject.getJSONArray("name");
								JSONArray titleArr = jObject.getJSONArray("title");
								JSONArray mobileArr = jObject.getJSONArray("mobile");
								JSONArray telArr = jObject.getJSONArray("tel");
								JSONArray companyArr = jObject.getJSONArray("comp");
								JSONArray webArr = jObject.getJSONArray("web");
								JSONArray addressArr = jObject.getJSONArray("addr");
								JSONArray emailArr = jObject.getJSONArray("email");
								// Only the first entry of each array is used: a name array of
								// ["A","B"] sets "A", and an empty array leaves whatever the user
								// has typed.
								if (nameArr.length() > 0) {
									et_name.setText(nameArr.getString(0));
								}
								if (titleArr.length() > 0) {
									et_occupation.setText(titleArr.getString(0));
								}
								if (mobileArr.length() > 0) {
									et_mobile.setText(mobileArr.getString(0));
								}
								if (telArr.length() > 0) {
									et_phone.setText(telArr.getString(0));
								}
								if (companyArr.length() > 0) {
									et_company.setText(companyArr.getString(0));
								}
								if (webArr.length() > 0) {
									et_website.setText(webArr.getString(0));
								}
								if (addressArr.length() > 0) {
									et_address.setText(addressArr.getString(0));
								}
								if (emailArr.length() > 0) {
									et_email.setText(emailArr.getString(0));
								}

							} else {
								showToastShort("识别失败，请重试或手动添加！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					break;
				case 1:
					// Lets other screens close this one by posting what 1 to the handler returned
					// by getHandler.
					finish();
					break;
				default:
					break;
			}
		}
	}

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
