/*
 * Holds configuration read from manifest meta-data, with built-in fallbacks, plus the fixed file
 * paths used for login and profile data. Every getter asks the package manager again, so nothing
 * is cached and the values always come from the installed manifest.
 */
package com.business.constants;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.business.app.EsBusiness;
import com.easou.sso.sdk.service.RequestInfo;

import java.io.File;

/**
 * 常量与配置：后台地址、本地文件路径
 */
public class Constant {

	/** 后台服务地址的默认值（manifest 未配置 SERVER_URL 时使用） */
	private static final String DEFAULT_SERVER_URL = "http://203.0.113.10:8091/ttsecret/";
	/** 支付服务地址的默认值（manifest 未配置 PAY_URL 时使用） */
	private static final String DEFAULT_PAY_URL = "http://service.pay.easou.com/";

	/**
	 * 后台服务地址，以 / 结尾，取 manifest meta-data "SERVER_URL"
	 */
	public static String getServerUrl() {
		return getMetaData("SERVER_URL", DEFAULT_SERVER_URL);
	}

	/**
	 * 支付服务地址，以 / 结尾，取 manifest meta-data "PAY_URL"
	 */
	public static String getPayUrl() {
		return getMetaData("PAY_URL", DEFAULT_PAY_URL);
	}

	/**
	 * 聊天账号的密码，取 manifest meta-data "CHAT_PASSWORD"
	 */
	public static String getChatPassword() {
		// No fallback here: returns null when CHAT_PASSWORD is absent or cannot be read.
		return getMetaData("CHAT_PASSWORD", null);
	}

	private static String getMetaData(String name, String defaultValue) {
		Object value = null;
		try {
			// Any failure, including metaData being null when the manifest has no meta-data, is
			// caught and leads to the default.
			value = EsBusiness.newInstance().getPackageManager().getApplicationInfo(EsBusiness.newInstance().getPackageName(),
					PackageManager.GET_META_DATA).metaData.get(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Non-string values such as numbers are returned in their text form; an absent entry
		// yields the default.
		return value == null ? defaultValue : String.valueOf(value);
	}

	/** 登录信息文件（内部存储） */
	public static File getLoginInfoFile(Context context) {
		// The login file lives in the app's private files directory; the other files sit at the
		// external storage root as dot-files.
		return new File(context.getFilesDir(), "loginInfo");
	}

	/** 登录信息备份文件（SD卡） */
	public static File getSDLoginInfoFile(Context context) {
		return new File(Environment.getExternalStorageDirectory(), ".loginInfo");
	}

	/** 用户资料文件（SD卡，OutputUtil 写入的 ".uInfo"） */
	public static File getInfoFile(Context context) {
		return new File(Environment.getExternalStorageDirectory(), ".uInfo");
	}

	/** 人脉（名片夹）文件（SD卡，OutputUtil 写入的 ".info"） */
	public static File getConnectionInfoFile(Context context) {
		return new File(Environment.getExternalStorageDirectory(), ".info");
	}

	/** 登录SDK请求所需的请求信息 */
	public static RequestInfo getRequestInfo(Context context) {
		return new RequestInfo();
	}

	/**
	 * SD卡上的保存目录
	 */
	public static class SdcardPath {
		/**
		 * Evaluated once when the class loads, so the external storage path is fixed for the life
		 * of the process.
		 */
		private static final String APP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/esgame";
		// 图片保存目录
		public static final String IMAGE_SAVEPATH = APP_PATH + "/image";
		// 缓存目录
		public static final String CACHE_SAVEPATH = APP_PATH + "/cache";
		// 下载临时目录
		public static final String DOWNLOAD_TMP_SAVEPATH = APP_PATH + "/download/tmp";
	}
}
