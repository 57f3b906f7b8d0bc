/*
 * Dialog that builds a GooglePayUtil for the activity each time it is shown and calls
 * closeConnection on it when the layer is detached. The payment callbacks passed in are all empty,
 * so loading, finish, cancel and error events change nothing in this dialog.
 */
package com.mivivel.voice.business.dialog;

import android.app.Activity;

import com.mivivel.voice.R;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.business.payment.GooglePayUtil;

import java.util.List;

import per.goweii.anylayer.DialogLayer;

public class PayEnterDialog extends DialogLayer {

    public PayEnterDialog(Activity activity) {
        super(activity);
        // The activity is kept so that onShow can build the payment helper with it.
        mActivity = activity;
        contentView(R.layout.pay_enter_dilaog);
    }

    private Activity mActivity;
    private GooglePayUtil googlePayUtil;

    private List<PurchaseVipItem> useSceneList;

    public interface ClickListener {
        void onClickYes();

        void onClickNo();
    }

    private ClickListener clickListener;

    @Override
    public void onShow() {
        super.onShow();
        // A new helper is built on every show and replaces the previous reference.
        googlePayUtil = new GooglePayUtil(mActivity, new GooglePayUtil.GooglePlayListener() {
            @Override
            public void showLoading() {
            }

            @Override
            public void payFinish() {
            }

            @Override
            public void payCancel() {
            }

            @Override
            public void showError(String message) {
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Covers a detach that happens before onShow has ever built the helper.
        if(googlePayUtil != null){
            if(googlePayUtil != null) {
                googlePayUtil.closeConnection();
            }
        }
    }



    public void setClickListener (ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
