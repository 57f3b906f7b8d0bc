/*
 * Builds voice-feedback records from a generated result, sends them to the server, and checks a
 * proposed file name for clashes. getNoSatisfy and getSoundFeedbackSatisfy fill a
 * SoundFeedbackBean from the same two parts of an MVGeneratBean. The original sound URL and style
 * come from the current celebrity/clone bean, and the generated sound URL and id come from the
 * sound list bean. The two differ only in isSatisfy (0 plus four caller-supplied flags, versus 1).
 * postFeedback turns any such bean into a JSON map and posts it with the user token.
 */
package com.mivivel.voice.business.solnevia.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.MVGeneratBean;
import com.mivivel.voice.business.solnevia.bean.MVSoundListBean;
import com.mivivel.voice.business.solnevia.bean.SoundFeedbackBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.ToastUtil;

import java.io.File;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import rxpermissions.RxPermissions;
import com.blankj.utilcode.util.StringUtils;

public class SolneViaResultPresenter {
    private RxPermissions mRxPermissions;
    private RxErrorHandler mErrorHandler;
    private boolean isShowTip = false;

    public SolneViaResultPresenter(Context context, RxPermissions permission) {
        mErrorHandler = RxErrorHandler.builder().with(context)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable throwable) {
                        if (throwable instanceof UnknownHostException)
                            return;
                    }
                })
                .build();
        mRxPermissions = permission;
    }


    /**
     * 确定重命名文件
     */
    public String confirmRenameFile(String newName) {
        // 如果非同名
        String processPath = AudioFileManager.getProcessDir() + newName + AudioFileManager.getDefAudioExtension();
        // Unlike processPath, this path puts an explicit "/" between the directory and the name,
        // while processPath appends the name directly to getProcessDir().
        String finishPath = AudioFileManager.getFavoriteFilePath() + "/" + newName + AudioFileManager.getDefAudioExtension();
        File processFile = new File(processPath);
        File finishFile = new File(finishPath);
        // A clash in either folder blocks the rename, so a name is usable only if it is free in
        // both. For example, newName "a" with an existing favorites file "a" plus the default
        // extension shows the toast and returns null. Callers must read null as "rename refused"
        // and a non-null value as the target path in the processing folder.
        if (processFile.exists() || finishFile.exists()) {
            // 同名提示，不重命名
            ToastUtil.show(StringUtils.getString(R.string.toast_rename_same_name));
            return null;
        } else {
            return processPath;
        }
    }

    /**
     * Both getMvSoundListBean() and getCurCelebrityAndClone() must be non-null, since their
     * getters are called without checks. w1 to w4 are copied unchanged into isWrong1 to isWrong4,
     * so their meaning and range are set by the caller.
     */
    public SoundFeedbackBean getNoSatisfy(MVGeneratBean solneViaGeneratBean, int w1, int w2, int w3, int w4) {
        MVSoundListBean mvSoundListBean = solneViaGeneratBean.getMvSoundListBean();
        CelebrityAndCloneBean cleanSound = solneViaGeneratBean.getCurCelebrityAndClone();

        // 构建数据对象
        SoundFeedbackBean soundFeedbackBean = new SoundFeedbackBean();
        soundFeedbackBean.setOrgObsUrl(cleanSound.getSoundUrl());
        soundFeedbackBean.setSoundUrl(mvSoundListBean.getSoundUrl());
        soundFeedbackBean.setSoundStyles(cleanSound.getStyle());
        soundFeedbackBean.setSoundModelChannerId(mvSoundListBean.getId());
        soundFeedbackBean.setIsSatisfy(0);
        soundFeedbackBean.setIsWrong1(w1);
        soundFeedbackBean.setIsWrong2(w2);
        soundFeedbackBean.setIsWrong3(w3);
        soundFeedbackBean.setIsWrong4(w4);
        return soundFeedbackBean;
    }

    /**
     * Same mapping as getNoSatisfy, but with isSatisfy 1, and the isWrong fields are left at
     * whatever a new SoundFeedbackBean holds.
     */
    public SoundFeedbackBean getSoundFeedbackSatisfy(MVGeneratBean solneViaGeneratBean) {
        // 获取数据
        MVSoundListBean mvSoundListBean = solneViaGeneratBean.getMvSoundListBean();
        CelebrityAndCloneBean cleanSound = solneViaGeneratBean.getCurCelebrityAndClone();

        // 构建数据对象
        SoundFeedbackBean soundFeedbackBean = new SoundFeedbackBean();
        soundFeedbackBean.setOrgObsUrl(cleanSound.getSoundUrl());
        soundFeedbackBean.setSoundUrl(mvSoundListBean.getSoundUrl());
        soundFeedbackBean.setSoundStyles(cleanSound.getStyle());
        soundFeedbackBean.setSoundModelChannerId(mvSoundListBean.getId());
        soundFeedbackBean.setIsSatisfy(1);
        return soundFeedbackBean;
    }

    /**
     * The map keys are the field names sent to SOUNDMODEL_FEEDBACK. context and soundContext are
     * copied too, although neither builder above sets them, so they carry whatever the bean holds.
     */
    public void postFeedback(SoundFeedbackBean soundFeedbackBean) {
        Map<String, Object> params = new HashMap<>();
        params.put("isWrong1", soundFeedbackBean.getIsWrong1());
        params.put("isWrong2", soundFeedbackBean.getIsWrong2());
        params.put("isWrong3", soundFeedbackBean.getIsWrong3());
        params.put("isWrong4", soundFeedbackBean.getIsWrong4());
        params.put("context", soundFeedbackBean.getContext());
        params.put("orgObsUrl", soundFeedbackBean.getOrgObsUrl());
        params.put("soundContext", soundFeedbackBean.getSoundContext());
        params.put("soundUrl", soundFeedbackBean.getSoundUrl());
        params.put("soundStyles", soundFeedbackBean.getSoundStyles());
        params.put("soundModelChannerId", soundFeedbackBean.getSoundModelChannerId());
        params.put("isSatisfy", soundFeedbackBean.getIsSatisfy());
        String postData = JSON.toJSONString(params);
        // 添加反馈
        NetWork.requestWithToken(NetWork.SOUNDMODEL_FEEDBACK, postData, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                // The thank-you toast is the only visible result, and it appears only when the
                // request succeeds.
                ToastUtil.show(MainApplication.getInstance().getString(R.string.Thank_you_for));
            }

            @Override
            public void onFailed(Exception e) {

            }
        });
    }
}
