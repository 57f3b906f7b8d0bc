package com.mivivel.voice.business.videochange.bean;

/**
 * A sample video shown in the video voice-change home pager.
 */
public class CaseVideoBean {

    private String videoUrl;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
