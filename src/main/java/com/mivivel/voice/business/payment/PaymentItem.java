/*
 * Describes one payment method: its type, icon resource, title and whether it is selected. Setting
 * the type also picks the icon, and any value other than PAYMENT_TYPE_WX gets the PAYMENT_TYPE_ALI
 * icon.
 */
package com.mivivel.voice.business.payment;

import androidx.annotation.IntDef;

import com.mivivel.voice.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * desc : 支付方式
 */
public class PaymentItem {

    /**
     * Restricts annotated parameters to the two constants during lint checks only; source
     * retention removes it at runtime.
     */
    @IntDef(value = {PAYMENT_TYPE_WX, PAYMENT_TYPE_ALI})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PaymentType {}
    public static final int PAYMENT_TYPE_WX = 0;//微信
    public static final int PAYMENT_TYPE_ALI = 1;//支付宝

    private int iconId;//支付方式图标
    private String title;//标题
    private int paymentType;//支付方式

    /**
     * Public, and written directly by PaymentAdapter when the selection changes.
     */
    public boolean isChecked;//是否被选中

    public PaymentItem(@PaymentItem.PaymentType int paymentType) {
        this.setPaymentType(paymentType);
        isChecked = false;
    }

    public int getIconId() {
        return iconId;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Keeps iconId in step with the type on every call, including the call from the constructor.
     */
    public void setPaymentType(@PaymentItem.PaymentType int paymentType) {
        this.paymentType = paymentType;
        switch (paymentType)
        {
            case PAYMENT_TYPE_WX:
            {
                iconId = R.drawable.payment_wx_icon;
            }
            break;
            default:
            {
                iconId = R.drawable.payment_ali_icon;
            }
            break;
        }
    }
}
