/*
 * An effect item that keeps its own tempo, pitch and volume fields, which shadow the base ones.
 * The overridden getters and setters act only on these copies, so the base fields keep their
 * constructor values after a setter call. The title comes either as a string or as a string
 * resource id resolved through ResourceUtils.
 */
package com.mivivel.voice.business.effects;

import util.ResourceUtils;

public class VoiceEffectItem extends BaseVoiceEffectItem {

    private int effectsTempo;
    private int effectsPitch;
    private int effectsVolume;

    public VoiceEffectItem(){}

    public VoiceEffectItem(int titleId, int iconId, String defaultEffectsFile,boolean isNeedVipUnlocked, boolean isMale, int effectsTempo, int effectsPitch) {
        // The same tempo and pitch go to both the base fields and this class's fields, so the two
        // sets agree only until a setter is called.
        super(ResourceUtils.getString(titleId), iconId, defaultEffectsFile,isNeedVipUnlocked, isMale,effectsTempo,effectsPitch);
        this.effectsTempo = effectsTempo;
        this.effectsPitch = effectsPitch;
    }

    public VoiceEffectItem(String title, int iconId, String defaultEffectsFile,boolean isNeedVipUnlocked, boolean isMale,int effectsTempo, int effectsPitch) {
        super(title, iconId, defaultEffectsFile,isNeedVipUnlocked, isMale,effectsTempo,effectsPitch);
        this.effectsTempo=effectsTempo;
        this.effectsPitch=effectsPitch;
    }

    @Override
    public int getEffectsPitch() {
        return effectsPitch;
    }

    @Override
    public int getEffectsTempo() {
        return effectsTempo;
    }

    @Override
    public int getEffectsVolume() {
        return effectsVolume;
    }

    @Override
    public void setEffectsPitch(int effectsPitch) {
        this.effectsPitch = effectsPitch;
    }

    @Override
    public void setEffectsTempo(int effectsTempo) {
        this.effectsTempo = effectsTempo;
    }

    @Override
    public void setEffectsVolume(int effectsVolume) {
        this.effectsVolume = effectsVolume;
    }

    @Override
    public VoiceEffectItem clone() throws CloneNotSupportedException {
        // Tempo and pitch come from this class's fields and volume is not copied, so it starts at
        // 0. The VIP flag is the getter's combined value at clone time.
        VoiceEffectItem item = new VoiceEffectItem(getTitle(),getEffectsIconId(),getDefaultEffectsFile(),isNeedVipUnlocked(),isMale(),effectsTempo,effectsPitch);
        item.setRecodeName(getRecodeName());

        return item;
    }
}
