/*
 * Formats a byte count in binary 1024 steps with two decimals.
 */
package com.business.utils;

import java.text.DecimalFormat;

/**
 * 大小格式化
 */
public class Format {

    /**
     * 字节数转为字节/KB/MB/GB显示
     */
    public static String changeByteFormat(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // 1023 gives 1023字节, 1536 gives 1.50KB and 1048576 gives 1.00MB; negative sizes also take
        // this first branch.
        if (size < 1024) {
            return size + "字节";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
