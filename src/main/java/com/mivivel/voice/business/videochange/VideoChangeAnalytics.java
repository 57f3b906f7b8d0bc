/*
 * Reports video voice-change events through TalkingDataSdkAnalyticsUtils.TalkingDate. Each static
 * method passes a fixed event code, a label and a description. The class keeps no state and cannot
 * be instantiated, so callers only use its static members. validatePassed, validateFailed and
 * saveVideo add their argument to the end of the label after a hyphen. That lets one event code be
 * split by source, for example by the FROM_* or SAVE_FROM_* constants defined here.
 */
package com.mivivel.voice.business.videochange;

import com.mivivel.voice.utils.TalkingDataSdkAnalyticsUtils;

/**
 * 视频变声模块统计
 */
public final class VideoChangeAnalytics {

    /**
     * 事件：点击视频Tab，进入视频变声页
     * 说明：用户点击视频Tab
     */
    private static final String EVENT_TAB_CLICK = "420001";

    public static void videoTabClick() {
        // Each reporting method makes exactly one call with constant arguments and returns
        // nothing.
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_TAB_CLICK, "点击视频Tab，进入视频变声页", "用户点击视频Tab");
    }

    /**
     * 事件：点击上传视频按钮
     * 说明：用户点击上传视频变声按钮
     */
    private static final String EVENT_UPLOAD_CLICK = "420002";

    public static void uploadClick() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_UPLOAD_CLICK, "点击上传视频按钮", "用户点击上传视频变声按钮");
    }

    /**
     * 事件：上传付费拦截
     * 说明：非会员点击上传跳转会员页
     */
    private static final String EVENT_UPLOAD_PAYWALL = "420003";

    public static void uploadPaywallBlocked() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_UPLOAD_PAYWALL, "上传付费拦截", "非会员点击上传跳转会员页");
    }

    /**
     * 事件：选择上传方式-相机录制
     * 说明：用户选择相机录制
     */
    private static final String EVENT_METHOD_CAMERA = "420004";

    public static void uploadMethodCamera() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_METHOD_CAMERA, "选择上传方式-相机录制", "用户选择相机录制");
    }

    /**
     * 事件：选择上传方式-图库选取
     * 说明：用户选择图库选取
     */
    private static final String EVENT_METHOD_GALLERY = "420005";

    public static void uploadMethodGallery() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_METHOD_GALLERY, "选择上传方式-图库选取", "用户选择图库选取");
    }

    /**
     * 事件：视频变声校验通过
     * 说明：视频变声校验通过进入选音色页
     *
     * @param from 从图库选取还是相机录制  FROM_GALLERY || FROM_RECORD
     */
    private static final String EVENT_VALIDATE_PASSED = "420006";

    public static void validatePassed(String from) {
        // With FROM_GALLERY the label ends in "-gallery"; any other string passed in is appended
        // the same way.
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_VALIDATE_PASSED, "视频校验通过进选音色页-" + from, "视频校验通过进入选音色页");
    }

    /**
     * 事件：视频校验不通过
     * 说明：视频校验未通过
     *
     * @param from 从图库选取还是相机录制  FROM_GALLERY || FROM_RECORD
     */
    private static final String EVENT_VALIDATE_FAILED = "420007";

    public static void validateFailed(String from) {
        // The same suffix rule as validatePassed applies, so failures can be counted per source.
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_VALIDATE_FAILED, "视频校验失败-" + from, "视频校验未通过");
    }

    /**
     * 事件：点击生成按钮
     * 说明：用户在选音色页点击Generate
     */
    private static final String EVENT_GENERATE_CLICK = "420008";

    public static void generateClick() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_GENERATE_CLICK, "点击生成按钮", "用户在选音色页点击Generate");
    }

    /**
     * 事件：进入视频生成页
     * 说明：用户等待视频生成
     */
    private static final String EVENT_ENTER_GENERATING = "420009";

    public static void enterGeneratingPage() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_ENTER_GENERATING, "进入视频生成页", "用户等待视频生成");
    }

    /**
     * 事件：视频生成成功
     * 说明：视频变声生成成功
     */
    private static final String EVENT_GENERATE_SUCCESS = "420010";

    public static void generateSuccess() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_GENERATE_SUCCESS, "视频生成成功", "视频变声生成成功");
    }

    /**
     * 事件：视频生成失败
     * 说明：视频变声生成失败
     */
    private static final String EVENT_GENERATE_FAIL = "420011";

    public static void generateFail() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_GENERATE_FAIL, "视频生成失败", "视频变声生成失败");
    }

    /**
     * 事件：进入视频结果页
     * 说明：用户进入视频变声结果页
     */
    private static final String EVENT_ENTER_RESULT = "420012";

    public static void enterResultPage() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_ENTER_RESULT, "进入视频结果页", "用户进入视频变声结果页");
    }

    /**
     * Meant as saveVideo arguments; whichever value is passed becomes the label suffix, such as
     * "-btn".
     */
    public static final String SAVE_FROM_BTN = "btn";
    public final static String SAVE_FROM_EXIT_DIALOG = "exit_dialog";

    /**
     * 事件：保存视频
     * 说明：用户保存变声结果视频
     *
     * @param from SAVE_FROM_BTN || SAVE_FROM_EXIT_DIALOG
     */
    private static final String EVENT_SAVE = "420013";

    public static void saveVideo(String from) {
        // The event code stays the same while the label varies with the from value.
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_SAVE, "保存视频-" + from, "用户保存变声结果视频");
    }

    /**
     * 事件：分享视频
     * 说明：用户分享变声结果视频
     */
    private static final String EVENT_SHARE = "420014";

    public static void shareVideo() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_SHARE, "分享视频", "用户分享变声结果视频");
    }

    /**
     * Meant as validatePassed and validateFailed arguments, giving label suffixes "-gallery" or
     * "-record".
     */
    public final static String FROM_GALLERY = "gallery";
    public final static String FROM_RECORD = "record";

    /**
     * The private constructor stops instantiation, so only the static methods are used.
     */
    private VideoChangeAnalytics() {

    }

}
