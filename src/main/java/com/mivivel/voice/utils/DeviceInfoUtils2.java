/*
 * Builds a flat map of device and install-attribution fields. The user agent and ad id come from
 * other app holders, OS, model and build values come from android.os.Build, and click ids and the
 * referrer string come from the install-referrer wrapper.
 */
package com.mivivel.voice.utils;

import android.os.Build;

import com.mivivel.voice.data.installsdk.InstallReferrerBean;
import com.mivivel.voice.data.installsdk.InstallReferrerManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceInfoUtils2 {

    public static Map<String, Object> getDeviceInfo() {
        // The referrer wrapper must not be null, because its getters are called below without a
        // check.
        InstallReferrerBean referrerBean = InstallReferrerManager.getInstance().getReferrerDetailsWrapper();

        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("ua", AppDataHolder.getAppData().UserAgent);
        // idfa is always sent as an empty string.
        deviceInfo.put("idfa", "");
        deviceInfo.put("gaid", DeviceInfoUtils.gaid);
        // The release is appended with no space after "Android".
        deviceInfo.put("os_and_version", "Android" + Build.VERSION.RELEASE);
        deviceInfo.put("locale", Locale.getDefault().toString());
        deviceInfo.put("device", Build.MODEL);
        deviceInfo.put("build", "Build/" + Build.ID);
        deviceInfo.put("os_version", Build.VERSION.RELEASE);
        deviceInfo.put("gclid", referrerBean.getGclid());
        deviceInfo.put("gbraid", referrerBean.getGbraid());
        deviceInfo.put("install_referrer", referrerBean.getInstallReferrer());


        return deviceInfo;
    }


}
