package com.mivivel.voice.business.solnevia.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.a_2;
import com.mivivel.voice.business.joke.bean.JokeBean;
import com.mivivel.voice.business.joke.bean.JokeTagBean;
import com.mivivel.voice.business.joke.bean.UserCategorySettingBean;
import com.mivivel.voice.business.solnevia.bean.CloneGeneratBean;
import com.mivivel.voice.business.solnevia.bean.MVGeneratBean;
import com.mivivel.voice.business.solnevia.bean.MyVoiceBean;
import com.mivivel.voice.business.solnevia.bean.VoiceMessageBean;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/**
 * Each group of data lives under one of the public name strings below, and every accessor opens it
 * by that name. Changing a string's value makes data saved under the old value unreachable. The
 * fields are not final, so reassigning one at runtime redirects every later call.
 */
public class SolneViaSpUtils {

    public static String MY_MAGIC_VOICE_SAVE      = "MY_MAGIC_VOICE_SAVE";
    /**
     * The value does not match the constant name. Keep the value as it is to reach data already
     * saved.
     */
    public static String MAGIC_VOICE_GENERATING_STATE      = "ai_voice_changer_upload_state";
    public static String CLONE_GENERATING_STATE      = "clone_generating_state";
    public static String TEXT_TO_SPEECH_PLUS      = "text_to_speech_plus";

    /**
     * 存储魔法变声音频列表
     */
    public static void addMyVoice(List<MyVoiceBean> list) {
        MMKV myVoiceMmkv = MMKV.w(MY_MAGIC_VOICE_SAVE, 2);
        // A null list is ignored, so it never clears what was saved before.
        if (list != null) {
            myVoiceMmkv.o("mmkk_my_voice_info_details", a_2.q(list));
        }
    }

    /**
     * 获取我的魔法声音列表数据
     */
    public static List<MyVoiceBean> getMyVoiceList() {
        List<MyVoiceBean> list = new ArrayList<>();
        MMKV myVoiceMmkv = MMKV.w(MY_MAGIC_VOICE_SAVE, 2);
        String myVoiceData = myVoiceMmkv.f("mmkk_my_voice_info_details", "");
        // When nothing was saved, or the saved string is empty, this returns a new empty list
        // rather than null.
        if (!TextUtils.isEmpty(myVoiceData)) {
            list = a_2.h(myVoiceData, MyVoiceBean.class);
        }
        return list;
    }

