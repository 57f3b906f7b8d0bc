/*
 * Carries the data for creating a sound model: a user id, title, description and a list of texts,
 * with no base class.
 */
package com.mivivel.voice.business.solnevia.bean;

import java.util.List;

public class PostSoundModelDataBean {

    private int userId;
    private String title;
    private String description;


    private List<String> texts;


    public String getDescription() {
        return description;
    }

    public List<String> getTexts() {
        return texts;
    }

    public String getTitle() {
        return title;
    }

    public int getUserId() {
        return userId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Stores the list reference itself, so later changes to the caller's list show through
     * getTexts.
     */
    public void setTexts(List<String> texts) {
        this.texts = texts;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
