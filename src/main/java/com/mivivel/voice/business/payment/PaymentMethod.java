/*
 * Holds one payment option for a selection list, with its type code, display name, icon and
 * selection flag.
 */
package com.mivivel.voice.business.payment;

import com.mivivel.voice.R;

public class PaymentMethod {
    public boolean selected;
    //0 微信支付
    public int type;
    public String name;
    public int iconRes;

    public PaymentMethod(int type) {
        setType(type);
        selected = false;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Type 0 gets payment_wx_icon and any other value gets payment_ali_icon, so the icon always
     * follows the type; name is never set here.
     */
    public void setType(int type) {
        this.type = type;
        if (type == 0) {
            iconRes = R.drawable.payment_wx_icon;
        } else {
            iconRes = R.drawable.payment_ali_icon;
        }
    }
}
