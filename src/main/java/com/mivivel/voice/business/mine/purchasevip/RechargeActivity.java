/*
 * Runs the membership purchase screen. onCreate wires views, the plan list adapter and click
 * handlers, then asks PurchaseVipRepository for plans; when they arrive the list is stored,
 * GooglePayManager is asked to query prices with this activity as callback, and the discount
 * dialog is considered. The price callback puts the first plan on the top card and the rest in the
 * list, and both the top buy button and the discount dialog order through createOrder. A finished
 * payment reloads the user profile, stores VIP state, posts RechargeSuccessEvent and closes the
 * screen; destroying it ends the billing connection.
 */
package com.mivivel.voice.business.mine.purchasevip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.jakewharton.rxbinding4.view.RxView;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.base.LoadingMessageHandler;
import com.mivivel.voice.base.Message;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.payment.GooglePayManager;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.ClickUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.ToastUtils;

import account.AccountStore;
import app.dialog.VipDiscountDialog;
import com.mivivel.voice.business.aivoice.event.RechargeSuccessEvent;
import com.alibaba.fastjson.JSON;
import membership.MembershipManager;
import org.greenrobot.eventbus.EventBus;
import util.SpUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RechargeActivity extends BaseActivity implements View.OnClickListener, LoadingMessageHandler, GooglePayManager.PayCallback, AdapterView.OnItemClickListener {
    RecyclerView rv_price;
    ImageView back_btn;
    PriceAdapter priceAdapter;
    LinearLayoutManager layoutManager;
    RelativeLayout loading;
    /**
     * When true, payFinish also refreshes membership and opens MainActivity before closing; it
     * starts false.
     */
    public boolean goToMain = false;
    private PurchaseVipRepository presenter;
    private GooglePayManager googlePayUtil;
    private Handler handler;
    private TextView top_meal_name;
    private TextView top_buy_now;
    private TextView top_remark_tv;
    /**
     * Plan shown on the top card; stays null until the price callback runs, so the top buy button
     * does nothing before then.
     */
    private PurchaseVipItem topPurchaseVipItem;
    /**
     * Set by isForeverVipExit to the first plan lasting 365 days; the discount dialog buys this
     * plan.
     */
    private PurchaseVipItem yearItem = null;
    private List<PurchaseVipItem> purchaseVipItemList = new ArrayList<>();

    protected VipDiscountDialog vipDiscountDialog;
    private boolean isOPen = false;

    public static void launchRechargeActivity(Activity activity) {
        Intent intent = new Intent(activity, RechargeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Starts the screen for a result under request code 9999 with the THIS_FINISH extra set to
     * true.
     */
    public static void startActivityWithFinish(Activity mContext) {
        Intent intent = new Intent(mContext, RechargeActivity.class);
        intent.putExtra("THIS_FINISH", true);
        mContext.startActivityForResult(intent, 9999);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_recharge_activity2);

        initView();
        initAdapter();
        initClick();

        presenter = new PurchaseVipRepository();
       googlePayUtil = new GooglePayManager(this,this);
        // Created here on the main thread, so its messages, and the toasts sent from showError,
        // run on the main looper.
        handler = new MessageHandler();
        // Inside the callback the list is taken from the repository first, since both the price
        // query and isForeverVipExit read it.
        presenter.requestPurchaseVipItems(() -> {
            purchaseVipItemList = presenter.getItemList();
            googlePayUtil.queryProductPrices((ArrayList<PurchaseVipItem>) purchaseVipItemList,RechargeActivity.this);
            discountDialogShow();
        });
        AnalyticsUtils.logSimpleEvent("3001002", "进入-会员页");
        TalkingDataUtils.trackClick("会员中心", "用户进入会员中心");
        TalkingDataUtils.trackNonMemberEvent("104001","会员中心","用户进入会员中心");

    }

    /**
     * Scans in order and keeps the first plan whose days equal "365", stopping there; a null or
     * empty list returns false and leaves yearItem as it was, and a plan with null days throws.
     */
    private boolean isForeverVipExit() {
        if (purchaseVipItemList!=null&&purchaseVipItemList.size()>0){
            for (int i = 0; i < purchaseVipItemList.size(); i++) {
                if (purchaseVipItemList.get(i).getDays().equals("365")){
                    yearItem = purchaseVipItemList.get(i);
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * True only when s1 is strictly earlier than s2, both parsed as yyyy-MM-dd HH:mm:ss; equal
     * times or a string that fails to parse give false.
     */
    public static boolean compareData(String s1, String s2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            boolean before = df.parse(s1).before(df.parse(s2));
            return before;
        } catch (ParseException e) {
            return false;
        }
    }

    private void discountDialogShow() {
        final String now = TimeUtils.getNowString();
        final String expireTime = SessionUtils.getStringPref("expireTime", "expireTimeKey", "0");
        // All four checks must pass; isForeverVipExit is evaluated last and only when the others
        // pass, so yearItem is set only then.
        if (ConfigInfo.getInstance().getVipDisVisible() && isExpire(now, expireTime) && MembershipManager.getInstance().canShowDiscount() && isForeverVipExit()) {
            vipDiscountDialog = new VipDiscountDialog(this);
            vipDiscountDialog.setListener(new VipDiscountDialog.BuyListener() {
                @Override
                public void onBuyNow() {
                    // Returns early when ClickUtils reports a fast double click, before any order
                    // is made.
                    if (ClickUtils.isFastDoubleClick()) {
                        return;
                    }
                    if (getYearItem(RechargeActivity.this) != null) {
                        getGooglePayUtil(RechargeActivity.this).createOrder(getYearItem(RechargeActivity.this), null);
                        TalkingDataUtils.trackClick("点击立即抢购", "用户点击弹窗上的立即抢购按钮");

                    }
                }
            });
            vipDiscountDialog.show();
        }
    }

    /**
     * Returns true when no expiry is stored (the "0" default) or when now is still earlier than
     * expireTime.
     */
    private boolean isExpire(String now, String expireTime) {
        if (expireTime.equals("0")) {
            return true;
        }
        return compareData(now, expireTime);
    }

    private void initAdapter() {
        priceAdapter = new PriceAdapter(getApplicationContext());
        layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_price.setLayoutManager(layoutManager);
        rv_price.setAdapter(priceAdapter);
    }

    @SuppressLint("CheckResult")
    private void initClick() {
        // Two guards apply: throttleFirst drops taps within one second of an accepted one, and
        // ClickUtils is checked again; an order goes out only once topPurchaseVipItem is set.
        RxView.clicks(top_buy_now).throttleFirst(1L, TimeUnit.SECONDS).subscribe(event -> {
            if (ClickUtils.isFastDoubleClick()) {
                return;
            }
            AnalyticsUtils.logSimpleEvent("3001003", "点击-支付按钮");
            TalkingDataUtils.trackClick("点击会员套餐1", "用户点击第1个会员套餐");
            TalkingDataUtils.trackNonMemberEvent("104002","会员套餐1支付","用户点击第1个会员套餐支付按钮（从左往右）");
            if (topPurchaseVipItem != null) {
                googlePayUtil.createOrder(topPurchaseVipItem,null);
            }
        });

        RxView.clicks(back_btn).throttleFirst(1L, TimeUnit.SECONDS).subscribe(event -> {
            TalkingDataUtils.trackClick("退出会员中心", "用户点击会员中心的返回");
            TalkingDataUtils.trackNonMemberEvent("104009","退出会员中心","用户点击会员中心的返回");
            finish();
        });
    }

    private void initView() {
        rv_price = findViewById(R.id.rv_price);
        back_btn = findViewById(R.id.common_left_button);
        loading = findViewById(R.id.loading);
        top_meal_name = findViewById(R.id.top_meal_name);
        top_buy_now = findViewById(R.id.top_buy_now);
        top_remark_tv = findViewById(R.id.top_remark_tv);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * 查询套餐完成
     *
     * @param itemLis
     */
    @Override
    public void onQueryPurchasePriceLocalize(List<PurchaseVipItem> itemLis) {

        // Null or empty input returns before touching the UI, leaving the top card and the list as
        // they were.
        if(itemLis==null || itemLis.size()==0)return;
        // Posted to the UI thread so the view updates run there whatever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (itemLis != null) {
                    // The same list object becomes purchaseVipItemList and then loses its first
                    // entry, so afterwards that field holds only the plans shown in the adapter.
                    purchaseVipItemList = itemLis;
                    if (itemLis.size() > 0) {
                        top_meal_name.setText(itemLis.get(0).getName());
                        top_buy_now.setText(itemLis.get(0).getButtonName());
                        top_remark_tv.setText(itemLis.get(0).getRemark());
                        topPurchaseVipItem = itemLis.get(0);
                        // Example: plans A, B, C put A on the top card and B, C in the adapter.
                        itemLis.remove(0);
                       priceAdapter.setNewData(itemLis);
                    }
                }


            }
        });
    }

    /**
     * Static, so it keeps no reference to the activity; it shows msg.obj as a toast and ignores
     * what.
     */
    public static class MessageHandler extends Handler {

        public MessageHandler() {
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            ToastUtils.showMessage((String) msg.obj);
        }
    }

    public void showMessage(String msg) {
    }

    /**
     * Hides the spinner directly, then hands the text to the handler so the toast is shown from
     * the main looper.
     */
    @Override
    public void showError(String msg) {
        hideLoading();
        android.os.Message message = handler.obtainMessage();
        message.what = 0;
        message.obj = msg;
        handler.sendMessage(message);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Tracking events fire as soon as this is called, before the user-info request answers.
     */
    @Override
    public void payFinish() {

        // Fetches the user profile; storing VIP state, setting the result and closing all happen
        // in onSuccess.
        OkHttpHelp.postOkUserHttpForJson(NetWork.USER_INFO, "", new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onSuccess(BaseItem bean) {
                // An exception anywhere in this block is logged and skips the later steps,
                // including finish.
                try {
                    ToastUtils.showMessage(getString(R.string.pay_success));
                    if (bean != null) {
                        // Empty data skips the storage but still sets the result and finishes.
                        if (!TextUtils.isEmpty(bean.getData())) {
                            UserBean userBean = JSON.parseObject(bean.getData(), UserBean.class);
                            AccountStore.saveUserBean(userBean);
                            SpUtil.putString(MainApplication.getInstance(), "sp_key_user_id", userBean.getUserId());
                            // The VIP flag is stored as a boolean that is true only for isVip 1,
                            // next to the user id and expiry time.
                            SpUtil.putBoolean(MainApplication.getInstance(), "sp_key_user_is_vip", userBean.getIsVip() == 1);
                            SpUtil.putLong(MainApplication.getInstance(), "sp_key_user_vip_time", userBean.getExpireTime());
                            AccountStore.setVipExpiry(userBean.getExpireTime());
                        }

                    }
                    if (goToMain) {
                        MembershipManager.getInstance().refresh();

                        Intent intent = new Intent(RechargeActivity.this, MainActivity.class);
                        startActivity(intent);
                        Intent data = new Intent();
                        setResult(RESULT_OK, data);
                    } else {
                        setResult(RESULT_OK);
                    }
                    EventBus.getDefault().post(new RechargeSuccessEvent("1"));
                    hideLoading();
                    finish();
                } catch (Exception e) {
                    Log.e("GooglePay", "error: " + e.getMessage());

                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        }));
        TalkingDataUtils.trackClick("成功订阅", "成功订阅");
        TalkingDataUtils.trackNonMemberEvent("104008","成功订阅","用户成功订阅");
    }

    /**
     * Cancellation only hides the spinner, shows a toast and logs tracking; the screen stays open.
     */
    @Override
    public void payCancel() {
        hideLoading();
        ToastUtils.showToastRes(R.string.pay_error_text);
        TalkingDataUtils.trackClick("取消支付", "用户取消支付订单");
        TalkingDataUtils.trackNonMemberEvent("104007","取消支付","用户取消支付订单");
    }

    @Override
    public void onBackPressed() {

        // Back is ignored while the loading overlay is showing.
        if (loading.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }

    }

    /**
     * Static accessors give the discount dialog listener and other code access to private fields;
     * getYearItem returns null until isForeverVipExit finds a yearly plan.
     */
    public static GooglePayManager getGooglePayUtil(RechargeActivity rechargeActivity) {
        return rechargeActivity.googlePayUtil;
    }

    public static PurchaseVipItem getYearItem(RechargeActivity rechargeActivity) {
        return rechargeActivity.yearItem;
    }

    @Override
    public void onDestroy() {
        // Null-checked because the field is only assigned in onCreate.
        if (googlePayUtil != null) {
            googlePayUtil.endBillingConnection();
        }
        super.onDestroy();
    }

    public static TextView getTopRemarkTv(RechargeActivity rechargeActivity) {
        return rechargeActivity.top_remark_tv;
    }

    public static TextView getTopMealName(RechargeActivity rechargeActivity) {
        return rechargeActivity.top_meal_name;
    }

    public static TextView getTopBuyNow(RechargeActivity rechargeActivity) {
        return rechargeActivity.top_buy_now;
    }


    /**
     * These setters replace fields from outside the instance without touching the views; the top
     * card text changes only through the price callback or the getTop view accessors.
     */
    public static void setTopPurchaseVipItem(RechargeActivity rechargeActivity, PurchaseVipItem purchaseVipItem) {
        rechargeActivity.topPurchaseVipItem = purchaseVipItem;
    }

    public static void setPurchaseVipItemList(RechargeActivity rechargeActivity, List<PurchaseVipItem> purchaseVipItemList) {
        rechargeActivity.purchaseVipItemList = purchaseVipItemList;
    }

}
