/*
 * Static helpers over ActivityManager and PackageManager: a foreground check, launching an app by
 * package name, install and version checks, and formatting the current time. appIsUpdate reads the
 * installed version through getInstallApp, and isInstallAndNoUpdateApp combines isInstallApp with
 * appIsUpdate. DownCtrl declares two callbacks that nothing in this class calls.
 */
package com.business.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.business.app.EsBusiness;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils {


    public interface DownCtrl {

        void downErrorChangeToPauseShow();

        void changeDownSizeTextShow();
    }

    /**
     * 检测应用是否处于前台运行状态
     */
    public static boolean isAppOnForeground(Context context) {
        boolean flag = false;
        // The application context supplies both the service and the package name, so any Context
        // passed in gives the same answer.
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null; the method then reports false.
        if (appProcesses == null)
            return flag;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Both conditions must hold, so a process named "pkg:remote" or one of this package at
            // lower importance does not count.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 通过包名打开应用，如果没有安装，提示未找到此应用
     *
     * @param pkgName 包名
     */
    public static void openApp(Context context, String pkgName) {
        PackageManager pManager = context.getPackageManager();
        // A null launch intent means the package is missing or has no launcher activity; a toast
        // is shown instead.
        Intent intent = pManager.getLaunchIntentForPackage(pkgName);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            EsBusiness.newInstance().showToast("没有找到此应用");
        }
    }


    /**
     * 检查应用是否已经安装
     *
     * @param context
     * @param pkgName 包名
     * @return
     */
    public static boolean isInstallApp(Context context, String pkgName) {
        boolean isInstall = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flags 0 ask for no extra data; only the NameNotFoundException signals that the
            // package is absent.
            packageManager.getApplicationInfo(pkgName, 0);
            isInstall = true;
        } catch (PackageManager.NameNotFoundException e) {
            // 抛出找不到的异常，说明未安装
            isInstall = false;
        }
        return isInstall;
    }

    /**
     * 检查应用是否已经安装并且不需要更新
     *
     * @param context
     * @param gameName 包名
     * @param gameVersion 服务器版本
     * @return
     */
    public static boolean isInstallAndNoUpdateApp(Context context, String gameName, String gameVersion) {
        // For example, installed "1.2" with server "1.3" makes appIsUpdate true, so the result is
        // false.
        if (isInstallApp(context, gameName) && !appIsUpdate(context, gameName, gameVersion)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 得到本地安装的app信息
     *
     * @param context
     * @param pkgName 包名
     */
    public static PackageInfo getInstallApp(Context context, String pkgName) {
        PackageInfo gameInfo = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            gameInfo = packageManager.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            gameInfo = null;
        }
        return gameInfo;
    }

    /**
     * 判断应用是否要更新
     * 判断方法：当前应用的版本名称是否与 仓库中的版本名称相同.如果不同既需要更新
     *
     * @param forJudgingVersion 服务器的版本
     * @return 是否需要更新
     */
    public static boolean appIsUpdate(Context context, String pkgName, String forJudgingVersion) {
        // A package that is not installed yields false here, so this alone can't tell an absent
        // app from an up-to-date one.
        boolean isUpdate = false;
        PackageInfo gameInfo = getInstallApp(context, pkgName);
        if (gameInfo != null) {
            // The comparison is exact string equality, so "1.2" against "1.2.0", or a newer
            // installed version, still counts as needing an update.
            if (!gameInfo.versionName.equals(forJudgingVersion)) {
                isUpdate = true;
                System.out.println("forJudgingVersion = " + forJudgingVersion + "  gameVersion = " + gameInfo.versionName);
            } else {
                isUpdate = false;
            }
        }
        return isUpdate;
    }

    /**
     * 获得当前时间
     *
     * @param pattern 时间格式
     * @return String 时间字符串
     */
    public static String getCurrentTime(String pattern) {
        Date date = new Date();
        // A new formatter is built per call; an invalid pattern makes SimpleDateFormat throw
        // IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(date);
    }


    public static String getCurrentTime() {
        // The default pattern has two spaces between the date part and the time part.
        return getCurrentTime("yyyy-MM-dd  HH:mm:ss");
    }


}
