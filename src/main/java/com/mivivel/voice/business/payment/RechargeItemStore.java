/*
 * Loads the recharge items for a list of scene types and keeps them for later reads.
 * loadRechargeItems posts the types, fills rechargeItems from the response's "rechargeItem" array,
 * and falls back to an empty list when that array is missing or the request fails. It then
 * notifies the listener, after which getRechargeItemsOrNull can be read.
 */
package com.mivivel.voice.business.payment;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.OnCompleteListener;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.bean.UseSceneParam;

import java.util.ArrayList;
import java.util.List;

public class RechargeItemStore {

    public boolean loaded = false;
    public ArrayList<PurchaseVipItem> rechargeItems;

    /**
     * Returns null for an empty list; rechargeItems is null until a load has completed, so call
     * this only after the load listener has fired.
     */
    public ArrayList<PurchaseVipItem> getRechargeItemsOrNull(){
        if(rechargeItems.size()>0){
            return rechargeItems;
        }
        else {
            return null;
        }
    }

    public void loadRechargeItems(List<Integer> types, final OnCompleteListener listener){
        UseSceneParam useSceneParam = new UseSceneParam();
        useSceneParam.setType(types);
        NetWork.requestWithToken(NetWork.CONFIG_RECHARGEITEM_SCENE, JSON.toJSONString(useSceneParam), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                JSONObject jsonNode = JSON.parseObject(result.getData());
                // A missing "rechargeItem" key makes parseArray return null, which the next check
                // replaces with an empty list.
                rechargeItems = (ArrayList<PurchaseVipItem>) JSON.parseArray(jsonNode.getString("rechargeItem"), PurchaseVipItem.class);
                if(rechargeItems == null){
                    rechargeItems = new ArrayList<>();
                }
                listener.onFinish();
            }

            @Override
            public void onFailed(Exception exception) {
                // After a failed reload, any list from an earlier successful load is kept.
                if(rechargeItems == null){
                    rechargeItems = new ArrayList<>();
                }
                listener.onFinish();
            }
        });
    }

    public void requestUserInfo(OnCompleteListener onCompleteListener){
        // Forwards to NetWork.requestUserInfo and calls onFinish once it completes.
        NetWork.requestUserInfo(onCompleteListener::onFinish);
    }

}
