package com.mivivel.voice.business.ixrilio;

import e3.b_2;

/**
 * @description 名单分类的实体
 */
public class IxriLioCategoryItem {
    @b_2(name = "Id")
    public int id;

    @b_2(name = "Title")
    public String title;

    @b_2(name = "ImgUrl")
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
