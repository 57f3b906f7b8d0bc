/*
 * Holds static getters and setters for app flags, counters and values, each kept under one key in
 * a named MMKV store or SharedPreferences file, with a default for a missing key. Booleans kept in
 * SharedPreferences are stored as the ints 1 and 0 through putIntPref and getIntPref. The voice
 * changer state of each sound is a fastjson-serialized CheckSoundSateBean in a multi-process MMKV
 * store named after the sound id. The save, update and read methods for that state all use the
 * same key inside that store.
 */
package com.mivivel.voice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.net.bean.CheckSoundSateBean;
import com.mivivel.voice.net.bean.PostSoundDateBean;
import com.mivivel.voice.net.bean.SoundLanBean;
import com.mivivel.voice.net.bean.SoundStyleBean;
import com.tencent.mmkv.MMKV;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;

public class SessionUtils {

    /**
     * These are MMKV store ids. The key inside each store is a separate constant string.
     */
    public static String tabPackageMmkvId = "lose_the_bill_sp_mmkv";
    public static String replenishmentMmkvId = "replenishment_operation_mmkk";
    public static String aiTextToSpeechMmkvId = "ai_text_to_speech";



    public static void setTabPackageEntry(Boolean status) {
        // MMKV must be initialized before any MMKV call in this class.
        MMKV.mmkvWithID(tabPackageMmkvId, 2).encode("TAB_PACKAGE_ENTRY", status);
    }

    public static Boolean isTabPackageEntry() {
        return MMKV.mmkvWithID(tabPackageMmkvId, 2).decodeBool( "TAB_PACKAGE_ENTRY", false);
    }

    public static void setReplenishmentOperation(boolean status) {
        MMKV.mmkvWithID(replenishmentMmkvId, 2).encode( "REPLENISHMENT_OPERATION_CODE", status);
    }

    public static boolean isReplenishmentOperation() {
        return MMKV.mmkvWithID(replenishmentMmkvId, 2).decodeBool( "REPLENISHMENT_OPERATION_CODE", false);
    }

    public static void setAiTextToSpeech(boolean status) {
        MMKV.mmkvWithID(aiTextToSpeechMmkvId, 2).encode( "AI_TEXT_TO_SPEECH", status);
    }

    public static boolean isAiTextToSpeech() {
        return MMKV.mmkvWithID(aiTextToSpeechMmkvId, 2).decodeBool( "AI_TEXT_TO_SPEECH", false);
    }


    private static String unlockFreeUsageMmkvId = "unlock_free_usage_v2.2.3";
    private static String freeTrialMmkvId = "free_triall_times_v2.2.3";
    private static String keyUnlockFreeUsage = "unlock_free_usage";
    private static String keyFreeTrial = "free_triall_times";

    /**
     * Marks the trial as used and adds one to the stored count. The read and the write are
     * separate steps, so the increment is not atomic. Example: on a fresh install the count reads
     * as its default of 1, and 2 is stored.
     */
    public static void useFreeTrial() {
        setFreeTrial(true);
        setUnlockFreeUsage(getFreeUsageCount() + 1);
    }

    public static int getFreeUsageCount() {
        // A missing count reads as 1, not 0.
        return MMKV.mmkvWithID(unlockFreeUsageMmkvId, 2).decodeInt(keyUnlockFreeUsage, 1);
    }

    public static void setUnlockFreeUsage(int value) {
        MMKV.mmkvWithID(unlockFreeUsageMmkvId, 2).encode(keyUnlockFreeUsage, value);
    }

    public static boolean isFreeTrial() {
        return MMKV.mmkvWithID(freeTrialMmkvId, 2).decodeBool( keyFreeTrial, false);
    }

    public static void setFreeTrial(Boolean status) {
        MMKV.mmkvWithID(freeTrialMmkvId, 2).encode(keyFreeTrial, status);
    }

    public static int getFunctionUnlockCount() {
        // This counter and the one below use the same key, "finish_member", but live in different
        // stores, so they do not overwrite each other.
        return MMKV.mmkvWithID("function_unlock_ads_count_finish", 2).decodeInt("finish_member", 0);
    }

