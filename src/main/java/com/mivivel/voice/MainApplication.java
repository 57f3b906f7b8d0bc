package com.mivivel.voice;

import shared.app.common.config.AppConfig;

import com.mivivel.voice.utils.DeviceInfoUtils;
import com.mivivel.voice.utils.SessionUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;

import com.appsflyer.AppsFlyerLib;
import com.bun.miitmdid.core.JLibrary;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.base.networkstate.NetStateChangeReceiver;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.tencent.mmkv.MMKV;

/**
 * Application that publishes itself through static accessors and tracks the current activity and
 * the count of started activities through lifecycle callbacks. At startup it sets up key-value
 * storage, the advertising id, device id libraries, analytics, attribution and a network-state
 * receiver. getResources pins the font scale to 1, and onConfigurationChanged calls it again on
 * each scale change. Every static accessor returns null until onCreate has assigned mainInstance.
 */
public class MainApplication extends BaseApplication {
    public static MainApplication mainInstance;

    /** Directory for downloaded files such as an update apk; set in onCreate. */
    public static String BASE_DIR;

    public Activity currentActivity;
    /**
     * Raised on start and lowered on stop: starting A, then B, then stopping A leaves 1, and 0
     * means no activity is visible.
     */
    private int activityCount;

    public static MainApplication getInstance() {
        return mainInstance;
    }

    public static MainApplication getApp() {
        return mainInstance;
    }

    public static Context getContext() {
        return mainInstance;
    }

    public static Context getAppContext() {
        return mainInstance;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /** Number of activities that are started (visible). */
    public int getActivityCount() {
        return activityCount;
    }

    /** The user accepted the privacy agreement: the analytics SDK is told so. */
    public void onAgreementAccepted() {
        UMConfigure.submitPolicyGrantResult(this, true);
    }

    static {
        String automationDir = Environment.getExternalStorageDirectory() + "/automation/";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MMKV.initialize(this);
        mainInstance = this;
        // The trailing slash lets callers append a file name directly.
        BASE_DIR = getFilesDir().getAbsolutePath() + "/";
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The current activity is cleared only if it is still the one being destroyed, so
                // an activity resumed since then stays current.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
        // A cached advertising id is reused; a missing or empty one starts a background fetch, so
        // DeviceInfoUtils.gaid can be unset for a while after startup.
        String gaid = SessionUtils.getStringPref("GAIDInfo", "gaid", "");
        if (gaid == null || gaid.isEmpty()) {
            new DeviceInfoUtils.GaidFetchThread().start();
        } else {
            DeviceInfoUtils.gaid = gaid;
        }

        // Any Throwable from these two calls, errors included, is printed, and startup goes on.
        try {
            JLibrary.InitEntry(this);
            DeviceInfoUtils.initOaid();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        AppConfig.enabled = true;
        if (AppConfig.enabled) {
            UMConfigure.setLogEnabled(false);
            
            try {
            Class<?> c = Class.forName("com.umeng.commonsdk.UMConfigure");
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                android.util.Log.e("xxxxxx", "ff="+field.getName()+"   "+field.getType().getName());
            };
            } catch (ClassNotFoundException e) {
            e.printStackTrace();
            }
            
            //appkey UMeng
            UMConfigure.init(this, "YOUR_UMENG_APP_KEY", DeviceInfoUtils.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, null);
            UMConfigure.setProcessEvent(true);

            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

            // Uncaught exceptions are left to the default handler instead of being collected by
            // analytics.
            MobclickAgent.setCatchUncaughtExceptions(false);
        }

        // appsflyer init
        AppsFlyerLib.getInstance().init(getString(R.string.apps_flyuer_key), null, this);

        initExtras();

        NetStateChangeReceiver.register(this);
    }

    public void initExtras() {

    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        // Any font scale other than 1, e.g. 1.3, switches the resources to a default Configuration
        // whose fontScale is 1, so text sizes ignore the system font setting.
        if (config.fontScale != 1) {
            config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * @see android.app.Application#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) {// 非默认值
            // getResources applies the reset before the superclass sees the change.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        NetStateChangeReceiver.unregister(this);
    }
}
