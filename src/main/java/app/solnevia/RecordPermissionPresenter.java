/*
 * Asks for the record-audio permission and reports the outcome by setting status on a caller's
 * Message and sending it. Status is 0 when the permission is granted and 1 when it is denied or
 * refused for good. requestPermission stores the message and clears the granted flag, and the
 * PermissionUtils callbacks then go through applyMessageStatus. The flag lets only the first grant
 * callback of a request send status 0.
 */
package app.solnevia;

import android.Manifest;
import android.content.Context;

import com.mivivel.voice.R;
import com.mivivel.voice.base.Message;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.utils.PermissionUtils;

import rxpermissions.RxPermissions;

import java.net.UnknownHostException;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

/**
 * 说明：录音权限请求
 */
public class RecordPermissionPresenter {

    /**
     * Holds the message of the latest request, and a new request replaces it. applyMessageStatus
     * does nothing while it is null.
     */
    public Message pendingMessage;
    public RxPermissions view;
    public RxErrorHandler errorHandler;
    public boolean permissionGranted = false;

    public RecordPermissionPresenter(Context context, RxPermissions view) {
        this.errorHandler = RxErrorHandler.builder().with(context).responseErrorListener(new ResponseErrorListener() {
            @Override
            public void handleResponseError(Context context, Throwable t) {
                if (t instanceof UnknownHostException) {

                }
            }
        }).build();
        this.view = view;

    }

    private void setPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    private boolean isPermissionGranted() {
        return permissionGranted;
    }

    /**
     * Writes the status into the stored message and sends it through sendToTarget. An
     * IllegalArgumentException from that is caught and shown as a generic error toast.
     */
    public final void applyMessageStatus(int status) {
        if (pendingMessage == null) return;
        try {
            pendingMessage.status = status;
            pendingMessage.sendToTarget();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            ToastUtils.showToastRes(R.string.Oops_something);
        }

    }


    /**
     * A null message shows the error toast and starts no permission request.
     */
    public void requestPermission(Message item) {
        if (item == null) {
            ToastUtils.showToastRes(R.string.Oops_something);
            return;
        }

        this.pendingMessage = item;
        // Resetting the flag here lets the next grant callback of this request pass the check in
        // onAllGranted.
        setPermissionGranted(false);

        // The view and errorHandler from the constructor are handed to PermissionUtils to run the
        // request.
        PermissionUtils.requestPermissions(new PermissionUtils.PermissionCallback() {
            @Override
            public void onAllGranted() {
                if (!isPermissionGranted()) {
                    setPermissionGranted(true);
                    applyMessageStatus(0);
                }
            }

            @Override
            public void onDeniedPermissions(List<String> deniedList) {
                // Both refusal callbacks show the same toast and send status 1, with no flag
                // check.
                ToastUtils.showToastRes(R.string.mine_recode_request_permission);
                applyMessageStatus(1);
            }

            @Override
            public void onNeverAskAgain(List<String> neverAskAgainList) {
                ToastUtils.showToastRes(R.string.mine_recode_request_permission);
                applyMessageStatus(1);
            }
        }, view, errorHandler, Manifest.permission.RECORD_AUDIO);
    }


}
