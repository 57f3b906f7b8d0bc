/*
 * Shows a second promotion for the first item of type 8, with a struck-through original price and
 * a purchase button. Items come from VipItemCache, or from a request whose prices the billing
 * manager localizes before onQueryPurchasePriceLocalize fills the text. The purchase button starts
 * an order through GooglePayManager, guarded against double taps. When payment finishes, user info
 * is refetched, VIP state is saved and a close event is posted. Closing by button or back also
 * posts PromotionTwoCloseEvent. onDestroy drains the error handler and ends the billing
 * connection, but leaves the item cache in place.
 */
package com.mivivel.voice.business.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import account.AccountStore;
import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.ClickUtils;
import com.mivivel.voice.utils.ToastUtils;
import org.greenrobot.eventbus.EventBus;
import com.mivivel.voice.business.payment.event.PromotionTwoCloseEvent;
import util.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class PromotionTwoActivity extends BaseActivity implements GooglePayManager.PayCallback,
        View.OnClickListener {

    private TextView orig_price_tv;
    private TextView show_price_view;
    private TextView get_it_now;
    private TextView disc_remark_tv;
    private GooglePayManager googlePayUtil;
    private PurchaseVipItem curItem;
    private View show_orig_view;
    private List<PurchaseVipItem> purchaseVipItemList = new ArrayList<>();
    private Handler handler;
    private RechargeItemRepository presenter;
    private ImageView close_iv;
    private RelativeLayout loading;

    /**
     * Casts the payload straight to String and shows it as a toast.
     */
    public static class ErrorHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            String errorMessage = (String) msg.obj;
            ToastUtils.showMessage(errorMessage);
        }
    }

    public static void startActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PromotionTwoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Listeners receive the close event before the activity finishes.
        EventBus.getDefault().post(new PromotionTwoCloseEvent());
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_two);
        initView();
        googlePayUtil = new GooglePayManager(this, this);
        // Created on the UI thread during onCreate, so queued error toasts appear there.
        handler = new ErrorHandler();
        List<Integer> itemTypes = new ArrayList<>();
        itemTypes.add(8);
        purchaseVipItemList = VipItemCache.getInstance().getItems();
        presenter = new RechargeItemRepository();
        // A cache hit uses its first item with no request. Otherwise the item type 8 is fetched
        // and then priced by the billing manager.
        if (purchaseVipItemList != null && purchaseVipItemList.size() > 0) {
            curItem = purchaseVipItemList.get(0);
            initText();
        } else {
            // 如果缓存中没取到，就每次都去请求数据
            presenter.requestItems(itemTypes, () -> {
                ArrayList<PurchaseVipItem> purchaseVipItems = presenter.getItems();
                googlePayUtil.queryProductPrices(purchaseVipItems, this);
            });
        }
    }

    private void initView() {
        orig_price_tv = findViewById(R.id.orig_price_tv);
        show_price_view = findViewById(R.id.show_price_view);
        get_it_now = findViewById(R.id.get_it_now);
        disc_remark_tv = findViewById(R.id.disc_remark_tv);
        close_iv = findViewById(R.id.close_iv);
        show_orig_view = findViewById(R.id.show_orig_view);
        loading = findViewById(R.id.loading);
        close_iv.setOnClickListener(this);
        get_it_now.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.close_iv) {
            EventBus.getDefault().post(new PromotionTwoCloseEvent());
            finish();
        } else if (id == R.id.get_it_now) {
            // Rapid repeat taps are dropped, and nothing is ordered until an item has loaded.
            if (!ClickUtils.isFastDoubleClick()) {
                if (curItem != null) {
                    googlePayUtil.createOrder(curItem, null);
                }
            }
        }
    }

    private void initText() {
        if (curItem == null) {
            return;
        }
        // If the localized price is missing, the original price is shown as the main price and the
        // struck-through block is hidden so it does not appear twice. For example, realPrice ""
        // with origPrice "$9.99" shows "$9.99" with show_orig_view invisible.
        String realPrice = curItem.getFormattedPrice();
        String origPrice = curItem.getOrigPriceFormattedPrice();
        String showPrice = realPrice;
        if (TextUtils.isEmpty(realPrice)) {
            showPrice = origPrice;
        }
        String showOrigPrice = origPrice;
        if (TextUtils.isEmpty(origPrice)) {
            showOrigPrice = "";
        }
        if (TextUtils.isEmpty(realPrice)) {
            show_orig_view.setVisibility(View.INVISIBLE);
        } else {
            show_orig_view.setVisibility(View.VISIBLE);
        }
        orig_price_tv.setText(showOrigPrice);
        // The paint flags are set to strike-through alone rather than combined with the existing
        // flags.
        orig_price_tv.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        show_price_view.setText(showPrice);
        // The remark receives the displayed price first and the original price second. Both can be
        // empty if the item has no prices.
        String remark = StringUtils.getString(R.string
                .week_days_free_trial, showPrice, showOrigPrice);
        disc_remark_tv.setText(remark);
    }

    @Override
    public void payFinish() {
        // Refetches user info and saves the user id, VIP flag and expiry to preferences and
        // AccountStore. It then posts the close event and finishes. Any exception is only logged,
        // so the screen stays open with loading visible.
        runOnUiThread(() -> {
            OkHttpHelp.postOkUserHttpForJson(NetWork.USER_INFO, "",
                    new BaseCallback(new BaseCallback.BaseInterface() {
                        @Override
                        public void onSuccess(BaseItem bean) {
                            try {
                                ToastUtils.showMessage(getString(R.string.pay_success));
                                if (bean != null && !TextUtils.isEmpty(bean.getData())) {
                                    UserBean userBean = JSON.parseObject(bean.getData(), UserBean.class);
                                    SpUtil.putString(MainApplication.getContext(), "sp_key_user_id",
                                            userBean.getUserId());
                                    SpUtil.putBoolean(MainApplication.getContext(), "sp_key_user_is_vip",
                                            userBean.getIsVip() == 1);
                                    SpUtil.putLong(MainApplication.getContext(), "sp_key_user_vip_time",
                                            userBean.getExpireTime());
                                    AccountStore.setVipExpiry(userBean.getExpireTime());
                                    AccountStore.saveUserBean(userBean);
                                }
                                hideLoading();
                                EventBus.getDefault().post(new PromotionTwoCloseEvent());
                                finish();
                            } catch (Exception e) {
                                Log.e("GooglePay", "error: " + e.getMessage());
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                        }
                    }));
        });
    }

    @Override
    public void payCancel() {
        // A cancelled payment keeps the screen open so the user can try again.
        runOnUiThread(() -> {
            hideLoading();
            ToastUtils.showToastRes(R.string.pay_error_text);
        });
    }

    @Override
    public void showError(String errorMessage) {
        hideLoading();
        // Routes the message through the ErrorHandler created in onCreate.
        Message errorHandler = handler.obtainMessage();
        errorHandler.what = 0;
        errorHandler.obj = errorMessage;
        handler.sendMessage(errorHandler);
    }

    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onQueryPurchasePriceLocalize(List<PurchaseVipItem> purchaseVipItems) {
        // The billing connection is ended as soon as localized prices arrive. The first returned
        // item then replaces curItem on the UI thread.
        if (googlePayUtil != null) {
            googlePayUtil.endBillingConnection();
        }
        if (purchaseVipItems != null && purchaseVipItems.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (purchaseVipItems != null && purchaseVipItems.size() > 0) {
                        curItem = purchaseVipItems.get(0);
                        initText();
                    }
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Ends the billing connection again on teardown, which also covers purchases started from
        // this screen.
        if (googlePayUtil != null) {
            googlePayUtil.endBillingConnection();
        }
    }
}
