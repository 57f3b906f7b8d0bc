/*
 * Loads and pages the anchors of one category. request posts lid, the category id as pcid and the
 * page index, then merges the reply: page 0 or an empty store replaces the list, later pages
 * append and take the new lid, and an empty page sets isLastPage so later requests just finish.
 * Each new item gets an unlock flag from the ad setting and the account's unlocked set, and
 * updateSerial runs after every merge. isFirstRequestFinish turns true once any reply, success or
 * failure, comes back.
 */
package com.mivivel.voice.business.ixrilio.anchor;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.business.ixrilio.IxriLioCategoryItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import com.blankj.utilcode.util.LogUtils;

public class IxmeLinAnchorPresenter implements BasePresenter {

    private Context context;
    private int pageIndex = 0;
    private final String TAG = "IxmeLinAnchorPresenter";
    private IxmeLinAnchorListItem anchorListItem;
    private IxriLioCategoryItem categoryItem;
    private boolean isLastPage = false;
    private boolean isFirstRequestFinish = false;

    public IxmeLinAnchorPresenter(Context context, IxriLioCategoryItem categoryItem) {
        this.context = context;
        this.categoryItem = categoryItem;
    }

    /**
     * True when cached items had their flags refreshed, or when the first request has not ended
     * yet; false means a finished load left no items.
     */
    public boolean updateUnlockedStatus() {
        if (anchorListItem != null && anchorListItem.list.size() > 0) {
            updateUnlockedStatus(anchorListItem.list);
            return true;
        }
        return !isFirstRequestFinish;
    }

    private void updateUnlockedStatus(ArrayList<IxmeLinAnchorItem> list) {
        for (IxmeLinAnchorItem anchorItem : list) {
            // With ads off every anchor counts as unlocked; with ads on only anchors whose id, as
            // a string, is in the account's set.
            if (AdManager.getInstance().isNeedShowAD()) {
                Set<String> set = AccountManager.getUnlockedAnchorSet();
                if (set != null && set.contains(String.valueOf(anchorItem.id))) anchorItem.isUnlocked = true;
                else anchorItem.isUnlocked = false;
            } else {
                anchorItem.isUnlocked = true;
            }
        }
    }

    public IxmeLinAnchorItem getAnchorItem(int position) {
        return anchorListItem.list.get(position);
    }

    public ArrayList<IxmeLinAnchorItem> getList() {
        if (anchorListItem == null) return new ArrayList<>();
        return anchorListItem.list;
    }

    /** True once the first request has ended, with data or not. */
    public boolean isLoaded() {
        return isFirstRequestFinish;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void lastPage(BasePresenter.OnUpdateDataCallback callback) {
        // Stepping back stops at page 1: from 2 it goes to 1 and requests, while at 0 or 1 the
        // callback runs with no request.
        if (pageIndex > 1) {
            pageIndex--;
            request(callback);
        } else {
            callback.onFinish();
        }
    }

    public void nextPage(BasePresenter.OnUpdateDataCallback callback) {
        pageIndex++;
        request(callback);
    }

    public void request(BasePresenter.OnUpdateDataCallback callBack) {
        if (isLastPage) {
            if (callBack != null) callBack.onFinish();
            return;
        }

        // With no category this returns without sending anything or running the callback.
        if (categoryItem == null) return;

        Map<String, Object> params = new HashMap<>();
        params.put("lid", anchorListItem != null ? anchorListItem.lid : 0);
        params.put("pcid", categoryItem.id);
        params.put("pi", pageIndex);
        NetWork.requestWithToken(NetWork.CATEGORY, JSON.toJSONString(params), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                isFirstRequestFinish = true;
                // An error code of -1 returns before the callback, so onFinish is not called in
                // that case, though isFirstRequestFinish is already set.
                if (result.getError() == -1) {
                    LogUtils.e("==  请求失败 ==");
                    return;
                } else {
                    IxmeLinAnchorListItem item = JSON.parseObject(result.getData(), IxmeLinAnchorListItem.class);
                    if (item.list != null) {
                        if (item.list.size() > 0) {

                            updateUnlockedStatus(item.list);

                            // Example: with 10 stored items and pageIndex 1, a 10-item reply makes
                            // 20 items and the stored lid becomes the reply's; with pageIndex 0
                            // the reply replaces the stored list.
                            if (anchorListItem != null && anchorListItem.list.size() > 0 && pageIndex != 0) {
                                anchorListItem.list.addAll(item.list);
                                anchorListItem.lid = item.lid;
                            }
                            else anchorListItem = item;

                            anchorListItem.updateSerial();
                        } else {
                            isLastPage = true;
                        }
                    }
                }

                if (callBack != null) {
                    callBack.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                isFirstRequestFinish = true;
                if (String.valueOf(401).equals(e.getMessage()))
                    AccountManager.resetAccountData(null);

                if (callBack != null)
                    callBack.onFinish();
            }
        });
    }
}
