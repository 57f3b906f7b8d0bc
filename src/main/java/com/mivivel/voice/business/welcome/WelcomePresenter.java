/*
 * Fetches and caches the purchase items for the welcome screen. requestGuidePageItems calls back
 * at once when a non-empty list is already cached; otherwise it requests RECHARGE_INFO, stores
 * originalOrderId in a static field and parses useSceneList. On both success and failure the list
 * is non-null before listener.onFinish runs. getUsableScenes then returns that list, or null when
 * it is empty, so it is meant to be read inside or after that callback. requestUserInfo only
 * forwards a listener to NetWork.
 */
package com.mivivel.voice.business.welcome;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.OnCompleteListener;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;

import java.util.ArrayList;

public class WelcomePresenter {

    /**
     * Null until the first response or failure.
     */
    public ArrayList<PurchaseVipItem> useSceneList;
    /**
     * Static, so it is shared by every presenter and overwritten by each successful response.
     */
    public static String originalOrderId = "";
    public ArrayList<PurchaseVipItem> getUsableScenes() {
        if (useSceneList.size() > 0) {
            return useSceneList;
        } else {
            return null;
        }

    }

    public void requestUserInfo(OnCompleteListener listener) {
        // The method reference turns the listener into NetWork's callback.
        NetWork.requestUserInfo(listener::onFinish);
    }

    public void requestGuidePageItems(OnCompleteListener listener) {
        // An empty cached list counts as missing and triggers a new request.
        if (useSceneList != null && useSceneList.size() > 0) {
            listener.onFinish();
        } else {
            NetWork.requestWithToken(NetWork.RECHARGE_INFO, "", new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem result) {
                    JSONObject jsonNode = JSON.parseObject(result.getData());
                    originalOrderId = jsonNode.getString("originalOrderId");
                    useSceneList = (ArrayList<PurchaseVipItem>) JSON.parseArray(jsonNode.getString("useSceneList"), PurchaseVipItem.class);
                    // When useSceneList is absent, the parse gives null, so an empty list is
                    // stored instead.
                    if (useSceneList == null) useSceneList = new ArrayList<PurchaseVipItem>();
                    listener.onFinish();
                }

                @Override
                public void onFailed(Exception e) {
                    if (useSceneList == null) useSceneList = new ArrayList<PurchaseVipItem>();
                    listener.onFinish();
                }
            });
        }
    }

}
