package com.mivivel.voice.business.simcall.bean;

import java.io.Serializable;

/**
 * One line of a call template, followed by a pause; -1 marks the last line (no pause after it).
 */
public class CallTemplateSegmentBean implements Serializable {

    private String text;
    private int pauseSeconds;

    public CallTemplateSegmentBean() {
    }

    public CallTemplateSegmentBean(String text, int pauseSeconds) {
        this.text = text;
        this.pauseSeconds = pauseSeconds;
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public int getPauseSeconds() { return pauseSeconds; }
    public void setPauseSeconds(int pauseSeconds) { this.pauseSeconds = pauseSeconds; }
}
