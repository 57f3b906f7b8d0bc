/*
 * Groups a titled list of VoiceEffectItem entries. The constructor and the setter keep the given
 * list reference, so later changes to the caller's list show through getSectionList.
 */
package com.mivivel.voice.business.effects;

import java.util.ArrayList;

public class VoiceEffectSectionItem {

    private String sectionTitle;
    private ArrayList<VoiceEffectItem> sectionList;

    public VoiceEffectSectionItem() {
    }

    public VoiceEffectSectionItem(String sectionTitle, ArrayList<VoiceEffectItem> sectionList) {
        this.sectionTitle = sectionTitle;
        this.sectionList = sectionList;
    }

    public ArrayList<VoiceEffectItem> getSectionList() {
        return sectionList;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionList(ArrayList<VoiceEffectItem> sectionList) {
        this.sectionList = sectionList;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }
}
