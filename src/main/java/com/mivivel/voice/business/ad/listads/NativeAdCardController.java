/*
 * Attaches native ads to list rows by slot index: it tracks which card view and row belong to each
 * slot, requests an ad on first bind, and shows the row only after a usable ad arrives. A bind
 * runs through onBindAdCard, which re-maps the card, wires its listeners once, then takes the
 * closed, cached or request path. Load results come back through requestAd's callback into
 * onAdLoaded, which caches the ad and fills the card if one is bound. Impressions pass through
 * shouldExpose and markExposed in the slot states, either when an attached card gets an ad or when
 * a card attaches. A session reset re-shows hidden rows with cached ads, and destroy releases
 * everything.
 */
package com.mivivel.voice.business.ad.listads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.mivivel.voice.business.ad.AdSlotCloseRegistry;
import com.mivivel.voice.business.ad.banner.NativeAdCardItemView;
import com.mivivel.voice.business.ad.event.AdSessionResetEvent;
import com.mivivel.voice.utils.AnalysisReportUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Binds native ads into list rows, one ad per slot index.
 *
 * <p>A row stays collapsed until an ad with a headline and an icon or call-to-action has loaded
 * for its slot. Closed slots are remembered per placement via {@link AdSlotCloseRegistry}.
 */
public class NativeAdCardController implements AdCardBinder {

    private final Activity activity;
    private final String adUnitId;
    private final String placement;
    private final ListAdSlotStates states = new ListAdSlotStates();

    /**
     * An ad stays cached here after its slot is closed or its card is re-mapped; ads are destroyed
     * only in destroy or when rejected on load.
     */
    private final Map<Integer, NativeAd> ads = new HashMap<>();
    /**
     * Together with cardSlots this forms a two-way mapping kept by rebindCard, so each card
     * belongs to at most one slot and each slot to at most one card.
     */
    private final Map<Integer, NativeAdCardItemView> cards = new HashMap<>();
    private final Map<NativeAdCardItemView, Integer> cardSlots = new HashMap<>();
    /**
     * Last row bound for each slot, used later by load, close and reset to collapse or expand that
     * row.
     */
    private final Map<Integer, View> slotItems = new HashMap<>();
    /**
     * These sets mean a card bound many times gets one attach listener and one close listener.
     */
    private final Set<NativeAdCardItemView> exposureWired = new HashSet<>();
    private final Set<NativeAdCardItemView> closeWired = new HashSet<>();

    /**
     * Checked by every deferred callback so work queued before destroy does nothing afterwards.
     */
    private boolean destroyed;
    private boolean eventBusRegistered;

    private final String eventImpression;
    private final String descImpression;
    private final String eventClick;
    private final String descClick;
    private final String eventClose;
    private final String descClose;

