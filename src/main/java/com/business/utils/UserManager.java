/*
 * Manages the signed-in user's session and profile against two back ends: the
 * AuthAPI/RegisterAPI/UserAPI account SDK and the app server reached through HttpUtils at
 * Constant.getServerUrl(), plus the EMClient chat SDK. A login runs in this order: account SDK
 * login on MyLoginAndRegistThread, chat login with the esid and the shared chat password, then
 * EMLoginThread saves the AuthBean as JSON to two login files, loads the friend list into
 * EsBusiness.contracts and sends what=0. Shared state lives in static EsBusiness fields (authBean,
 * isEMLogin, isLogin, contracts, nickname maps) and in the one static progressDialog. Nearly every
 * operation starts its own Thread and reports back only through toasts and Handler messages, whose
 * what codes the caller's Handler must recognise.
 */
package com.business.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.activity.UserBuyVipConfirm;
import com.business.activity.UserLoginActivity;
import com.business.activity.WebPayAct;
import com.business.app.EsBusiness;
import com.business.constants.Constant;
import com.business.event.helper.KeepNotifyCenterHelper;
import com.business.exception.Logger;
import com.business.fragments.FgCard;
import com.business.greendao.Friends;
import com.business.greendao.FriendsDao;
import com.business.model.CardFriendsItem;
import com.business.model.Contract;
import com.easou.sso.sdk.AuthAPI;
import com.easou.sso.sdk.RegisterAPI;
import com.easou.sso.sdk.UserAPI;
import com.easou.sso.sdk.service.AuthBean;
import com.easou.sso.sdk.service.EucAPIException;
import com.easou.sso.sdk.service.EucApiResult;
import com.easou.sso.sdk.service.EucToken;
import com.easou.sso.sdk.service.EucUCookie;
import com.easou.sso.sdk.service.JReason;
import com.easou.sso.sdk.service.JUser;
import com.easou.sso.sdk.util.GsonUtil;
import com.ralvenex.business.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static methods that show toasts use the static esBusiness field, which only the constructor
 * assigns, so at least one UserManager must be constructed before they run.
 */
public class UserManager {
	/**
	 * Counts retries of loadDate after exceptions; it returns to 0 only when a response is parsed
	 * without an exception, and retrying stops once it passes 5.
	 */
	private int connectCount;
	/**
	 * The single loading dialog tracked for all callers; each new one built by loadingDialog
	 * overwrites this reference.
	 */
	private static Dialog progressDialog;
	/**
	 * Set by every constructor call and used from worker threads to show toasts.
	 */
	private static EsBusiness esBusiness;
	public UserManager() {
		// Every new instance replaces the shared static reference, so all instances toast through
		// the same EsBusiness object.
		esBusiness=EsBusiness.newInstance();
	}

	/***
	 * 
	 * @Description: 同步获取AuthBean,如果为空则返回null 
	 */
	public static AuthBean getAuthBean(Context context) {
		// The internal login file is read first; the SD-card copy is only a fallback when the
		// internal one is missing or empty.
		String authFileStr = EsFileHelper.readFile(Constant
				.getLoginInfoFile(context));
		// null and "" both count as no saved login.
		if (authFileStr == null || authFileStr.equals("")) {
			authFileStr = EsFileHelper.readFile(Constant
					.getSDLoginInfoFile(context));
			if (authFileStr == null || authFileStr.equals(""))
				return null;
		}
		// Parses the same JSON that saveUserInfo and updateFileUserInfo write to both paths.
		return GsonUtil.fromJson(authFileStr, AuthBean.class);
	}

	/**
	 * Starts the login screen with request code 100, so the calling activity's onActivityResult
	 * receives the outcome under 100.
	 */
	public static void goToLoginAct(Activity activity) {
		Intent intent = new Intent(activity,
				UserLoginActivity.class);
		intent.putExtra("pageName","登录");
		activity.startActivityForResult(intent, 100);
	}

	/**
	 * Dismisses any current dialog first, then builds and shows the new one on the handler's
	 * thread; worker threads can call it as long as the handler belongs to the main looper.
	 */
	public static void showProgressDialog(final Context context,Handler handler) {
		dismissProgressDialog(context);
		handler.post(new Runnable() {
			public void run() {
				// Building the dialog inside the posted Runnable keeps view inflation on the
				// handler's thread instead of the caller's.
				loadingDialog(context,"请稍候...").show();
			}
		});
	}
	/**
	 * Inflates the loading layout, starts its animation and stores the new dialog in
	 * progressDialog without dismissing whatever that field held before; callers must call show()
	 * themselves.
	 */
	@SuppressLint("InflateParams")
	public static Dialog loadingDialog(Context context, String msg) {
		// 得到加载view
		View v = LayoutInflater.from(context).inflate(
				R.layout.loading_dialog_layout, null);

		ImageView load_anim = (ImageView) v.findViewById(R.id.load_anim);
		// 加载动画
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.loading_anim);
		// 使用ImageView显示动画
		load_anim.startAnimation(animation);
		TextView load_text = (TextView) v.findViewById(R.id.load_text);
		// 提示文字
		load_text.setText(msg);

		// 创建自定义样式dialog
		progressDialog = new Dialog(context, R.style.CustomProgressDialog);

