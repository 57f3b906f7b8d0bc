/*
 * An effect item built with both the VIP-unlock and male flags of the base class set to false.
 */
package com.mivivel.voice.business.effects;

public class BackgroundItem extends BaseVoiceEffectItem {

    public BackgroundItem(String title, int iconId, String defaultEffectsFile) {
        super(title, iconId, defaultEffectsFile, false, false);
    }
}
