/*
 * Dialog shown during a call when the balance runs low. It displays the remaining plan minutes
 * read from preferences and offers two actions: recharge or end the call. Each show re-reads the
 * minutes, and each button notifies the optional listener and then always dismisses.
 */
package com.mivivel.voice.business.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.utils.PreferencesUtil;

import java.util.Locale;

import per.goweii.anylayer.DialogLayer;
import com.blankj.utilcode.util.StringUtils;

/**
 * 通话中余额不足弹窗
 */
public class InsufficientBalanceDialog extends DialogLayer {

    public InsufficientBalanceDialog(Activity activity) {
        super(activity);
        contentView(R.layout.dialog_insufficient_balance_layout);
        this.activity = activity;
    }

    public interface ClickListener {
        void onGoRecharge();
        void onEndCall();
    }

    private ClickListener clickListener;
    private Activity activity;
    /**
     * Refreshed from preferences on every onShow; it stays 0 until the first show.
     */
    private int currentBalance = 0;

    @Override
    public void onShow() {
        super.onShow();

        TextView tvBalance = getView(R.id.tv_balance_value);
        // 套餐剩余分钟数
        currentBalance = PreferencesUtil.getCallDurationMinutes();
        // Locale.UK keeps the number in ASCII digits whatever the device language. The resource
        // string must contain one integer placeholder.
        tvBalance.setText(String.format(Locale.UK, StringUtils.getString(R.string.plan_minutes_text), currentBalance));

        // GO RECHARGE：跳转充值
        View goRecharge = getView(R.id.tv_go_recharge);
        goRecharge.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onGoRecharge();
            }
            // Dismiss runs even when no listener is set.
            dismiss();
        });

        // END CALL：结束通话
        View endCall = getView(R.id.btn_end_call);
        endCall.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onEndCall();
            }
            dismiss();
        });
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
