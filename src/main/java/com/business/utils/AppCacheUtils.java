/*
 * Measures and deletes cache data: this app's internal and external cache folders, three SD card
 * paths from Constant.SdcardPath, two web cache folders, the ImageLoader caches and two WebView
 * databases. It can also size the caches of other installed apps. Static methods work from the
 * Context passed to each call, while the instance methods and the inner scan task use the
 * PackageManager held by the singleton. getAppAllCache totals the folders that clearAllCacheMaster
 * deletes and returns a formatted size; the ImageLoader caches and WebView databases are not
 * counted. getOtherAppInfo runs the scan of other apps in an AsyncTask.
 */
package com.business.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.business.constants.Constant;
import com.business.model.ApplicationCacheInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 清除缓存
 */
public class AppCacheUtils {

	/**
	 * Created lazily by getInstance and kept for the process; it holds the PackageManager of the
	 * first Context passed in.
	 */
	private static AppCacheUtils appCacheUtils;
	private PackageManager pm;
	/**
	 * Evaluated once, when the class is loaded; getOtherAppSdCaches appends a package folder and
	 * "cache" to this root.
	 */
	public static final String OTHER_SD_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/";

	private AppCacheUtils(Context context) {
		this.pm = context.getPackageManager();
	}

	/**
	 * After the first call the context argument is ignored and the existing instance is returned.
	 */
	public static AppCacheUtils getInstance(Context context) {
		if (appCacheUtils == null) {
			appCacheUtils = new AppCacheUtils(context);
		}
		return appCacheUtils;
	}

	/**
	 * 获取程序app的全部缓存 目前有内置缓存、SD卡缓存、网路图片缓存
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppAllCache(Context context) {
		// Returned unchanged when the total is not positive, for example when every folder is
		// empty.
		String appSizeStr = "0字节";
		File cacheDir = context.getCacheDir();
		// FROYO is the minimum SDK level passed to isMethodsCompat; the result is null when storage is
		// not mounted.
		File sdCacheDir = getSdCardCache(context, Build.VERSION_CODES.FROYO);
		File webFileCacheDir = new File(context.getFilesDir()
				.getAbsolutePath()
				+ "/webcache");
		File webCacheDir = new File(context.getCacheDir()
				.getAbsolutePath()
				+ "/webviewCache");

		long appSize = EsFileHelper
				.getFolderSize(cacheDir)
				+ EsFileHelper
						.getFolderSize(Constant.SdcardPath.IMAGE_SAVEPATH)
				+ EsFileHelper
						.getFolderSize(Constant.SdcardPath.CACHE_SAVEPATH)
				+ EsFileHelper
						.getFolderSize(Constant.SdcardPath.DOWNLOAD_TMP_SAVEPATH)
				+ EsFileHelper.getFolderSize(webFileCacheDir)
				+ EsFileHelper.getFolderSize(webCacheDir)
				+ EsFileHelper.getFolderSize(sdCacheDir);

		// Only a positive byte total goes through Format.changeByteFormat for display.
		if (appSize > 0) {
			appSizeStr = Format.changeByteFormat(appSize);
		}
		return appSizeStr;
	}

	/**
	 * 扫描其他应用的垃圾
	 */
	public void getOtherAppInfo(Handler handler) {
		// A new task is built on every call because an AsyncTask instance can run execute only
		// once.
		GetAppsAsync appsAsync = new GetAppsAsync(handler);
		appsAsync.execute();
	}

