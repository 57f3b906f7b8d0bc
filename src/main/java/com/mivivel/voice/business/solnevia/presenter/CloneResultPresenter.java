/*
 * Builds voice-clone feedback records from a generated clone, posts them, and saves a generated
 * clone as a sound style. getNoSatisfy and getSoundFeedbackSatisfy copy the same five fields out
 * of the CloneGeneratBean's two nested beans into a new SoundFeedbackBean. They differ only in the
 * isSatisfy value and the four isWrong flags. The caller then hands the result to postFeedback,
 * which flattens it into a JSON map and sends it with the user token. postNewSoundStyleUpdate is a
 * separate save path that sends the source model's id, title and image with the clone's audio URL,
 * and reports success through the caller's listener; outcomes reach the user only as toasts.
 */
package com.mivivel.voice.business.solnevia.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.business.solnevia.bean.CloneGeneratBean;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.MVSoundListBean;
import com.mivivel.voice.business.solnevia.bean.SoundFeedbackBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.utils.ToastUtil;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

import rxpermissions.RxPermissions;

public class CloneResultPresenter implements BasePresenter {
    private RxErrorHandler mErrorHandler;
    private RxPermissions mRxPermissions;
    private boolean isShowTip = false;
    private String TAG = "测试上传";

    /**
     * The RxPermissions instance is stored as passed, and the context is used only to build the
     * RxErrorHandler.
     */
    public CloneResultPresenter(Context context, RxPermissions rxPermissions) {
        mErrorHandler = RxErrorHandler
                .builder()
                .with(context)
                .responseErrorListener((context1, t) -> {
                    if (t instanceof UnknownHostException){}
                })
                .build();
        mRxPermissions = rxPermissions;
    }

