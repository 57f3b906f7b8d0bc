/*
 * Loads one Google native ad and shows it inside a pager page supplied by CaseVideoPagerAdapter.
 * attach stores the adapter and issues the single ad request. The loaded ad is inflated into a
 * NativeAdView, wired with a call-to-action and optional custom video controls, and the adapter is
 * then told the ad page is ready. onBindAdPage hands over the page container, and once both the
 * view and a container exist the view is moved into the container bound last. A
 * VideoEndNativeAdStates instance limits the request and the impression report to one each, and
 * destroy sets a flag that later callbacks check before touching views.
 */
package com.mivivel.voice.business.ad.videoend;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.mivivel.voice.R;
import com.mivivel.voice.business.ad.listads.MainThreadAdCallbacks;
import com.mivivel.voice.business.videochange.adapter.CaseVideoPagerAdapter;
import com.mivivel.voice.utils.AnalysisReportUtil;

public class VideoEndNativeAdController implements CaseVideoPagerAdapter.AdPageBinder {

  /**
   * Event ids sent through AnalysisReportUtil.postEventByTD on an ad click and on the first
   * impression.
   */
  private static final String EVENT_CLICK = "801214";
  private static final String EVENT_IMPRESSION = "801213";

  private final Activity activity;
  private final VideoEndNativeAdStates states = new VideoEndNativeAdStates();

  private NativeAd nativeAd;
  private NativeAdView adView;
  private CaseVideoPagerAdapter pagerAdapter;
  private FrameLayout container;
  /**
   * Width divided by height of the ad's media; 0 when the ad has no media content, which makes
   * applyMediaAspect skip resizing.
   */
  private float mediaAspectRatio;
  /**
   * Set only by destroy and never cleared; the load, bind, attach, resize and impression paths all
   * return early once it is true.
   */
  private boolean destroyed;

  public VideoEndNativeAdController(Activity activity) {
    this.activity = activity;
    // With a null activity the SDK is not initialised, and attach and onBindAdPage then return
    // without doing anything.
    if (activity != null) MobileAds.initialize(activity);
  }

  /**
   * Resizes the adView's MediaView so its w/h ratio matches the asset's natural aspect, fitting
   * centered inside the container (letterbox / pillarbox).
   */
  private void applyMediaAspect() {
    if (destroyed || adView == null || container == null) return;
    // Container size is 0 before the first layout pass, hence the post from tryAttach. Example: a
    // 1080x1920 container and ratio 2.0 give targetH = 540, which fits, so the media is 1080x540;
    // ratio 0.5 gives 2160 > 1920, so height is clamped to 1920 and width becomes 960.
    if (mediaAspectRatio <= 0f || container.getWidth() <= 0 || container.getHeight() <= 0) return;

    MediaView mediaView = adView.findViewById(R.id.media_view_video_end);
    int containerW = container.getWidth();
    int targetH = Math.round(containerW / mediaAspectRatio);
    int targetW;
    if (targetH > container.getHeight()) {
      targetH = container.getHeight();
      targetW = Math.round(targetH * mediaAspectRatio);
    } else {
      targetW = containerW;
    }
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(targetW, targetH, Gravity.CENTER);
    mediaView.setLayoutParams(lp);
  }

