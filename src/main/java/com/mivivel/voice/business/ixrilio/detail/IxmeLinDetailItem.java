/*
 * Holds one playable audio entry. Its id, title, source URL and play time are mapped by fastjson
 * from the Id, Title, SourceUrl and PlayTime keys, while the flags, icon URL, date and serial are
 * set only in code.
 */
package com.mivivel.voice.business.ixrilio.detail;

import com.mivivel.voice.base.BaseItem;

import com.alibaba.fastjson.annotation.JSONField;

public class IxmeLinDetailItem extends BaseItem implements Cloneable {

    @JSONField(name = "Id")
    public int id;

    @JSONField(name = "Title")
    public String title;

    @JSONField(name = "SourceUrl")
    public String url;

    @JSONField(name = "PlayTime")
    public int playTime;

    public boolean isFavorite;
    public boolean isExpandable;
    public boolean isSelfMade = false;
    public boolean isPlay;
    public String iconURL;
    public String createDate;

    /**
     * The 1-based display number, which IxmeLinDetailListItem.updateSerial assigns from list
     * order.
     */
    public int serial;

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public IxmeLinDetailItem(int serial, int id, String title, String url, boolean isFavorite, int playTime) {
        this.serial = serial;
        this.id = id;
        this.title = title;
        this.url = url;
        this.isFavorite = isFavorite;
        this.playTime = playTime;
    }

    public IxmeLinDetailItem(int serial, int id, String title, String url, boolean isFavorite, int playTime, String iconURL) {
        this.serial = serial;
        this.id = id;
        this.title = title;
        this.url = url;
        this.isFavorite = isFavorite;
        this.playTime = playTime;
        this.iconURL = iconURL;
    }

    public IxmeLinDetailItem() {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (IxmeLinDetailItem) super.clone();
    }
}
