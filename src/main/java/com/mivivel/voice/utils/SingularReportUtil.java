/*
 * Builds the ad attribution data that goes with ad events and posts an "appinit" ad event to the
 * server. The Singular SDK handlers send the SDID to saveSdid and the attribution map to
 * handleAttribution. Both values, plus asid and the limit-ad-tracking flag, are kept in volatile
 * static caches backed by the "SingularReport" preferences. postAppinit fills the request body,
 * adds adCallback and adEventDevice through attachSingularParams, and clears a pending flag only
 * when the request succeeds. The retry methods send again while a flag is still set, and the
 * first-open report first polls a policy on a background thread.
 */
package com.mivivel.voice.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.singular.sdk.SDIDAccessorHandler;
import com.singular.sdk.SingularDeviceAttributionHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import appid.AsidClientFactory;
import appid.AsidInfo;

public class SingularReportUtil {

    private static final String TAG = "SingularReportUtil";
    private static final String SP_NAME = "SingularReport";
    private static final String KEY_SDID = "sdid";
    private static final String KEY_AD_CALLBACK = "adCallback";
    private static final String KEY_APPINIT_PENDING = "appinitPending";
    private static final String KEY_FIRST_OPEN_APPINIT_PENDING = "firstOpenAppinitPending";
    private static final String KEY_ASID = "asid";
    private static final String KEY_LAT = "limitAdTracking";

    /**
     * An empty string means "not loaded yet". getSdid and getAsid then read preferences, and
     * volatile makes a value written on an SDK callback thread visible to other threads.
     */
    private static volatile String sdidCache = "";
    private static volatile String asidCache = "";
    /**
     * null means no attribution has been loaded or received. getAdCallback fills it from
     * preferences the first time it is needed.
     */
    private static volatile Map<String, Object> adCallbackCache = null;

    /**
     * 在事件payload上增补adCallback与adEventDevice字段（已存在的字段不覆盖）
     */
    public static void attachSingularParams(Map<String, Object> eventData) {
        // A null payload is ignored rather than creating a map.
        if (eventData == null) return;
        // Keys the caller already set are kept, so a payload can carry its own adCallback or
        // adEventDevice.
        if (!eventData.containsKey("adCallback")) {
            Map<String, Object> callback = getAdCallback();
            // With no stored attribution the adCallback key is left out entirely, rather than
            // being set to null.
            if (callback != null) {
                eventData.put("adCallback", callback);
            }
        }
        if (!eventData.containsKey("adEventDevice")) {
            // The device map is rebuilt on each call, so it reflects the current SDID, asid and
            // network state.
            eventData.put("adEventDevice", buildAdEventDevice());
        }
    }

    // ==================== SDID 获取与存储 ====================

    public static SDIDAccessorHandler buildSdidHandler() {
        // Both SDK callbacks take the same path, so an SDID is stored whichever one fires.
        return new SDIDAccessorHandler() {
            @Override
            public void didSetSdid(String sdid) {
                forwardSdid(sdid);
            }
            @Override
            public void sdidReceived(String sdid) {
                forwardSdid(sdid);
            }
        };
    }

    public static SingularDeviceAttributionHandler buildAttributionHandler() {
        return new SingularDeviceAttributionHandler() {
            @Override
            public void onDeviceAttributionInfoReceived(Map<String, Object> map) {
                forwardAttribution(map);
            }
        };
    }

    /**
     * Takes a raw Map and passes it unchecked to handleAttribution, which stores it as Map<String,
     * Object>.
     */
    public static void forwardAttribution(Map attributionMap) {
        handleAttribution(attributionMap);
    }

    public static void forwardSdid(String sdid) {
        saveSdid(sdid);
    }

    private static void saveSdid(String sdid) {
        // A null or empty SDID is dropped so that it never overwrites one already stored.
        if (TextUtils.isEmpty(sdid)) return;
        sdidCache = sdid;
        PreferencesUtil.setPreferences(SP_NAME, KEY_SDID, sdid);
    }

    public static String getSdid() {
        // If preferences are empty too, the cache stays "" and every later call reads preferences
        // again until an SDID arrives.
        if (TextUtils.isEmpty(sdidCache)) {
            sdidCache = PreferencesUtil.getPreferences(SP_NAME, KEY_SDID, "");
        }
        return sdidCache;
    }

