/*
 * Describes one stored audio entry: id, title, audio URL, source text, creation time, translation
 * level, status and a run limit.
 */
package com.mivivel.voice.net.bean;

public class SoundListBean extends BaseJson
{
    private int id;
    private String title;
    private String soundUrl;
    private String soundContext;
    /**
     * createTime is a long, wide enough for epoch milliseconds; this class does not convert it.
     */
    private long createTime;
    /**
     * soundTran is a plain int here, so unlike PostSoundDateBean's boxed field it cannot be null
     * and reads 0 when unset.
     */
    private int soundTran;
    private int status;
    /**
     * runLimit is stored as given; no limit is enforced in this class.
     */
    private int runLimit;

    public long getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    public int getRunLimit() {
        return runLimit;
    }

    public String getSoundContext() {
        return soundContext;
    }

    public int getSoundTran() {
        return soundTran;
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

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRunLimit(int runLimit) {
        this.runLimit = runLimit;
    }

    public void setSoundContext(String soundContext) {
        this.soundContext = soundContext;
    }

    public void setSoundTran(int soundTran) {
        this.soundTran = soundTran;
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
