/*
 * Maps one category list entry parsed by fastjson: JSON "lid" goes into lid, and the "content"
 * array becomes list.
 */
package com.mivivel.voice.business.ixrilio;

import com.alibaba.fastjson.annotation.JSONField;

import com.mivivel.voice.base.BaseItem;


import java.util.ArrayList;

/**
 * 分类列表item
 */
public class IxriLioCategoryListItem extends BaseItem {
    @JSONField(name = "lid")
    public int lid;

    @JSONField(name = "content")
    public ArrayList<IxriLioCategoryItem> list;
}
