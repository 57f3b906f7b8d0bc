/*
 * Holds one localized price as a currency code, an amount in micro-units and a display string; the
 * fields are public and also have accessors.
 */
package com.mivivel.voice.net.bean;

/**
 * 本地化价格
 */
public class PriceLocalizeBean
{

    public String currency;            // 当前货币缩写
    /**
     * One unit equals 1,000,000 micros, so 1990000 here means 1.99 in the named currency.
     */
    public long priceAmountMicros;     // 当前货币价格(微单位)
    public String formattedPrice;      // 格式化后的价格

    public PriceLocalizeBean()
    {
    }

    public String getCurrency()
    {
        return currency;
    }

    public String getFormattedPrice()
    {
        return formattedPrice;
    }

    public long getPriceAmountMicros()
    {
        return priceAmountMicros;
    }

    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    public void setFormattedPrice(String formattedPrice)
    {
        this.formattedPrice = formattedPrice;
    }

    public void setPriceAmountMicros(long priceAmountMicros)
    {
        this.priceAmountMicros = priceAmountMicros;
    }

    /**
     * Arguments go currency, micros, formatted text; the order of the assignments inside does not
     * matter.
     */
    public PriceLocalizeBean(String currency, long priceAmountMicros, String formattedPrice)
    {
        this.priceAmountMicros = priceAmountMicros;
        this.formattedPrice = formattedPrice;
        this.currency = currency;
    }
}
