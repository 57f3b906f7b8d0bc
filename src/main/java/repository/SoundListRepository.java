/*
 * Backs the voice-list screen: it synthesizes text through TtsSynthesizer on an IO thread, uploads
 * a recording with encrypted metadata, and loads the first page of voices for a language. Each
 * operation stores its result in a field and then calls the listener, and the getters read those
 * fields, so they should be called from onFinish or later. Listeners are invoked on failure as
 * well as success; for loadTranslation both paths are moved to the UI thread.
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
import com.mivivel.voice.net.bean.SoundLanBean;
import com.mivivel.voice.net.bean.SoundListBean;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.DesCryptoUtils;
import com.mivivel.voice.utils.TtsSynthesizer;

import account.AccountStore;
import params.MultipartBuilder;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import com.blankj.utilcode.util.ThreadUtils;

public class SoundListRepository {

    RxPermissions view;
    int nextId;
    /**
     * Written on the IO thread by loadTranslation and read through getTextOrEmpty.
     */
    String translatedText;
    /**
     * Stays -1 until an upload succeeds; a response without an id sets 0, since getIntValue
     * defaults to 0.
     */
    int uploadId = -1;
    String tip;
    List<SoundListBean> soundList;

    RxErrorHandler errorHandler;

    public SoundListRepository(Context context, RxPermissions view) {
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

    public void loadTranslation(SoundLanBean soundLanBean, String text, OnCompleteListener listener) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<String>() {

            @Override
            public void onFail(Throwable t) {
                // Failures still finish on the UI thread and leave translatedText as it was.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish();
                    }
                });
            }

            @Override
            public String doInBackground() throws Throwable {
                // Runs off the main thread; the returned string is kept in translatedText before
                // onSuccess fires.
                translatedText = TtsSynthesizer.getInstance().synthesizeToFile(soundLanBean.getLanguage(), text);
                return translatedText;
            }

            @Override
            public void onSuccess(String result) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish();
                    }
                });
            }
        });
    }

    public String getTextOrEmpty() {
        String text = "";
        // Null and empty both yield an empty string, so callers never get null.
        if (!TextUtils.isEmpty(translatedText)) {
            text = translatedText;
        }
        return text;
    }

    public int getUploadId(){
        return uploadId;
    }

    public String getTip() {
        return tip;
    }

    /**
     * Precondition: loadSoundList has completed, since soundList is null before the first
     * response.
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

            int unlockAdsCount = SessionUtils.getFunctionUnlockCount();
            // Non-VIP users get isTryOnce while the ad-unlock count is at or below a non-zero
            // configured limit; with a limit of 3, counts 0 to 3 qualify and 4 does not.
            if (!AccountStore.isVip() && ConfigInfo.getInstance().getFunctionAdsNumber() != 0 && unlockAdsCount <= ConfigInfo.getInstance().getFunctionAdsNumber()) {
                postSoundDateBean.setIsTryOnce(true);
            }

            // 免费试音
            if (!AccountStore.isVip() && ConfigInfo.getInstance().getFreeTriallTimes() != 0 && SessionUtils.isFreeTrial()) {
                // A non-zero configured free-trial count together with an active free trial also
                // sets the flag; neither check ever clears it.
                postSoundDateBean.setIsTryOnce(true);
            }

            Map<String, Object> result = new HashMap<>();
            // The bean is serialized and wrapped under a data key; that map is serialized again,
            // encrypted with the DesCryptoUtils key, and hex-encoded as the data part.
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
                        // Records the new id in the session under the default code.
                        SessionUtils.updateSoundVoiceId(SessionUtils.defaultCode, uploadId);
                    }
                    listener.onFinish();
                }
            });
        } catch (Exception e) {
            // Errors while building the request still finish the listener, so callers are not left
            // waiting.
            listener.onFinish();
            e.printStackTrace();
        }
    }

    public void loadSoundList(int language, OnCompleteListener listener) {
        Map<String, Object> soundListMap = new HashMap<>();
        // Always requests the first page; nextId is stored from the response but not sent back
        // here.
        soundListMap.put("nextId", 0);
        soundListMap.put("id", language);
        NetWork.requestWithToken(NetWork.SOUNDMODEL_SOUND_LIST, JSON.toJSONString(soundListMap), new TaskCallback<BaseItem>() {
            @Override
            public void onFailed(Exception e) {
                // A failure keeps the previous list, or leaves an empty one if none was loaded.
                if (soundList == null) {
                    soundList = new ArrayList<>();
                }
                listener.onFinish();
            }


            @Override
            public void onSuccess(BaseItem item) {
                if (item != null && !TextUtils.isEmpty(item.getData())) {
                    JSONObject jsonNode = JSON.parseObject(item.getData());
                    // A successful response replaces the list, nextId and tip together.
                    soundList = JSON.parseArray(jsonNode.getString("list"), SoundListBean.class);
                    nextId = jsonNode.getIntValue("nextId");
                    tip = jsonNode.getString("tip");
                }

                if (soundList == null) {
                    soundList = new ArrayList<>();
                }
                listener.onFinish();
            }
        });
    }

}
