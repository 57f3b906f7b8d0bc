package com.mivivel.voice.business.dub.bean;

import com.mivivel.voice.base.BaseItem;

/**
 * An emotion tag of one category; its title is inserted into the script.
 */
public class EmotionsDetailsBean extends BaseItem {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
