/*
 * Loads and caches the list of VIP purchase items, together with an order id, from one tokened
 * request, and forwards user-info refreshes to NetWork. requestGuidePageItems must finish before
 * getPurchaseItemsOrNull is called, because the list is null until the first response or failure.
 */
package repository;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.OnCompleteListener;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;

import java.util.ArrayList;

public class PurchaseRepository {

    /**
     * Static, so the value from the last successful response is shared by every instance.
     */
    public static String originalOrderId = "";
    private ArrayList<PurchaseVipItem> purchaseItems;

    /**
     * Precondition: requestGuidePageItems has completed. An empty list returns null.
     */
    public ArrayList<PurchaseVipItem> getPurchaseItemsOrNull() {
        if (purchaseItems.size() > 0) {
            return purchaseItems;
        }
        return null;
    }

    public void requestGuidePageItems(OnCompleteListener listener) {
        // An already-filled list is reused without a request; an empty one triggers a new fetch.
        if (purchaseItems != null && purchaseItems.size() > 0) {
            listener.onFinish();
        } else {
            NetWork.requestWithToken(NetWork.RECHARGE_INFO, "", new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem item) {
                    JSONObject jsonNode = JSON.parseObject(item.getData());
                    originalOrderId = jsonNode.getString("originalOrderId");
                    purchaseItems = (ArrayList<PurchaseVipItem>) JSON.parseArray(jsonNode.getString("soundModelList"), PurchaseVipItem.class);
                    if (purchaseItems == null) {
                        purchaseItems = new ArrayList<>();
                    }
                    listener.onFinish();
                }

                @Override
                public void onFailed(Exception e) {
                    // A failure keeps any earlier list and otherwise leaves an empty one, so the
                    // next call retries.
                    if (purchaseItems == null) {
                        purchaseItems = new ArrayList<>();
                    }
                    listener.onFinish();
                }
            });
        }
    }

    public void requestUserInfo(OnCompleteListener completeListener) {
        NetWork.requestUserInfo(() -> {
            completeListener.onFinish();
        });
    }
}
