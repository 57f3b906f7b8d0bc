package com.mivivel.voice.business.dub.event;

/**
 * Opens a draft in the dub editor: the draft name and the mode it is entered with.
 */
public class NewDubbingEvent {
    private String draftName;
    private int enterPage;

    public NewDubbingEvent(String draftName, int enterPage) {
        this.draftName = draftName;
        this.enterPage = enterPage;
    }

    public String getDraftName() {
        return draftName;
    }

    public int getEnterPage() {
        return enterPage;
    }
}
