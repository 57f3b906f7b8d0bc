/*
 * Loads purchasable membership items from the server and serves them to the payment screen.
 * requestPurchaseVipItems fills the shared items list and then calls its callback, and the getters
 * read that list afterwards, so they need the request to have finished first. getPurchaseVipItems
 * takes the first two items and overwrites their display texts with fixed weekly and yearly
 * offers. replacePrice is a standalone string helper.
 */
package com.mivivel.voice.business.payment;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.bean.UseSceneParam;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserSuperMemberPresenter implements BasePresenter {

    /**
     * Null until the first successful requestPurchaseVipItems, after which it is an empty list
     * when the response has no items; the getters use it without a null check.
     */
    private ArrayList<PurchaseVipItem> items;
    private boolean isAuditCountry = false;

    public static String originalOrderId = "";

    /**
     * Returns null for a position past the end instead of throwing.
     */
    public PurchaseVipItem getPurchaseVipItem(int position) {
        if (position >= items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    /**
     * Replaces every currency amount (symbol followed by a number) in {@code text} with {@code newSymbol}.
     */
    public static String replacePrice(String text, String newSymbol) {
        if (TextUtils.isEmpty(text)) return "";
        // For example, "Only $19.9/week" with newSymbol "X" gives "Only X/week", because the whole
        // match "$19.9" is dropped; amounts without one of these four symbols are left alone.
        Matcher matcher = Pattern.compile("([$€¥£])\\d+(\\.\\d+)?").matcher(text);
        try {
            StringBuilder sb = new StringBuilder();
            int end = 0;
            while (matcher.find()) {
                // Copies the unchanged text between the previous match and this one.
                sb.append(text, end, matcher.start());
                matcher.group(1);
                sb.append(newSymbol);
                end = matcher.end();
            }
            // Appends the tail after the last match; with no match, end stays 0 and the text comes
            // back unchanged.
            sb.append(text.substring(end));
            text = sb.toString();
        } catch (Exception e) {
        }
        return text;
    }

    public List<PurchaseVipItem> getPurchaseVipItems() {
        List<PurchaseVipItem> items = getPurchaseVipNewItems();
        List<PurchaseVipItem> sparse_items = new ArrayList<>();
        if (items == null) {
            return sparse_items;
        }
        // subList returns a view of the loaded list, so the setters below also change the stored
        // items, and a later getPurchaseVipNewItems sees the rewritten texts.
        if (items.size() >= 2) {
            sparse_items = items.subList(0, 2);
        } else {
            sparse_items.addAll(items);
        }
        if (sparse_items.size() > 0) {

            // Only indices 0 and 1 can occur here: the first item becomes the weekly offer and the
            // second the yearly one, each with fixed price strings rather than server values.
            for (int i = 0; i < sparse_items.size(); i++) {
                if (i == 0) {
                    sparse_items.get(0).setName(MainApplication.getInstance().getString(R.string.weekly_title));
                    sparse_items.get(0).setDiscRemark("$19.9/week");
                    sparse_items.get(0).setPriceMark(MainApplication.getInstance().getString(R.string.Flash_Sale));
                    sparse_items.get(0).setShowPrice("$0.99");
                    sparse_items.get(0).setRemark(MainApplication.getInstance().getString(R.string.week_days_free_trial));
                    sparse_items.get(0).setButtonName(MainApplication.getInstance().getString(R.string.continue_tv));
                } else if (i == 1) {
                    sparse_items.get(1).setName(MainApplication.getInstance().getString(R.string.yearly_title));
                    sparse_items.get(1).setDiscRemark("$99/year");
                    sparse_items.get(1).setPriceMark(MainApplication.getInstance().getString(R.string.Annual));
                    sparse_items.get(1).setShowPrice("$99.90");
                    sparse_items.get(1).setRemark(MainApplication.getInstance().getString(R.string.year_renewal));
                    sparse_items.get(1).setButtonName(MainApplication.getInstance().getString(R.string.continue_tv));
                }
            }
        }

        return sparse_items;
    }

    public ArrayList<PurchaseVipItem> getPurchaseVipNewItems() {
        // Returns null for an empty list, which getPurchaseVipItems turns into an empty result.
        if (items.size() > 0) {
            return items;
        }
        return null;
    }

    public boolean isAuditCountry() {
        return isAuditCountry;
    }


    public void requestPurchaseVipItems(List<Integer> types, OnUpdateDataCallback callback) {
        UseSceneParam param = new UseSceneParam();
        param.setType(types);
        // The requested types go into the type field of the JSON body.
        String paramJson = JSON.toJSONString(param);

        NetWork.requestWithToken(NetWork.CONFIG_RECHARGEITEM_SCENE, paramJson, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem obj) {
                // The response data is a JSON object whose "rechargeItem" string holds the item
                // array.
                JSONObject rechargeJsonObject = JSON.parseObject(obj.getData());
                items = (ArrayList<PurchaseVipItem>) JSON.parseArray(rechargeJsonObject.getString("rechargeItem"), PurchaseVipItem.class);
                if (items == null) {
                    items = new ArrayList<>();
                }
                // Runs only after items is assigned, so the callback can read it.
                callback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {

            }
        });
    }

    public void requestUserInfo(OnUpdateDataCallback callback) {
        // The method reference passes the callback's onFinish as the completion handler, and
        // nothing from the result is kept here.
        NetWork.requestUserInfo(callback::onFinish);
    }
}
