/*
 * Asks for the record-audio permission and loads the voice clone recording configuration.
 * requestPermission reports its result by setting what on the given Message to 0 when granted or 1
 * when refused, then dispatching it to its target. A grant is reported only once per presenter,
 * guarded by isShowTip. requestResourceConfig caches the parsed voiceCloneList entries, which
 * getResourceConfigList returns, or an empty list when none were loaded.
 */
package com.mivivel.voice.business.solnevia.presenter;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.base.Message;
import com.mivivel.voice.business.solnevia.bean.ResourceConfigBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.PermissionUtil;
import com.mivivel.voice.utils.ToastUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import rxpermissions.RxPermissions;

public class CloneRecordPresenter implements BasePresenter {
    /**
     * Becomes true on the first grant and is never reset, so later grants send no message, while
     * each refusal is still reported.
     */
    private boolean isShowTip = false;
    private RxErrorHandler mErrorHandler;
    private RxPermissions mRxPermissions;
    private List<ResourceConfigBean> resourceConfigBeanList;

    public CloneRecordPresenter(Context context, RxPermissions permission) {
        this.mErrorHandler = RxErrorHandler.builder().with(context).responseErrorListener(new ResponseErrorListener() {
            @Override
            public void handleResponseError(Context context, Throwable t) {
                if (t instanceof UnknownHostException) {

                }
            }
        }).build();
        this.mRxPermissions = permission;
    }

    /**
     * Returns the cached list itself; null or empty gives a new empty list.
     */
    public List<ResourceConfigBean> getResourceConfigList() {
        if (resourceConfigBeanList != null && resourceConfigBeanList.size() > 0) {
            return resourceConfigBeanList;
        }
        return new ArrayList<>();
    }

    /**
     * Whichever callback fires fills and sends the same Message object. Both kinds of refusal,
     * including never-ask-again, send 1 after a toast.
     */
    public void requestPermission(Message msg) {
        PermissionUtil.requestPermission(new PermissionUtil.RequestPermission() {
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

            @Override
            public void onRequestPermissionSuccess() {
                if (!isShowTip) {
                    isShowTip = true;
                    msg.what = 0;
                    msg.handleMessageToTarget();
                }
            }
        }, mRxPermissions, mErrorHandler, Manifest.permission.RECORD_AUDIO);
    }

    // 获取录制配置
    public void requestResourceConfig(OnUpdateDataCallback listener) {
        NetWork.requestWithToken(NetWork.CONFIG_RESOURCECONFIG, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseItem) {
                // With no data the method returns without calling the listener, so a caller
                // waiting on onFinish receives no call in this case.
                if (baseItem == null || TextUtils.isEmpty(baseItem.getData())) {
                    return;
                }
                JSONObject object = JSON.parseObject(baseItem.getData());
                // The list is not reset before parsing, so a failed request keeps the previous
                // config. If voiceCloneList is absent and parseArray yields null,
                // getResourceConfigList reports an empty list.
                resourceConfigBeanList = JSON.parseArray(object.getString("voiceCloneList"), ResourceConfigBean.class);
                listener.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                listener.onFinish();
            }
        });
    }
}
