/*
 * Gathers device, app and network identifiers for reports and requests, caching several of them in
 * public static fields. Most values are read synchronously from system services or package data.
 * OAID and GAID arrive asynchronously: saveOAID and getGaid start work that later writes the OAID
 * and GAID fields and preferences, so readers see stored or empty values until then. The client
 * UUID and the OAID persist through PreferencesUtil under keys from the Information holder, so
 * they survive restarts.
 */
package com.mivivel.voice.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.base.BaseApplication;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class AppParametersUtil {

    private static final String SETTING = "SETTING";

    /**
     * Preference key names, private to this top-level class; UDID backs getUUID and OAID backs
     * getOAID and saveOAID.
     */
    public static class Information {
        private static final String UDID = "sp_key_udid";
        private static final String IMEI = "IMEI";
        private static final String SOUND = "SOUND";
        private static final String SHARE = "SHARE";
        private static final String TOKEN_DATA = "TOKEN_DATA";
        private static final String USER_DATA = "USER_DATA";
        private static final String POINT_BEAN = "POINT_BEAN";
        private static final String UPDATE = "UPDATE";
        private static final String USER_TYPE = "USER_TYPE";
        private static final String JARRING = "JARRING";
        private static final String CONFIG = "CONFIG";
        private static final String PROBLEM = "PROBLEM";
        private static final String ADDRESS = "CITY";
        private static final String ADDRESS_CK = "CITY_NEW_CK";
        private static final String MODULE_CK = "MODULE_CK";
        private static final String MODULE_DATA = "MODULE_DATA";
        private static final String LAST_UPDATE = "LAST_UPDATE";
        private static final String SIGN_IN = "SIGN_IN";
        private static final String ADS_BEAN = "ADS_BEAN";
        private static final String LIVE = "LIVE";
        private static final String BACKGROUND_MUSIC = "BACKGROUND_MUSIC";
        private static final String USE_WIFI = "USE_WIFI";
        private static final String GAME_WIFI = "GAME_WIFI";
        private static final String COUNT_DOWN = "COUNT_DOWN";
        private static final String SEND_TIP = "SEND_TIP";
        private static final String IS_HAS_TIP = "IS_HAS_TIP";
        private static final String NUMBER = "NUMBER";
        private static final String OAID = "sp_key_oaid";

        private Information() {}
    }

    /**
     * Caches written by the getters and the background work below; an empty value means the value
     * is not yet known.
     */
    public static String LOCAL_UUID = "";
    public static String OAID = "";
    public static String MAC = "";
    public static String GAID = "";
    public static String LOCALE_PARAMS = "";

    /**
     * Maps the SIM operator code to a group. Three codes give "1", one gives "2" and another gives
     * "3". Any other value gives "4", including the empty code reported when no SIM is available.
     * For example, "46001" returns "2".
     */
    public static String getOperator() {
        TelephonyManager telephonyManager = (TelephonyManager) MainApplication
                .getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        if (operator != null) {
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                return "1";   // 中国移动
            } else if (operator.equals("46001")) {
                return "2";   // 中国联通
            } else if (operator.equals("46003")) {
                return "3";   // 中国电信
            }
        }
        return "4";   // 其他运营商
    }

    /**
     * Returns an empty string when the lookup throws or the name is empty.
     */
    public static String getAppPackageName() {
        String mPackageName = "";
        try {
            PackageInfo pkgInfo = MainApplication.getInstance().getPackageManager()
                    .getPackageInfo(MainApplication.getInstance().getPackageName(), 0);
            mPackageName = pkgInfo.packageName;
            if (mPackageName != null && mPackageName.length() > 0) {
                return mPackageName;
            }
        } catch (Exception e) {
            // ignore
        }
        return "";
    }

    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    public static String getBundleID() {
        return BaseApplication.getInstance().getBaseContext().getPackageName();
    }

    public static String getChannel() {
        return "google";
    }

    public static String getAndroidId() {
        return Settings.System.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Any Throwable, such as a SecurityException when the phone permission is missing, yields an
     * empty string; a null id becomes an empty string too.
     */
    public static String getIMEI() {
        String imei = "";
        try {
            imei = ((TelephonyManager) MainApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Throwable e) {
            return imei;
        }
        return imei == null ? "" : imei;
    }

    /**
     * The first non-empty result is cached in MAC. A null or empty result is also stored, but it
     * is looked up again on the next call because TextUtils.isEmpty treats both as missing.
     */
    public static String getMacAddress() {
        if (!TextUtils.isEmpty(MAC)) {
            return MAC;
        } else {
            String macAddress = getMacAddressNew();
            MAC = macAddress;
            return macAddress;
        }

    }

    /**
     * Looks only at the wlan0 interface. Returns null when that interface has no hardware address,
     * and an empty string when the interface is absent or enumeration throws.
     */
    private static String getMacAddressNew() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return null;
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two upper-case hex digits and a colon, and the
                        // trailing colon is dropped below, so the bytes 0x0A and 0x1B give
                        // "0A:1B".
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Throwable e) {
            return "";
        }
        return "";
    }

    /**
     * Falls back to preferences when the field is empty. Whatever preferences return is cached as
     * is, so an empty or null stored value sends the next call back to preferences.
     */
    public static String getOAID() {
        if (!TextUtils.isEmpty(OAID)) {
            return OAID;
        } else {
            String oaid = PreferencesUtil.getDeviceInfo(Information.OAID);
            OAID = oaid;
            return OAID;
        }

    }

    /**
     * Starts the MDID SDK, and the identifier arrives later in the callback. The field and
     * preferences are updated only when a supplier is given, so getOAID returns the previous or
     * empty value until then.
     */
    public static void saveOAID(){
        MdidSdkHelper.InitSdk(MainApplication.getInstance(), true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                if(supplier != null){
                    String oaid = supplier.getOAID();
                    OAID = oaid;
                    Log.i("OAID", OAID);
                    PreferencesUtil.setDeviceInfo(Information.OAID, OAID);
                }
            }
        });
    }

    public static String getPId() {
        return "1";
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSDKIncremental() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 0 means no active network or a type other than Wi-Fi or mobile, 1 means Wi-Fi, 4 means LTE
     * while not roaming, 3 means 3G while not roaming and 2 means any other mobile connection.
     */
    public static int getAPNType() {
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (info == null) {
            return netType;
        }

        int nType = info.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int nSubType = info.getSubtype();
            TelephonyManager mTelephony = (TelephonyManager)
                    BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            if (nSubType == TelephonyManager.NETWORK_TYPE_LTE
                    && !mTelephony.isNetworkRoaming()) {
                netType = 4;
            } else if ((nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0)
                    && !mTelephony.isNetworkRoaming()) {
                netType = 3;
            } else {
                netType = 2;
            }
        }

        return netType;
    }

    /**
     * Returns an empty string only when the package cannot be found; otherwise it returns whatever
     * versionName holds.
     */
    public static String getVersionName() {
        try {
            PackageManager pm = BaseApplication.getInstance().getBaseContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(BaseApplication.getInstance().getBaseContext().getPackageName(),
                    PackageManager.GET_INSTRUMENTATION);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null when the lookup fails or the app has no meta-data bundle, because the resulting
     * exception is caught. A key missing from an existing bundle instead gives the text "null"
     * through String.valueOf.
     */
    public static String getApplicationMetadata(Context context, String key) {
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return String.valueOf(appInfo.metaData.get(key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getSng() {
        return "SIGN_KEY_PLACEHOLDER";
    }

    public static String getAdSdKid() {
        return "";
    }

    /**
     * Returns 1 only for ConnectionResult.SUCCESS; any other status, including one requiring an
     * update, gives 0.
     */
    public static int isSupportGoogle() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MainApplication.getInstance());
        Log.e("SupportGoogle", "isSupportGoogle: " + resultCode);
        if (resultCode == ConnectionResult.SUCCESS) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Uses the stored id when there is one. Otherwise a background thread fetches it and this
     * method returns at once, so GAID stays empty until that thread finishes.
     */
    public static void getGaid() {
        String gaid = PreferencesUtil.getGaid();

        if (gaid == null || gaid.isEmpty()) {
            final Thread thread = new MyThread();
            thread.start();
        } else {
            GAID = gaid;
        }
    }

    /**
     * Runs the blocking advertising-id lookup off the calling thread, then stores the id and the
     * limit-tracking flag. A failure is reported to TalkingData instead.
     */
    public static class MyThread extends Thread {
        @Override
        public void run() {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(BaseApplication.getInstance());
                GAID = adInfo.getId();
                PreferencesUtil.setGaidInfo(GAID);
                SingularReportUtil.saveLimitAdTracking(adInfo.isLimitAdTrackingEnabled());
            } catch (Exception e) {
                AnalysisReportUtil.postEventByTD("2001000", "获取GAID失败");
                e.printStackTrace();
            }
            Log.e("TAGgaid", "start new thread!");
        }
    }

    /**
     * Reads preferences on every call and generates and persists a random UUID only when none is
     * stored. Once saved, the id stays the same across calls and restarts.
     */
    public static String getUUID() {
        String uuid = PreferencesUtil.getDeviceInfo(Information.UDID);
        LOCAL_UUID = uuid;
        if (TextUtils.isEmpty(LOCAL_UUID)) {
            LOCAL_UUID = UUID.randomUUID().toString();
            PreferencesUtil.setDeviceInfo(Information.UDID, LOCAL_UUID);
        }
        return LOCAL_UUID;
    }

    /**
     * Caches the default locale with any suffix from "_#" onward removed, so "zh_CN_#Hans" becomes
     * "zh_CN" and "en_US" stays as is. Once the value is cached, later locale changes are not
     * picked up.
     */
    public static String getLocale(){

        if(LOCALE_PARAMS.isEmpty()){
            String locale = Locale.getDefault().toString();
            if(!locale.isEmpty()){
                LOCALE_PARAMS = locale.split("_#")[0];
            }
        }

        return LOCALE_PARAMS;
    }
}