	/**
	 * 获取指定应用的SD卡缓存路径
	 * 
	 * @param packageName
	 * @return
	 */
	public File getOtherAppSdCaches(String packageName) {
		File file = null;
		// Returns null when the SDK is below FROYO or external storage is not mounted, so callers
		// must accept null.
		if (isMethodsCompat(Build.VERSION_CODES.FROYO)) {
			if (Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED)) {
				file = new File(OTHER_SD_DIR + File.separator + packageName,
						"cache");
			}
		}
		return file;
	}

	/**
	 * 获取应用数据目录下的指定子目录
	 * 
	 * @param dataDir
	 * @return
	 */
	public File getOtherAppCaches(String dataDir, String cacheName) {
		// The scan passes ApplicationInfo.dataDir here.
		return new File(dataDir, cacheName);
	}

	/**
	 * 正式计算指定应用的缓存大小
	 * 
	 * @param dataDir
	 */
	public String getAppAllCacheSizes(String dataDir) {

		File cacheDir = getOtherAppCaches(dataDir, "cache");
		File fileDir = getOtherAppCaches(dataDir, "files");
		// dataDir "/data/data/com.example" gives the substring "/com.example", which names the
		// package folder under OTHER_SD_DIR.
		File sdCacheDir = getOtherAppSdCaches(dataDir
				.substring(dataDir.lastIndexOf("/")));
		File webFileCacheDir = new File(cacheDir + "/webcache");
		File webCacheDir = new File(fileDir + "/webviewCache");

		long appSize = EsFileHelper.getFolderSize(cacheDir)
				+ EsFileHelper.getFolderSize(webFileCacheDir)
				+ EsFileHelper.getFolderSize(webCacheDir)
				+ EsFileHelper.getFolderSize(sdCacheDir);

		// Unlike getAppAllCache, this returns the raw decimal total, for example "2048", with no
		// unit formatting.
		return appSize + "";
	}

	/**
	 * 清除应用的全部缓存
	 * 
	 * @param context
	 */
	public static void clearAllCacheMaster(Context context) {
		// Deletes the external cache, the internal cache, the SD paths, the ImageLoader disk and
		// memory caches, and then the web caches; nothing is measured or returned.
		delOuterCache(context);
		delMyCache(context);
		// 删除SD卡的Cache
		delSdCardCache();
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
		delWebCache(context);
	}

	/**
	 * 清理webView缓存
	 * 
	 * @param context
	 */
	public static void delWebCache(Context context) {
		// Context.deleteDatabase removes each named database from the app's database folder and
		// returns false when the database is absent.
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
		File webFileCacheDir = new File(context.getFilesDir()
				.getAbsolutePath()
				+ "/webcache");
		File webCacheDir = new File(context.getCacheDir()
				.getAbsolutePath()
				+ "/webviewCache");
		EsFileHelper.deleteByDir(webFileCacheDir);
		EsFileHelper.deleteByDir(webCacheDir);
	}

	public void clearCacheMaster(String packageName) {
	}

	/*
	 * 删除应用的外部cache缓存
	 */
	public static void delOuterCache(Context context) {
		// mCacheDir is null when storage is unmounted, and it is passed straight to deleteByDir.
		File mCacheDir = getSdCardCache(context, Build.VERSION_CODES.FROYO);
		EsFileHelper.deleteByDir(mCacheDir);
	}

	/*
	 * 删除SD卡的文件缓存
	 */
	public static void delSdCardCache() {
		EsFileHelper.deleteByDir(new File(
				Constant.SdcardPath.IMAGE_SAVEPATH));
		EsFileHelper.deleteByDir(new File(
				Constant.SdcardPath.CACHE_SAVEPATH));
		EsFileHelper.deleteByDir(new File(
				Constant.SdcardPath.DOWNLOAD_TMP_SAVEPATH));
	}

	/*
	 * 删除应用cache的文件缓存
	 */
	public static void delMyCache(Context context) {
		EsFileHelper.deleteByDir(context.getCacheDir());
	}

	/*
	 * 删除应用的文件
	 */
	public static void delMyData(Context context) {
		EsFileHelper.deleteByDir(context.getFilesDir());
	}

	/**
	 * 清除databases下的所有数据库文件
	 */
	public static void cleanDatabases(Context context) {

		// Removes the whole databases folder, unlike cleanDatabaseByName, which deletes a single
		// named database through Context.
		EsFileHelper
				.deleteByDir(new File("/data/data/" + context.getPackageName() + "/databases"));
	}

	/**
	 * 清除本应用的shared_prefs目录下的系统配置文件
	 */
	public static void cleanSharedPreference(Context context) {
		// Only the files are removed; SharedPreferences objects already loaded in this process
		// keep their in-memory values.
		EsFileHelper.deleteByDir((new File("/data/data/" + context.getPackageName() + "/shared_prefs")));
	}

	/**
	 * 清除本应用指定的数据库
	 */
	public static void cleanDatabaseByName(Context context, String dbName) {
		context.deleteDatabase(dbName);
	}

	private static File getSdCardCache(Context context, int versionCode) {
		File sdCacheDir = null;
		// Both callers pass FROYO, so on any newer SDK only the mount state decides whether the
		// result is null.
		if (isMethodsCompat(versionCode)) {
			if (Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED)) {
				sdCacheDir = context.getExternalCacheDir();
			}
		}
		return sdCacheDir;
	}

	/**
	 * 判断手机的sdk版本是否达到指定版本
	 * 
	 * @param versionCode
	 * @return
	 */
	private static boolean isMethodsCompat(int versionCode) {
		// For example, SDK_INT 8 against FROYO (8) gives true.
		return Build.VERSION.SDK_INT >= versionCode;
	}

	/**
	 * 扩展类-获取已经安装的应用
	 * 
	 */
	class GetAppsAsync extends AsyncTask<Void, String, List<ApplicationCacheInfo>> {

		private Handler handler;
		private List<ApplicationCacheInfo> myApplicationInfos;

		public GetAppsAsync(Handler handler) {
			this.handler = handler;
			myApplicationInfos = new ArrayList<ApplicationCacheInfo>();
		}

		/**
		 * Runs on the background thread and uses the outer singleton's PackageManager, because
		 * this is a non-static inner class.
		 */
		@Override
		protected List<ApplicationCacheInfo> doInBackground(Void... params) {
			List<ApplicationInfo> applicationInfos = pm
					.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES
							| PackageManager.GET_ACTIVITIES);

			for (ApplicationInfo applicationInfo : applicationInfos) {
				// A nonzero AND with FLAG_SYSTEM marks a system app, and the loop skips it.
				if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
					ApplicationCacheInfo appInfo = new ApplicationCacheInfo();
					// The size string from getAppAllCacheSizes is logged through onProgressUpdate,
					// then the icon and label are loaded.
					onProgressUpdate(getAppAllCacheSizes(applicationInfo.dataDir));
					appInfo.setAppIcon(applicationInfo.loadIcon(pm));
					appInfo.setAppLable(applicationInfo.loadLabel(pm)
							.toString());
					Log.d("packageName", applicationInfo.dataDir);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// values[0] is the size string for one app.
			Log.d("应用大小：", values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(List<ApplicationCacheInfo> result) {
			super.onPostExecute(result);

		}
	}
}
