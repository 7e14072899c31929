package com.business.utils;

import android.os.Environment;

/*
 * 配置类
 */
public class Configure {

	// 屏幕信息
	public static int screenHeight = 0;
	public static int screenWidth = 0;
	/**
	 * The screen values stay zero until startup code sets them.
	 */
	public static float screenDensity = 0.0F;
	
	//断点续传记录
	public static int curentPage = 0;
	public static int removeItem = 0;

	// SD卡状态
	private static boolean isSdCard = false;

	// sd卡路径
	public static String sdCardPath = "mnt/sdcard";

	// 缓存目录
	public static String sdCardCachePath = "mnt/sdcard/esgame/cache";

	// 图片保存目录
	public static String sdCardImagePath = "mnt/sdcard/esgame/EasouVideo";

	// 分享图片保存目录
	public static String sdCardShareImagePath = "mnt/sdcard/esgame/Share";

	// 下载目录
	public static String sdCardDownloadPath = "mnt/sdcard/esgame/download";

	// 应用广告显示图片缓存目录
	public static String sdCardAppAdPath = "mnt/sdcard/esgame/appad";
	// 最低1G内存
	public static long baseMemory = 1 * 1024 * 1024 * 1024L;

	// 当前模式 1：宽带模式 2：2G模式
	public static int Mode = 2;
	
	//记录 SD卡空间是否足够
	public static boolean hasMemory = false;

	/**
	 * 判断SD卡是否挂载
	 * @return true/false
	 */
	public static boolean isSdCard() {
		// Every call refreshes the stored flag.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			isSdCard = true;
		} else {
			isSdCard = false;
		}
		return isSdCard;
	}

	
}
