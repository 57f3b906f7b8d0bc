/*
 * Persists voice-feature state as fastjson strings in MMKV, opening one MMKV instance per feature
 * in multi-process mode so the app's other processes can read it too. Save methods skip null input
 * and keep the previous value. Reset methods write the JSON of a new, empty bean so later reads
 * give an empty object. Readers parse the stored string back into beans.
 */
package voice.generation;

import android.text.TextUtils;

import com.mivivel.voice.business.solnevia.bean.CloneGeneratBean;
import com.mivivel.voice.business.solnevia.bean.MVGeneratBean;
import com.mivivel.voice.business.solnevia.bean.MyVoiceBean;
import com.mivivel.voice.business.solnevia.bean.VoiceMessageBean;
import com.tencent.mmkv.MMKV;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class VoiceStateCache {
    /**
     * MMKV instance ids, one per feature; the value key used inside each instance is a literal in
     * the methods below.
     */
    public static String myVoiceSaveKey = "MY_MAGIC_VOICE_SAVE";
    public static String voiceMessageKey = "key_voice_message_data";
    public static String cloneGeneratingStateKey = "clone_generating_state";
    public static String aiVoiceUploadStateKey = "ai_voice_changer_upload_state";
    public static String textToSpeechKey = "text_to_speech_plus";

    /**
     * Stores the whole list as one JSON string; a null list leaves the stored one unchanged.
     */
    public static void saveMyVoices(List<MyVoiceBean> voices) {
        MMKV mmkv = MMKV.mmkvWithID(myVoiceSaveKey, MMKV.MULTI_PROCESS_MODE);
        if (voices != null) {
            String json = JSON.toJSONString(voices);
            mmkv.encode("mmkk_my_voice_info_details", json);
        }
    }

    /**
     * Returns an empty list when nothing is stored, and otherwise the parsed list.
     */
    public static List<MyVoiceBean> getMyVoices() {
        List<MyVoiceBean> myVoiceBeans = new ArrayList<>();
        MMKV mmkv = MMKV.mmkvWithID(myVoiceSaveKey, MMKV.MULTI_PROCESS_MODE);
        String stateData = mmkv.decodeString("mmkk_my_voice_info_details", "");
        if (!TextUtils.isEmpty(stateData)) {
            myVoiceBeans = JSON.parseArray(stateData, MyVoiceBean.class);
        }
        return myVoiceBeans;
    }

    public static void saveVoiceMessages(List<VoiceMessageBean> voices) {
        MMKV mmkv = MMKV.mmkvWithID(voiceMessageKey, MMKV.MULTI_PROCESS_MODE);
        if (voices != null) {
            String json = JSON.toJSONString(voices);
            mmkv.encode("mmkv_voice_message_data", json);
        }
    }

    public static List<VoiceMessageBean> getVoiceMessages() {
        List<VoiceMessageBean> voiceMessageBeans = new ArrayList<>();
        MMKV mmkv = MMKV.mmkvWithID(voiceMessageKey, MMKV.MULTI_PROCESS_MODE);
        String stateData = mmkv.decodeString("mmkv_voice_message_data", "");
        if (!TextUtils.isEmpty(stateData)) {
            voiceMessageBeans = JSON.parseArray(stateData, VoiceMessageBean.class);
        }
        return voiceMessageBeans;
    }

    /**
     * Writes empty strings instead of deleting the keys, so getVoiceMessages afterwards returns an
     * empty list.
     */
    public static void clearVoiceMessages() {
        MMKV mmkv = MMKV.mmkvWithID(voiceMessageKey, MMKV.MULTI_PROCESS_MODE);
        mmkv.encode("mmkv_voice_message_data", "");
        mmkv.encode("mmkv_voice_message_list", "");
    }

    public static void saveCloneInfo(CloneGeneratBean cloneGeneratBean) {
        MMKV mmkv = MMKV.mmkvWithID(cloneGeneratingStateKey, MMKV.MULTI_PROCESS_MODE);
        if (cloneGeneratBean != null) {
            String json = JSON.toJSONString(cloneGeneratBean);
            mmkv.encode("mmkk_clone_info_details", json);
        }
    }

    /**
     * There is no empty check here: when nothing was saved, the empty default goes straight to
     * fastjson, which returns null for empty text, so callers must handle a null bean.
     */
    public static CloneGeneratBean getCloneInfo() {
        MMKV mmkv = MMKV.mmkvWithID(cloneGeneratingStateKey, MMKV.MULTI_PROCESS_MODE);
        String stateData = mmkv.decodeString("mmkk_clone_info_details", "");
        return JSON.parseObject(stateData, CloneGeneratBean.class);
    }

    /**
     * Written by CelebrityGenerator on each state change; each call overwrites the single stored
     * record.
     */
    public static void saveSolneViaInfo(MVGeneratBean mvGeneratBean) {
        MMKV mmkv = MMKV.mmkvWithID(aiVoiceUploadStateKey, MMKV.MULTI_PROCESS_MODE);
        if (mvGeneratBean != null) {
            String json = JSON.toJSONString(mvGeneratBean);
            mmkv.encode("mmkk_magic_voice_info_details", json);
        }
    }

    /**
     * Like getCloneInfo, this gives null when nothing was ever saved.
     */
    public static MVGeneratBean getSolneViaInfo() {
        MMKV mmkv = MMKV.mmkvWithID(aiVoiceUploadStateKey, MMKV.MULTI_PROCESS_MODE);
        String stateData = mmkv.decodeString("mmkk_magic_voice_info_details", "");

        return JSON.parseObject(stateData, MVGeneratBean.class);
    }

    public static void saveTextSpeechInfo(MVGeneratBean mvGeneratBean) {
        MMKV mmkv = MMKV.mmkvWithID(textToSpeechKey, MMKV.MULTI_PROCESS_MODE);
        if (mvGeneratBean != null) {
            String json = JSON.toJSONString(mvGeneratBean);
            mmkv.encode("mmkk_text_speech_info_details", json);
        }
    }

    public static MVGeneratBean getTextSpeechInfo() {
        MMKV mmkv = MMKV.mmkvWithID(textToSpeechKey, MMKV.MULTI_PROCESS_MODE);
        String stateData = mmkv.decodeString("mmkk_text_speech_info_details", "");

        return JSON.parseObject(stateData, MVGeneratBean.class);
    }

    /**
     * Stores an empty bean rather than removing the key, so getCloneInfo afterwards returns an
     * empty object, not null.
     */
    public static void resetCloneInfo() {
        MMKV mmkv = MMKV.mmkvWithID(cloneGeneratingStateKey, MMKV.MULTI_PROCESS_MODE);
        mmkv.encode("mmkk_clone_info_details", JSON.toJSONString(new CloneGeneratBean()));
    }

    public static void resetSolneViaInfo() {
        MMKV mmkv = MMKV.mmkvWithID(aiVoiceUploadStateKey, MMKV.MULTI_PROCESS_MODE);
        mmkv.encode("mmkk_magic_voice_info_details", JSON.toJSONString(new MVGeneratBean()));
    }

    public static void resetTextSpeechInfo() {
        MMKV mmkv = MMKV.mmkvWithID(textToSpeechKey, MMKV.MULTI_PROCESS_MODE);
        mmkv.encode("mmkk_text_speech_info_details", JSON.toJSONString(new MVGeneratBean()));
    }

    /**
     * Removes the first entry whose id matches and rewrites the list. With no match, the stored
     * list is written back unchanged, and any later duplicates of the id stay.
     */
    public static void removeMyVoice(int id) {
        List<MyVoiceBean> myVoiceBeans = getMyVoices();
        for (int i = 0; i < myVoiceBeans.size(); i++) {
            if (myVoiceBeans.get(i).getId() == id) {
                myVoiceBeans.remove(i);
                break;
            }
        }
        saveMyVoices(myVoiceBeans);
    }
}
