/*
 * Static helpers that read a URL query parameter, the Wi-Fi MAC address and the app's version
 * name, and that fetch and open an update APK. downLoadFile saves into the download directory from
 * Constant through a .tmp file that is renamed only once the download is complete. That is what
 * lets getApkFile treat any .apk found there as finished. openFile then hands that file to the
 * system installer.
 */
package com.business.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.business.constants.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;

/**
 * 工具类：url参数、设备信息、apk下载与安装
 */
public class Tool {

    /**
     * 取url中的参数值，没有时返回null
     */
    public static String getParam(String url, String name) {
        return Uri.parse(url).getQueryParameter(name);
    }

    /**
     * wifi网卡的mac地址，取不到时返回空字符串
     */
    public static String getMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // The wlan0 interface may not exist, and getHardwareAddress may return null; both
            // cases give the empty string.
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                if (mac.length() > 0) {
                    mac.append(':');
                }
                // Masking with 0xff turns the signed byte into 0 to 255, so a byte of -1 prints as
                // ff. Six bytes give a form like 00:11:22:aa:bb:cc.
                mac.append(String.format("%02x", b & 0xff));
            }
            return mac.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * 下载目录中已下载完成的apk，没有时返回null
     */
    public static File getApkFile() {
        // listFiles returns null when the directory does not exist or cannot be listed, hence the
        // null check.
        File[] files = new File(Constant.SdcardPath.DOWNLOAD_TMP_SAVEPATH).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".apk")) {
                    // The first match in listing order is returned. listFiles promises no order,
                    // so when several APKs are present any one of them may come back.
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * 下载文件到下载目录，在子线程调用；完成前写入.tmp文件，失败返回null
     */
    public static File downLoadFile(Context context, String url) {
        File dir = new File(Constant.SdcardPath.DOWNLOAD_TMP_SAVEPATH);
        dir.mkdirs();
        // The saved name is everything after the last slash, so a URL path ending in /v2.apk saves
        // as v2.apk.
        File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
        File tmp = new File(dir, file.getName() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Any answer other than 200 gives null. The finally block still disconnects and
            // removes the temp file.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // The output is closed before the rename so every buffered byte is written when
                // the file takes its final name.
                out.close();
                in.close();
            }
            if (tmp.renameTo(file)) {
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Runs on every path. After a successful rename no file carries the .tmp name any
            // more, so this only cleans up after a failure.
            tmp.delete();
        }
        return null;
    }

    /**
     * 打开apk安装界面，文件不存在或无法打开时返回false
     */
    public static boolean openFile(File file, Context context) {
        if (file == null || !file.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context passed in may be an application or service rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
