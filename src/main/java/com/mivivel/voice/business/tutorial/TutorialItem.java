package com.mivivel.voice.business.tutorial;

/**
 * One tutorial entry. titleId must be a string resource id and contentImageId an image resource
 * id, as TutorialAdapter binds them. isContentShow is the row's open state, which TutorialAdapter
 * binds too.
 */
public class TutorialItem {

    private int titleId;
    private int contentImageId;
    private boolean isContentShow;

    public TutorialItem(int titleId, int contentImageId, boolean isContentShow) {
        this.titleId = titleId;
        this.contentImageId = contentImageId;
        this.isContentShow = isContentShow;
    }

    public int getContentImageId() {
        return contentImageId;
    }

    public int getTitleId() {
        return titleId;
    }

    public boolean isContentShow() {
        return isContentShow;
    }

    public void setContentImageId(int contentImageId) {
        this.contentImageId = contentImageId;
    }

    public void setContentShow(boolean contentShow) {
        isContentShow = contentShow;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }
}
