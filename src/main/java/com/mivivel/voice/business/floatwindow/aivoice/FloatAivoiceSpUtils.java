/*
 * Keeps the current float-window generation bean as JSON under one key in a multi-process MMKV
 * store, so the latest waiting, completed or failed state and the chosen voice can be read back by
 * any process.
 */
package com.mivivel.voice.business.floatwindow.aivoice;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.MVGeneratBean;
import com.tencent.mmkv.MMKV;

public class FloatAivoiceSpUtils {
    private static final String AI_VOICE_FLOAT_STATE = "ai_voice_float_window_state";
    private static final String KEY_INFO ="ai_voice_float_window_info";


    //记录当前生成信息
    public static void setInfo(MVGeneratBean value) {
        MMKV mmkv = MMKV.mmkvWithID(AI_VOICE_FLOAT_STATE, MMKV.MULTI_PROCESS_MODE);
        // A null value is ignored and the previous stored info remains.
        if (value != null) {
            mmkv.encode(KEY_INFO, JSON.toJSONString(value));
        }
    }

    //获取当前生成信息
    public static MVGeneratBean getInfo() {
        MMKV mmkv = MMKV.mmkvWithID(AI_VOICE_FLOAT_STATE, MMKV.MULTI_PROCESS_MODE);
        return JSON.parseObject(mmkv.decodeString(KEY_INFO, ""),MVGeneratBean.class);
    }

    //获取上次一选择音色
    public static CelebrityAndCloneBean getSelectedVoice() {
        MVGeneratBean bean = getInfo();
        // With no stored info, there is no selected voice and null is returned.
        if (bean == null) return null;
        return bean.getCurCelebrityAndClone();
    }

    public static void reset() {
        MMKV mmkv = MMKV.mmkvWithID(AI_VOICE_FLOAT_STATE, MMKV.MULTI_PROCESS_MODE);
        // Overwrites the key with an empty bean instead of removing it, so later reads get a bean
        // with no fields set.
        mmkv.encode(KEY_INFO, JSON.toJSONString(new MVGeneratBean()));
    }
}
