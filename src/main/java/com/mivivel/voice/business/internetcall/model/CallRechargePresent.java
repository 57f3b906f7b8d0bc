/*
 * Loads two things for the call recharge screen through token-authenticated requests: the user's
 * remaining VIP call minutes, which are also persisted via PreferencesUtil, and the purchasable
 * items for the given scene types. Each request stores its result in a field and then calls
 * OnUpdateDataCallback.onFinish, after which the getters return the fresh values.
 */
package com.mivivel.voice.business.internetcall.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.business.internetcall.bean.NetPhoneInfoBean;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.bean.UseSceneParam;
import com.mivivel.voice.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class CallRechargePresent implements BasePresenter {

    /**
     * Stays 0 until getPhoneVipInf receives a response.
     */
    private int mPhoneVipTime = 0;
    private ArrayList<PurchaseVipItem> items;

    public int getPhoneVipTime() {
        return mPhoneVipTime;
    }

    public void getPhoneVipInf(OnUpdateDataCallback callback) {
        NetWork.requestWithToken(NetWork.NETPHONE_VIP_INF, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseItem) {
                if (baseItem != null && !TextUtils.isEmpty(baseItem.getData())) {
                    com.alibaba.fastjson.JSONObject json = JSON.parseObject(baseItem.getData());
                    // The minutes come from the consumables field of the "vip_info" object. A
                    // response with data but no such object takes the one-minute fallback below.
                    NetPhoneInfoBean bean = JSON.parseObject(json.getString("vip_info"), NetPhoneInfoBean.class);
                    if (bean != null) {
                        mPhoneVipTime = bean.getConsumables();
                        PreferencesUtil.setCallDurationMinutes(mPhoneVipTime);
                    } else {
                        // no VIP info: fall back to one minute
                        mPhoneVipTime = 1;
                        PreferencesUtil.setCallDurationMinutes(mPhoneVipTime);
                    }
                } else {
                    // no data: fall back to one minute
                    mPhoneVipTime = 1;
                    PreferencesUtil.setCallDurationMinutes(mPhoneVipTime);
                }
                callback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
    }

    //获取商品列表
    public ArrayList<PurchaseVipItem> getPurchaseItems() {
        // Returns null instead of an empty list, so callers test for null to learn that no items
        // are available.
        if (items.size() > 0) {
            return items;
        }
        return null;
    }

    public void requestPurchaseVipItems(List<Integer> types, OnUpdateDataCallback callback) {
        // The request body is this param serialized to JSON: the scene types passed in plus a
        // production type of 0.
        UseSceneParam useSceneParam = new UseSceneParam();
        useSceneParam.setType(types);
        useSceneParam.setProductionType(0);
        NetWork.requestWithToken(NetWork.CONFIG_RECHARGEITEM_SCENE, JSON.toJSONString(useSceneParam), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseItem) {
                com.alibaba.fastjson.JSONObject json = JSON.parseObject(baseItem.getData());
                items = (ArrayList<PurchaseVipItem>) JSON.parseArray(json.getString("rechargeItem"), PurchaseVipItem.class);
                // A missing "rechargeItem" array becomes an empty list, which getPurchaseItems
                // then reports as null.
                if (items == null) {
                    items = new ArrayList<>();
                }
                callback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
    }
}
