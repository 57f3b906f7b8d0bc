/*
 * Persists at most one pending replay (audio path plus role) as a JSON string in SharedPreferences
 * through PreferencesUtil. save overwrites any earlier entry. take reads the entry, clears it and
 * then parses it, so a stored value is returned at most once, even if it cannot be read.
 */
package com.mivivel.voice.business.pet.voice;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.utils.PreferencesUtil;

/**
 * 待回放落盘：把"待回放（audioPath, voiceRole）"以 JSON 存入 SharedPreferences（复用 PreferencesUtil），
 * 由调用方取出回放。
 *
 * 单条 + last-wins：未消费的待回放被新待回放覆盖。
 */
public final class PetVoicePendingStore implements PetVoiceController.PendingStore {
    /**
     * The single shared instance; the generator adapter writes to it directly.
     */
    public static final PetVoicePendingStore INSTANCE = new PetVoicePendingStore();

    private static final String SP_NAME = "pet_voice";
    private static final String KEY_PENDING = "pending_replay";
    private static final String FIELD_AUDIO_PATH = "audio_path";
    private static final String FIELD_VOICE_ROLE = "voice_role";
    private static final String TAG = "PetVoicePendingStore";

    private PetVoicePendingStore() {}

    @Override
    public void save(String audioPath, String voiceRole) {
        JSONObject entry = new JSONObject();
        entry.put(FIELD_AUDIO_PATH, audioPath);
        entry.put(FIELD_VOICE_ROLE, voiceRole);
        // Writing the same key replaces any unread entry, so the newest save wins.
        PreferencesUtil.setPreferences(SP_NAME, KEY_PENDING, entry.toJSONString());
    }

    /**
     * 取一次待回放并清除（读完即清，防重复回放）。
     * 无 pending 返回 null。解析失败也清除（防坏数据长驻）。
     */
    @Override
    public PetVoiceController.PendingEntry take() {
        String raw = PreferencesUtil.getPreferences(SP_NAME, KEY_PENDING, "");
        // When nothing is stored, or an earlier take already cleared the value, this returns null.
        if (raw.isEmpty()) return null;
        // The entry is cleared before parsing, so a malformed value cannot be returned or retried
        // by later calls.
        PreferencesUtil.setPreferences(SP_NAME, KEY_PENDING, "");
        try {
            JSONObject entry = JSON.parseObject(raw);
            // An entry without audio_path is discarded; a missing voice_role is allowed and comes
            // back as null.
            if (entry == null || entry.getString(FIELD_AUDIO_PATH) == null) return null;
            return new Entry(entry.getString(FIELD_AUDIO_PATH), entry.getString(FIELD_VOICE_ROLE));
        } catch (JSONException e) {
            Log.e(TAG, "parse pending replay failed", e);
            return null;
        }
    }

    public static final class Entry implements PetVoiceController.PendingEntry {
        private final String audioPath;
        private final String voiceRole;

        private Entry(String audioPath, String voiceRole) {
            this.audioPath = audioPath;
            this.voiceRole = voiceRole;
        }

        @Override public String audioPath() { return audioPath; }
        @Override public String voiceRole() { return voiceRole; }
    }
}
