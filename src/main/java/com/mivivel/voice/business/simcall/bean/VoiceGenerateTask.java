/*
 * Holds the state of one call-voice generation job: the chosen voice, the script, progress
 * counters, the audio URLs gathered so far, a temporary audio path and an error message. Every
 * field except the URL list is changed through plain setters, so callers drive the status and the
 * counters themselves.
 */
package com.mivivel.voice.business.simcall.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The one call-voice generation job held by VoiceGenerateTaskManager.
 * Status: 0 none, 1 generating, 2 done, 3 failed.
 */
public class VoiceGenerateTask {

    private int voiceId;
    private String style;
    private String voiceName;
    private String avatarUrl;
    private CallTemplateBean template;
    /**
     * Holds one of the four codes listed above; nothing here checks the value, so any int can be
     * set.
     */
    private int status;
    private int queueCount;
    private int totalSegment;
    private int currentSegment;
    /**
     * Created once and never replaced; with no setter, callers add to or clear the list returned
     * by getAudioUrlList in place.
     */
    private final List<String> audioUrlList = new ArrayList<>();
    private String tempAudioPath;
    private String errorMsg;

    public int getVoiceId() { return voiceId; }
    public void setVoiceId(int voiceId) { this.voiceId = voiceId; }
    public String getStyle() { return style; }
    public void setStyle(String style) { this.style = style; }
    public String getVoiceName() { return voiceName; }
    public void setVoiceName(String voiceName) { this.voiceName = voiceName; }
    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
    public CallTemplateBean getTemplate() { return template; }
    public void setTemplate(CallTemplateBean template) { this.template = template; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getQueueCount() { return queueCount; }
    public void setQueueCount(int queueCount) { this.queueCount = queueCount; }
    public int getTotalSegment() { return totalSegment; }
    public void setTotalSegment(int totalSegment) { this.totalSegment = totalSegment; }
    public int getCurrentSegment() { return currentSegment; }
    public void setCurrentSegment(int currentSegment) { this.currentSegment = currentSegment; }
    public List<String> getAudioUrlList() { return audioUrlList; }
    public String getTempAudioPath() { return tempAudioPath; }
    public void setTempAudioPath(String tempAudioPath) { this.tempAudioPath = tempAudioPath; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
}