		// The back key cannot close it, so only dismissProgressDialog removes it; a path that
		// never calls that leaves the dialog on screen.
		progressDialog.setCancelable(false);// 不可以用“返回键”取消
		progressDialog.setContentView(v);// 设置布局
		return progressDialog;
	}

	/**
	 * The context is only forwarded in the re-post; the dialog itself is found through the static
	 * field.
	 */
	public static void dismissProgressDialog(final Context context) {
		// 子线程里调用时交给主线程，排在 showProgressDialog 投递的显示之后
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					dismissProgressDialog(context);
				}
			});
			return;
		}
		// A dialog that exists but is not yet showing is left alone; only a showing one is
		// dismissed and cleared.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Clearing the field turns later dismiss calls into no-ops until another dialog is
			// built.
			progressDialog = null;
			System.out.println("加载进度已经关闭啦");
		}
	}

	/***
	 * 
	 * @Description: 校验token并保存服务器返回的新登录信息
	 * @param context
	 * @param handler
	 * @return: void
	 */
	public void validateToken(final Context context, final Handler handler) {
		// With no user in memory nothing happens at all; no message or toast is produced.
		if (EsBusiness.authBean != null) {
			new Thread() {
				public void run() {
					try {
						// Validates the in-memory token together with the U cookie value; both
						// getters must be non-null here.
						EucApiResult<AuthBean> result = AuthAPI
								.validate(EsBusiness.authBean.getToken()
										.getToken(), EsBusiness.authBean
										.getU().getU(), Constant
										.getRequestInfo(context), context);
						if ("0".equals(result.getResultCode())) {
							Log.d("更新Token:", "ID : "
									+ result.getResult().getEsid() + "  nickName : "
									+ result.getResult().getUser().getNickName() 
									+ "  失效时间 : "
									+ result.getResult().getToken().getAge());
							// On result code "0" the server's AuthBean replaces the in-memory one
							// and is then written to both login files, where saveUserInfo keeps
							// the old U if the new bean lacks one.
							EsBusiness.authBean = result.getResult();
							saveUserInfo(result.getResult(),
									context);
						} else {

							// On failure the first description entry from the server is shown; an
							// empty description list falls back to a generic network message.
							if (result.getDescList().size() > 0) {
								String msg = result.getDescList().get(0).getD();
								System.out.println(result.getResultCode());
								esBusiness.showToast(msg);
							} else
								esBusiness.showToast("网络异常，请稍后再试");
						}
					} catch (EucAPIException e) {
						// Account SDK exceptions are only printed; no toast or handler message
						// follows.
						e.printStackTrace();
						
					}

				}
			}.start();
		}
	}

	/***
	 * 
	 * @Description: 获取AuthBean中的token和u
	 * @return 返回TokenAndU的数组，数组0为token，数组1为u，返回null表示token为空 
	 */
	public String[] getTokenAndU(Context context) {
		// Reads the saved file rather than EsBusiness.authBean, so the result reflects the last
		// saved login even if memory differs.
		AuthBean authBean = getAuthBean(context);
		// Returns null when nothing is saved, the token object is null, or its string is empty; a
		// saved token of "" gives null even when a U cookie exists.
		if (null != authBean	&& authBean.getToken() != null	&& !"".equals(authBean.getToken().getToken())) {
			EucUCookie cookie = authBean.getU();
			// A missing U cookie also gives null; a cookie whose U string is null still yields a
			// two-element array with null at index 1.
			if(null!=cookie){
				String u = cookie.getU();
				return new String[] { authBean.getToken().getToken(),
						u };
			}else{
				return null;
			}
		}
		return null;
	}

	/****
	 * 
	 * @Description: 注销登陆时删除文件
	 * @param @param context
	 * @return void
	 */
	public void removeLoginInfo(Context context) {
		// Deletes both copies of the login file and the info and connection cache files before
		// clearing memory, so getAuthBean returns null afterwards.
		EsFileHelper.deleteByDir(Constant.getLoginInfoFile(context));
		EsFileHelper.deleteByDir(Constant.getSDLoginInfoFile(context));
		EsFileHelper.deleteByDir(Constant.getInfoFile(context));
		EsFileHelper.deleteByDir(Constant.getConnectionInfoFile(context));
		EsBusiness.authBean = null;
		// Chat logout and the logout notification run after the files are gone, so listeners
		// reacting to notifyLoginout already see no saved login.
		EMClient.getInstance().logout(true);
		KeepNotifyCenterHelper.getInstance().notifyLoginout();
	}

	/***
	 * 
	 * @Description: 保存登录信息，U为空时沿用本地已保存的U
	 */
	public void saveUserInfo(AuthBean base, Context context) {
		// When the new bean has no U value, the U from the previously saved file is carried over;
		// if the old file has no cookie, U is set to "".
		if (base.getU() == null || "".equals(base.getU().getU())) {
			// Precondition for this branch: a login file must already exist, because getAuthBean
			// returns null when none is saved.
			EucUCookie cookieOld = getAuthBean(context).getU();
			String u="";
			if(null!=cookieOld)
				 u=cookieOld.getU();
			EucUCookie cookie=new EucUCookie();
			cookie.setU(u);
			base.setU(cookie);
		}

		// The same JSON is written to the internal and SD paths so getAuthBean can fall back to
		// the second.
		String param = GsonUtil.toJson(base);
		System.out.println("保存成功");
		EsFileHelper.writeFile(Constant.getLoginInfoFile(context), param);
		EsFileHelper.writeFile(Constant.getSDLoginInfoFile(context), param);
	}

	// 用于更改用户信息时的数据更新，U为空时沿用本地的U并写入传入的token
	public static void updateFileUserInfo(EucToken eucToken, AuthBean base,
			Context context, Handler handler) {

		// Same U carry-over as saveUserInfo, but the given token is also put on base, and only
		// inside this branch; when base already has a U, its own token is kept. Example: a fetched
		// profile without U is saved with the old U and the token passed in.
		if (base.getU() == null || "".equals(base.getU().getU())) {
			EucUCookie cookieOld = getAuthBean(context).getU();
			String u="";
			if(null!=cookieOld)
				 u=cookieOld.getU();
			EucUCookie cookie=new EucUCookie();
			cookie.setU(u);
			base.setU(cookie);
			base.setToken(eucToken);
		}
		String param = GsonUtil.toJson(base);
		EsFileHelper.writeFile(Constant.getLoginInfoFile(context), param);
		EsFileHelper.writeFile(Constant.getSDLoginInfoFile(context), param);
	}

	/***
	 * 
	 * @Description: 用户登陆
	 * @param context
	 * @param handler
	 * @param username
	 * @param password
	 * @return: void
	 */

	public void userLogin(Activity context, Handler handler, String username,
			String password) {
		// isLogin=true makes the thread call AuthAPI.login; chat login, file saving and the final
		// handler message follow from EMLoginCallBack and EMLoginThread.
		new MyLoginAndRegistThread(true, context, handler, username, password)
				.start();
	}

	/***
	 * 
	 * @Description: 用户注册
	 * @param context
	 * @param handler
	 * @param username
	 * @param password
	 * @return: void
	 */
	public void userRegister(Activity context, Handler handler,
			String username, String password) {
		// isLogin=false makes the thread call RegisterAPI.registByName and create the chat
		// account, without logging in.
		new MyLoginAndRegistThread(false, context, handler, username, password)
				.start();
	}
	/****
	 * 
	 * @Description: 向后台添加用户
	 * @param esId
	 * @param nickName
	 * @param phone
	 * @param userName
	 * @param sex 
	 */
	private void addUserToServer(String esId,String nickName,String phone,String userName,int sex) {
		// Sends esId, nickName, mobile and sex to the app server, then refreshes the profile
		// fields in EsBusiness through getUserInfoFromService.
		Map<String, Object> paramMap=new HashMap<String, Object>();
		paramMap.put("esId", esId);
		paramMap.put("nickName",nickName);
		paramMap.put("mobile",phone);
		paramMap.put("sex", sex);
		try {
			// HttpUtils.req returns the response body directly, so this blocks the calling thread;
			// callers must not be on the main thread.
			String result=HttpUtils.req(Constant.getServerUrl() + "user/registSecretUser.e", null, paramMap,"GET");
			// null context and handler make getUserInfoFromService save the fields without sending
			// a message or touching the dialog.
			this.getUserInfoFromService(null,null,esId);
			System.out.println("---添加用户到数据库--->"+result);
		} catch (IOException e) {
			e.printStackTrace();
			// Only IOException is caught; the toast goes through the static esBusiness.
			esBusiness.showToast("网络错误，请重试！！！");
		}
	}
	
	/**
	 * Auto login touches neither the dialog nor the login files; AutoLoginEm only loads chat and
	 * friend data.
	 */
	public void autoLogin(String emAcc) {
		Logger.d("登陆执行用户id"+emAcc);
		EMClient.getInstance().login(emAcc, Constant.getChatPassword(), new AutoLoginEm(emAcc));
	}

	/**
	 * On success it loads groups, conversations and friends on a new thread; on error code 204 it
	 * creates the chat account and logs in again with a fresh callback.
	 */
	private class AutoLoginEm implements EMCallBack {
		private String autoAcc;
		public AutoLoginEm(String autoAcc) {
			Logger.d("环信登陆执行----");
			this.autoAcc=autoAcc;
		}
		@Override
		public void onSuccess() {
			Logger.d("环信登录执行成功-------");
			// Set before any loading starts so other code sees the chat connection as up.
			EsBusiness.isEMLogin = true;
			new Thread(new Runnable() {
				public void run() {
					try {
						// 从服务器获群组
						List<EMGroup> grouplist = EMClient.getInstance()
								.groupManager().getJoinedGroupsFromServer();
						// Each joined group's details are fetched from the server one by one after
						// the joined list arrives.
						for (EMGroup group : grouplist) {
							EMClient.getInstance().groupManager()
									.getGroupFromServer(group.getGroupId());
						}
						Logger.d("加载群组成功-------");
					} catch (HyphenateException e) {
						Logger.d("加载群组失败-------");
						e.printStackTrace();
					}
					// Runs even if the group fetch threw, so whatever the SDK already holds
					// locally is loaded.
					EMClient.getInstance().groupManager().loadAllGroups();
					EMClient.getInstance().chatManager()
							.loadAllConversations();
					// loadDate builds its request from EsBusiness.authBean, so the user must
					// already be in memory before auto login succeeds.
					loadDate();
					Log.d("main", "自动登录聊天服务器成功！");
					Logger.d("加载登录执行成功-------");
				};
			}).start();
		}

		@Override
		public void onProgress(int progress, String status) {

		}

		@Override
		public void onError(int code, String message) {
			Logger.d("环信登录执行失败-------");
			EsBusiness.isEMLogin = false;
			Log.d("main", "自动登录聊天服务器失败！");
			// On 204 the account is created with the same password and login retried with a new
			// callback; if createAccount throws, the chain stops after logging.
			if (code == 204) {
				try {
					EMClient.getInstance().createAccount(autoAcc,Constant.getChatPassword());
					EMClient.getInstance().login(autoAcc,Constant.getChatPassword(),new AutoLoginEm(autoAcc) );
				} catch (HyphenateException e) {
					e.printStackTrace();
					Log.e("userManager:279:注册环信异常", e.toString()+"---------->"+e.getMessage()+"--------->"+e.getErrorCode());
				}
			}
		}
	};

	/**
	 * Carries the account SDK login result so a successful chat login can persist it and message
	 * the caller's handler.
	 */
	public class EMLoginCallBack implements EMCallBack {
		private String acc;
		private Context context;
		private Handler handler;
		private EucApiResult<AuthBean> result;

		public EMLoginCallBack(String acc, Context context, Handler handler,
				EucApiResult<AuthBean> result) {
			this.acc = acc;
			this.context = context;
			this.handler = handler;
			this.result = result;
		}

		@Override
		public void onSuccess() {
			EsBusiness.isEMLogin = true;
			// The chat listeners (EsBusiness) file what waited for this user under authBean's esid
			// as soon as the chat login succeeds; EMLoginThread sets it again from the saved file.
			EsBusiness.authBean = result.getResult();
			// Slow loading, file saving and the what=0 message happen on EMLoginThread rather than
			// in this callback.
			new EMLoginThread(context, handler, result).start();
			Log.d("环信检测登录成功", "success");
			// addUserToServer blocks on the network here and re-sends the user's profile to the
			// app server on every successful login.
			addUserToServer(result.getResult().getEsid(), result.getResult().getUser().getNickName(), result.getResult().getUser().getMobile(),result.getResult().getUser().getName(),result.getResult().getUser().getSex());
		}

		@Override
		public void onProgress(int progress, String status) {

		}

		@Override
		public void onError(int code, String message) {
			EsBusiness.isEMLogin = false;
			Log.d("main", "登陆聊天服务器失败！");
			Log.d("登录环信回调错误", "错误码：" + code + "错误内容" + message);
			// On 204 the chat account is created, the user is added to the app server and login is
			// retried using the esid and a new callback.
			if (code == 204) {
				try {
					EMClient.getInstance().createAccount(acc, Constant.getChatPassword());
					// 环信用户名为易搜的esId
					addUserToServer(result.getResult().getEsid(),result.getResult().getUser().getNickName(),result.getResult().getUser().getMobile(),result.getResult().getUser().getName(),result.getResult().getUser().getSex());
					// The retry uses the esid from the result; MyLoginAndRegistThread passes that
					// same esid as acc.
					EMClient.getInstance().login(result.getResult().getEsid(),
							Constant.getChatPassword(),
							new EMLoginCallBack(result.getResult().getEsid(),
									context, handler, result));
				} catch (HyphenateException e) {
					e.printStackTrace();
					Log.e("userManager:279:注册环信异常", e.toString()+"---------->"+e.getMessage()+"--------->"+e.getErrorCode());
					esBusiness.showToast(e.getMessage());
				}
			}
			// 301 and 303 get their own toasts; any other code only logs and dismisses.
			if (code == 301) {
				// 服务器请求超时,弹出toast信息提示
				esBusiness.showToast("登陆聊天服务器超时！");
			}
			if (code == 303) {
				esBusiness.showToast("登陆聊天服务器失败！");
			}
			// Runs for every error code, including 204 while its retry is still pending, so a
			// retried success reaches EMLoginThread with no dialog showing.
			dismissProgressDialog(context);
		}
	}

	/**
	 * Finishes an interactive login in a fixed order: cache groups and the blacklist, save the
	 * login files, reload authBean from them, notify listeners, load friends, then send what=0
	 * with the token.
	 */
	private class EMLoginThread extends Thread {
		private EucApiResult<AuthBean> result;
		/**
		 * Stays null if the group request throws before this list is created.
		 */
		private List<String> blicklist;
		private Context context;
		private Handler handler;

		public EMLoginThread(Context context, Handler handler,
				EucApiResult<AuthBean> result) {
			this.result = result;
			this.context = context;
			this.handler = handler;
		}

		public void run() {
			try {
				// 从服务器获群组
				List<EMGroup> grouplist = EMClient.getInstance()
						.groupManager().getJoinedGroupsFromServer();
				for (EMGroup group : grouplist) {
					EMClient.getInstance().groupManager()
							.getGroupFromServer(group.getGroupId());

				}
				// 从服务器获黑名单列表
				blicklist = new ArrayList<String>();
				// Replaces the empty list created above; if the blacklist call throws, that empty
				// list is what gets saved.
				blicklist = EMClient.getInstance().contactManager()
						.getBlackListFromServer();

			} catch (HyphenateException e) {
				e.printStackTrace();
			}
			// The blacklist is stored as a string set under key "firendsBlickList" in preferences
			// "contet"; readers must use these exact spellings.
			SharedPreferences mySharedPreferences = context
					.getSharedPreferences("contet",
							Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			// A null list is saved as an empty set, so readers always find a set after login.
			editor.putStringSet("firendsBlickList", blicklist == null ? new HashSet<String>()
					: new HashSet<String>(blicklist));
			// commit writes synchronously, acceptable here because this is a worker thread.
			editor.commit();
			EMClient.getInstance().groupManager().loadAllGroups();
			EMClient.getInstance().chatManager()
					.loadAllConversations();
			Log.d("main", "登陆聊天服务器成功！");
			// Saving first and then reading the file back makes EsBusiness.authBean include the U
			// carried over by saveUserInfo.
			saveUserInfo(result.getResult(), context);
			EsBusiness.authBean = getAuthBean(context);
			// Listeners are told of the login before the friend list loads, so contracts may still
			// be empty when they react.
			KeepNotifyCenterHelper.getInstance().notifyLoginSuccess();
			// The message is prepared before loadDate but sent after it, so what=0 reaches the
			// handler only after friend loading finished or scheduled a retry.
			Message msg = handler.obtainMessage();
			msg.obj = result.getResult().getToken().getToken();
			loadDate();
			msg.what = 0;
			handler.sendMessage(msg);
			esBusiness.showToast("登录成功");
			// This is the normal point where the dialog shown by MyLoginAndRegistThread goes away.
			dismissProgressDialog(context);
		}
	}

	/**
	 * Loads the friend list synchronously, rebuilding EsBusiness.contracts and the nickname and
	 * sex maps; any exception schedules a retry on a new thread one second later.
	 */
	private void loadDate() {
				try {
					// contracts is shared with other threads, so it is cleared under its own lock,
					// before the request, which leaves it empty if the request then fails.
					synchronized (EsBusiness.contracts) {
						EsBusiness.contracts.clear();
					}
					Logger.d("加载好友信息：开始联网了");
					String result = HttpUtils.req(Constant.getServerUrl() + "relationship/selectFriendsByUserId.e?userId="+ EsBusiness.authBean.getEsid(), null,null, "GET");
					JSONObject obj = new JSONObject(result);
					String resultCode=obj.optString("resultCode");
					Logger.d("得到返回码："+resultCode);
					// Only "1" counts as success; any other code marks the load failed and
					// notifies listeners.
					if(resultCode.equals("1")){
						Logger.d("加载好友信息：得到数据了");
						JSONArray array = obj.getJSONArray("rows");
						if(array.length()>0){
							for (int j = 0; j < array.length(); j++) {
								JSONObject friend =array.getJSONObject(j);
								Contract contract = new Contract();
								contract.setId(friend.optString("esId"));
								// nickName uses getString, so a row without it throws and sends
								// the whole load to the retry path; friends added before it are
								// cleared again by the retry.
								contract.setNickName(friend.getString("nickName"));
								contract.setSex(friend.optInt("sex"));
								// The maps are written without clearing, so entries of friends
								// removed on the server stay in them.
								EsBusiness.saveFriendsNickName.put(contract.getId(),contract.getNickName());
								EsBusiness.saveSex.put(contract.getId(), contract.getSex()+"");
								synchronized (EsBusiness.contracts) {
									EsBusiness.contracts.add(contract);
								}
								Logger.d("解析好友信息：id="+contract.getId()+"   昵称="+contract.getNickName());
								// Notifies every ten friends so the UI can show partial lists;
								// with 25 friends notifications fire at j = 0, 10 and 20, then
								// once more after the loop.
								if(j%10==0)
									KeepNotifyCenterHelper.getInstance().notifyDateLoadSuccess();
							}
							KeepNotifyCenterHelper.getInstance().notifyDateLoadSuccess();
							// isLogin becomes true only on a "1" response, with or without
							// friends.
							EsBusiness.isLogin=true;
							// Writes every loaded contract to the database with this user as owner
							// and the friend flag 1.
							updateFriends(EsBusiness.authBean.getEsid(), 1);
						}else{
							EsBusiness.isLogin=true;
							KeepNotifyCenterHelper.getInstance().notifyDateLoadSuccess();
						}
					}else{
						Logger.d("没有得到好友数据");
						EsBusiness.isLoadSuccess=false;
						KeepNotifyCenterHelper.getInstance().notifyDateLoadFiled();
					}
					// Reached only when the response parsed without an exception.
					connectCount=0;
				} catch (Exception e) {
					e.printStackTrace();
					Logger.d("出现异常进行重连"+e.getMessage());
					// Retry timing traced: the first failure sets the counter to 1 and reloads,
					// and so on up to 5; the sixth failure sets it to 6, which passes 5, so at
					// most six attempts run in total.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								connectCount++;
								Thread.sleep(1000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							// When offline the retry stops and marks the load failed without
							// notifying listeners.
							if (!EsBusiness.isConnected) { 
								EsBusiness.isLoadSuccess=false;
							}else if(connectCount > 5){
								EsBusiness.isLoadSuccess=false;
								KeepNotifyCenterHelper.getInstance().notifyDateLoadFiled();
							}else{
								loadDate();
							}
						}
					}).start();
				}
	}
	private void updateFriends(String own, int isFriend) {
		long time=System.currentTimeMillis();
		// Iterates the shared list without its lock, so this must not overlap with another
		// loadDate clearing it.
		for (Contract contract : EsBusiness.contracts) {
			Friends friends=new Friends(contract.getId(), contract.getNickName(), contract.getSex()+"",own, isFriend);
			// insertOrReplace overwrites an existing row with the same key, so running this after
			// each load refreshes rows instead of duplicating them.
			EsBusiness.daoSession.getFriendsDao().insertOrReplace(friends);
			// The read-back matches the Name property against the contract id, and get(0) throws
			// when the query finds no row.
			Log.d("存储的好友的昵称：", EsBusiness.daoSession.getFriendsDao().queryBuilder()
					.where(FriendsDao.Properties.Name.eq(contract.getId())).build().list().get(0).getNick());
		}
		Log.d("---->耗时：",(System.currentTimeMillis()-time)+"");
	}

	/*** 
	 * @Description: 手机注册第二步提交密码和验证码
	 * @param uAcc 手机号
	 * @param uPwd 密码
	 * @param verCode  验证码
	 * @param context
	 * @param handler 
	 */
	public void MobileRegister(String uAcc, String uPwd, String verCode,
			final Context context, final Handler handler) {
		// Runs the second registration step on MobileRegister after the code from getMobileVerCode
		// has reached the phone.
		new MobileRegister(uAcc, uPwd, verCode, context, handler).start();
	}



	/**
	 * Registers with phone number, password and verification code; result "0" sends what=4 and
	 * creates the chat account under the esid, "2001" shows the wrong-code toast.
	 */
	private class MobileRegister extends Thread {
		private String uAcc;
		private String uPwd;
		private String verCode;
		private Context context;
		private Handler handler;

		public MobileRegister(String uAcc, String uPwd, String verCode,
				Context context, Handler handler) {
			this.uAcc = uAcc;
			this.uPwd = uPwd;
			this.verCode = verCode;
			this.context = context;
			this.handler = handler;
		}

		@Override
		public void run() {
			try {
				// Called from this worker thread, so the handler must belong to the main looper
				// for the dialog to appear.
				UserManager.showProgressDialog(context, handler);
				EucApiResult<AuthBean> result = RegisterAPI
						.regByMobileCode(uAcc, uPwd, verCode, true,
								Constant.getRequestInfo(context), context);
				if ("0".equals(result.getResultCode())) {
					// what=4 goes out before the chat account is created, so the UI is told of
					// success even if createAccount then throws.
					handler.sendEmptyMessage(4);
					EMClient.getInstance().createAccount(result.getResult().getEsid(),Constant.getChatPassword());
					Log.d("手机注册返回账号", result.getResult().getUser().getName());
				} else if ("2001".equals(result.getResultCode())) {
					esBusiness.showToast("验证码有误");
				} else {
					if (result.getDescList().size() > 0) {
						String msg = result.getDescList().get(0).getD();
						esBusiness.showToast(msg);
					} else
						esBusiness.showToast("网络异常，请稍后再试");
					}
				// Reached only when neither SDK call threw.
				UserManager.dismissProgressDialog(context);
			} catch (EucAPIException e) {
				e.printStackTrace();
			} catch (HyphenateException e) {
				Log.e("注册环信异常", e.toString());
				e.printStackTrace();
			}
		}
	}

	/***
	 * 
	 * @Description: 手机号注册获取验证码，该方法将请求服务器发送验证码
	 * @param uAcc 手机号
	 * @param context
	 * @param handler 待定
	 */
	public void getMobileVerCode(String uAcc, final Context context,
			final Handler handler) {
		// Asks the account SDK to send a registration code to the phone; the result is reported
		// only by toast.
		new MobileGetRegistVerCode(uAcc, context, handler).start();
	}



	private class MobileGetRegistVerCode extends Thread {
		private String uAcc;
		private Context context;
		private Handler handler;

		public MobileGetRegistVerCode(String uAcc, final Context context,
				final Handler handler) {
			this.uAcc = uAcc;
			this.context = context;
			this.handler = handler;
		}

		@Override
		public void run() {
			EucApiResult<String> result;
			try {
				result = RegisterAPI.requestMobileCode(uAcc,
						Constant.getRequestInfo(context), context);

				if ("0".equals(result.getResultCode())) {
					esBusiness.showToast("验证码发送成功，请注意查收");
				} else {
					// A failure with an empty description list shows nothing.
					if (result.getDescList().size() > 0) {
						String msg = result.getDescList().get(0).getD();
						esBusiness.showToast(msg);
					}
				}
			} catch (EucAPIException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Refreshes the profile from the account SDK using the in-memory user id, saves it with the
	 * old token, shows the given msg and sends what=14.
	 */
	public void getUserById(final Context context,final String msg, final Handler handler) {
		
		new Thread() {
			public void run() {
				try {
					// The old bean is captured before being replaced so its token can still be
					// written to the files.
					AuthBean oldAuthBean=EsBusiness.authBean;
					EucApiResult<AuthBean> result=AuthAPI.getUserById(oldAuthBean.getUser().getId(), Constant.getRequestInfo(context), context);
					if ("0".equals(result.getResultCode())) {

						EsBusiness.authBean= result.getResult();
						// updateFileUserInfo writes the old token only when the fetched bean lacks
						// a U value.
						updateFileUserInfo(oldAuthBean.getToken(), EsBusiness.authBean, context, handler);
						esBusiness.showToast(msg);
						handler.sendEmptyMessage(14);
					} else {
						
						if (result.getDescList().size() > 0) {
							// This local msg shadows the parameter; the failure toast shows the
							// server's text.
							String msg = result.getDescList().get(0).getD();
							System.out.println(result.getResultCode());
							esBusiness.showToast(msg);
						} else
							esBusiness.showToast("网络异常，请稍后再试");
					}
				} catch (EucAPIException e) {
					e.printStackTrace();
				}

			}
		}.start();

		
	}

	/***
	 * 手机号绑定或者解绑获取验证码
	 * 
	 * @param mobile
	 * @param context
	 * @param isBind
	 * @param handler
	 * @return: void
	 */

	public void getBindAndUnBindCode(String mobile, final Context context,
			boolean isBind, Handler handler) {
		// isBind selects whether the code requested is for binding or unbinding the phone number.
		new GetBindAndUnBindCodeThread(mobile, context, isBind, handler).start();

	}

	/**
	 * Success sends what=26; a failure with a description sends what=13; a failure without one
	 * sends nothing.
	 */
	private class GetBindAndUnBindCodeThread extends Thread {
		private String mobile;
		private Context context;
		private boolean isBind;
		private Handler handler;

		public GetBindAndUnBindCodeThread(String mobile, Context context,
				boolean isBind, Handler handler) {
			this.mobile = mobile;
			this.context = context;
			this.isBind = isBind;
			this.handler = handler;
		}

		@Override
		public void run() {
			AuthBean authBean = EsBusiness.authBean;
			EucApiResult<String> result;
			try {
				result = UserAPI.requestBindMobile(authBean.getToken()
						.getToken(), mobile, Constant.getRequestInfo(context),
						context, isBind);
				if ("0".equals(result.getResultCode())) {
					esBusiness.showToast("验证码发送成功，请注意查收");
					handler.sendEmptyMessage(26);// 成功后应该进行的某些操作
				} else {
					if (result.getDescList().size() > 0) {
						String msg = result.getDescList().get(0).getD();
						System.out.println(result.getResultCode());
						esBusiness.showToast(msg);
						handler.sendEmptyMessage(13);// 未成功时进行应该的错误提示
					}
				}
			} catch (EucAPIException e) {
				e.printStackTrace();
			}
			// The thread was built with no Runnable target, so Thread.run does nothing here.
			super.run();
		}

	}

	/**
	 * Updates sex on the app server first and only on resultCode 1 through AuthAPI.updateUser;
	 * what=15 follows every path that ends without an exception.
	 */
	public void updateUserSex(final JUser jUser, final Context context, final Handler handler,final int sex) {
		new Thread() {
			// The token is read when the thread object is built, on the caller's thread, before
			// run starts.
			private EucToken token=EsBusiness.authBean.getToken();

			@Override
			public void run() {
				super.run();
				try {
					UserManager.showProgressDialog(context, handler);
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("esId", EsBusiness.authBean.getEsid());
					map.put("sex", sex);
					String 
					changeResult=HttpUtils.req(Constant.getServerUrl() + "user/updatePresonalData.e", null, map, "GET");
					JSONObject jsonObject=new JSONObject(changeResult);
					// resultCode is parsed as an integer, so "1" and "01" both count as success.
					if(Integer.parseInt(jsonObject.optString("resultCode"))==1){
						// jUser is changed before the account SDK call and stays changed when that
						// call fails.
						jUser.setSex(sex);
						EucApiResult<AuthBean> result = AuthAPI.updateUser(
								token.getToken(), jUser,
								Constant.getRequestInfo(context), context);
						if ("0".equals(result.getResultCode())) {
							esBusiness.showToast("修改成功");
							EsBusiness.authBean=result.getResult();
							// The captured token is written along with the new profile so the
							// files keep a usable token.
							updateFileUserInfo(token, EsBusiness.authBean, context, handler);
						} else {
							if (result.getDescList().size() > 0) {
								String msg = result.getDescList().get(0).getD();
								System.out.println(result.getResultCode());
								esBusiness.showToast(msg);
							} else
								esBusiness.showToast("网络异常，请稍后再试");
						}
					}else
						esBusiness.showToast("修改失败!\n原因："+jsonObject.optString("resultInfo"));
					System.out.println(changeResult);
					handler.sendEmptyMessage(15);
					// The dialog is dismissed after the handler message, on every path that
					// reaches here.
					UserManager.dismissProgressDialog(context);
				} catch (EucAPIException e) {
					e.printStackTrace();
					UserManager.dismissProgressDialog(context);
				} catch (JSONException e) {
					e.printStackTrace();
					UserManager.dismissProgressDialog(context);
				} catch (IOException e) {
					e.printStackTrace();
					esBusiness.showToast("网络错误，请重试！！！");
					UserManager.dismissProgressDialog(context);
				}
			}
		}.start();
	}

	/**
	 * 修改用户昵称
	 * 
	 * @param jUser
	 * @param context
	 * @param handler
	 * @param newName
	 */
	public static void updateUserNickName(final JUser jUser, final Context context, final Handler handler,final String newName) {
		new Thread() {
			private EucToken token=EsBusiness.authBean.getToken();

			@Override
			public void run() {
				super.run();
				try {
					UserManager.showProgressDialog(context, handler);
					// The old name is kept so a failure with a server description can restore it;
					// other failure paths leave the new name on jUser.
					String oldName=jUser.getNickName();
					jUser.setNickName(newName);
					EucApiResult<AuthBean> result = AuthAPI.updateUser(
							token.getToken(), jUser,
							Constant.getRequestInfo(context), context);
					if ("0".equals(result.getResultCode())) {
						//更新人脉昵称
						Map<String, Object> map=new HashMap<String, Object>();
						map.put("esId", EsBusiness.authBean.getEsid());
						map.put("nickName", jUser.getNickName());
						String 
						changeResult=HttpUtils.req(Constant.getServerUrl() + "user/updatePresonalData.e", null, map, "GET");
						JSONObject jsonObject=new JSONObject(changeResult);
						// An app-server failure after SDK success leaves the new name on the SDK
						// account but not in authBean or the files.
						if(Integer.parseInt(jsonObject.optString("resultCode"))==1){
							esBusiness.showToast("修改成功");
							EsBusiness.authBean=result.getResult();
							updateFileUserInfo(token, EsBusiness.authBean, context, handler);
						}else
							esBusiness.showToast("修改失败!\n原因："+jsonObject.optString("resultInfo"));
						
						System.out.println(changeResult);
						
					} else {
						if (result.getDescList().size() <= 0) {
							esBusiness.showToast("网络异常，请稍后再试");
						} else {
							// 昵称修改失败
							jUser.setNickName(oldName);
							String msg = result.getDescList().get(0).getD();
							System.out.println(result.getResultCode());
							esBusiness.showToast(msg);
							
						}
					}
					// Sent whether or not the update worked, so the handler must check state
					// itself.
					handler.sendEmptyMessage(15);
					UserManager.dismissProgressDialog(context);
				} catch (EucAPIException e) {
					e.printStackTrace();
					UserManager.dismissProgressDialog(context);
				} catch (JSONException e) {
					e.printStackTrace();
					UserManager.dismissProgressDialog(context);
				} catch (IOException e) {
					e.printStackTrace();
					esBusiness.showToast("网络错误，请重试！！！");
					UserManager.dismissProgressDialog(context);
				}
			}
		}.start();
	}

	/**
	 * 用户信息更新
	 * 
	 * @param esid
	 * @param context
	 * @param handler
	 * @param changeStr
	 * @param type
	 * @param item
	 */
	public void updateUserInfo(String esid, Context context, Handler handler,
			String changeStr, int type, CardFriendsItem item, JUser jUser) {
		// The dialog shown here is dismissed by getUserInfoFromService on success or by the
		// failure branches of updateUserInfoToService.
		showProgressDialog(context, handler);
		updateUserInfoToService(context, handler, esid, changeStr, type, item,
				jUser);
	}

	/**
	 * 根据id获取用户信息，失败返回null
	 * 
	 * @param id
	 */
	public synchronized JUser getJUserById(String id, Context context) {
		// synchronized on this instance, so concurrent lookups run one after another; it blocks on
		// the network and must run off the main thread.
		JUser jUsers = new JUser();
		try {
			// A non-numeric id makes Long.parseLong throw NumberFormatException, which reaches the
			// caller.
			EucApiResult<JUser> result = UserAPI.getUserById(
					Long.parseLong(id), Constant.getRequestInfo(context),
					context);
			if ("0".equals(result.getResultCode())) {
				jUsers = result.getResult();
				return jUsers;
			} else {
				if (result.getDescList().size() > 0) {
					String msg = result.getDescList().get(0).getD();
				}
			}
		} catch (EucAPIException e) {
			e.printStackTrace();
		}
		// Reached on any failure, so callers get null rather than the empty JUser created above.
		return null;

	}

	/**
	 * 手机号绑定或解绑
	 * 
	 * @param context
	 * @param mobile
	 * @param veriCode
	 * @param isBind
	 * @param handler
	 */
	public void bindAndUnBindPhone(Context context, String mobile,
			String veriCode, boolean isBind, Handler handler) {
		// Confirms the phone bind or unbind with the code from getBindAndUnBindCode.
		new BindAndUnBindPhoneThread(context, mobile, veriCode, isBind, handler).start();
	}

	/**
	 * After account SDK success the app server gets the new phone, then getUserById refreshes the
	 * profile and shows msg on its own thread, after this thread has dismissed the dialog.
	 */
	private class BindAndUnBindPhoneThread extends Thread {
		private Context context;
		private String mobile;
		private String veriCode;
		private boolean isBind;
		private Handler handler;

		public BindAndUnBindPhoneThread(Context context, String mobile,
				String veriCode, boolean isBind, Handler handler) {
			this.context = context;
			this.mobile = mobile;
			this.veriCode = veriCode;
			this.isBind = isBind;
			this.handler = handler;
		}

		@Override
		public void run() {
			try {
				UserManager.showProgressDialog(context, handler);
				AuthBean authBean = EsBusiness.authBean;
				EucApiResult<JUser> result = UserAPI.applyBindMobile(
						authBean.getToken().getToken(), mobile, veriCode,
						Constant.getRequestInfo(context), context, isBind);
				if ("0".equals(result.getResultCode())) {
					String msg;
					// On unbind the app server receives the literal text "null" as the phone
					// value.
					String newMobile="null";
					if (isBind){
						msg="绑定成功";
						newMobile=mobile;
					}
					else
						msg="解绑成功";
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("esId", EsBusiness.authBean.getEsid());
					map.put("phone", newMobile);
					// The app-server response is not checked; only an IOException changes the
					// outcome.
					HttpUtils.req(Constant.getServerUrl() + "user/updatePresonalData.e", null, map, "GET");
					getUserById(context, msg, handler);

				} else {
					if (result.getDescList().size() > 0) {
						String msg = result.getDescList().get(0).getD();
						esBusiness.showToast(msg);
					} else
						esBusiness.showToast("网络连接失败，请检查网络");
				}
				UserManager.dismissProgressDialog(context);
			} catch (EucAPIException e) {
				e.printStackTrace();
				esBusiness.showToast("网络连接失败，请检查网络");
				UserManager.dismissProgressDialog(context);
			} catch (IOException e) {
				e.printStackTrace();
				esBusiness.showToast("网络连接失败，请检查网络");
				UserManager.dismissProgressDialog(context);
			}
		}
	}

	/**
	 * 登陆成功后修改密码
	 * 
	 * @param oldPass
	 * @param newPass
	 * @param context
	 * @param handler
	 */
	public void updatePwd(final String oldPass, final String newPass,
			final Context context, final Handler handler) {
		// On success the saved login is removed (files, chat logout, logout notice) and what=16 is
		// sent so the caller can return to login.
		new Thread() {
			public void run() {
				super.run();
				try {
					UserManager.showProgressDialog(context, handler);
					EucApiResult<String> result = UserAPI.updatePasswd(
							EsBusiness.authBean.getToken().getToken(),
							oldPass, newPass, Constant.getRequestInfo(context),
							context);
					if ("0".equals(result.getResultCode())) {
						esBusiness.showToast("修改密码成功，请重新登录");
						// 密码修改成功后需要重新登录
						removeLoginInfo(context);
						EsBusiness.authBean=null;
						handler.sendEmptyMessage(16);
					} else {
						if (result.getDescList().size() > 0) {
							String msg = result.getDescList().get(0).getD();
							System.out.println(result.getResultCode());
							esBusiness.showToast(msg);

						}
					}
					// Reached only when updatePasswd did not throw.
					UserManager.dismissProgressDialog(context);
				} catch (EucAPIException e) {
					e.printStackTrace();
				}

			}
		}.start();

	}

	/******
	 * 忘记密码时获取验证码
	 * 
	 * @param mobile
	 * @param context
	 * @param handler
	 */
	public void getForgetVerCode(final String mobile, final Context context,
			final Handler handler) {
		// Sends a password-reset code; no dialog, and only a failure with a description sends
		// what=13.
		new Thread() {
			public void run() {
				super.run();
				try {
					EucApiResult<String> result = AuthAPI.requestResetPass(
							mobile, Constant.getRequestInfo(context), context);
					if ("0".equals(result.getResultCode())) {
						esBusiness.showToast("验证码发送成功，请注意查收");
					} else {
						if (result.getDescList().size() > 0) {
							String msg = result.getDescList().get(0).getD();
							System.out.println(result.getResultCode());
							esBusiness.showToast(msg);
							handler.sendEmptyMessage(13);// 未成功时进行应该的错误提示
						}
					}
				} catch (EucAPIException e) {
					e.printStackTrace();
				}

			}
		}.start();

	}

	/**
	 * 忘记密码的手机重置
	 * 
	 * @param mobile
	 * @param newpwd
	 * @param veriCode
	 * @param context
	 * @param handler
	 */
	public void forgetApplyNewPwd(final String mobile, final String newpwd,
			final String veriCode, final Context context, final Handler handler) {
		// On success authBean in memory is replaced but the files are not rewritten, so
		// getAuthBean still returns the earlier saved login.
		new Thread() {
			public void run() {
				super.run();
				try {
					UserManager.showProgressDialog(context, handler);
					EucApiResult<AuthBean> result = AuthAPI.applyResetPass(
							mobile, newpwd, veriCode,
							Constant.getRequestInfo(context), context);
					if ("0".equals(result.getResultCode())) {
						EsBusiness.authBean = result.getResult();
						esBusiness.showToast("修改成功");
						// what=16 is the same code updatePwd sends after a password change.
						handler.sendEmptyMessage(16);
					} else {
						if (result.getDescList().size() <= 0) {
							esBusiness.showToast("网络异常，请稍后再试");
						} else {
							String msg = result.getDescList().get(0).getD();
							System.out.println(result.getResultCode());
							esBusiness.showToast(msg);
						}
					}
					UserManager.dismissProgressDialog(context);
				} catch (EucAPIException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	public String getUserSexForString() {
		// Sex 0 maps to the first label, every other value to the second; authBean must be
		// non-null.
		return (EsBusiness.authBean.getUser().getSex()==0)?"帅哥":"美女";
	}

	public int getUserSexForInt() {
		return EsBusiness.authBean.getUser().getSex();
	}

	public boolean getHaveAllUnReader() {
		// Total unread count across all conversations; true for any positive count.
		int unMessage = EMClient.getInstance().chatManager()
				.getUnreadMsgsCount();
		return unMessage > 0;
	}

	public boolean getHaveUnReaderByType(EMConversation.EMConversationType emConversationType) {

		boolean isHaveUnReader = false;
		List<EMConversation> converList = EMClient.getInstance()
				.chatManager().getConversationsByType(emConversationType);
		// Stops at the first conversation with unread messages; an empty list gives false.
		for (EMConversation emConversation : converList) {
			if (emConversation.getUnreadMsgCount() > 0) {
				isHaveUnReader = true;
				break;
			}
		}
		return isHaveUnReader;
	}

	public void getNameById(final String id, final Handler handler) {
		new Thread() {
			public void run() {
				String nickName = null;
				// The cached name is used only when present and EsBusiness.isConnected is false;
				// otherwise the server is asked.
				if (EsBusiness.saveAllNickName.get(id)!=null&&(!EsBusiness.isConnected)) {
					nickName = EsBusiness.saveAllNickName.get(id);
				} else {
					try {
						// id is appended to the URL as given, without encoding.
						String result=HttpUtils.req(Constant.getServerUrl() + "user/findUser.e?esId="+id, null, null, "GET");
						
						JSONObject obj = new JSONObject(result);
						String resultCode = obj.optString("resultCode");
						Logger.d("返回码：" + resultCode);
						if (resultCode.equals("1")) {
							JSONObject data = obj.getJSONObject("data");
							nickName = data.getString("nickName");
							Logger.d("nickName：" + nickName);
						}
					} catch (Exception e) {
						e.printStackTrace();

					}

				}
				// what=21 is always sent; obj is null when the lookup threw or resultCode was not
				// "1".
				Message message = handler.obtainMessage();
					message.obj = nickName;
					message.what = 21;
					handler.sendMessage(message);
			};
		}.start();
	}

	/**
	 * Copies thirteen profile fields from the server into EsBusiness via setJUser; with a non-null
	 * context it also sends what=15 and dismisses the dialog.
	 */
	public static void getUserInfoFromService(final Context context,
			final Handler handler, final String esId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("esId", esId);
				try {

					String result = HttpUtils.req(
							Constant.getServerUrl() + "user/findUser.e", null,
							map, "GET");
					try {
						JSONObject jsonObject = new JSONObject(result);
						// getString throws when any key is missing, and then nothing is saved and
						// no message is sent.
						JSONObject data = jsonObject.getJSONObject("data");

						Map<String, String> map1 = new HashMap<String, String>();
						// Server key companyName is stored as "company"; the other keys keep their
						// server names.
						map1.put("company", data.getString("companyName"));
						map1.put("occupation", data.getString("occupation"));
						map1.put("email", data.getString("email"));
						map1.put("address", data.getString("address"));
						map1.put("school", data.getString("school"));
						map1.put("city", data.getString("city"));
						map1.put("integration", data.getString("integration"));
						map1.put("memberFlag", data.getString("memberFlag"));
						map1.put("memberLevel", data.getString("memberLevel"));
						map1.put("pointExchange", data.getString("pointExchange"));
						map1.put("pointStatus", data.getString("pointStatus"));
						map1.put("personalConfident", data.getString("personalConfident"));
						map1.put("cardHolderConfident", data.getString("cardHolderConfident"));
						EsBusiness.setJUser(map1);
						// A non-null context requires a non-null handler too.
						if(context!=null){
							handler.sendEmptyMessage(15);
							dismissProgressDialog(context);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}).start();

	};

	public static void updateUserInfoToService(final Context context,
			final Handler handler, final String esId, final String changeStr,
			final int type, final CardFriendsItem item, final JUser jUser) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("esId", esId);
				// Without an item, type picks the single field: e.g. 152 sends email=changeStr; an
				// unlisted type sends only esId.
				if (item == null)
					switch (type) {
					case 150:
						map.put("companyName", changeStr);

						break;
					case 151:
						map.put("occupation", changeStr);
						break;
					case 153:
						map.put("address", changeStr);

						break;
					case 154:
						map.put("city", changeStr);
						break;

					case 152:
						map.put("email", changeStr);
						break;
					case 155:
						map.put("school", changeStr);
						break;

					}
				else {
					// With an item, every non-null field among company, occupation, email and
					// address is sent in one request.
					if (item.getCompany() != null)
						map.put("companyName", item.getCompany());
					if (item.getOccupation() != null)
						map.put("occupation", item.getOccupation());
					if (item.getEmail() != null)
						map.put("email", item.getEmail());
					if (item.getAddress() != null)
						map.put("address", item.getAddress());
				}

				try {
					String result = HttpUtils
							.req(Constant.getServerUrl() + "user/updatePresonalData.e",
									null, map, "GET");
					try {
						JSONObject jsonObject = new JSONObject(result);
						String resultCode = jsonObject.getString("resultCode");
						if (resultCode.equals("1")) {

							// With an item, success shows no toast here; updateUserNickName then
							// updates the name and reports through what=15.
							if (item == null)
								esBusiness.showToast("修改成功");
							else
								updateUserNickName(jUser, context, handler,
										item.getName());

							// Runs alongside any nickname update, so both may dismiss the dialog
							// and send what=15.
							getUserInfoFromService(context, handler, esId);

						} else {
							esBusiness.showToast("修改失败!");
							dismissProgressDialog(context);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						dismissProgressDialog(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
					dismissProgressDialog(context);
				}

			}
		}).start();
	}

	/********
	 * 
	 * @param url
	 *            请求地址
	 * @param tradeNum
	 * @param esId
	 * @param amount
	 */
	public static void reqService(final String url, final String tradeNum,
			final String esId, final String amount) {
		// tradeNum selects the mode: non-null checks a payment by tradeId, null sends esId and
		// amount.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();

				if (tradeNum != null) {
					map.put("tradeId", tradeNum);
				} else {
					map.put("esId", esId);
					map.put("amount", amount);
				}
				try {
					String result = HttpUtils.req(url, null, map,
							"GET");
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Only one of these is filled, depending on the mode, so exactly one
						// branch below can run.
						String resultCode = null, status = null;
						if (tradeNum != null) {
							status = jsonObject.getString("status");
						} else {
							resultCode = jsonObject.getString("resultCode");
						}
						if (status != null) {
							// Payment status "1" sends what=0 to WebPayAct's static handler, which
							// must exist at that point.
							if (status.equals("1")) {
								WebPayAct.getHandler().sendEmptyMessage(0);
								// 支付成功
							}
						}

						if (resultCode != null) {
							// A successful amount request refreshes the saved profile and sends
							// what=1 to UserBuyVipConfirm's static handler.
							if (resultCode.equals("1")) {
								JSONObject data = jsonObject
										.getJSONObject("data");
								Map<String, String> map1 = new HashMap<String, String>();
								map1.put("company",
										data.getString("companyName"));
								map1.put("occupation",
										data.getString("occupation"));
								map1.put("email", data.getString("email"));
								map1.put("address", data.getString("address"));
								map1.put("school", data.getString("school"));
								map1.put("city", data.getString("city"));
								map1.put("integration",
										data.getString("integration"));
								map1.put("memberFlag",
										data.getString("memberFlag"));
								map1.put("memberLevel",
										data.getString("memberLevel"));
								map1.put("pointExchange",
										data.getString("pointExchange"));
								map1.put("pointStatus",
										data.getString("pointStatus"));
								map1.put("personalConfident",
										data.getString("personalConfident"));
								map1.put("cardHolderConfident",
										data.getString("cardHolderConfident"));
								EsBusiness.setJUser(map1);
								UserBuyVipConfirm.getHandler().sendEmptyMessage(1);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}).start();

	}

	/****
	 * 
	 * @param esId
	 * @param friendId
	 * @param type
	 *            "add" 添加好友关系, "delete" 删除好友关系
	 * @Description: 向后台提交好友关系变更
	 */
	public static void reqRelationshipToService(final String esId,
			final String friendId, final String type) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userId", esId);
				map.put("friendId", friendId);

				// Any type other than "add" or "delete" leaves url null for the request.
				String url = null;
				if (type.equals("add"))
					url = Constant.getServerUrl() + "relationship/add.e";
				else if (type.equals("delete")) {
					url = Constant.getServerUrl() + "relationship/delete.e";
				}
				try {
					String result = HttpUtils.req(url, null, map,
							"GET");
					try {
						JSONObject jsonObject = new JSONObject(result);
						// The comparison result is discarded; only malformed JSON gets logged.
						jsonObject.getString("resultCode").equals("1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
	/**
	 * Posts the device details built by sendLoadingInfoToService; the response is not used.
	 */
	public static void reqAppLoadToService(final Map<String,Object> params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = HttpUtils.req(Constant.getServerUrl() + "appLoadLog/add.e", null, params,"GET");
					try {
						JSONObject jsonObject = new JSONObject(result);
						jsonObject.getString("resultCode").equals("1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	public static void sendLoadingInfoToService(Context context) {

		// getDeviceId requires the READ_PHONE_STATE permission.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId()是设备的唯一标识。
		String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		// deviceId and mobileImei are sent with the same value.
		String modleId = tm.getDeviceId();
		String IMEI = tm.getDeviceId();
		String android_version = Build.VERSION.RELEASE;
		String mac = Tool.getMac();
		String phone_brand = Build.BRAND;
		String phone_model = Build.MODEL;
		String appVersion = null;
		// appVersion stays null if reading the version name throws.
		try {
			appVersion = Tool.getVersionName(context);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Empty identifiers are sent as "" rather than null.
		if (TextUtils.isEmpty(ANDROID_ID)) {
			ANDROID_ID = "";
		}
		if (TextUtils.isEmpty(modleId)) {
			modleId = "";
		}
		if (TextUtils.isEmpty(IMEI)) {
			IMEI = "";
		}
		final Map<String, Object> map = new HashMap<String, Object>();
		String qn=EsBusiness.getQnValue();
		// A fixed qn value is sent when EsBusiness has none.
		if(qn==null){
			map.put("qn", "ysap2617_12206_001");
		}else{
			map.put("qn", qn);
		}
		map.put("mobileImei",IMEI);
		map.put("androidId", ANDROID_ID);
		map.put("deviceId", modleId);
		map.put("androidVersion", android_version);
		map.put("appVersion", appVersion);
		map.put("mac", mac);
		map.put("phoneBrand", phone_brand);
		map.put("phoneModel", phone_model);
		UserManager.reqAppLoadToService(map);
	}

	/********
	 * 
	 * @param handler
	 *            回调
	 * @param page
	 * @param msgWhat
	 */
	public static void getConnectionFromService(final Handler handler,
			final int page, final int msgWhat) {
		// Requests page page with ten rows; on "1" the handler gets msgWhat with a List of
		// CardFriendsItem, otherwise nothing is sent.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("page", "" + page);
				params.put("rows", "" + 10);
				try {
					String result = HttpUtils
							.req(Constant.getServerUrl() + "conn/selectPromoteConn.e",
									null, params, "GET");
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("resultCode").equals("1")) {
							JSONArray jArray = jsonObject.getJSONArray("rows");
							List<CardFriendsItem> list = new LinkedList<CardFriendsItem>();
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject temp = (JSONObject) jArray.get(i);
								// Server mobile goes under "telephone" and server telephone under
								// "phone"; keys are spelled as CardFriendsItem(map) receives them,
								// including "connetcionId".
								Map<String, String> map = new HashMap<String, String>();
								map.put("name", temp.getString("name"));
								map.put("occupation",
										temp.getString("occupation"));
								map.put("company",
										temp.getString("companyName"));
								map.put("telephone", temp.getString("mobile"));
								map.put("phone", temp.getString("telephone"));
								map.put("email", temp.getString("email"));
								map.put("address", temp.getString("address"));
								map.put("website",
										temp.getString("networkStation"));
								map.put("connetcionId", temp.getString("id"));
								CardFriendsItem item = new CardFriendsItem(map);
								list.add(item);
							}
							// An empty rows array still sends msgWhat with an empty list.
							Message msg = new Message();
							msg.what = msgWhat;
							msg.obj = list;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/*******
	 * 
	 * @Description: 添加人脉信息
	 * @param handler
	 * @param map
	 */
	public static void addConnectionToService(final Handler handler,
			final Map<String, Object> map) {

		// Only a "1" response with a non-null handler produces what=1115; failures send nothing.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String result = HttpUtils.req(
							Constant.getServerUrl() + "conn/add.e",
							null, map, "GET");
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("resultCode").equals("1")) {
							if (handler != null) {
								Message msg = new Message();
								msg.what = 1115;
								handler.sendMessage(msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/******
	 * 
	 * @param context
	 * @param esId
	 * @Description: 用户人脉信息
	 */
	public static void getUserConnectionfromService(final Context context,
			final String esId) {
		// Fetches this user's connections, writes them to ".info" through OutputUtil, dismisses
		// LoadDialog and sends what=1112 to FgCard's static handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userId", esId);
				try {
					String result = HttpUtils
							.req(Constant.getServerUrl() + "conn/selectUserConnByUserId.e",
									null, params, "GET");
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("resultCode").equals("1")) {
							JSONArray jArray = jsonObject.getJSONArray("rows");
							List<CardFriendsItem> list = new LinkedList<CardFriendsItem>();
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject temp = (JSONObject) jArray.get(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("name", temp.getString("name"));
								map.put("occupation",
										temp.getString("occupation"));
								map.put("company",
										temp.getString("companyName"));
								map.put("telephone", temp.getString("mobile"));
								map.put("phone", temp.getString("telephone"));
								map.put("email", temp.getString("email"));
								map.put("address", temp.getString("address"));
								map.put("website",
										temp.getString("networkStation"));
								map.put("connetcionId", temp.getString("id"));
								CardFriendsItem item = new CardFriendsItem(map);
								list.add(item);
							}
							// The list is written before FgCard is told, so its handler can read
							// the stored data.
							new OutputUtil<CardFriendsItem>()
									.writeListIntoSDcard(".info",
											list);

							LoadDialog.dismiss(context);
							Message msg = new Message();
							msg.what = 1112;
							FgCard.getHandler().sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/******
	 * 
	 * @param connectionId
	 * @param esId
	 * @Description 仅仅是请求网络
	 */
	public static void deleteUserConnectionToService(final String connectionId,
			final String esId) {
		// Fire and forget: the response is parsed but not acted on.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", connectionId);
				map.put("userId", esId);
				try {
					String result = HttpUtils
							.req(Constant.getServerUrl() + "conn/delete.e",
									null, map, "GET");
					try {
						JSONObject jsonObject = new JSONObject(result);
						jsonObject.getString("resultCode").equals("1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	public static void updateUserConnectionToService(
			final Map<String, Object> map) {
		// Sends the caller's map unchanged; the result is not reported.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String result = HttpUtils
							.req(Constant.getServerUrl() + "conn/update.e",
									null, map, "GET");
					try {
						JSONObject jsonObject = new JSONObject(result);
						jsonObject.getString("resultCode").equals("1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**************
	 * 
	 * @Description: 发送隐私状态到后台
	 * @param confident
	 * @param type
	 *            用于判断是传的个人的还是人脉的
	 */
	public static void sendConfidentStatusToService(final Context context,
			final Handler handler, final String esId, final boolean confident,
			final int type, final String otherConfidentStatus) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("esId", esId);
				// type 0 sets the personal flag from confident and passes the other status through
				// as cardHolder; any other type does the reverse. E.g. type 0, confident true,
				// other "0" gives personal "1", cardHolder "0".
				if (type == 0) {
					if (confident) {
						map.put("personalConfident", "1");
						map.put("cardHolderConfident", otherConfidentStatus);
					} else {
						map.put("personalConfident", "0");
						map.put("cardHolderConfident", otherConfidentStatus);
					}
				} else {
					if (confident) {
						map.put("personalConfident", otherConfidentStatus);
						map.put("cardHolderConfident", "1");
					} else {
						map.put("personalConfident", otherConfidentStatus);
						map.put("cardHolderConfident", "0");
					}
				}
				try {
					String result = HttpUtils
							.req(Constant.getServerUrl() + "user/messageConfidential.e",
									null, map, "GET");
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Success refreshes the saved profile, which sends what=15 when context is
						// non-null.
						if (jsonObject.getString("resultCode").equals("1")) {
							getUserInfoFromService(context, handler, esId);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/******
	 * 
	 * @param context
	 * @param handler
	 * @param esId
	 *            Current user's id
	 * @param taskId
	 *            taskId
	 * @param goldCoin
	 *            金币数(有传值，没有null)
	 * @param type
	 *            0完成任务 1领取任务金币
	 */
	public static void getMissionFromService(final Context context,
			final Handler handler, final String esId, final String taskId,
			final String goldCoin, final int type) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userId", esId);
				String url = null;
				try {
					// A null taskId lists tasks; otherwise type 0 completes the task and any other
					// type claims its prize.
					if (taskId == null) {
						url = Constant.getServerUrl() + "task/selectFriendsByUserId.e";
					} else {
						params.put("taskId", taskId);
						if (0 == type) {
							// 完成任务
							url = Constant.getServerUrl() + "task/doneTask.e";
						} else {
							// 领取奖励
							url = Constant.getServerUrl() + "task/acceptPrize.e";
						}

					}
					String result = HttpUtils.req(url, null, params,
							"GET");
					try {
						JSONObject jsonObject = new JSONObject(result);
						String resultCode = jsonObject.getString("resultCode");
						if (resultCode.equals("1")) {
							if (taskId == null) {
								JSONArray jarray = jsonObject
										.getJSONArray("rows");
								List<Map<String, String>> list = new LinkedList<Map<String, String>>();
								for (int i = 0; i < jarray.length(); i++) {
									JSONObject temp = (JSONObject) jarray
											.get(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("name", temp.getString("name"));
									map.put("status", temp.getString("status"));
									map.put("goldCoin",
											temp.getString("goldCoin"));
									map.put("taskId", temp.getString("taskId"));
									list.add(map);
								}
								Message msg = new Message();
								msg.what = 0;
								msg.obj = list;
								handler.sendMessage(msg);
								// goldCoin is non-null only when coins changed, so only then is
								// the profile refreshed.
								if (goldCoin != null) {
									// 完成任务后更新本地存储的文件
									getUserInfoFromService(context, handler,
											esId);
								}
							} else {
								// 任务操作成功后刷新任务列表
								if (0 == type) {
									// After a task action the list is fetched again; claiming
									// passes goldCoin so the profile refresh above also runs.
									getMissionFromService(context, handler,
											esId, null, null, 0);
								}
								else{
									getMissionFromService(context, handler,
											esId, null, goldCoin, 0);
								}
								
							}
						}else {
							// Any result other than "1" sends what=2, for both listing and task
							// actions.
							handler.sendEmptyMessage(2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/***
	 * 任务的往后台添加的积分
	 * 
	 * @param context
	 * @param handler
	 * @param esId
	 * @param amount
	 */
	public static void addPointToService(final Context context,
			final Handler handler, final String esId, final String amount) {

		// Adds points, then on "1" re-lists tasks with amount as goldCoin, which also refreshes
		// the saved profile.
		new Thread(new Runnable() {

			@Override
			public void run() {

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("esId", esId);
				map.put("amount", amount);
				try {
					String result = HttpUtils
							.req(Constant.getServerUrl() + "user/addPoint.e",
									null, map, "GET");
					try {
						JSONObject jsonObject = new JSONObject(result);
						String resultCode = jsonObject.getString("resultCode");
						if (resultCode.equals("1")) {
							getMissionFromService(context, handler, esId,
									null, amount, 0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * Runs account login or registration; on login success it hands off to chat login and leaves
	 * the dialog to EMLoginCallBack and EMLoginThread.
	 */
	private class MyLoginAndRegistThread extends Thread {
		private boolean isLogin;
		private Context context;
		private Handler handler;
		private String username;
		private String password;

		public MyLoginAndRegistThread(boolean isLogin, Context context,
				Handler handler, String username, String password) {
			this.isLogin = isLogin;
			this.context = context;
			this.handler = handler;
			this.username = username;
			this.password = password;
		}

		@Override
		public void run() {
			// No Runnable target was given, so Thread.run does nothing.
			super.run();
			try {
				EucApiResult<AuthBean> result;
				UserManager.showProgressDialog(context, handler);
				if (isLogin) {
					result = AuthAPI.login(username, password,
							true, Constant.getRequestInfo(context),
							context);
					Log.d("main", username);
				} else {
					result = RegisterAPI.registByName(username, password,
							true, null, Constant.getRequestInfo(context),
							context);
				}
				if ("0".equals(result.getResultCode())) {
					if (isLogin) {
						Log.d("ES登录成功", "easou success");

						// The chat account name is the esid, matching what registration creates.
						EMClient.getInstance().login(result.getResult().getEsid(),
								Constant.getChatPassword(),
								new EMLoginCallBack(result.getResult()
										.getEsid(), context, handler, result));

					} else {
						// If createAccount throws, the HyphenateException branch below toasts and
						// dismisses, and the user is not added to the server.
						EMClient.getInstance().createAccount(result.getResult().getEsid(), Constant.getChatPassword());
						addUserToServer(result.getResult().getEsid(), result.getResult().getUser().getNickName(), result.getResult().getUser().getMobile(),result.getResult().getUser().getName(),result.getResult().getUser().getSex());
						esBusiness.showToast("恭喜您注册成功");
						// what=4 is the same success code MobileRegister sends.
						handler.sendEmptyMessage(4);
					}
				} else {
					// Both failure branches dismiss the dialog; only the toast text differs.
					if (result.getDescList().size() <= 0) {
						esBusiness.showToast("网络异常，请稍后再试");
						UserManager.dismissProgressDialog(context);
					} else {
						String msg = result.getDescList().get(0).getD();
						System.out
								.println(result.getDescList().get(0).getD());
						esBusiness.showToast(msg);
						UserManager.dismissProgressDialog(context);
					}
				}

			} catch (EucAPIException e) {
				e.printStackTrace();
				esBusiness.showToast("网络异常，请稍后再试");
				UserManager.dismissProgressDialog(context);
			} catch (HyphenateException e) {
				e.printStackTrace();
				Log.e("注册环信异常", e.toString()+"---------->"+e.getMessage()+"--------->"+e.getErrorCode());
				esBusiness.showToast("网络异常，请稍后再试");
				UserManager.dismissProgressDialog(context);
			}

		}

	}

}
