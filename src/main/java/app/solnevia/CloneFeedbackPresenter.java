/*
 * Builds feedback records for a generated clone voice and sends them, and saves a generated clone
 * to the user's voices. Both builders read the same two beans from a CloneGeneratBean. The clone
 * model supplies the original sound URL and the style, and the generated sound supplies the result
 * URL and its id. submitFeedback flattens a SoundFeedbackBean into a JSON map and posts it.
 * saveClone posts status 1 to the same update endpoint that CloneStylePresenter uses with status 2
 * for deletion.
 */
package app.solnevia;

import android.content.Context;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.OnCompleteListener;
import com.mivivel.voice.business.solnevia.bean.CloneGeneratBean;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.MVSoundListBean;
import com.mivivel.voice.business.solnevia.bean.SoundFeedbackBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.utils.ToastUtils;

import rxpermissions.RxPermissions;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;
import com.alibaba.fastjson.JSON;

/**
 * 说明：克隆音色反馈与保存
 */
public class CloneFeedbackPresenter {

    public boolean pending;
    public RxPermissions view;
    public RxErrorHandler errorHandler;

    public CloneFeedbackPresenter(Context context, RxPermissions view) {
        this.errorHandler = RxErrorHandler.builder().with(context).responseErrorListener(new ResponseErrorListener() {
            @Override
            public void handleResponseError(Context context, Throwable t) {
                if (t instanceof UnknownHostException) {

                }
            }
        }).build();
        this.view = view;

    }

    public String feedbackLabel = "测试上传";

    /**
     * Marks the result unsatisfied with isSatisfy 0 and stores the four isWrong flags exactly as
     * given. The item, its clone model and its generated sound must all be non-null, because each
     * is dereferenced without a check.
     */
    public SoundFeedbackBean buildWrongFeedback(CloneGeneratBean item, int isWrong1, int isWrong2, int isWrong3, int isWrong4) {
        MVSoundListBean mvSoundListBean = item.getMvSoundListBean();
        CelebrityAndCloneBean createCloneSoundModelBean = item.getCreateCloneSoundModelBean();
        SoundFeedbackBean soundFeedbackBean = new SoundFeedbackBean();

        soundFeedbackBean.setOrgObsUrl(createCloneSoundModelBean.getSoundUrl());
        soundFeedbackBean.setSoundContext(item.getSoundContext());
        soundFeedbackBean.setSoundUrl(mvSoundListBean.getSoundUrl());
        soundFeedbackBean.setSoundStyles(createCloneSoundModelBean.getStyle());
        soundFeedbackBean.setSoundModelChannerId(mvSoundListBean.getId());
        soundFeedbackBean.setIsSatisfy(0);
        soundFeedbackBean.setIsWrong1(isWrong1);
        soundFeedbackBean.setIsWrong2(isWrong2);
        soundFeedbackBean.setIsWrong3(isWrong3);
        soundFeedbackBean.setIsWrong4(isWrong4);
        return soundFeedbackBean;
    }


    /**
     * Fills the same fields as buildWrongFeedback but with isSatisfy 1. The isWrong fields are not
     * set here, so they keep whatever SoundFeedbackBean holds by default.
     */
    public SoundFeedbackBean buildSatisfiedFeedback(CloneGeneratBean item) {
        MVSoundListBean mvSoundListBean = item.getMvSoundListBean();
        CelebrityAndCloneBean createCloneSoundModelBean = item.getCreateCloneSoundModelBean();
        SoundFeedbackBean soundFeedbackBean = new SoundFeedbackBean();

        soundFeedbackBean.setOrgObsUrl(createCloneSoundModelBean.getSoundUrl());
        soundFeedbackBean.setSoundContext(item.getSoundContext());
        soundFeedbackBean.setSoundUrl(mvSoundListBean.getSoundUrl());
        soundFeedbackBean.setSoundStyles(createCloneSoundModelBean.getStyle());
        soundFeedbackBean.setSoundModelChannerId(mvSoundListBean.getId());
        soundFeedbackBean.setIsSatisfy(1);
        return soundFeedbackBean;
    }


    public void submitFeedback(SoundFeedbackBean item) {
        // The keys mirror the bean's getters one to one, including context, which neither builder
        // here fills. The map is serialized with fastjson and sent as the request body.
        Map map = new HashMap<>();
        map.put("isWrong1", item.getIsWrong1());
        map.put("isWrong2", item.getIsWrong2());
        map.put("isWrong3", item.getIsWrong3());
        map.put("isWrong4", item.getIsWrong4());
        map.put("context", item.getContext());
        map.put("orgObsUrl", item.getOrgObsUrl());
        map.put("soundContext", item.getSoundContext());
        map.put("soundUrl", item.getSoundUrl());
        map.put("soundStyles", item.getSoundStyles());
        map.put("soundModelChannerId", item.getSoundModelChannerId());
        map.put("isSatisfy", item.getIsSatisfy());
        // Success shows the thank-you toast. onFailed is empty, so a failed send gives the user no
        // sign.
        NetWork.requestWithToken(NetWork.SOUNDMODEL_FEEDBACK, JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem t) {
                ToastUtils.showMessage(MainApplication.getApp().getString(R.string.Thank_you_for));
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
    }


    public void saveClone(CloneGeneratBean item, OnCompleteListener listener) {
        // A null item returns without calling the listener, so a caller waiting on onFinish gets
        // no signal.
        if (item == null) {
            return;
        }

        CelebrityAndCloneBean cloneModel = item.getCreateCloneSoundModelBean();
        MVSoundListBean mvSoundModel = item.getMvSoundListBean();
        Map map = new HashMap<>();
        // id, title and imgUrl come from the clone model, and soundUrl comes from the generated
        // sound, so the saved clone takes the generated audio. Status 1 is sent for this save,
        // against 2 in deleteClone.
        map.put("id", cloneModel.getId());
        map.put("title", cloneModel.getTitle());
        map.put("imgUrl", cloneModel.getImgUrl());
        map.put("status", 1);
        map.put("soundUrl", mvSoundModel.getSoundUrl());

        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_NEW_SOUND_STYLE_UPDATE, JSON.toJSONString(map), new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onSuccess(BaseItem t) {
                // The listener runs only on success. onError shows a fixed message and never calls
                // it.
                ToastUtils.showToastRes(R.string.clone_has_saved);
                listener.onFinish();
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtils.showMessage("This clone failed to save");
            }
        }));
    }


}
