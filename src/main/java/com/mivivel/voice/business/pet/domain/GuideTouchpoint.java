/*
 * Places where a membership guide can appear. Each value carries whether it opens a full layer and
 * whether that layer may show every time.
 */
package com.mivivel.voice.business.pet.domain;

public enum GuideTouchpoint {
    /**
     * The first flag routes the value to canShowLayer rather than canShowBubble. The second lets
     * the layer show whenever no other layer is open.
     */
    ACTION_EXHAUSTED(true, true),
    VOICE_MEMBER_GATE(true, true),
    ACTION_PAID_COMPARE(false, false),
    VOICE_PAID_COMPARE(false, false),
    PAID_MATERIAL(true, true),
    RENAME_MEMBER_GATE(true, true);

    private final boolean layerTouchpoint;
    private final boolean alwaysShow;

    GuideTouchpoint(boolean layerTouchpoint, boolean alwaysShow) {
        this.layerTouchpoint = layerTouchpoint;
        this.alwaysShow = alwaysShow;
    }

    public boolean isAlwaysShow() {
        return alwaysShow;
    }

    public boolean isLayerTouchpoint() {
        return layerTouchpoint;
    }
}
