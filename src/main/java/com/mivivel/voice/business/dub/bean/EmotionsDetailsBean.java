package com.mivivel.voice.business.dub.bean;

import com.mivivel.voice.base.BaseItem;

/**
 * An emotion tag of one category; its title is inserted into the script.
 */
public class EmotionsDetailsBean extends BaseItem {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
