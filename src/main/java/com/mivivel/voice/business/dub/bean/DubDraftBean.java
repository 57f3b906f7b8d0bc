/*
 * Holds a saved dubbing draft: its name, creation time and the template detail items it contains.
 */
package com.mivivel.voice.business.dub.bean;

import com.mivivel.voice.base.BaseItem;

import java.util.List;

public class DubDraftBean extends BaseItem {

    private String draftName; // 草稿名称
    /**
     * MyDubDraftAdapter.formatDraftTime reads this as epoch milliseconds.
     */
    private long createTime; // 草稿创建时间
    /**
     * Null when built with the no-argument constructor. Both the constructor and the setter keep
     * the given list as is.
     */
    private List<DubTempDetailBean> detailList;

    public long getCreateTime() {
        return createTime;
    }

    public List<DubTempDetailBean> getDetailList() {
        return detailList;
    }

    public String getDraftName() {
        return draftName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDetailList(List<DubTempDetailBean> detailList) {
        this.detailList = detailList;
    }

    public void setDraftName(String draftName) {
        this.draftName = draftName;
    }

    public DubDraftBean() {
    }

    public DubDraftBean(String draftName, long createTime, List<DubTempDetailBean> detailList) {
        this.draftName = draftName;
        this.createTime = createTime;
        this.detailList = detailList;
    }
}
