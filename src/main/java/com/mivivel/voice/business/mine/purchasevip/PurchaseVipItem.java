/*
 * Holds one membership plan: server fields such as id, name, days, cost and labels, plus price
 * values like formatted prices, product identifier, micros amount and trial data, all reached
 * through plain getters and setters. PriceAdapter and RechargeActivity read name, button label,
 * remark, type, days and the formatted original price from it.
 */
package com.mivivel.voice.business.mine.purchasevip;

import com.mivivel.voice.net.bean.BaseJson;

public class PurchaseVipItem extends BaseJson {
    /* 套餐ID */
    private String id;
    /* 套餐名称 */
    private String name;
    /* 有效天数*/
    private String days;
    /* 价格 */
    private String cost;
    /* 单位*/
    private String unit;
    /* 展示的价格 */
    private String showPrice;
    /* 优惠展示备注 */
    private String discRemark;
    /**
     * Text shown under a plan name, both in the price list rows and on the top card of the
     * recharge screen.
     */
    private String remark;
    /* 按钮名称 */
    private String buttonName;
    /* 货币种类 */
    private String symbol;
    /**
     * Starts at 0 until setProductionType is called.
     */
    private int productionType = 0;
    /*是否选中*/
    private boolean isSelect = false;
    /**
     * Capitalised field behind getType and setType; PriceAdapter treats value 2 as a plan that
     * shows its extra labels.
     */
    private int Type;

    //格式化的货币价格
    public String formattedPrice;
    //格式化的原始价格
    public String origPriceFormattedPrice;

    /**
     * formatCurrency, formattedPrice, origPriceFormattedPrice and priceAmountMicros are public, so
     * they can be written directly as well as through their setters.
     */
    public String formatCurrency;
    private String productionIdentifier;
    /**
     * Boxed Long, so it stays null until set, and unboxing it before then throws.
     */
    public Long priceAmountMicros;
    //使用场景标识
    private int useScene;
    private String priceMark;
    /** Free-trial length and label of a subscription's free phase, set from the store's offer. */
    private int trialDays;
    private String trialPeriod;
    /* 通话分钟数 */
    private String callTime;



    /**
     * Label of the buy button, shown on each price row and on the top card's buy-now text.
     */
    public String getButtonName() {
        return buttonName;
    }

    public String getCost() {
        return cost;
    }

    /**
     * Returned as text; RechargeActivity compares it with "365" to find the yearly plan, so a null
     * value there throws.
     */
    public String getDays() {
        return days;
    }

    public String getDiscRemark() {
        return discRemark;
    }

    public String getFormatCurrency() {
        return formatCurrency;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The price text PriceAdapter puts in each row.
     */
    public String getOrigPriceFormattedPrice() {
        return origPriceFormattedPrice;
    }

    public Long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceMark() {
        return priceMark;
    }

    public String getProductionIdentifier() {
        return productionIdentifier;
    }

    public int getProductionType() {
        return productionType;
    }

    public String getRemark() {
        return remark;
    }

    public String getShowPrice() {
        return showPrice;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getType() {
        return Type;
    }

    public String getUnit() {
        return unit;
    }

    public int getUseScene() {
        return useScene;
    }

    /**
     * isSelect and setSelect hold a selection flag that starts false.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setDiscRemark(String discRemark) {
        this.discRemark = discRemark;
    }

    public void setFormatCurrency(String formatCurrency) {
        this.formatCurrency = formatCurrency;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrigPriceFormattedPrice(String origPriceFormattedPrice) {
        this.origPriceFormattedPrice = origPriceFormattedPrice;
    }

    public void setPriceAmountMicros(Long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceMark(String priceMark) {
        this.priceMark = priceMark;
    }

    public void setProductionIdentifier(String productionIdentifier) {
        this.productionIdentifier = productionIdentifier;
    }

    public void setProductionType(int productionType) {
        this.productionType = productionType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setShowPrice(String showPrice) {
        this.showPrice = showPrice;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setType(int type) {
        Type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUseScene(int useScene) {
        this.useScene = useScene;
    }

    /**
     * Trial length in days; stays 0 when no trial has been set.
     */
    public int getTrialDays() {
        return trialDays;
    }

    public void setTrialDays(int trialDays) {
        this.trialDays = trialDays;
    }

    /**
     * Text label for the trial, kept separately from the day count.
     */
    public String getTrialPeriod() {
        return trialPeriod;
    }

    public void setTrialPeriod(String trialPeriod) {
        this.trialPeriod = trialPeriod;
    }

    /**
     * Call minutes are stored as text, like days and cost.
     */
    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }
}