    /**
     * 删除本地变声数据
     */
    public static void deleteMyVoiceById(int id) {
        // Only the first entry with a matching id is removed, so duplicates stay. The list is
        // written back even when nothing matched.
        List<MyVoiceBean> list = getMyVoiceList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                list.remove(i);
                break;
            }
        }
        addMyVoice(list);
    }

    /**
     * 魔法变声进度设置
     */
    public static void setMVGeneratBeanInfo(MVGeneratBean bean) {
        MMKV voiceChangerMmkv = MMKV.w(MAGIC_VOICE_GENERATING_STATE,2);
        if (bean != null) {
            voiceChangerMmkv.o("mmkk_magic_voice_info_details",a_2.q(bean));
        }
    }

    /**
     * 获取魔法变声进度数据
     */
    public static MVGeneratBean getMVGeneratBeanInfo() {
        MMKV voiceChangerMmkv = MMKV.w(MAGIC_VOICE_GENERATING_STATE,2);
        String voiceChangerData = voiceChangerMmkv.f("mmkk_magic_voice_info_details","");
        return a_2.k(voiceChangerData, MVGeneratBean.class);
    }

    /**
     * 重置魔法变声进度
     */
    public static void restMVGeneratBeanInfo() {
        MMKV voiceChangerMmkv = MMKV.w(MAGIC_VOICE_GENERATING_STATE,2);
        // Reset stores a newly constructed bean instead of deleting the entry.
        voiceChangerMmkv.o("mmkk_magic_voice_info_details",a_2.q(new MVGeneratBean()));
    }

    /**
     * 克隆进度设置
     */
    public static void setCloneGeneratInfo(CloneGeneratBean bean) {
        MMKV cloneMmkv = MMKV.w(CLONE_GENERATING_STATE,2);
        if (bean != null) {
            cloneMmkv.o("mmkk_clone_info_details",a_2.q(bean));
        }
    }

    /**
     * 获取克隆进度
     */
    public static CloneGeneratBean getCloneGeneratInfo() {
        MMKV cloneMmkv = MMKV.w(CLONE_GENERATING_STATE,2);
        String cloneMmkvData = cloneMmkv.f("mmkk_clone_info_details","");
        return a_2.k(cloneMmkvData, CloneGeneratBean.class);
    }

    /**
     * 重置克隆进度
     */
    public static void restCloneGeneratInfo() {
        MMKV cloneMmkv = MMKV.w(CLONE_GENERATING_STATE,2);
        cloneMmkv.o("mmkk_clone_info_details",a_2.q(new CloneGeneratBean()));
    }

    /**
     * 文字转语音进度设置
     */
    public static void setTextSpeechPlusInfo(MVGeneratBean bean) {
        // Text-to-speech reuses the MVGeneratBean type but has its own name and key, so it never
        // overwrites magic-voice progress.
        MMKV cloneMmkv = MMKV.w(TEXT_TO_SPEECH_PLUS,2);
        if (bean != null) {
            cloneMmkv.o("mmkk_text_speech_info_details",a_2.q(bean));
        }
    }

    /**
     * 获取文字转语音进度
     */
    public static MVGeneratBean getTextSpeechPlusInfo() {
        MMKV cloneMmkv = MMKV.w(TEXT_TO_SPEECH_PLUS,2);
        String cloneMmkvData = cloneMmkv.f("mmkk_text_speech_info_details","");
        return a_2.k(cloneMmkvData, MVGeneratBean.class);
    }

    /**
     * 重置文字转语音进度
     */
    public static void restTextSpeechPlusInfo() {
        MMKV cloneMmkv = MMKV.w(TEXT_TO_SPEECH_PLUS,2);
        cloneMmkv.o("mmkk_text_speech_info_details",a_2.q(new MVGeneratBean()));
    }
    /**
     * Category settings, the joke list, tags, my jokes, the shown joke and likes all share this
     * one name. Only their keys tell them apart.
     */
    public static String KEY_VOICE_JOKE_DATA = "key_voice_joke_data";
    /**
     * 存储本地类别设置信息
     */
    public static void saveCategorySettings(UserCategorySettingBean bean) {
        MMKV jokeMmkv = MMKV.w(KEY_VOICE_JOKE_DATA,2);
        jokeMmkv.o("mmkv_voice_joke_category_settings",a_2.q(bean));
    }

    /**
     * 获取本地类别设置信息
     */
    public static UserCategorySettingBean getCategorySettings() {
        MMKV jokeMmkv = MMKV.w(KEY_VOICE_JOKE_DATA,2);
        String settingData = jokeMmkv.f("mmkv_voice_joke_category_settings","");
        // Returns null, not a default bean, when nothing was saved. Callers must check for null.
        if (!TextUtils.isEmpty(settingData)) {
            return a_2.k(settingData,UserCategorySettingBean.class);
        }
        return null;
    }

    /**
     * 清除本地类别设置信息
     */
    public static void clearCategorySettings() {
        MMKV jokeMmkv = MMKV.w(KEY_VOICE_JOKE_DATA,2);
        // This uses a different call from clearJokeData, which writes empty strings. Either way
        // the getter treats the entry as nothing saved.
        jokeMmkv.x("mmkv_voice_joke_category_settings");
    }

    /**
     * 缓存列表数据
     */
    public static void saveJokeListData(List<JokeBean> list) {
        MMKV jokeMmkv = MMKV.w(KEY_VOICE_JOKE_DATA, 2);
        if (list != null) {
            jokeMmkv.o("mmkv_voice_joke_list", a_2.q(list));
        }
    }

    /**
     * 获取列表数据
     */
    public static List<JokeBean> getJokeListData() {
        List<JokeBean> list = new ArrayList<>();
        MMKV jokeListMmkv = MMKV.w(KEY_VOICE_JOKE_DATA, 2);
        String jokeListJson = jokeListMmkv.f("mmkv_voice_joke_list", "");
        if (!TextUtils.isEmpty(jokeListJson)) {
            list = a_2.h(jokeListJson, JokeBean.class);
        }
        return list;
    }

    /**
     * 清除所有列表数据
     */
    public static void clearJokeData() {
        MMKV jokeMmkv = MMKV.w(KEY_VOICE_JOKE_DATA, 2);
        // Only the list, tags and shown joke are cleared here. My jokes, likes and category
        // settings are kept.
        jokeMmkv.o("mmkv_voice_joke_list", "");
        jokeMmkv.o("mmkv_voice_joke_tag", "");
        jokeMmkv.o("mmkv_voice_joke_mine_show", "");
    }

    /**
     * 保存标签数据
     */
    public static void saveJokeTagData(List<JokeTagBean> list) {
        MMKV jokeMmkv = MMKV.w(KEY_VOICE_JOKE_DATA,2);
        if (list != null) {
            jokeMmkv.o("mmkv_voice_joke_tag",a_2.q(list));
        }
    }

    /**
     * 获取标签数据
     */
    public static List<JokeTagBean> getJokeTagData() {
        List<JokeTagBean> list = new ArrayList<>();
        MMKV jokeMmkv = MMKV.w(KEY_VOICE_JOKE_DATA,2);
        String jokeTagJson = jokeMmkv.f("mmkv_voice_joke_tag","");
        if (!TextUtils.isEmpty(jokeTagJson)) {
            list = a_2.h(jokeTagJson,JokeTagBean.class);
        }
        return list;
    }

    /**
     * 获取我发布的列表数据，按创建时间倒序
     */
    public static List<JokeBean> getMyJokeData() {
        List<JokeBean> list = new ArrayList<>();
        MMKV mMyJokeMmkv = MMKV.w(KEY_VOICE_JOKE_DATA,2);
        String myJokeJson = mMyJokeMmkv.f("mmkv_voice_joke_mine","");
        if (!TextUtils.isEmpty(myJokeJson)) {
            list = a_2.h(myJokeJson,JokeBean.class);
            // Newest first. Long.compare avoids overflow from subtracting timestamps. With times
            // 100 and 200, the 200 entry comes first.
            list.sort((bean, t1) -> Long.compare(t1.getCreateTime(), bean.getCreateTime()));
        }
        return list;
    }

    /**
     * 保存我发布的列表数据
     */
    public static void addMyJokeData(JokeBean bean) {
        MMKV mMyJokeMmkv = MMKV.w(KEY_VOICE_JOKE_DATA,2);
        List<JokeBean> list = getMyJokeData();
        if (list != null) {
            // The new bean goes after the already sorted entries. Stored order does not matter,
            // because every read sorts again.
            list.add(bean);
            mMyJokeMmkv.o("mmkv_voice_joke_mine",a_2.q(list));
        }
    }
    /**
     * 存储展示的段子
     */
    public static void addMyJokeShowData(JokeBean bean) {
        MMKV mMyJokeMmkv = MMKV.w(KEY_VOICE_JOKE_DATA,2);
        mMyJokeMmkv.o("mmkv_voice_joke_mine_show",a_2.q(bean));
    }

    /**
     * 获取展示的段子
     */
    public static JokeBean getMyJokeShowData() {
        MMKV mMyJokeMmkv = MMKV.w(KEY_VOICE_JOKE_DATA,2);
        String showJson = mMyJokeMmkv.f("mmkv_voice_joke_mine_show","");
        if (!TextUtils.isEmpty(showJson)) {
            return a_2.k(showJson,JokeBean.class);
        }
        return null;
    }

    /**
     * 清除展示的段子
     */
    public static void clearMyJokeShowData() {
        MMKV mMyJokeMmkv = MMKV.w(KEY_VOICE_JOKE_DATA,2);
        mMyJokeMmkv.o("mmkv_voice_joke_mine_show","");
    }

    /**
     * 删除我发布的列表数据
     */
    public static void removeMyJokeData(long id) {
        MMKV mMyJokeMmkv = MMKV.w(KEY_VOICE_JOKE_DATA,2);
        List<JokeBean> jokeBeanList = getMyJokeData();
        if (jokeBeanList != null) {
            List<JokeBean> list = new ArrayList<>();
            for (JokeBean bean : jokeBeanList) {
                // Every entry with this id is dropped, not just the first, unlike
                // deleteMyVoiceById.
                if (id != bean.getId()) {
                    list.add(bean);
                }
            }
            mMyJokeMmkv.o("mmkv_voice_joke_mine",a_2.q(list));
        }
    }

    /**
     * 保存喜欢列表数据
     */
    public static void addJokeLikeData(JokeBean bean) {
        MMKV jokeLikeMmkv = MMKV.w(KEY_VOICE_JOKE_DATA, 2);
        // There is no duplicate check, so liking the same joke twice stores two copies.
        // removeJokeLikeData drops both.
        List<JokeBean> list = getJokeLikeData();
        if (list != null) {
            list.add(bean);
            jokeLikeMmkv.o("mmkv_voice_joke_like", a_2.q(list));
        }
    }

    /**
     * 删除喜欢列表数据
     */
    public static void removeJokeLikeData(JokeBean bean) {
        MMKV jokeLikeMmkv = MMKV.w(KEY_VOICE_JOKE_DATA, 2);
        List<JokeBean> list = getJokeLikeData();
        if (list != null) {
            List<JokeBean> arr = new ArrayList<>();
            for (JokeBean localBean : list) {
                // Entries match by id only, and bean must not be null.
                if (bean.getId() != localBean.getId()) {
                    arr.add(localBean);
                }
            }
            jokeLikeMmkv.o("mmkv_voice_joke_like", a_2.q(arr));
        }

    }

    /**
     * 获取喜欢列表数据
     */
    public static List<JokeBean> getJokeLikeData() {
        List<JokeBean> list = new ArrayList<>();
        MMKV jokeLikeMmkv = MMKV.w(KEY_VOICE_JOKE_DATA, 2);
        String jokeLikeData = jokeLikeMmkv.f("mmkv_voice_joke_like", "");
        if (!TextUtils.isEmpty(jokeLikeData)) {
            list = a_2.h(jokeLikeData, JokeBean.class);
        }
        return list;
    }

    /**
     * "mmkv_voice_message_data" and "mmkv_voice_message_list" are separate entries under this
     * name. saveVoiceMessageData and addVoiceMessage each write a different one.
     */
    public static String KEY_VOICE_MESSAGE_DATA = "key_voice_message_data";

    /**
     * 保存语音消息数据
     */
    public static void saveVoiceMessageData(List<VoiceMessageBean> list) {
        MMKV voiceMmkv = MMKV.w(KEY_VOICE_MESSAGE_DATA, 2);
        if (list != null) {
            voiceMmkv.o("mmkv_voice_message_data", a_2.q(list));
        }
    }

    /**
     * 获取语音消息数据
     */
    public static List<VoiceMessageBean> getVoiceMessageData() {
        List<VoiceMessageBean> list = new ArrayList<>();
        MMKV voiceMmkv = MMKV.w(KEY_VOICE_MESSAGE_DATA, 2);
        String voiceMsg = voiceMmkv.f("mmkv_voice_message_data", "");
        if (!TextUtils.isEmpty(voiceMsg)) {
            list = a_2.h(voiceMsg, VoiceMessageBean.class);
        }
        return list;
    }

    /**
     * 保存语音消息列表数据
     */
    public static void addVoiceMessage(List<VoiceMessageBean> list) {
        MMKV voiceMsgMmkv = MMKV.w(KEY_VOICE_MESSAGE_DATA, 2);
        if (list != null) {
            voiceMsgMmkv.o("mmkv_voice_message_list", a_2.q(list));
        }
    }

    /**
     * 获取语音消息列表数据
     */
    public static List<VoiceMessageBean> getVoiceMessageList() {
        List<VoiceMessageBean> list = new ArrayList<>();
        MMKV mmkv = MMKV.w(KEY_VOICE_MESSAGE_DATA, 2);
        String voiceListData = mmkv.f("mmkv_voice_message_list", "");
        if (!TextUtils.isEmpty(voiceListData)) {
            list = a_2.h(voiceListData, VoiceMessageBean.class);
        }
        return list;
    }

    /**
     * 清除语音消息数据
     */
    public static void clearVoiceMessageData() {
        MMKV mmkv = MMKV.w(KEY_VOICE_MESSAGE_DATA, 2);
        mmkv.o("mmkv_voice_message_data", "");
        mmkv.o("mmkv_voice_message_list", "");
    }

    public static String KEY_PAYMENT_PRIZE_DATA = "key_payment_prize_data";

    /**
     * 保存付费奖励状态到本地
     */
    public static void savePaymentPrize(boolean hasPaymentPrize) {
        MMKV paymentPrizeMmkv = MMKV.w(KEY_PAYMENT_PRIZE_DATA,2);
        paymentPrizeMmkv.q("mmkv_payment_prize_has",hasPaymentPrize);
    }

    /**
     * 获取付费奖励状态
     */
    public static boolean hasPaymentPrize() {
        MMKV paymentPrizeMmkv = MMKV.w(KEY_PAYMENT_PRIZE_DATA,2);
        // Returns false when nothing was ever saved.
        return paymentPrizeMmkv.c("mmkv_payment_prize_has",false);
    }

    /**
     * 存储能挣的金币数量
     */
    public static void saveEarnGoldCount(long count) {
        MMKV earnGoldMmkv = MMKV.w(KEY_PAYMENT_PRIZE_DATA,2);
        earnGoldMmkv.n("mmkv_earn_gold_count",count);
    }

    /**
     * 获取能挣的金币数量
     */
    public static long getEarnGoldCount() {
        MMKV earnGoldMmkv = MMKV.w(KEY_PAYMENT_PRIZE_DATA,2);
        // Returns 0 when no count was ever saved.
        return earnGoldMmkv.e("mmkv_earn_gold_count",0l);
    }

}
