/*
 * Data model for one voice effect. It holds the display name, icon resource, audio and cover
 * paths, playback settings such as tempo, pitch and volume, and access flags. Each constructor
 * fills a different subset of fields. Fields it does not take keep Java defaults of 0, false or
 * null. The subclasses write these fields directly. VIP availability is worked out at call time
 * from the membership manager, not stored.
 */
package com.mivivel.voice.business.effects;

import membership.MembershipManager;

/**
 * 声音特效模型
 * 使用继承关系来控制不同的声音效果
 **/

public class VoiceEffect {
    /**
     * Fields are public and subclasses assign them directly, so the setters are not the only way
     * they change.
     */
    public String name;
    public boolean enabled = false;
    public int iconRes;
    public String audioPath;
    public String coverPath;
    public String extra;// 效果的额外参数
    public boolean locked = false;
    public boolean trial = false;
    public boolean vipOnly = false;
    public boolean flagged = false;
    public boolean downloaded = false;
    public boolean adRequired = false;
    public boolean hidden = false;
    public int order;
    public int tempo;
    public int pitch;
    public int volume;
    public int category;

    /**
     * Sets tempo and pitch but leaves category at 0.
     */
    public VoiceEffect(String name, int iconRes, String audioPath, boolean vipOnly, boolean adRequired, int tempo, int pitch) {
        this.name = name;
        this.iconRes = iconRes;
        this.audioPath = audioPath;
        this.vipOnly = vipOnly;
        this.adRequired = adRequired;
        this.tempo = tempo;
        this.pitch = pitch;
    }
    /**
     * Sets category. Tempo and pitch stay 0.
     */
    public VoiceEffect(String name, int iconRes, String audioPath, boolean vipOnly, boolean adRequired, int category) {
        this.name = name;
        this.iconRes = iconRes;
        this.audioPath = audioPath;
        this.vipOnly = vipOnly;
        this.adRequired = adRequired;
        this.category = category;
    }
    /**
     * The only constructor that sets category, tempo and pitch together.
     */
    public VoiceEffect(String name, int iconRes, String audioPath, boolean vipOnly, boolean adRequired, int category, int tempo, int pitch) {
        this.name = name;
        this.iconRes = iconRes;
        this.audioPath = audioPath;
        this.vipOnly = vipOnly;
        this.adRequired = adRequired;
        this.category = category;
        this.tempo = tempo;
        this.pitch = pitch;
    }
    /**
     * Leaves category, tempo and pitch at 0. BasicVoiceEffect goes through this one.
     */
    public VoiceEffect(String name, int iconRes, String audioPath, boolean vipOnly, boolean adRequired) {
        this.name = name;
        this.iconRes = iconRes;
        this.audioPath = audioPath;
        this.vipOnly = vipOnly;
        this.adRequired = adRequired;

    }
    /**
     * Leaves name and paths null and the numeric settings at 0. The flag assignments repeat their
     * field defaults.
     */
    public VoiceEffect() {
        vipOnly = false;
        downloaded = false;
        adRequired = false;
        hidden = false;

    }

    /**
     * Builds the copy through a constructor instead of Object.clone, so the class does not need to
     * implement Cloneable. Name, icon, audio path, VIP and ad flags, tempo, pitch and extra are
     * carried over.
     */
    @Override
    public VoiceEffect clone()throws CloneNotSupportedException{
        VoiceEffect newEffect = new VoiceEffect(this.name, iconRes, audioPath, vipOnly, adRequired, tempo, pitch);
        newEffect.setExtra(this.extra);
        return newEffect;
    }

    /**
     * 音频的存储路径
     *
     * @return 存储路径
     */
    public String getAudioPath() {
        return audioPath;
    }

    /**
     * 封面图文件路径
     *
     * @return 图片路径
     */
    public String getCoverPath() {
        return coverPath;
    }

    /**
     * 用于在界面上展示的icon id
     *
     * @return icon res id
     */
    public int getIconRes() {
        return iconRes;
    }

    /**
     * 音调
     */
    public int getPitch() {
        return pitch;
    }

    /**
     * 语速
     */
    public int getTempo() {
        return tempo;
    }

    public int getCategory() {
        return category;
    }

    public String getExtra() {
        return extra;
    }

    public int getVolume() {
        return volume;
    }

    public String getName() {
        return name;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isAdRequired() {
        return adRequired;
    }

    /**
     * True only when the effect is VIP-only and the current user is a VIP. For example, vipOnly
     * false gives false whatever the membership.
     */
    public boolean isVipUsable() {
        return vipOnly && MembershipManager.getInstance().isVip();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setAdRequired(boolean adRequired) {
        this.adRequired = adRequired;
    }

    /**
     * FlaggedVoiceEffect calls this from both of its constructors.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setName(String name) {
        this.name = name;
    }
}
