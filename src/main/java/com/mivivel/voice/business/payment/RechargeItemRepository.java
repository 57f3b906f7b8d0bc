package com.mivivel.voice.business.payment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.OnCompleteListener;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.bean.UseSceneParam;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 充值项目 请求类
 */
public class RechargeItemRepository {

    /** 充值项目 */
    public ArrayList<PurchaseVipItem> items;

    /**
     * 获取对应充值项目的数据
     *
     * @return PurchaseVipItem 集合
     */
    public ArrayList<PurchaseVipItem> getItems() {
        // Before a successful request, or after one that gave an empty list, null is returned.
        if (items != null && items.size() > 0){
            return items;
        }
        return null;
    }

    /**
     * 请求数据
     *
     * @param taskCallback 任务回调函数
     */
    public void requestItems(List<Integer> type, final OnCompleteListener taskCallback){

        UseSceneParam useSceneParam = new UseSceneParam();
        useSceneParam.setType(type);
        // The scene types are serialized into the request body.
        NetWork.requestWithToken(NetWork.CONFIG_RECHARGEITEM_SCENE, JSON.toJSONString(useSceneParam), new TaskCallback<BaseItem>(){

            @Override
            public void onSuccess(BaseItem data) {
                JSONObject node = JSON.parseObject(data.getData());
                items = (ArrayList<PurchaseVipItem>) JSON.parseArray(node.getString("rechargeItem"), PurchaseVipItem.class);
                // A null parse result becomes an empty list, so getItems works after any
                // successful response.
                if (items == null) {
                    items = new ArrayList<>();
                }
                taskCallback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                // A failed request leaves items unchanged, and taskCallback is notified too.
                taskCallback.onFinish();
            }
        });
    }
}
