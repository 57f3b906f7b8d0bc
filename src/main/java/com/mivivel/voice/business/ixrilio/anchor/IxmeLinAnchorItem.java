/*
 * Holds one voice package: fastjson fills the annotated fields from server keys, the rest are set
 * locally, and the fragment serializes the whole object into intents.
 */
package com.mivivel.voice.business.ixrilio.anchor;

import com.alibaba.fastjson.annotation.JSONField;

import com.mivivel.voice.base.BaseItem;

public class IxmeLinAnchorItem extends BaseItem{


    /**
     * Also forms the per-package date key the fragment uses for ad unlocks.
     */
    @JSONField(name = "Id")
    public int id;

    @JSONField(name = "Title")
    public String title;

    @JSONField(name = "ImgUrl")
    public String iconURL;

    @JSONField(name = "Author")
    public String packageAuthor;



    /**
     * Set by updateSerial to the item's 1-based place in its list.
     */
    public int serial;

    public int iconId;

    public double size;

    public int length;

    public boolean isFavorite;

    public boolean isUnlocked;

    public int voiceNum = 0;

    public boolean isSelfMade = false;


    //    支付方式
    public boolean isPay;

    public String productionIdentifier;

    public String languageCode;
    public Long priceAmountMicros;


    /**
     * 展示价格
     */
    public String showPrice;

    /**
     * 充值项目Id
     */
    public int rechargeItemId;


    @JSONField(name = "UsageCount")
    public String playCount;


    @JSONField(name = "PackageCountStr")
    public String packageCount;


    /**
     * Builds a locally defined package, filling none of the server fields.
     */
    public IxmeLinAnchorItem(int serial, int iconId, String title, double size, int length) {
        this.serial = serial;
        this.iconId = iconId;
        this.title = title;
        this.size = size;
        this.length = length;
    }


    public IxmeLinAnchorItem() {
    }
}
