/*
 * Keeps at most one loaded app-open ad in static state, along with loading, showing and
 * last-failure flags. preload asks the ad SDK for a new ad only when the gate is open (not VIP and
 * switch value 1), nothing is loading and no fresh ad is held; its callback stores the ad and its
 * load time. show displays the ad when every condition holds, and otherwise starts a preload and
 * runs the completion at once. Dismissal, a failure to show, or an optional main-thread auto-close
 * timer calls completeShow, which drops the ad and preloads the next, and then runs the
 * completion. After ensureSubscribed, an AdSessionResetEvent shows a fresh ad over the current
 * non-splash activity.
 */
package com.mivivel.voice.business.ad.appopen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.ad.event.AdSessionResetEvent;
import com.mivivel.voice.business.splash.SplashActivity;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.utils.AnalysisReportUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 开屏广告管理器：手动加载与展示，可在展示后定时自动关闭。
 **/
public final class AppOpenAdManager {
    private static final String TAG = "AppOpenAdManager";
    /**
     * The single held ad; finishShow sets it to null, so each loaded ad is shown at most once.
     */
    private static AppOpenAd appOpenAd = null;
    private static boolean isLoading = false;

    // 失败标记：最近一次加载失败时为 true
    private static boolean lastLoadFailed = false;

    public static boolean didLastLoadFail() {
        return lastLoadFailed;
    }

    /**
     * Also written by the load callbacks in preload.
     */
    public static void setLastLoadFailed(boolean failed) {
        AppOpenAdManager.lastLoadFailed = failed;
    }

    /**
     * Registers the session-reset subscriber once.
     */
    public static void ensureSubscribed() {
        // The flag is set only after register returns, so a throwing register leaves it false and
        // a later call tries again.
        if (sessionResetSubscribed) return;
        EventBus.getDefault().register(new SessionResetSubscriber());
        sessionResetSubscribed = true;
    }

    public static final class SessionResetSubscriber {

        /**
         * Private constructor, so only ensureSubscribed creates the instance the EventBus delivers
         * to.
         */
        private SessionResetSubscriber() {}

        @Subscribe
        public void onSessionResetEvent(AdSessionResetEvent event) {
            // With a plain @Subscribe the event is handled on the posting thread; AdSessionReset
            // posts from an activity start, which runs on the main thread.
            AppOpenAdManager.onSessionReset();
        }
    }

    private AppOpenAdManager() {}

    private static boolean isShowing = false;

    private static boolean sessionResetSubscribed = false;

    public static boolean isShowing() { return isShowing; }

    /**
     * 4 × 3,600,000 = 14,400,000 ms, four hours.
     */
    private static final long AD_FRESH_DURATION_MILLIS = 4L * 3600_000L;
    private static long loadedAtMillis = 0L;

    public static void setAppOpenAd(AppOpenAd ad) {
        appOpenAd = ad;
    }

    public static void setLoading(boolean loading) {
        isLoading = loading;
    }

    public static void setLoadedAtMillis(long millis) {
        loadedAtMillis = millis;
    }

    public static boolean isGateOpen() {
        return canShow(AccountManager.isVip(), ConfigInfo.getInstance().getAppOpenAdSwitch());
    }

    private static boolean isAdAvailable() {
        // The ad must be both present and still inside the freshness window measured from
        // loadedAtMillis.
        return appOpenAd != null && isAdFresh(loadedAtMillis, System.currentTimeMillis());
    }

    public static boolean hasFreshAd() {
        return isAdAvailable();
    }

    public static boolean isAdFresh(long loadedAt, long nowMillis) {
        long age = nowMillis - loadedAt;
        // Example: an ad loaded at 1,000 is fresh at 14,400,999 (age 14,399,999) and stale at
        // 14,401,000; a clock moved back gives a negative age, which also counts as stale.
        return age >= 0L && age < AD_FRESH_DURATION_MILLIS;
    }

    private static final String EVENT_SHOWN = "801101";
    private static final String EVENT_CLICKED = "801102";
    private static final String EVENT_DISMISSED = "801103";

    /**
     * Delay between re-checks when the auto-close timer fires while the app reports no activities.
     */
    private static final long AUTO_CLOSE_RETRY_MILLIS = 500L;

    private static Handler mainHandler;
    /**
     * The one outstanding auto-close runnable, kept so it can be removed from the handler before a
     * new one is posted or a show ends.
     */
    private static Runnable pendingAutoClose = null;

    public static void setPendingAutoClose(Runnable runnable) {
        pendingAutoClose = runnable;
    }

    public static Handler getMainHandler() {
        return mainHandler();
    }

    public static void notifyComplete(Runnable onComplete) {
        runOnComplete(onComplete);
    }

    public static void autoCloseLater(Runnable onComplete, long autoCloseAfterShownMillis) {
        scheduleAutoClose(onComplete, autoCloseAfterShownMillis);
    }

