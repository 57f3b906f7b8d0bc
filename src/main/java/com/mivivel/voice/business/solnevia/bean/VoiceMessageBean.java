/*
 * Holds one message item as plain values with getters and setters: id, title, user name, country
 * code, source URL, duration in milliseconds and a playing flag. No setter checks or converts what
 * it is given.
 */
package com.mivivel.voice.business.solnevia.bean;

import com.mivivel.voice.base.BaseItem;

/**
 * 消息广场的一条语音消息
 */
public class VoiceMessageBean extends BaseItem {

    private int id;
    private String title;
    private String userName;
    private String countryCode;
    private String sourceUrl;
    /**
     * Milliseconds, measured from the audio when the item is shown.
     */
    private long duration;
    /**
     * Starts false, so a newly made item reads as not playing until setPlaying(true) is called.
     */
    private boolean playing = false;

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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Stored as given; zero, the default, stays until a measured value is set.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
