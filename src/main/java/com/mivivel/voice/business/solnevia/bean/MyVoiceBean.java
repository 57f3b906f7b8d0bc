/*
 * Records one saved voice file for a list: its file name, duration text, timestamp, sound URL, id,
 * image URL and a playback flag. Values come in through the four-argument constructor or the
 * setters and are returned unchanged.
 */
package com.mivivel.voice.business.solnevia.bean;

import com.mivivel.voice.base.BaseItem;

public class MyVoiceBean extends BaseItem {

    private String fileName;
    /**
     * Kept as a String, so it is stored exactly as passed and never parsed.
     */
    private String duration;
    private long timeStamp;
    private String soundUrl;
    private int id;
    private String imgUrl;
    /**
     * Starts false, and only setPlaying changes it.
     */
    private boolean Playing = false;


    /**
     * The title argument is stored as fileName; id and imgUrl stay 0 and null until they are set.
     */
    public MyVoiceBean(String title, String duration, long timeStamp, String soundUrl) {
        this.fileName = title;
        this.duration = duration;
        this.timeStamp = timeStamp;
        this.soundUrl = soundUrl;
    }

    public String getDuration() {
        return duration;
    }

    public String getFileName() {
        return fileName;
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public boolean isPlaying() {
        return Playing;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFileName(String title) {
        this.fileName = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setPlaying(boolean playing) {
        Playing = playing;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public MyVoiceBean() {
    }
}
