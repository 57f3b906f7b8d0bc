/*
 * Stores and checks unlock timestamps kept as strings in the date_preferencr preferences through
 * PreferencesUtil, and decides whether a stored time lies within a given number of hours before
 * now.
 */
package com.mivivel.voice.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoUnLockTimeUtils {
    public static final String CUR_TIME_DATE = "cur_time_date";

    public static final String DATE_PREFERENCR = "date_preferencr";

    public static String getCurUnlockTime(String time) {
        // The fixed default is returned when nothing has been stored for this argument.
        String s = PreferencesUtil.getPreferences(DATE_PREFERENCR, time, "2017-12-26 12:45:24");
        return s;
    }

    /**
     * Returns true when date is not later than now and at most hour hours earlier. A time 1.5
     * hours ago with hour 2 gives 1.5 <= 2, so true. Both strings must match "yyyy-M-d HH:mm:ss",
     * and a ParseException propagates to the caller.
     */
    public static boolean judgmentDate(Integer hour, String date) throws Exception {
        String curDate = DateUtil.getCurrentTime();
        DateFormat df = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        Date date1 = df.parse(date);
        Date date2 = df.parse(curDate);
        long diff = date2.getTime() - date1.getTime();
        if (diff < 0) {
            return false;
        }
        double v = diff * 1.0 / (1000 * 3600);
        if (v <= hour) {
            return true;
        }
        return false;
    }

    public static void setCurUnlockTime(String time) {
        PreferencesUtil.setPreferences(DATE_PREFERENCR, time, DateUtil.getCurrentTime());
    }
}
