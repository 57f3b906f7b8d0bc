/*
 * Holds a user's internet-call VIP record. CallRechargePresent parses it from the "vip_info" JSON
 * object and copies consumables into the stored call duration.
 */
package com.mivivel.voice.business.internetcall.bean;

import com.mivivel.voice.base.BaseItem;

public class NetPhoneInfoBean extends BaseItem {

    private int id;
    /**
     * userId and createTime are boxed, so they stay null when absent from the JSON, while the int
     * fields default to 0.
     */
    private Long userId;//用户id
    /**
     * CallRechargePresent stores this value as the call duration in minutes.
     */
    private int consumables;//分钟数
    private int consumablesType;//数量类型：0次  1分钟
    private Long createTime;//创建时间
    private int vipType;//vip类型 0= 套餐   1= 单独购买
    private int freeCount;//赠送次数

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public int getConsumables() {
        return consumables;
    }

    public void setConsumables(int consumables) {
        this.consumables = consumables;
    }

    public int getConsumablesType() {
        return consumablesType;
    }

    public void setConsumablesType(int consumablesType) {
        this.consumablesType = consumablesType;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }
}