  private void onAdLoaded(NativeAd ad) {
    // Marked loaded first, so a later onBindAdPage attaches this view and the impression check can
    // pass.
    states.markLoaded();
    this.nativeAd = ad;

    adView = (NativeAdView)
        LayoutInflater.from(activity).inflate(R.layout.view_video_end_native_ad, null);
    MediaView mediaView = adView.findViewById(R.id.media_view_video_end);
    adView.setMediaView(mediaView);

    MediaContent mediaContent = ad.getMediaContent();
    // Captured now but applied only after layout, when the container size is known.
    mediaAspectRatio = mediaContent != null ? mediaContent.getAspectRatio() : 0f;

    TextView ctaView = adView.findViewById(R.id.tv_video_end_cta);
    String cta = ad.getCallToAction();
    if (cta != null) {
      ctaView.setVisibility(View.VISIBLE);
      ctaView.setText(cta);
      adView.setCallToActionView(ctaView);
    } else {
      // Without CTA text, the MediaView serves as the click target.
      ctaView.setVisibility(View.GONE);
      adView.setCallToActionView(mediaView);
    }

    adView.setNativeAd(ad);
    wireVideoPlayback(ad);

    // If attach has not supplied an adapter yet, no readiness notice is sent here.
    if (pagerAdapter != null) pagerAdapter.setAdPageReady(true);

    // Impression is reported the first time the view enters a window; shouldExpose with
    // markExposed keeps later detach and attach cycles from reporting again.
    adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override public void onViewAttachedToWindow(View v) {
        if (!destroyed && states.shouldExpose()) {
          states.markExposed();
          AnalysisReportUtil.postEventByTD(EVENT_IMPRESSION, "视频末尾Native广告曝光");
        }
      }
      @Override public void onViewDetachedFromWindow(View v) {}
    });

    // Attaches at once if a container is already bound; otherwise onBindAdPage does it later.
    tryAttach();
  }

  private void requestAd() {
    VideoOptions videoOptions = new VideoOptions.Builder()
        .setStartMuted(true)
        .setCustomControlsRequested(true)
        .build();
    NativeAdOptions adOptions = new NativeAdOptions.Builder()
        .setVideoOptions(videoOptions)
        .build();

    AdLoader loader = new AdLoader.Builder(activity, "ca-app-pub-0000000000000000/0000000000")
        .withNativeAdOptions(adOptions)
        .forNativeAd(ad -> MainThreadAdCallbacks.post(() -> {
          if (destroyed) { ad.destroy(); return; }
          onAdLoaded(ad);
        }))
        .withAdListener(new AdListener() {
          @Override public void onAdClicked() {
            MainThreadAdCallbacks.post(() ->
                AnalysisReportUtil.postEventByTD(EVENT_CLICK, "视频末尾Native广告点击"));
          }
          @Override public void onAdFailedToLoad(LoadAdError error) {
            // Load failures leave the ad page blank.
          }
        })
        .build();
    loader.loadAd(new AdRequest.Builder().build());
  }

  private void tryAttach() {
    if (adView == null || container == null) return;
    // Returns if already in this container; otherwise the view leaves any earlier parent and the
    // new container is cleared so it holds only the ad.
    if (adView.getParent() == container) return;
    if (adView.getParent() instanceof ViewGroup) {
      ((ViewGroup) adView.getParent()).removeView(adView);
    }
    container.removeAllViews();
    container.addView(adView, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // Layout pass needs to complete before container dimensions are known; defer aspect work.
    container.post(this::applyMediaAspect);
  }

  /**
   * Needs adView to be inflated first. The play button is touched only for video ads whose
   * controller has custom controls enabled.
   */
  private void wireVideoPlayback(NativeAd ad) {
    ImageView play = adView.findViewById(R.id.iv_video_end_play);
    MediaContent media = ad.getMediaContent();
    if (media == null || !media.hasVideoContent()) return;

    VideoController controller = media.getVideoController();
    if (!controller.isCustomControlsEnabled()) return;

    play.setVisibility(View.VISIBLE);
    // Tapping play unmutes and starts the video; the callbacks below hide the button while playing
    // and show it again on pause or end.
    play.setOnClickListener(v -> {
      controller.mute(false);
      controller.play();
    });

    controller.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
      @Override public void onVideoEnd()   { play.setVisibility(View.VISIBLE); }
      @Override public void onVideoPause() { play.setVisibility(View.VISIBLE); }
      @Override public void onVideoPlay()  { play.setVisibility(View.GONE); }
    });
  }

  /**
   * The adapter is stored even after destroy; only the first call passing the checks requests an
   * ad, and later calls just replace the adapter.
   */
  public void attach(CaseVideoPagerAdapter adapter) {
    this.pagerAdapter = adapter;
    if (destroyed || activity == null) return;
    if (states.shouldRequest()) {
      states.markRequested();
      requestAd();
    }
  }

  /**
   * states is left as is, so a destroyed controller never requests again, and an ad still in
   * flight is destroyed on arrival.
   */
  public void destroy() {
    destroyed = true;
    if (adView != null && adView.getParent() instanceof ViewGroup) {
      ((ViewGroup) adView.getParent()).removeView(adView);
    }
    if (nativeAd != null) {
      nativeAd.destroy();
      nativeAd = null;
    }
    container = null;
  }

  @Override
  public void onBindAdPage(FrameLayout container) {
    if (destroyed || activity == null) return;
    this.container = container;
    if (states.isLoaded()) tryAttach();
  }
}
