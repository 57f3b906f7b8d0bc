package com.mivivel.voice.business.selfmade.bean;

import com.mivivel.voice.net.bean.BaseJson;

/**
 * One audio file of a self-made pack, stored inside SelfMadeItem.voiceItems by
 * SpSelfMadeDataUtils (Gson reads and writes the fields by name).
 */
public class MadeVoiceItem extends BaseJson {
    private int id;
    private String fileName;
    private String filePath;
    /** Formatted length, "mm:ss" or "hh:mm:ss". */
    private String playTime;
    /** Length in whole seconds. */
    private int times;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }
}
