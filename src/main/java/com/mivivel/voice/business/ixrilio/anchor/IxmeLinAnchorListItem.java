/*
 * Wraps one server list of packages under the "content" key, with its lid.
 */
package com.mivivel.voice.business.ixrilio.anchor;

import com.alibaba.fastjson.annotation.JSONField;

import com.mivivel.voice.base.BaseItem;

import java.util.ArrayList;

public class IxmeLinAnchorListItem extends BaseItem{


    @JSONField(name = "lid")
    public int lid;

    @JSONField(name = "content")
    public ArrayList<IxmeLinAnchorItem> list;


    /**
     * Numbers items 1, 2, 3 in list order; list must be non-null.
     */
    public void updateSerial() {
        for (int i = 0; i < list.size(); i++) {
            IxmeLinAnchorItem item = list.get(i);
            item.serial = i + 1;
        }

    }

}
