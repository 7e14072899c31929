/*
 * Writes debug lines through Android's Log, gated by one process-wide flag; the one-argument form
 * uses the default tag.
 */
package com.business.exception;

import android.util.Log;

/**
 * 日志工具，setLog(false) 后不再输出
 */
public class Logger {

    private static final String TAG = "EsBusiness";

    private static boolean isLog = true;

    public static void setLog(boolean log) {
        isLog = log;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isLog) {
            // String.valueOf turns a null message into the text null instead of passing null on.
            Log.d(tag, String.valueOf(msg));
        }
    }
}
