/*
 * Plain data holder for one saved ringtone, with a get/set pair per field. Being Serializable, it
 * can go into a Bundle or an Intent extra as a whole.
 */
package com.mivivel.voice.business.ringtone.bean;

import java.io.Serializable;

/** A ringtone the user saved; number is its identity (name and audio file id derive from it). */
public class MyRingtoneBean implements Serializable {

    private int number;
    private String name;
    private String audioUrl;
    private String coverUrl;
    private long savedAt;

    public int getNumber() { return number; }
    public void setNumber(int number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAudioUrl() { return audioUrl; }
    public void setAudioUrl(String audioUrl) { this.audioUrl = audioUrl; }
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public long getSavedAt() { return savedAt; }
    public void setSavedAt(long savedAt) { this.savedAt = savedAt; }
}
