/*
 * Asks the user to become a VIP member: the main button launches the VIP page on the current
 * activity and dismisses, while the close icon reports onClickClose to the listener before
 * dismissing. A listener must be set through setListener or both taps are ignored.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.business.payment.UserAdvertisingMapActivity;

/**
 *
 * Need become a VIP member dialog
 */

public class NeedVipDialog extends LoadingDialog implements View.OnClickListener {
    public static int step = 1;
    private LinearLayout button1;
    private ImageView ivClose;
    private OnNeedVipDialogListener listener;
    private boolean isEffects = false;//Whether it is effective

    private Activity activity;
    private String eventId;
    private String eventContent;

    public NeedVipDialog(Activity context, String eventId, String eventContent) {
        super(context);
        this.activity = context;
        this.eventId = eventId;
        this.eventContent = eventContent;
    }

    public NeedVipDialog(Activity context, String eventId, String eventContent, boolean isEffects) {
        super(context);
        this.activity = context;
        this.eventId = eventId;
        this.eventContent = eventContent;
        this.isEffects = isEffects;
    }

    public NeedVipDialog(Activity context, int theme) {
        super(context, theme);
    }


    public void setListener(OnNeedVipDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the VIP page from LoadingDialog.getCurrentActivity() first, then dismisses.
     */
    private void toVip() {
        UserAdvertisingMapActivity.launchUserAdvertisingMapActivity(LoadingDialog.getCurrentActivity());
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // No listener means neither view responds, even though launching the VIP page does not use
        // the listener itself.
        if (listener == null) {
            return;
        }

        int i = v.getId();
        if (i == R.id.iv_close) {
            listener.onClickClose();
            dismiss();

        } else if (i == R.id.rl_dialog_button1) {
            toVip();

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_need_vip);

        ivClose = findViewById(R.id.iv_close);
        // A LinearLayout serves as the main button, so a tap anywhere in its area counts.
        button1 = findViewById(R.id.rl_dialog_button1);

        ivClose.setOnClickListener(this);
        button1.setOnClickListener(this);
    }


    /**
     * This dialog calls only onClickClose; implementers still have to supply onClickAd and
     * onClickCancel.
     */
    public interface OnNeedVipDialogListener {
        void onClickAd(Activity activity);
        void onClickCancel(Activity activity);
        void onClickClose();
    }
}
