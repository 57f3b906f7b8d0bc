package com.mivivel.voice.business.message;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.MVGeneratBean;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;

/**
 * Values live in multi-process MMKV as fastjson strings.
 */
public class AiMessageSquareSpUtils {

    /**
     * These are the same store id and key strings as AI_VOICE_FLOAT_STATE and KEY_INFO below.
     */
    private static final String DEFAULT_CELEBRITY_CLONE_STATE = "ai_voice_message_square_state";// 默认名人和克隆的信息
    private static final String DEFAULT_CELEBRITY_CLONE_KEY_INFO = "ai_voice_message_square_info";// 默认名人和克隆的信息

    private static final String AI_VOICE_FLOAT_STATE = "ai_voice_message_square_state";
    private static final String KEY_INFO = "ai_voice_message_square_info";// 当前的信息
    private static final String KEY_MESSAGE_UNREAD = "ai_voice_message_square_unread";// 消息未读标记


    // 保存默认名人和克隆的信息
    public static void setDefaultCelebrityAndCloneBeanInfo(CelebrityAndCloneBean mvGeneratBean){
        MMKV mmkv = MMKV.mmkvWithID(DEFAULT_CELEBRITY_CLONE_STATE, MMKV.MULTI_PROCESS_MODE);
        if(mvGeneratBean != null){
            mmkv.encode(DEFAULT_CELEBRITY_CLONE_KEY_INFO, JSON.toJSONString(mvGeneratBean));
        }
    }
    // 获取默认名人和克隆的信息
    public static CelebrityAndCloneBean getDefaultCelebrityAndCloneBeanInfo(){
        MMKV mmkv = MMKV.mmkvWithID(DEFAULT_CELEBRITY_CLONE_STATE, MMKV.MULTI_PROCESS_MODE);
        String info = mmkv.decodeString(DEFAULT_CELEBRITY_CLONE_KEY_INFO, "");
        return JSON.parseObject(info, CelebrityAndCloneBean.class);

    }

    /**
     * A null bean is ignored and the previous record stays.
     */
    public static void setInfo(MVGeneratBean mvGeneratBean) {
        MMKV mmkv = MMKV.mmkvWithID(AI_VOICE_FLOAT_STATE, MMKV.MULTI_PROCESS_MODE);
        if(mvGeneratBean != null){
            mmkv.encode(KEY_INFO, JSON.toJSONString(mvGeneratBean));
        }
    }

    public static MVGeneratBean getInfo() {
        MMKV mmkv = MMKV.mmkvWithID(AI_VOICE_FLOAT_STATE, MMKV.MULTI_PROCESS_MODE);
        String info = mmkv.decodeString(KEY_INFO, "");
        return JSON.parseObject(info, MVGeneratBean.class);
    }

    /**
     * Writes an empty bean rather than removing the key, so getInfo still returns an object with
     * unset fields.
     */
    public static void reset() {
        MMKV mmkv = MMKV.mmkvWithID(AI_VOICE_FLOAT_STATE, MMKV.MULTI_PROCESS_MODE);
        mmkv.encode(KEY_INFO, JSON.toJSONString(new MVGeneratBean()));
    }

    /**
     * Null when nothing is stored or the record has no voice, as after a failure.
     */
    public static CelebrityAndCloneBean getSelectedVoice() {
        MVGeneratBean info = getInfo();
        return info == null ? null : info.getCurCelebrityAndClone();
    }

    // 获取消息未读取
    public static boolean hasUnreadMessage() {
        MMKV mmkv = MMKV.mmkvWithID(AI_VOICE_FLOAT_STATE, MMKV.MULTI_PROCESS_MODE);
        return mmkv.decodeBool(KEY_MESSAGE_UNREAD, false);
    }

    // 设置消息是否已读取 true 未读 false 已读
    public static void setMessageUnread(boolean read) {
        MMKV mmkv = MMKV.mmkvWithID(AI_VOICE_FLOAT_STATE, MMKV.MULTI_PROCESS_MODE);
        // No write or event when the flag is unchanged, so subscribers only see transitions.
        if (mmkv.decodeBool(KEY_MESSAGE_UNREAD, false) == read) {
            return;
        }
        mmkv.encode(KEY_MESSAGE_UNREAD, read);
        EventBus.getDefault().post(new MessageUnreadEvent(read));
    }

}
