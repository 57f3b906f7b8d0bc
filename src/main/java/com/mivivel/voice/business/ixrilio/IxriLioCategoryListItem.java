package com.mivivel.voice.business.ixrilio;

import c3.b_2;

import com.mivivel.voice.base.BaseItem;

import voice.pack.VoiceInfo;

import java.util.ArrayList;

/**
 * 分类列表item
 */
public class IxriLioCategoryListItem extends BaseItem {
    /**
     * lid is 0 when it is never assigned.
     */
    @b_2(name = "lid")
    public int lid;

    /**
     * list is null when it is never assigned, so check it before iterating.
     */
    @b_2(name = "content")
    public ArrayList<VoiceInfo> list;
}
