/*
 * Fetches the user's internet-call recharge and usage history with a token-authenticated request.
 * The parsed records are kept for getRecords, and completion is signalled through
 * OnUpdateDataCallback.
 */
package com.mivivel.voice.business.internetcall.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.business.internetcall.bean.CallRechargeDetailsBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;

import java.util.ArrayList;
import java.util.List;

public class CallRechargeDetailsPresent implements BasePresenter {
    /**
     * Starts empty, so calling getRecords before any response returns an empty list rather than
     * null.
     */
    private List<CallRechargeDetailsBean> records = new ArrayList<>();

    public List<CallRechargeDetailsBean> getRecords() {
        return records;
    }


    public void requestNetPhoneRecord(OnUpdateDataCallback callback) {
        NetWork.requestWithToken(NetWork.NETPHONE_RECORD, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseItem) {
                // Reset first, so a response without data or without a "list" array leaves an
                // empty list instead of the previous records.
                records = new ArrayList<>();
                if (baseItem != null && !TextUtils.isEmpty(baseItem.getData())) {
                    com.alibaba.fastjson.JSONObject json = JSON.parseObject(baseItem.getData());
                    if (json != null) {
                        List<CallRechargeDetailsBean> list = JSON.parseArray(json.getString("list"), CallRechargeDetailsBean.class);
                        if (list != null) {
                            records = list;
                        }
                    }
                }
                callback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                // Finishing on failure too lets the caller stop waiting. The records then keep
                // whatever the last success stored.
                callback.onFinish();
            }
        });
    }
}
