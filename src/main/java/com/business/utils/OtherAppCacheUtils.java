/*
 * Scans installed non-system apps for their cache, data and code sizes and clears app caches,
 * reaching hidden PackageManager methods by reflection. getAllPkgInfo resets the results and, on a
 * background thread, asks for each app's sizes through getApp. Replies arrive in QueryPkgSize,
 * which adds apps with cache to appInfos and to totalCacheSize under a lock on appInfos. The
 * listener must be set before getAllPkgInfo, which calls it without a null check. The clear
 * methods report through ClearPkgCache, which posts the last scan's total to the caller's Handler.
 */
package com.business.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.business.model.ApplicationCacheInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 清理其它应用的缓存
 */
public class OtherAppCacheUtils {
	private PackageManager pm;// 包管理者对象
	/**
	 * Shared between the scan thread and the size callbacks; every read or write of it happens
	 * while holding its own monitor.
	 */
	private List<ApplicationCacheInfo> appInfos;// 用来装所有已安装应用程序的包信息

	/**
	 * 为了得到一个总的缓存大小
	 */
	private volatile long totalCacheSize = 0;
	/**
	 * getPkg is called on the background thread once per scanned app, and getAllPkg on the main
	 * thread once the loop ends.
	 */
	private OnQueryPkgListener onQueryPkgListener;

	public void setOnQueryPkgListener(OnQueryPkgListener listener) {
		this.onQueryPkgListener = listener;
	}

	public interface OnQueryPkgListener {

		public void getAllPkg(List<ApplicationCacheInfo> cacheInfoList);
		public void getPkg(String pkgName);
	}

	/**
	 * 初始化包管理者对象和应用程序信息的集合
	 * 
	 * @param context
	 */
	public OtherAppCacheUtils(Context context) {
		super();
		this.pm = context.getPackageManager();// 初始化包管理者对象
		appInfos = new ArrayList<ApplicationCacheInfo>();// 初始化应用程序信息的集合
	}

