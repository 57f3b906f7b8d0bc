package com.mivivel.voice.business.ad.listads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.mivivel.voice.R;
import com.mivivel.voice.business.ad.banner.BannerListItemView;
import com.mivivel.voice.utils.AnalysisReportUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Binds inline adaptive banners into list slots. Each slot's ad loads and renders offscreen, and
 * its row stays collapsed until sampling shows the creative has painted. A painted slot that turns
 * blank on screen is collapsed and returned offscreen. State is read and written on the main
 * thread.
 */
public class BannerAdRowController implements AdRowBinder {

    private static final String EVENT_IMPRESSION = "801205";
    private static final String EVENT_CLICK = "801206";
    /**
     * Poll interval used while waiting for a loaded ad view to paint its creative.
     */
    private static final long PAINT_POLL_INTERVAL_MS = 500L;
    /**
     * Maximum poll rounds spent waiting for the creative to exceed the baseline before the
     * poller gives up.
     */
    private static final int FIRST_PAINT_MAX_ROUNDS = 120;
    /**
     * Consecutive blank-level polls required before a painted, on-screen slot is collapsed
     * and moved back to the pre-render host.
     */
    private static final int BLANK_CONFIRM_SAMPLES = 2;
    /**
     * Keeps the pre-render host attached and laid out, but outside the visible window.
     */
    private static final int PRE_RENDER_OFFSCREEN_Y = -10000;
    private static final int BANNER_MAX_HEIGHT_DP = 50;
    /**
     * While a slot is within this window after mounting or re-attaching, blank samples are
     * not counted toward collapsing it.
     */
    private static final long WATCH_GRACE_MS = 2000L;
    /**
     * Poll interval used once a slot has painted, to detect it going blank again.
     */
    private static final long WATCH_POLL_INTERVAL_MS = 400L;
    /**
     * Number of slots requested ahead of the slot being bound.
     */
    static final int PREFETCH_AHEAD_SLOTS = 3;
    /**
     * Number of slots requested when the ad slot count arrives.
     */
    static final int INITIAL_PREFETCH_CAP = 8;

    /**
     * Returns the last slot index to request, clamped to the final slot, or -1 when there are no
     * slots. Example: lastIndex 5, ahead 3 and 7 slots gives 6.
     */
    public static int prefetchThrough(int lastIndex, int aheadSlots, int adSlotCount) {
        if (adSlotCount <= 0) {
            return -1;
        }
        return Math.min(lastIndex + aheadSlots, adSlotCount - 1);
    }

    private final Activity activity;
    private final ListAdSlotStates states = new ListAdSlotStates();
    /** Loaded AdViews awaiting (or already mounted into) a row, keyed by slot. */
    private final Map<Integer, AdView> adViews = new HashMap<>();
    /** Current row item view for each bound slot. */
    private final Map<Integer, BannerListItemView> rows = new HashMap<>();
    /** Reverse map so a row that the host re-binds to a different slot can be detected. */
    private final Map<BannerListItemView, Integer> rowSlots = new HashMap<>();
    /** Adapter slot-item view for each slot, so the placeholder slot can be collapsed/expanded. */
    private final Map<Integer, View> slotItems = new HashMap<>();
    /** Slots whose creative has produced visible paint above the dwell baseline. */
    private final Set<Integer> painted = new HashSet<>();
    /** Active paint pollers, one per slot. */
    private final Map<Integer, Runnable> paintPollers = new HashMap<>();
    /** Rows already given an attach-state listener (avoid duplicates on re-bind). */
    private final Set<BannerListItemView> lifecycleWired = new HashSet<>();
    /** Slots whose row is currently attached to the window, kept fresh by attach/detach. */
    private final Set<Integer> rowsOnScreen = new HashSet<>();
    /** elapsedRealtime until which blank samples are ignored for a slot. */
    private final Map<Integer, Long> watchGraceUntil = new HashMap<>();
    /** Last snapshot per slot, shown over a freshly mounted ad for a short while. */
    private final Map<Integer, Bitmap> snapshots = new HashMap<>();

    /**
     * Total ad-slot count pushed via {@link #onAdSlotCount}; bounds the prefetch window.
     * {@link Integer#MAX_VALUE} until the count arrives.
     */
    private int slotCountLimit = Integer.MAX_VALUE;

