/*
 * Sends analytics events through the TalkingData SDK. Each event carries a one-entry map whose key
 * labels the user's membership state and whose value is the caller's content. postDataEvent does
 * the sending and ignores the name argument. The "current not reported" methods have empty bodies.
 * EventCost holds the event ID strings.
 */
package com.mivivel.voice.utils;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.business.account.AccountManager;
import com.tendcloud.tenddata.TalkingDataSDK;

import java.util.HashMap;
import java.util.Map;

public class TalkingDataSdkAnalyticsUtils {

    /**
     * TalkingDate普通事件打点
     *
     * @param eventId 统计埋点id
     * @param content 统计内容
     * @param name    事件命名变量
     */
    public static void TalkingDate(String eventId, String content, String name) {
        // The key is chosen by VIP state: a non-VIP call with content "x" sends {"非会员": "x"}, and
        // a VIP call sends {"会员": "x"}.
        Map<String, Object> params = new HashMap<>();
        //这里两个key，value自定义
        params.put(AccountManager.isVip() ? "会员" : "非会员", content);
        postDataEvent(eventId, name, params);
    }

    /**
     * TalkingDate记录非会员状态下的点击
     *
     * @param eventId 统计埋点id
     * @param content 统计内容
     * @param name    事件命名变量
     */
    public static void TalkingDateNotVipState(String eventId, String content, String name) {
        // VIP users send nothing at all; only non-members are recorded.
        if (AccountManager.isVip()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("非会员", content);
        postDataEvent(eventId, name, params);
    }

    /**
     * TalkingDate 记录所有账号状态下的点击
     *
     * @param eventId 统计埋点id
     * @param content 统计内容
     * @param name    事件命名变量
     */
    public static void TalkingDateAllState(String eventId, String content, String name) {
        // The same "所有用户" key is used whatever the membership state, so VIP and non-VIP clicks are
        // not told apart.
        Map<String, Object> params = new HashMap<>();
        //这里两个key，value自定义
        params.put("所有用户", content);
        postDataEvent(eventId, name, params);
    }

    /**
     * 所有用户-语音主界面展示（当前不上报）
     */
    public static void AllIxriLioPageDisplayed(String voice,String id) {
    }

    /**
     * 所有用户-进入首页（当前不上报）
     */
    public static void AllUserEntersHomePage(String channelID,String id) {
    }

    /**
     * 所有用户-进入我的页面（当前不上报）
     */
    public static void AllUserEnterMypage(String channelID,String id) {
    }

    /**
     * 所有用户-进入会员中心（当前不上报）
     */
    public static void AllUserEntersMemberCenter(String channelID,String id) {
    }

    /**
     * 所有用户-引导进入三图（当前不上报）
     */
    public static void UserGuidedIntoThreeDiagrams(String channelID,String id) {
    }

    /**
     * 所有用户-首页套餐展示（当前不上报）
     */
    public static void AllHomePackage(String item_name,String id) {
    }

    /**
     * TalkingDate 统计数据提交
     *
     * @param eventId 事件命名
     * @param name    变量名（未上报）
     * @param params  统计内容
     */
    private static void postDataEvent(String eventId, String name, Map<String, Object> params) {
        // Every caller here passes a newly built map, so this guard only matters for other
        // callers.
        if (params == null) {
            return;
        }
        // Only the event ID and params are sent with the application context; name is never
        // forwarded.
        TalkingDataSDK.onEvent(MainApplication.getInstance(), eventId, params);
    }


    /**
     * TalkingDate统计数据打点事件ID
     */
    public interface EventCost {
        /**
         * 所有用户进入首页
         */
        String USER_ENTERS_HOME_PAGE = "301001";
        /**
         * 所有用户语音包页面展现
         */
        String VOICE_PACKAGE_PAGE_DISPLAYED = "301002";

        /**
         * 所有用户进入我的页面
         */
        String USER_ENTERS_MY_PAGE = "301003";

        /**
         * 所有用户进入会员中心
         */
        String USER_ENTERS_MEMBER_CENTER = "301004";

        /**
         * 所有用户引导进入三图
         */
        String USER_GUIDED_INTO_THREE_DIAGRAMS = "301005";

        /**
         * 所有用户首页套餐
         */
        String HOME_PACKAGE = "301006";

    }

}
