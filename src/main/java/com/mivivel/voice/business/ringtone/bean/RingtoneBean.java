/*
 * Plain data holder for one ringtone, with a get/set pair per field; it is Serializable, and
 * RingtoneTaskBean extends it to carry generation status.
 */
package com.mivivel.voice.business.ringtone.bean;

import java.io.Serializable;

/** One ringtone of the ringtone feed. */
public class RingtoneBean implements Serializable {

    private String id;
    private String name;
    private String prompt;
    private String coverUrl;
    private String audioUrl;
    /**
     * Holds display text, not a number, so it is shown as it arrives.
     */
    private String playCountText;
    /**
     * In RingtoneTaskBean, 0 and 2 mean still running and 1 means done.
     */
    private int status;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPrompt() { return prompt; }
    public void setPrompt(String prompt) { this.prompt = prompt; }
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public String getAudioUrl() { return audioUrl; }
    public void setAudioUrl(String audioUrl) { this.audioUrl = audioUrl; }
    public String getPlayCountText() { return playCountText; }
    public void setPlayCountText(String playCountText) { this.playCountText = playCountText; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
