/*
 * Stores the current time string under a key in the "date_preferencr" preferences, and tests how
 * many hours have passed since such a string.
 */
package com.mivivel.voice.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static void saveDate(String prefKey) {
        SessionUtils.putStringPref("date_preferencr", prefKey, TimeFormatUtils.getCurrentDateTime());
    }


    public static String getSavedDate(String prefKey) {
        return SessionUtils.getStringPref("date_preferencr", prefKey, "2017-12-26 12:45:24");
    }

    public static boolean isExpired(Integer expireHour, String startTime) throws Exception {
        boolean result = false;
        String nowDate = TimeFormatUtils.getCurrentDateTime();
        // Both strings must match this pattern or parse throws ParseException. With expireHour 1,
        // 90 minutes elapsed gives 1.5 hours, above the limit, so false; 30 minutes gives true; a
        // start after now gives false.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        Date startDate = sdf.parse(startTime);
        Date endDate = sdf.parse(nowDate);
        long delta = endDate.getTime() - startDate.getTime();
        if (delta < 0) {
            return result;
        }
        double hours = delta * 1.0 / (1000 * 60 * 60);
        if (hours > expireHour) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }
}
