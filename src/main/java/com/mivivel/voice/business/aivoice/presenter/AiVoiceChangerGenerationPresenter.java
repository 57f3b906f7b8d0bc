/*
 * Supports the AI voice generation screen: it turns text into an audio file, uploads a recording
 * with its description, and loads the sample list for a voice model. Each operation stores its
 * result in a field and then calls the OnUpdateDataCallback, so callers read the getters after
 * onFinish. The upload can mark the request as a one-time try for non-VIP users under either of
 * two conditions. It sends the description encrypted next to the file.
 */
package com.mivivel.voice.business.aivoice.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.bean.PostSoundDateBean;
import com.mivivel.voice.net.bean.SoundLanBean;
import com.mivivel.voice.net.bean.SoundListBean;
import com.mivivel.voice.utils.DesInfoUtil;
import com.mivivel.voice.utils.PreferencesUtil;
import com.mivivel.voice.utils.SpeechSynthesis;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import rxpermissions.RxPermissions;
import rxpermissions.RxPermissions;
import params.MultipartBuilder;

public class AiVoiceChangerGenerationPresenter implements BasePresenter {

    private RxErrorHandler mErrorHandler;
    private RxPermissions mRxPermissions;
    private List<SoundListBean> soundListBeanList;

    /**
     * mNextId and mTip hold nextId and tip from the last sound list response that carried data. A
     * later empty or failed response leaves their older values in place.
     */
    private int mNextId;
    private String mTip;

    //语音合成文件路径
    private String pathFileSynthesis;

    //上传音色id
    private int soundUploadId = -1;

    public AiVoiceChangerGenerationPresenter(Context context, RxPermissions rxPermissions) {
        this.mErrorHandler = RxErrorHandler.builder()
                .with(context)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, final Throwable t) {
                        boolean isUnknownHost = t instanceof UnknownHostException;
                    }
                }).build();

        mRxPermissions = rxPermissions;
    }


    /**
     * Clears the previous path first, so a failed synthesis leaves it null and
     * getPathFileSynthesis then returns an empty string. The callback runs after synthesisToFile
     * returns or throws one of the two caught exceptions.
     */
    public void SpeechSynthesis(SoundLanBean bean, String text, OnUpdateDataCallback callback) {
        pathFileSynthesis = null;
        try {
            pathFileSynthesis = SpeechSynthesis.getInstance().synthesisToFile(bean.getLanguage(), text);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        callback.onFinish();
    }

    public int getNextId() {
        return mNextId;
    }

    /**
     * Maps both null and empty to "", so callers need only an isEmpty check.
     */
    public String getPathFileSynthesis() {
        if(TextUtils.isEmpty(pathFileSynthesis)) return "";
        return pathFileSynthesis;
    }
    public int getSoundUploadId() {
        return soundUploadId;
    }

    public String getTip() {
        return mTip;
    }

    /**
     * 查询模型音色样本列表
     */
    public List<SoundListBean> getsoundModelList() {
        // Call only after soundModelList has called back, which leaves the field non-null; an
        // empty list is returned as null.
        if (soundListBeanList.size() > 0)
            return soundListBeanList;
        return null;
    }


    /**
     * 上传音频
     */
    public void requestUploadFile(String path, PostSoundDateBean postDateBean, final OnUpdateDataCallback listener) {
        try {
            MultipartBuilder params = new MultipartBuilder();
            final File file = new File(path);
            params.add("file", file);
            Map<String, Object> conMap = new HashMap<>();
            // Counts finished function unlocks. With an ad number of 3, a non-VIP user with a
            // count from 0 to 3 has the upload marked as a try, and a count of 4 does not.
            int playCount = PreferencesUtil.getFunctionUnlockFinishCount();
            if (!AccountManager.isVip() && ConfigInfo.getInstance().getFunctionAdsNumber() != 0 && playCount <= ConfigInfo.getInstance().getFunctionAdsNumber()) {
                postDateBean.setIsTryOnce(true);
            }
            // Apart from the ad rule, a nonzero free-trial count together with the stored trial
            // state also marks a non-VIP upload as a try.
            if (!AccountManager.isVip() && ConfigInfo.getInstance().getFreeTriallTimes() != 0 && PreferencesUtil.getFreeTriallTimesState()) {
                postDateBean.setIsTryOnce(true);
            }
            // The bean's JSON is nested as a string under "data". The whole map is then
            // serialized, encrypted with the DesInfoUtil key and hex-encoded into the second
            // multipart part.
            conMap.put("data", JSON.toJSONString(postDateBean));
            params.add("data", DesInfoUtil.toHexString(DesInfoUtil.encrypt(JSON.toJSONString(conMap), DesInfoUtil.getKey())));
            NetWork.requestFileWithToken(NetWork.SOUNDMODEL_SOUND_UPLOAD, params, new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem result) {
                    if (result != null && !TextUtils.isEmpty(result.getData())) {
                        JSONObject jsonObject = JSON.parseObject(result.getData());
                        // The returned id replaces soundUploadId and is also stored through
                        // PreferencesUtil.restVoiceId under 1001. A response without data keeps
                        // the previous id.
                        soundUploadId = jsonObject.getIntValue("id");
                        PreferencesUtil.restVoiceId(1001, soundUploadId);
                    }
                    listener.onFinish();
                }

                @Override
                public void onFailed(Exception e) {
                    // Failure, here or when building the request throws, resets the id to -1, so
                    // getSoundUploadId does not report an earlier upload's id.
                    soundUploadId = -1;
                    listener.onFinish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            soundUploadId = -1;
            listener.onFinish();
        }
    }

    /**
     * 模型音色类型列表
     */
    public void soundModelList(int id, OnUpdateDataCallback callback) {
        Map<String, Object> conMap = new HashMap<>();
        // Each call sends nextId 0 and replaces the stored list instead of adding to it.
        conMap.put("nextId", 0);
        conMap.put("id", id);

        NetWork.requestWithToken(NetWork.SOUNDMODEL_SOUND_LIST, JSON.toJSONString(conMap), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                if (result != null && !TextUtils.isEmpty(result.getData())) {
                    JSONObject jsonObject = JSON.parseObject(result.getData());
                    soundListBeanList = JSON.parseArray(jsonObject.getString("list"), SoundListBean.class);
                    mNextId = jsonObject.getIntValue("nextId");
                    mTip = jsonObject.getString("tip");
                }
                if (soundListBeanList == null)
                    soundListBeanList = new ArrayList<>();
                callback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                if (soundListBeanList == null)
                    soundListBeanList = new ArrayList<>();
                callback.onFinish();
            }
        });
    }

}
