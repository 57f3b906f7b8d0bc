package com.mivivel.voice.business.pet.domain;

import java.util.List;

/**
 * 道具购买的纯决策逻辑：按结果码与是否带回购买记录决定兑现、取消或报错。
 * 零 Android 依赖。
 */
public final class PetVoucherPurchasePolicy {

    private PetVoucherPurchasePolicy() {}

    /**
     * 道具购买决策归类：
     * <ul>
     *   <li>{@link #GRANT}——兑现抵用券；</li>
     *   <li>{@link #CANCELLED}——取消态，不兑现、不提示；</li>
     *   <li>{@link #ERROR}——错误，禁止兑现。</li>
     * </ul>
     */
    public enum Outcome {
        /** 兑现抵用券。 */
        GRANT,
        /** 取消态：不兑现，不提示。 */
        CANCELLED,
        /** 错误：禁止兑现。 */
        ERROR
    }

    /** 仅购买状态 1 允许兑现。 */
    public static boolean isGrantablePurchaseState(int purchaseState) {
        // Any other state, 0 included, never grants.
        return purchaseState == 1;
    }

    /**
     * 按结果码 + 是否带回购买记录解析决策：
     * <ul>
     *   <li>0 且带回购买记录 → {@link Outcome#GRANT}；未带回 → {@link Outcome#CANCELLED}。</li>
     *   <li>1 → {@link Outcome#CANCELLED}。</li>
     *   <li>0/1 之外 → {@link Outcome#ERROR}。</li>
     * </ul>
     */
    public static Outcome resolve(int responseCode, boolean hasPurchase) {
        // Code 1 is checked first and cancels even when a purchase came back.
        if (responseCode == 1) {
            return Outcome.CANCELLED;
        }
        if (responseCode == 0) {
            return hasPurchase ? Outcome.GRANT : Outcome.CANCELLED;
        }
        // Every code other than 0 and 1, negative ones included, is an error.
        return Outcome.ERROR;
    }

    /**
     * 兑现路径解析：已有 action 直接用，否则按 SKU 列表中第一个可识别的 SKU 取 action。
     *
     * @return 该发哪个 action 的抵用券；解析不出返回 null。
     */
    public static PetAction resolveGrantAction(PetAction fromToken,
                                               List<String> tokenSkus) {
        // An action from the token wins even if the SKU list names another one.
        if (fromToken != null) {
            return fromToken;
        }
        if (tokenSkus == null) {
            return null;
        }
        // The first recognised SKU wins; null or unknown entries are skipped.
        for (String sku : tokenSkus) {
            PetAction action = PetVoucherSku.actionOf(sku);
            if (action != null) {
                return action;
            }
        }
        return null;
    }
}
