/*
 * Small checks and formatting for strings from the server and for text views. setViewText relies
 * on isNull, so the literal text "null" also shows the default.
 */
package com.dalralio.musictherapy.utils;

import android.widget.TextView;

import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * 为null、空串或"null"（服务器的空值）时为true
     */
    public static boolean isNull(String str) {
        return str == null || str.length() == 0 || "null".equals(str);
    }

    /**
     * 为null或只含空白字符时为true
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * null转为""
     */
    public static String getStringValueEx(String str) {
        return str == null ? "" : str;
    }

    /**
     * 毫秒转为"mm:ss"，如 200000 → "03:20"
     */
    public static String GetsongTime(int ms) {
        // Milliseconds are truncated to whole seconds: 65432 gives 65 s, shown as "01:05". Minutes
        // are not capped at 59, so 6000000 gives "100:00".
        int totalSec = ms / 1000;
        // Locale.US keeps the digits ASCII whatever the device language.
        return String.format(Locale.US, "%02d:%02d", totalSec / 60, totalSec % 60);
    }

    /**
     * 设置文字，为空时显示默认值
     */
    public static void setViewText(TextView tv, String value, String defaultValue) {
        if (isNull(value)) {
            tv.setText(defaultValue);
        } else {
            tv.setText(value);
        }
    }
}