    public static void setFunctionUnlockCount(int value) {
        MMKV.mmkvWithID("function_unlock_ads_count_finish", 2).encode("finish_member", value);
    }

    public static int getIxriLioUnlockCount() {
        return MMKV.mmkvWithID("voice_package_unlock_ads_count_finish", 2).decodeInt("finish_member", 0);
    }

    public static void setIxriLioUnlockCount(int value) {
        MMKV.mmkvWithID("voice_package_unlock_ads_count_finish", 2).encode("finish_member", value);
    }


    public static void setApplyAuthorized(boolean value) {
        // Stored as 1 or 0 under "afwa" in the "applyAuthorization" preferences file.
        putIntPref("applyAuthorization", "afwa", value ? 1 : 0);
    }

    public static boolean isApplyAuthorized() {
        return getIntPref("applyAuthorization", "afwa", 0) == 1;
    }


    public static String voiceChangerStateKeyPrefix = "ai_voice_changer_upload_state";

    /**
     * Returns -1 when no record is stored for the sound. Otherwise it returns the stored state as
     * is.
     */
    public static int getSoundState(int soundId) {
        CheckSoundSateBean soundInfo = getSoundInfo(soundId);
        if (soundInfo != null) {
            return soundInfo.getState();
        }
        return -1;
    }

    public static int defaultCode = 1002;

    /**
     * Returns -1 unless a record exists with state 2. With state 2 it returns 0 when voiceId is -1
     * and 1 otherwise. Example: state 2 and voiceId 15 give 1.
     */
    public static int getSoundVoiceIdState(int soundId) {
        CheckSoundSateBean soundInfo = getSoundInfo(soundId);
        if (soundInfo != null && soundInfo.getState() == 2) {
            if (soundInfo.getVoiceId() == -1) return 0;
            return 1;
        }
        return -1;
    }

    /**
     * Overwrites the whole record. The path and input text become empty, the nested beans are new
     * empty objects, and unlike saveSoundInfo no style bean is set.
     */
    public static void saveSoundState(int state, int voiceId, int soundId) {
        MMKV mmkv = MMKV.mmkvWithID(voiceChangerStateKeyPrefix + "_" + soundId, MMKV.MULTI_PROCESS_MODE);
        CheckSoundSateBean bean = new CheckSoundSateBean();
        bean.setState(state);
        bean.setVoiceId(voiceId);
        bean.setCurFilePath("");
        bean.setPostSoundDateBean(new PostSoundDateBean());
        bean.setTextToSpeechBean(new SoundLanBean());
        bean.setCurInputTextToSpeech("");
        mmkv.encode("mmkk_sound_info_details", JSON.toJSONString(bean));
    }

    /**
     * Reads, changes voiceId and writes back, so the other fields keep their values. It needs a
     * record saved earlier for soundId, because without one soundInfo is null.
     */
    public static void updateSoundVoiceId(int soundId, int voiceId) {
        MMKV mmkv = MMKV.mmkvWithID(voiceChangerStateKeyPrefix + "_" + soundId, MMKV.MULTI_PROCESS_MODE);
        CheckSoundSateBean soundInfo = getSoundInfo(soundId);
        soundInfo.setVoiceId(voiceId);
        mmkv.encode("mmkk_sound_info_details", JSON.toJSONString(soundInfo));
    }

    public static void saveSoundInfo(int state, int voiceId, String curFilePath, PostSoundDateBean mPostSoundDateBean, SoundLanBean textToSpeechBean, int soundId, SoundStyleBean soundStyleBean, String inputStr) {
        MMKV mmkv = MMKV.mmkvWithID(voiceChangerStateKeyPrefix + "_" + soundId, MMKV.MULTI_PROCESS_MODE);
        CheckSoundSateBean bean = new CheckSoundSateBean();
        bean.setState(state);
        bean.setVoiceId(voiceId);
        bean.setCurFilePath(curFilePath);
        bean.setPostSoundDateBean(mPostSoundDateBean);
        bean.setTextToSpeechBean(textToSpeechBean);
        bean.setCurInputTextToSpeech(inputStr);
        // A null style is replaced by an empty bean, so the stored JSON always has one.
        if (soundStyleBean == null)
            soundStyleBean = new SoundStyleBean();
        bean.setSoundStyleBean(soundStyleBean);
        mmkv.encode("mmkk_sound_info_details", JSON.toJSONString(bean));
    }

