/*
 * Fetches the recharge guide page's purchase items and an order id from the network and keeps the
 * list in memory for the guide page. Callers run requestGuidePageItems and, once its callback
 * fires, read the list with getGuidePageItems. The list stays null until a request succeeds or
 * fails, so reading it earlier dereferences null.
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

public class UnlockAllFeaturesPresenter implements BasePresenter {
    /**
     * Null until the first request finishes; after that it is never null, though it may be empty.
     */
    private ArrayList<PurchaseVipItem> soundModelList;
    /**
     * Static, so every instance shares it; each successful fetch replaces it with the response's
     * "originalOrderId" field.
     */
    public static String originalOrderId = "";

    public ArrayList<PurchaseVipItem> getGuidePageItems() {
        if (soundModelList.size() > 0) {
            return soundModelList;
        }
        return null;
    }

    public void requestGuidePageItems(final OnUpdateDataCallback callback) {
        // A non-empty cached list skips the network, but an empty one, left by a failure or an
        // empty response, triggers a new request.
        if (soundModelList != null && soundModelList.size() > 0) {
            callback.onFinish();
            return;
        }

        NetWork.requestWithToken(NetWork.RECHARGE_INFO, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {

                JSONObject data = JSON.parseObject(result.getData());
                originalOrderId = data.getString("originalOrderId");
                soundModelList = (ArrayList<PurchaseVipItem>) JSON.parseArray(data.getString("soundModelList"), PurchaseVipItem.class);
                // parseArray yields null when the field is absent, so it is replaced by an empty
                // list.
                if (soundModelList == null) {
                    soundModelList = new ArrayList<>();
                }
                callback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                // A failure keeps any list already loaded, and the callback fires on both paths so
                // the caller can always continue.
                if (soundModelList == null) {
                    soundModelList = new ArrayList<>();
                }
                callback.onFinish();
            }
        });

    }

    public void requestUserInfo(final OnUpdateDataCallback callback) {
        NetWork.requestUserInfo(() -> callback.onFinish());
    }
}
