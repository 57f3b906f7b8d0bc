/*
 * Keeps ad display state as a lazily created singleton, with most values stored in the "ad"
 * preferences file and the daily free dialog in "adf". Most once-per-day checks compare a stored
 * DateUtil.getFormatDate value with today's and return true until the matching update method
 * stores today. The network choice rotates through the TYPE constants, while a seven-day cycle
 * counts TTAD videos and switches to GDT after five. requestFreeVip sends an encrypted record of a
 * watched ad, built from start and end stamps set beforehand, to claim free membership.
 */
package com.mivivel.voice.business.ad;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.TimeUtils;
import com.mivivel.voice.base.BaseCallBack;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.AnalysisReportUtil;
import com.mivivel.voice.utils.DateUtil;
import com.mivivel.voice.utils.DesInfoUtil;
import com.mivivel.voice.utils.PreferencesUtil;
import com.mivivel.voice.utils.ToastUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AdManager {

    //是第一使用 请求任意广告
    private static final String AD_FIRST_LUNCH = "afc";
    //专业版全屏广告是否显示
    private static final String AD_PROFESSION_DATE = "date";

    //免费使用逻辑
    private static final String AD_DAILY_FREE = "adf";

    //广告信息
    private static final String AD_INFO = "ad";
    //广告类型
    private static final String AD_TYPE = "at";
    //广告轮询周期
    private static final String AD_POLL_CYCLE = "apc";
    //穿山甲广告的计数
    private static final String AD_POLL_CYCLE_TTAD_COUNT = "apctc";
    //默认广告是第一次获取的广告类型
    private static final String AD_POLL_DEFAULT_TYPE = "apdt";
    //合成存在广告的时间戳
    private static final String AD_SYNTHESIZE_TIMESTAMP = "ast";
    //音效广告的时间戳
    private static final String AD_EFFECT_TIMESTAMP = "aet";
    //所有音效，先对应关系
    private static final String[] titleNames = {"普通女声", "文艺男", "阳光男声", "情感男声", "娃娃音", "大叔", "大妈"};
    /**
     * Network codes stored under AD_TYPE; refreshAdType cycles 1, 2, 3, and TYPE_EMPTY is only
     * returned by getAdType when no ad should show.
     */
    public static final int TYPE_TTAD = 1;
    public static final int TYPE_BD = 2;
    public static final int TYPE_GDT = 3;
    public static final int TYPE_EMPTY = -1;
    private static AdManager mInstance;
    /**
     * Set from outside before requestFreeVip; their difference is sent as the watched duration.
     */
    private long startTimeStamp;
    private long endTimeStamp;

    /**
     * 获取单例
     *
     * @return AdManager
     */
    public static AdManager getInstance() {
        if (mInstance == null) {
            synchronized (AdManager.class) {
                if (mInstance == null) {
                    mInstance = new AdManager();
                }
            }
        }
        return mInstance;
    }


    private long getAdEffectTimeStamp() {
        // Reads the stored day value as an int and widens it to long for the comparison in
        // isEffectNeedShowAd.
        return (long) PreferencesUtil.getPreferences(AD_INFO, AD_EFFECT_TIMESTAMP, 0);
    }

    /**
     * 获取合成广告更新时间戳
     *
     * @return long
     */
    private long getAdSynthesizeTimeStamp() {
        return (long) PreferencesUtil.getPreferences(AD_INFO, AD_SYNTHESIZE_TIMESTAMP, 0);
    }

    /**
     * 获取广告类型
     *
     * @param ignoreConfigure 是否忽略配置
     * @return int
     */
    public @ADType
    int getAdType(boolean ignoreConfigure) {
        // Without ignoreConfigure, audit mode or a VIP user yields TYPE_EMPTY; with it, a stored
        // type is returned even then.
        if (!isNeedShowAD() && !ignoreConfigure) {
            return TYPE_EMPTY;
        }
        int type = PreferencesUtil.getPreferences(AD_INFO, AD_TYPE, TYPE_TTAD);
        // After five TTAD videos in the current cycle, TTAD is swapped for GDT in the returned
        // value only, not in storage; other stored types pass through unchanged.
        if (getTTADVideoADCount() >= 5 && type == TYPE_TTAD) {
            return TYPE_GDT;
        }
        Log.e("RR", "=" + type);
        return type;
    }

    /**
     * 获取穿山甲广告显示数量
     *
     * @return int
     */
    public int getTTADVideoADCount() {
        long now = TimeUtils.getNowDate().getTime();
        // End of the current cycle in milliseconds; 0 means no cycle has started.
        long date = PreferencesUtil.getPreferences(AD_INFO, AD_POLL_CYCLE, 0L);
        // Reading the count also starts a new cycle once the old one has ended: the end moves
        // seven days on and the count drops to 0, so a stored count of 7 read after the end
        // returns 0.
        if (date == 0 || date <= now) {
            //第一次 date  设置成七天后 value是情况改成0
            Date sevenDate = DateUtil.getAfterDay(TimeUtils.getNowDate(), 7);
            PreferencesUtil.setPreferences(AD_INFO, AD_POLL_CYCLE, sevenDate.getTime());
            PreferencesUtil.setPreferences(AD_INFO, AD_POLL_CYCLE_TTAD_COUNT, 0);
            return 0;
        }
        return PreferencesUtil.getPreferences(AD_INFO, AD_POLL_CYCLE_TTAD_COUNT, 0);
    }


    /**
     * Maps a voice title to its index in titleNames as text, e.g. "大叔" gives "5"; an unknown title
     * gives null, which the profession methods then pass as their preference key.
     */
    public String giveKeyName(String titleName) {
        for (int i = 0; i < titleNames.length; i++) {
            if (titleNames[i].equals(titleName)) {
                return Integer.toString(i);
            }
        }
        return null;
    }

    public boolean isEffectNeedShowAd() {
        long timeStamp = DateUtil.getFormatDate();
        return getAdEffectTimeStamp() != timeStamp;
    }

    /**
     * 是否需要广告
     *
     * @return boolean
     */
    public boolean isNeedShowAD() {
        // Audit mode suppresses ads before VIP status is even checked.
        if (ConfigInfo.getInstance().isAuditMode()) {
            return false;
        }
        return !AccountManager.isVip();
    }

    public boolean isShowDailyDialog() {
        return PreferencesUtil.getPreferences(AD_DAILY_FREE, "daily", 0) != DateUtil.getFormatDate();
    }

    public boolean isShowEffectNeedVip(String adId) {
        // The flag is stored as 1 or 0 by updateShowEffectNeedVip; a missing entry reads as 0,
        // meaning false.
        return PreferencesUtil.getPreferences(AD_INFO, adId, 0) == 1;
    }

    /**
     * 该方法表示显示全屏广告
     *
     * @return boolean
     */
    public boolean isShowFull() {
        return PreferencesUtil.getPreferences(AD_INFO, AD_FIRST_LUNCH, 0) != DateUtil.getFormatDate();
    }

    public boolean isShowProfession() {
        return PreferencesUtil.getPreferences(AD_INFO, AD_PROFESSION_DATE, 0) != DateUtil.getFormatDate();
    }

    public boolean isShowProfessionAd(String titleName) {
        int day = PreferencesUtil.getPreferences(AD_INFO, giveKeyName(titleName), 0);
        return day != DateUtil.getFormatDate();
    }

    /**
     * Keyed by the ad id itself; returns true until updateShowSynthesizeDate stores today's value
     * for this id.
     */
    public boolean isShowSynthesizeAd(String adID) {
        int date = PreferencesUtil.getPreferences(AD_INFO, adID, 0);
        System.out.println(date);
        int today = DateUtil.getFormatDate();
        System.out.println(today);
        return (date != today);
    }

    /**
     * 如果不需要合成页面广告，直接返回失败
     *
     * @return boolean
     */
    public boolean isSynthesizeNeedShowAd() {
        // VIP users skip the synthesize-page ad; audit mode is not consulted here.
        if (AccountManager.isVip()) {
            return false;
        }
        long timeStamp = DateUtil.getFormatDate();
        return getAdSynthesizeTimeStamp() != timeStamp;
    }

    public void refreshAdType(boolean ignoreConfigure) {
        int adType = getAdType(ignoreConfigure);
        // Advances to the next network and wraps after 3: TTAD 1 goes to 2, GDT 3 goes back to 1,
        // and TYPE_EMPTY -1 gives 0, which setAdType stores as 1.
        setAdType(adType + 1 <= 3 ? adType + 1 : 1);
    }

    /**
     * 带着adid  完成加载succcess
     *
     * @param ab BaseCallBack
     */
    public void requestFreeVip(BaseCallBack ab) {
        String adId = UUID.randomUUID().toString();
        Map<String, String> map = new HashMap<>();
        map.put("adid", adId);
        //加密参数
        //开始时间戳， 持续时间 ，adid
        try {
            // Without a recorded start, the start is placed 60000 before the end, e.g. an end of
            // 1000000 gives a start of 940000 and the text "940000,60000,<adid>".
            if (startTimeStamp == 0) {
                startTimeStamp = endTimeStamp - 60000L;
            }
            String key = ConfigInfo.getInstance().getKey();
            String info = startTimeStamp + "," + (endTimeStamp - startTimeStamp) + "," + adId;
            // The record is DES-encrypted with the key from ConfigInfo and hex-encoded; if this
            // throws, the trace is printed and the request goes out carrying only adid.
            map.put("code", DesInfoUtil.toHexString(DesInfoUtil.encrypt(info, key)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //加密请求
        String json = JSON.toJSONString(map);
        NetWork.requestWithToken(NetWork.AD_FREE, json, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem bi) {
                AnalysisReportUtil.postEvent("1001003", "用户注册(领取免费会员)");
                AnalysisReportUtil.postUserEvent("1001003", "用户注册(领取免费会员)", null);
                ToastUtil.show(bi.getMessage());
                // Requests fresh user info after showing the server's message, then notifies the
                // caller.
                NetWork.requestUserInfo(null);
                ab.onCallBack();
            }

            @Override
            public void onFailed(Exception e) {
                // A failure whose message is "401" clears the stored account; the callback runs on
                // both success and failure.
                if (String.valueOf(401).equals(e.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
                ab.onCallBack();
            }
        });
    }

    public void setAdType(int position) {
        // Zero is stored as 1, so a rotation that starts from TYPE_EMPTY lands on TTAD.
        PreferencesUtil.setPreferences(AD_INFO, AD_TYPE, position == 0 ? 1 : position);
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public void updateAdEffectTimeStamp() {
        PreferencesUtil.setPreferences(AD_INFO, AD_EFFECT_TIMESTAMP, DateUtil.getFormatDate());
    }

    /**
     * 更新用户看到合成广告的时间戳
     */
    public void updateAdSynthesizeTimeStamp() {
        PreferencesUtil.setPreferences(AD_INFO, AD_SYNTHESIZE_TIMESTAMP, DateUtil.getFormatDate());
    }

    public void updateDailyDialogDate() {
        PreferencesUtil.setPreferences(AD_DAILY_FREE, "daily", DateUtil.getFormatDate());
    }

    public void updateLunchTime() {
        PreferencesUtil.setPreferences(AD_INFO, AD_FIRST_LUNCH, DateUtil.getFormatDate());
    }

    public void updateShowEffectNeedVip(String adId, boolean isAgree) {
        PreferencesUtil.setPreferences(AD_INFO, adId, isAgree ? 1 : 0);
    }

    public void updateShowProfessionDate(String titleName) {
        PreferencesUtil.setPreferences(AD_INFO, giveKeyName(titleName), DateUtil.getFormatDate());
    }

    public void updateShowSynthesizeDate(String adID) {
        PreferencesUtil.setPreferences(AD_INFO, adID, DateUtil.getFormatDate());
    }

    public void updateTTADVideoADCount() {
        // Reads through getTTADVideoADCount, so a count made after the cycle ends starts again
        // from 0; reaching 5 also stores GDT as the type.
        int count = getTTADVideoADCount() + 1;
        PreferencesUtil.setPreferences(AD_INFO, AD_POLL_CYCLE_TTAD_COUNT, count);
        if (count >= 5) {
            //显示了5次以后，就调到Gdt 轮询结束后会被清空
            setAdType(TYPE_GDT);
        }
    }


    /**
     * Marker annotation for getAdType's return value; it has no members and is kept only in
     * source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ADType {

    }
}
