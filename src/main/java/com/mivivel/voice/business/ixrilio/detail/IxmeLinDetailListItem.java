package com.mivivel.voice.business.ixrilio.detail;

import com.mivivel.voice.base.BaseItem;

import java.util.ArrayList;

import serialization.JsonField;

public class IxmeLinDetailListItem extends BaseItem {
    @JsonField(name = "lid")
    public int lid;

    @JsonField(name = "content")
    public ArrayList<IxmeLinDetailItem> list;

    // Serial numbers start at 1
    public void updateSerial() {
        for (int i = 0; i < this.list.size(); i++) {
            this.list.get(i).setSerial(i + 1);
        }
    }
}
