/*
 * Persists local data in MMKV, opening an instance by ID with mode 2 on every call and storing
 * beans and lists as fastjson strings. It covers saved voices, the progress of the magic-voice,
 * clone and text-to-speech jobs, and joke data: category settings, the cached list, tags, own
 * posts, the shown joke and likes. It also keeps voice messages, a payment prize flag and a gold
 * count. List getters return an empty ArrayList when the key is missing or empty. List mutators
 * read the whole list, change it in memory and write the whole list back under the same key.
 */
package com.mivivel.voice.business.solnevia.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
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

public class SolneViaSpUtils {

    /**
     * These are public, non-final MMKV instance IDs that the methods read on each call, so
     * reassigning one sends every later read and write to a different store.
     */
    public static String MY_MAGIC_VOICE_SAVE      = "MY_MAGIC_VOICE_SAVE";
    public static String MAGIC_VOICE_GENERATING_STATE      = "ai_voice_changer_upload_state";
    public static String CLONE_GENERATING_STATE      = "clone_generating_state";
    public static String TEXT_TO_SPEECH_PLUS      = "text_to_speech_plus";

    /**
     * 存储魔法变声音频列表
     */
    public static void addMyVoice(List<MyVoiceBean> list) {
        // Replaces the whole stored list; a null list is ignored and the old value stays.
        MMKV myVoiceMmkv = MMKV.mmkvWithID(MY_MAGIC_VOICE_SAVE, 2);
        if (list != null) {
            myVoiceMmkv.encode("mmkk_my_voice_info_details", JSON.toJSONString(list));
        }
    }

    /**
     * 获取我的魔法声音列表数据
     */
    public static List<MyVoiceBean> getMyVoiceList() {
        List<MyVoiceBean> list = new ArrayList<>();
        MMKV myVoiceMmkv = MMKV.mmkvWithID(MY_MAGIC_VOICE_SAVE, 2);
        String myVoiceData = myVoiceMmkv.decodeString("mmkk_my_voice_info_details", "");
        // The empty default stands for a missing key, so the empty ArrayList is returned.
        if (!TextUtils.isEmpty(myVoiceData)) {
            list = JSON.parseArray(myVoiceData, MyVoiceBean.class);
        }
        return list;
    }

