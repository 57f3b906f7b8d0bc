/*
 * Binds payment options to list rows with a radio button and keeps at most one option selected.
 * Checking a row's button calls selectPosition, which marks only that item and redraws every row
 * so the other buttons clear. getSelectedId reads the result back.
 */
package com.mivivel.voice.business.payment;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 支付方式
 */
public class PaymentMethodAdapter extends BaseListAdapter<PaymentMethod> {

    /**
     * 构造函数
     *
     * @param arrays 数据
     * @param layout 布局
     */
    public PaymentMethodAdapter(ArrayList<PaymentMethod> arrays, int layout) {
        super(arrays, layout);
    }

    /**
     * 绑定数据
     *
     * @param holder 持有者
     * @param item 支付方式
     */
    @Override
    public void convert(final ItemViewHolder holder, PaymentMethod item) {
        holder.setText(R.id.tv_title, item.getName());
        holder.setImageResource(R.id.iv_icon, item.getIconRes());

        final RadioButton rdCb = (RadioButton) holder.findView(R.id.rb_check);
        rdCb.setChecked(item.selected);
        // Only a check, not an uncheck, changes the selection; the row position is read when the
        // event fires.
        rdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    selectPosition(holder.getPosition());
                }
            }
        });
    }

    /**
     * 获取选中支付方式的类型
     *
     * @return selected type
     */
    public int getSelectedId(){
        // With no item selected this default of 0 is returned, so an empty selection cannot be
        // told apart from a selected type-0 method.
        int selectedType = 0;
        List<PaymentMethod> methods = getItems();
        for (PaymentMethod method: methods) {
            if (method.selected) {
                selectedType = method.getType();
                break;
            }
        }

        return selectedType;
    }

    /**
     * 选中
     *
     * @param position 位置
     */
    public void selectPosition(int position) {
        // Every item is rewritten: for position 2 of 3, items 0 and 1 become false and item 2
        // true. A position outside the list leaves all items unselected.
        for(int i=0; i<getCount(); i++){
            PaymentMethod item = getItem(i);
            if (i == position) {
                item.selected = true;
            } else {
                item.selected = false;
            }
        }

        // Rebinding all rows makes each radio button show its item's new flag.
        notifyDataSetChanged();
    }
}
