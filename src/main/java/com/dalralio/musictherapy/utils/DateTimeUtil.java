/*
 * Formats and parses dates with SimpleDateFormat in the China locale, turns second-based server
 * timestamps into display strings, names the weekday and counts whole days from a date to today.
 * Each formatting call builds its own SimpleDateFormat, so no formatter instance is shared between
 * callers or threads. The GetNowTime overloads and timemFormate pass their work on to GetDateStr
 * and transferLongToDate. daysBetween uses clearTime so that it compares calendar days rather than
 * exact times.
 */
package com.dalralio.musictherapy.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具
 */
public class DateTimeUtil {

    /**
     * The list starts at Sunday because Calendar.DAY_OF_WEEK numbers Sunday as 1 through Saturday
     * as 7.
     */
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * 按格式输出日期，date为null时返回""
     */
    public static String GetDateStr(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 按格式解析日期，解析失败返回null
     */
    public static Date strToDate(String str, String pattern) {
        if (str == null) {
            return null;
        }
        try {
            // Only ParseException becomes null; a null or malformed pattern is not caught here.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 毫秒时间按格式输出
     */
    public static String transferLongToDate(String pattern, long millSec) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millSec));
    }

    /**
     * 星期几，如"周三"
     */
    public static String getWeekStr(Date date) {
        if (date == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Subtracting 1 maps DAY_OF_WEEK onto the array; for example, Wednesday is 4 and returns
        // WEEK[3], "周三".
        return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm
     */
    public static String GetNowTime() {
        return GetNowTime("yyyy-MM-dd HH:mm");
    }

    public static String GetNowTime(String pattern) {
        return GetDateStr(new Date(), pattern);
    }

    /**
     * 服务器的时间戳（秒）转为 yyyy-MM-dd HH:mm；不是数字时原样返回
     */
    public static String timemFormate(String dateline) {
        if (StringUtils.isNull(dateline)) {
            return "";
        }
        try {
            // trim lets padded input such as " 120 " parse. The value is in seconds, so it is
            // multiplied by 1000 for the millisecond formatter.
            long sec = Long.parseLong(dateline.trim());
            return transferLongToDate("yyyy-MM-dd HH:mm", sec * 1000L);
        } catch (NumberFormatException e) {
            return dateline;
        }
    }

    /**
     * 从date到现在的天数，date为null时为0
     */
    public static int daysBetween(Date date) {
        if (date == null) {
            return 0;
        }
        Calendar from = Calendar.getInstance();
        from.setTime(date);
        clearTime(from);
        Calendar to = Calendar.getInstance();
        clearTime(to);
        // Both ends are set to midnight so only calendar dates count, and Math.round absorbs 23-
        // or 25-hour days at daylight-saving changes. A date late yesterday gives 1, and a future
        // date gives a negative count.
        return (int) Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / (24.0 * 3600 * 1000));
    }

    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }
}
