/*
 * Builds the common parameter map sent with each reported event: user agent, advertising ID, OS
 * and device build fields, locale, and install-referrer values from InstallReferrerManager. A new
 * HashMap is created on every call, so callers can add event-specific keys without affecting other
 * events.
 */
package com.mivivel.voice.utils;

import android.os.Build;

import com.mivivel.voice.data.installsdk.InstallReferrerBean;
import com.mivivel.voice.data.installsdk.InstallReferrerManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BaseEventReportUtils {

    /**
     * 构建并返回一个包含事件基础信息的Map。
     * 这些信息从应用程序和设备中收集，是事件上报的基本参数。
     *
     * @return 包含事件基础信息的Map。
     */
    public static Map<String, Object> buildEventData() {

        // The referrer wrapper is read from the singleton on each call, so the values reflect
        // whatever the manager holds at that moment.
        InstallReferrerBean wrapper = InstallReferrerManager.getInstance().getReferrerDetailsWrapper();

        Map<String, Object> params = new HashMap<>();
        // 用户代理信息
        params.put("ua", AppDataHolder.getAppData().UserAgent);

        // 苹果IDFA广告标识符，安卓不适用
        params.put("idfa", "");

        // 安卓GAID广告标识符，苹果不适用
        params.put("gaid", AppParametersUtil.GAID);

        // Android系统版本
        String release = Build.VERSION.RELEASE;
        // No separator is inserted, so a release of 13 is reported as "Android13"; the bare
        // release string goes into os_version below.
        params.put("os_and_version", "Android" + release);

        // 设备区域设置
        params.put("locale", Locale.getDefault().toString());

        // 设备型号
        params.put("device", Build.MODEL);

        // 设备Build信息
        params.put("build", "Build/" + Build.ID);

        // 操作系统版本
        params.put("os_version", release);

        // 谷歌点击标识符
        params.put("gclid", wrapper.getGclid());
        params.put("gbraid", wrapper.getGbraid());
        // 安装来源引用
        params.put("install_referrer", wrapper.getInstallReferrer());
        return params;
    }
}
