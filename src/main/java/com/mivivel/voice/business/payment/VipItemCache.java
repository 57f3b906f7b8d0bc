/*
 * Keeps one process-wide list of VIP items behind a lazily created instance. Nothing here assigns
 * the list; it is set through the public field, read with getItems, and cleared with clear.
 */
package com.mivivel.voice.business.payment;

import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;

import java.util.List;

public class VipItemCache {

    /**
     * instance
     */
    public static VipItemCache instance;

    /**
     * PurchaseVipItem集合
     */
    public List<PurchaseVipItem> items;

    /**
     * 获取单例对象
     *
     * @return 实例
     */
    public static synchronized VipItemCache getInstance(){
        // The synchronized getter makes concurrent first calls share one instance.
        if (instance == null) {
            instance = new VipItemCache();
        }
        return instance;
    }

    /**
     * 清除集合
     */
    public void clear() {
        // The list object itself is emptied before the reference is dropped, so any caller still
        // holding that list also sees it empty.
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
        return items;
    }
}
