/*
 * Pairs two lists in one payload: the sound board pack entries and the purchasable VIP items.
 * Either list stays null until its setter is called.
 */
package com.mivivel.voice.business.soundboard.bean;

import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;

import java.util.List;

public class SoundBoardListBean extends BaseItem {

    public List<Object> getSoundBoardPackItems() {
        return soundBoardPackItems;
    }

    public void setSoundBoardPackItems(List<Object> soundBoardPackItems) {
        this.soundBoardPackItems = soundBoardPackItems;
    }

    /**
     * Elements are plain Object, so callers must check or cast each entry before use.
     */
    private List<Object> soundBoardPackItems;

    public List<PurchaseVipItem> getPurchaseVipItemList() {
        return purchaseVipItemList;
    }

    public void setPurchaseVipItemList(List<PurchaseVipItem> purchaseVipItemList) {
        this.purchaseVipItemList = purchaseVipItemList;
    }

    private List<PurchaseVipItem> purchaseVipItemList;
}
