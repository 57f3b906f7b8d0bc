/*
 * Maps each layer touchpoint to the GuideLayerSpec that drives the guide layer. The spec sets the
 * title and subtitle, the free and VIP comparison arrays, and which of four action buttons appear.
 * Among the cases here, only ACTION_EXHAUSTED varies with membership. The other cases share the
 * same comparison arrays and show only the buy-VIP button.
 */
package com.mivivel.voice.business.pet.domain;

import com.mivivel.voice.R;

public final class GuideLayerConfigs {
    private GuideLayerConfigs() {
    }

    /**
     * Precondition: touchpoint must be a layer touchpoint. ACTION_PAID_COMPARE and
     * VOICE_PAID_COMPARE fall to the default branch and throw.
     */
    public static GuideLayerSpec forTouchpoint(GuideTouchpoint touchpoint,
                                               boolean isMember,
                                               boolean voiceReachable,
                                               boolean materialReachable) {
        switch (touchpoint) {
            case ACTION_EXHAUSTED:
                // Members get the member subtitle and the buy-VIP flag turned off. Non-members get
                // the plain subtitle with buy-VIP on. Both use the same comparison arrays.
                return isMember
                        ? new GuideLayerSpec(R.string.pet_guide_title_action,
                        R.string.pet_guide_subtitle_action_member,
                        R.array.pet_guide_compare_free_all,
                        R.array.pet_guide_compare_vip_all,
                        false, false, false, false)
                        : new GuideLayerSpec(R.string.pet_guide_title_action,
                        R.string.pet_guide_subtitle_action,
                        R.array.pet_guide_compare_free_all,
                        R.array.pet_guide_compare_vip_all,
                        true, false, false, false);
            case VOICE_MEMBER_GATE:
                return new GuideLayerSpec(R.string.pet_guide_title_voice,
                        R.string.pet_guide_subtitle_voice,
                        R.array.pet_guide_compare_free_all,
                        R.array.pet_guide_compare_vip_all,
                        true, false, false, false);
            case PAID_MATERIAL:
                return new GuideLayerSpec(R.string.pet_guide_title_material,
                        R.string.pet_guide_subtitle_material,
                        R.array.pet_guide_compare_free_all,
                        R.array.pet_guide_compare_vip_all,
                        true, false, false, false);
            case RENAME_MEMBER_GATE:
                return new GuideLayerSpec(R.string.pet_guide_title_rename,
                        R.string.pet_guide_subtitle_rename,
                        R.array.pet_guide_compare_free_all,
                        R.array.pet_guide_compare_vip_all,
                        true, false, false, false);
            // Bubble-only touchpoints have no layer context, so they end here with
            // IllegalArgumentException instead of a half-filled spec.
            default:
                throw new IllegalArgumentException(
                        "no layer context for bubble touchpoint: " + touchpoint);
        }
    }
}
