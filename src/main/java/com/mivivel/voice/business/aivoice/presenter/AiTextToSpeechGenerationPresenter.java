/*
 * Runs text-to-speech generation: synthesising text to a local audio file on an IO thread,
 * uploading a file with an encrypted JSON payload, and fetching a sound model list. Each operation
 * stores its outcome in fields and then calls the listener's onFinish with no arguments. Callers
 * read the results afterwards through getPathFileSynthesis, getSoundUploadId, getsoundModelList,
 * getNextId and getTip. Each shown callback, success or failure, ends in onFinish, so those
 * getters are the only way to tell what happened.
 */
package com.mivivel.voice.business.aivoice.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ThreadUtils;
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

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import params.MultipartBuilder;
import rxpermissions.RxPermissions;

public class AiTextToSpeechGenerationPresenter implements BasePresenter {
    private String pathFileSynthesis;
    /**
     * -1 means no upload id: it starts there and is reset to it after a failed upload or an
     * exception.
     */
    private int soundUploadId = -1;
    private RxPermissions mRxPermissions;
    private RxErrorHandler mErrorHandler;

    public AiTextToSpeechGenerationPresenter(Context mContext,RxPermissions mRxPermissions) {
        mErrorHandler = RxErrorHandler
                .builder()
                .with(mContext)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        if (t instanceof UnknownHostException) {

                        }
                    }
                })
                .build();
        this.mRxPermissions = mRxPermissions;
    }

    /**
     * 语音合成
     */
    public void SpeechSynthesis(SoundLanBean curSoundLanBean, String inputText, OnUpdateDataCallback listener) {
        // The path is stored in pathFileSynthesis on the IO thread before the UI-thread callback
        // runs, so the listener can read it through getPathFileSynthesis.
        ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
            @Override
            public String doInBackground() throws Throwable {

                pathFileSynthesis = SpeechSynthesis.getInstance().synthesisToFile(curSoundLanBean.getLanguage(), inputText);

                return pathFileSynthesis;
            }

            @Override
            public void onSuccess(String result) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    public void run() {
                        listener.onFinish();
                    }
                });
            }

            // Cancellation also reports finish, without clearing pathFileSynthesis.
            @Override
            public void onCancel() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    public void run() {
                        listener.onFinish();
                    }
                });
            }

            @Override
            public void onFail(Throwable t) {
                // Cleared so getPathFileSynthesis returns an empty string after a failed
                // synthesis.
                pathFileSynthesis = null;
                ThreadUtils.runOnUiThread(new Runnable() {
                    public void run() {
                        listener.onFinish();
                    }
                });
            }
        });

    }

    /**
     * Returns "" rather than null when the path is unset or was cleared by a failure.
     */
    public String getPathFileSynthesis() {
        if(TextUtils.isEmpty(pathFileSynthesis))
            return "";
        return pathFileSynthesis;
    }

    public int getSoundUploadId(){
        return soundUploadId;
    }

    /**
     * Sends a multipart request with the audio file under "file" and the encrypted payload under
     * "data"; a successful response's id goes to soundUploadId and to preferences.
     */
    public void requestUploadFile(String pathFileSynthesis, PostSoundDateBean postSoundDateBean, final OnUpdateDataCallback listener) {
        try {
            MultipartBuilder build = new MultipartBuilder();
            File newFile = new File(pathFileSynthesis);
            build.add("file", newFile);
            //编辑次，免费1次逻辑
            int functionCount = PreferencesUtil.getFunctionUnlockFinishCount();
            // For non-VIP users the request is marked as a try when the configured count is
            // non-zero and the finished count has not passed it; with a count of 1, finished
            // counts 0 and 1 mark it, 2 does not.
            if(!AccountManager.isVip()){
                if(ConfigInfo.getInstance().getFunctionAdsNumber()!=0 && functionCount<=ConfigInfo.getInstance().getFunctionAdsNumber()){
                    postSoundDateBean.setIsTryOnce(true);
                }
            }
            //免费体验逻辑
            if(!AccountManager.isVip()){
                // Independently, a non-VIP user with free trials configured and the free-trial
                // flag set is also marked; either rule alone is enough.
                if(ConfigInfo.getInstance().getFreeTriallTimes()!=0 && PreferencesUtil.getFreeTriallTimesState()){
                    postSoundDateBean.setIsTryOnce(true);
                }
            }
            // The bean is serialised to JSON, placed as the value of a "data" key, serialised
            // again, then encrypted with DesInfoUtil's key and hex-encoded.
            Map map = new HashMap();
            map.put("data", JSON.toJSONString(postSoundDateBean));
            //参数加密
            String jsonData = JSON.toJSONString(map);
            String signature = DesInfoUtil.toHexString(DesInfoUtil.encrypt(jsonData,DesInfoUtil.getKey()));
            build.add("data",signature);
            NetWork.requestFileWithToken(NetWork.SOUNDMODEL_SOUND_UPLOAD, build, new TaskCallback<BaseItem>() {

                @Override
                public void onSuccess(BaseItem data) {
                    // A success with empty data leaves soundUploadId unchanged; only failure or an
                    // exception resets it to -1.
                    if (data != null && !TextUtils.isEmpty(data.getData())) {
                        JSONObject jsonObject = JSON.parseObject(data.getData());
                        soundUploadId = jsonObject.getIntValue("id");
                        // The id is also saved under the ai_activity_1002 preference key.
                        PreferencesUtil.restVoiceId(PreferencesUtil.ai_activity_1002,soundUploadId);
                    }
                    listener.onFinish();
                }

                @Override
                public void onFailed(Exception ex) {
                    soundUploadId = -1;
                    listener.onFinish();
                }
            });

        } catch (Exception e) {
            // Any exception while building the request resets the id and still reports finish.
            soundUploadId = -1;
            listener.onFinish();
            e.printStackTrace();
        }
    }

    /**
     * Null until soundModelList has finished once; call that and wait for onFinish before
     * getsoundModelList.
     */
    private List<SoundListBean> soundListBeanList;

    /**
     * Returns null rather than an empty list when the last load produced no items.
     */
    public List<SoundListBean> getsoundModelList() {
        if (soundListBeanList.size() > 0) {
            return soundListBeanList;
        } else {
            return null;
        }
    }

    private int mNextId;

    public int getNextId() {
        return mNextId;
    }

    private String mTip;

    public String getTip() {
        return mTip;
    }

    /**
     * Always sends nextId 0; the response's nextId and tip are kept for getNextId and getTip.
     */
    public void soundModelList(int id, final OnUpdateDataCallback listener) {
        Map hashMap = new HashMap();
        hashMap.put("nextId", 0);
        hashMap.put("id", id);
        NetWork.requestWithToken(NetWork.SOUNDMODEL_SOUND_LIST, JSON.toJSONString(hashMap), new TaskCallback<BaseItem>() {

            @Override
            public void onSuccess(BaseItem data) {
                if (data != null && !TextUtils.isEmpty(data.getData())) {
                    JSONObject jsonObject = JSON.parseObject(data.getData());
                    List<SoundListBean> list = JSON.parseArray(jsonObject.getString("list"), SoundListBean.class);
                    soundListBeanList = list;
                    mNextId = jsonObject.getIntValue("nextId");
                    mTip = jsonObject.getString("tip");
                }
                // An empty response keeps any earlier list, and an unparseable list value becomes
                // an empty list here.
                if (soundListBeanList == null) {
                    soundListBeanList = new ArrayList<>();
                }
                listener.onFinish();
            }

            @Override
            public void onFailed(Exception ex) {
                // A failure never clears an earlier list, so the getter may still return items
                // from a previous load.
                if (soundListBeanList == null) {
                    soundListBeanList = new ArrayList<>();
                }
                listener.onFinish();
            }
        });
    }

}
