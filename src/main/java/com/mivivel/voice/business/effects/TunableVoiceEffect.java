/*
 * Voice effect whose tempo and pitch can be changed after creation. The name is given either as
 * text or as a string resource id, which is resolved when the object is built. clone builds a new
 * instance from the current name, icon, path, tempo and pitch, then copies the extra string.
 */
package com.mivivel.voice.business.effects;

import util.ResourceUtils;

/**
 * 具有设置音调和音速功能的变调效果
 **/
public class TunableVoiceEffect extends VoiceEffect {
    public TunableVoiceEffect(String name, int iconRes, String audioPath, boolean vipOnly, boolean adRequired, int tempo, int pitch) {
        super(name, iconRes, audioPath, vipOnly, adRequired, tempo, pitch);
        this.tempo = tempo;
        this.pitch = pitch;
    }

    /**
     * The resource id is turned into text through ResourceUtils here, so the stored name is fixed
     * text and does not follow later locale changes.
     */
    public TunableVoiceEffect(int name, int iconRes, String audioPath, boolean vipOnly, boolean adRequired, int tempo, int pitch) {
        super(ResourceUtils.getString(name), iconRes, audioPath, vipOnly, adRequired, tempo, pitch);
        this.tempo = tempo;
        this.pitch = pitch;
    }

    public TunableVoiceEffect() {
        super();
    }

    @Override
    public TunableVoiceEffect clone()throws CloneNotSupportedException{
        TunableVoiceEffect newTunableVoiceEffect = new TunableVoiceEffect(this.getName(), getIconRes(), getAudioPath(), isVipUsable(), isAdRequired(), this.tempo, this.pitch);
        newTunableVoiceEffect.setExtra(this.getExtra());
        return newTunableVoiceEffect;
    }

    /**
     * These setters write the same fields that the constructors fill, so changes show up through
     * the getter overrides below.
     */
    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public void setTempo(int tempo) {
        this.tempo = tempo;
    }

    @Override
    public int getPitch() {
        return pitch;
    }

    @Override
    public int getTempo() {
        return tempo;
    }
}
