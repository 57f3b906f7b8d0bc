/*
 * Shows a timed promotion screen and keeps it open until its countdown runs out or the user closes
 * it. It fills in price text from the first cached purchase item. If the cache is empty, it
 * requests items of type 7 and asks the billing manager for localized prices, which come back
 * through onQueryPurchasePriceLocalize. A main-looper handler ticks once a second to draw mm:ss
 * from a deadline read at creation. Every user exit goes through exitActivity. That method sets
 * the float-window flag that startActivity clears, and posts a close event. onDestroy clears the
 * shared item cache and drains both handlers.
 */
package com.mivivel.voice.business.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.mivivel.voice.utils.PromotionUtils;
import com.mivivel.voice.utils.ToastUtils;
import org.greenrobot.eventbus.EventBus;
import com.mivivel.voice.business.payment.event.PromotionOneCloseEvent;
import util.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class PromotionOneActivity extends BaseActivity implements GooglePayManager.PayCallback,
        View.OnClickListener {
    private TextView tv_minute_tens, tv_minute_ones, tv_second_tens, tv_second_ones;
    private TextView duo_membership_tv, user_name_tv;
    private GooglePayManager googlePayUtil;
    /**
     * Built without a looper argument, so it binds to the thread that constructs the activity.
     * onDestroy sets it to null, and after that showError toasts directly instead of posting.
     */
    private Handler innerHandler = new ErrorHandler();
    private PurchaseVipItem curItem;
    private List<PurchaseVipItem> purchaseVipItemList = new ArrayList<>();
    private RechargeItemRepository presenter;
    private TextView show_price_tv;
    private TextView dis_remark_text;
    private View get_it_now;
    private View loading;
    private ImageView close_iv;

    private Timer timer;
    private Handler handler;
    /**
     * The promotion deadline in epoch seconds, not a duration. The tick handler subtracts the
     * current time from it on every tick.
     */
    private long timeSeconds;
    private long timeDown;
    private TextView tvCountdown;

    /**
     * These keywords are painted red inside gray text. "-99%" contains "99%", so both keywords
     * match the same characters and paint them red again, which has no visible effect.
     */
    private static final String[] TARGET_KEYWORDS = {"-99%", "99%", "%99"};
    private static final int COLOR_RED = Color.parseColor("#C20303");
    private static final int COLOR_GRAY = Color.parseColor("#3D3D3D");

    /**
     * Static, so a queued message holds no reference to the activity. Only String payloads are
     * shown and any other message is ignored.
     */
    public static class ErrorHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Object obj = msg.obj;
            if (obj != null && obj instanceof String) {
                String errorMessage = (String) obj;
                ToastUtils.showMessage(errorMessage);
            }
        }
    }

    private void exitActivity() {
        // The flag is set back to true before the close event is posted, so anything reacting to
        // the event reads the updated state.
        SpUtil.putBoolean(MainApplication.getContext(), PromotionUtils.floatWindowStateKey, true);
        EventBus.getDefault().post(new PromotionOneCloseEvent());
        finish();
    }

    public static void startActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Cleared only while this screen is showing. exitActivity restores it, but the
        // countdown-expiry path in showTimeDown does not.
        SpUtil.putBoolean(MainApplication.getContext(), PromotionUtils.floatWindowStateKey, false);
        Intent intent = new Intent(activity, PromotionOneActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be read before showTimeDown runs at the end of onCreate, because the first tick
        // uses it at once.
        timeSeconds = PromotionUtils.getPromotionCountdown();
        setContentView(R.layout.activity_promotion_one);
        initClick();
        googlePayUtil = new GooglePayManager(this, this);

        List<Integer> itemTypes = new ArrayList<>();
        itemTypes.add(7);
        // A non-empty cache skips the network entirely. Only its first item is ever displayed.
        purchaseVipItemList = PurchaseVipCache.getInstance().getItems();
        presenter = new RechargeItemRepository();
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

        showTimeDown();
    }

    private void initClick() {
        tv_minute_tens = findViewById(R.id.tv_minute_tens);
        tv_minute_ones = findViewById(R.id.tv_minute_ones);
        tv_second_tens = findViewById(R.id.tv_second_tens);
        tv_second_ones = findViewById(R.id.tv_second_ones);
        duo_membership_tv = findViewById(R.id.duo_membership_tv);
        user_name_tv = findViewById(R.id.user_name_tv);
        loading = findViewById(R.id.loading);
        show_price_tv = findViewById(R.id.show_price_tv);
        dis_remark_text = findViewById(R.id.dis_remark_text);
        get_it_now = findViewById(R.id.get_it_now);
        close_iv = findViewById(R.id.close_iv);
        tvCountdown = findViewById(R.id.tv_countdown);

        get_it_now.setOnClickListener(this);
        close_iv.setOnClickListener(this);

        // Recolours whatever text the layout supplies.
        String originalText = duo_membership_tv.getText().toString();
        setPartialTextColor(duo_membership_tv, originalText);

        String user_name = PromotionUtils.getCurrentPromotionName();
        // An empty or null name leaves the layout's default text in place.
        if (!TextUtils.isEmpty(user_name)) {
            user_name_tv.setText(user_name);
        }
    }

    private void initText() {
        if (curItem != null) {
            String realPrice;
            // Falls back to the original price when no localized price is formatted. The remark
            // then receives that fallback twice, once as the real price and once as the original.
            if (TextUtils.isEmpty(curItem.getFormattedPrice())) {
                realPrice = curItem.getOrigPriceFormattedPrice();
            } else {
                realPrice = curItem.getFormattedPrice();
            }
            show_price_tv.setText(realPrice);
            String discRemark = StringUtils.getString(R.string.week_days_free_trial, realPrice,
                    curItem.getOrigPriceFormattedPrice());
            dis_remark_text.setText(discRemark);
        }
    }

    // 整段文字设为灰色，其中的折扣关键字标为红色
    public static void setPartialTextColor(TextView textView, String text) {
        // A missing or empty string clears the view instead of leaving stale text behind.
        if (textView == null || text == null || text.isEmpty()) {
            if (textView != null) {
                textView.setText("");
            }
            return;
        }

        // A gray span covers the whole string first. Red spans for each keyword match are then
        // added over it.
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(
                new ForegroundColorSpan(COLOR_GRAY),
                0,
                text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        for (String keyword : TARGET_KEYWORDS) {
            int keywordLength = keyword.length();
            int startIndex = text.indexOf(keyword);
            while (startIndex != -1) {
                int endIndex = startIndex + keywordLength;
                spannableString.setSpan(
                        new ForegroundColorSpan(COLOR_RED),
                        startIndex,
                        endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                // Searching resumes after the end of the match, so hits of the same keyword never
                // overlap. For example, "99%99%" is found at 0 and 3.
                startIndex = text.indexOf(keyword, startIndex + keywordLength);
            }
        }

        textView.setText(spannableString);
    }

    private void showTimeDown() {
        // 取消以前的计时器和处理程序
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // 创建新的 Handler
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // For example, a deadline 125 seconds ahead shows "02:05". Minutes are not capped
                // at 59, so 3700 seconds shows "61:40".
                long onlineTime = System.currentTimeMillis() / 1000;
                long remainingTimeSeconds = timeSeconds - onlineTime;
                if (remainingTimeSeconds > 0) {
                    int minutes = (int) (remainingTimeSeconds / 60);
                    int seconds = (int) (remainingTimeSeconds % 60);
                    tvCountdown.setText(String.format(java.util.Locale.UK, "%02d:%02d", minutes, seconds));
                    // 发送下一个消息，1 秒后更新
                    sendEmptyMessageDelayed(1, 1000);
                } else {
                    // On expiry it resets promotion state and finishes, but posts no close event
                    // and does not restore the float-window flag.
                    tvCountdown.setText(String.format(java.util.Locale.UK, "%s", "00:00"));
                    PromotionUtils.resetPromotionState();
                    finish();
                }
            }
        };
        // The first tick fires immediately, and each tick schedules the next one a second later.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void payFinish() {
        // Refreshes user info from the server after a purchase. On success it stores the user id,
        // the VIP flag (isVip == 1) and the expiry in preferences and AccountStore, then hides
        // loading and finishes. If parsing throws, the error is only logged, so the loading view
        // stays visible and the screen stays open. onError does nothing.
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
        runOnUiThread(() -> {
            hideLoading();
            ToastUtils.showToastRes(R.string.pay_error_text);
        });
    }

    @Override
    public void showError(String errorMessage) {
        hideLoading();
        // Posting goes through ErrorHandler, so the toast appears on the handler's thread even
        // when the billing manager reports from elsewhere.
        if (innerHandler == null) {
            ToastUtils.showMessage(errorMessage);
            return;
        }
        Message errorHandler = innerHandler.obtainMessage();
        errorHandler.what = 0;
        errorHandler.obj = errorMessage;
        innerHandler.sendMessage(errorHandler);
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
        if (googlePayUtil != null) {
            // The billing connection is closed once prices arrive.
            googlePayUtil.endBillingConnection();
        }
        if (purchaseVipItems != null && purchaseVipItems.size() > 0) {
            // The view update is moved to the UI thread. The first item replaces any current item
            // and the price text is redrawn.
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
    public void onBackPressed() {
        // exitActivity already finishes the activity, and the default back handling then runs as
        // well.
        exitActivity();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared cache forces the next opening to fetch items from the network again.
        PurchaseVipCache.getInstance().clear();
        if (innerHandler != null) {
            innerHandler.removeCallbacksAndMessages(null);
            innerHandler = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        // Both buttons take the same exit path.
        if (id == R.id.close_iv) {
            exitActivity();
        } else if (id == R.id.get_it_now) {
            exitActivity();
        }
    }
}
