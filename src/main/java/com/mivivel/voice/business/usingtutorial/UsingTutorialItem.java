package com.mivivel.voice.business.usingtutorial;

/**
 * One row of the usage tutorial index. titleId must be a string resource id, as
 * UsingTutorialAdapter binds it.
 */
public class UsingTutorialItem {

    private int titleId;

    public UsingTutorialItem(int titleId) {
        this.titleId = titleId;
    }

    public int getTitleId() {
        return titleId;
    }
}
