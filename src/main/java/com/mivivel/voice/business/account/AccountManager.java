/*
 * Persists the signed-in account and per-day ad mission counters in the private "acc" preferences
 * file. Most values go through PreferencesUtil, the user object goes through ObjectSpCache, and
 * rewarded-ad unlocked anchors are written as a string set directly through SharedPreferences. The
 * three mission counters are tied to a day stamp: each setter stores today's
 * DateUtil.getFormatDate value with the count, and each getter returns zero and rewrites the stamp
 * once that value no longer matches today. Anchor ids are cached in a static set shared by
 * addUnlockedAnchor and getUnlockedAnchorSet. resetAccountData blanks the stored credentials and
 * then asks NetWork for user info.
 */
package com.mivivel.voice.business.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.base.BaseCallBack;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.DateUtil;
import com.mivivel.voice.utils.ObjectSpCache;
import com.mivivel.voice.utils.PreferencesUtil;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AccountManager {
    private static final String ACC_PREFERENCR = "acc";
    /**
     * Cache of unlocked anchor ids; null until loaded or added, and still null after loading if
     * nothing was ever stored.
     */
    private static Set<String> unlockedAnchorSet;

    /**
     * Preference keys used inside the "acc" file; the private constructor keeps this a holder of
     * constants only.
     */
    public static class AccountInfo {
        private static final String USER_DATA = "USER_DATA"; //用户信息
        private static final String AD_FREE = "af"; //广告
        private static final String AUTH = "at";
        private static final String TOKEN_TYPE = "ty";
        private static final String ID = "id";
        private static final String NAME = "un";
        private static final String FIRST_LOGIN = "fl";
        private static final String VIP = "vip";
        /*广告模式相关*/
        private static final String AD_UNLOCKED_ANCHOR = "aua"; //激励广告解锁主播
        private static final String AD_MISSION_COMPLETED_TIMES = "amct";
        private static final String AD_MISSION_COMPLETED_TIME_STAMP = "amcts";
        private static final String BONUS_MISSION_COMPLETED_TIMES = "bmct";
        private static final String BONUS_MISSION_COMPLETED_TIME_STAMP = "bmcts";
        private static final String SHREA_MISSION_COMPLETED_TIMES = "smct";
        private static final String SHREA_MISSION_COMPLETED_TIME_STAMP = "smcts";
        /**
         * Holds the day value of the last finished launch rather than a boolean; isFistLaunch
         * compares it with today.
         */
        private static final String FIRST_LAUNCH = "launch";

        private AccountInfo() {}
    }

    /**
     * 添加激励广告解锁的主播
     *
     * @param unlockedAnchorId Anchor id
     */
    public static void addUnlockedAnchor(int unlockedAnchorId) {
        SharedPreferences prefs = MainApplication.getInstance()
                .getSharedPreferences(ACC_PREFERENCR, Context.MODE_PRIVATE);
        // getStringSet yields null, not an empty set, when no anchor has been unlocked yet, hence
        // the fallback below.
        Set<String> existUnlockAnchor = prefs.getStringSet(AccountInfo.AD_UNLOCKED_ANCHOR, null);

        if (existUnlockAnchor == null) {
            existUnlockAnchor = new HashSet<>();
        }

        // Ids are kept as decimal strings, so 42 becomes "42"; adding an id already present leaves
        // the set unchanged.
        existUnlockAnchor.add(String.valueOf(unlockedAnchorId));
        // Keeps the cache in step so getUnlockedAnchorSet returns the new id without rereading
        // preferences.
        unlockedAnchorSet = existUnlockAnchor;

        /* clear first cause the android bug */
        SharedPreferences.Editor edit = prefs.edit();
        // Putting null removes the key, so the put below writes the set as a fresh value rather
        // than over the old entry.
        edit.putStringSet(AccountInfo.AD_UNLOCKED_ANCHOR, null);
        edit.apply();

        edit.putStringSet(AccountInfo.AD_UNLOCKED_ANCHOR, existUnlockAnchor);
        edit.apply();
    }

    /**
     * Is this first launch.
     *
     * @return 当天第一次启动 true 否则 false
     */
    public static boolean isFistLaunch() {
        // True whenever the stored day value differs from today; with nothing stored the default 0
        // differs, so it stays true until finishFistLaunch stores today's value.
        return PreferencesUtil.getPreferences(ACC_PREFERENCR, AccountInfo.FIRST_LAUNCH, 0) != DateUtil.getFormatDate();
    }

    /**
     * Is this first login ?
     *
     * @return 第一次登录true 非第一次登录 false
     */
    public static boolean isFistLogin() {
        // Defaults to true, so an install with no stored flag counts as a first login until
        // finishFistLogin writes false.
        return PreferencesUtil.getPreferences(ACC_PREFERENCR, AccountInfo.FIRST_LOGIN, true);
    }

    /**
     * Sets use first launch flag.
     */
    public static void finishFistLaunch() {
        PreferencesUtil.setPreferences(ACC_PREFERENCR, AccountInfo.FIRST_LAUNCH, DateUtil.getFormatDate());
    }

    /**
     * Sets use first login flag.
     */
    public static void finishFistLogin() {
        PreferencesUtil.setPreferences(ACC_PREFERENCR, AccountInfo.FIRST_LOGIN, false);
    }

    /**
     * Gets ad mission completed times.
     *
     * @return the ad mission completed times
     */
    public static int getAdMissionCompletedTimes() {
        // The count is valid only for the day in its stamp; a stale or missing stamp (default 0)
        // falls through to the reset below.
        if (PreferencesUtil.getPreferences(ACC_PREFERENCR, AccountInfo.AD_MISSION_COMPLETED_TIME_STAMP, 0) == DateUtil.getFormatDate()) {
            return PreferencesUtil.getPreferences(ACC_PREFERENCR, AccountInfo.AD_MISSION_COMPLETED_TIMES, 0);
        }
        // Resets the count to zero and moves the stamp to today, so later reads on the same day
        // take the stored branch.
        setAdMissionCompletedTimes(0);
        return 0;
    }

    /**
     * Get auth string.
     *
     * @return the auth
     */
    public static String getAuth() {
        return PreferencesUtil.getPreferences(ACC_PREFERENCR, AccountInfo.AUTH, "");
    }

    /**
     * 获取bonus任务已完成次数
     *
     * @return the bonus mission completed times
     */
    public static int getBonusMissionCompletedTimes() {
        // Same day-stamped reset as getAdMissionCompletedTimes, applied to the bonus keys.
        if (PreferencesUtil.getPreferences(ACC_PREFERENCR, AccountInfo.BONUS_MISSION_COMPLETED_TIME_STAMP, 0) == DateUtil.getFormatDate()) {
            return PreferencesUtil.getPreferences(ACC_PREFERENCR, AccountInfo.BONUS_MISSION_COMPLETED_TIMES, 0);
        }
        setBonusMissionCompletedTimes(0);
        return 0;
    }

    /**
     * Get userid.
     *
     * @return the id
     */
    public static String getId() {
        return PreferencesUtil.getPreferences(ACC_PREFERENCR, AccountInfo.ID, "");
    }

    /**
     * Derives an eight-character key from the user id. Ids of up to eight characters are parsed as
     * a number and zero-padded, so "1234" gives "00001234", while longer ids are cut to their
     * first eight characters, so "1234567890" gives "12345678". An empty id gives an empty key,
     * and a short id that is not a number makes Long.parseLong throw NumberFormatException.
     */
    public static String getKey() {
        String key = "";
        if (getId() != null && !getId().isEmpty()) {
            if (getId().length() <= 8) {
                key = String.format(Locale.UK, "%08d", Long.parseLong(getId()));
            } else {
                key = getId().substring(0, 8);
            }
        }
        return key;
    }

    /**
     * 获取Share任务已完成次数
     *
     * @return int
     */
    public static int getShareMissionCompleteTimes() {
        // Same day-stamped reset as getAdMissionCompletedTimes, applied to the share keys.
        if (PreferencesUtil.getPreferences(ACC_PREFERENCR, AccountInfo.SHREA_MISSION_COMPLETED_TIME_STAMP, 0) == DateUtil.getFormatDate()) {
            return PreferencesUtil.getPreferences(ACC_PREFERENCR, AccountInfo.SHREA_MISSION_COMPLETED_TIMES, 0);
        }
        setShareMissionCompletedTimes(0);
        return 0;
    }

    /**
     * Gets time stamp.
     *
     * @return the time stamp
     */
    public static long getTimeStamp() {
        // The VIP time is kept under the VIP key and reads as 0 when never set; resetAccountData
        // writes 0 back.
        return PreferencesUtil.getPreferences(ACC_PREFERENCR, AccountInfo.VIP, 0L);
    }

    /**
     * Gets token type.
     *
     * @return the token type
     */
    public static String getTokenType() {
        return PreferencesUtil.getPreferences(ACC_PREFERENCR, AccountInfo.TOKEN_TYPE, "");
    }

    /**
     * 获取激励广告解锁主播，默认为null
     *
     * @return the unlocked anchor set
     */
    public static Set<String> getUnlockedAnchorSet() {
        // Reads preferences only while the cache is empty; once filled, the cached set is returned
        // on every call.
        if (unlockedAnchorSet == null) {
            SharedPreferences prefs = MainApplication.getInstance()
                    .getSharedPreferences(ACC_PREFERENCR, Context.MODE_PRIVATE);
            unlockedAnchorSet = prefs.getStringSet(AccountInfo.AD_UNLOCKED_ANCHOR, null);
        }
        return unlockedAnchorSet;
    }

    //获取用户信息对象
    public static UserBean getUser() {
        // Returns whatever ObjectSpCache holds under USER_DATA, cast to UserBean; saveUser writes
        // that same entry.
        return (UserBean) ObjectSpCache.getInstance(ACC_PREFERENCR).getObject(AccountInfo.USER_DATA);
    }

    //获取用户名
    public static String getUserName() {
        return PreferencesUtil.getPreferences(ACC_PREFERENCR, AccountInfo.NAME, "");
    }

    /**
     * 获取VIP过期日期
     *
     * @return String
     */
    public static String getVipDateFormat() {
        // Formats the stored VIP time with the pattern "yyyy-MM-dd HH:mm" through DateUtil.
        return DateUtil.timeStampToShortString(
                getTimeStamp(), "yyyy-MM-dd HH:mm");
    }

    /**
     * 判断是否VIP
     *
     * @return boolean
     */
    public static boolean isVip() {
        // VIP status comes from the saved UserBean having isVip equal to 1, not from the stored
        // VIP time; no saved user means not VIP.
        return getUser() != null && getUser().getIsVip() == 1;
    }


    /**
     * 重置用户信息
     */
    public static void resetAccountData(BaseCallBack callBack) {
        // Blanks auth, name, token type and id and zeroes the VIP time before the user-info
        // request; a null callBack is passed on as null, otherwise its onCallBack is handed to the
        // request.
        AccountManager.setAuth("");
        AccountManager.setUserName("");
        AccountManager.setTokenType("");
        AccountManager.setId("");
        AccountManager.setTimeStamp(0);
        NetWork.requestUserInfo(callBack == null ? null : callBack::onCallBack);
    }

    public static void saveUser(UserBean user) {
        ObjectSpCache.getInstance(ACC_PREFERENCR).putObject(AccountInfo.USER_DATA, user);
    }

    /**
     * Sets ad mission completed times.
     *
     * @param adMissionCompletedTimes the ad mission completed times
     */
    public static void setAdMissionCompletedTimes(int adMissionCompletedTimes) {
        // The stamp is written together with the count so the getter treats the count as today's;
        // the bonus and share setters use the same pairing.
        PreferencesUtil.setPreferences(ACC_PREFERENCR, AccountInfo.AD_MISSION_COMPLETED_TIME_STAMP, DateUtil.getFormatDate());
        PreferencesUtil.setPreferences(ACC_PREFERENCR, AccountInfo.AD_MISSION_COMPLETED_TIMES, adMissionCompletedTimes);
    }

    /**
     * Sets auth.
     *
     * @param auth the auth
     */
    public static void setAuth(String auth) {
        PreferencesUtil.setPreferences(ACC_PREFERENCR, AccountInfo.AUTH, auth);
    }

    /**
     * Sets bonus mission completed times.
     *
     * @param bonusMissionCompletedTimes the bonus mission completed times
     */
    public static void setBonusMissionCompletedTimes(int bonusMissionCompletedTimes) {
        PreferencesUtil.setPreferences(ACC_PREFERENCR, AccountInfo.BONUS_MISSION_COMPLETED_TIME_STAMP, DateUtil.getFormatDate());
        PreferencesUtil.setPreferences(ACC_PREFERENCR, AccountInfo.BONUS_MISSION_COMPLETED_TIMES, bonusMissionCompletedTimes);
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    public static void setId(String id) {
        PreferencesUtil.setPreferences(ACC_PREFERENCR, AccountInfo.ID, id);
    }

    /**
     * Sets share mission completed times.
     *
     * @param shareMissionCompletedTimes the share mission completed times
     */
    public static void setShareMissionCompletedTimes(int shareMissionCompletedTimes) {
        PreferencesUtil.setPreferences(ACC_PREFERENCR, AccountInfo.SHREA_MISSION_COMPLETED_TIME_STAMP, DateUtil.getFormatDate());
        PreferencesUtil.setPreferences(ACC_PREFERENCR, AccountInfo.SHREA_MISSION_COMPLETED_TIMES, shareMissionCompletedTimes);
    }

    /**
     * Sets time stamp.
     *
     * @param timeStamp the time stamp
     */
    public static void setTimeStamp(long timeStamp) {
        PreferencesUtil.setPreferences(ACC_PREFERENCR, AccountInfo.VIP, timeStamp);
    }

    /**
     * Sets token type.
     *
     * @param tokenType the token type
     */
    public static void setTokenType(String tokenType) {
        PreferencesUtil.setPreferences(ACC_PREFERENCR, AccountInfo.TOKEN_TYPE, tokenType);
    }

    /**
     * Sets user name.
     *
     * @param userName the user name
     */
    public static void setUserName(String userName) {
        PreferencesUtil.setPreferences(ACC_PREFERENCR, AccountInfo.NAME, userName);
    }
}
