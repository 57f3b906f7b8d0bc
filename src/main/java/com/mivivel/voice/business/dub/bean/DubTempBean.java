package com.mivivel.voice.business.dub.bean;

import com.mivivel.voice.base.BaseItem;

/**
 * A template category (a bedtime story and the like) as listed by the server.
 */
public class DubTempBean extends BaseItem {

    private int id;
    private String title;
    private String imgUrl;
    private String draftName;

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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDraftName() {
        return draftName;
    }

    public void setDraftName(String draftName) {
        this.draftName = draftName;
    }
}
