/*
 * Holds static helpers that each log one fixed joke-section event through
 * TalkingDataSdkAnalyticsUtils.TalkingDate. Each call passes an event ID and two text strings. The
 * events cover filtering, the create, dub, record and publish flow, entry from the tools page,
 * browsing, playback and the publish result. No state is kept, so the methods can be called in any
 * order from anywhere.
 */
package com.mivivel.voice.business.joke;

import com.mivivel.voice.utils.TalkingDataSdkAnalyticsUtils;

public final class JokeAnalytics {
    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private JokeAnalytics() {}

    /**
     * Each ID below is used by exactly one method. Declaration order is not numeric: create entry,
     * 401003, comes after filter confirm, 401004.
     */
    private static final String EVENT_FILTER_MENU = "401002";
    private static final String EVENT_FILTER_CONFIRM = "401004";
    private static final String EVENT_CREATE_ENTRY = "401003";
    private static final String EVENT_AI_DUB = "401005";
    private static final String EVENT_RECORD = "401006";
    private static final String EVENT_PUBLISH_CLICK = "401007";
    private static final String EVENT_TOOL_ENTRY = "401008";
    private static final String EVENT_ENTER_BROWSE = "401009";
    private static final String EVENT_PLAY = "401010";
    private static final String EVENT_PUBLISH_SUCCESS = "401011";
    private static final String EVENT_PUBLISH_FAIL = "401012";

    public static void filterMenuClick() {
        // In this method and the six after it, the two text arguments are the same string.
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_FILTER_MENU,"用户点击筛选按钮，拉出菜单","用户点击筛选按钮，拉出菜单");
    }

    public static void filterConfirmClick() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_FILTER_CONFIRM,"用户点击确认，收起菜单，存储筛选方案","用户点击确认，收起菜单，存储筛选方案");
    }

    public static void createEntryClick() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_CREATE_ENTRY,"用户点击自制，进入自制页","用户点击自制，进入自制页");
    }

    public static void aiDubClick() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_AI_DUB,"用户点击AI配音按钮，进入AI配音页","用户点击AI配音按钮，进入AI配音页");
    }

    public static void recordClick() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_RECORD,"用户点击录音按钮，开始录音","用户点击录音按钮，开始录音");
    }

    public static void publishClick() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_PUBLISH_CLICK,"用户点击确认发布按钮，发布段子","用户点击确认发布按钮，发布段子");
    }

    public static void toolEntryClick() {
        // From here to the end, the two strings differ. The second one gives more detail, here
        // naming the tools page.
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_TOOL_ENTRY,"用户点击段子入口，进入段子页","用户在工具页点击段子入口");
    }

    public static void enterBrowsePage() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_ENTER_BROWSE,"用户进入段子浏览页","用户进入段子浏览二级页");
    }

    public static void playJoke() {
        // The description counts both manual switching and automatic continued playback.
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_PLAY,"用户播放段子","用户浏览段子播放音频（切换/自动续播）");
    }

    public static void publishSuccess() {
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_PUBLISH_SUCCESS,"用户发布段子成功","用户自制段子保存成功并跳转浏览页");
    }

    public static void publishFail() {
        // The text gives a missing recording file as the failure cause, whatever the reason the
        // caller reports it.
        TalkingDataSdkAnalyticsUtils.TalkingDate(EVENT_PUBLISH_FAIL,"用户发布段子失败，录音文件缺失","用户发布段子失败（录音文件缺失）");
    }
}
