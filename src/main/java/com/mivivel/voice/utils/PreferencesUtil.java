/*
 * Stores the app's settings and small state records on the device, each behind a typed static
 * setter and getter pair. Most settings use either a named private SharedPreferences file or a
 * named MMKV instance, opened fresh on every call and holding one short key. Booleans kept in
 * SharedPreferences are stored as int 1 or 0, and MMKV-backed ones as native booleans. Bean
 * records and the failure list are serialized to JSON with fastjson, and the model upload state is
 * kept per id. Every getter falls back to a fixed default until its setter has run, so no call
 * order is required.
 */
package com.mivivel.voice.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.net.bean.CheckSoundSateBean;
import com.mivivel.voice.net.bean.LoseTheBillBean;
import com.mivivel.voice.net.bean.PostSoundDateBean;
import com.mivivel.voice.net.bean.SoundLanBean;
import com.mivivel.voice.net.bean.SoundStyleBean;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import com.blankj.utilcode.util.LogUtils;

/**
 * 配置工具类
 */

public class PreferencesUtil {
    /**
     * 记录悬浮窗按钮状态的key名称
     */
    private static final String FLOAT_WINDOW_STATUS = "FloatWindowStatus";
    /**
     * 悬浮窗默认状态
     * 默认是false
     */
    private static boolean defFloatWindowStatus = false;
    /**
     * 记录是否第一次打开悬浮窗设置页面的key
     */
    private static final String FLOAT_SETTING_FIRST = "floatSettingFirst";
    /**
     * 屏幕锁定状态
     */
    private static final String SCREEN_LOCK_STATUS = "screenLockStatus";
    /**
     * SharedPreferences file name for the flag that setApplyAuthorization writes under key "afwa".
     */
    private static final String APPLY_FLOAT_WINDOW_AUTHORIZATION = "applyAuthorization";
    public static final String OPEN_SCREEN_AD_GOOGLE = "1000ad";
    public static final int ai_activity_1001 = 1001;
    public static int ai_activity_1002 = 1002;

    /**
     * Each call looks up the private preferences file by name from the application instance, so
     * the application must exist before any read or write. A key must be read with the same type
     * it was written with, because SharedPreferences throws ClassCastException on a type mismatch.
     */
    public static int getPreferences(String fileName, String key, int defValue) {
        SharedPreferences pref = MainApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return pref.getInt(key, defValue);
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background without
     * reporting failure. The caller gets no signal if the disk write is lost.
     */
    public static void setPreferences(String fileName, String key, int s) {
        SharedPreferences pref = MainApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, s);
        editor.apply();
    }

    /**
     * Pairs with the long setter. A key written by the int setter cannot be read here, because the
     * stored types differ.
     */
    public static long getPreferences(String fileName, String key, long defValue) {
        SharedPreferences pref = MainApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return pref.getLong(key, defValue);
    }

    /**
     * The default may be null, as getFlowTrackCode passes, and is returned when the key is absent.
     */
    public static String getPreferences(String fileName, String key, String defValue) {
        SharedPreferences pref = MainApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return pref.getString(key, defValue);
    }

