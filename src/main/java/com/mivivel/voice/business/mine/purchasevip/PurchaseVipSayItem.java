/*
 * Holds an avatar drawable resource id and the message text for one item_vip_say row.
 */
package com.mivivel.voice.business.mine.purchasevip;

public class PurchaseVipSayItem {
    public int avatarRes;
    public String content;

    public PurchaseVipSayItem(int avatarRes, String content) {
        this.avatarRes = avatarRes;
        this.content = content;
    }
}
