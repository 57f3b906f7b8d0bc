/*
 * Loads one AdMob native ad per grid slot index and places it into whichever list item is
 * currently bound to that slot. loadSlots starts one AdLoader for each slot not yet requested, and
 * results come back through MainThreadAdCallbacks. onAdLoaded drops ads with video, builds a
 * NativeAdView and stores it in adViews and nativeAds. onBindAdSlot records the slot and its
 * container in two mirror maps, and tryAttach joins ad and container whenever the later of bind
 * and load happens. Close, load and session-reset notices go to the optional IntConsumer
 * callbacks, and destroy frees every ad and mapping.
 */
package com.mivivel.voice.business.ad.homegrid;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.mivivel.voice.R;
import com.mivivel.voice.business.ad.AdSlotCloseRegistry;
import com.mivivel.voice.business.ad.event.AdSessionResetEvent;
import com.mivivel.voice.business.ad.listads.MainThreadAdCallbacks;
import com.mivivel.voice.business.solnevia.adapter.SolneViaAdapter;
import com.mivivel.voice.utils.AnalysisReportUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntConsumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeGridNativeAdController implements SolneViaAdapter.AdSlotBinder {

    private static final String EVENT_IMPRESSION = "801201";
    private static final String EVENT_CLICK = "801202";
    private static final String EVENT_CLOSE = "801217";
    private static final String HOME_GRID_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    private final Activity activity;
    private boolean eventBusRegistered;

    /**
     * destroy() 之后置 true；异步回调到达时据此短路。
     */
    private boolean destroyed;

    private final HomeGridAdSlotStates states = new HomeGridAdSlotStates();
    /**
     * adViews and nativeAds share keys: both are filled together in onAdLoaded and emptied
     * together in destroy.
     */
    private final Map<Integer, NativeAdView> adViews = new HashMap<>();
    private final Map<Integer, NativeAd> nativeAds = new HashMap<>();
    /**
     * slotContainers and containerSlots mirror each other, so a reused container can be unlinked
     * from the slot it served before.
     */
    private final Map<Integer, FrameLayout> slotContainers = new HashMap<>();
    private final Map<FrameLayout, Integer> containerSlots = new HashMap<>();

    /**
     * 广告关闭的回调，参数为被关闭的 slot。
     */
    private IntConsumer onSlotClosed;

    /**
     * 广告加载完成的回调，参数为加载完成的 slot；会话重置时也会对所有已加载 slot 触发。
     */
    private IntConsumer onSlotLoaded;

    public HomeGridNativeAdController(Activity activity) {
        this.activity = activity;
        // With a null activity nothing is initialized or registered, and loadSlots and
        // onBindAdSlot then do nothing.
        if (activity != null) {
            MobileAds.initialize(activity);
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }
    }

    public void setOnSlotClosed(IntConsumer cb) {
        this.onSlotClosed = cb;
    }

    public void setOnSlotLoaded(IntConsumer cb) {
        this.onSlotLoaded = cb;
    }

    public static boolean isImageOnlyAsset(boolean hasVideo, boolean hasImages, boolean hasMainImage) {
        // With no video and only a main image, this returns true. Any video returns false even
        // when there are images. No video and no images also returns false, so such assets are
        // discarded like video ones.
        return !hasVideo && (hasImages || hasMainImage);
    }

    public void loadSlots(int slotCount) {
        if (destroyed) {
            return;
        }
        if (activity == null || slotCount <= 0) {
            return;
        }
        for (int slot = 0; slot < slotCount; slot++) {
            // Slots already requested are skipped, so calling loadSlots with 4 and then with 6
            // requests only slots 4 and 5 the second time.
            if (!states.shouldRequest(slot)) {
                continue;
            }
            states.markRequested(slot);
            requestAd(slot);
        }
    }

    @Override
    public void onBindAdSlot(BaseViewHolder holder, int position) {
        if (destroyed) {
            return;
        }
        if (activity == null || position < 0) {
            return;
        }
        // Visibility is reset first because a reused item may have been hidden while bound to a
        // slot with no ad.
        holder.itemView.setVisibility(View.VISIBLE);

        FrameLayout container = holder.itemView.findViewById(R.id.ad_slot_container);
        // 复用的容器若之前属于别的 slot，解除旧映射
        Integer oldSlot = containerSlots.get(container);
        // Suppose a container that served slot 3 is now bound to slot 7. Slot 3's entry is
        // dropped, so a later tryAttach(3) cannot place slot 3's ad in slot 7's item.
        if (oldSlot != null && oldSlot != position) {
            slotContainers.remove(oldSlot);
        }
        containerSlots.put(container, position);
        slotContainers.put(position, container);
        // Emptying the container removes the ad of the slot it showed before; tryAttach then adds
        // the right one.
        container.removeAllViews();

        NativeAdView adView = adViews.get(position);
        if (adView == null) {
            // 尚未加载成功时隐藏该项
            holder.itemView.setVisibility(View.GONE);
            return;
        }

        tryAttach(position);
    }

    /**
     * 把已加载完成的 adView attach 到它所属 slot 的当前 container 里（如果两者都存在）。
     */
    private void tryAttach(int slot) {
        NativeAdView adView = adViews.get(slot);
        FrameLayout container = slotContainers.get(slot);
        // If either the ad or the container is missing this returns; the other side calls it again
        // once it arrives, from bind or from load.
        if (adView == null || container == null) {
            return;
        }
        // 已经是当前 container 的子节点就不重复挂
        if (adView.getParent() == container) {
            return;
        }
        // 先从旧容器移除
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.removeAllViews();
        container.addView(adView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void requestAd(int slot) {
        AdLoader adLoader = new AdLoader.Builder(activity, HOME_GRID_AD_UNIT_ID)
                .forNativeAd(nativeAd -> {
                    // 统一转到主线程再处理
                    MainThreadAdCallbacks.post(() -> {
                        // A result that arrives after destroy is destroyed at once instead of
                        // being stored.
                        if (destroyed) {
                            nativeAd.destroy();
                            return;
                        }
                        onAdLoaded(slot, nativeAd);
                    });
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load is only recorded; no retry is made here.
                        MainThreadAdCallbacks.post(() -> states.markFailed(slot));
                    }

                    @Override
                    public void onAdClicked() {
                        MainThreadAdCallbacks.post(() ->
                                AnalysisReportUtil.postEventByTD(EVENT_CLICK, "首页Native广告点击"));
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void onAdLoaded(int slot, NativeAd nativeAd) {
        MediaContent mediaContent = nativeAd.getMediaContent();
        boolean hasVideo = mediaContent != null && mediaContent.hasVideoContent();
        boolean hasImages = nativeAd.getImages() != null && !nativeAd.getImages().isEmpty();
        boolean hasMainImage = mediaContent != null && mediaContent.getMainImage() != null;
        // 只接受纯图片素材；视频广告丢弃后重新请求，超过重试次数则标记失败
        if (!isImageOnlyAsset(hasVideo, hasImages, hasMainImage)) {
            // The rejected ad is destroyed before retrying. Each retry builds a new AdLoader for
            // the same slot and comes back here or to the failure callback.
            nativeAd.destroy();
            states.markDiscarded(slot);
            if (states.canRetryAfterDiscard(slot)) {
                requestAd(slot);
            } else {
                states.markFailed(slot);
            }
            return;
        }
        // Marking the slot as loaded here is what lets the attach listener below report an
        // impression.
        states.markLoaded(slot);

        // Inflated with no parent because tryAttach adds it to the slot container with its own
        // layout params.
        NativeAdView adView = (NativeAdView) LayoutInflater.from(activity)
                .inflate(R.layout.view_home_grid_native_ad, null);

        MediaView mediaView = adView.findViewById(R.id.media_view_home_grid);
        adView.setMediaView(mediaView);

        TextView cta = adView.findViewById(R.id.tv_home_grid_ad_cta);
        String ctaText = nativeAd.getCallToAction();
        if (ctaText != null) {
            cta.setVisibility(View.VISIBLE);
            cta.setText(ctaText);
            // The call-to-action view is registered only when there is text; otherwise it stays
            // hidden and unregistered.
            adView.setCallToActionView(cta);
        } else {
            cta.setVisibility(View.GONE);
        }

        adView.setNativeAd(nativeAd);
        adViews.put(slot, adView);
        nativeAds.put(slot, nativeAd);

        // 关闭按钮：记录关闭状态、上报埋点并通知外部
        adView.findViewById(R.id.iv_home_grid_ad_close).setOnClickListener(v -> {
            if (destroyed) {
                return;
            }
            // The slot is recorded as closed under the "home_grid" key before the analytics event
            // and onSlotClosed run.
            AdSlotCloseRegistry.markClosed("home_grid", slot);
            AnalysisReportUtil.postEventByTD(EVENT_CLOSE, "首页Native广告关闭");
            IntConsumer cb = onSlotClosed;
            if (cb != null) {
                cb.accept(slot);
            }
        });

        // 广告视图挂到 window 上时上报曝光，每个 slot 只上报一次
        adView.addOnAttachStateChangeListener(new android.view.View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(android.view.View v) {
                // shouldExpose is true only for loaded slots not yet exposed, so detaching and
                // re-attaching the same view while scrolling reports no further impressions.
                if (states.shouldExpose(slot)) {
                    states.markExposed(slot);
                    AnalysisReportUtil.postEventByTD(EVENT_IMPRESSION, "首页Native广告曝光");
                }
            }

            @Override
            public void onViewDetachedFromWindow(android.view.View v) {
            }
        });

        // onSlotLoaded runs before tryAttach. tryAttach adds the view only when a container is
        // already bound, and it does not change the item's visibility.
        IntConsumer cb = onSlotLoaded;
        if (cb != null) {
            cb.accept(slot);
        }
        // 若该 slot 的容器已存在，直接挂上
        tryAttach(slot);
    }

    @Subscribe
    public void onSessionResetEvent(AdSessionResetEvent event) {
        if (destroyed) {
            return;
        }
        // 会话重置后，对所有已加载的 slot 重新触发加载回调
        IntConsumer cb = onSlotLoaded;
        if (cb == null) {
            return;
        }
        // HashMap keys are iterated, so the order of callbacks across slots is not fixed, and
        // nothing is reloaded.
        for (Integer slot : adViews.keySet()) {
            cb.accept(slot);
        }
    }

    public void destroy() {
        // The flag is set first so callbacks already posted see it and return. eventBusRegistered
        // keeps unregister from running twice, and a second call finds the maps empty.
        destroyed = true;
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
            eventBusRegistered = false;
        }
        for (NativeAdView adView : adViews.values()) {
            // Every NativeAdView and every NativeAd is destroyed, then both slot–container maps
            // are cleared.
            adView.destroy();
        }
        adViews.clear();
        for (NativeAd nativeAd : nativeAds.values()) {
            nativeAd.destroy();
        }
        nativeAds.clear();
        slotContainers.clear();
        containerSlots.clear();
    }
}
