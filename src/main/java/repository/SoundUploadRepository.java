/*
 * Uploads a recorded voice with encrypted metadata and loads the first page of voices for a
 * language, keeping each result in a field for the getters. Both network calls invoke the listener
 * on success and on failure. The getters should be read from onFinish or later, since the fields
 * start unset. Before encryption, the upload flags a trial use for non-VIP users under the
 * ad-unlock or free-trial rules.
 */
package repository;

import rxpermissions.RxPermissions;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.OnCompleteListener;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.bean.PostSoundDateBean;
import com.mivivel.voice.net.bean.SoundListBean;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.DesCryptoUtils;

import account.AccountStore;
import params.MultipartBuilder;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public class SoundUploadRepository {

    RxPermissions view;

    int nextId;
    /**
     * Stays -1 until an upload succeeds; a response without an id gives 0 through getIntValue.
     */
    int uploadId = -1;
    String tip;

    List<SoundListBean> soundList;

    RxErrorHandler errorHandler;

    public SoundUploadRepository(Context context, RxPermissions view) {
        //设置异常监听
        errorHandler = RxErrorHandler
                .builder()
                .with(context)
                .responseErrorListener((context1, t) -> {
                    if (t instanceof UnknownHostException) {
                    }

                }).build();

        this.view = view;
    }

    public int getUploadId(){
        return uploadId;
    }

    public String getTip() {
        return tip;
    }

    /**
     * Precondition: loadSoundList has completed. An empty list returns null.
     */
    public List<SoundListBean> getSoundList() {
        if (soundList.size() > 0) {
            return soundList;
        }
        return null;
    }

    public void uploadSound(String path, PostSoundDateBean postSoundDateBean, OnCompleteListener listener) {
        try {
            MultipartBuilder multipartBuilder = new MultipartBuilder();
            multipartBuilder.add("file", new File(path));

            Map<String, Object> result = new HashMap<>();
            int unlockAdsCount = SessionUtils.getFunctionUnlockCount();
            // Sets isTryOnce for non-VIP users whose ad-unlock count is within a non-zero limit;
            // with a limit of 2, counts up to 2 qualify.
            if (!AccountStore.isVip() && ConfigInfo.getInstance().getFunctionAdsNumber() != 0 && unlockAdsCount <= ConfigInfo.getInstance().getFunctionAdsNumber()) {
                postSoundDateBean.setIsTryOnce(true);
            }

            // 免费试音
            if (!AccountStore.isVip() && ConfigInfo.getInstance().getFreeTriallTimes() != 0 && SessionUtils.isFreeTrial()) {
                // An active free trial with a non-zero configured trial count also sets the flag;
                // neither rule clears a flag already set.
                postSoundDateBean.setIsTryOnce(true);
            }

            // The serialized bean goes under a data key, and that map is serialized again before
            // encryption and hex encoding.
            result.put("data", JSON.toJSONString(postSoundDateBean));
            multipartBuilder.add("data", DesCryptoUtils.bytesToHex(DesCryptoUtils.encrypt(JSON.toJSONString(result), DesCryptoUtils.getKey())));
            NetWork.requestFileWithToken(NetWork.SOUNDMODEL_SOUND_UPLOAD, multipartBuilder, new TaskCallback<BaseItem>() {
                @Override
                public void onFailed(Exception e) {
                    listener.onFinish();
                }

                @Override
                public void onSuccess(BaseItem item) {
                    if (item != null && !TextUtils.isEmpty(item.getData())) {
                        JSONObject jsonNode = JSON.parseObject(item.getData());
                        uploadId = jsonNode.getIntValue("id");
                        // Stores the returned id in the session under the fixed code 1001.
                        SessionUtils.updateSoundVoiceId(1001, uploadId);
                    }
                    listener.onFinish();
                }
            });
        } catch (Exception e) {
            // Exceptions from building or encrypting the request are printed and swallowed here.
            e.printStackTrace();
        }
    }

    public void loadSoundList(int language, OnCompleteListener listener) {
        Map<String, Object> soundListMap = new HashMap<>();
        // Only the first page is requested; the id field carries the language argument.
        soundListMap.put("nextId", 0);
        soundListMap.put("id", language);
        NetWork.requestWithToken(NetWork.SOUNDMODEL_SOUND_LIST, JSON.toJSONString(soundListMap), new TaskCallback<BaseItem>() {
            @Override
            public void onFailed(Exception e) {
                // A failed request keeps any earlier list, or leaves an empty one.
                if (soundList == null) {
                    soundList = new ArrayList<>();
                }
                listener.onFinish();
            }


            @Override
            public void onSuccess(BaseItem item) {
                // nextId, tip and the list are updated only when the response carries data.
                if (item != null && !TextUtils.isEmpty(item.getData())) {
                    JSONObject jsonNode = JSON.parseObject(item.getData());
                    soundList = JSON.parseArray(jsonNode.getString("list"), SoundListBean.class);
                    nextId = jsonNode.getIntValue("nextId");
                    tip = jsonNode.getString("tip");
                }

                // Ensures soundList is non-null after any response, so getSoundList cannot throw.
                if (soundList == null) {
                    soundList = new ArrayList<>();
                }
                listener.onFinish();
            }
        });
    }
}
