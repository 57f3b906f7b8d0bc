/*
 * Shows a pay dialog whose image comes from config and whose remark text is the first guide-page
 * item loaded by GuidePagePresenter. Tapping the top view starts an order for that first item
 * through GooglePayManager, which reports back through the PayCallback overrides: showLoading,
 * payCancel, payFinish and showError. On a finished payment it reloads the user record from the
 * server, stores the VIP fields in SpUtil and AccountStore, then closes. Error text goes through a
 * Handler so it is shown as a toast from the main looper. The billing connection is ended in
 * onDestroy.
 */
package com.mivivel.voice.business.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.business.payment.UserAdvertisingMapActivity;
import com.mivivel.voice.business.payment.GooglePayManager;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.utils.ClickUtils;

import com.mivivel.voice.business.welcome.GuidePagePresenter;

import app.dialog.NeedVipDialog;

import util.SpUtil;

import account.AccountStore;

import java.util.ArrayList;
import java.util.List;
import com.alibaba.fastjson.JSON;

public class PayEnterDialogActivity extends BaseActivity implements GooglePayManager.PayCallback {

    private RelativeLayout loading;
    private ImageView pay_dialog_iv;
    private Handler handler;
    private GuidePagePresenter presenter;
    /**
     * Starts empty so that a tap before the presenter answers returns early. The presenter's
     * callback later replaces this reference rather than filling it.
     */
    private List<PurchaseVipItem> guidePopupList = new ArrayList<>();
    private TextView remark_tv;
    private GooglePayManager googlePayUtil;


    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }


    /**
     * Builds a NeedVipDialog with two empty strings and a close listener that does nothing, then
     * shows it.
     */
    public static void showNeedVipDialog(Activity activity) {
        NeedVipDialog needVipDialog = new NeedVipDialog(activity,"","");
        needVipDialog.setListener(new NeedVipDialog.CloseListener() {
            @Override
            public void onClose() {

            }
        });
        needVipDialog.show();

    }

    /**
     * 跳转到支付界面
     */
    public static void gotoRechargeActivity(Activity activity) {
        UserAdvertisingMapActivity.launchUserAdvertisingMapActivity(activity);
    }

    /**
     * Returns quietly on a null activity. Otherwise it forwards to gotoRechargeActivity, so the
     * screen that opens is UserAdvertisingMapActivity rather than this class.
     */
    public static void startPayEnterDialogActivity(Activity activity) {
        if (activity == null) return;
        gotoRechargeActivity(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_enter_dialog);

        remark_tv = findViewById(R.id.remark_tv);
        loading = findViewById(R.id.loading);
        pay_dialog_iv = findViewById(R.id.pay_dialog_iv);
        // This activity is passed both as context and as the PayCallback, so every payment result
        // comes back to the overrides below.
        googlePayUtil = new GooglePayManager(this, this);
        // Created in onCreate on the main thread, so the no-argument Handler constructor binds it
        // to the main looper and toasts posted from showError run there.
        handler = new ErrorToastHandler();
        presenter = new GuidePagePresenter();


        // The remote image is requested only when config gives a non-empty source; otherwise the
        // layout's own image stays. Both fallback and error use activate_the_bg, and
        // Integer.MIN_VALUE is Glide's marker for loading at the original size.
        if (!TextUtils.isEmpty(ConfigInfo.getInstance().getPayDialogSrc())) {
            Glide.with(this)
                    .load(ConfigInfo.getInstance().getPayDialogSrc())
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                    .fallback(R.drawable.activate_the_bg)
                    .error(R.drawable.activate_the_bg)
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .into(pay_dialog_iv);
        }

        // Only item 0 is used. A null or empty result leaves the remark text as the layout set it
        // and keeps the click handler a no-op.
        presenter.requestGuidePageItems(() -> {
            guidePopupList = presenter.getGuidePageItems();
            if (guidePopupList == null || guidePopupList.size() == 0) return;
            remark_tv.setText(guidePopupList.get(0).getRemark());
        });

        findViewById(R.id.top_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The double-click guard keeps rapid taps from creating two orders. The order is
                // always for item 0, with null as the second argument.
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                if (guidePopupList == null || guidePopupList.size() == 0) return;
                googlePayUtil.createOrder(guidePopupList.get(0), null);
            }
        });


    }

    /**
     * Static, so it holds no reference to the activity. It expects msg.obj to be a String, and
     * showError is the only sender shown here.
     */
    public static class ErrorToastHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            ToastUtils.showMessage((String) msg.obj);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because onDestroy can run without onCreate having assigned the manager.
        if (googlePayUtil != null) {
            googlePayUtil.endBillingConnection();
        }
    }


    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * A cancelled payment hides loading, shows pay_error_text and closes the dialog.
     */
    @Override
    public void payCancel() {
        hideLoading();
        ToastUtils.showToastRes(R.string.pay_error_text);
        finish();
    }

    @Override
    public void payFinish() {
        // Payment success is confirmed by fetching USER_INFO with an empty body. onError is empty,
        // so when the request fails the loading view stays visible and the activity stays open.
        OkHttpHelp.postOkUserHttpForJson(NetWork.USER_INFO, "", new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onError(int code, String errorMessage) {

            }

            @Override
            public void onSuccess(BaseItem baseItem) {
                try {
                    ToastUtils.showMessage(getString(R.string.pay_success));
                    // The user fields are written only when the response carries data. Without
                    // data the success toast still shows and the dialog still closes. isVip is
                    // stored as a boolean by comparing with 1, so 1 gives true and 0 or 2 give
                    // false.
                    if (baseItem != null && !TextUtils.isEmpty(baseItem.getData())) {
                        UserBean userBean = JSON.parseObject(baseItem.getData(), UserBean.class);
                        SpUtil.putString(MainApplication.getInstance(), "sp_key_user_id", userBean.getUserId());
                        SpUtil.putBoolean(MainApplication.getInstance(), "sp_key_user_is_vip", userBean.getIsVip() == 1);
                        SpUtil.putLong(MainApplication.getInstance(), "sp_key_user_vip_time", userBean.getExpireTime());
                        AccountStore.setVipExpiry(userBean.getExpireTime());
                        AccountStore.saveUserBean(userBean);
                    }

                    hideLoading();
                    PayEnterDialogActivity.this.finish();
                } catch (Exception e) {
                    // Any exception above, including one from parsing, is only logged. In that
                    // case hideLoading and finish are skipped.
                    Log.e("GooglePay", "error: " + e.getMessage());
                }

            }

        }));
    }

    @Override
    public void showError(String errorMessage) {
        hideLoading();
        // The message is posted to the handler instead of being toasted directly. The handler
        // ignores what, so the 0 has no effect on how it is handled.
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = errorMessage;
        handler.sendMessage(msg);
    }


}
