/*
 * Holds one testimonial row: an avatar drawable resource id and its text.
 */
package com.mivivel.voice.business.mine.purchasevip;

public class VipSayItem {

    public int iconId;
    public String content;

    public VipSayItem(int iconId, String content) {
        this.iconId = iconId;
        this.content = content;
    }
}