    // ==================== 设备指纹（adEventDevice） ====================

    /**
     * 异步获取 asid，成功后写入缓存与 SP，供 buildAdEventDevice() 使用。
     */
    public static void initAsid() {
        // Runs without waiting. Only the success listener is registered, so on failure asid stays
        // empty and buildAdEventDevice leaves it out.
        try {
            AsidClientFactory.create(MainApplication.getInstance()).fetchAsidInfo()
                    .addOnSuccessListener((AsidInfo info) -> {
                        String id = info.getId();
                        if (!TextUtils.isEmpty(id)) {
                            asidCache = id;
                            PreferencesUtil.setPreferences(SP_NAME, KEY_ASID, asidCache);
                        }
                    });
        } catch (Throwable e) {
            // Throwable is caught so that an error while creating the client or starting the fetch
            // does not reach the caller.
            e.printStackTrace();
        }
    }

    public static String getAsid() {
        if (TextUtils.isEmpty(asidCache)) {
            asidCache = PreferencesUtil.getPreferences(SP_NAME, KEY_ASID, "");
        }
        return asidCache;
    }

    /**
     * 构建 adEventDevice 固定字段(@Singular归因)
     */
    public static Map<String, Object> buildAdEventDevice() {
        Map<String, Object> device = new HashMap<>();

        // sdid and aifa are always put, even when empty; asid, oaid, cn and country are put only
        // when non-empty.
        device.put("sdid", getSdid());
        device.put("aifa", AppParametersUtil.GAID);

        String asid = getAsid();
        if (!TextUtils.isEmpty(asid)) {
            device.put("asid", asid);
        }

        String oaid = AppParametersUtil.getOAID();
        if (!TextUtils.isEmpty(oaid)) {
            device.put("oaid", oaid);
        }

        device.put("andi", AppParametersUtil.getAndroidId());
        // The Android ID is sent twice, as andi and as custom_user_id.
        device.put("custom_user_id", AppParametersUtil.getAndroidId());

        device.put("p", "Android");
        device.put("ve", Build.VERSION.RELEASE);
        device.put("ma", Build.MANUFACTURER);
        device.put("mo", Build.MODEL);
        device.put("lc", AppParametersUtil.getLocale());
        device.put("bd", "Build/" + Build.ID);

        Context context = MainApplication.getInstance();
        // Without an application context, both i and app_v are left out.
        if(context != null){
            device.put("i", context.getPackageName());
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                device.put("app_v", pi.versionName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        device.put("ua", AppParametersUtil.getUserAgent());
        // Any state other than an active Wi-Fi network, including no network at all, is reported
        // as "carrier".
        device.put("c", isWifiConnected() ? "wifi" : "carrier");

        String cn = getCarrierName();
        if (!TextUtils.isEmpty(cn)) device.put("cn", cn);

        String country = getCountry();
        if (!TextUtils.isEmpty(country)) device.put("country", country);

        // -1 means saveLimitAdTracking was never called, so dnt and dntoff are omitted. A stored 1
        // gives dnt=1 and dntoff=0; a stored 0 gives dnt=0 and dntoff=1.
        int lat = PreferencesUtil.getPreferences(SP_NAME, KEY_LAT, -1);
        if (lat >= 0) {
            device.put("dnt", lat);
            device.put("dntoff", lat == 1 ? 0 : 1);
        }
        return device;
    }

    // ==================== AD Callback ====================

    public static Map<String, Object> getAdCallback() {
        // Returns the cached instance itself, so every payload shares one map object.
        if (adCallbackCache != null) return adCallbackCache;
        String json = PreferencesUtil.getPreferences(SP_NAME, KEY_AD_CALLBACK, "");
        // With nothing stored the method returns null and leaves the cache null, so the next call
        // reads preferences again.
        if (TextUtils.isEmpty(json)) return null;
        try {
            adCallbackCache = JSON.parseObject(json, new TypeReference<Map<String, Object>>() {});
            return adCallbackCache;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void handleAttribution(Map<String, Object> attributionMap) {
        // An empty or null map is ignored, so earlier attribution stays in effect.
        if (attributionMap == null || attributionMap.isEmpty()) return;
        adCallbackCache = attributionMap;
        PreferencesUtil.setPreferences(SP_NAME, KEY_AD_CALLBACK, JSON.toJSONString(attributionMap));
        // The pending flag is written before posting. If the request fails or the process ends,
        // retryPendingAppinit still sees true and sends again.
        PreferencesUtil.setPreferences(SP_NAME, KEY_APPINIT_PENDING, true);
        reportAppinit();
    }

    // ==================== Appinit ====================

    public static void reportAppinit() {
        // The key is passed on so that a successful post clears the flag for this report and no
        // other.
        postAppinit(KEY_APPINIT_PENDING);
    }

    public static void reportFirstOpenAppinit() {
        // The flag is set before the thread starts, so retryPendingFirstOpenAppinit can start the
        // report again if it never succeeds.
        PreferencesUtil.setPreferences(SP_NAME, KEY_FIRST_OPEN_APPINIT_PENDING, true);
        new Thread(() -> {
            long elapsed = 0;
            // 每 200ms 轮询一次，直到策略允许发送
            while (!FirstOpenAppinitPolicy.shouldSendNow(getSdid(), elapsed)) {
                try {
                    Thread.sleep(200L);
                    elapsed += 200L;
                } catch (InterruptedException e) {
                    // On interrupt the interrupt status is restored and the loop stops waiting,
                    // but the appinit is still posted below.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            postAppinit(KEY_FIRST_OPEN_APPINIT_PENDING);
        }).start();
    }

    private static void postAppinit(String pendingKey) {
        // The purchase-related fields are sent as empty strings because appinit is not tied to an
        // order.
        Map<String, Object> body = new HashMap<>();
        body.put("userId", AccountManager.getId());
        body.put("orderId", "");
        body.put("originalOrderId", "");
        body.put("subscriptionId", "");
        body.put("deviceId", AppParametersUtil.getAndroidId());
        body.put("receipt", "");
        body.put("eventName", "appinit");
        body.put("sdkType", 1);
        body.put("sdkDeviceId", AppParametersUtil.getAdSdKid());
        body.put("eventData", BaseEventReportUtils.buildEventData());
        attachSingularParams(body);

        NetWork.requestWithToken(NetWork.ADVERTCHECKADEVENT,
                JSON.toJSONString(body),
                new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem data) {
                        // Only success clears the flag. onFailed just logs, so the flag stays true
                        // for the retry methods.
                        PreferencesUtil.setPreferences(SP_NAME, pendingKey, false);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        Log.e(TAG, "appinit report failed: " + e.getMessage());
                    }
                });
    }

    public static void retryPendingAppinit() {
        // With no attribution stored there is nothing to report, so a pending flag is left
        // untouched.
        if (getAdCallback() == null) return;
        boolean pending = PreferencesUtil.getPreferences(SP_NAME, KEY_APPINIT_PENDING, false);
        if (pending) reportAppinit();
    }

    public static void retryPendingFirstOpenAppinit() {
        // Unlike retryPendingAppinit, this does not check for attribution, and each call with the
        // flag set starts a new polling thread.
        boolean pending = PreferencesUtil.getPreferences(SP_NAME, KEY_FIRST_OPEN_APPINIT_PENDING, false);
        if (pending) reportFirstOpenAppinit();
    }

    // ==================== 工具方法 ====================

    public static void saveLimitAdTracking(boolean limited) {
        // Stored as 1 or 0 so that buildAdEventDevice can tell these apart from the -1 "never
        // saved" default.
        PreferencesUtil.setPreferences(SP_NAME, KEY_LAT, limited ? 1 : 0);
    }

    private static boolean isWifiConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) MainApplication.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A null active network gives false, and any exception is caught below and also gives
            // false.
            return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String getCarrierName() {
        try {
            TelephonyManager tm = (TelephonyManager) MainApplication.getInstance()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager or an exception gives "", which buildAdEventDevice treats
            // as "omit cn".
            return tm == null ? "" : tm.getNetworkOperatorName();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String getCountry() {
        try {
            TelephonyManager tm = (TelephonyManager) MainApplication.getInstance()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A network ISO such as "us" becomes "US". Locale.US keeps the upper-casing
            // independent of the device language. An empty ISO falls back to the default locale's
            // country.
            String country = tm == null ? "" : tm.getNetworkCountryIso();
            return TextUtils.isEmpty(country)
                    ? Locale.getDefault().getCountry()
                    : country.toUpperCase(Locale.US);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception was caught above.
        return Locale.getDefault().getCountry();
    }
}
