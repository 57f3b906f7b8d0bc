package repository;

import b3.a_2;
import b3.e_2;

import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.OnCompleteListener;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;

import java.util.ArrayList;

public class PurchaseRepository {

    public static String originalOrderId = "";
    private ArrayList<PurchaseVipItem> purchaseItems;

    public ArrayList<PurchaseVipItem> getPurchaseItemsOrNull() {
        if (purchaseItems.size() > 0) {
            return purchaseItems;
        }
        return null;
    }

    public void requestGuidePageItems(OnCompleteListener listener) {
        if (purchaseItems != null && purchaseItems.size() > 0) {
            listener.onFinish();
        } else {
            NetWork.requestWithToken(NetWork.RECHARGE_INFO, "", new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem item) {
                    e_2 jsonNode = a_2.j(item.getData());
                    originalOrderId = jsonNode.v("originalOrderId");
                    purchaseItems = (ArrayList<PurchaseVipItem>) a_2.i(jsonNode.v("soundModelList"), PurchaseVipItem.class);
                    if (purchaseItems == null) {
                        purchaseItems = new ArrayList<>();
                    }
                    listener.onFinish();
                }

                @Override
                public void onFailed(Exception e) {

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