    /**
     * 删除本地变声数据
     */
    public static void deleteMyVoiceById(int id) {
        List<MyVoiceBean> list = getMyVoiceList();
        // Removes only the first entry with this id, then rewrites the list even if nothing
        // matched.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                list.remove(i);
                break;
            }
        }
        // Writing back is what persists the removal, because the list from getMyVoiceList is a
        // freshly parsed copy.
        addMyVoice(list);
    }

    /**
     * 魔法变声进度设置
     */
    public static void setMVGeneratBeanInfo(MVGeneratBean bean) {
        MMKV voiceChangerMmkv = MMKV.mmkvWithID(MAGIC_VOICE_GENERATING_STATE,2);
        if (bean != null) {
            voiceChangerMmkv.encode("mmkk_magic_voice_info_details",JSON.toJSONString(bean));
        }
    }

    /**
     * 获取魔法变声进度数据
     */
    public static MVGeneratBean getMVGeneratBeanInfo() {
        MMKV voiceChangerMmkv = MMKV.mmkvWithID(MAGIC_VOICE_GENERATING_STATE,2);
        String voiceChangerData = voiceChangerMmkv.decodeString("mmkk_magic_voice_info_details","");
        // Unlike the list getters, this skips the emptiness check and passes whatever string is
        // stored, possibly the empty default, straight to fastjson; the clone and text-to-speech
        // getters read the same way.
        return JSON.parseObject(voiceChangerData, MVGeneratBean.class);
    }

    /**
     * 重置魔法变声进度
     */
    public static void restMVGeneratBeanInfo() {
        MMKV voiceChangerMmkv = MMKV.mmkvWithID(MAGIC_VOICE_GENERATING_STATE,2);
        // Resets by storing a default-constructed bean rather than removing the key, so a later
        // get parses back a bean with default field values.
        voiceChangerMmkv.encode("mmkk_magic_voice_info_details",JSON.toJSONString(new MVGeneratBean()));
    }

    /**
     * 克隆进度设置
     */
    public static void setCloneGeneratInfo(CloneGeneratBean bean) {
        MMKV cloneMmkv = MMKV.mmkvWithID(CLONE_GENERATING_STATE,2);
        if (bean != null) {
            cloneMmkv.encode("mmkk_clone_info_details",JSON.toJSONString(bean));
        }
    }

    /**
     * 获取克隆进度
     */
    public static CloneGeneratBean getCloneGeneratInfo() {
        MMKV cloneMmkv = MMKV.mmkvWithID(CLONE_GENERATING_STATE,2);
        String cloneMmkvData = cloneMmkv.decodeString("mmkk_clone_info_details","");
        return JSON.parseObject(cloneMmkvData, CloneGeneratBean.class);
    }

    /**
     * 重置克隆进度
     */
    public static void restCloneGeneratInfo() {
        MMKV cloneMmkv = MMKV.mmkvWithID(CLONE_GENERATING_STATE,2);
        // Same pattern as the magic-voice reset: the clone key keeps a default bean rather than
        // disappearing.
        cloneMmkv.encode("mmkk_clone_info_details",JSON.toJSONString(new CloneGeneratBean()));
    }

    /**
     * 文字转语音进度设置
     */
    public static void setTextSpeechPlusInfo(MVGeneratBean bean) {
        // Reuses MVGeneratBean but with its own instance and key, so text-to-speech progress never
        // overwrites magic-voice progress.
        MMKV cloneMmkv = MMKV.mmkvWithID(TEXT_TO_SPEECH_PLUS,2);
        if (bean != null) {
            cloneMmkv.encode("mmkk_text_speech_info_details",JSON.toJSONString(bean));
        }
    }

    /**
     * 获取文字转语音进度
     */
    public static MVGeneratBean getTextSpeechPlusInfo() {
        MMKV cloneMmkv = MMKV.mmkvWithID(TEXT_TO_SPEECH_PLUS,2);
        String cloneMmkvData = cloneMmkv.decodeString("mmkk_text_speech_info_details","");
        return JSON.parseObject(cloneMmkvData, MVGeneratBean.class);
    }

    /**
     * 重置文字转语音进度
     */
    public static void restTextSpeechPlusInfo() {
        MMKV cloneMmkv = MMKV.mmkvWithID(TEXT_TO_SPEECH_PLUS,2);
        cloneMmkv.encode("mmkk_text_speech_info_details",JSON.toJSONString(new MVGeneratBean()));
    }
    /**
     * One instance holds all joke data under separate keys: category settings, the cached list,
     * tags, own posts, the shown joke and likes.
     */
    public static String KEY_VOICE_JOKE_DATA = "key_voice_joke_data";
    /**
     * 存储本地类别设置信息
     */
    public static void saveCategorySettings(UserCategorySettingBean bean) {
        MMKV jokeMmkv = MMKV.mmkvWithID(KEY_VOICE_JOKE_DATA,2);
        // Unlike the other setters, this has no null guard; the value is written unconditionally.
        jokeMmkv.encode("mmkv_voice_joke_category_settings",JSON.toJSONString(bean));
    }

    /**
     * 获取本地类别设置信息
     */
    public static UserCategorySettingBean getCategorySettings() {
        MMKV jokeMmkv = MMKV.mmkvWithID(KEY_VOICE_JOKE_DATA,2);
        String settingData = jokeMmkv.decodeString("mmkv_voice_joke_category_settings","");
        if (!TextUtils.isEmpty(settingData)) {
            return JSON.parseObject(settingData,UserCategorySettingBean.class);
        }
        // Returns null rather than a default bean when nothing is stored.
        return null;
    }

    /**
     * 清除本地类别设置信息
     */
    public static void clearCategorySettings() {
        MMKV jokeMmkv = MMKV.mmkvWithID(KEY_VOICE_JOKE_DATA,2);
        // Removes the key, whereas the other clear methods store an empty string; the getters
        // treat both as absent through TextUtils.isEmpty.
        jokeMmkv.removeValueForKey("mmkv_voice_joke_category_settings");
    }

    /**
     * 缓存列表数据
     */
    public static void saveJokeListData(List<JokeBean> list) {
        MMKV jokeMmkv = MMKV.mmkvWithID(KEY_VOICE_JOKE_DATA, 2);
        if (list != null) {
            jokeMmkv.encode("mmkv_voice_joke_list", JSON.toJSONString(list));
        }
    }

    /**
     * 获取列表数据
     */
    public static List<JokeBean> getJokeListData() {
        List<JokeBean> list = new ArrayList<>();
        MMKV jokeListMmkv = MMKV.mmkvWithID(KEY_VOICE_JOKE_DATA, 2);
        // Reads the list written by saveJokeListData; after clearJokeData the empty string makes
        // this return an empty list.
        String jokeListJson = jokeListMmkv.decodeString("mmkv_voice_joke_list", "");
        if (!TextUtils.isEmpty(jokeListJson)) {
            list = JSON.parseArray(jokeListJson, JokeBean.class);
        }
        return list;
    }

    /**
     * 清除所有列表数据
     */
    public static void clearJokeData() {
        MMKV jokeMmkv = MMKV.mmkvWithID(KEY_VOICE_JOKE_DATA, 2);
        // Empties only the cached list, the tags and the shown joke; own posts, likes and category
        // settings survive this call.
        jokeMmkv.encode("mmkv_voice_joke_list", "");
        jokeMmkv.encode("mmkv_voice_joke_tag", "");
        jokeMmkv.encode("mmkv_voice_joke_mine_show", "");
    }

    /**
     * 保存标签数据
     */
    public static void saveJokeTagData(List<JokeTagBean> list) {
        MMKV jokeMmkv = MMKV.mmkvWithID(KEY_VOICE_JOKE_DATA,2);
        if (list != null) {
            jokeMmkv.encode("mmkv_voice_joke_tag",JSON.toJSONString(list));
        }
    }

    /**
     * 获取标签数据
     */
    public static List<JokeTagBean> getJokeTagData() {
        List<JokeTagBean> list = new ArrayList<>();
        MMKV jokeMmkv = MMKV.mmkvWithID(KEY_VOICE_JOKE_DATA,2);
        String jokeTagJson = jokeMmkv.decodeString("mmkv_voice_joke_tag","");
        if (!TextUtils.isEmpty(jokeTagJson)) {
            list = JSON.parseArray(jokeTagJson,JokeTagBean.class);
        }
        return list;
    }

    /**
     * 获取我发布的列表数据，按创建时间倒序
     */
    public static List<JokeBean> getMyJokeData() {
        List<JokeBean> list = new ArrayList<>();
        MMKV mMyJokeMmkv = MMKV.mmkvWithID(KEY_VOICE_JOKE_DATA,2);
        String myJokeJson = mMyJokeMmkv.decodeString("mmkv_voice_joke_mine","");
        if (!TextUtils.isEmpty(myJokeJson)) {
            list = JSON.parseArray(myJokeJson,JokeBean.class);
            // Sorts by createTime, newest first, because the comparator puts t1 before bean: times
            // 5 and 9 come back as 9, 5. The stored order changes only when a caller writes this
            // list back.
            list.sort((bean, t1) -> Long.compare(t1.getCreateTime(), bean.getCreateTime()));
        }
        return list;
    }

    /**
     * 保存我发布的列表数据
     */
    public static void addMyJokeData(JokeBean bean) {
        MMKV mMyJokeMmkv = MMKV.mmkvWithID(KEY_VOICE_JOKE_DATA,2);
        // Appends to the already sorted list and stores it; since reads re-sort, the new bean
        // still appears at its createTime position.
        List<JokeBean> list = getMyJokeData();
        if (list != null) {
            list.add(bean);
            mMyJokeMmkv.encode("mmkv_voice_joke_mine",JSON.toJSONString(list));
        }
    }
    /**
     * 存储展示的段子
     */
    public static void addMyJokeShowData(JokeBean bean) {
        // Stores a single bean, not a list; clearMyJokeShowData and clearJokeData blank it with an
        // empty string, which the getter turns into null.
        MMKV mMyJokeMmkv = MMKV.mmkvWithID(KEY_VOICE_JOKE_DATA,2);
        mMyJokeMmkv.encode("mmkv_voice_joke_mine_show",JSON.toJSONString(bean));
    }

    /**
     * 获取展示的段子
     */
    public static JokeBean getMyJokeShowData() {
        MMKV mMyJokeMmkv = MMKV.mmkvWithID(KEY_VOICE_JOKE_DATA,2);
        String showJson = mMyJokeMmkv.decodeString("mmkv_voice_joke_mine_show","");
        if (!TextUtils.isEmpty(showJson)) {
            return JSON.parseObject(showJson,JokeBean.class);
        }
        return null;
    }

    /**
     * 清除展示的段子
     */
    public static void clearMyJokeShowData() {
        MMKV mMyJokeMmkv = MMKV.mmkvWithID(KEY_VOICE_JOKE_DATA,2);
        mMyJokeMmkv.encode("mmkv_voice_joke_mine_show","");
    }

    /**
     * 删除我发布的列表数据
     */
    public static void removeMyJokeData(long id) {
        MMKV mMyJokeMmkv = MMKV.mmkvWithID(KEY_VOICE_JOKE_DATA,2);
        // Filters out every entry with this id, so all duplicates go, unlike deleteMyVoiceById;
        // the rewritten list is saved in the getter's newest-first order.
        List<JokeBean> jokeBeanList = getMyJokeData();
        if (jokeBeanList != null) {
            List<JokeBean> list = new ArrayList<>();
            for (JokeBean bean : jokeBeanList) {
                if (id != bean.getId()) {
                    list.add(bean);
                }
            }
            mMyJokeMmkv.encode("mmkv_voice_joke_mine",JSON.toJSONString(list));
        }
    }

    /**
     * 保存喜欢列表数据
     */
    public static void addJokeLikeData(JokeBean bean) {
        MMKV jokeLikeMmkv = MMKV.mmkvWithID(KEY_VOICE_JOKE_DATA, 2);
        // There is no duplicate check: liking the same bean twice stores it twice, and
        // removeJokeLikeData then drops both.
        List<JokeBean> list = getJokeLikeData();
        if (list != null) {
            list.add(bean);
            jokeLikeMmkv.encode("mmkv_voice_joke_like", JSON.toJSONString(list));
        }
    }

    /**
     * 删除喜欢列表数据
     */
    public static void removeJokeLikeData(JokeBean bean) {
        MMKV jokeLikeMmkv = MMKV.mmkvWithID(KEY_VOICE_JOKE_DATA, 2);
        List<JokeBean> list = getJokeLikeData();
        if (list != null) {
            List<JokeBean> arr = new ArrayList<>();
            for (JokeBean localBean : list) {
                // Matches by id only, so the bean passed in need not be the stored instance; it
                // must be non-null whenever the stored list has entries.
                if (bean.getId() != localBean.getId()) {
                    arr.add(localBean);
                }
            }
            // Writes the filtered copy, so the remaining likes keep their stored order.
            jokeLikeMmkv.encode("mmkv_voice_joke_like", JSON.toJSONString(arr));
        }

    }

    /**
     * 获取喜欢列表数据
     */
    public static List<JokeBean> getJokeLikeData() {
        List<JokeBean> list = new ArrayList<>();
        MMKV jokeLikeMmkv = MMKV.mmkvWithID(KEY_VOICE_JOKE_DATA, 2);
        String jokeLikeData = jokeLikeMmkv.decodeString("mmkv_voice_joke_like", "");
        if (!TextUtils.isEmpty(jokeLikeData)) {
            list = JSON.parseArray(jokeLikeData, JokeBean.class);
        }
        return list;
    }

    /**
     * This instance keeps two independent lists, one under mmkv_voice_message_data and one under
     * mmkv_voice_message_list; each getter reads only its own key.
     */
    public static String KEY_VOICE_MESSAGE_DATA = "key_voice_message_data";

    /**
     * 保存语音消息数据
     */
    public static void saveVoiceMessageData(List<VoiceMessageBean> list) {
        MMKV voiceMmkv = MMKV.mmkvWithID(KEY_VOICE_MESSAGE_DATA, 2);
        if (list != null) {
            voiceMmkv.encode("mmkv_voice_message_data", JSON.toJSONString(list));
        }
    }

    /**
     * 获取语音消息数据
     */
    public static List<VoiceMessageBean> getVoiceMessageData() {
        List<VoiceMessageBean> list = new ArrayList<>();
        MMKV voiceMmkv = MMKV.mmkvWithID(KEY_VOICE_MESSAGE_DATA, 2);
        String voiceMsg = voiceMmkv.decodeString("mmkv_voice_message_data", "");
        if (!TextUtils.isEmpty(voiceMsg)) {
            list = JSON.parseArray(voiceMsg, VoiceMessageBean.class);
        }
        return list;
    }

    /**
     * 保存语音消息列表数据
     */
    public static void addVoiceMessage(List<VoiceMessageBean> list) {
        MMKV voiceMsgMmkv = MMKV.mmkvWithID(KEY_VOICE_MESSAGE_DATA, 2);
        if (list != null) {
            voiceMsgMmkv.encode("mmkv_voice_message_list", JSON.toJSONString(list));
        }
    }

    /**
     * 获取语音消息列表数据
     */
    public static List<VoiceMessageBean> getVoiceMessageList() {
        List<VoiceMessageBean> list = new ArrayList<>();
        MMKV mmkv = MMKV.mmkvWithID(KEY_VOICE_MESSAGE_DATA, 2);
        String voiceListData = mmkv.decodeString("mmkv_voice_message_list", "");
        if (!TextUtils.isEmpty(voiceListData)) {
            list = JSON.parseArray(voiceListData, VoiceMessageBean.class);
        }
        return list;
    }

    /**
     * 清除语音消息数据
     */
    public static void clearVoiceMessageData() {
        MMKV mmkv = MMKV.mmkvWithID(KEY_VOICE_MESSAGE_DATA, 2);
        mmkv.encode("mmkv_voice_message_data", "");
        // Blanks both voice message keys, so both getters return empty lists afterwards.
        mmkv.encode("mmkv_voice_message_list", "");
    }

    public static String KEY_PAYMENT_PRIZE_DATA = "key_payment_prize_data";

    /**
     * 保存付费奖励状态到本地
     */
    public static void savePaymentPrize(boolean hasPaymentPrize) {
        MMKV paymentPrizeMmkv = MMKV.mmkvWithID(KEY_PAYMENT_PRIZE_DATA,2);
        paymentPrizeMmkv.encode("mmkv_payment_prize_has",hasPaymentPrize);
    }

    /**
     * 获取付费奖励状态
     */
    public static boolean hasPaymentPrize() {
        MMKV paymentPrizeMmkv = MMKV.mmkvWithID(KEY_PAYMENT_PRIZE_DATA,2);
        // False until savePaymentPrize has stored a value.
        return paymentPrizeMmkv.decodeBool("mmkv_payment_prize_has",false);
    }

    /**
     * 存储能挣的金币数量
     */
    public static void saveEarnGoldCount(long count) {
        MMKV earnGoldMmkv = MMKV.mmkvWithID(KEY_PAYMENT_PRIZE_DATA,2);
        // Shares the payment prize instance but uses its own key.
        earnGoldMmkv.encode("mmkv_earn_gold_count",count);
    }

    /**
     * 获取能挣的金币数量
     */
    public static long getEarnGoldCount() {
        MMKV earnGoldMmkv = MMKV.mmkvWithID(KEY_PAYMENT_PRIZE_DATA,2);
        // Zero when no count was ever saved.
        return earnGoldMmkv.decodeLong("mmkv_earn_gold_count",0l);
    }

}
