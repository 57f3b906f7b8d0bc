/*
 * Promotional dialog with one button that notifies an optional listener and then closes. The
 * listener is read only when the button is tapped, so it may be set before or after showing.
 */
package com.mivivel.voice.business.dialog;

import android.app.Activity;
import android.view.View;

import com.mivivel.voice.R;

import per.goweii.anylayer.DialogLayer;

public class JokeFlashSaleDialog extends DialogLayer {
    private Activity activity;

    public JokeFlashSaleDialog(Activity activity) {
        super(activity);
        contentView(R.layout.dialog_flash_sale_layout);
        this.activity = activity;
    }

    public interface ClickListener {
        void onClickYes();
    }
    private JokeFlashSaleDialog.ClickListener clickListener;

    @Override
    public void onShow() {
        super.onShow();

        getView(R.id.get_premium_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClickYes();
                }
                // This sits outside the null check, so the button closes the dialog even when no
                // listener has been set.
                JokeFlashSaleDialog.this.dismiss();
            }
        });
    }

    public void setClickListener (JokeFlashSaleDialog.ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
