/*
 * Groups audio entries under an id, read by fastjson from the lid and content keys.
 */
package com.mivivel.voice.business.ixrilio.detail;

import com.mivivel.voice.base.BaseItem;

import java.util.ArrayList;

import com.alibaba.fastjson.annotation.JSONField;

public class IxmeLinDetailListItem extends BaseItem {
    @JSONField(name = "lid")
    public int lid;

    @JSONField(name = "content")
    public ArrayList<IxmeLinDetailItem> list;

    // Serial numbers start at 1
    public void updateSerial() {
        // The list must be non-null; three entries get serials 1, 2 and 3.
        for (int i = 0; i < this.list.size(); i++) {
            this.list.get(i).setSerial(i + 1);
        }
    }
}
