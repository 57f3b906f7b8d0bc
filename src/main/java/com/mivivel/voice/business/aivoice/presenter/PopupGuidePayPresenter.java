/*
 * Loads PurchaseVipItem entries for the payment guide popup from the recharge-info endpoint's
 * guidePopupList key and caches them. It exposes the response's originalOrderId through its own
 * static field. A non-empty cache answers requestGuidePageItems at once. A completion with no
 * parsed list stores an empty one before onFinish.
 */
package com.mivivel.voice.business.aivoice.presenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;

import java.util.ArrayList;

public class PopupGuidePayPresenter implements BasePresenter {
    public static String originalOrderId = "";
    private ArrayList<PurchaseVipItem> guidePopupList;

    /**
     * 获取数据
     */
    public ArrayList<PurchaseVipItem> getGuidePageItems() {
        // An empty list is returned as null, and the field is set only after requestGuidePageItems
        // has called back.
        if (guidePopupList.size() > 0)
            return guidePopupList;
        return null;
    }

    /**
     * 请求获取购买会员内容信息
     */
    public void requestGuidePageItems(final OnUpdateDataCallback callback) {
        if (guidePopupList != null && guidePopupList.size() > 0) {
            callback.onFinish();
            return;
        }
        NetWork.requestWithToken(NetWork.RECHARGE_INFO, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                JSONObject jsonObject = JSON.parseObject(result.getData());
                // Overwrites the static originalOrderId, which every instance shares, on each
                // successful response.
                originalOrderId = jsonObject.getString("originalOrderId");
                guidePopupList = (ArrayList<PurchaseVipItem>) JSON.parseArray(jsonObject.getString("guidePopupList"), PurchaseVipItem.class);
                if (guidePopupList == null) {
                    guidePopupList = new ArrayList<>();
                }
                callback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                if (guidePopupList == null) {
                    guidePopupList = new ArrayList<>();
                }
                callback.onFinish();
            }
        });
    }

    /**
     * 请求用户的基本信息
     */
    public void requestUserInfo(final OnUpdateDataCallback callback) {
        // Only forwards the completion of NetWork.requestUserInfo to the callback.
        NetWork.requestUserInfo(() -> callback.onFinish());
    }
}
