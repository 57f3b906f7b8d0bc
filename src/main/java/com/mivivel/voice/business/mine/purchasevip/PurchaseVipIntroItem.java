/*
 * Holds an icon resource id and a title for one VIP introduction row, read by
 * PurchaseVipIntroAdapter through its getters.
 */
package com.mivivel.voice.business.mine.purchasevip;

public class PurchaseVipIntroItem {
    public int iconRes;
    public String title;

    public PurchaseVipIntroItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
