/*
 * Holds one interest tag; CategoryFilterModel turns each cached tag into a filter option whose
 * name is the title and whose code is the id as decimal text, for example id 12 becoming "12".
 */
package com.mivivel.voice.business.joke.bean;

import com.mivivel.voice.base.BaseItem;

public class JokeTagBean extends BaseItem {
    private long id;
    private String title;
    private String languageCode;
    private int status;
    public long getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public String getLanguageCode() {
        return languageCode;
    }

    public int getStatus() {
        return status;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
