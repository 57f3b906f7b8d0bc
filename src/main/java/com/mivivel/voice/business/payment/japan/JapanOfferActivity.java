/*
 * Shows one limited-time membership offer for use scene 11, with a countdown that can close the
 * page, and drives its Google Play purchase. onCreate asks the presenter for scene-11 items; its
 * callback passes them to googlePayUtil for price localization, which returns through
 * onQueryPurchasePriceLocalize. That callback filters the items, picks one, fills its display text
 * and binds it to the disclosure and buy button. The GooglePlayListener callbacks then either poll
 * user info and finish the pay flow, or end the flow and close the page if the session has
 * expired. mSessionEndSeconds is shared by the tick runnable, onResume and closeIfSessionExpired,
 * and ticks run only between onResume and onPause.
 */
package com.mivivel.voice.business.payment.japan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.business.aivoice.event.RechargeSuccessEvent;
import com.mivivel.voice.business.dialog.GoogleErrorDialog;
import com.mivivel.voice.business.solnevia.utils.SolneViaSpUtils;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.business.payment.GooglePayUtil;
import com.mivivel.voice.business.payment.UserSuperMemberPresenter;
import util.SpUtil;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.AnalysisReportUtil;
import com.mivivel.voice.utils.ClickUtils;
import com.mivivel.voice.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 日本会员活动页（useScene=11）。
 *
 * 通过 UserSuperMemberPresenter.requestPurchaseVipItems 拉取 useScene=11 的商品，经 GooglePayUtil 本地化价格后
 * 选出一条展示。点击购买直接调用 googlePayUtil.getOrder(item, null) 唤起 Google Play。
 */
public class JapanOfferActivity extends BaseActivity implements GooglePayUtil.GooglePlayListener{

    /**
     * Full-screen loading overlay; while it is visible the back button is ignored.
     */
    private RelativeLayout loading;
    /** disclosure 文案。 */
    private TextView tvJpOfferDisclosure;
    /** 中央 CTA 按钮。 */
    private TextView tvJpOfferBuy;

    /**
     * Created in onCreate after initCountdown, so the tick runnable and onResume check it for
     * null.
     */
    private GooglePayUtil googlePayUtil;
    private UserSuperMemberPresenter presenter;
    /**
     * InnerHandler used for retry delays and error toasts; onDestroy sets it to null, which
     * callers check.
     */
    private Handler handler;

    /**
     * Replaced on each localization callback with only the non-null items whose use scene is 11.
     */
    List<PurchaseVipItem> LimitedTimeOfferList = new ArrayList<>();
    private boolean goToMain = false;
    /**
     * Set by onBillingUnavailable before initGoogleError runs on the UI thread; initGoogleError
     * shows nothing while it is false.
     */
    private boolean isShowGoogleError = false;
    /**
     * Null until the localization callback binds an item, so a buy click before then does nothing.
     */
    private PurchaseVipItem mOfferItem;

    /** 倒计时截止时间（秒级时间戳）。≤0 时禁用倒计时与自动关页。 */
    private long mSessionEndSeconds;

    /** 倒计时 TextView。 */
    private TextView tvCountdown;

    /** Intent extra key：会话剩余倒计时（秒，Long）。*/
    private static final String EXTRA_SHOW_TIME_SECONDS = "showTimeSeconds";

    /** userInfo 拉取重试机制：每 2 秒重试一次，最多 3 次。 */
    private int mUserInfoRetryCount = 0;
    /**
     * Counter trace: payFinish resets it to 0, and each retry increments it. A non-VIP success is
     * retried while the count is below 3, so at most 4 requests are made before finishPayFlow runs
     * with whatever user came back. An error after the count reaches 3 pushes it to 4 and finishes
     * with null.
     */
    private static final int USER_INFO_RETRY_MAX = 3;
    private static final long USER_INFO_RETRY_DELAY_MS = 2000;

