/*
 * Holds one saved call audio record as a plain serializable bean that CallContentManager writes
 * to, and reads from, its stored JSON list.
 */
package com.mivivel.voice.business.simcall.bean;

import java.io.Serializable;

/**
 * 通话内容：a saved piece of call voice audio, stored by CallContentManager.
 */
public class CallContentBean implements Serializable {

    /**
     * Matched by CallContentManager to find, update and delete an entry, and passed on to
     * ContactManager when an entry is deleted.
     */
    private long id;
    private String name;
    private String audioPath;
    private int voiceId;
    private String voiceName;
    private long createTime;
    private long audioDuration;

    /**
     * Leaves every field at its default so a JSON parser can build the bean and fill it through
     * the setters.
     */
    public CallContentBean() {
    }

    public CallContentBean(long id, String name, String audioPath) {
        this.id = id;
        this.name = name;
        this.audioPath = audioPath;
        // Only this constructor stamps the creation time, in epoch milliseconds; the no-argument
        // one leaves it at 0 until setCreateTime is called.
        this.createTime = System.currentTimeMillis();
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAudioPath() { return audioPath; }
    public void setAudioPath(String audioPath) { this.audioPath = audioPath; }
    public int getVoiceId() { return voiceId; }
    public void setVoiceId(int voiceId) { this.voiceId = voiceId; }
    public String getVoiceName() { return voiceName; }
    public void setVoiceName(String voiceName) { this.voiceName = voiceName; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public long getAudioDuration() { return audioDuration; }
    public void setAudioDuration(long audioDuration) { this.audioDuration = audioDuration; }
}
