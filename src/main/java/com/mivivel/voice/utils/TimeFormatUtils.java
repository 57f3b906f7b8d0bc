/*
 * Formats durations, the current time and timestamps as strings, fixing Locale.UK so digits stay
 * Latin. Display strings are prefixed with a left-to-right mark so they render in order inside
 * right-to-left layouts. It also returns the current day as a yyyyMMdd integer and the current
 * epoch seconds.
 */
package com.mivivel.voice.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtils {

    /**
     * Negative input clamps to 0. For example, 3725 gives 1 h, 2 min, 5 s, shown as "01:02:05",
     * and 125 gives "02:05". Hours are not capped, so they can exceed two digits.
     */
    public static String formatDuration(long seconds) {
        long secondsLong = Math.max(0, seconds);
        long hours = secondsLong / 3600;
        long minutes = (secondsLong % 3600) / 60;
        long secondsLeft = secondsLong % 60;
        // \u200E 是从左到右标记
        String textDir = "\u200E";
        if (hours == 0) {
            return textDir + String.format(Locale.UK, "%02d:%02d", minutes, secondsLeft);
        }
        return textDir + String.format(Locale.UK, "%02d:%02d:%02d", hours, minutes, secondsLeft);
    }


    /**
     * 获取当前时间并格式化为指定的字符串格式
     *
     * @return 格式化后的时间字符串
     */
    public static String getCurrentDateTime() {
        // 定义日期时间格式
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.UK);

        // 获取当前时间
        Date currentDate = new Date();

        // 返回格式化后的时间字符串
        return dateFormat.format(currentDate);
    }

    /**
     * An invalid or null pattern throws inside the try and falls back to "yyyy-MM-dd HH:mm".
     */
    public static String formatCurrentTime(String dateFormat) {
        SimpleDateFormat formatter = null;
        try {
            formatter = new SimpleDateFormat(dateFormat, Locale.UK);
        } catch (Exception exception) {
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.UK);
        }

        // 返回当前时间的格式化字符串
        return formatter.format(Calendar.getInstance().getTime());
    }

    /**
     * Adds 1 because Calendar months start at 0. Month 3 and day 5 give the last four digits 0305,
     * so the integers sort in date order.
     */
    public static int getTodayDateInt() {
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1; // 月份是从0开始的
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // 将年月日格式化为整型 (YYYYMMDD)
        return year * 10000 + month * 100 + day;
    }

    /**
     * Integer division drops the milliseconds rather than rounding them.
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }



    /**
     * timestamp is in milliseconds since the epoch. Unlike formatCurrentTime, an invalid pattern
     * throws here with no fallback.
     */
    public static String formatTimestamp(long timestamp, String outputFormat) {
        // 创建 SimpleDateFormat 对象，用于定义输出格式
        SimpleDateFormat sdf = new SimpleDateFormat(outputFormat, Locale.UK);

        // 将时间戳转换为 Date 对象
        Date date = new Date(timestamp);

        // 使用 SimpleDateFormat 对象格式化日期
        return "\u200E"+sdf.format(date);
    }

}
