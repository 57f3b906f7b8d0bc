/*
 * Keeps two values in separate multi-process MMKV instances: the latest dub generation result, as
 * fastjson text of a DubResultBean, and the user's own voice list. Every method reopens its
 * instance by ID rather than holding a handle. Deleting a voice is read-modify-write: load the
 * list, drop one entry, store the whole list again.
 */
package com.mivivel.voice.business.dub.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.business.dub.bean.DubResultBean;
import com.mivivel.voice.business.solnevia.bean.MyVoiceBean;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/**
 * 配音生成结果信息
 */
public class DubSpUtils {

    /**
     * MMKV instance ID for the generation result; the bean itself is stored under one fixed key
     * inside it.
     */
    public static String DUB_GENERATING_RESUL_INFO = "dub_generating_resul_info";


    /**
     * 重置上下文结果信息
     */
    public static void restDubResultInfo() {
        // Overwrites any earlier result with the JSON of a freshly constructed bean, so readers
        // see default field values.
        MMKV instance = MMKV.mmkvWithID(DUB_GENERATING_RESUL_INFO, MMKV.MULTI_PROCESS_MODE);
        DubResultBean bean = new DubResultBean();
        instance.encode("mmkk_dub_result_details", JSON.toJSONString(bean));
    }


    /**
     * 设置结果信息
     */
    public static void setDubResultInfo(DubResultBean mVoiceBeen) {
        MMKV instance = MMKV.mmkvWithID(DUB_GENERATING_RESUL_INFO, MMKV.MULTI_PROCESS_MODE);
        // A null bean is ignored and the previously stored result stays.
        if (mVoiceBeen != null) {
            instance.encode("mmkk_dub_result_details", JSON.toJSONString(mVoiceBeen));
        }
    }

    /**
     * 获取结果信息
     */
    public static DubResultBean getDubResultInfo() {
        MMKV instance = MMKV.mmkvWithID(DUB_GENERATING_RESUL_INFO, MMKV.MULTI_PROCESS_MODE);
        String prepareTaskId = instance.decodeString("mmkk_dub_result_details", "");
        // Parses whatever text is stored; when nothing was saved, the input is the empty default.
        return JSON.parseObject(prepareTaskId, DubResultBean.class);
    }


    /**
     * MMKV instance ID for the voice list, kept apart from the result store.
     */
    public static String SAVE_DUB_MAGIC_VOICE = "SAVE_DUB_MAGIC_VOICE";




    /**
     * 设置本地配音我的音色列表
     */
    public static void addMyDubVoice(List<MyVoiceBean> voicebean) {
        MMKV instance = MMKV.mmkvWithID(SAVE_DUB_MAGIC_VOICE, MMKV.MULTI_PROCESS_MODE);
        // A null list leaves the stored value untouched; an empty list is written as an empty JSON
        // array.
        if (voicebean != null) {
            instance.encode("mmkk_dub_voice_info_details", JSON.toJSONString(voicebean));
        }
    }




    /**
     * 获取我的音色列表
     */
    public static List<MyVoiceBean> getMyDubVoiceList() {
        List<MyVoiceBean> mMyVoiceBean = new ArrayList<>();

        MMKV instance = MMKV.mmkvWithID(SAVE_DUB_MAGIC_VOICE, MMKV.MULTI_PROCESS_MODE);
        String myVoiceListStr = instance.decodeString("mmkk_dub_voice_info_details", "");
        // With nothing stored, the freshly created empty list is returned instead of parsing.
        if (!TextUtils.isEmpty(myVoiceListStr))
        {
            mMyVoiceBean = JSON.parseArray(myVoiceListStr, MyVoiceBean.class);
        }
        return mMyVoiceBean;
    }


    /**
     * 根据id删除选中的音色
     */
    public static void deleteMyDubVoiceById(int deleteId) {
        List<MyVoiceBean>  mMyVoiceBean = getMyDubVoiceList();

        // Removes only the first voice with that id, then writes the list back even when nothing
        // matched.
        for (int i = 0; i < mMyVoiceBean.size(); i++) {
            int id = mMyVoiceBean.get(i).getId();
            if (id == deleteId) {
                mMyVoiceBean.remove(i);
                break;
            }
        }
        addMyDubVoice(mMyVoiceBean);
    }

}
