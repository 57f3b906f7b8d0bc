/*
 * Fetches the recharge options from the server once, caches them, and stores the returned original
 * order id in a static field shared by all instances. The getters read the cached list, which
 * stays null until the first successful response, so requestPurchaseVipItems has to finish first.
 */
package com.mivivel.voice.business.mine.purchasevip;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;

import java.util.ArrayList;

public class PurchaseVipPresenter implements BasePresenter {

    private ArrayList<PurchaseVipItem> purchaseVipItems;
    public static String originalOrderId = "";

    /**
     * Returns null past the end, but a negative pos still reaches get and throws.
     */
    public PurchaseVipItem getPurchaseVipItem(int pos) {
        if (pos >= purchaseVipItems.size()) {
            return null;
        }
        return purchaseVipItems.get(pos);
    }

    public ArrayList<PurchaseVipItem> getPurchaseVipItems() {
        // An empty list is reported as null.
        if (purchaseVipItems.size() > 0) {
            return purchaseVipItems;
        }
        return null;
    }

    public void requestPurchaseVipItems(OnUpdateDataCallback callback) {
        // A cached non-empty list skips the network. An empty cache requests again.
        if (purchaseVipItems != null && purchaseVipItems.size() > 0){
            callback.onFinish();
            return;
        }
        NetWork.<BaseItem>requestWithToken(NetWork.RECHARGE_INFO, "", new TaskCallback<BaseItem>(){

            @Override
            public void onSuccess(BaseItem resultJson) {
                JSONObject dataJson = JSON.parseObject(resultJson.getData());
                originalOrderId = dataJson.getString("originalOrderId");
                purchaseVipItems = (ArrayList<PurchaseVipItem>) JSON.parseArray(dataJson.getString("rechargeItem"), PurchaseVipItem.class);
                // parseArray yields null when the field is absent, so an empty list is stored
                // instead.
                if (purchaseVipItems == null) purchaseVipItems = new ArrayList<>();
                callback.onFinish();
            }

            // On failure the callback is never called and the cache is unchanged.
            @Override
            public void onFailed(Exception e) {
            }
        });
    }

    public void requestUserInfo(OnUpdateDataCallback callback) {
        NetWork.requestUserInfo(callback::onFinish);
    }
}
