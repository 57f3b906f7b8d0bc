/*
 * Binds payment-method rows with a title, an icon and a radio button. When a radio is checked,
 * every other item is unchecked, so one item is selected at a time. getPaymentType returns the
 * first checked item's type, or PAYMENT_TYPE_WX when none is checked.
 */
package com.mivivel.voice.business.payment;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.mivivel.voice.R;
import com.mivivel.voice.base.SimpleAdapter;

import java.util.ArrayList;

/**
 * desc : payment
 */
public class PaymentAdapter extends SimpleAdapter<PaymentItem> {

    public PaymentAdapter(ArrayList<PaymentItem> data, int layoutId) {
        super(data, layoutId);
    }

    @Override
    public void bindView(ViewHolder holder, PaymentItem itemData) {
        holder.setText(R.id.tv_title, itemData.getTitle());

        holder.setImageResource(R.id.iv_icon, itemData.getIconId());

        /**
         * 单选逻辑
         */
        RadioButton rb_Check = (RadioButton)holder.getView(R.id.rb_check);
        // The state comes from the item, so the redraw after updateCheckedItem shows only the
        // chosen row as checked.
        rb_Check.setChecked(itemData.isChecked);
        rb_Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking is ignored; only a newly checked row changes the selection.
                if(isChecked)
                {
                    updateCheckedItem(holder.getItemPosition());
                }
            }
        });
    }

    public int getPaymentType()
    {
        int type = PaymentItem.PAYMENT_TYPE_WX;
        // The first checked item wins.
        for(PaymentItem item : getItems())
        {
            if(item.isChecked)
            {
                type = item.getPaymentType();
                break;
            }
        }
        return type;
    }

    public void updateCheckedItem(int position)
    {
        // A position outside the range leaves every item unchecked before the full redraw.
        int count = getCount();
        for(int i=0;i<count;++i)
        {
            PaymentItem item = getItem(i);
            if(i == position)
            {
                item.isChecked = true;
            }
            else
            {
                item.isChecked = false;
            }
        }

        notifyDataSetChanged();
    }

}
