package com.mivivel.voice.business.dub.event;

/**
 * Carries the name entered for a draft to be saved.
 */
public class SaveDraftEvent {
    private String draftName;

    public SaveDraftEvent(String draftName) {
        this.draftName = draftName;
    }

    public String getDraftName() {
        return draftName;
    }
}