	/**
	 * 清理所有应用缓存，刷新UI
	 * 
	 */
	public void clearAllCache(Handler handler) {
		{
			// public abstract void freeStorageAndNotify(long freeStorageSize,
			// IPackageDataObserverobserver)
			// 第一个参数给的是一个很大的数据值,其实是想要清理手机的所有空间
			// 第二个参数给的是一个回调函数
			try {
				Method m = pm.getClass().getMethod("freeStorageAndNotify",
						long.class, IPackageDataObserver.class);
				// The amount requested is Integer.MAX_VALUE bytes, about 2 GiB; a reflection
				// failure is only printed, and the Handler then gets no message.
				m.invoke(pm, 2147483647L, new ClearPkgCache(handler));
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 清理指定包名的应用程序缓存
	 * 
	 * @param pkgName
	 *            :要清理缓存的包名
	 */
	public void clearCacheForPkgName(String pkgName, Handler handler) {
		try {
			Method m = pm.getClass().getMethod("deleteApplicationCacheFiles",
					String.class, IPackageDataObserver.class);
			m.invoke(pm, pkgName, new ClearPkgCache(handler));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清理缓存的aidl 接口的实现
	 * 
	 */
	@SuppressLint("NewApi")
	class ClearPkgCache extends IPackageDataObserver.Stub {

		private Handler handler;

		public ClearPkgCache(Handler handler) {
			this.handler = handler;
		}

		/**
		 * Sends message 18 whether or not succeeded is true. The size sent is totalCacheSize as
		 * left by the latest scan, and is 0 if no scan has run.
		 */
		@Override
		public void onRemoveCompleted(String packageName, boolean succeeded)
				throws RemoteException {
			Log.d("清理缓存成功？", "" + succeeded);
			// 把总的缓存大小发给Handler，通知UI清理完成
			Message msg = handler.obtainMessage();
			msg.what = 18;
			String totalSize = Format.changeByteFormat(totalCacheSize);
			msg.obj = totalSize;
			handler.sendMessage(msg);
		}

	}

	/**
	 * 得到系统已安装应用程序的包信息
	 * 要遍历所有安装了的应用程序，需要使用异步任务来完成
	 */
	public void getAllPkgInfo() {
		new AsyncTask<Void, Void, List<ApplicationCacheInfo>>() {

			@Override
			protected List<ApplicationCacheInfo> doInBackground(Void... params) {
				// Results and the cache total from the previous scan are dropped. Entries are added
				// later by QueryPkgSize callbacks on binder threads, not in this loop.
				synchronized (appInfos) {
					appInfos.clear();
					totalCacheSize = 0;
				}
				// 获取系统安装的所有应用程序的包信息，包括已卸载但保留数据的应用
				List<ApplicationInfo> applicationInfos = pm.getInstalledApplications(PackageManager.GET_ACTIVITIES | PackageManager.GET_UNINSTALLED_PACKAGES);
				for (int index = 0; index < applicationInfos.size(); index++) {
					// 判断当前应用程序是否是系统的应用程序，如果是就不需要我们进行缓存的扫描
					if ((applicationInfos.get(index).flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
						// 非系统应用程序才需要扫描缓存
						getApp(applicationInfos.get(index).packageName,
								applicationInfos.get(index));
						//这里可以更新UI界面
						onQueryPkgListener.getPkg(""+applicationInfos.get(index).loadLabel(pm));
						// Pauses 50 ms per scanned app, so 40 non-system apps take at least 2
						// seconds; an interrupt is only printed and the loop goes on.
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				synchronized (appInfos) {
					// The copy is made under the lock and holds only the replies received by this
					// point.
					return new ArrayList<ApplicationCacheInfo>(appInfos);
				}
			}

			protected void onPostExecute(List<ApplicationCacheInfo> result) {
				// Runs on the main thread and passes the copy doInBackground made, which size
				// replies arriving later don't change.
				onQueryPkgListener.getAllPkg(result);
				// 更新UI
			};
		}.execute();
	}

	/**
	 * Asks for one package's sizes; the answer comes back later to a QueryPkgSize holding
	 * applicationInfo, so this returns before any entry is added.
	 */
	private void getApp(String packagename, ApplicationInfo applicationInfo) {
		try {
			// public abstract void getPackageSizeInfo(String packageName, int
			// userHandle,IPackageStatsObserver observer)
			Method method = pm.getClass().getMethod("getPackageSizeInfo",
					String.class, int.class, IPackageStatsObserver.class);
			// Dividing the process uid by 100000 gives the Android user id, e.g. uid 1010123 gives
			// user 10 and uid 10123 gives user 0.
			method.invoke(pm, packagename, android.os.Process.myUid() / 100000,
					new QueryPkgSize(applicationInfo));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			android.util.Log.e("异常", "没有找到方法");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			android.util.Log.e("异常", "IllegalAccessException");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			android.util.Log.e("异常", "IllegalArgumentException");
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			android.util.Log.e("异常", "InvocationTargetException");
		}
	}

	// 查询包大小的远程服务对应的桩 IPackageStatsObserver
	private class QueryPkgSize extends IPackageStatsObserver.Stub {

		private ApplicationInfo applicationInfo;

		public QueryPkgSize(ApplicationInfo applicationInfo) {
			this.applicationInfo = applicationInfo;
		}

		/**
		 * Label and icon load on the callback thread. The total is cache plus data plus code, e.g.
		 * 2,000 + 10,000 + 5,000 bytes gives 17,000; an app with zero cache adds neither an entry
		 * nor size.
		 */
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
				throws RemoteException {
			ApplicationCacheInfo appInfo = new ApplicationCacheInfo();
			appInfo.setAppLable(applicationInfo.loadLabel(pm) + "");
			appInfo.setAppIcon(applicationInfo.loadIcon(pm));
			String pkgName = applicationInfo.packageName;

			appInfo.setAppPackageName(pkgName);
			// 在这3个变量当中，缓存和数据是可变的，而应用程序是固定的
			long cacheSize = pStats.cacheSize;
			long dataSize = pStats.dataSize;
			long codeSize = pStats.codeSize;

			appInfo.setCacheSize(cacheSize);
			appInfo.setDataSize(dataSize);
			appInfo.setAppSize(codeSize);
			appInfo.setTotalSize(cacheSize + dataSize + codeSize);
			// 有缓存的应用才累计缓存大小并添加到集合中
			if (appInfo.getCacheSize() != 0) {
				// Entry and total change under the same lock as the reset in doInBackground, so a
				// reply can't land between clearing the list and zeroing the total.
				synchronized (appInfos) {
					totalCacheSize += appInfo.getCacheSize();
					appInfos.add(appInfo);
				}
			}
		}
	}
}
