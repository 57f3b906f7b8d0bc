/*
 * Records ringtone-feature analytics events through TalkingDataSdkAnalyticsUtils.TalkingDate. Each
 * static method sends three values: a fixed event id, a label and a description. The
 * position-style methods build their label by appending a caller-supplied string after a hyphen.
 * The public POS_, TRIGGER_ and FROM_ constants are there for callers to pass in, and the methods
 * shown here keep no state between calls.
 */
package com.mivivel.voice.business.ringtone;

import com.mivivel.voice.utils.TalkingDataSdkAnalyticsUtils;

/**
 * 铃声埋点统一管理。
 * 所有埋点均走 TalkingDataSdkAnalyticsUtils。
 */
public final class RingtoneAnalytics {
    // 彩蛋埋点（801xxx）
    private static final String EVENT_EASTER_ENTRY_CLICK      = "801601";
    private static final String EVENT_EASTER_QUEUE_SHOWN      = "801602";
    private static final String EVENT_EASTER_SUBMIT           = "801603";
    private static final String EVENT_EASTER_PAYWALL_BLOCK    = "801604";
    private static final String EVENT_EASTER_GENERATE_SUCCESS = "801605";
    private static final String EVENT_EASTER_GENERATE_FAIL    = "801606";

    // —— 位置常量 ——
    public static final String POS_LIST = "list";
    public static final String POS_PLAY_BAR = "play_bar";
    public static final String POS_DETAIL = "detail";
    public static final String POS_RESULT = "result";
    public static final String POS_MY_VOICE = "my_voice";

    // —— Tab ——
    private static final String EVENT_TAB_EXPOSED = "410001";

    private static final String EVENT_ENTER_CREATE = "410003";
    private static final String EVENT_SUBMIT = "410004";
    private static final String EVENT_FAKE_WAITING = "410005";
    private static final String EVENT_GENERATE_SUCCESS = "410006";
    private static final String EVENT_GENERATE_FAIL = "410007";
    private static final String EVENT_SAVE = "410008";
    private static final String EVENT_SHARE = "410009";
    private static final String EVENT_PAYWALL_BLOCK = "410010";
    private static final String EVENT_SET_RINGTONE = "410002";

    // 触发方式常量
    public static final String TRIGGER_CREATE_ENTRY      = "create_entry";
    public static final String TRIGGER_MAKE_SAME         = "make_same";
    public static final String TRIGGER_ONE_CLICK         = "one_click_generate";
    public static final String TRIGGER_SET_RINGTONE      = "set_ringtone";
    public static final String TRIGGER_MY_VOICE_SHARE    = "my_voice_share";
    public static final String TRIGGER_MY_VOICE_SET      = "my_voice_set_ringtone";
    /**
     * FROM_CREATE_ENTRY and FROM_MAKE_SAME hold the same strings as TRIGGER_CREATE_ENTRY and
     * TRIGGER_MAKE_SAME, so string comparison treats them as equal.
     */
    public static final String FROM_CREATE_ENTRY         = "create_entry";
    public static final String FROM_MAKE_SAME            = "make_same";

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private RingtoneAnalytics() {
    }

    public static void tabExposed() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_TAB_EXPOSED, "铃声Tab曝光", "用户进入铃声Tab");
    }

    /**
     * The position is joined with plain string concatenation. For example, POS_LIST gives a label
     * ending in "-list", and a null position gives a label ending in "-null".
     */
    public static void setRingtoneClick(String position) {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_SET_RINGTONE, "设为铃声-" + position, "用户点击设为铃声");
    }

    /**
     * Unlike the position methods, a null from is replaced with "unknown". So a null from gives a
     * label ending in "-unknown", and POS-like values pass through unchanged.
     */
    public static void enterCreatePage(String from) {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_ENTER_CREATE, "进入创作页-" + (from == null ? "unknown" : from), "用户进入创作页");
    }

    public static void submitGenerate() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_SUBMIT, "提交生成", "用户提交铃声生成");
    }

    public static void fakeWaitingTriggered() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_FAKE_WAITING, "假等待触发", "非会员点击一键生成进假等待页");
    }

    public static void generateSuccess() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_GENERATE_SUCCESS, "生成成功", "铃声生成成功");
    }

    public static void generateFail() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_GENERATE_FAIL, "生成失败", "铃声生成失败");
    }

    public static void saveRingtone() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_SAVE, "保存铃声", "用户保存铃声至我的声音");
    }

    public static void shareRingtone(String position) {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_SHARE, "分享铃声-" + position, "用户分享铃声");
    }

    /**
     * This uses the same label pattern as setRingtoneClick. Its event id differs from
     * easterPaywallBlocked even though both labels share one prefix, so the two are counted apart.
     */
    public static void paywallBlocked(String position) {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_PAYWALL_BLOCK, "付费点拦截-" + position, "非会员触发付费墙进会员页");
    }

    // 彩蛋铃声埋点方法（801xxx）
    public static void easterEntryClick() {
        // The 801xxx methods take no arguments, so each of their labels is a fixed string.
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_EASTER_ENTRY_CLICK, "彩蛋卡点击", "用户点击彩蛋铃声入口卡");
    }

    public static void easterQueueShown() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_EASTER_QUEUE_SHOWN, "彩蛋排队数展示", "彩蛋生成中页首次展示排队人数");
    }

    public static void easterSubmit() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_EASTER_SUBMIT, "彩蛋会员提交", "彩蛋流程会员真实提交生成");
    }

    public static void easterPaywallBlocked() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_EASTER_PAYWALL_BLOCK, "付费点拦截-彩蛋", "非会员点彩蛋生成按钮进付费流程");
    }

    public static void easterGenerateSuccess() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_EASTER_GENERATE_SUCCESS, "彩蛋生成成功", "彩蛋铃声生成成功");
    }

    public static void easterGenerateFail() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_EASTER_GENERATE_FAIL, "彩蛋生成失败", "彩蛋铃声生成失败");
    }
}