    /**
     * Offscreen host in the decor for pre-rendering loaded ad views. Lazy-created when first
     * needed, removed in {@link #destroy()}.
     */
    private FrameLayout preRenderHost;

    private boolean destroyed;

    public BannerAdRowController(Activity activity) {
        this.activity = activity;
        // Without an activity nothing loads, because binding and requesting return early.
        if (activity != null) {
            MobileAds.initialize(activity);
        }
    }

    @Override
    public void onAdSlotCount(int totalAdRows) {
        if (destroyed || totalAdRows < 0) {
            return;
        }
        slotCountLimit = totalAdRows;
        // With a cap of 8 this requests slots 0 to 7, fewer for a shorter list, and none when the
        // count is 0.
        ensureRequestedUpTo(prefetchThrough(0, INITIAL_PREFETCH_CAP - 1, totalAdRows));
    }

    @Override
    public void onBindAdRow(View slotItem, BannerListItemView bannerRow, int slotIndex) {
        if (destroyed || activity == null || slotIndex < 0) {
            return;
        }
        // Stored first so later paint and blank transitions can resize this slot item.
        slotItems.put(slotIndex, slotItem);
        // Rebinding comes first because it may pull an ad off a row the host has reused for this
        // slot.
        rebindRow(bannerRow, slotIndex);
        wireLifecycle(bannerRow);
        // Example: binding slot 4 requests up to slot 7, clamped by the known slot count.
        ensureRequestedUpTo(prefetchThrough(slotIndex, PREFETCH_AHEAD_SLOTS, slotCountLimit));

        AdView loaded = adViews.get(slotIndex);
        if (loaded != null && painted.contains(slotIndex)) {
            // The slot already has a painted ad: show it immediately so a scrolled-back
            // slot doesn't flash blank.
            expandRow(slotItem);
            mountWithTransitionMask(slotIndex, bannerRow);
            exposeIfAttached(bannerRow, slotIndex);
        } else {
            // Keep the row collapsed until the creative has actually painted.
            collapseRow(slotItem);
            if (loaded != null) {
                ensurePreRendering(slotIndex, loaded);
            }
        }
    }

    private void ensureRequestedUpTo(int lastIndex) {
        if (destroyed || activity == null || lastIndex < 0) {
            return;
        }
        // Scans from 0 so that slots skipped during binding are filled in. Slots already requested
        // are skipped, including failed ones.
        for (int index = 0; index <= lastIndex; index++) {
            if (states.shouldRequest(index)) {
                // Marked before loading so a rebind during the load issues no second request.
                states.markRequested(index);
                requestAd(index);
            }
        }
    }

