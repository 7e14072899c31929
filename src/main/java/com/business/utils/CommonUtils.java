/*
 * Static checks on user input strings, each one a single pass or one precompiled regex. uniLength
 * and isHalfChar throw NullPointerException on null, while isMobileNum returns false.
 */
package com.business.utils;

import java.util.regex.Pattern;

/**
 * 输入校验工具
 */
public class CommonUtils {

    /**
     * Needs exactly 11 digits, a leading 1 and a second digit from 3 to 9: 13812345678 matches,
     * 12812345678 does not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    /**
     * 是否为11位手机号码
     */
    public static boolean isMobileNum(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }

    /**
     * 字符长度，ASCII以外的字符（如中文）按2位计算
     */
    public static int uniLength(String str) {
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            // For ab中 the sum is 1 + 1 + 2 = 4.
            length += str.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }

    /**
     * 是否不含全角字符（全角空格及全角符号、字母、数字）
     */
    public static boolean isHalfChar(String str) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\u3000' || (c >= '\uFF01' && c <= '\uFF5E')) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否含有中文字符
     */
    public static boolean hasChineseString(String str) {
        return CHINESE.matcher(str).find();
    }
}
