/*
 * Fetches two lists over the authenticated network API, the consumable items and the purchase VIP
 * items, and caches each one in a field. Each request notifies an OnUpdateDataCallback when it
 * ends. The getters return the cached list, or a new empty list when nothing has been loaded.
 * request always fetches again, whereas requestPurchaseVipItems skips the network when a non-empty
 * list is already cached. A static helper maps self-made items into the item type used for the
 * consumable list.
 */
package com.mivivel.voice.business.soundboard.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.business.selfmade.bean.SelfMadeItem;
import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;

import java.util.ArrayList;
import java.util.List;
import com.blankj.utilcode.util.LogUtils;

public class SoundBoardPresenter implements BasePresenter {

    private Context mContext;

    private List<IxmeLinAnchorItem> soundBoardPackItemList;
    private List<PurchaseVipItem> purchaseVipItemList;

    public SoundBoardPresenter(Context context) {
        this.mContext = context;
    }

    /**
     * Returns an empty list for null input. Each element becomes a new item that copies id and
     * title, takes picPath as its iconURL, and is marked unpaid and self-made. A null element
     * would throw.
     */
    public static List<IxmeLinAnchorItem> convertSelfMadeToIxmeLin(
            List<SelfMadeItem> totalList) {
        if (totalList == null) {
            return new ArrayList<>();
        }
        List<IxmeLinAnchorItem> ixmeLinAnchorItemList = new ArrayList<>();

        for (SelfMadeItem selfMadeItem : totalList) {
            IxmeLinAnchorItem item = new IxmeLinAnchorItem();
            item.id = selfMadeItem.id;
            item.title = selfMadeItem.title;
            item.iconURL = selfMadeItem.picPath;
            item.isPay = false;
            item.isSelfMade = true;
            ixmeLinAnchorItemList.add(item);
        }

        return ixmeLinAnchorItemList;
    }

    /**
     * When nothing is cached, a fresh list is returned and not stored, so items added to it are
     * not kept.
     */
    public List<PurchaseVipItem> getPurchaseVipItemList() {
        if (purchaseVipItemList == null) {
            return new ArrayList<>();
        }
        return purchaseVipItemList;
    }

    public List<IxmeLinAnchorItem> getSoundBoardPackItemList() {
        if (soundBoardPackItemList == null) {
            return new ArrayList<>();
        }
        return soundBoardPackItemList;
    }

    public void request(OnUpdateDataCallback callBack) {
        NetWork.requestWithToken(
                NetWork.CATEGORY_CONSUMABLE,
                "",
                new TaskCallback<BaseItem>() {

                    @Override
                    public void onSuccess(BaseItem baseItem) {
                        // On error code -1 the method logs and returns without calling callBack,
                        // and the cached list stays as it was.
                        if (baseItem.getError() == -1) {
                            LogUtils.e("==  请求失败 ==");
                            return;
                        }
                        String data = baseItem.getData();
                        List<IxmeLinAnchorItem> ixmeLinList =
                                JSON.parseArray(data, IxmeLinAnchorItem.class);
                        // A null or empty parse result keeps the previously cached list, so
                        // earlier data survives an empty response.
                        if (ixmeLinList != null && ixmeLinList.size() > 0) {
                            soundBoardPackItemList = ixmeLinList;
                        }
                        if (callBack != null) {
                            callBack.onFinish();
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        /* 如果是401 则清除本地 */
                        if (String.valueOf(401).equals(e.getMessage())) {
                            AccountManager.resetAccountData(null);
                        }
                        if (callBack != null) {
                            callBack.onFinish();
                        }
                    }
                });
    }

    public void requestPurchaseVipItems(OnUpdateDataCallback callback) {
        // Unlike request, this method calls callback without a null check, so callers must pass
        // one.
        if (purchaseVipItemList != null && purchaseVipItemList.size() > 0) {
            callback.onFinish();
            return;
        }

        NetWork.requestWithToken(
                NetWork.RECHARGE_INFO,
                "",
                new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem baseItem) {
                        String data = baseItem.getData();

                        // Error code -1 is handled like a missing body: the callback is notified
                        // and the cache stays unchanged.
                        JSONObject jsonObject =
                                baseItem.getError() == -1 ? null : JSON.parseObject(data);
                        if (jsonObject == null) {
                            callback.onFinish();
                            return;
                        }
                        // The items come from the "consumableList" field inside the data object,
                        // not from the top-level data.
                        String itemList = jsonObject.getString("consumableList");
                        purchaseVipItemList =
                                (ArrayList)
                                        JSON.parseArray(
                                                itemList,
                                                PurchaseVipItem.class);
                        // A null parse is stored as an empty list. Because its size is 0, the next
                        // call still goes to the network.
                        if (purchaseVipItemList == null) {
                            purchaseVipItemList = new ArrayList<>();
                        }
                        callback.onFinish();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // A failed request leaves the cache unchanged but still notifies the
                        // callback, so callers always get onFinish here.
                        callback.onFinish();
                    }
                });
    }
}
