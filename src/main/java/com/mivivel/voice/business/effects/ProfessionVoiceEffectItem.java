/*
 * A professional effect item that marks itself professional in both constructors and keeps its own
 * isAdd flag, which is separate from the base isAdded.
 */
package com.mivivel.voice.business.effects;

/*
* 专业配音特效
* */
public class ProfessionVoiceEffectItem extends BaseVoiceEffectItem {
    private boolean isAdd = false;

    public ProfessionVoiceEffectItem(String title, int iconId, String defaultEffectsFile,boolean isNeedVipUnlocked, boolean isMale, int professionalId, int tempo, int pitch, boolean isAdd) {
        super(title, iconId, defaultEffectsFile,isNeedVipUnlocked, isMale, professionalId, tempo, pitch);
        this.isAdd = isAdd;
        setProfessional(true);
    }

    public ProfessionVoiceEffectItem(String title, int iconId, String defaultEffectsFile,boolean isNeedVipUnlocked, boolean isMale, int professionalId) {
        super(title, iconId, defaultEffectsFile,isNeedVipUnlocked, isMale, professionalId);
        setProfessional(true);
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    @Override
    public ProfessionVoiceEffectItem clone() throws CloneNotSupportedException {
        // Uses the six-argument constructor, so the copy has tempo and pitch at 0 and isAdd false.
        // The VIP flag passed in is the combined getter value, so it is true only if ads were
        // needed at clone time.
        ProfessionVoiceEffectItem item = new ProfessionVoiceEffectItem(getTitle(),getEffectsIconId(),getDefaultEffectsFile(),isNeedVipUnlocked(),isMale(),getProfessionalId());
        item.setRecodeName(getRecodeName());

        return item;
    }
}