    private static Handler mainHandler() {
        if (mainHandler == null) {
            // Bound to the main looper, so auto-close runnables run on the UI thread.
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void onSessionReset() {
        final MainApplication appRef = MainApplication.getInstance();
        Activity act = appRef == null ? null : appRef.currentActivity;
        if (act == null) return;
        // Skips the reset show if an ad is already on screen, the gate is closed, or no fresh ad
        // is held.
        if (isShowing || !isGateOpen() || !hasFreshAd()) return;
        // No reset show is made when the current activity is a SplashActivity.
        if (act instanceof SplashActivity) return;

        final Activity target = act;
        // The class is captured so the completion can relaunch that screen; starting from the
        // Application context needs FLAG_ACTIVITY_NEW_TASK, and SINGLE_TOP with CLEAR_TOP bring an
        // existing instance forward instead of stacking a copy.
        final Class<?> targetClass = target.getClass();
        show(target, new Runnable() {
            @Override
            public void run() {
                if (appRef == null) return;
                Intent intent = new Intent(appRef, targetClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                appRef.startActivity(intent);
            }
        }, AUTO_CLOSE_AFTER_SHOWN_MILLIS);
    }

    /**
     * Auto-close delay used by the session-reset show.
     */
    public static final long AUTO_CLOSE_AFTER_SHOWN_MILLIS = 5_000L;

    public static void show(Activity activity, Runnable onComplete) {
        // Passing 0 means no auto-close, because the content callback only schedules one when the
        // delay is above zero.
        show(activity, onComplete, 0L);
    }

    public static void show(Activity activity, Runnable onComplete, long autoCloseAfterShownMillis) {
        // Fallback path: a preload is started for next time and the completion runs right away,
        // before this method returns.
        if (activity == null || isShowing || !isGateOpen() || !isAdAvailable()) {
            preload();
            runOnComplete(onComplete);
            return;
        }
        // Set before showing, so a nested or repeated show call takes the fallback path instead of
        // showing the same ad twice.
        isShowing = true;
        appOpenAd.setFullScreenContentCallback(buildContentCallback(onComplete, autoCloseAfterShownMillis));
        appOpenAd.show(activity);
    }

    private static FullScreenContentCallback buildContentCallback(final Runnable onComplete,
                                                                  final long autoCloseAfterShownMillis) {
        return new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                AnalysisReportUtil.postEventByTD(EVENT_SHOWN, "曝光");
                // The timer starts when the ad actually appears, not when show was called.
                if (autoCloseAfterShownMillis > 0L) {
                    autoCloseLater(onComplete, autoCloseAfterShownMillis);
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Ignores a dismiss that arrives after auto-close has already finished the show,
                // so onComplete does not run a second time.
                if (!isShowing) return;
                AnalysisReportUtil.postEventByTD(EVENT_DISMISSED, "关闭跳过");
                completeShow();
                notifyComplete(onComplete);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Same guard as dismissal: a show that auto-close has already finished does not
                // complete again.
                if (!isShowing) return;
                completeShow();
                notifyComplete(onComplete);
            }

            @Override
            public void onAdClicked() {
                AnalysisReportUtil.postEventByTD(EVENT_CLICKED, "点击");
            }
        };
    }

    private static void scheduleAutoClose(final Runnable onComplete, final long intervalMillis) {
        // Only one timer is pending at a time, so an earlier one cannot close a later show.
        cancelPendingAutoClose();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MainApplication app = MainApplication.getInstance();
                // While the app reports zero activities the close is put off. Example: with a
                // 5,000 ms delay and the app backgrounded at 3,000 ms, it checks again at 5,500,
                // 6,000 and so on until an activity is counted.
                if (app != null && app.getActivityCount() == 0) {
                    // Reposts the same runnable, which pendingAutoClose still refers to, so
                    // cancelPendingAutoClose can still remove it.
                    mainHandler().postDelayed(this, AUTO_CLOSE_RETRY_MILLIS);
                    return;
                }

                // Cleared before the isShowing check, so a timer that finds the show already ended
                // still leaves no stale reference.
                setPendingAutoClose(null);
                if (!isShowing) return;
                Log.i(TAG, "AppOpen ad auto close after shown, " + intervalMillis + "ms");
                AnalysisReportUtil.postEventByTD(EVENT_DISMISSED, "关闭跳过");
                completeShow();
                notifyComplete(onComplete);
            }
        };
        pendingAutoClose = runnable;
        mainHandler().postDelayed(runnable, intervalMillis);
    }

    private static void cancelPendingAutoClose() {
        if (pendingAutoClose != null) {
            mainHandler().removeCallbacks(pendingAutoClose);
            pendingAutoClose = null;
        }
    }

    /**
     * Order matters: the ad must be null before preload, since preload returns early while a fresh
     * ad is held.
     */
    private static void finishShow() {
        cancelPendingAutoClose();
        appOpenAd = null;
        isShowing = false;
        preload();
    }

    public static void completeShow() {
        finishShow();
    }

    public static boolean canShow(boolean isVip, int switchValue) {
        // Example: not VIP with switch 1 gives true; VIP, or a switch of 0 or 2, gives false.
        return !isVip && switchValue == 1;
    }

    public static void preload() {
        // Only one load runs at a time, and none starts while a fresh ad is still held.
        if (!isGateOpen() || isLoading || isAdAvailable()) return;

        Context context = MainApplication.getInstance();
        if (context == null) return;

        // Called on every load attempt that passes the guards above.
        MobileAds.initialize(context);
        // Set before the asynchronous load starts, so a preload made before the callback fires
        // returns at the guard.
        isLoading = true;
        // 开始新一轮加载时清零失败标记
        lastLoadFailed = false;
        String unitId = "ca-app-pub-0000000000000000/0000000000";
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(context.getApplicationContext(), unitId, request,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        setAppOpenAd(ad);
                        // The four-hour freshness window is counted from this moment.
                        setLoadedAtMillis(System.currentTimeMillis());
                        setLoading(false);
                        setLastLoadFailed(false);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e(TAG, "AppOpen ad failed to load, unitId=" + unitId
                                + " code=" + loadAdError.getCode()
                                + " msg=" + loadAdError.getMessage());
                        setLoading(false);
                        // Leaves any previously held ad as it is and only marks the failure.
                        setLastLoadFailed(true);
                    }
                });
    }

    private static void runOnComplete(Runnable onComplete) {
        // A null completion is allowed and simply skipped.
        if (onComplete != null) {
            onComplete.run();
        }
    }
}
