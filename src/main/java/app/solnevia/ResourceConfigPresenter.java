/*
 * Loads the resource configuration list from CONFIG_RESOURCECONFIG and can also request the
 * record-audio permission. requestResourceConfig stores the parsed voiceCloneList entries.
 * getResourceConfigs hands them out, with an empty list standing in for null or empty. The
 * permission request writes straight into the given Message: status 0 on grant and 1 on either
 * kind of refusal. Unlike RecordPermissionPresenter, it keeps no stored message and has no
 * once-per-request check.
 */
package app.solnevia;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.Message;
import com.mivivel.voice.base.OnCompleteListener;
import com.mivivel.voice.business.solnevia.bean.ResourceConfigBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.utils.PermissionUtils;

import rxpermissions.RxPermissions;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 说明：资源配置数据请求
 */
public class ResourceConfigPresenter {

    public List<ResourceConfigBean> resourceConfigs;

    public RxPermissions view;
    public RxErrorHandler errorHandler;
    /**
     * Set to true on the first grant and never cleared within this class.
     */
    public boolean permissionGranted = false;

    public ResourceConfigPresenter(Context context, RxPermissions view) {
        this.errorHandler = RxErrorHandler.builder().with(context).responseErrorListener(new ResponseErrorListener() {
            @Override
            public void handleResponseError(Context context, Throwable t) {
                if (t instanceof UnknownHostException) {

                }
            }
        }).build();
        this.view = view;

    }

    /**
     * msg must be non-null, because every callback writes to it. The granted flag only records
     * that a grant happened; it does not stop the message being sent on each grant callback.
     */
    public void requestRecordPermission(Message msg) {
        PermissionUtils.requestPermissions(new PermissionUtils.PermissionCallback() {
            @Override
            public void onAllGranted() {
                if (!isPermissionGranted()) {
                    setPermissionGranted(true);
                }
                msg.status = 0;
                msg.sendToTarget();
            }

            @Override
            public void onDeniedPermissions(List<String> deniedList) {
                // Both refusal callbacks share this toast and status 1.
                ToastUtils.showToastRes(R.string.mine_recode_request_permission);
                msg.status = 1;
                msg.sendToTarget();
            }

            @Override
            public void onNeverAskAgain(List<String> neverAskAgainList) {
                ToastUtils.showToastRes(R.string.mine_recode_request_permission);
                msg.status = 1;
                msg.sendToTarget();
            }
        }, view, errorHandler, Manifest.permission.RECORD_AUDIO);
    }

    private void setPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    private boolean isPermissionGranted() {
        return permissionGranted;
    }

    private void setResourceConfigs(List resourceConfigs) {
        this.resourceConfigs = resourceConfigs;
    }

    /**
     * Returns the stored list itself when it has items; otherwise it returns a new empty list that
     * is not stored.
     */
    public List<ResourceConfigBean> getResourceConfigs() {
        if (this.resourceConfigs != null && this.resourceConfigs.size() > 0) {
            return this.resourceConfigs;
        }
        return new ArrayList<>();
    }

    //获取资源配置
    public void requestResourceConfig(OnCompleteListener listener) {
        NetWork.requestWithToken(NetWork.CONFIG_RESOURCECONFIG, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem t) {
                if (t != null && !TextUtils.isEmpty(t.getData())) {
                    JSONObject jsonNode = JSON.parseObject(t.getData());
                    // Takes only the voiceCloneList array from the data object. A null item or
                    // empty data sets the field to null, which getResourceConfigs reports as an
                    // empty list.
                    setResourceConfigs(JSON.parseArray(jsonNode.getString("voiceCloneList"), ResourceConfigBean.class));
                } else {
                    setResourceConfigs(null);
                }
                listener.onFinish();

            }

            @Override
            public void onFailed(Exception e) {
                // A failure keeps the previous list and still calls the listener. The caller
                // learns that the request ended but not whether it succeeded.
                listener.onFinish();
            }
        });
    }

}
