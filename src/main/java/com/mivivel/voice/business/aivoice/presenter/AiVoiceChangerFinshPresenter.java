/*
 * Checks whether a chosen name is free for a processed recording, and asks for the microphone
 * permission, reporting the result through a Message the caller supplies. The constructor builds
 * an RxErrorHandler bound to the given Context and keeps the RxPermissions instance, and
 * requestPermission passes both to PermissionUtil. A grant delivers the Message with what set to
 * 0, at most once per presenter, while each refusal delivers it with what set to 1.
 */
package com.mivivel.voice.business.aivoice.presenter;

import android.content.Context;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.Message;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.utils.PermissionUtil;
import com.mivivel.voice.utils.ToastUtil;

import java.io.File;
import java.net.UnknownHostException;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import rxpermissions.RxPermissions;
import rxpermissions.RxPermissions;

public class AiVoiceChangerFinshPresenter {
    private RxErrorHandler mErrorHandler;

    /**
     * Set on the first granted callback, so later grants from the same presenter no longer deliver
     * the Message.
     */
    private boolean isShowTip = false;

    private RxPermissions mRxPermissions;

    public AiVoiceChangerFinshPresenter(Context context, RxPermissions rxPermissions) {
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
     * Returns the target path in the process directory, or shows a toast and returns null when
     * that file, or one of the same name in the favorites folder, already exists. For fileName
     * "demo" it checks getProcessDir() + "demo" + the default extension, and the favorites path +
     * "/demo" + the default extension.
     */
    public String confirmRenameFile(String fileName) {
        String newPath = AudioFileManager.getProcessDir() + fileName + AudioFileManager.getDefAudioExtension();
        String favoritesPath = AudioFileManager.getFavoriteFilePath() + "/" + fileName + AudioFileManager.getDefAudioExtension();

        File newFile = new File(newPath);
        File favoritesFile = new File(favoritesPath);

        if (newFile.exists() || favoritesFile.exists()) {
            ToastUtil.show(StringUtils.getString(R.string.toast_rename_same_name));
            return null;
        } else {
            return newPath;
        }
    }


    public void requestPermission(final Message msg) {

        PermissionUtil.requestPermission(new PermissionUtil.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                if (!isShowTip) {
                    isShowTip = true;
                    msg.what = 0;
                    msg.handleMessageToTarget();
                }
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                ToastUtil.show(R.string.mine_recode_request_permission);
                msg.what = 1;
                msg.handleMessageToTarget();
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                ToastUtil.show(R.string.mine_recode_request_permission);
                msg.what = 1;
                msg.handleMessageToTarget();
            }
        }, mRxPermissions, mErrorHandler, "android.permission.RECORD_AUDIO");
    }

}