    public static void setPreferences(String fileName, String key, long s) {
        SharedPreferences pref = MainApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, s);
        editor.apply();
    }


    public static boolean getPreferences(String fileName, String key, boolean defValue) {
        SharedPreferences pref = MainApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defValue);
    }

    /**
     * Android treats putString with a null value as removing the key, so a later read returns the
     * caller's default.
     */
    public static void setPreferences(String fileName, String key, String s) {
        SharedPreferences pref = MainApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, s);
        editor.apply();
    }

    public static void setPreferences(String fileName, String key, boolean s) {
        SharedPreferences pref = MainApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, s);
        editor.apply();
    }

    /**
     * 获取隐私协议弹窗 状态
     */
    private static final String AGREEMENT_SETTING = "Agreement";

    /**
     * The boolean is stored as int 1 or 0 under key "as". Only an exact 1 reads back as true, so a
     * stored 2 would read as false.
     */
    public static void setAgreementSetting(boolean bool) {
        setPreferences(AGREEMENT_SETTING, "as", bool ? 1 : 0);
    }

    public static boolean getAgreementSetting() {
        int state = getPreferences(AGREEMENT_SETTING, "as", 0);
        return state == 1;
    }


    /**
     * 是否第一次打开悬浮窗设置页面
     */
    public static boolean getFirstJoinFloatViewSetting() {
        // An unset key yields the default 0, so this reads false until
        // setFirstJoinFloatViewSetting(true) has run.
        int state = getPreferences(FLOAT_SETTING_FIRST, "fsf", 0);
        return state == 1;
    }

    /**
     * 设置是否第一次打开悬浮窗页面
     *
     * @param bool
     */
    public static void setFirstJoinFloatViewSetting(boolean bool) {
        setPreferences(FLOAT_SETTING_FIRST, "fsf", bool ? 1 : 0);
    }


    /**
     * 悬浮窗按钮状态
     *
     * @param flag
     */
    public static void setFloatWindowStatus(boolean flag) {
        // The flag is written before LogUtils.d() runs. apply() updates the in-memory preferences at
        // once, so a read of this key from that point on sees the new value.
        setPreferences(FLOAT_WINDOW_STATUS, "fws", flag ? 1 : 0);
        LogUtils.d();
    }

    /**
     * 悬浮窗按钮状态
     */
    public static boolean getFloatWindowStatus() {
        // Reads the int written by setFloatWindowStatus. Anything but 1, including the absent
        // default 0, means off.
        int state = getPreferences(FLOAT_WINDOW_STATUS, "fws", 0);
        return state == 1;
    }


    /**
     * 设置屏幕锁定状态
     */
    public static void setScreenLockStatus(boolean state) {
        setPreferences(SCREEN_LOCK_STATUS, "sls", state ? 1 : 0);
    }

    /**
     * 获取屏幕锁定状态
     */
    public static boolean getScreenLockStatus() {
        // Returns false until setScreenLockStatus(true) has stored 1 under "sls".
        int state = getPreferences(SCREEN_LOCK_STATUS, "sls", 0);
        return state == 1;
    }


    public static void setApplyAuthorization(boolean state) {
        setPreferences(APPLY_FLOAT_WINDOW_AUTHORIZATION, "afwa", state ? 1 : 0);
    }

    public static boolean getApplyAuthorization() {
        // Returns false until setApplyAuthorization(true) has been called.
        int state = getPreferences(APPLY_FLOAT_WINDOW_AUTHORIZATION, "afwa", 0);
        return state == 1;
    }


    private static final String FLOW_TRACK_CODE = "flowTrackCode";

    /**
     * 设置广告渠道号
     * @param flow_track_code
     */
    public static void setFlowTrackCode(String flow_track_code){
        // A null code removes the "ftc" key, because putString with null is handled as a removal.
        setPreferences(FLOW_TRACK_CODE, "ftc", flow_track_code);
    }

    /**
     * 获取广告渠道号
     */
    public static String getFlowTrackCode(){
        // Returns null both when the code was never set and when it was last set to null.
        return  getPreferences(FLOW_TRACK_CODE, "ftc", null);
    }

    /**
     * 记录设备信息的键值
     */
    private static final String DEVICE_INFO = "DeviceInfo";

    /**
     * 保存参数值
     *
     * @param key
     */
    public static void setDeviceInfo(String key, String value) {
        // The caller picks any key inside the "DeviceInfo" file, so different keys never overwrite
        // one another.
        SharedPreferences pref = MainApplication.getInstance().getSharedPreferences(DEVICE_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getDeviceInfo(String key) {
        SharedPreferences pref = MainApplication.getInstance().getSharedPreferences(DEVICE_INFO, Context.MODE_PRIVATE);
        // A missing key yields an empty string, never null.
        return pref.getString(key, "");
    }


    /**
     * 记录gaid标识的键值
     */
    private static final String GAID_INFO = "GAIDInfo";

    public static void setGaidInfo(String value) {
        // Stored with the String setter, so it must be read back as a String, which getGaid does.
        setPreferences(GAID_INFO, "gaid", value);
    }

    public static String getGaid() {
        return getPreferences(GAID_INFO, "gaid", "");
    }


    /**
     * 通话时长（分钟）的key
     */
    private static final String CALL_DURATION_MINUTES = "call_duration_minutes";

    public static void setCallDurationMinutes(int callDurationMinutes) {
        // Kept in MMKV rather than SharedPreferences, so only getCallDurationMinutes can read it
        // back.
        MMKV.mmkvWithID(CALL_DURATION_MINUTES, 2).encode("minutes", callDurationMinutes);
    }

    public static int getCallDurationMinutes() {
        return MMKV.mmkvWithID(CALL_DURATION_MINUTES, 2).decodeInt("minutes", 0);
    }


    /**
     * 自动播放延迟名称
     */
    private static final String PLAY_DELAY_DURATION = "PlayDelayDuration";

    /**
     * Stores the argument as an int under "pdd", whatever the parameter is named.
     */
    public static void setPlayDelayDuration(int callDurationMinutes) {
        setPreferences(PLAY_DELAY_DURATION, "pdd", callDurationMinutes);
    }

    /**
     * 获取自动播放延迟时间
     */
    public static int getPlayDelayDuration() {
        // The default is 2 until setPlayDelayDuration runs.
        return getPreferences(PLAY_DELAY_DURATION, "pdd", 2);
    }


    /**
     * 是否第一次触发变声功能后的guide
     */
    private static final String MAGIC_VOICE_GUIDANCE = "magic_voice_guidance";
    /**
     * AI变声是否弹过引导机制
     */
    public static String AI_VOICE_CHANGER_GUIDE = "ai_voice_changer_guide";


    /**
     * 设置 第一次触发变声功能后的guide
     *
     * @param data
     */
    public static void setSolneViaGuide(boolean data) {
        // Stored under "isFirstLaunch" in its own MMKV instance.
        MMKV.mmkvWithID(MAGIC_VOICE_GUIDANCE, 2).encode("isFirstLaunch", data);
    }


    /**
     * 获取 第一次触发变声功能后的guide
     */
    public static boolean getSolneViaGuide() {
        // The default is true, so this reads true until setSolneViaGuide(false) is stored.
        return MMKV.mmkvWithID(MAGIC_VOICE_GUIDANCE, 2).decodeBool("isFirstLaunch", true);
    }

    /**
     * AI标签跳转引导tips
     */
    private static final String MAGIC_VOICE_RESULT_GUIDANCE = "magic_voice_result_guidance";

    public static void setSolneViaResultGuide(boolean data) {
        // Kept in an MMKV instance separate from the one setSolneViaGuide uses, so the two flags
        // change independently.
        MMKV.mmkvWithID(MAGIC_VOICE_RESULT_GUIDANCE, 2).encode("voice_result", data);
    }

    public static boolean getSolneViaResultGuide() {
        // Reads true until setSolneViaResultGuide(false) has run.
        return MMKV.mmkvWithID(MAGIC_VOICE_RESULT_GUIDANCE, 2).decodeBool("voice_result", true);
    }

    /**
     * ai变声克隆模型失败弹窗
     */
    public static String LOSETHEBILLSPMMKV = "lose_the_bill_sp_mmkv";

    /**
     * 缓存state
     */
    public static String AI_VOICE_CHANGER_UPLOAD_STATE = "ai_voice_changer_upload_state";

    /**
     * 设置state
     */
    public static void setCheckSoundSateInfo(int state, int voiceId, String curFilePath, PostSoundDateBean postSoundDateBean, SoundLanBean soundLanBean, int id, SoundStyleBean category, String curInputTextToSpeech) {
        // Each id gets its own MMKV instance named with an underscore and the id. For example, id
        // 7 opens "ai_voice_changer_upload_state_7".
        MMKV mmkv = MMKV.mmkvWithID(AI_VOICE_CHANGER_UPLOAD_STATE + "_" + id, 2);

        CheckSoundSateBean checkSoundSateBean = new CheckSoundSateBean();

        checkSoundSateBean.setState(state);
        checkSoundSateBean.setVoiceId(voiceId);
        checkSoundSateBean.setCurFilePath(curFilePath);
        checkSoundSateBean.setPostSoundDateBean(postSoundDateBean);
        checkSoundSateBean.setTextToSpeechBean(soundLanBean);
        checkSoundSateBean.setCurInputTextToSpeech(curInputTextToSpeech);
        // A null category is replaced with an empty SoundStyleBean, so the saved JSON always
        // carries a style object.
        if (category == null)
            category = new SoundStyleBean();
        checkSoundSateBean.setSoundStyleBean(category);

        // Each call replaces the whole stored record for this id with a new bean, so fields not
        // passed here are not kept.
        mmkv.encode("mmkk_sound_info_details", JSON.toJSONString(checkSoundSateBean));
    }

    /**
     * ai变声模型克隆 取消voiceid
     *
     * @param state
     * @param voiceId
     * @param id
     */
    public static void restCheckSoundSateInfo(int state, int voiceId, int id) {
        // Opens the same per-id instance as setCheckSoundSateInfo and overwrites the record under
        // the same key.
        MMKV mmkv = MMKV.mmkvWithID(AI_VOICE_CHANGER_UPLOAD_STATE + "_" + id, 2);

        CheckSoundSateBean checkSoundSateBean = new CheckSoundSateBean();

        checkSoundSateBean.setState(state);
        checkSoundSateBean.setVoiceId(voiceId);
        checkSoundSateBean.setCurFilePath("");
        // Empty beans and empty strings are stored in place of the previous path, request and
        // language data. No style is set here, so the stored style is whatever a new
        // CheckSoundSateBean holds.
        checkSoundSateBean.setPostSoundDateBean(new PostSoundDateBean());
        checkSoundSateBean.setTextToSpeechBean(new SoundLanBean());
        checkSoundSateBean.setCurInputTextToSpeech("");

        mmkv.encode("mmkk_sound_info_details", JSON.toJSONString(checkSoundSateBean));
    }

    /**
     * 重置voiceId
     */
    public static void restVoiceId(int id, int voiceId) {
        // Read-modify-write: only the voice id changes, and every other saved field of the record
        // for this id is kept.
        MMKV mmkv = MMKV.mmkvWithID(AI_VOICE_CHANGER_UPLOAD_STATE + "_" + id, 2);

        CheckSoundSateBean checkSoundSateBean = getCheckSoundSateInfo(id);
        // When no record exists for the id, a fresh bean is saved holding only the new voice id.
        if (checkSoundSateBean == null)
            checkSoundSateBean = new CheckSoundSateBean();

        checkSoundSateBean.setVoiceId(voiceId);

        mmkv.encode("mmkk_sound_info_details", JSON.toJSONString(checkSoundSateBean));
    }


    /**
     * 查询model状态
     */
    public static int getAiVoiceChangerSateInfo(int id) {
        // Maps the saved record to three outcomes. No record gives -1. State 2 with voiceId -1
        // gives 0, and state 2 with voiceId 5 gives 1. State 3 or any other state gives -1.
        CheckSoundSateBean checkSoundSateBean = getCheckSoundSateInfo(id);
        if (checkSoundSateBean == null)
            return -1;
        switch (checkSoundSateBean.getState()) {
            case 2: //成功
                if (checkSoundSateBean.getVoiceId() == -1) { //-1 代表未授权  0 或 >0 都已授权过
                    return 0;
                }
                return 1;
            case 3://失败
                return -1;
        }
        return -1;
    }

    /**
     * 查询是否展示相对应的id界面
     */
    public static int getAiVoiceChangerEnter(int id) {
        // Returns the raw saved state, such as 2 or 3, without the voiceId check above. It returns
        // -1 when no record exists for the id.
        CheckSoundSateBean checkSoundSateBean = getCheckSoundSateInfo(id);
        return checkSoundSateBean != null ? checkSoundSateBean.getState() : -1;
    }

    /**
     * 获取state
     */
    public static CheckSoundSateBean getCheckSoundSateInfo(int id) {
        // Every save and read for an id goes through this same instance name, so reads see what
        // the setters wrote.
        MMKV mmkv = MMKV.mmkvWithID(AI_VOICE_CHANGER_UPLOAD_STATE + "_" + id, 2);
        // With nothing saved, the decode falls back to an empty string. Callers in this class
        // treat a null result from the parse as no saved record.
        return JSON.parseObject(mmkv.decodeString("mmkk_sound_info_details", ""), CheckSoundSateBean.class);
    }

    /**
     * 是否有迁移丢失的通知弹窗
     *
     * @param bool
     */
    public static void setIxriLio(Boolean bool) {
        // Stored under "TAB_PACKAGE_ENTRY" in the LOSETHEBILLSPMMKV instance.
        MMKV.mmkvWithID(LOSETHEBILLSPMMKV, 2).encode("TAB_PACKAGE_ENTRY", bool);
    }

    public static Boolean getIxriLio() {
        // Reads false until setIxriLio(true) is stored.
        return MMKV.mmkvWithID(LOSETHEBILLSPMMKV, 2).decodeBool("TAB_PACKAGE_ENTRY", false);
    }

    /**
     * ai标签catches
     */
    public static String AI_TEXT_TO_SPEECH = "ai_text_to_speech";

    /**
     * 设置ai标签catches 的开启状态
     *
     * @param data
     */
    public static void setAiTextToSpeech(boolean data) {
        // The switch state is stored under a key with the same text as the MMKV instance name.
        MMKV.mmkvWithID(AI_TEXT_TO_SPEECH, 2).encode("AI_TEXT_TO_SPEECH", data);
    }

    /**
     * 获取ai标签catches
     * data = true 已开启
     * data = false 已关闭
     */
    public static boolean getAiTextToSpeech() {
        // Reads false, meaning off, until setAiTextToSpeech(true) has run.
        return MMKV.mmkvWithID(AI_TEXT_TO_SPEECH, 2).decodeBool("AI_TEXT_TO_SPEECH", false);
    }

    /**
     * AI变声引导开关
     *
     * @param data
     */
    public static void setAiVoiceChangerGuide(boolean data) {
        // Opened by the public AI_VOICE_CHANGER_GUIDE name, with the key in upper case.
        MMKV.mmkvWithID(AI_VOICE_CHANGER_GUIDE, 2).encode("AI_VOICE_CHANGER_GUIDE", data);
    }

    /**
     * 是否打开了ai变声界面
     *
     * @return -> true 是
     */
    public static boolean getAiVoiceChangerGuide() {
        // Reads false until setAiVoiceChangerGuide(true) is stored.
        return MMKV.mmkvWithID(AI_VOICE_CHANGER_GUIDE, 2).decodeBool("AI_VOICE_CHANGER_GUIDE", false);
    }


    /**
     * free trial times 免费使用
     */
    private static final String FREE_TRIALL_TIMES = "free_triall_times_v2.2.3";
    /**
     * 解锁后免费使用次数
     */
    private static final String UNLOCK_FREE_USAGE = "unlock_free_usage_v2.2.3";

    /**
     * 设置是否已经开始免费使用
     *
     * @param state
     */
    public static void setFreeTriallTimesState(Boolean state) {
        // The Boolean argument is stored as a native MMKV boolean under "free_triall_times".
        MMKV.mmkvWithID(FREE_TRIALL_TIMES, 2).encode("free_triall_times", state);
    }

    /**
     * 返回是否已经开始免费使用
     */
    public static boolean getFreeTriallTimesState() {
        // Reads false until setFreeTriallTimesState(true) runs, which upDateUnlockFreeUsageState
        // also does.
        return MMKV.mmkvWithID(FREE_TRIALL_TIMES, 2).decodeBool("free_triall_times", false);
    }


    /**
     * 设置 解锁后可使用的次数
     *
     * @param unlock_free_usage
     */
    public static void setUnlockFreeUsageCount(int unlock_free_usage) {
        // Overwrites the count outright. Use upDateUnlockFreeUsageState to add one to it instead.
        MMKV.mmkvWithID(UNLOCK_FREE_USAGE, 2).encode("unlock_free_usage", unlock_free_usage);
    }


    /**
     * 查看 解锁后可使用的次数
     */
    public static int getUnlockFreeUsageCount() {
        // The default is 1, so an unset count reads 1 rather than 0.
        return MMKV.mmkvWithID(UNLOCK_FREE_USAGE, 2).decodeInt("unlock_free_usage", 1);
    }

    /**
     * 标记已开始免费使用，并把解锁后可使用的次数加一
     */
    public static void upDateUnlockFreeUsageState() {
        // The start flag is set first, then the count is read and written back plus one. With
        // nothing stored, the count reads 1 and 2 is saved. The read and the write are separate
        // calls, so two threads running this at once can both store the same value.
        setFreeTriallTimesState(true);
        setUnlockFreeUsageCount(getUnlockFreeUsageCount() + 1);
    }

    /**
     * 使用引导弹窗"不再提醒"的key
     */
    private static final String USING_DIALOG_NO_LONGER_NOTICE = "noLongerNotice";

    /**
     * 设置引导弹窗"不再提醒"的选中状态
     *
     * @param data
     */
    public static void setUsingDialogSelectedStatus(boolean data) {
        // The "no longer notice" check state is stored as 1 or 0 under "udnln".
        setPreferences(USING_DIALOG_NO_LONGER_NOTICE, "udnln", data ? 1 : 0);
    }

    /**
     * 获取引导弹窗"不再提醒"的选中状态
     */
    public static boolean getUsingDialogSelectedStatus() {
        // Reads false until setUsingDialogSelectedStatus(true) has run.
        int state = getPreferences(USING_DIALOG_NO_LONGER_NOTICE, "udnln", 0);
        return state == 1;
    }


    /**
     * 语音合成的region和key
     */
    private static final String SPEECH_SPEECHREGION = "speech_speechregion";

    /**
     * MMKV instance for the key, kept apart from the region instance, so each can be set and
     * cleared alone.
     */
    private static final String SPEECH_SYNTHESIS_SPEECHKEY = "speech_synthesis_speechkey";

    /**
     * 记录服务器返回的Speech_key;
     *
     * @param speechKey
     */
    public static void setSpeechKey(String speechKey) {
        // Stores the key string exactly as given.
        MMKV.mmkvWithID(SPEECH_SYNTHESIS_SPEECHKEY, 2).encode("speech_key", speechKey);
    }

    public static String getSpeechKey() {
        // Returns an empty string until a key has been stored.
        return MMKV.mmkvWithID(SPEECH_SYNTHESIS_SPEECHKEY, 2).decodeString("speech_key", "");
    }

    /**
     * 记录服务器返回的Speech_region;
     *
     * @param speechRegion
     */
    public static void setSpeechRegion(String speechRegion) {
        // Stored in its own MMKV instance under "speech_region".
        MMKV.mmkvWithID(SPEECH_SPEECHREGION, 2).encode("speech_region", speechRegion);
    }

    /**
     * 获取语音合成的region
     */
    public static String getSpeechRegion() {
        // Returns an empty string until setSpeechRegion has run.
        return MMKV.mmkvWithID(SPEECH_SPEECHREGION, 2).decodeString("speech_region", "");
    }


    /**
     * 引导动画的运行情况
     */
    private static final String GET_TUTORIAL_DIALOG_SHOW = "getTutorial";

    /**
     * 设置引导
     *
     * @param bool
     */
    public static void setGetTutorialDialogShow(boolean bool) {
        // Stored as 1 or 0 under "gtds".
        setPreferences(GET_TUTORIAL_DIALOG_SHOW, "gtds", bool ? 1 : 0);
    }

    /**
     * 获取引导的显示状态
     */
    public static boolean getGetTutorialDialogShow() {
        // Reads false until setGetTutorialDialogShow(true) has stored 1.
        int state = getPreferences(GET_TUTORIAL_DIALOG_SHOW, "gtds", 0);
        return state == 1;
    }


    /**
     * 印章奖励状态的key
     */
    private static final String STAMPS_REWARD_TIMES = "stampsReward";

    public static void setStampsReward(boolean reward) {
        // Stores a boolean flag as 1 or 0 under "srt", not a count.
        setPreferences(STAMPS_REWARD_TIMES, "srt", reward ? 1 : 0);
    }

    public static boolean getStampsReward() {
        // Any stored value other than 1 reads as false.
        int times = getPreferences(STAMPS_REWARD_TIMES, "srt", 0);
        return times == 1;
    }


    /**
     * 记录是否显示红点的key
     */
    private static final String DUB_RED_POINT_FIRST = "redPoint";

    public static boolean getRedPoint() {
        // The default is true, so the red point counts as shown until setRedPoint(false) has run.
        return MMKV.mmkvWithID(DUB_RED_POINT_FIRST, 2).decodeBool("redPointKv", true);
    }

    public static void setRedPoint(boolean isFirst) {
        MMKV.mmkvWithID(DUB_RED_POINT_FIRST, 2).encode("redPointKv", isFirst);
    }


    /**
     * 设置是否进入功能界面
     */
    private static final String IF_CAN_ENTER_FUNCTION_PAGE = "if_can_enter_function_page";

    public static void setIfCanEnterFunctionPage(String product_id, boolean isfirst) {
        // The product id is appended with no separator. For example, "p1" opens
        // "if_can_enter_function_pagep1", so each product has its own flag.
        MMKV.mmkvWithID(IF_CAN_ENTER_FUNCTION_PAGE + product_id, 2).encode("if_enter_page", isfirst);
    }

    public static boolean getIfCanEnterFunctionPage(String product_id) {
        // Reads false for any product whose flag was never set.
        return MMKV.mmkvWithID(IF_CAN_ENTER_FUNCTION_PAGE + product_id, 2).decodeBool("if_enter_page", false);
    }

    /**
     * 记录每日免费弹窗上次显示日期的key
     */
    private static final String DAILY_FREE_AHEAD_SHOW = "freeAheadShow";

    public static void updateDailyFreeAheadShow() {
        // Stores today's DateUtil.getFormatDate() value with the setter overload that matches its
        // type.
        setPreferences(DAILY_FREE_AHEAD_SHOW, "dfas", DateUtil.getFormatDate());
    }

    public static boolean isDailyFreeAheadShow() {
        // Returns true whenever the stored value differs from today's DateUtil.getFormatDate(). It
        // turns false after updateDailyFreeAheadShow runs and turns true again once that value
        // changes.
        return getPreferences(DAILY_FREE_AHEAD_SHOW, "dfas", 0) != DateUtil.getFormatDate();
    }


    /**
     * 记录每日天气数据的key
     */
    private static final String TAG_FOR_DAILY_WEATHER = "dailyWeather";

    public static void updateDailyWeatherData(String value) {
        // The weather data is kept as one string under "tfdw", and each call replaces the last
        // one.
        setPreferences(TAG_FOR_DAILY_WEATHER, "tfdw", value);
    }

    /**
     * 获取天气信息
     */
    public static String getDailyWeatherData() {
        // Returns an empty string when no weather data has been stored.
        return getPreferences(TAG_FOR_DAILY_WEATHER, "tfdw", "");
    }


    /**
     * 解锁模块功能使用的MMKV
     */
    private static final String FUNCTION_UNLOCK_ADS_COUNT_FINISH = "function_unlock_ads_count_finish";
    /**
     * 语音套餐解锁完成次数使用的MMKV
     */
    private static final String VOICE_PACKAGE_UNLOCK_ADS_COUNT_FINISH = "voice_package_unlock_ads_count_finish";

    /**
     * 设置 解锁模块完成的次数
     */
    public static void setFunctionUnlockFinishCount(int finish_count) {
        // The "finish_member" key is also used by the voice-package counter, but in a different
        // MMKV instance, so the two counts stay apart.
        MMKV.mmkvWithID(FUNCTION_UNLOCK_ADS_COUNT_FINISH, 2).encode("finish_member", finish_count);
    }

    /**
     * 返回 解锁模块完成的次数
     */
    public static int getFunctionUnlockFinishCount() {
        // Reads 0 until a count has been stored.
        return MMKV.mmkvWithID(FUNCTION_UNLOCK_ADS_COUNT_FINISH, 2).decodeInt("finish_member", 0);
    }

    /**
     * 记录用户是否为会员的key
     */
    private static final String MEMBERS_ARE_PERMANENTLY_AD_FREE = "members_are_permanently_ad_free";

    /**
     * 设置是否付费会员
     *
     * @param ad_free_show
     */
    public static void setMembersAreAdFree(String product_id, Boolean ad_free_show) {
        // One MMKV instance per product, named with the product id appended directly to the
        // constant.
        MMKV.mmkvWithID(MEMBERS_ARE_PERMANENTLY_AD_FREE + product_id, 2).encode("ad_free_show", ad_free_show);
    }

    public static boolean getMembersAreAdFree(String product_id) {
        // Reads false for a product id that was never set.
        return MMKV.mmkvWithID(MEMBERS_ARE_PERMANENTLY_AD_FREE + product_id, 2).decodeBool("ad_free_show", false);
    }

    /**
     * 设置语音套餐解锁完成的次数
     * @param finish_count
     */
    public static void setVoicePageckUnlockFinishCount(int finish_count) {
        // Writes to the voice-package instance, not the function-unlock instance that
        // setFunctionUnlockFinishCount uses.
        MMKV.mmkvWithID(VOICE_PACKAGE_UNLOCK_ADS_COUNT_FINISH, 2).encode("finish_member", finish_count);

    }

    /**
     * 查看语音套餐解锁完成的次数
     */
    public static int getVoicePageckUnlockFinishCount() {
        // Reads 0 until setVoicePageckUnlockFinishCount has run.
        return MMKV.mmkvWithID(VOICE_PACKAGE_UNLOCK_ADS_COUNT_FINISH, 2).decodeInt("finish_member", 0);
    }


    public static void setReplenishment(boolean data) {
        // REPLENISHMENT_OPERATION_MMKK is declared further down. It is still set before this runs,
        // because static fields are initialized when the class loads, before any static method
        // call.
        MMKV.mmkvWithID(REPLENISHMENT_OPERATION_MMKK, 2).encode("REPLENISHMENT_OPERATION_CODE",data);
    }

    public static boolean getGReplenishmentShow() {
        // Reads false until setReplenishment(true) is stored.
        return MMKV.mmkvWithID(REPLENISHMENT_OPERATION_MMKK, 2).decodeBool("REPLENISHMENT_OPERATION_CODE",false);
    }

    /**
     * 补货弹窗的mmkv
     */
    public static String REPLENISHMENT_OPERATION_MMKK = "replenishment_operation_mmkk";

    /**
     * 意见与反馈弹窗开关
     */
    private static final String KEY_SUPPRESS_FEEDBACK_DIALOG = "suppress_feedback_dialog";

    public static void setFeedbackDialog(boolean state) {
        // Stored under "Feedback" in its own MMKV instance.
        MMKV.mmkvWithID(KEY_SUPPRESS_FEEDBACK_DIALOG, 2).encode("Feedback", state);
    }

    public static boolean getFeedbackDialog() {
        // The default is true until setFeedbackDialog(false) has run.
        return MMKV.mmkvWithID(KEY_SUPPRESS_FEEDBACK_DIALOG, 2).decodeBool("Feedback", true);
    }

    /**
     * 设置 记录是否展示过首次克隆的指导
     */
    private static final String SP_CLONE_GUIDE = "sp_clone_guide";
    public static void setCloneGuide(boolean b) {
        // This one flag also drives getFisrtMvGuide, which reads the same instance and key.
        MMKV.mmkvWithID(SP_CLONE_GUIDE,2).encode("clone_guide", b);
    }

    public static boolean getCloneGuide() {
        // Reads true until setCloneGuide(false) has been stored.
        return MMKV.mmkvWithID(SP_CLONE_GUIDE,2).decodeBool("clone_guide", true);
    }


    /**
     * 第一次克隆左上角引导
     */
    public static boolean getFisrtMvGuide() {
        // Reads the same value as getCloneGuide, so setCloneGuide changes both.
        return MMKV.mmkvWithID(SP_CLONE_GUIDE,2).decodeBool("clone_guide", true);
    }

    /**
     * 设置失败的所有list
     */
    public static void setLoseBillList(List<LoseTheBillBean> list){
        // Shares the LOSETHEBILLSPMMKV store with setIxriLio. The two stay apart only because
        // their keys differ.
        MMKV.mmkvWithID(LOSETHEBILLSPMMKV, 2).encode("mmkv_bill_spk",JSON.toJSONString(list));
    }

    /**
     * 获取失败的所有list
     */
    public static List<LoseTheBillBean> getLoseBillList(){
        // Opens the same instance that setLoseBillList writes to.
        MMKV mmkv = MMKV.mmkvWithID(LOSETHEBILLSPMMKV, 2);
        List<LoseTheBillBean> list = new ArrayList<>();
        String json = mmkv.decodeString("mmkv_bill_spk", "");
        // With nothing stored, the decode returns an empty string, and a new empty list is
        // returned instead of a parse result.
        if (!TextUtils.isEmpty(json)) {
            // Parses the JSON array written by setLoseBillList back into LoseTheBillBean objects.
            list = JSON.parseArray(json,LoseTheBillBean.class);
        }
        return list;
    }
}
