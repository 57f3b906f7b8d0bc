/*
 * Loads the guide-page purchase items once from the recharge info request and keeps them for later
 * reads. requestGuidePageItems skips the network when a non-empty list is already held; otherwise
 * it parses the reply's useSceneList and originalOrderId, the latter kept in a static field shared
 * by all instances. It calls onFinish on both success and failure, after which callers read
 * getGuidePageItems.
 */
package com.mivivel.voice.business.welcome;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;

import java.util.ArrayList;

public class GuidePagePresenter implements BasePresenter {
    private ArrayList<PurchaseVipItem> useSceneList;
    public static String originalOrderId = "";

    /**
     * Needs a finished requestGuidePageItems first, since the list is null until then; an empty
     * list yields null.
     */
    public ArrayList<PurchaseVipItem> getGuidePageItems() {
        if (useSceneList.size() > 0) {
            return useSceneList;
        }
        return null;
    }

    public void requestGuidePageItems(OnUpdateDataCallback callback1) {
        if (useSceneList != null && useSceneList.size() > 0) {
            callback1.onFinish();
            return;
        }
        NetWork.requestWithToken(NetWork.RECHARGE_INFO, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem data) {
                JSONObject json = JSON.parseObject(data.getData());
                originalOrderId = json.getString("originalOrderId");
                useSceneList = (ArrayList<PurchaseVipItem>) JSON.parseArray(json.getString("useSceneList"), PurchaseVipItem.class);
                // fastjson's parseArray gives null for an absent field, so the list is made empty
                // to keep later reads non-null.
                if (useSceneList == null) {
                    useSceneList = new ArrayList<>();
                }
                callback1.onFinish();
            }

            // On failure callback1 still reports finish, with an empty list if none was loaded.
            @Override
            public void onFailed(Exception exception) {
                if (useSceneList == null) {
                    useSceneList = new ArrayList<>();
                }
                callback1.onFinish();
            }
        });
    }

    /**
     * Forwards completion of the user-info request to the caller's callback.
     */
    public void requestUserInfo(OnUpdateDataCallback callback1) {
        NetWork.requestUserInfo(() -> {
            callback1.onFinish();
        });
    }
}
