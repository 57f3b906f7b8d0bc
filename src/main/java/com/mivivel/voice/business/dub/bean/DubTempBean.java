package com.mivivel.voice.business.dub.bean;

/**
 * A template category (a bedtime story and the like) as listed by the server: a category's id and
 * title, with its picture.
 */
public class DubTempBean extends SemanticToolbarBean {

    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
