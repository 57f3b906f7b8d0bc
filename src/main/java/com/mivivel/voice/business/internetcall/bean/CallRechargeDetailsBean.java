package com.mivivel.voice.business.internetcall.bean;

import com.mivivel.voice.base.BaseItem;

/**
 * One row of the call-minute records ("list" of the records answer): a recharge or a call, with
 * the minutes it added or used.
 */
public class CallRechargeDetailsBean extends BaseItem {

    private String title;
    private int consumables;//分钟数
    private String consumablesName;
    private long createTime;//创建时间

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getConsumables() {
        return consumables;
    }

    public void setConsumables(int consumables) {
        this.consumables = consumables;
    }

    public String getConsumablesName() {
        return consumablesName;
    }

    public void setConsumablesName(String consumablesName) {
        this.consumablesName = consumablesName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
