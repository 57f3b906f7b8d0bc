/*
 * Shows one anchored adaptive AdMob banner in a caller-supplied container and reports one
 * impression and each click as analytics events. The constructor registers on the EventBus, and
 * start builds and loads the AdView. The ad listener, host visibility changes and session-reset
 * events all work through a shared BottomBannerAdStates plus the destroyed and hostVisible flags.
 * An impression is sent from maybeExpose only once the ad has loaded and the host is visible,
 * whichever comes second. destroy is final: each public method returns early once destroyed is
 * set.
 */
package com.mivivel.voice.business.ad.banner;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.ad.event.AdSessionResetEvent;
import com.mivivel.voice.utils.AnalysisReportUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 页面底部常驻的自适应 Banner 控制器。
 *
 * 生命周期：
 * - 构造时订阅事件总线。
 * - start()：请求 Banner。
 * - destroy()：释放广告、取消订阅。
 * - onHostVisibilityChanged(visible)：宿主可见性变化时调用，用于触发曝光埋点；VIP 用户直接销毁。
 */
public class BottomBannerAdController {

    private final Activity activity;
    private final ViewGroup container;
    private final String adUnitId;
    private final String impressionEvent;
    private final String clickEvent;
    /**
     * Used as the start of the label passed as the second argument to postEventByTD, not as the
     * event ID, which comes from impressionEvent or clickEvent.
     */
    private final String pageLabel; // 埋点事件名前缀
    private final BottomBannerAdStates states = new BottomBannerAdStates();

    private AdView adView;
    private boolean subscribed;
    private boolean destroyed;
    private boolean hostVisible;

    public BottomBannerAdController(Activity activity,
                                    ViewGroup container,
                                    String adUnitId,
                                    String impressionEvent,
                                    String clickEvent,
                                    String pageLabel) {
        this.activity = activity;
        this.container = container;
        this.adUnitId = adUnitId;
        this.impressionEvent = impressionEvent;
        this.clickEvent = clickEvent;
        this.pageLabel = pageLabel;
        MobileAds.initialize(activity);
        EventBus.getDefault().register(this);
        subscribed = true;
    }

    public void start() {
        if (destroyed) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Adaptive sizes take the width in dp: a screen 1080 px wide at density 2.75 gives
        // round(392.7) = 393 dp.
        int adWidth = Math.round(metrics.widthPixels / metrics.density);
        if (adWidth <= 0) {
            return;
        }
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        // The banner height comes back in dp and is converted to pixels for the container, e.g. 60
        // dp × 2.75 = 165 px.
        int adHeight = Math.round(adSize.getHeight() * metrics.density);
        // 按自适应 Banner 的实际高度设置容器高度
        container.getLayoutParams().height = adHeight;

        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A successful load is the only place the container is made visible; a failed load
                // changes nothing.
                if (destroyed) {
                    return;
                }
                container.setVisibility(View.VISIBLE);
                states.markLoaded();
                maybeExpose();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }

            @Override
            public void onAdClicked() {
                AnalysisReportUtil.postEventByTD(clickEvent, pageLabel + "底部Banner点击");
            }
        });
        container.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        this.adView = adView;
        // Marked as requested before loadAd, so a session reset that arrives while this first load
        // is pending can retry it.
        states.markRequested();
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void onHostVisibilityChanged(boolean visible) {
        if (destroyed) {
            return;
        }
        hostVisible = visible;
        // VIP status is checked only when the host becomes visible; for a VIP user the banner is
        // torn down instead of recording an impression.
        if (visible && AccountManager.isVip()) {
            destroy();
            return;
        }
        maybeExpose();
    }

    private void maybeExpose() {
        // Both onAdLoaded and onHostVisibilityChanged call this. If the ad loads while the host is
        // hidden, nothing is sent. When the host turns visible, the impression is sent. After that
        // canExpose is false, so later calls send nothing.
        if (!hostVisible || !states.canExpose()) {
            return;
        }
        states.markExposed();
        AnalysisReportUtil.postEventByTD(impressionEvent, pageLabel + "底部Banner曝光");
    }

    @Subscribe
    public void onSessionResetEvent(AdSessionResetEvent event) {
        if (destroyed) {
            return;
        }
        if (AccountManager.isVip()) {
            destroy();
            return;
        }
        // A retry happens only for a request that has not yet loaded, and it reuses the same
        // AdView; adView is null before start and after destroy.
        if (!states.shouldRetryAfterSessionReset() || adView == null) {
            return;
        }
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        if (adView != null) {
            // The listener is detached before destroying so no later callback reaches this
            // controller; the view is then removed from its parent and the container hidden.
            adView.setAdListener(null);
            adView.destroy();
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView = null;
        }
        container.setVisibility(View.GONE);
        // The subscribed flag makes unregister run at most once.
        if (subscribed) {
            EventBus.getDefault().unregister(this);
            subscribed = false;
        }
    }
}
