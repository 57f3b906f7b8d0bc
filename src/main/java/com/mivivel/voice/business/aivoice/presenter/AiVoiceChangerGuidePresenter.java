/*
 * Fetches PurchaseVipItem entries for the AI voice guide page from the recharge-info endpoint's
 * soundModelList key and caches them. It also publishes the response's originalOrderId through a
 * static field. requestGuidePageItems skips the network when a non-empty list is already cached.
 * Both of its callbacks leave the list non-null before calling onFinish.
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

public class AiVoiceChangerGuidePresenter implements BasePresenter {
    /**
     * Static, so the latest value is shared by every instance. It stays unchanged when the
     * response has no parsable data.
     */
    public static String originalOrderId = "";
    private ArrayList<PurchaseVipItem> soundModelList;

    /**
     * 获取数据
     */
    public ArrayList<PurchaseVipItem> getGuidePageItems() {
        // Returns null instead of an empty list, so callers test for null to learn that no entries
        // arrived.
        if (soundModelList.size() > 0)
            return soundModelList;
        return null;
    }

    /**
     * 请求获取购买会员内容信息
     */
    public void requestGuidePageItems(final OnUpdateDataCallback callback) {
        if (soundModelList != null && soundModelList.size() > 0) {
            callback.onFinish();
            return;
        }
        NetWork.requestWithToken(NetWork.RECHARGE_INFO, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                JSONObject jsonObject = result == null ? null : JSON.parseObject(result.getData());
                if (jsonObject == null) {
                    if (soundModelList == null) {
                        soundModelList = new ArrayList<>();
                    }
                    callback.onFinish();
                    return;
                }
                originalOrderId = jsonObject.getString("originalOrderId");
                soundModelList = (ArrayList<PurchaseVipItem>) JSON.parseArray(jsonObject.getString("soundModelList"), PurchaseVipItem.class);
                if (soundModelList == null) {
                    soundModelList = new ArrayList<>();
                }
                callback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                if (soundModelList == null) {
                    soundModelList = new ArrayList<>();
                }
                callback.onFinish();
            }
        });
    }

    /**
     * 请求用户的基本信息
     */
    public void requestUserInfo(final OnUpdateDataCallback callback) {
        // Hands the request to NetWork.requestUserInfo and only forwards its completion to
        // onFinish.
        NetWork.requestUserInfo(() -> callback.onFinish());
    }
}
