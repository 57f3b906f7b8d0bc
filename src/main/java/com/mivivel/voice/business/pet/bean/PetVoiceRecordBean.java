/*
 * Plain fastjson bean for one locally stored voice recording: its id, audio file path, role and
 * creation time in milliseconds.
 */
package com.mivivel.voice.business.pet.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 本地声音记录：音频路径、角色与创建时间。
 */
public class PetVoiceRecordBean {
    /**
     * Has no annotation, so it serializes under its field name, while the other fields use
     * snake_case keys.
     */
    private long id;

    @JSONField(name = "audio_path")
    private String audioPath;

    @JSONField(name = "voice_role")
    private String voiceRole;

    @JSONField(name = "created_at_ms")
    private long createdAtMs;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getVoiceRole() {
        return voiceRole;
    }

    public void setVoiceRole(String voiceRole) {
        this.voiceRole = voiceRole;
    }

    public long getCreatedAtMs() {
        return createdAtMs;
    }

    public void setCreatedAtMs(long createdAtMs) {
        this.createdAtMs = createdAtMs;
    }
}
