/*
 * Holds guide flags for one session in a single static instance: whether the voice-compare bubble
 * was shown, which actions have already shown their comparison, and whether the layer is showing.
 * beginSession replaces the instance, currentSession creates one lazily when none exists, and
 * endSession drops it so the next access starts with fresh flags.
 */
package com.mivivel.voice.business.pet.bean;

import com.mivivel.voice.business.pet.domain.PetAction;

import java.util.EnumSet;

/**
 * 引导频次的会话状态（静态内存）：声音对比气泡限一次；动作对比按动作各自标记。
 */
public class GuideFrequencyState {

    /**
     * The getter returns this live set, so callers mark an action by adding it directly.
     */
    private final EnumSet<PetAction> actionCompareShownActions = EnumSet.noneOf(PetAction.class);
    private boolean voiceCompareBubbleShown;
    private boolean layerShowing;

    /**
     * Shared by every caller of currentSession and held only in process memory.
     */
    private static GuideFrequencyState sCurrent;

    /** 开启新会话：清空限一次标记。 */
    public static GuideFrequencyState beginSession() {
        sCurrent = new GuideFrequencyState();
        return sCurrent;
    }

    public static GuideFrequencyState currentSession() {
        if (sCurrent == null) {
            sCurrent = new GuideFrequencyState();
        }
        return sCurrent;
    }

    /** 结束会话：下次访问视作新会话。 */
    public static void endSession() {
        sCurrent = null;
    }

    public EnumSet<PetAction> getActionCompareShownActions() {
        return actionCompareShownActions;
    }

    public boolean isLayerShowing() {
        return layerShowing;
    }

    public boolean isVoiceCompareBubbleShown() {
        return voiceCompareBubbleShown;
    }

    public void setLayerShowing(boolean layerShowing) {
        this.layerShowing = layerShowing;
    }

    public void setVoiceCompareBubbleShown(boolean shown) {
        this.voiceCompareBubbleShown = shown;
    }
}
