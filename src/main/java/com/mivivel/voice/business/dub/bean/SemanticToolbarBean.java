package com.mivivel.voice.business.dub.bean;

import com.mivivel.voice.base.BaseItem;

/**
 * An emotion category shown in the editor's toolbar; its id selects the emotions to load.
 */
public class SemanticToolbarBean extends BaseItem {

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
