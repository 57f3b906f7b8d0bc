/*
 * Gates guide bubbles and guide layers and records each display in a shared GuideFrequencyState.
 * Callers check canShowBubble or canShowLayer first, then report the display through onBubbleShown
 * or onLayerShown, and call onLayerDismissed when the layer closes. If a report is skipped, a
 * bubble can repeat, or an open layer keeps blocking every later guide.
 */
package com.mivivel.voice.business.pet.domain;

import com.mivivel.voice.business.pet.bean.GuideFrequencyState;

public final class GuideFrequencyPolicy {
    private GuideFrequencyPolicy() {
    }

    public static boolean canShowBubble(GuideFrequencyState state, GuideTouchpoint touchpoint, PetAction actionOrNull) {
        // A layer touchpoint never gets a bubble, and while any layer is open no bubble may
        // appear.
        if (touchpoint.isLayerTouchpoint()) return false;
        if (state.isLayerShowing()) return false;
        if (touchpoint == GuideTouchpoint.ACTION_PAID_COMPARE) {
            // Each action gets its own once-only compare bubble through the set in the state. For
            // example, after FEED's bubble has shown, PET's can still show.
            return !state.getActionCompareShownActions().contains(actionOrNull);
        }
        return !state.isVoiceCompareBubbleShown();
    }

    public static boolean canShowLayer(GuideFrequencyState state, GuideTouchpoint touchpoint) {
        if (!touchpoint.isLayerTouchpoint()) return false;
        // Only one layer at a time: after onLayerShown, this stays false until onLayerDismissed.
        if (state.isLayerShowing()) return false;
        return touchpoint.isAlwaysShow();
    }

    public static void onBubbleShown(GuideFrequencyState state, GuideTouchpoint touchpoint, PetAction actionOrNull) {
        if (touchpoint == GuideTouchpoint.ACTION_PAID_COMPARE) {
            state.getActionCompareShownActions().add(actionOrNull);
            return;
        }
        if (touchpoint == GuideTouchpoint.VOICE_PAID_COMPARE) {
            state.setVoiceCompareBubbleShown(true);
        }
    }

    public static void onLayerShown(GuideFrequencyState state, GuideTouchpoint touchpoint) {
        state.setLayerShowing(true);
    }

    public static void onLayerDismissed(GuideFrequencyState state) {
        state.setLayerShowing(false);
    }
}