    public static CheckSoundSateBean getSoundInfo(int soundId) {
        // Each sound has its own store. Example: soundId 7 uses "ai_voice_changer_upload_state_7".
        MMKV mmkv = MMKV.mmkvWithID(voiceChangerStateKeyPrefix + "_" + soundId, MMKV.MULTI_PROCESS_MODE);
        String info = mmkv.decodeString("mmkk_sound_info_details", "");
        // A missing record decodes to "", which fastjson parses to null. That null is what gives
        // the -1 results above.
        return JSON.parseObject(info, CheckSoundSateBean.class);
    }



    private static final String applyFreeSpeechKey = "speech_key";
    private static final String applyFreeRegionkey = "speech_region";
    private static String speech_synthesis_speechkey = "speech_synthesis_speechkey";
    private static String speech_synthesis_speechregion = "speech_speechregion";

    public static void setSpeechKey(String key) {
        // The speech key and the region are kept in two separate stores. Both read back as "" when
        // unset.
        MMKV.mmkvWithID(speech_synthesis_speechkey, 2).encode( applyFreeSpeechKey, key);
    }

    public static String getSpeechKey() {
        return MMKV.mmkvWithID(speech_synthesis_speechkey, 2).decodeString( applyFreeSpeechKey, "");
    }


    public static void setSpeechRegion(String key) {
        MMKV.mmkvWithID(speech_synthesis_speechregion, 2).encode( applyFreeRegionkey, key);
    }

    public static String getSpeechRegion() {
        return MMKV.mmkvWithID(speech_synthesis_speechregion, 2).decodeString( applyFreeRegionkey, "");
    }


    /**
     * region sharedPreference
     */
    public static void putIntPref(String name, String key, int val) {
        // apply updates the in-memory copy at once, so a read right after in the same process sees
        // the new value, while the disk write happens later.
        SharedPreferences prefs = MainApplication.getInstance().getSharedPreferences(name, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, val);
        edit.apply();
    }

