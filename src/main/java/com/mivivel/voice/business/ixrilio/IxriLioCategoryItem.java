/*
 * Holds one category entry; fastjson fills id, title and iconURL from the JSON keys Id, Title and
 * ImgUrl, while iconId has no key and is set only by the two-argument constructor.
 */
package com.mivivel.voice.business.ixrilio;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * @description 名单分类的实体
 */
public class IxriLioCategoryItem {
    @JSONField(name = "Id")
    public int id;

    @JSONField(name = "Title")
    public String title;

    @JSONField(name = "ImgUrl")
    public String iconURL;

    public int iconId;

    public IxriLioCategoryItem() {}

    public IxriLioCategoryItem(int id) {
        this.id = id;
    }

    public IxriLioCategoryItem(int iconId, String title) {
        this.iconId = iconId;
        this.title = title;
    }
}
