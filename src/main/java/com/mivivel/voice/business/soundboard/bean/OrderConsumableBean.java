/*
 * A data object holding a consumable id and a payment type, both boxed so that either can be null
 * when not set.
 */
package com.mivivel.voice.business.soundboard.bean;

import com.mivivel.voice.net.bean.BaseJson;

public class OrderConsumableBean extends BaseJson {

    /**
     * 消耗品id
     */
    private Long consumableId;

    /**
     * 支付方式
     */
    private Integer payType;

    public Long getConsumableId() {
        return consumableId;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setConsumableId(Long consumableId) {
        this.consumableId = consumableId;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }
}
