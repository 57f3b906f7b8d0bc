/*
 * Voice effect preset that is neither VIP-only nor gated behind an ad.
 */
package com.mivivel.voice.business.effects;

/**
 * 基本变调效果
 **/
public class BasicVoiceEffect extends VoiceEffect {

    public BasicVoiceEffect(String name, int iconRes, String audioPath) {
        super(name, iconRes, audioPath, false, false);
    }
}
