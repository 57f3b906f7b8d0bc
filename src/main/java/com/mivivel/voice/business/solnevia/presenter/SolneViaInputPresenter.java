/*
 * Asks for the record-audio permission and reports the outcome through a caller-supplied Message.
 * requestPermission stores the message, resets the one-shot flag and starts the request. The grant
 * and denial callbacks both go through sendMessage, which sets what to 0 for granted or 1 for
 * denied and hands the message to its target. Only one message is held, so any outcome is written
 * into the message of the latest request.
 */
package com.mivivel.voice.business.solnevia.presenter;

import android.Manifest;
import android.content.Context;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.base.Message;
import com.mivivel.voice.utils.PermissionUtil;
import com.mivivel.voice.utils.ToastUtil;

import java.net.UnknownHostException;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

import rxpermissions.RxPermissions;

public class SolneViaInputPresenter implements BasePresenter {
    private RxErrorHandler mErrorHandler;
    private RxPermissions mRxPermissions;
    private boolean isShowTip = false;

    /**
     * This holds the message of the latest request; sendMessage overwrites its what field before
     * dispatching it.
     */
    private Message mCurrentMsg;

    public SolneViaInputPresenter(Context context, RxPermissions rxPermissions) {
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
     * A null message shows the generic error toast, and no permission request is made.
     */
    public void requestPermission(Message msg) {
        if (msg == null) {
            ToastUtil.show(R.string.Oops_something);
            return;
        }
        mCurrentMsg = msg;
        isShowTip = false;
        PermissionUtil.RequestPermission mRequestPermission = new PermissionUtil.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                // isShowTip is reset by each request, so each grant sends what=0 once.
                if (!isShowTip) {
                    isShowTip = true;
                    sendMessage(0);
                }
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                ToastUtil.show(R.string.mine_recode_request_permission);
                // Both denial paths, including "never ask again", send what=1 after the same
                // toast, so the receiver cannot tell them apart.
                sendMessage(1);
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                ToastUtil.show(R.string.mine_recode_request_permission);
                sendMessage(1);
            }
        };
        PermissionUtil.requestPermission(mRequestPermission
                , mRxPermissions, mErrorHandler, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Does nothing when no message is stored. An IllegalArgumentException raised while handing the
     * message to its target is caught and shown as the generic error toast instead of propagating.
     */
    private void sendMessage(int messageWhat) {
        if (mCurrentMsg != null) {
            try {
                mCurrentMsg.what = messageWhat;
                mCurrentMsg.handleMessageToTarget();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                ToastUtil.show(R.string.Oops_something);
            }
        }
    }
}
