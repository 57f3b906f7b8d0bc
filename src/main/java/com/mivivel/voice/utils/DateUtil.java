/*
 * Helpers for comparing, shifting and formatting dates and times. Comparisons copy Dates into
 * default-zone Calendars and combine the single-field Calendar checks, so isSameDay(Date, Date)
 * tests year, month and day of month together. Formatters build a new SimpleDateFormat per call.
 * Many fix Locale.UK so digits and names do not change with the device language, and two fall back
 * to yyyy_MM_dd_HH_mm when the pattern is rejected.
 */
package com.mivivel.voice.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    public static final String WEEK = "EEEE";
    public static final String yyyy_MM_dd = "yyyy-MM-dd";
    public static final String yyyy_MM_dd_HH_mm_ss = "yyyy年MM月dd日 HH:mm:ss";
    public static final String yyyy_MM_dd_HH_mm = "yyyy-MM-dd HH:mm";
    /**
     * hh is 12-hour with no AM/PM marker; pair it with AmOrPm or isAm when the half of the day
     * matters.
     */
    public static final String TIME_FORMAT_STRING_12 = "hh:mm";
    public static final String TIME_FORMAT_STRING_24 = "HH:mm";

    public static final int DAY = 1;
    public static final int MONTH = 2;
    public static final int YEAR = 3;

    /**
     * Milliseconds in one day: 24 * 60 * 60 * 1000.
     */
    public static final long DAY_TIME = 86400000;


    /**
     * 是否是同一天
     *
     * @param date1 date1
     * @param date2 date2
     * @return boolean
     */
    public static boolean isSameDay(Date date1, Date date2) {
        Calendar calDateA = Calendar.getInstance();
        Calendar calDateB = Calendar.getInstance();
        calDateA.setTime(date1);
        calDateB.setTime(date2);
        // Year and month must also match, because the Calendar overload compares only the day of
        // month.
        return isYear(calDateA, calDateB) && isMonth(calDateA, calDateB) && isSameDay(calDateA, calDateB);
    }

    /**
     * 是否是同一月份
     *
     * @param date1 date1
     * @param date2 date2
     * @return boolean
     */
    public static boolean isMonth(Date date1, Date date2) {
        Calendar calDateA = Calendar.getInstance();
        Calendar calDateB = Calendar.getInstance();
        calDateA.setTime(date1);
        calDateB.setTime(date2);
        return isYear(calDateA, calDateB) && isMonth(calDateA, calDateB);
    }




    /**
     * 是否是同一年份
     *
     * @param date1 date1
     * @param date2 date2
     * @return boolean
     */
    public static boolean isYear(Date date1, Date date2) {
        Calendar calDateA = Calendar.getInstance();
        Calendar calDateB = Calendar.getInstance();
        calDateA.setTime(date1);
        calDateB.setTime(date2);
        return isYear(calDateA, calDateB);
    }

    public static boolean isYear(Calendar calendarA, Calendar calendarB) {
        return calendarA.get(Calendar.YEAR) == calendarB.get(Calendar.YEAR);
    }

    /**
     * Compares only the month field, so the same month in different years matches; combine it with
     * isYear.
     */
    public static boolean isMonth(Calendar calendarA, Calendar calendarB) {
        return calendarA.get(Calendar.MONTH) == calendarB.get(Calendar.MONTH);
    }

    /**
     * Compares only DAY_OF_MONTH, so the 5th of two different months matches.
     */
    public static boolean isSameDay(Calendar calendarA, Calendar calendarB) {
        return calendarA.get(Calendar.DAY_OF_MONTH) == calendarB.get(Calendar.DAY_OF_MONTH);
    }







    /**
     * Returns Calendar.AM (0) or Calendar.PM (1) for the current time in the default zone.
     */
    public static int AmOrPm() {
        Calendar cal = new GregorianCalendar();
        return cal.get(Calendar.AM_PM);
    }


    /**
     * desc 指定日期向后若干天那一天的零点
     *
     * @param aDate aDate
     * @param days  days
     */
    public static Date getAfterDay(Date aDate, int days) {
        // add carries over month and year boundaries, and negative days move backwards. The result
        // is then truncated to 00:00:00.000.
        Calendar canlendar = Calendar.getInstance();
        canlendar.setTime(aDate);
        canlendar.add(Calendar.DATE, days);
        Calendar calendar = getDayStart(canlendar);
        return calendar.getTime();
    }

    /**
     * desc 将 Calendar 的时间设为当天零点
     *
     * @param ca ca
     * @return Calendar
     */
    public static Calendar getDayStart(Calendar ca) {
        ca.set(Calendar.YEAR, ca.get(Calendar.YEAR));
        ca.set(Calendar.MONTH, ca.get(Calendar.MONTH));
        ca.set(Calendar.DAY_OF_MONTH, ca.get(Calendar.DAY_OF_MONTH));
        // The minimums of these fields are 0, so the time becomes midnight in the calendar's zone.
        // The passed Calendar is modified and returned, not copied.
        ca.set(Calendar.HOUR_OF_DAY, ca.getMinimum(Calendar.HOUR_OF_DAY));
        ca.set(Calendar.MINUTE, ca.getMinimum(Calendar.MINUTE));
        ca.set(Calendar.SECOND, ca.getMinimum(Calendar.SECOND));
        ca.set(Calendar.MILLISECOND, ca.getMinimum(Calendar.MILLISECOND));
        return ca;
    }


    /**
     * desc 时间戳按传入格式转成字符串，格式无效时使用 yyyy-MM-dd HH:mm
     *
     * @param stamp  stamp
     * @param format format
     * @return string
     */
    public static String dateFormat(long stamp, String format) {
        SimpleDateFormat simpleDateFormat = null;
        try {
            // An invalid pattern makes the constructor throw IllegalArgumentException and a null
            // one throws NullPointerException; both fall back to yyyy_MM_dd_HH_mm.
            simpleDateFormat = new SimpleDateFormat(format, Locale.UK);
        } catch (Exception e) {
            simpleDateFormat = new SimpleDateFormat(yyyy_MM_dd_HH_mm, Locale.UK);
        }
        return simpleDateFormat.format(new Date(stamp));
    }

    /**
     * 时间戳按传入格式转成字符串，前面加从左到右标记
     *
     * @param stamp stamp
     * @return string
     */
    public static String timeStampToShortString(long stamp, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.UK);
        // U+200E is the left-to-right mark, which keeps the digits in order inside right-to-left
        // text. There is no fallback here, so an invalid format throws.
        return "\u200e" + simpleDateFormat.format(new Date(stamp));
    }


    public static String getSystemDate(String format) {
        Date today = new Date();
        SimpleDateFormat formatter;
        try {
            // Uses the default locale, unlike the UK-locale helpers, and returns an empty string
            // instead of a fallback pattern.
            formatter = new SimpleDateFormat(format);
        } catch (Exception e) {
            return "";
        }
        return formatter.format(today);
    }

    /**
     * desc 本地时区使用 当前时间 取决于时区的变化
     *
     * @param datePattern datePattern
     * @return string
     */
    public static String getCurrentTimeByFormatString(String datePattern) {
        SimpleDateFormat simpleDateFormat = null;
        try {
            // Same fallback rule as dateFormat, applied to the current time.
            simpleDateFormat = new SimpleDateFormat(datePattern, Locale.UK);
        } catch (Exception e) {
            simpleDateFormat = new SimpleDateFormat(yyyy_MM_dd_HH_mm, Locale.UK);
        }
        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }


    /**
     * desc 获取当前时间，24小时模式 yyyy-MM-dd HH:mm:ss
     *
     * @return String
     */
    public static String getCurrentTime() {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.UK);
        return sdf.format(new Date());
    }


    /**
     * desc 返回 yyyy-MM-dd 形式的当前日期，使用默认时区
     *
     * @return String
     */
    public static String getCurrentDay() {
        try {
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(yyyy_MM_dd, Locale.UK);
            TimeZone timeZone = TimeZone.getDefault();
            //Setting timezone
            simpleDateFormat.setTimeZone(timeZone);
            return simpleDateFormat.format(date);
        } catch (Exception e) {

            e.printStackTrace();
            return "";
        }
    }


    /**
     * desc 格式化传入的秒，得到 MM:SS 或 HH:MM:SS 的格式，前面加从左到右标记
     *
     * @param second second
     * @return string
     */
    public static String formatSecondsToHMS(long second) {
        // Negative input is clamped to 0. For example, 3725 s gives hour 1, remainder 125, minute
        // 2 and second 5, so "01:02:05"; 125 s gives "02:05" because the hour part is dropped when
        // it is zero.
        second = Math.max(0L, second);
        final long hour = second / 3600;
        int secondMdHour = (int) (second % 3600);
        final long minute = secondMdHour / 60;
        long lastSecond = secondMdHour % 60;
        String minuteAndSs;
        if (hour == 0) {
            minuteAndSs = String.format(Locale.UK, "%02d:%02d", minute, lastSecond);
        } else {
            minuteAndSs = String.format(Locale.UK, "%02d:%02d:%02d", hour, minute, lastSecond);
        }
        return "\u200e" + minuteAndSs;
    }


    public static String is_24(Context context) {
        // Returns the raw system setting string, which may be null when it was never set; is24Hour
        // returns a boolean instead.
        return Settings.System.getString(
                context.getContentResolver(), Settings.System.TIME_12_24);
    }

    /**
     * 获取时间，与系统设置有关， 不同地区可能 为12小时制或者 24 小时制度
     *
     * @param context context
     * @return string
     */
    public static String getLocalTime(Context context) {
        // The pattern follows the user's 12/24-hour setting and locale, so the output shape varies
        // by device.
        return android.text.format.DateFormat.getTimeFormat(context).format(new Date());
    }


    /**
     * desc 系统时间设置是否为24小时制
     *
     * @param context context
     * @return boolean
     */
    public static boolean is24Hour(Context context) {
        return android.text.format.DateFormat.is24HourFormat(context);
    }


    public static long getTimestamp() {
        // Seconds since the epoch, truncated by integer division.
        long seconds = System.currentTimeMillis() / 1000;
        return seconds;
    }


    public static boolean isAm(Date date) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        int systemAmPm = cal.get(Calendar.AM_PM);
        return Calendar.AM == systemAmPm;
    }


    public static String formatByLocal(Context c, Date date, String format) {
        // Month and weekday names come from the configuration locale, while the pattern itself is
        // built with the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Resources resources = c.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(locale);
        simpleDateFormat.setDateFormatSymbols(dateFormatSymbols);
        return simpleDateFormat.format(date);
    }




    public static int getFormatDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Encodes the current date as a yyyyMMdd integer; MONTH is zero-based, hence the + 1
        // above.
        return day + month * 100 + year * 10000;

    }


    public static String getNowMonthDay() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd", Locale.UK);
        return simpleDateFormat.format(new Date());
    }


}