    /**
     * Main-looper handler kept apart from InnerHandler, so stopping the countdown does not drop
     * retries or toasts.
     */
    private final Handler sessionCountdownHandler = new Handler(Looper.getMainLooper());
    private final Runnable sessionCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            long nowSec = System.currentTimeMillis() / 1000;
            // Remaining time is recomputed from the wall clock on every tick, so a late tick does
            // not make the display drift, and it clamps at 0.
            long remainSec = Math.max(0, mSessionEndSeconds - nowSec);
            tvCountdown.setText(formatCountdown(remainSec * 1000));
            // 购买流程进行中时，倒计时归零也不关页。
            boolean purchaseFlowActive = (googlePayUtil != null && googlePayUtil.isPurchaseFlowActive());
            // If a purchase is in progress at zero, the tick keeps showing 00:00 and reschedules
            // itself. The page then closes on the first tick after the flow ends, or earlier from
            // payCancel or showError.
            if (shouldCloseOnCountdownZero(nowSec, mSessionEndSeconds, purchaseFlowActive)) {
                closeOnCountdownZeroed();
                return;
            }
            sessionCountdownHandler.postDelayed(this, 1000);
        }
    };

    /**
     * The extra is the remaining seconds; 0 or a negative value leaves the countdown disabled.
     */
    public static void start(Context context, long sessionRemainSeconds) {
        Intent intent = new Intent(context, JapanOfferActivity.class);
        intent.putExtra(EXTRA_SHOW_TIME_SECONDS, sessionRemainSeconds);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_japan_offer);

        initView();
        initClick();
        initCountdown(getIntent().getLongExtra(EXTRA_SHOW_TIME_SECONDS, 0));

        presenter = new UserSuperMemberPresenter();
        googlePayUtil = new GooglePayUtil(this, this);

        handler = new InnerHandler();

        // The request covers only scene 11. The callback hands the presenter's items to
        // localization, and the result comes back to this activity as the listener.
        List<Integer> list1 = new ArrayList<>();
        list1.add(11);
        presenter.requestPurchaseVipItems(list1, () -> {
            ArrayList<PurchaseVipItem> vipNewItems = presenter.getPurchaseVipNewItems();
            googlePayUtil.rechargeItemPriceLocalize(vipNewItems, JapanOfferActivity.this);
        });

        AnalysisReportUtil.postEventByTD("801501", "进入-日本会员活动页");
    }

    private void initView() {
        loading = findViewById(R.id.loading);
        tvJpOfferBuy = findViewById(R.id.btn_jp_offer_buy);
        tvJpOfferDisclosure = findViewById(R.id.tv_jp_offer_disclosure);

        // Fills the disclosure with an empty remark until a localized item is bound.
        tvJpOfferDisclosure.setText(getString(R.string.jp_offer_disclosure, ""));
        tvJpOfferBuy.setText(getString(R.string.jp_yearly_buy_button));
    }

    private void initClick() {
        // The close button finishes even while loading is shown, unlike onBackPressed.
        findViewById(R.id.btn_jp_offer_close).setOnClickListener(v -> finish());

        tvJpOfferBuy.setOnClickListener(v -> onSubscribeClick(mOfferItem));
    }

    /**
     * 顶部倒计时：以 Intent 传入的剩余秒数为基准，MM:SS 显示。
     * 时长 ≤0 时显示 00:00，不启动倒计时、不自动关页（见 shouldCloseOnCountdownZero）。
     */
    private void initCountdown(long initialSeconds) {
        tvCountdown = findViewById(R.id.tv_jp_offer_countdown);
        if (initialSeconds <= 0) {
            tvCountdown.setText(formatCountdown(0));
        } else {
            // Stores an absolute end time; for example, now = 1,000,000 s and 90 s remaining gives
            // 1,000,090, displayed as 01:30.
            mSessionEndSeconds = System.currentTimeMillis() / 1000 + initialSeconds;
            tvCountdown.setText(formatCountdown(initialSeconds * 1000));
        }
    }

    /** 把毫秒数格式化为 MM:SS。 */
    public static String formatCountdown(long millis) {
        // Sub-second remainders are dropped and minutes are not wrapped, so 90,500 ms gives
        // "01:30" and 3,700 s gives "61:40". A fixed locale keeps the digits Latin.
        long totalSeconds = millis / 1000;
        return String.format(Locale.UK, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * 偏好商品选择：取第一个有价格信息的商品。
     *
     * 策略：
     *  1. 优先返回首个有 FormattedPrice / OrigPriceFormattedPrice 的非空 item；
     *  2. 兜底返回 list[0]。
     */
    public static PurchaseVipItem pickOfferItem(List<PurchaseVipItem> items) {
        // Null or empty input gives null, and the caller then binds nothing.
        if (items == null || items.isEmpty()) return null;
        for (PurchaseVipItem item : items) {
            // Null entries are skipped, but the fallback still returns element 0 even when no item
            // has a price string.
            if (item == null) continue;
            String fp = item.getFormattedPrice();
            String op = item.getOrigPriceFormattedPrice();
            if ((fp != null && fp.length() > 0) || (op != null && op.length() > 0)) {
                return item;
            }
        }
        return items.get(0);
    }

    /**
     * 把选中商品写入 disclosure 与 CTA 文案：有试用时 CTA 显示试用按钮文案，否则显示年费购买文案。
     */
    private void bindOfferItem(PurchaseVipItem item) {
        // Both the remark and the trial check are delegated to static helpers on
        // JapanMembersActivity.
        String remark = JapanMembersActivity.disclosureRemark(item);
        tvJpOfferDisclosure.setText(getString(R.string.jp_offer_disclosure, remark));
        tvJpOfferBuy.setText(getString(JapanMembersActivity.hasTrial(item)
                ? R.string.jp_offer_trial_button
                : R.string.jp_yearly_buy_button));
    }

    private void onSubscribeClick(PurchaseVipItem item) {
        // Rapid repeat taps, and taps before an item is bound, are dropped without reporting an
        // event.
        if (ClickUtils.isFastDoubleClick() || item == null) return;
        AnalysisReportUtil.postEventByTD("801502", "点击订阅-日本会员活动页");
        googlePayUtil.getOrder(item, null);
    }

    /**
     * 把 PurchaseVipItem 列表转换为会员中心风格的本地化展示数据（周卡 type=2、年卡 type=5）。
     */
    private List<PurchaseVipItem> getMemberCenterList(List<PurchaseVipItem> dataList) {
        // Only the list is new; the items are the same objects, so the setters below change the
        // caller's items, including the chosen one that becomes mOfferItem.
        List<PurchaseVipItem> memberCenterList = new ArrayList<>();
        memberCenterList.addAll(dataList);
        if (memberCenterList.size() > 0) {
            // Only type 2 (weekly) and type 5 (yearly) receive text; other types are returned
            // unchanged.
            for (int i = 0; i < memberCenterList.size(); i++) {
                // 周卡
                if (memberCenterList.get(i).getType() == 2) {
                    memberCenterList.get(i).setName(MainApplication.getInstance().getString(R.string.weekly_title));
                    memberCenterList.get(i).setButtonName(MainApplication.getInstance().getString(R.string.continue_tv));
                    memberCenterList.get(i).setPriceMark(MainApplication.getInstance().getString(R.string.Flash_Sale));
                    String remarkTv = "";
                    if (!TextUtils.isEmpty(memberCenterList.get(i).getFormattedPrice())) {
                        String mFormattedPrice = memberCenterList.get(i).getFormattedPrice();
                        String mOrigPriceFormattedPrice = memberCenterList.get(i).getOrigPriceFormattedPrice();
                        // With trial days the remark is the trial renewal tip using the original
                        // price. Without them, the remark combines the localized and original
                        // prices.
                        if (memberCenterList.get(i).getTrialDays() > 0) {
                            // 有试用天数
                            memberCenterList.get(i).setShowPrice(mFormattedPrice);
                            memberCenterList.get(i).setDiscRemark(String.format(MainApplication.getInstance().getString(R.string.renewal), mOrigPriceFormattedPrice));
                            remarkTv = getString(R.string.subscription_trial_renewal_tip, mOrigPriceFormattedPrice);
                            memberCenterList.get(i).setRemark(remarkTv);

                        } else {
                            memberCenterList.get(i).setShowPrice(mFormattedPrice);
                            memberCenterList.get(i).setDiscRemark(String.format(MainApplication.getInstance().getString(R.string.renewal), mOrigPriceFormattedPrice));
                            remarkTv = getString(R.string.week_days_free_trial, mFormattedPrice, mOrigPriceFormattedPrice);
                            memberCenterList.get(i).setRemark(remarkTv);
                        }
                    } else {
                        // With no localized price, the original formatted price is used for
                        // display, discount remark and renewal remark.
                        String mOrigPriceFormattedPrice = memberCenterList.get(i).getOrigPriceFormattedPrice();
                        memberCenterList.get(i).setShowPrice(mOrigPriceFormattedPrice);
                        memberCenterList.get(i).setDiscRemark(String.format(MainApplication.getInstance().getString(R.string.renewal), mOrigPriceFormattedPrice));
                        remarkTv = getString(R.string.week_renewal_you, mOrigPriceFormattedPrice);
                        memberCenterList.get(i).setRemark(remarkTv);
                    }
                }
                // 年卡
                else if (memberCenterList.get(i).getType() == 5) {
                    memberCenterList.get(i).setName(MainApplication.getInstance().getString(R.string.yearly_title));
                    memberCenterList.get(i).setButtonName(MainApplication.getInstance().getString(R.string.continue_tv));
                    memberCenterList.get(i).setPriceMark(MainApplication.getInstance().getString(R.string.Flash_Sale));
                    String remarkTv = "";
                    if (!TextUtils.isEmpty(memberCenterList.get(i).getFormattedPrice())) {
                        String mFormattedPrice = memberCenterList.get(i).getFormattedPrice();
                        String mOrigPriceFormattedPrice = memberCenterList.get(i).getOrigPriceFormattedPrice();
                        // Yearly items show the original price in both branches; the localized
                        // price only decides which identical branch runs.
                        memberCenterList.get(i).setShowPrice(mOrigPriceFormattedPrice);
                        memberCenterList.get(i).setDiscRemark(String.format(MainApplication.getInstance().getString(R.string.year), mOrigPriceFormattedPrice));
                        remarkTv = getString(R.string.year_renewal, mOrigPriceFormattedPrice);
                        memberCenterList.get(i).setRemark(remarkTv);
                    } else {
                        String mOrigPriceFormattedPrice = memberCenterList.get(i).getOrigPriceFormattedPrice();
                        memberCenterList.get(i).setShowPrice(mOrigPriceFormattedPrice);
                        memberCenterList.get(i).setDiscRemark(String.format(MainApplication.getInstance().getString(R.string.year), mOrigPriceFormattedPrice));
                        remarkTv = getString(R.string.year_renewal, mOrigPriceFormattedPrice);
                        memberCenterList.get(i).setRemark(remarkTv);
                    }
                }
            }
        }
        return memberCenterList;
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onQueryPurchasePriceLocalize(List<PurchaseVipItem> purchaseVipItems) {
        // A null or empty result leaves the initial texts and a null mOfferItem.
        if (purchaseVipItems == null || purchaseVipItems.size() <= 0) {
            return;
        }
        // Runs on the UI thread because the callback can arrive elsewhere and the code below
        // touches views and fields read by click handlers.
        runOnUiThread(() -> {
            LimitedTimeOfferList = new ArrayList<>();
            for (PurchaseVipItem item : purchaseVipItems) {
                if (item != null && item.getUseScene() == 11) {
                    LimitedTimeOfferList.add(item);
                }
            }

            PurchaseVipItem chosen = pickOfferItem(LimitedTimeOfferList);
            if (chosen != null) {
                // Wrapping the one chosen item means only it is given display text; the result
                // always has one element here.
                List<PurchaseVipItem> rendered = getMemberCenterList(Collections.singletonList(chosen));
                if (rendered != null && rendered.size() > 0) {
                    mOfferItem = rendered.get(0);
                    bindOfferItem(mOfferItem);
                }
            }
        });
    }

    /**
     * 倒计时归零关页：页面未在关闭中时上报并 finish。
     */
    private void closeOnCountdownZeroed() {
        // The isFinishing check keeps a tick and a callback from both reporting the close event.
        if (isFinishing()) return;
        AnalysisReportUtil.postEventByTD("801505", "倒计时归零关页-日本会员活动页");
        finish();
    }

    /**
     * 购买流程失败 / 取消后，若倒计时已到期则关页。
     */
    private void closeIfSessionExpired() {
        // Passes false for an active purchase because callers have just marked the flow
        // terminated.
        if (shouldCloseOnCountdownZero(System.currentTimeMillis() / 1000, mSessionEndSeconds, false)) {
            closeOnCountdownZeroed();
        }
    }

    /**
     * 倒计时归零时是否关页；用户在购买流程进行中不打断。
     *
     * 关页条件（必须同时满足）：
     *  - {@code purchaseFlowActive == false}：GooglePayUtil 未标记 active purchase flow；
     *  - {@code sessionEndSeconds > 0}：倒计时启用；
     *  - 当前时刻 ≥ 截止时刻。
     *
     * @param nowSeconds          System.currentTimeMillis()/1000
     * @param sessionEndSeconds   倒计时截止时间（秒）
     * @param purchaseFlowActive  googlePayUtil.isPurchaseFlowActive()
     */
    public static boolean shouldCloseOnCountdownZero(long nowSeconds, long sessionEndSeconds, boolean purchaseFlowActive) {
        // Examples: an end of 0 means never close; active purchase means not now; end 1,000,090
        // closes at now 1,000,090 but not at 1,000,089.
        if (sessionEndSeconds <= 0) return false;
        if (purchaseFlowActive) return false;
        return nowSeconds >= sessionEndSeconds;
    }

    /**
     * 支付流程结束：保存用户信息、通知充值成功并关闭本页。
     */
    private void finishPayFlow(UserBean bean) {
        // Marked terminated first, so the countdown can close the page from here on.
        googlePayUtil.markPurchaseFlowTerminated();
        try {
            ToastUtil.show(getString(R.string.pay_success));
            // The user is null when retries were used up or parsing failed; the success toast
            // still shows but nothing is saved.
            if (bean != null) {
                AccountManager.saveUser(bean);
                SpUtil.putString(MainApplication.getInstance(), "sp_key_user_id", bean.getUserId());
                SpUtil.putBoolean(MainApplication.getInstance(), "sp_key_user_is_vip", bean.getIsVip() == 1);
                SpUtil.putLong(MainApplication.getInstance(), "sp_key_user_vip_time", bean.getExpireTime());
                AccountManager.setTimeStamp(bean.getExpireTime());
            }
            // Without a payment prize, MainActivity is brought forward with clear-top and
            // single-top. The success event and finish follow 500 ms later. With a prize, the
            // result is set and the page finishes at once.
            if (!SolneViaSpUtils.hasPaymentPrize()) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                hideLoading();
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    EventBus.getDefault().post(new RechargeSuccessEvent("1"));
                    finish();
                }, 500);
            } else {
                if (goToMain) {
                    AdManager.getInstance().updateDailyDialogDate();
                    startActivity(new Intent(JapanOfferActivity.this, MainActivity.class));
                    setResult(RESULT_OK, new Intent());
                } else {
                    setResult(RESULT_OK);
                }
                EventBus.getDefault().post(new RechargeSuccessEvent("1"));
                hideLoading();
                finish();
            }
        } catch (Exception e) {
            // Any exception is only logged, so the steps after the failing call, such as hiding
            // loading or finishing, are skipped.
            Log.e("GooglePay", "error: " + e.getMessage());
        }
    }

    @Override
    public void payFinish() {
        // Resets the counter so each completed purchase gets the full retry budget.
        mUserInfoRetryCount = 0;
        requestUserInfo();

        AnalysisReportUtil.postEventByTD("801503", "订阅成功-日本会员活动页");
    }

    /** 拉取当前用户信息，失败或仍非 VIP 时每 2 秒重试一次（最多 3 次）。 */
    private void requestUserInfo() {
        // The user-info request is posted with an empty body.
        OkHttpHelp.postOkUserHttpForJson(NetWork.USER_INFO, "", new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onError(int code, String err) {
                retryUserInfo();
            }

            @Override
            public void onSuccess(BaseItem entity) {
                UserBean user = null;
                if (entity != null) {
                    try {
                        if (!TextUtils.isEmpty(entity.getData())) {
                            user = JSON.parseObject(entity.getData(), UserBean.class);
                        }
                    } catch (Exception e) {
                        Log.e("GooglePay", "error: " + e.getMessage());
                    }
                }
                // A missing or non-VIP user is retried while the count is below the maximum;
                // otherwise the flow finishes with whatever was parsed.
                if (mUserInfoRetryCount < USER_INFO_RETRY_MAX
                        && (user == null || user.getIsVip() != 1)) {
                    retryUserInfo();
                } else {
                    finishPayFlow(user);
                }
            }
        }));
    }

    private void retryUserInfo() {
        mUserInfoRetryCount++;
        // When the handler is gone (after onDestroy) or the budget is spent, the flow finishes
        // with no user instead of scheduling another request.
        if (mUserInfoRetryCount <= USER_INFO_RETRY_MAX && handler != null) {
            handler.postDelayed(this::requestUserInfo, USER_INFO_RETRY_DELAY_MS);
        } else {
            finishPayFlow(null);
        }
    }

    @Override
    public void payCancel() {
        // Reports the same event code as showError.
        AnalysisReportUtil.postEventByTD("801504", "订阅失败取消-日本会员活动页");
        googlePayUtil.markPurchaseFlowTerminated();
        hideLoading();
        ToastUtil.show(R.string.pay_error_text);
        // 倒计时已到期时关页。
        closeIfSessionExpired();
    }

    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(String message) {
        AnalysisReportUtil.postEventByTD("801504", "订阅失败取消-日本会员活动页");
        googlePayUtil.markPurchaseFlowTerminated();
        hideLoading();
        // 与 payCancel 相同：倒计时已到期时关页。
        closeIfSessionExpired();
        // After onDestroy the handler is null, so the message is shown directly.
        if (handler == null) {
            ToastUtil.show(message);
            return;
        }
        // Sent through InnerHandler, which toasts only String payloads; what is not read.
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    @Override
    public void onBillingUnavailable() {
        isShowGoogleError = true;
        runOnUiThread(JapanOfferActivity.this::initGoogleError);
    }

    private void initGoogleError() {
        if (!isShowGoogleError) return;
        // Confirming the billing-error dialog closes the page.
        GoogleErrorDialog errorDialog = new GoogleErrorDialog(this);
        errorDialog.setClickListener(new GoogleErrorDialog.ClickListener() {
            @Override
            public void onClickYes() {
                finish();
            }
        });
        errorDialog.show();
    }

    @Override
    public void onBackPressed() {

        // Back is swallowed while the loading overlay is visible.
        if (loading != null && loading.getVisibility() == View.VISIBLE) {
            return;
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 倒计时已到期且不在购买流程中时直接关页，否则继续倒计时。
        long nowSec = System.currentTimeMillis() / 1000;
        // Time keeps passing while paused because the end is absolute, so an expired session
        // closes here on return.
        boolean purchaseFlowActive = (googlePayUtil != null && googlePayUtil.isPurchaseFlowActive());
        if (shouldCloseOnCountdownZero(nowSec, mSessionEndSeconds, purchaseFlowActive)) {
            closeOnCountdownZeroed();
        } else {
            startSessionCountdown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops ticks while in the background; onResume catches up from the wall clock.
        stopSessionCountdown();
    }

    private void startSessionCountdown() {
        // A disabled countdown never posts, so the runnable never sees an end of 0.
        if (mSessionEndSeconds <= 0) return;
        // Removing first keeps repeated onResume calls from running two tick chains.
        sessionCountdownHandler.removeCallbacks(sessionCountdownRunnable);
        sessionCountdownHandler.postDelayed(sessionCountdownRunnable, 1000);
    }

    private void stopSessionCountdown() {
        sessionCountdownHandler.removeCallbacks(sessionCountdownRunnable);
    }

    @Override
    public void onDestroy() {
        // Stops ticks and closes the billing connection before super. Clearing the handler
        // afterwards drops pending retries and toasts.
        stopSessionCountdown();
        Log.e("GooglePay","onDestroy: 11");
        if (googlePayUtil != null){
            googlePayUtil.closeConnection();
        }
        super.onDestroy();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

    }

    /**
     * Static, so it holds no reference to the activity; it only toasts String payloads.
     */
    @SuppressLint("HandlerLeak")
    public static class InnerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null && msg.obj instanceof String) {
                ToastUtil.show((String) msg.obj);
            }
        }
    }
}
