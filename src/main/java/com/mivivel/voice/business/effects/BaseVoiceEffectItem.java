/*
 * Serializable data holder for one sound effect entry: title, icon resource, default effect file,
 * tempo, pitch and volume, plus selection, unlock and professional flags. The constructors differ
 * only in whether they set a professional id and tempo and pitch, and any field a constructor
 * skips keeps its Java default of 0, null or false. clone builds a new item from the constructor
 * fields plus recodeName, so it does not carry over selection flags, volume, serial,
 * effectsAudioFile, isProfessional or isAdded. isNeedVipUnlocked combines the stored flag with the
 * ad manager's current state.
 */
package com.mivivel.voice.business.effects;

import com.mivivel.voice.business.ad.AdManager;

import java.io.Serializable;

/*
 * 各类音效item的基类
 */
public class BaseVoiceEffectItem implements Serializable  {

    private String title;
    private int iconId;
    /**
     * This is only the stored flag. The public getter reports it as set only while AdManager says
     * ads should be shown.
     */
    private boolean isNeedVipUnlocked;
    private boolean isFloatSelected = false;
    private boolean isSelected = false;
    private boolean isNeedShowAd = false;
    private boolean isNeedShowSynAd = false;
    private boolean isMale;
    private boolean isProfessional = false;
    private int professionalId;
    private boolean isAdded = false;

    private int tempo;
    private int pitch;

    /**
     * No constructor sets this, so it stays null until setEffectsAudioFile is called.
     */
    private String effectsAudioFile;
    private String defaultEffectsFile;
    private int volume;

    private int serial;
    private String recodeName;

    /**
     * The copy is built from the constructor fields and the raw stored VIP flag, not from
     * super.clone. As a result it starts with isSelected, isFloatSelected, isAdded and
     * isProfessional false, and with volume, serial and professionalId at 0.
     */
    public BaseVoiceEffectItem clone() throws CloneNotSupportedException{
        BaseVoiceEffectItem  item =  new BaseVoiceEffectItem(title,iconId,defaultEffectsFile,isNeedVipUnlocked,isMale,tempo,pitch);
        item.setRecodeName(recodeName);
        return item;
    }

    /**
     * Title, both files and recodeName stay null, and tempo, pitch and professionalId stay 0.
     */
    public BaseVoiceEffectItem() {
        isNeedVipUnlocked = false;
        isFloatSelected = false;
        isMale = false;
        isAdded = false;
    }

    /**
     * professionalId is left at 0 by this form.
     */
    public BaseVoiceEffectItem(String title, int iconId, String defaultEffectsFile,boolean isNeedVipUnlocked, boolean isMale, int tempo, int pitch) {
        this.title = title;
        this.iconId = iconId;
        this.defaultEffectsFile = defaultEffectsFile;
        this.isNeedVipUnlocked=isNeedVipUnlocked;
        this.isMale = isMale;

        this.tempo = tempo;
        this.pitch = pitch;
    }

    /**
     * Tempo and pitch are left at 0 by this form.
     */
    public BaseVoiceEffectItem(String title, int iconId, String defaultEffectsFile,boolean isNeedVipUnlocked, boolean isMale, int professionalId) {
        this.title = title;
        this.iconId = iconId;
        this.defaultEffectsFile = defaultEffectsFile;
        this.isNeedVipUnlocked=isNeedVipUnlocked;
        this.isMale = isMale;

        this.professionalId = professionalId;
    }
    public BaseVoiceEffectItem(String title, int iconId, String defaultEffectsFile, boolean isNeedVipUnlocked, boolean isMale,int professionalId, int tempo, int pitch) {
        this.title = title;
        this.iconId = iconId;
        this.defaultEffectsFile = defaultEffectsFile;
        this.isNeedVipUnlocked=isNeedVipUnlocked;
        this.isMale = isMale;

        this.professionalId = professionalId;
        this.tempo = tempo;
        this.pitch = pitch;

    }
    /**
     * Tempo, pitch and professionalId all stay 0. BackgroundItem uses this form.
     */
    public BaseVoiceEffectItem(String title, int iconId, String defaultEffectsFile, boolean isNeedVipUnlocked, boolean isMale) {
        this.title = title;
        this.iconId = iconId;
        this.defaultEffectsFile = defaultEffectsFile;
        this.isNeedVipUnlocked=isNeedVipUnlocked;
        this.isMale = isMale;
    }
    public String getDefaultEffectsFile() {
        return defaultEffectsFile;
    }

    public String getEffectsAudioFile() {
        return effectsAudioFile;
    }

    public int getEffectsIconId() {
        return iconId;
    }

    /**
     * VoiceEffectItem overrides the pitch, tempo and volume accessors with its own fields, so for
     * that subclass these base values are reached only through code in this class.
     */
    public int getEffectsPitch() {
        return pitch;
    }

    public int getEffectsTempo() {
        return tempo;
    }

    public int getEffectsVolume() {
        return volume;
    }

    public int getProfessionalId() {
        return professionalId;
    }

    public String getRecodeName() {
        return recodeName;
    }

    public int getSerial() {
        return serial;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public boolean isFloatSelected() {
        return isFloatSelected;
    }

    public boolean isMale() {
        return isMale;
    }

    /**
     * Stored true with ads needed returns true. Stored true with ads not needed returns false.
     * Stored false returns false whatever the ad state is.
     */
    public boolean isNeedVipUnlocked() {
        if (isNeedVipUnlocked && AdManager.getInstance().isNeedShowAD()) {
            return true;
        }
        return false;
    }

    public boolean isProfessional() {
        return isProfessional;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public void setDefaultEffectsFile(String defaultEffectsFile) {
        this.defaultEffectsFile = defaultEffectsFile;
    }

    public void setEffectsAudioFile(String effectsAudioFile) {
        this.effectsAudioFile = effectsAudioFile;
    }

    public void setEffectsIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setEffectsPitch(int pitch) {
        this.pitch = pitch;
    }

    public void setEffectsTempo(int tempo) {
        this.tempo = tempo;
    }

    public void setEffectsVolume(int volume) {
        this.volume = volume;
    }

    public void setFloatSelected(boolean floatSelected) {
        isFloatSelected = floatSelected;
    }

    public void setMale(boolean male) {
        isMale = male;
    }

    public void setNeedVipUnlocked(boolean needVipUnlocked) {
        isNeedVipUnlocked = needVipUnlocked;
    }

    /**
     * The ProfessionVoiceEffectItem constructors call this with true. Nothing else shown sets it.
     */
    public void setProfessional(boolean professional) {
        isProfessional = professional;
    }

    public void setProfessionalId(int professionalId) {
        this.professionalId = professionalId;
    }

    public void setRecodeName(String recodeName) {
        this.recodeName = recodeName;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
