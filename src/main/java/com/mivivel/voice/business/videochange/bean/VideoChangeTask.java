/*
 * Holds the state of one video voice-change task as a Serializable bean: its id, a status code,
 * input video and audio paths, recognized text, the chosen voice's name, avatar and style, a
 * creation time, the result paths or fail reason, and a queue count. Every field has a plain
 * getter and setter with no checks, so callers alone decide which fields are filled for each
 * status.
 */
package com.mivivel.voice.business.videochange.bean;

import java.io.Serializable;

public class VideoChangeTask implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized tasks readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Status codes run from 0 to 5 and are stored as a plain int in status; nothing here enforces
     * an order between them.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_ASR_PROCESSING = 1;
    public static final int STATUS_GENERATING = 2;
    public static final int STATUS_MERGING = 3;
    public static final int STATUS_SUCCESS = 4;
    public static final int STATUS_FAILED = 5;

    private int taskId;
    /**
     * A new task starts at STATUS_IDLE (0), and queueCount starts at 0.
     */
    private int status = STATUS_IDLE;
    private String videoPath;
    private String audioPath;
    private String recognizedText;
    private String voiceName;
    private String voiceAvatar;
    private String voiceStyle;
    /**
     * Set only through setCreatedAt; nothing here reads a clock.
     */
    private long createdAt;
    private String resultVideoPath;
    private String failReason;
    private int queueCount = 0;
    private String resultAudioUrl;

    public String getAudioPath() {
        return audioPath;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getFailReason() {
        return failReason;
    }

    public int getQueueCount() {
        return queueCount;
    }

    public String getRecognizedText() {
        return recognizedText;
    }

    public String getResultAudioUrl() {
        return resultAudioUrl;
    }

    public String getResultVideoPath() {
        return resultVideoPath;
    }

    public int getStatus() {
        return status;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVoiceAvatar() {
        return voiceAvatar;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public String getVoiceStyle() {
        return voiceStyle;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setQueueCount(int queueCount) {
        this.queueCount = queueCount;
    }

    public void setRecognizedText(String recognizedText) {
        this.recognizedText = recognizedText;
    }

    public void setResultAudioUrl(String resultAudioUrl) {
        this.resultAudioUrl = resultAudioUrl;
    }

    public void setResultVideoPath(String resultVideoPath) {
        this.resultVideoPath = resultVideoPath;
    }

    /**
     * Any int is accepted, including values outside the STATUS_ constants.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVoiceAvatar(String voiceAvatar) {
        this.voiceAvatar = voiceAvatar;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public void setVoiceStyle(String voiceStyle) {
        this.voiceStyle = voiceStyle;
    }
}
