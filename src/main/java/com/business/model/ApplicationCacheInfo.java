/*
 * Holds one installed app's cache details, filled in through setters, with the sizes kept as raw
 * byte counts rather than formatted text. totalSize is stored as given and is not computed here
 * from the cache, data and app sizes, so the caller must keep it consistent with them.
 */
package com.business.model;

import android.graphics.drawable.Drawable;

/**
 * 已安装应用的缓存信息：名称、图标、包名和各项大小（字节）。
 */
public class ApplicationCacheInfo {
	private String appLable;
	private Drawable appIcon;
	private String appPackageName;
	private long cacheSize;
	private long dataSize;
	private long appSize;
	private long totalSize;

	public void setAppLable(String appLable) {
		this.appLable = appLable;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public long getCacheSize() {
		return cacheSize;
	}

	public void setCacheSize(long cacheSize) {
		this.cacheSize = cacheSize;
	}

	public void setDataSize(long dataSize) {
		this.dataSize = dataSize;
	}

	public void setAppSize(long appSize) {
		this.appSize = appSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
}
