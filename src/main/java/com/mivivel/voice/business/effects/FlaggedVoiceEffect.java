/*
 * Voice effect that is always created enabled and can carry a flag. The flag can only be set
 * through the longer constructor, which also takes tempo and pitch. isFlagged reads the shared
 * flagged field.
 */
package com.mivivel.voice.business.effects;

/**
 * 带有标签的特效
 **/
public class FlaggedVoiceEffect extends VoiceEffect {

    public FlaggedVoiceEffect(String name, int iconRes, String audioPath, boolean vipOnly, boolean adRequired, int category) {
        super(name, iconRes, audioPath, vipOnly, adRequired, category);
        setEnabled(true);
    }

    public FlaggedVoiceEffect(String name, int iconRes, String audioPath, boolean vipOnly, boolean adRequired, int category, int tempo, int pitch, boolean flagged) {
        super(name, iconRes, audioPath, vipOnly, adRequired, category, tempo, pitch);
        this.flagged = flagged;
        setEnabled(true);
    }

    /**
     * Builds a new enabled instance from this one's getters through the shorter constructor, then
     * sets the same extra string on it.
     */
    @Override
    public FlaggedVoiceEffect clone() throws CloneNotSupportedException{
        FlaggedVoiceEffect newEffect = new FlaggedVoiceEffect(getName(), getIconRes(), getAudioPath(), isVipUsable(), isAdRequired(), getCategory());
        newEffect.setExtra(getExtra());
        return newEffect;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
