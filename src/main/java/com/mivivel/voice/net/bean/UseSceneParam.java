package com.mivivel.voice.net.bean;

import java.util.List;

/**
 * The request of /config/rechargeitem-scene: the use scenes whose recharge items are wanted
 * ("type") and, when set, the product type of those items (0 one-time, 1 subscription).
 */
public class UseSceneParam {

    private List<Integer> type;

    private Integer productionType;

    public List<Integer> getType() {
        return type;
    }

    public void setType(List<Integer> type) {
        this.type = type;
    }

    public Integer getProductionType() {
        return productionType;
    }

    public void setProductionType(int productionType) {
        this.productionType = productionType;
    }
}
