/*
 * Turns a recorded clip's duration, path and display name into a new voice item. It also formats
 * millisecond durations as zero-padded clock text, using two or three fields depending on length.
 */
package com.mivivel.voice.business.selfmade.presenter;

import android.content.Context;

import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.business.selfmade.bean.MadeVoiceItem;

import java.text.DecimalFormat;

public class SelfMadePresenter implements BasePresenter {
    private Context context;

    public SelfMadePresenter(Context context) {
        this.context = context;
    }

    /**
     * Pads each field to at least two digits, so 5 becomes "05" while 123 stays "123".
     */
    private static final DecimalFormat TWO_DIGIT_FORMAT = new DecimalFormat("00");

    /**
     * 根据时长动态格式化
     * 不足 1 小时：返回 mm:ss（如 "05:20"）
     * 大于等于 1 小时：返回 hh:mm:ss（如 "01:05:02"）
     */
    public static String formatDurationDynamically(long durationMs) {
        // Integer division drops sub-second parts: 3,902,999 ms becomes 3902 s, which splits into
        // 1 h, 5 min and 2 s and returns "01:05:02".
        long totalSeconds = durationMs / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        if (hours > 0) {
            // 只要有小时，强制 3 段式：hh:mm:ss
            return TWO_DIGIT_FORMAT.format(hours) + ":" +
                    TWO_DIGIT_FORMAT.format(minutes) + ":" +
                    TWO_DIGIT_FORMAT.format(seconds);
        } else {
            // 不足 1 小时，标准 2 段式：mm:ss
            return TWO_DIGIT_FORMAT.format(minutes) + ":" +
                    TWO_DIGIT_FORMAT.format(seconds);
        }
    }


    public MadeVoiceItem handleItem(long duration, String path,String displayName) {
        MadeVoiceItem madeVoiceItem = new MadeVoiceItem();
        // The id mixes the current time with up to 999 random milliseconds, and the int cast keeps
        // only the low 32 bits of that long.
        madeVoiceItem.setId((int) (System.currentTimeMillis() + (long) (Math.random() * 1000)));
        madeVoiceItem.setFileName(displayName);
        madeVoiceItem.setFilePath(path);
        madeVoiceItem.setPlayTime(formatDurationDynamically(duration));
        // Stores whole seconds, so 59,999 ms gives 59 while the play-time text reads "00:59".
        madeVoiceItem.setTimes((int) (duration/1000));
        return madeVoiceItem;
    }
}