    private void requestAd(int slotIndex) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.getInlineAdaptiveBannerAdSize(dimenToDp(R.dimen.ad_banner_content_width), BANNER_MAX_HEIGHT_DP));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Hops to the main thread, where all controller state is read and written.
                MainThreadAdCallbacks.post(() -> {
                    if (destroyed) {
                        adView.destroy();
                        return;
                    }
                    states.markLoaded(slotIndex);
                    adViews.put(slotIndex, adView);
                    // Start rendering offscreen, then poll until the creative actually paints.
                    ensurePreRendering(slotIndex, adView);
                    startPaintPoll(slotIndex);
                });
            }

            @Override
            public void onAdClicked() {
                MainThreadAdCallbacks.post(() -> AnalysisReportUtil.postEventByTD(EVENT_CLICK, "音效包列表Banner广告点击"));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The slot stays marked requested, so a failed load is not requested again here.
                MainThreadAdCallbacks.post(() -> {
                    states.markFailed(slotIndex);
                    if (adViews.get(slotIndex) != adView) {
                        adView.destroy();
                    }
                });
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Mounts a loaded ad into its row, covering it with its last snapshot for a short while. */
    private void mountWithTransitionMask(int slotIndex, BannerListItemView bannerRow) {
        AdView adView = adViews.get(slotIndex);
        if (adView == null || isMountedIn(adView, bannerRow)) {
            return;
        }
        // Captured before the view moves, while it still shows its last creative.
        Bitmap snapshot = AdPaintSampler.snapshot(adView);
        if (snapshot != null) {
            // A replaced snapshot is recycled here; destroy() recycles the rest.
            Bitmap previous = snapshots.put(slotIndex, snapshot);
            if (previous != null) {
                previous.recycle();
            }
        }
        // Don't treat blankness right after mounting as the ad emptying.
        grantWatchGrace(slotIndex);
        mount(bannerRow, adView);
        // If the fresh capture was null, an earlier snapshot for this slot is shown instead.
        Bitmap cached = snapshots.get(slotIndex);
        if (cached != null) {
            bannerRow.setSnapshot(cached);
            MainThreadAdCallbacks.postDelayed(() -> {
                // Left alone if the row now serves another slot.
                if (!destroyed && rows.get(slotIndex) == bannerRow) {
                    bannerRow.clearSnapshot();
                }
            }, WATCH_GRACE_MS);
        }
    }

    private void mount(BannerListItemView bannerRow, AdView adView) {
        if (bannerRow == null || isMountedIn(adView, bannerRow)) {
            return;
        }
        ViewParent parent = adView.getParent();
        // A view can have only one parent, so it is detached from the pre-render host or an
        // earlier row first.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
        }
        bannerRow.adjustContentSize(adView.getAdSize().getWidthInPixels(activity),
                adView.getAdSize().getHeightInPixels(activity));
        bannerRow.setBannerView(adView);
    }

    /**
     * Polls the loaded ad view's paint density. Before it has painted, waits for the density
     * to exceed the baseline and then reveals the slot; once painted, collapses the slot and
     * moves the ad back to the pre-render host if it turns blank while on screen.
     */
    private void startPaintPoll(int slotIndex) {
        // A poller that sees its slot go blank keeps running and waits for paint again, so a
        // second one is never started for that slot.
        if (destroyed || painted.contains(slotIndex) || paintPollers.containsKey(slotIndex)) {
            return;
        }
        AdView adView = adViews.get(slotIndex);
        if (adView == null) {
            return;
        }
        final int[] rounds = {0};
        final int[] blanks = {0};
        // Per-slot baseline taken from the first poll; NaN until captured.
        final float[] dwellBaseline = {Float.NaN};
        Runnable poller = new Runnable() {
            @Override
            public void run() {
                // Stops when the slot's ad view has been replaced or the controller is destroyed.
                // Removing the entry lets a later load start a fresh poller.
                if (destroyed || adViews.get(slotIndex) != adView) {
                    paintPollers.remove(slotIndex);
                    return;
                }
                float density = AdPaintSampler.sampleNonBlankRatio(adView);
                if (Float.isNaN(dwellBaseline[0])) {
                    // A dense first reading is not trusted as baseline; use 0 instead.
                    dwellBaseline[0] = AdPaintSampler.isDenseOnArrival(density) ? 0f : density;
                }
                if (!painted.contains(slotIndex)) {
                    if (AdPaintSampler.isPaintedAboveBaseline(density, dwellBaseline[0])) {
                        painted.add(slotIndex);
                        blanks[0] = 0;
                        onCreativePainted(slotIndex);
                    } else if (++rounds[0] >= FIRST_PAINT_MAX_ROUNDS) {
                        // Creative never painted: stop polling this slot.
                        paintPollers.remove(slotIndex);
                        return;
                    }
                } else if (rowsOnScreen.contains(slotIndex)
                        && AdPaintSampler.isBlankNearBaseline(density, dwellBaseline[0])) {
                    // Painted slot went blank while on screen; debounced and skipped
                    // within the grace window.
                    Long graceUntil = watchGraceUntil.get(slotIndex);
                    // A blank reading inside the grace window also resets the count, so two
                    // further blanks must follow it.
                    if (graceUntil != null && SystemClock.elapsedRealtime() < graceUntil) {
                        blanks[0] = 0;
                    } else if (++blanks[0] >= BLANK_CONFIRM_SAMPLES) {
                        // Cleared before the requeue, so no snapshot of the blank ad replaces the
                        // last good one. The poller then waits for paint again, using the same
                        // baseline.
                        painted.remove(slotIndex);
                        blanks[0] = 0;
                        View slotItem = slotItems.get(slotIndex);
                        if (slotItem != null) {
                            collapseRow(slotItem);
                        }
                        requeueForPreRendering(slotIndex);
                    }
                } else {
                    blanks[0] = 0;
                }
                // Painted slots are polled more often so that blanking is caught sooner.
                MainThreadAdCallbacks.postDelayed(this,
                        painted.contains(slotIndex) ? WATCH_POLL_INTERVAL_MS : PAINT_POLL_INTERVAL_MS);
            }
        };
        paintPollers.put(slotIndex, poller);
        MainThreadAdCallbacks.postDelayed(poller, PAINT_POLL_INTERVAL_MS);
    }

    /**
     * Reveals a slot whose creative has painted: mount the ad, expand its row, and report
     * exposure if the row is attached.
     */
    private void onCreativePainted(int slotIndex) {
        BannerListItemView bannerRow = rows.get(slotIndex);
        AdView adView = adViews.get(slotIndex);
        // With no bound row the slot stays painted but hidden; onBindAdRow mounts it once a row
        // arrives.
        if (bannerRow == null || adView == null) {
            return;
        }
        mountWithTransitionMask(slotIndex, bannerRow);
        View slotItem = slotItems.get(slotIndex);
        if (slotItem != null) {
            expandRow(slotItem);
        }
        exposeIfAttached(bannerRow, slotIndex);
    }

    private void exposeIfAttached(BannerListItemView bannerRow, int slotIndex) {
        if (bannerRow.isAttachedToWindow()) {
            expose(slotIndex);
        }
    }

    /** Reports an impression once per painted, loaded slot. */
    private void expose(int slotIndex) {
        // An unpainted slot is never reported, even when its row is attached.
        if (!painted.contains(slotIndex) || !states.shouldExpose(slotIndex)) {
            return;
        }
        states.markExposed(slotIndex);
        AnalysisReportUtil.postEventByTD(EVENT_IMPRESSION, "音效包列表Banner广告曝光");
    }

    private void grantWatchGrace(int slotIndex) {
        watchGraceUntil.put(slotIndex, SystemClock.elapsedRealtime() + WATCH_GRACE_MS);
    }

    /**
     * Keeps a loaded ad view laid out in the offscreen host so it renders and can be sampled.
     */
    private void ensurePreRendering(int slotIndex, AdView adView) {
        // A view already in a row or in the host is left where it is.
        if (destroyed || adView.getParent() != null) {
            // Already attached somewhere (a mounted row or the pre-render host).
            return;
        }
        FrameLayout host = ensurePreRenderHost();
        if (host == null) {
            return;
        }
        AdSize size = adView.getAdSize();
        host.addView(adView, new FrameLayout.LayoutParams(
                size.getWidthInPixels(activity), size.getHeightInPixels(activity)));
    }

    private FrameLayout ensurePreRenderHost() {
        if (destroyed || activity == null) {
            return null;
        }
        // The host is reused only while it is still attached to the decor; otherwise a new one is
        // created.
        if (preRenderHost != null && preRenderHost.getParent() != null) {
            return preRenderHost;
        }
        View decor = activity.getWindow().getDecorView();
        if (!(decor instanceof ViewGroup)) {
            return null;
        }
        AdSize contentSize = AdSize.getInlineAdaptiveBannerAdSize(dimenToDp(R.dimen.ad_banner_content_width), BANNER_MAX_HEIGHT_DP);
        preRenderHost = new FrameLayout(activity);
        preRenderHost.setTranslationY(PRE_RENDER_OFFSCREEN_Y);
        ((ViewGroup) decor).addView(preRenderHost,
                new FrameLayout.LayoutParams(
                        contentSize.getWidthInPixels(activity),
                        contentSize.getHeightInPixels(activity)));
        return preRenderHost;
    }

    /** Moves a slot's ad view back to the pre-render host, saving a snapshot if it had painted. */
    private void requeueForPreRendering(int slotIndex) {
        AdView adView = adViews.get(slotIndex);
        if (adView == null || destroyed) {
            return;
        }
        // Already offscreen, so there is nothing to move.
        if (preRenderHost != null && isMountedIn(adView, preRenderHost)) {
            return;
        }
        if (painted.contains(slotIndex)) {
            Bitmap snapshot = AdPaintSampler.snapshot(adView);
            if (snapshot != null) {
                Bitmap previous = snapshots.put(slotIndex, snapshot);
                if (previous != null) {
                    previous.recycle();
                }
            }
        }
        ViewParent parent = adView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
        }
        ensurePreRendering(slotIndex, adView);
    }

    private static void collapseRow(View slotItem) {
        slotItem.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = slotItem.getLayoutParams();
        // The row gets height 0 as well as GONE so the slot takes no space; params are reapplied
        // only when they change.
        if (layoutParams != null && layoutParams.height != 0) {
            layoutParams.height = 0;
            slotItem.setLayoutParams(layoutParams);
        }
    }

    private static void expandRow(View slotItem) {
        slotItem.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = slotItem.getLayoutParams();
        if (layoutParams != null && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            slotItem.setLayoutParams(layoutParams);
        }
    }

    /** Re-register a row for the slot the host just bound it to, dropping any stale binding. */
    private void rebindRow(BannerListItemView bannerRow, int slotIndex) {
        BannerListItemView existingRow = rows.get(slotIndex);
        // Another row held this slot, so its ad goes back offscreen and that row is forgotten.
        if (existingRow != null && existingRow != bannerRow) {
            requeueForPreRendering(slotIndex);
            rowSlots.remove(existingRow);
        }
        Integer previousSlot = rowSlots.get(bannerRow);
        // This row last showed a different slot, so that slot is unbound and its ad returned
        // offscreen.
        if (previousSlot != null && previousSlot != slotIndex) {
            rows.remove(previousSlot);
            requeueForPreRendering(previousSlot);
        }
        rows.put(slotIndex, bannerRow);
        rowSlots.put(bannerRow, slotIndex);
    }

    /**
     * Wire a row's window attach/detach so its on-screen membership is kept current and a
     * painted slot is reported when its row attaches.
     */
    private void wireLifecycle(BannerListItemView bannerRow) {
        // add returns false for a row that is already wired, so each row gets only one listener.
        if (!lifecycleWired.add(bannerRow)) {
            return;
        }
        bannerRow.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The slot is read at attach time because the row may have been rebound since it
                // was wired.
                Integer slotIndex = rowSlots.get(bannerRow);
                if (slotIndex != null) {
                    rowsOnScreen.add(slotIndex);
                    // This view just appeared, so a brief blank isn't real.
                    if (painted.contains(slotIndex)) {
                        grantWatchGrace(slotIndex);
                    }
                    // expose() dedups per slot with markExposed.
                    expose(slotIndex);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Integer slotIndex = rowSlots.get(bannerRow);
                if (slotIndex != null) {
                    rowsOnScreen.remove(slotIndex);
                }
            }
        });
    }

    /**
     * Destroys every ad view and clears all state. Call when the host screen tears down.
     */
    public void destroy() {
        // Set first, so queued load callbacks and pollers stop at their destroyed checks.
        destroyed = true;
        // Clearing the map does not unpost pollers; they exit on the flag.
        paintPollers.clear();
        rowsOnScreen.clear();
        watchGraceUntil.clear();
        for (Bitmap bitmap : snapshots.values()) {
            bitmap.recycle();
        }
        snapshots.clear();
        for (AdView adView : adViews.values()) {
            adView.destroy();
        }
        adViews.clear();
        rows.clear();
        rowSlots.clear();
        slotItems.clear();
        lifecycleWired.clear();
        if (preRenderHost != null) {
            if (preRenderHost.getParent() instanceof ViewGroup) {
                ((ViewGroup) preRenderHost.getParent()).removeView(preRenderHost);
            }
            preRenderHost = null;
        }
    }

    private int dimenToDp(int resId) {
        // Converts a dimension resource to whole dp for the ad size API. Example: 960 px at
        // density 3.0 gives 320 dp.
        float density = activity.getResources().getDisplayMetrics().density;
        return Math.round(activity.getResources().getDimension(resId) / density);
    }

    /**
     * True when host is any ancestor of child, not only its direct parent.
     */
    private static boolean isMountedIn(View child, View host) {
        ViewParent parent = child.getParent();
        while (parent instanceof View) {
            if (parent == host) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }
}
