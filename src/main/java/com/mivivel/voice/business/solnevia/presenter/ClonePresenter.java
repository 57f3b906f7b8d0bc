/*
 * Loads the user's clone packages from the server and asks for one to be deleted by resending it
 * with status 2. newSoundStyle replaces the cached cloneList on each success and calls the
 * listener on success and on failure alike. getAllCloneList then serves that cache, or a new empty
 * list when nothing is loaded. The listener is the caller's signal to read the list again.
 */
package com.mivivel.voice.business.solnevia.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.utils.ToastUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import rxpermissions.RxPermissions;

public class ClonePresenter implements BasePresenter {
    private RxErrorHandler mErrorHandler;
    private RxPermissions mRxPermissions;
    private String TAG = "测试克隆";
    private List<CelebrityAndCloneBean> cloneList;

    public ClonePresenter(Context context, RxPermissions permission) {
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
     * Returns the cached list object itself, so callers share it; a null or empty cache gives a
     * fresh empty list instead.
     */
    public List<CelebrityAndCloneBean> getAllCloneList() {
        if (cloneList != null && cloneList.size() > 0) {
            return cloneList;
        }
        return new ArrayList<>();
    }

    // 查询所有克隆包
    public void newSoundStyle(OnUpdateDataCallback listener) {
        NetWork.requestWithToken(NetWork.NEW_SOUND_STYLE, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseItem) {
                // Reset first, so a response without data or without a cloneList key leaves an
                // empty list rather than the previous results.
                cloneList = new ArrayList<>();
                if (baseItem != null && !TextUtils.isEmpty(baseItem.getData())) {
                    JSONObject object = JSON.parseObject(baseItem.getData());
                    if (object.containsKey("cloneList")) {
                        // If parseArray yields null, getAllCloneList still reports an empty list.
                        cloneList = JSON.parseArray(object.getString("cloneList"), CelebrityAndCloneBean.class);
                    }
                }

                listener.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                // On failure the listener still runs, and the earlier cloneList is kept, so the
                // caller redraws with the previous data.
                listener.onFinish();
            }
        });
    }

    // 删除名人克隆包
    public void postNewSoundStyleUpdate(CelebrityAndCloneBean bean, OnUpdateDataCallback listener) {
        // Resends the bean's id, title and image URL with status 2 to the same update endpoint
        // used for edits. The listener runs only on success, and an error toasts the server
        // message or a fixed fallback text.
        if (bean == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("id", bean.getId());
        map.put("title", bean.getTitle());
        map.put("imgUrl", bean.getImgUrl());
        map.put("status", 2);
        OkHttpHelp.postOkUserHttpForJson(NetWork.SOUNDMODEL_NEW_SOUND_STYLE_UPDATE, JSON.toJSONString(map),
                new BaseCallback(new BaseCallback.BaseInterface() {
                    @Override
                    public void onError(int error, String msg) {
                        ToastUtil.show(!TextUtils.isEmpty(msg) ? msg : "Failed to delete");
                    }

                    @Override
                    public void onSuccess(BaseItem baseItem) {
                        listener.onFinish();
                    }
                }));
    }
}
