/*
 * Immutable value that carries the resource ids and button flags for one guide layer.
 * GuideLayerConfigs builds it, and callers read it through the getters. The four boolean flags
 * each switch one button on or off.
 */
package com.mivivel.voice.business.pet.domain;

public final class GuideLayerSpec {
    /**
     * Resource ids for the heading and subheading strings.
     */
    private final int titleRes;
    private final int subtitleRes;
    /**
     * Array resource ids for the free column and the VIP column of the comparison.
     */
    private final int freeItemsArrayRes;
    private final int vipItemsArrayRes;
    private final boolean showBuyVip;
    private final boolean showBuyVoucher;
    private final boolean showUseVoucher;
    private final boolean showUsePaidMaterial;

    /**
     * The argument order is title, subtitle, free array, VIP array, then buyVip, buyVoucher,
     * useVoucher and usePaidMaterial. Swapping two booleans still compiles but changes which
     * buttons appear.
     */
    public GuideLayerSpec(int titleRes,
                          int subtitleRes,
                          int freeItemsArrayRes,
                          int vipItemsArrayRes,
                          boolean showBuyVip,
                          boolean showBuyVoucher,
                          boolean showUseVoucher,
                          boolean showUsePaidMaterial) {
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
        this.freeItemsArrayRes = freeItemsArrayRes;
        this.vipItemsArrayRes = vipItemsArrayRes;
        this.showBuyVip = showBuyVip;
        this.showBuyVoucher = showBuyVoucher;
        this.showUseVoucher = showUseVoucher;
        this.showUsePaidMaterial = showUsePaidMaterial;
    }

    public int getFreeItemsArrayRes() {
        return freeItemsArrayRes;
    }

    public int getSubtitleRes() {
        return subtitleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getVipItemsArrayRes() {
        return vipItemsArrayRes;
    }

    public boolean isShowBuyVip() {
        return showBuyVip;
    }

    public boolean isShowBuyVoucher() {
        return showBuyVoucher;
    }

    public boolean isShowUsePaidMaterial() {
        return showUsePaidMaterial;
    }

    public boolean isShowUseVoucher() {
        return showUseVoucher;
    }
}
