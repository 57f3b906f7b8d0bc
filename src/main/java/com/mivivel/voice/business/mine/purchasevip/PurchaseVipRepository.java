/*
 * Fetches and caches the VIP recharge options. requestPurchaseVipItems calls the server only while
 * the cached list is null or empty, parses the response's "rechargeItem" array into items, stores
 * "originalOrderId" in a static field shared by all instances, then notifies the listener; getItem
 * and getItemList read that cache afterwards.
 */
package com.mivivel.voice.business.mine.purchasevip;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.OnCompleteListener;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;

import java.util.ArrayList;

public class PurchaseVipRepository {
    public static String originalOrderId = "";
    public ArrayList<PurchaseVipItem> items;

    public PurchaseVipItem getItem(int index) {
        // An index past the end gives null; a negative index still reaches ArrayList.get, which
        // throws.
        if (index >= items.size()) {
            return null;
        }

        PurchaseVipItem item = items.get(index);
        return item;
    }

    public ArrayList<PurchaseVipItem> getItemList() {
        // An empty cache yields null rather than an empty list.
        if (items.size() > 0) {
            return items;
        }

        return null;
    }

    public void requestPurchaseVipItems(OnCompleteListener listener) {
        // With a filled cache the listener runs at once, on the calling thread, and no request is
        // made.
        if (items == null || items.size() == 0) {
            NetWork.requestWithToken(NetWork.RECHARGE_INFO, "", new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem item) {
                    JSONObject jsonNode = JSON.parseObject(item.getData());
                    originalOrderId = jsonNode.getString("originalOrderId");
                    items = (ArrayList<PurchaseVipItem>) JSON.parseArray(jsonNode.getString("rechargeItem"), PurchaseVipItem.class);
                    // A missing array leaves an empty list, so the next call requests again.
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    listener.onFinish();
                }

                @Override
                public void onFailed(Exception e) {
                }
            });
        } else {
            listener.onFinish();
        }
    }

    public void requestUserInfo(OnCompleteListener listener) {
        NetWork.requestUserInfo(listener::onFinish);
    }
}
