/*
 * Forwards a native ad load's failure and click callbacks for one slot to its controller, passing
 * each through MainThreadAdCallbacks.post. A failure is recorded against the slot, and a click
 * reports the controller's click event.
 */
package com.mivivel.voice.business.ad.listads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.mivivel.voice.utils.AnalysisReportUtil;

class AdSlotListener extends AdListener {
    final NativeAdCardController controller;
    /**
     * The slot index is fixed at construction, so each ad request gets its own listener instance.
     */
    final int slot;

    public AdSlotListener(NativeAdCardController controller, int slot) {
        this.controller = controller;
        this.slot = slot;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        MainThreadAdCallbacks.post(() -> NativeAdCardController.getStates(controller).markFailed(slot));
    }

    @Override
    public void onAdClicked() {
        MainThreadAdCallbacks.post(() -> AnalysisReportUtil.postEventByTD(
                NativeAdCardController.getEventClick(controller),
                NativeAdCardController.getDescClick(controller)));
    }
}
