package app.solnevia;

import android.content.Context;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.MVGeneratBean;
import com.mivivel.voice.business.solnevia.bean.MVSoundListBean;
import com.mivivel.voice.business.solnevia.bean.SoundFeedbackBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.ToastUtils;

import com.alibaba.fastjson.JSON;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;
import rxpermissions.RxPermissions;

/**
 * Turns a generated voice result into a feedback record and posts it to the feedback endpoint.
 * Both builders copy the source voice URL and style from the current celebrity or clone entry, and
 * the generated sound's URL and id, into a SoundFeedbackBean; they differ only in isSatisfy and
 * the four wrong flags. submitFeedback flattens the bean into a map, serializes it to JSON and
 * sends it through the token-bearing request helper. A successful reply shows a thank-you toast.
 */
public class SoundFeedbackSender {

    public boolean submitted = false;
    public RxPermissions view;
    public RxErrorHandler errorHandler;

    /**
     * Builds an error handler bound to the given context and keeps the permissions object passed
     * in.
     */
    public SoundFeedbackSender(Context context, RxPermissions view) {
        this.errorHandler = RxErrorHandler.builder()
                .with(context)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        boolean unknownHost = t instanceof UnknownHostException;
                    }
                })
                .build();
        this.view = view;
    }

    /**
     * Marks the result unsatisfactory (isSatisfy 0) and stores the four flags exactly as given;
     * for example (1, 0, 0, 1) flags the first and fourth problems. Both the generated sound and
     * the current source entry of bean must be non-null, or the getter calls throw
     * NullPointerException.
     */
    public SoundFeedbackBean buildFeedback(MVGeneratBean bean, int wrong1, int wrong2, int wrong3, int wrong4) {
        MVSoundListBean sound = bean.getMvSoundListBean();
        CelebrityAndCloneBean orgSound = bean.getCurCelebrityAndClone();
        SoundFeedbackBean postBean = new SoundFeedbackBean();
        postBean.setOrgObsUrl(orgSound.getSoundUrl());
        postBean.setSoundUrl(sound.getSoundUrl());
        postBean.setSoundStyles(orgSound.getStyle());
        postBean.setSoundModelChannerId(sound.getId());
        postBean.setIsSatisfy(0);
        postBean.setIsWrong1(wrong1);
        postBean.setIsWrong2(wrong2);
        postBean.setIsWrong3(wrong3);
        postBean.setIsWrong4(wrong4);
        return postBean;
    }

    /**
     * Same copying as buildFeedback but with isSatisfy 1; the four wrong flags are not set here,
     * so they keep whatever SoundFeedbackBean starts with.
     */
    public SoundFeedbackBean buildSatisfiedFeedback(MVGeneratBean bean) {
        MVSoundListBean sound = bean.getMvSoundListBean();
        CelebrityAndCloneBean orgSound = bean.getCurCelebrityAndClone();
        SoundFeedbackBean postBean = new SoundFeedbackBean();
        postBean.setOrgObsUrl(orgSound.getSoundUrl());
        postBean.setSoundUrl(sound.getSoundUrl());
        postBean.setSoundStyles(orgSound.getStyle());
        postBean.setSoundModelChannerId(sound.getId());
        postBean.setIsSatisfy(1);
        return postBean;
    }

    public void submitFeedback(SoundFeedbackBean postBean) {
        // Keys repeat the bean's property names. context and soundContext are sent even though
        // neither builder sets them, so they carry whatever the bean already holds.
        final Map<String, Object> map = new HashMap<>();
        map.put("isWrong1", postBean.getIsWrong1());
        map.put("isWrong2", postBean.getIsWrong2());
        map.put("isWrong3", postBean.getIsWrong3());
        map.put("isWrong4", postBean.getIsWrong4());
        map.put("context", postBean.getContext());
        map.put("orgObsUrl", postBean.getOrgObsUrl());
        map.put("soundContext", postBean.getSoundContext());
        map.put("soundUrl", postBean.getSoundUrl());
        map.put("soundStyles", postBean.getSoundStyles());
        map.put("soundModelChannerId", postBean.getSoundModelChannerId());
        map.put("isSatisfy", postBean.getIsSatisfy());

        // The call is asynchronous: this method returns before the server answers, and the toast
        // comes later from the callback.
        NetWork.requestWithToken(NetWork.SOUNDMODEL_FEEDBACK, JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem bean) {
                // The message text comes from the application instance, not from the context given
                // to the constructor.
                ToastUtils.showMessage(MainApplication.getInstance().getString(R.string.Thank_you_for));
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
    }

}
