/*
 * Binds one recharge or call-usage record per row of a BaseQuickAdapter list: a localized title, a
 * formatted creation time, an amount label and a fixed type icon.
 */
package com.mivivel.voice.business.internetcall.adapter;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.business.internetcall.bean.CallRechargeDetailsBean;
import com.mivivel.voice.utils.DateUtil;

public class CallRechargeDetailsAdapter extends BaseQuickAdapter<CallRechargeDetailsBean, BaseViewHolder> {

    public CallRechargeDetailsAdapter() {
        super(R.layout.item_call_recharge_details_record);
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, CallRechargeDetailsBean callRechargeDetailsBean) {
        TextView tvTitle = baseViewHolder.getView(R.id.tv_title);
        TextView tvTime = baseViewHolder.getView(R.id.tv_time);
        TextView tvAmount = baseViewHolder.getView(R.id.tv_amount);
        ImageView ivTypeIcon = baseViewHolder.getView(R.id.iv_type_icon);
        
        String name = callRechargeDetailsBean.getTitle();
        // Only the exact server title "Recharge" is swapped for its localized string. Any other
        // non-empty title is shown as received.
        if (!(TextUtils.isEmpty(name))){
            if (name.equals("Recharge")){
                name = StringUtils.getString(R.string.Recharge);
            }
        }
        // An empty or null title falls back to the Phone_Call string.
        tvTitle.setText(TextUtils.isEmpty(callRechargeDetailsBean.getTitle()) ? StringUtils.getString(R.string.Phone_Call) : name);
        tvTime.setText(DateUtil.dateFormat(callRechargeDetailsBean.getCreateTime(), "M/d/yyyy HH:mm"));
        
        // Prefers the server's display name for the amount. Without one, the raw number is shown,
        // so 30 becomes "30".
        String amountText = TextUtils.isEmpty(callRechargeDetailsBean.getConsumablesName()) ? 
                String.valueOf(callRechargeDetailsBean.getConsumables()) : 
                callRechargeDetailsBean.getConsumablesName();
        tvAmount.setText(amountText);
        
        // The first colour marks credits: text starting with "+" or a positive count, such as "30"
        // from 30. Zero or negative counts with no "+" name get the second colour.
        int color = amountText.startsWith("+") || callRechargeDetailsBean.getConsumables() > 0 ? 0xFF48D176 : 0xFF3D3D3D;
        tvAmount.setTextColor(color);
        
        ivTypeIcon.setImageResource(R.drawable.call_recharge_type_icon);
    }
}
