/*
 * Wraps TalkingData event tracking: several helpers put the value under a segment key and forward
 * it through onEvent.
 */
package com.mivivel.voice.utils;

import account.AccountStore;

import com.mivivel.voice.MainApplication;
import com.tendcloud.tenddata.TalkingDataSDK;

import java.util.HashMap;
import java.util.Map;

public class TalkingDataUtils {
    public static void trackLaunch(String eid, String label) {
    }

    public static void trackRegister(String eid, String label) {
    }

    public static void trackPurchase(String eid, String label) {
    }

    public static void trackClick(String eid, String label) {
    }

    public static void trackShow(String eid, String label) {
    }

    public static void trackMemberEvent(String eid, String value, String label) {
        Map<String, Object> params = new HashMap<>();
        // The parameter key depends on the VIP flag at call time, so the same call is split into
        // member and non-member segments.
        params.put(AccountStore.isVip() ? "会员" : "非会员", value);
        onEvent(eid, label, params);
    }

    public static void trackAllUsersEvent(String eid, String value, String label) {
        Map<String, Object> params = new HashMap<>();
        params.put("所有用户", value);
        onEvent(eid, label, params);
    }

    public static void trackNonMemberEvent(String eid, String value, String label) {
        // VIP users are skipped entirely, so this helper records non-members only.
        if (AccountStore.isVip()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("非会员", value);
        onEvent(eid, label, params);
    }

    public static void trackPage(String eid, String label) {
    }

    /**
     * A null params map sends nothing. Otherwise the event id and params go to TalkingData with
     * the application context.
     */
    public static void onEvent(String eid, String label, Map<String, Object> params) {
        if (params == null) {
            return;
        }
        TalkingDataSDK.onEvent(MainApplication.getApp(), eid, params);
    }
}
