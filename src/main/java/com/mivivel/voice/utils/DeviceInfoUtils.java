/*
 * Collects device, network, app and advertising identifiers as static helpers. Most getters query
 * the platform on every call. macAddress, oaid and language are cached in static fields once a
 * non-empty value has been read. udid, oaid and gaid are also persisted through SessionUtils, so
 * they survive restarts. gaid and oaid arrive asynchronously: fetchGaid starts a background thread
 * when nothing is saved, and initOaid registers a listener that fills oaid later. Until those
 * finish, gaid keeps its earlier value and getOaid returns whatever SessionUtils already holds.
 */
package com.mivivel.voice.utils;

import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.base.BaseApplication;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfoUtils {
    /**
     * Static caches, each starting empty; getLanguage, getMacAddress and getOaid return the cached
     * value directly once it is non-empty.
     */
    public static String macAddress = "";
    public static String oaid = "";
    public static String udid = "";
    public static String gaid = "";
    public static String language = "";

    /**
     * Maps the active connection to a small code. No connection, or a type other than 0 or 1,
     * gives 0; type 1 gives 1; type 0 is graded by its subtype.
     */
    public static int getNetworkType() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) BaseApplication.getInstance().getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return 0;
        }
        int type = activeNetworkInfo.getType();
        if (type == 1) {
            return 1;
        }
        if (type != 0) {
            return 0;
        }
        int subtype = activeNetworkInfo.getSubtype();
        TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getInstance().getSystemService("phone");
        // Subtype 13 gives 4, and subtypes 3, 8 and 5 give 3, but only when not roaming. A roaming
        // device with those subtypes reaches the checks below and gets 2, as does every other
        // subtype.
        if (subtype == 13 && !telephonyManager.isNetworkRoaming()) {
            return 4;
        }
        if ((subtype == 3 || subtype == 8 || subtype == 5) && !telephonyManager.isNetworkRoaming()) {
            return 3;
        }
        if (subtype == 1 || subtype == 2 || subtype != 4) {
            return 2;
        }
        telephonyManager.isNetworkRoaming();
        return 2;
    }

    public static String getEmptyString() {
        return "";
    }

    public static String getAndroidId() {
        // Looked up on every call, with no caching.
        return Settings.System.getString(BaseApplication.getInstance().getContentResolver(), "android_id");
    }

    public static String getAppPackageName() {
        // Starts as "" so the catch branch also yields an empty string; a null or empty package
        // name is normalised to "" too.
        String packageName = "";
        try {
            packageName = MainApplication.getAppContext().getPackageManager().getPackageInfo(MainApplication.getAppContext().getPackageName(), 0).packageName;
            if (packageName == null || packageName.length() <= 0) {
                return "";
            }
            return packageName;
        } catch (Exception ignored) {
            return packageName;
        }
    }

    public static String getBasePackageName() {
        return BaseApplication.getInstance().getBaseContext().getPackageName();
    }

    public static String getChannel() {
        return "google";
    }

    /**
     * A GAID saved earlier is reused without any lookup. Otherwise the thread fills gaid and saves
     * it, so gaid stays at its previous value (empty at first) until that thread finishes.
     */
    public static void fetchGaid() {
        String savedGaid = SessionUtils.getGaid();
        if (savedGaid == null || savedGaid.isEmpty()) {
            new GaidFetchThread().start();
        } else {
            gaid = savedGaid;
        }
    }

    public static String getImei() {
        try {
            // Any Throwable, such as a SecurityException when phone-state permission is missing,
            // collapses to "".
            String deviceId = ((TelephonyManager) MainApplication.getAppContext().getSystemService("phone")).getDeviceId();
            return deviceId != null ? deviceId : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    public static String getLanguage() {
        if (language.isEmpty()) {
            // Computed once per process. Locale.toString can append a script after "_#", so
            // "zh_CN_#Hans" is cut to "zh_CN"; a locale without that part is kept whole.
            String locale = Locale.getDefault().toString();
            if (!locale.isEmpty()) {
                language = locale.split("_#")[0];
            }
        }
        return language;
    }

    public static String getMacAddress() {
        // A null or empty result is not treated as cached, so a failed read is retried on the next
        // call.
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }
        String readMacAddress = readMacAddress();
        macAddress = readMacAddress;
        return readMacAddress;
    }

    public static String readMacAddress() {
        try {
            // Only the interface named wlan0 counts. If none exists or enumeration throws, the
            // result is ""; if wlan0 has no hardware address, the result is null.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    if (hardwareAddress == null) {
                        return null;
                    }
                    StringBuilder sb = new StringBuilder();
                    // Each byte becomes two uppercase hex digits plus a colon, and the trailing
                    // colon is removed afterwards: bytes 0x0A and 0x1B give "0A:1B".
                    for (byte b : hardwareAddress) {
                        sb.append(String.format("%02X:", Byte.valueOf(b)));
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    return sb.toString();
                }
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    public static String getOaid() {
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        // Falls back to the value initOaid saved under sp_key_oaid; if that is still empty, the
        // next call reads storage again.
        String deviceInfo = SessionUtils.getDeviceInfo("sp_key_oaid");
        oaid = deviceInfo;
        return deviceInfo;
    }

    public static String getOperatorType() {
        // Three codes share "1"; a null operator or any code not listed gives "4".
        String simOperator = ((TelephonyManager) MainApplication.getAppContext().getSystemService("phone")).getSimOperator();
        if (simOperator != null) {
            if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007")) {
                return "1";
            }
            if (simOperator.equals("46001")) {
                return "2";
            }
            if (simOperator.equals("46003")) {
                return "3";
            }
        }
        return "4";
    }

    public static String getPlatformCode() {
        return "1";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getUdid() {
        // Unlike the cached getters, this rereads storage on every call. The first call that finds
        // nothing generates a random UUID and saves it, so later calls and later launches return
        // that same value.
        String deviceInfo = SessionUtils.getDeviceInfo("sp_key_udid");
        udid = deviceInfo;
        if (TextUtils.isEmpty(deviceInfo)) {
            String id = UUID.randomUUID().toString();
            udid = id;
            SessionUtils.saveDeviceInfo("sp_key_udid", id);
        }
        return udid;
    }

    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    public static String getAppVersionName() {
        try {
            return BaseApplication.getInstance().getBaseContext().getPackageManager().getPackageInfo(BaseApplication.getInstance().getBaseContext().getPackageName(), 16).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int isGoogleServiceAvailable() {
        // Only a result code of 0 is reported as 1; every other code becomes 0.
        int isGooglePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MainApplication.getAppContext());
        Log.e("SupportGoogle", "isSupportGoogle: " + isGooglePlayServicesAvailable);
        return isGooglePlayServicesAvailable == 0 ? 1 : 0;
    }

    /**
     * Runs on its own thread because the advertising-ID lookup blocks and must not run on the main
     * thread. On failure gaid keeps its old value and an analytics event is logged instead of
     * saving anything.
     */
    public static class GaidFetchThread extends Thread {
        @Override
        public void run() {
            try {
                DeviceInfoUtils.gaid = AdvertisingIdClient.getAdvertisingIdInfo(BaseApplication.getInstance()).getId();
                SessionUtils.setGaid(DeviceInfoUtils.gaid);
            } catch (Exception e) {
                AnalyticsUtils.logSimpleEvent("2001000", "获取GAID失败");
                e.printStackTrace();
            }
            Log.e("TAGgaid", "start new thread!");
        }
    }

    public static void initOaid() {
        // The listener may run after initOaid returns. When it delivers a supplier, its OAID
        // replaces the cache and is persisted so getOaid can read it in later launches; a null
        // supplier leaves both untouched.
        MdidSdkHelper.InitSdk(MainApplication.getAppContext(), true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                if (idSupplier != null) {
                    DeviceInfoUtils.oaid = idSupplier.getOAID();
                    Log.i("OAID", DeviceInfoUtils.oaid);
                    SessionUtils.saveDeviceInfo("sp_key_oaid", DeviceInfoUtils.oaid);
                }
            }
        });
    }
}
