/*
 * Reports whether this is the first open on the current local calendar day. It compares today's
 * date string with the one last stored in private SharedPreferences and stores today's date
 * whenever they differ.
 */
package com.mivivel.voice.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DailyFirstOpenChecker {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Calling this also marks the day, so only the first call each day returns true and later
     * calls that day return false. The comparison is plain string equality, so any change of date,
     * including the clock moving backward, counts as a new day.
     */
    public static boolean checkAndMarkFirstOpenToday(Context context) {
        // 获取SharedPreferences的实例
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // 尝试从SharedPreferences中获取存储的日期字符串
        String savedDateStr = sharedPreferences.getString("dateKey", null);

        // 获取当前的日期字符串
        String todayStr = DATE_FORMAT.format(new Date());

        // 如果存储的日期与今天不同，或者存储的日期不存在（第一次运行）
        if (savedDateStr == null || !savedDateStr.equals(todayStr)) {
            // 存储今天的日期
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // apply writes to disk in the background, but the in-memory preferences update at
            // once, so the next call already sees today's date.
            editor.putString("dateKey", todayStr);
            editor.apply();

            // 返回true，因为今天是第一次打开
            return true;
        }

        // 如果存储的日期与今天相同，返回false
        return false;
    }
}
