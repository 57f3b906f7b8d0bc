package com.mivivel.voice.business.payment;

import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;

import java.util.List;

/**
 * Process-wide holder for the purchase item list. The instance is created lazily under the class
 * lock.
 */
public class PurchaseVipCache {

    /**
     * instance
     */
    public static PurchaseVipCache instance;

    /**
     * PurchaseVipItem集合
     */
    public List<PurchaseVipItem> items;

    /**
     * 获取单例对象
     *
     * @return 单例对象
     */
    public static synchronized PurchaseVipCache getInstance(){
        if (instance == null) {
            instance = new PurchaseVipCache();
        }
        return instance;
    }

    /**
     * 清除集合
     */
    public void clear() {
        // The list is emptied before the reference is dropped, so a caller still holding the list
        // passed to setItems sees it become empty.
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    /**
     * 获取集合
     *
     * @return 集合
     */
    public List<PurchaseVipItem> getItems() {
        // Null before setItems and after clear.
        return items;
    }

    /**
     * 设置集合
     *
     * @param items 集合
     */
    public void setItems(List<PurchaseVipItem> items) {
        this.items = items;
    }

    /**
     * The item last chosen on a purchase screen, kept for the next one.
     */
    public PurchaseVipItem currentItem;

    public PurchaseVipItem getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(PurchaseVipItem currentItem) {
        this.currentItem = currentItem;
    }

    /**
     * The cached item with this product id, or null when none (or no list) is cached.
     */
    public PurchaseVipItem getItemByProductionId(String productionId) {
        if (items != null) {
            for (PurchaseVipItem item : items) {
                if (item.getProductionIdentifier() != null && item.getProductionIdentifier().equals(productionId)) {
                    return item;
                }
            }
        }
        return null;
    }
}