    public static int getIntPref(String name, String key, int defaultValue) {
        return MainApplication.getInstance().getSharedPreferences(name, Activity.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putLongPref(String name, String key, long val) {
        SharedPreferences prefs = MainApplication.getInstance().getSharedPreferences(name, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, val);
        edit.apply();
    }

    public static long getLongPref(String name, String key, long defaultValue) {
        return MainApplication.getInstance().getSharedPreferences(name, Activity.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static void putStringPref(String name, String key, String val) {
        SharedPreferences prefs = MainApplication.getInstance().getSharedPreferences(name, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, val);
        edit.apply(); // returns void, doesn't changes immediately not like commit, which returns boolean
    }

    public static String getStringPref(String name, String key, String defaultValue) {
        return MainApplication.getInstance().getSharedPreferences(name, Activity.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putBooleanPref(String name, String key, boolean val) {
        SharedPreferences prefs = MainApplication.getInstance().getSharedPreferences(name, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, val);
        edit.apply();
    }

    public static boolean getBooleanPref(String name, String key, boolean defaultValue) {
        return MainApplication.getInstance().getSharedPreferences(name, Activity.MODE_PRIVATE).getBoolean(key, defaultValue);
    }


    public static void setFloatSettingFirst(boolean value) {
        putIntPref("floatSettingFirst", "fsf", value ? 1 : 0);
    }

    public static boolean isFloatSettingFirst() {
        return getIntPref("floatSettingFirst", "fsf", 0) == 1;
    }

    public static void setNoLongerNotice(boolean value) {
        putIntPref("noLongerNotice", "udnln", value ? 1 : 0);
    }

    public static boolean isNoLongerNotice() {
        return getIntPref("noLongerNotice", "udnln", 0) == 1;
    }

    public static void setFloatWindowStatus(boolean status) {
        putIntPref("FloatWindowStatus", "fws", status ? 1 : 0);
        LogUtils.d();
    }

    public static boolean isFloatWindowOn() {

        return getIntPref("FloatWindowStatus", "fws", 0) == 1;
    }

    public static void setPlayDelayDuration(int time) {
        putIntPref("PlayDelayDuration", "pdd", time);
    }

    public static int getPlayDelayDuration() {
        // Returns 2 when nothing has been stored.
        return getIntPref("PlayDelayDuration", "pdd", 2);
    }


    public static void setAgreement(boolean agreement) {
        putIntPref("Agreement", "as", agreement ? 1 : 0);
    }

    public static boolean isAgreed() {
        return getIntPref("Agreement", "as", 0) == 1;
    }

    public static void setGaid(String gaidStr) {
        SessionUtils.putStringPref("GAIDInfo", "gaid", gaidStr);
    }

    public static String getGaid() {
        return SessionUtils.getStringPref("GAIDInfo", "gaid", "");
    }

    private static String gtds = "gtds";


    private static String srt = "srt";


    public static void setStampsReward(boolean value) {
        putIntPref("stampsReward", srt, value ? 1 : 0);
    }

    public static boolean isStampsRewarded() {
        return getIntPref("stampsReward", srt, 0) == 1;
    }

    public static void setGetTutorial(boolean isLibShow) {
        putIntPref("getTutorial", gtds, isLibShow ? 1 : 0);
    }



    public static boolean isGetTutorial() {
        return getIntPref("getTutorial", gtds, 0) == 1;
    }

    public static void setRedPoint(boolean value) {
        // redPoint, like the feedback, clone guide and guidance flags below, defaults to true when
        // unset, so an untouched install reports them as on.
        MMKV.mmkvWithID("redPoint", 2).encode( "redPointKv", value);
    }

    public static boolean isRedPoint() {
        return MMKV.mmkvWithID("redPoint", 2).decodeBool( "redPointKv",true);
    }


    private static String SuppressFeedbackKey = "Feedback";
    private static String SuppressFeedbackMMKV = "suppress_feedback_dialog";

    public static boolean isSuppressFeedbackDialog() {
        return MMKV.mmkvWithID(SuppressFeedbackMMKV, 2).decodeBool( SuppressFeedbackKey, true);
    }

    public static void setSuppressFeedbackDialog(boolean status) {
        MMKV.mmkvWithID(SuppressFeedbackMMKV, 2).encode( SuppressFeedbackKey, status);
    }

    public static void saveDeviceInfo(String key, String value) {
        // The caller picks the key, and all device values share the one "DeviceInfo" file. A
        // missing key reads as "".
        SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getDeviceInfo(String key) {
        SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }



    private static final String if_enter_page_SP = "if_enter_page";


    public static boolean canEnterFunctionPage(String btFunction) {
        // The store id includes the function name, so each function has its own flag. No setter is
        // shown here, and an unset flag reads as false.
        return MMKV.mmkvWithID("if_can_enter_function_page" + btFunction, 2).decodeBool( if_enter_page_SP, false);
    }



    private static String CloneGuide = "sp_clone_guide";
    private static String CloneGuideSavedKey = "clone_guide";

    public static void setCloneGuide(boolean value) {
        MMKV.mmkvWithID(CloneGuide, 2).encode( CloneGuideSavedKey, value);
    }

    public static boolean isCloneGuide() {
        return MMKV.mmkvWithID(CloneGuide, 2).decodeBool( CloneGuideSavedKey, true);
    }


    public static void setSolneViaGuidanceFirstLaunch(boolean value) {
        MMKV.mmkvWithID("magic_voice_guidance", 2).encode("isFirstLaunch", value);
    }

    public static boolean isSolneViaGuidanceFirstLaunch() {
        return MMKV.mmkvWithID("magic_voice_guidance", 2).decodeBool("isFirstLaunch", true);
    }

    public static void setSolneViaResultGuidance(boolean value) {
        MMKV.mmkvWithID("magic_voice_result_guidance", 2).encode("voice_result", value);
    }

    public static boolean isSolneViaResultGuidance() {
        return MMKV.mmkvWithID("magic_voice_result_guidance", 2).decodeBool("voice_result", true);
    }
}
