/*
 * Shows one call-minute recharge plan with its localized price and the user's remaining minutes,
 * and starts a Google Play purchase for that plan. On creation the presenter fetches plan items
 * for a one-element id list. GooglePayUtil then localizes their prices and reports back through
 * onQueryPurchasePriceLocalize, which keeps the first item as curItem and fills in the price and
 * minutes text on the UI thread. The recharge button sends curItem to getOrder. payFinish and
 * payCancel hide the loading view, and a finished payment also refetches the minutes balance.
 * Error text reaches the user as a toast through InnerHandler.
 */
package com.mivivel.voice.business.internetcall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.internetcall.model.CallRechargePresent;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.business.payment.GooglePayUtil;
import com.mivivel.voice.utils.ClickUtils;
import com.mivivel.voice.utils.TalkingDataSdkAnalyticsUtils;
import com.mivivel.voice.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements GooglePlayListener so the GooglePayUtil built in initData can report prices, payment
 * results and errors back to this activity.
 */
public class CallRechargeActivity extends BaseActivity implements GooglePayUtil.GooglePlayListener, View.OnClickListener {
    private ImageView iv_back;
    private TextView show_price_view, get_it_now;
    private GooglePayUtil googlePayUtil;
    private PurchaseVipItem curItem;
    private RelativeLayout loading;
    private TextView tv_plan_minutes;
    private TextView tv_minutes_num,tv_details;
    private Handler handler;
    private CallRechargePresent presenter;

    /**
     * Shows msg.obj, cast to String, as a toast; showError is the sender that puts its error text
     * there.
     */
    public static class InnerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            ToastUtil.show((String) msg.obj);
        }
    }

    private final List<PurchaseVipItem> purchaseVipItemList = new ArrayList<>();

    public static void startActivity(Activity activity){
        if(activity==null){
            return;
        }
        Intent intent = new Intent(activity,CallRechargeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onQueryPurchasePriceLocalize(final List<PurchaseVipItem> purchaseVipItems) {
        // The billing connection is closed as soon as localized prices arrive, even when the list
        // is empty.
        if (googlePayUtil != null) {
            googlePayUtil.closeConnection();
        }
        if(purchaseVipItems!=null && purchaseVipItems.size()>0 ){
            // View updates are posted to the UI thread, and only the first item is kept: a list of
            // three plans displays plans.get(0) alone.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(purchaseVipItems!=null && purchaseVipItems.size()>0){
                        curItem = purchaseVipItems.get(0);
                        initText();
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_recharge);
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending messages and nulling the handler stops a queued error toast from
        // running after the activity is destroyed.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (null != googlePayUtil) {
            googlePayUtil.closeConnection();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_back) {
            finish();
        } else if (viewId == R.id.btn_recharge_now) {
            // A second tap that ClickUtils reports as too fast is ignored, so a quick double tap
            // does not start two orders.
            if(ClickUtils.isFastDoubleClick()){
                return;
            }
            // Nothing happens until prices have loaded, because curItem is only set in
            // onQueryPurchasePriceLocalize; the analytics event is logged only when an order is
            // actually started.
            if(curItem!=null){
                googlePayUtil.getOrder(curItem,null);
                TalkingDataSdkAnalyticsUtils.TalkingDateAllState("701004",
                        "\u7f51\u7edc\u53d8\u58f0-\u5145\u503c\u9875\u7684\u652f\u4ed8\u6309\u94ae,\u7528\u6237\u70b9\u51fb\uff0c\u62c9\u8d77\u652f\u4ed8\u5957\u9910",
                        "\u7f51\u7edc\u53d8\u58f0-\u5145\u503c\u9875\u7684\u652f\u4ed8\u6309\u94ae,\u7528\u6237\u70b9\u51fb\uff0c\u62c9\u8d77\u652f\u4ed8\u5957\u9910");
            }
        }
    }

    @Override
    public void showLoading() {
        View loading=this.loading;
        if(loading!=null){
            loading.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        handler = new InnerHandler();
        presenter = new CallRechargePresent();
        googlePayUtil = new GooglePayUtil(this, this);

        ArrayList<Integer> vipIds = new ArrayList<>();
        vipIds.add(9);

        // Price localization runs inside the presenter callback because it needs the items that
        // request produced; this activity is passed along with them.
        presenter.requestPurchaseVipItems(vipIds, () -> {
            ArrayList<PurchaseVipItem> purchaseItems = presenter.getPurchaseItems();
            googlePayUtil.rechargeItemPriceLocalize(purchaseItems, this);
        });
        // The minutes balance is requested independently of the price request, so either may
        // finish first.
        requestPhoneVipInfo();
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    private void initText() {
        if(curItem == null){
            return;
        }
        String priceText = curItem.getFormattedPrice();
        String origPriceFormattedPrice = curItem.getOrigPriceFormattedPrice();

        // Falls back to the original formatted price when the current one is empty, so the price
        // view is not left blank when only the original price is filled in.
        if(TextUtils.isEmpty(priceText)){
            priceText = origPriceFormattedPrice;
        }

        show_price_view.setText(priceText);
        // The plan's call time is inserted into the plan_minutes_text format string.
        tv_plan_minutes .setText(getString(R.string.plan_minutes_text,curItem.getCallTime()));
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        show_price_view = findViewById(R.id.tv_plan_price);
        get_it_now = findViewById(R.id.btn_recharge_now);
        loading = findViewById(R.id.loading);
        tv_plan_minutes = findViewById(R.id.tv_plan_minutes);
        tv_minutes_num=findViewById(R.id.tv_minutes_num);
        tv_details=findViewById(R.id.tv_details);
        if(iv_back!=null){
            iv_back.setOnClickListener(this);
        }
        if(get_it_now!=null){
            get_it_now.setOnClickListener(this);
        }
        if(tv_details!=null){
            tv_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CallRechargeDetailsActivity.startActivity(CallRechargeActivity.this);
                }
            });
        }
    }

    /**
     * Shows the remaining call minutes as a plain number; it runs once at start and again after
     * every finished payment.
     */
    private void requestPhoneVipInfo() {
        presenter.getPhoneVipInf(() -> {
            int phoneVipTime =	presenter.getPhoneVipTime();
            tv_minutes_num.setText(phoneVipTime + "");
        });
    }

    @Override
    public void payCancel() {
        runOnUiThread(() -> {
            hideLoading();
            ToastUtil.show(R.string.pay_error_text);
        });
    }

    /**
     * A successful payment refreshes the minutes balance so the new total appears without leaving
     * the screen.
     */
    @Override
    public void payFinish() {
        runOnUiThread(() -> {
            hideLoading();
            requestPhoneVipInfo();
            ToastUtil.show(getString(R.string.pay_success));
        });
    }

    @Override
    public void showError(String err) {
        hideLoading();
        // The handler was created on the main thread in initData, so the toast runs there
        // whichever thread calls showError.
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = err;
        handler.sendMessage(msg);
    }
}
