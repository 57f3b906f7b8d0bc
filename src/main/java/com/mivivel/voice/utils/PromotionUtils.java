/*
 * Runs a 180-second promotion countdown kept in preferences, followed by a 20-second cooldown
 * before it restarts. Most keys include the app version name, so a new version starts with fresh
 * state. getPromotionCountdown returns the end time in epoch seconds, or 0 for no countdown: VIP
 * user, no config, promotion page off, or cooldown still running. resetPromotionState ends the
 * promotion, stamps the time that starts the cooldown, and picks a new random promotion name
 * index.
 */
package com.mivivel.voice.utils;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.data.ConfigInfo;

import account.AccountStore;
import util.SpUtil;

public class PromotionUtils {

    /**
     * The keys are built once, when the class loads, so AppDataHolder's data must be ready by
     * then.
     */
    public final static String promotionEndedKey = AppDataHolder.getAppData().AppVersionName + "PROMOTION_ACTIVITY_ENDED";
    public final static String countdownKey = AppDataHolder.getAppData().AppVersionName + "countdownprefs_remaining_time";
    public final static String floatWindowStateKey = AppDataHolder.getAppData().AppVersionName + "show_float_window_state";
    public final static String promotionMembersKey = AppDataHolder.getAppData().AppVersionName + "promotion_members_show;";
    /**
     * The value stored here is in milliseconds, unlike the countdown end time, which is in
     * seconds.
     */
    public static final String lastPromotionTimeKey = "last_promotion_two_time"+AppDataHolder.getAppData().AppVersionName;

    // 检查距离上次促销结束是否已超过20秒
    public static boolean isPromotionCooldownOver() {
        long currentTime = System.currentTimeMillis();
        long lastPromotionTime = SpUtil.getLong(MainApplication.getInstance(), lastPromotionTimeKey);
        // Example: a reset at T milliseconds and a call at T+15000 give 15000, not over 20000, so
        // false.
        return currentTime - lastPromotionTime > 20 * 1000;
    }

    // 获取倒计时结束时间
    public static long getPromotionCountdown() {

        // Non-VIP users also need a loaded config with the promotion page flag at 1, or the result
        // is 0.
        if(AccountStore.isVip()){
            return 0;
        }else{
            if (ConfigInfo.getInstance() == null) {
                return 0;
            }
            if (ConfigInfo.getInstance().getShowPromotionPage() != 1) {
                return 0;
            }
        }

        // 获取当前促销活动是否已经结束
        boolean promotionEnded = SpUtil.getBoolean(MainApplication.getInstance(), promotionEndedKey, false);

        // 如果促销活动结束了
        if (promotionEnded) {
            // 检查是否已经过了20秒
            // 如果没有过20秒，返回0秒
            // 如果过了20秒，重新开始促销活动
            if (!isPromotionCooldownOver()) {
                return 0;
            }else{
                SpUtil.putBoolean(MainApplication.getInstance(), promotionEndedKey,false);
                SpUtil.putLong(MainApplication.getInstance(), countdownKey, 0);
                // The recursive call stores a fresh end time. Its return value is dropped, but the
                // read just below picks up that stored value.
                getPromotionCountdown();
            }

        }

        // 获取保存的结束时间
        long endTimeInSeconds = SpUtil.getLong(MainApplication.getInstance(), countdownKey);

        // 获取当前时间（以秒为单位）
        long currentTimeInSeconds = System.currentTimeMillis() / 1000;

        // 如果结束时间为0，表示是首次运行或重新开始，需要计算结束时间
        if (endTimeInSeconds == 0) {

            // 假设PROMO_END_TIME是促销活动的结束时间（以秒为单位）

            long PROMO_END_TIME = currentTimeInSeconds + 180;

            // 保存结束时间到SharedPreferences
            SpUtil.putLong(MainApplication.getInstance(), countdownKey, PROMO_END_TIME);
            return PROMO_END_TIME;
        }

        // 如果当前时间已经超过结束时间，表示促销活动已经结束
        if (endTimeInSeconds <= currentTimeInSeconds) {
            // 检查是否已经过了20秒
            // 如果没有过20秒，返回0秒
            // 如果过了20秒，重新开始促销活动
            if (!isPromotionCooldownOver()) {
                return 0;
            }else{
                SpUtil.putBoolean(MainApplication.getInstance(), promotionEndedKey,false);
                SpUtil.putLong(MainApplication.getInstance(), countdownKey, 0);
                // After the cooldown the stored end is cleared, so the recursive call starts a new
                // 180-second window and returns it.
                return getPromotionCountdown();
            }
        }

        return endTimeInSeconds;
    }

    public static String getCurrentPromotionName() {
        int currentIndex = getCurrentPromotionNameIndex();
        return PromotionNames.getPromotionName(currentIndex);
    }
    public static int getCurrentPromotionNameIndex() {
        // The default of -1 is out of range, which makes PromotionNames pick and save a random
        // index.
        return SpUtil.getInt(MainApplication.getInstance(), "current_promotion_name_index", -1);
    }

    // 重置促销活动状态的方法（需要时可以调用）
    public static void resetPromotionState() {
        // After this, getPromotionCountdown returns 0 until 20 seconds have passed since the
        // timestamp below, and then starts again.
        SpUtil.putBoolean(MainApplication.getInstance(), promotionEndedKey, true);
        SpUtil.putLong(MainApplication.getInstance(), countdownKey, 0);
        SpUtil.putLong(MainApplication.getInstance(), lastPromotionTimeKey, System.currentTimeMillis());
        SpUtil.putBoolean(MainApplication.getInstance(), promotionMembersKey, true);
        SpUtil.putBoolean(MainApplication.getInstance(), floatWindowStateKey, false);
        saveRandomPromotionIndex();
    }

    public static void saveRandomPromotionIndex() {
        int randomIndex = PromotionNames.pickRandomIndex();
        SpUtil.putInt(MainApplication.getInstance(), "current_promotion_name_index", randomIndex);
    }

}