    /**
     * Builds the "not satisfied" record: isSatisfy 0 plus the four isWrong flags exactly as
     * passed, so the caller decides their encoding. cloneGeneratBean and both of its nested beans
     * must be non-null, since each is dereferenced with no check.
     */
    public SoundFeedbackBean getNoSatisfy(CloneGeneratBean cloneGeneratBean,int isWrong1, int isWrong2, int isWrong3, int isWrong4){
        MVSoundListBean mvSoundListBean = cloneGeneratBean.getMvSoundListBean();
        CelebrityAndCloneBean createCloneSoundModelBean = cloneGeneratBean.getCreateCloneSoundModelBean();
        SoundFeedbackBean soundFeedbackBean = new SoundFeedbackBean();
        // orgObsUrl takes the source model's audio and soundUrl takes the generated clone's audio,
        // so the two URLs come from different nested beans and must not be swapped.
        soundFeedbackBean.setOrgObsUrl(createCloneSoundModelBean.getSoundUrl());//上传原声
        soundFeedbackBean.setSoundContext(cloneGeneratBean.getSoundContext());//上传原文字内容（克隆）
        soundFeedbackBean.setSoundUrl(mvSoundListBean.getSoundUrl());//上传克隆的音
        soundFeedbackBean.setSoundStyles(createCloneSoundModelBean.getStyle());//音源ID
        // soundModelChannerId is the generated clone's own id, while soundStyles comes from the
        // source model's style value.
        soundFeedbackBean.setSoundModelChannerId(mvSoundListBean.getId());//音源模型ID
        soundFeedbackBean.setIsSatisfy(0);
        soundFeedbackBean.setIsWrong1(isWrong1);
        soundFeedbackBean.setIsWrong2(isWrong2);
        soundFeedbackBean.setIsWrong3(isWrong3);
        soundFeedbackBean.setIsWrong4(isWrong4);
        return soundFeedbackBean;
    }
    /**
     * Builds the "satisfied" record with the same five copied fields and isSatisfy 1. The isWrong
     * flags are left as the new bean holds them, yet postFeedback still sends them. It has the
     * same non-null requirements as getNoSatisfy.
     */
    public SoundFeedbackBean getSoundFeedbackSatisfy(CloneGeneratBean cloneGeneratBean){

        MVSoundListBean mvSoundListBean = cloneGeneratBean.getMvSoundListBean();
        CelebrityAndCloneBean createCloneSoundModelBean = cloneGeneratBean.getCreateCloneSoundModelBean();
        SoundFeedbackBean soundFeedbackBean = new SoundFeedbackBean();
        soundFeedbackBean.setOrgObsUrl(createCloneSoundModelBean.getSoundUrl());//上传原声
        soundFeedbackBean.setSoundContext(cloneGeneratBean.getSoundContext());//上传原文字内容（克隆）
        soundFeedbackBean.setSoundUrl(mvSoundListBean.getSoundUrl());//上传克隆的音
        soundFeedbackBean.setSoundStyles(createCloneSoundModelBean.getStyle());//音源ID
        soundFeedbackBean.setSoundModelChannerId(mvSoundListBean.getId());//音源模型ID
        soundFeedbackBean.setIsSatisfy(1);
        return soundFeedbackBean;
    }
    /**
     * Sends a bean built by either method above, putting each field under a key equal to its field
     * name, so renaming a key changes the request body the server receives. context is sent too,
     * though neither builder in this class sets it.
     */
    public void postFeedback(SoundFeedbackBean soundFeedbackBean){
        Map<String, Object> map = new HashMap<>();
        map.put("isWrong1",soundFeedbackBean.getIsWrong1());
        map.put("isWrong2",soundFeedbackBean.getIsWrong2());
        map.put("isWrong3",soundFeedbackBean.getIsWrong3());
        map.put("isWrong4",soundFeedbackBean.getIsWrong4());
        map.put("context",soundFeedbackBean.getContext());
        map.put("orgObsUrl",soundFeedbackBean.getOrgObsUrl());
        map.put("soundContext",soundFeedbackBean.getSoundContext());
        map.put("soundUrl",soundFeedbackBean.getSoundUrl());
        map.put("soundStyles",soundFeedbackBean.getSoundStyles());
        map.put("soundModelChannerId",soundFeedbackBean.getSoundModelChannerId());
        map.put("isSatisfy",soundFeedbackBean.getIsSatisfy());
        // On success only a thank-you toast is shown, whatever the response holds; onFailed does
        // nothing, so the caller gets no signal either way.
        NetWork.requestWithToken(NetWork.SOUNDMODEL_FEEDBACK, JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem response) {
                ToastUtil.show(MainApplication.getInstance().getString(R.string.Thank_you_for));
            }

            @Override
            public void onFailed(Exception e) {

            }
        });
    }
    /**
     * Saves the generated clone as a sound style. A null bean returns at once without calling
     * listener, so a caller waiting on onFinish hears nothing; the nested beans themselves are
     * dereferenced without checks.
     */
    public void postNewSoundStyleUpdate(CloneGeneratBean cloneGeneratBean, BasePresenter.OnUpdateDataCallback listener){
        if (cloneGeneratBean==null) return;
        CelebrityAndCloneBean model=cloneGeneratBean.getCreateCloneSoundModelBean();
        MVSoundListBean soundIdBean=cloneGeneratBean.getMvSoundListBean();
        Map<String,Object> mMap=new HashMap<>();
        // id, title and imgUrl identify the source model, while soundUrl is the clone's audio, so
        // the saved style keeps the model's identity with the new audio.
        mMap.put("id", model.getId());
        mMap.put("title", model.getTitle());
        mMap.put("imgUrl", model.getImgUrl());
        mMap.put("status", 1);
        mMap.put("soundUrl", soundIdBean.getSoundUrl());
        // This call goes through OkHttpHelp with a BaseCallback rather than
        // NetWork.requestWithToken, so failures arrive in onError as a code and message pair.
        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_NEW_SOUND_STYLE_UPDATE, JSON.toJSONString(mMap), new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onError(int code, String msg) {
                // The error toast is a fixed English string, and the listener is not called, so
                // the caller's screen stays as it was on failure.
                ToastUtil.show("This clone failed to save");
            }

            @Override
            public void onSuccess(BaseItem t) {
                ToastUtil.show(R.string.clone_has_saved);
                // listener is dereferenced only here, so it must be non-null whenever the request
                // succeeds.
                listener.onFinish();
            }

        }));
    }
}