    public NativeAdCardController(Activity activity,
                                  String adUnitId,
                                  String eventImpression,
                                  String descImpression,
                                  String eventClick,
                                  String descClick,
                                  String placement,
                                  String eventClose,
                                  String descClose) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.eventImpression = eventImpression;
        this.descImpression = descImpression;
        this.eventClick = eventClick;
        this.descClick = descClick;
        this.eventClose = eventClose;
        this.descClose = descClose;
        // With a null activity nothing is registered and onBindAdCard always returns early,
        // leaving the controller inert.
        if (activity != null) {
            MobileAds.initialize(activity);
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }
    }

    /**
     * Static accessors let AdSlotListener reach private state without holding more than the
     * controller reference.
     */
    public static ListAdSlotStates getStates(NativeAdCardController controller) {
        return controller.states;
    }

    public static String getEventClick(NativeAdCardController controller) {
        return controller.eventClick;
    }

    public static String getDescClick(NativeAdCardController controller) {
        return controller.descClick;
    }

    @Override
    public void onBindAdCard(View item, NativeAdCardItemView card, int slot) {
        if (destroyed || activity == null || slot < 0) {
            return;
        }
        // rebindCard runs before the wiring so the listeners, which look up the slot through
        // cardSlots at event time, see the current slot.
        slotItems.put(slot, item);
        rebindCard(card, slot);
        wireExposure(card);
        wireClose(card);

        // The closed check comes before the cache lookup, so a closed slot stays collapsed even
        // when its ad is cached.
        if (AdSlotCloseRegistry.isClosed(placement, slot)) {
            card.setNativeAd((NativeAd) null);
            collapseRow(item);
            return;
        }

        NativeAd cached = ads.get(slot);
        if (cached != null) {
            expandRow(item);
            card.setNativeAd(cached);
            // Covers a card that is already attached, where the attach listener will not fire
            // again.
            exposeIfAttached(card, slot);
            return;
        }

        // Keep the row hidden until an ad for this slot has loaded.
        collapseRow(item);

        // The slot is marked before the loader starts, and the row remains collapsed until
        // onAdLoaded expands it.
        if (states.shouldRequest(slot)) {
            states.markRequested(slot);
            requestAd(slot);
        }
    }

    @Subscribe
    public void onSessionResetEvent(AdSessionResetEvent event) {
        if (destroyed) {
            return;
        }
        for (Map.Entry<Integer, NativeAdCardItemView> entry : cards.entrySet()) {
            int slot = entry.getKey();
            NativeAdCardItemView card = entry.getValue();
            NativeAd ad = ads.get(slot);
            View row = slotItems.get(slot);
            // Only rows that are currently hidden and have a cached ad, a bound card and a known
            // row are restored.
            if (ad != null && card != null && row != null && row.getVisibility() != View.VISIBLE) {
                card.setNativeAd(ad);
                expandRow(row);
                exposeIfAttached(card, slot);
            }
        }
    }

    /** Releases all native ads and unregisters from the event bus. */
    public void destroy() {
        // Set first so ads arriving after this point are destroyed in requestAd's callback instead
        // of cached.
        destroyed = true;
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
            eventBusRegistered = false;
        }
        for (NativeAd ad : ads.values()) {
            ad.destroy();
        }
        ads.clear();
        cards.clear();
        cardSlots.clear();
        slotItems.clear();
        exposureWired.clear();
        closeWired.clear();
    }

    private void requestAd(int slot) {
        new AdLoader.Builder(activity, adUnitId)
                .forNativeAd(nativeAd -> MainThreadAdCallbacks.post(() -> {
                    if (destroyed) {
                        nativeAd.destroy();
                        return;
                    }
                    onAdLoaded(slot, nativeAd);
                }))
                .withAdListener(new AdSlotListener(this, slot))
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    private void onAdLoaded(int slot, NativeAd nativeAd) {
        // An icon counts if it carries either a drawable or a URI.
        boolean hasIcon = nativeAd.getIcon() != null && (nativeAd.getIcon().getDrawable() != null
                || nativeAd.getIcon().getUri() != null);
        // A call-to-action made only of whitespace does not count.
        boolean hasCta = nativeAd.getCallToAction() != null && !nativeAd.getCallToAction().toString().trim().isEmpty();
        // Rejected ads are destroyed and the slot is marked failed, so the row stays collapsed.
        if (!hasRenderableAssets(nativeAd.getHeadline(), hasIcon, hasCta)) {
            nativeAd.destroy();
            states.markFailed(slot);
            return;
        }

        states.markLoaded(slot);
        ads.put(slot, nativeAd);

        // No card may be bound yet; the ad then waits in the cache until the next onBindAdCard.
        NativeAdCardItemView card = cards.get(slot);
        if (card != null) {
            card.setNativeAd(nativeAd);
            exposeIfAttached(card, slot);
            View row = slotItems.get(slot);
            if (row != null) {
                expandRow(row);
            }
        }
    }

    /**
     * Example: headline " " gives false; headline "Play" with no icon but a CTA gives true; "Play"
     * with neither gives false.
     */
    public static boolean hasRenderableAssets(String headline, boolean hasIcon, boolean hasCta) {
        return headline != null && !headline.trim().isEmpty() && (hasIcon || hasCta);
    }

    /**
     * Example: card A was on slot 2 and is now bound to slot 5, which held card B. B is cleared
     * and dropped from cardSlots, slot 2 is removed from cards, and then 5 maps to A and A to 5.
     */
    private void rebindCard(NativeAdCardItemView card, int slot) {
        NativeAdCardItemView oldCard = cards.get(slot);
        if (oldCard != null && oldCard != card) {
            oldCard.setNativeAd((NativeAd) null);
            cardSlots.remove(oldCard);
        }
        Integer oldSlot = cardSlots.get(card);
        // oldSlot is unboxed for this comparison, so it compares values rather than Integer
        // identity.
        if (oldSlot != null && oldSlot != slot) {
            cards.remove(oldSlot);
        }
        cards.put(slot, card);
        cardSlots.put(card, slot);
    }

    private void wireExposure(NativeAdCardItemView card) {
        // Set.add returns false when the card is already present, which skips re-adding the
        // listener.
        if (!exposureWired.add(card)) {
            return;
        }
        card.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Integer slot = cardSlots.get(card);
                if (slot != null) {
                    // The slot is read when the attach happens, so a card reused for another slot
                    // reports that slot.
                    expose(slot);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void wireClose(NativeAdCardItemView card) {
        if (!closeWired.add(card)) {
            return;
        }
        card.setOnAdCloseClickListener(v -> {
            if (destroyed) {
                return;
            }
            Integer slot = cardSlots.get(card);
            if (slot == null) {
                return;
            }
            // The close is stored per placement and slot, so later binds of this slot collapse the
            // row before any cache lookup.
            AdSlotCloseRegistry.markClosed(placement, slot);
            AnalysisReportUtil.postEventByTD(eventClose, descClose);
            card.setNativeAd((NativeAd) null);
            View row = slotItems.get(slot);
            if (row != null) {
                collapseRow(row);
            }
        });
    }

    private void expose(int slot) {
        if (!states.shouldExpose(slot)) {
            return;
        }
        // Marked before reporting so that both the attach path and the bind path count one
        // exposure between them.
        states.markExposed(slot);
        AnalysisReportUtil.postEventByTD(eventImpression, descImpression);
    }

    private void exposeIfAttached(NativeAdCardItemView card, int slot) {
        if (card.isAttachedToWindow()) {
            expose(slot);
        }
    }

    private static void collapseRow(View item) {
        // The height is forced to 0 as well as GONE, and setLayoutParams is called only when the
        // height actually changes.
        item.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = item.getLayoutParams();
        if (lp != null && lp.height != 0) {
            lp.height = 0;
            item.setLayoutParams(lp);
        }
    }

    private static void expandRow(View item) {
        item.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = item.getLayoutParams();
        // Restores wrap-content height after a collapse and likewise skips setLayoutParams when it
        // is already set.
        if (lp != null && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            item.setLayoutParams(lp);
        }
    }
}
