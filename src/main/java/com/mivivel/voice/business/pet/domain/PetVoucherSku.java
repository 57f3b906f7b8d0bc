/*
 * Maps each PetAction to a store SKU string and back. skuOf gives FEED, PET and CLEAN fixed names
 * and builds the rest from the lowercased enum name. actionOf reverses the mapping by scanning
 * every action and comparing against skuOf, so both directions come from one mapping.
 */
package com.mivivel.voice.business.pet.domain;

/**
 * 道具 SKU 与 action 的映射。
 */
public final class PetVoucherSku {

    /** 道具 SKU 前缀。 */
    public static final String SKU_PREFIX = "pet_voucher_";

    private PetVoucherSku() {}

    /** SKU → action，未知 SKU 返回 null。 */
    public static PetAction actionOf(String sku) {
        if (sku == null) {
            return null;
        }
        for (PetAction action : PetAction.values()) {
            if (skuOf(action).equals(sku)) {
                return action;
            }
        }
        return null;
    }

    /** action → SKU。 */
    public static String skuOf(PetAction action) {
        switch (action) {
            case FEED:
                return SKU_PREFIX + "feed_boost";
            case PET:
                return SKU_PREFIX + "pet_boost";
            case CLEAN:
                return SKU_PREFIX + "clean_boost";
            default:
                return SKU_PREFIX + action.name().toLowerCase();
        }
    }
}
