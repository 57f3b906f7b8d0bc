/*
 * Carries one chosen voice effect item as an event payload. The item is fixed at construction and
 * exposed only through getEffectItem.
 */
package com.mivivel.voice.business.internetcall.event;

import com.mivivel.voice.business.effects.BaseVoiceEffectItem;

public class VoiceEffectEvent {
    private BaseVoiceEffectItem effectItem;

    public VoiceEffectEvent(BaseVoiceEffectItem effectItem) {
        this.effectItem = effectItem;
    }

    public BaseVoiceEffectItem getEffectItem() {
        return effectItem;
    }
}
