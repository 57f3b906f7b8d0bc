/*
 * Decides at cold start where the app goes after the splash, and fetches remote config on the way.
 * onCreate prepares the window, the Singular SDK and the per-day counters. It then calls init
 * either at once or, when no agreement is recorded yet, after a 1500 ms delay. init goes straight
 * to startAdActivity when offline; otherwise initConfig fetches user info and then config, and on
 * success holds the screen until at least 1000 ms have passed since the request began. Delayed
 * steps run on mHandler, whose queue onDestroy clears, and startAdActivity picks the next screen
 * and finishes the splash.
 */
package com.mivivel.voice.business.splash;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.veldeLin.VeldeLinActivity;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.business.welcome.WelcomeActivity;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.data.items.ConfigItem;
import com.mivivel.voice.data.items.ConfigItemManager;
import com.mivivel.voice.net.AppHelper;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.AnalyticsReporter;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.AppDataHolder;
import com.mivivel.voice.utils.DailyFirstOpenChecker;
import com.mivivel.voice.utils.DeviceInfoUtils;
import com.mivivel.voice.utils.DeviceInfoUtils2;
import com.mivivel.voice.utils.PromotionUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.TiktokEventUtils;
import com.mivivel.voice.utils.ToastUtils;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;

import account.AccountStore;
import androidx.core.view.ViewCompat;
import com.alibaba.fastjson.JSON;
import rxpermissions.RxPermissions;
import membership.MembershipManager;
import androidx.core.content.ContextCompat;
import app.ui.tutorial.TutorialDialog;
import util.SpUtil;
import voice.generation.VoiceStateCache;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;
import com.blankj.utilcode.util.LogUtils;

public class SplashActivity extends BaseActivity {

    private static final long COUNTER_TIME_MILLISECONDS = 5L;
    private static final int minTimeEntery = 1000; // 进入首页不得小于1000毫秒

    /**
     * Set when initConfig starts its requests; onSuccess measures the elapsed time from it to pad
     * the splash up to minTimeEntery.
     */
    private long startPostServicreTime = 0L;
    /**
     * Created with the activity on the main thread, so the posted init and navigation run on the
     * UI thread.
     */
    Handler mHandler = new Handler();
    private RxPermissions rxPermissions;
    private RxErrorHandler mErrorHandler;
    private long secondsRemaining;

