package com.mivivel.voice.business.dub.event;

/**
 * The choice made on the save-to-scripts prompt: 1 save, 2 leave.
 */
public class SaveToScriptsEvent {
    private int action;

    public SaveToScriptsEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
