/*
 * Describes one generated sound in a list: its id, title, spoken text, sound URL, a numeric status
 * and a duration, each stored as given through setters; it extends BaseItem.
 */
package com.mivivel.voice.business.solnevia.bean;

import com.mivivel.voice.base.BaseItem;

public class MVSoundListBean extends BaseItem {

    /**
     * Holds the duration and starts at 0 until it is set; its accessors are named getGetDuration
     * and setGetDuration after the field.
     */
    private int getDuration=0;
    private String title;
    private String soundContext;
    private String soundUrl;
    private int status;
    private int id;

    public int getGetDuration() {
        return getDuration;
    }

    public int getId() {
        return id;
    }

    public String getSoundContext() {
        return soundContext;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setGetDuration(int getDuration) {
        this.getDuration = getDuration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSoundContext(String soundContext) {
        this.soundContext = soundContext;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