    private boolean isFirstLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
         * 一旦要启动的Activity不是根Activity，或是被带到前台的，就结束当前Activity。
         */
        if (!isTaskRoot() || (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        initSingularSDK();
        Window window = getWindow();
        View view = window.getDecorView();
        // Passes the left, right and bottom system insets through but zeroes the top one. Content
        // then lays out beneath the status bar, which is made transparent a few lines below.
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                WindowInsets defaultInsets = view.onApplyWindowInsets(insets);
                return defaultInsets.replaceSystemWindowInsets(
                        defaultInsets.getSystemWindowInsetLeft(),
                        0,
                        defaultInsets.getSystemWindowInsetRight(),
                        defaultInsets.getSystemWindowInsetBottom());
            }
        });
        // Resets the stored floating-window state to false on every splash start, before any
        // config is loaded.
        SpUtil.putBoolean(MainApplication.getInstance(), PromotionUtils.floatWindowStateKey, false);
        ViewCompat.requestApplyInsets(view);
        window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));

        mErrorHandler = RxErrorHandler.builder()
                .with(this)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        if (t instanceof UnknownHostException) {//网络不可用

                        } else { //服务器或数据解析错误

                        }
                    }
                }).build();
        rxPermissions = new RxPermissions(this);
        AppHelper.initAppDataBean();


        // When no agreement is recorded yet, it is stored as accepted here and init is delayed by
        // 1500 ms. If the activity is destroyed first, onDestroy cancels that delayed init.
        if (!SessionUtils.isAgreed()) {
            SessionUtils.setAgreement(true);
            mHandler.postDelayed(this::init,1500);
        } else {
            init();
        }

        // 检查是否是当日第一次打开应用
        boolean isFirstOpenToday = DailyFirstOpenChecker.checkAndMarkFirstOpenToday(this);
        
        // 当日第一次打开，重置计数为0
        if (isFirstOpenToday) {
            SessionUtils.setIxriLioUnlockCount(0);
            SessionUtils.setFunctionUnlockCount(0);
        }
        
        // 重置语音状态信息
        VoiceStateCache.resetSolneViaInfo();
        VoiceStateCache.resetCloneInfo();
        VoiceStateCache.resetTextSpeechInfo();
    }

    private static boolean isAgreement = false;

    /**
     * Records acceptance with the application, then shows the tutorial dialog. Startup continues
     * only after its confirm click: it jumps straight to the next screen when offline, or runs
     * init otherwise.
     */
    public void OnAgreenClick() {
        MainApplication.getInstance().onAgreementAccepted();
        TutorialDialog dialog = new TutorialDialog(this);
        dialog.setListener(new TutorialDialog.KnowClickListener() {
            @Override
            public void onKnowClick() {
                if (NetWork.getAPNType() == 0) {
                    ToastUtils.showToastRes(R.string.no_network);
                    startAdActivity();
                } else {
                    init();
                }
            }
        });
        dialog.show();
    }

    private void init() {
        // An APN type of 0 is handled as no network. The saved config item is cleared to null and
        // the user moves on without any config request.
        if (NetWork.getAPNType() == 0) {
            ToastUtils.showToastRes(R.string.no_network);
            ConfigItemManager.saveConfigItem(null);
            startAdActivity();
        } else {
            initConfig();
        }
    }

    private void initConfig() {
        AnalyticsUtils.logEvent("2001001", "闪屏页");


        startPostServicreTime = System.currentTimeMillis();

        AnalyticsReporter.getInstance().setScreenName(AppDataHolder.getAppData().AndroidId);

        // Config is requested only once requestUserInfo invokes this callback, and the daily-open
        // events are logged at that same point.
        NetWork.requestUserInfo(() -> {
            AnalyticsUtils.logEvent("1001002", "用户每日打开");
            AnalyticsUtils.postInstallEvent("1001002", "用户每日打开",null);
            NetWork.getConfig(new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem item) {
                    // The config is parsed from the item's data string, persisted through
                    // ConfigItemManager and set on the ConfigInfo singleton. startAdActivity and
                    // other screens read it from there, for example through getVideoOrPicture.
                    ConfigItem configItem = JSON.parseObject(item.getData(), ConfigItem.class);
                    ConfigItemManager.saveConfigItem(configItem);
                    ConfigInfo.getInstance().setConfigItem(configItem);
                    SessionUtils.putIntPref("ad", "at", configItem.getAdChannel());
                    LogUtils.e(configItem.getAfterRecharge());
                    // Pads the splash to at least minTimeEntery. A reply after 300 ms gives a 700
                    // ms delay, while a reply after exactly 1000 ms, or later, gives 0.
                    long freetime = System.currentTimeMillis() - startPostServicreTime;
                    if (freetime > minTimeEntery) {
                        freetime = 0;
                    } else {
                        freetime = minTimeEntery - freetime;
                    }
                    // Skips posting once the activity is destroyed, because onDestroy's clearing
                    // of mHandler has already run and would not cancel a later post.
                    if (!SplashActivity.this.isDestroyed()) {
                        mHandler.postDelayed(() -> openAdActivity(), freetime);
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    // A failure whose message is "401" also logs the user out. Every failure still
                    // moves on to the next screen while the splash is still open.
                    if (String.valueOf(401).equals(e.getMessage())) {
                        AccountStore.logout(null);
                    }
                    Log.e("日志", "onFailed: ");
                    if (!SplashActivity.this.isDestroyed()) {
                        startAdActivity();
                    }
                }

                // Lets the posted lambda reach startAdActivity from inside the anonymous callback.
                private void openAdActivity() {
                    startAdActivity();
                }
            });
            // Turns the float window status off for non-VIP users. This runs in the same callback
            // right after getConfig is called and does not use the config result.
            if (!AccountStore.isVip()) {
                SessionUtils.setFloatWindowStatus(false);
            }
        });
    }

    /**
     * Registers the Singular SDK with the Android ID as the custom user id. An exception during
     * init is logged and swallowed, so startup carries on without it.
     */
    private void initSingularSDK() {
        String SINGULAR_API_KEY = "YOUR_SINGULAR_API_KEY";
        String SINGULAR_SECRET_KEY = "YOUR_SINGULAR_SECRET";

        SingularConfig config = new SingularConfig(SINGULAR_API_KEY, SINGULAR_SECRET_KEY)
                .withCustomUserId(DeviceInfoUtils.getAndroidId());

        try {
            Singular.init(getApplicationContext(), config);
            Log.d("Singular", "SDK initialized successfully");
        } catch (Exception e) {
            Log.e("Singular", "SDK initialization failed: " + e.getMessage());
        }
    }

    /**
     * Sends an installapp report on the TikTok channel. The map has the same keys as the launch
     * and register reports: user and device ids, empty order, receipt and subscription fields,
     * sdkType 1, and device info under eventData.
     */
    private void postAppInstallEvent() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AccountStore.getUserId());
        params.put("orderId", "");
        params.put("originalOrderId", "");
        params.put("subscriptionId", "");
        params.put("deviceId", DeviceInfoUtils.getAndroidId());
        params.put("receipt", "");
        params.put("eventName", "installapp");
        params.put("sdkType", 1);
        params.put("sdkDeviceId", DeviceInfoUtils.getEmptyString());
        Map<String, Object> deviceInfo = DeviceInfoUtils2.getDeviceInfo();
        TiktokEventUtils.buildEvent("installapp");
        params.put("eventData", deviceInfo);

        AnalyticsUtils.reportStatus(params, "installapp", "", AnalyticsUtils.ReportChannel.TIKTOK,null);

    }

    /**
     * Same payload as postAppInstallEvent, but with event name launchapp, also sent on the TikTok
     * channel.
     */
    private void postAppLaunchEvent() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AccountStore.getUserId());
        params.put("orderId", "");
        params.put("originalOrderId", "");
        params.put("subscriptionId", "");
        params.put("deviceId", DeviceInfoUtils.getAndroidId());
        params.put("receipt", "");
        params.put("eventName", "launchapp");
        params.put("sdkType", 1);
        params.put("sdkDeviceId", DeviceInfoUtils.getEmptyString());
        Map<String, Object> deviceInfo = DeviceInfoUtils2.getDeviceInfo();
        TiktokEventUtils.buildEvent("launchapp");
        params.put("eventData", deviceInfo);

        AnalyticsUtils.reportStatus(params, "launchapp", "", AnalyticsUtils.ReportChannel.TIKTOK,null);

    }

    /**
     * Same payload with event name register, but reported on the COMMON channel; startAdActivity
     * calls it on first launch.
     */
    private void postRegistEvent() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AccountStore.getUserId());
        params.put("orderId", "");
        params.put("originalOrderId", "");
        params.put("subscriptionId", "");
        params.put("deviceId", DeviceInfoUtils.getAndroidId());
        params.put("receipt", "");
        params.put("eventName", "register");
        params.put("sdkType", 1);
        params.put("sdkDeviceId", DeviceInfoUtils.getEmptyString());
        Map<String, Object> deviceInfo = DeviceInfoUtils2.getDeviceInfo();
        TiktokEventUtils.buildEvent("register");
        params.put("eventData", deviceInfo);

        AnalyticsUtils.reportStatus(params, "register", "", AnalyticsUtils.ReportChannel.COMMON,null);

    }

    private void startAdActivity() {
        SessionUtils.saveSoundState(-1, -1, 1001);
        SessionUtils.saveSoundState(-1, -1, SessionUtils.defaultCode);
        Bundle loginMethodBundle = new Bundle();
        loginMethodBundle.putString("method", "google");
        AnalyticsReporter.getInstance().logEvent("login", loginMethodBundle);
        // Clears the first-launch flag before reporting registration and activation, so later
        // calls skip this branch unless the flag is set again.
        if (AccountStore.isFirstLaunch()) {
            AccountStore.clearFirstLaunch();
            postRegistEvent();
            AnalyticsUtils.logEvent("1001001", "新用户激活");
            AnalyticsUtils.postInstallEvent("1001001", "新用户激活",null);
        }

        Intent intent;
        // With the guide enabled, config value 1 opens VeldeLinActivity, 2 opens WelcomeActivity
        // and any other value opens MainActivity. Without the guide, MainActivity always opens.
        if (MembershipManager.getInstance().shouldShowGuide()) {
            if (ConfigInfo.getInstance().getVideoOrPicture() == 1) {
                intent = new Intent(SplashActivity.this, VeldeLinActivity.class);
            } else if (ConfigInfo.getInstance().getVideoOrPicture() == 2) {
                intent = new Intent(SplashActivity.this, WelcomeActivity.class);
            } else {
                intent = new Intent(SplashActivity.this, MainActivity.class);
            }

        }else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        // Non-VIP users also get UserSuperMembersActivity started after the chosen screen, so it
        // appears on top of that screen.
        if (!AccountStore.isVip()) {
            UserSuperMembersActivity.launchActivity(this, UserSuperMembersActivity.curSplashSate);
        }
        // The splash finishes right away, so Back from the next screen does not return to it.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops every pending post, so neither the delayed init nor the delayed navigation runs
        // after the splash is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
}
