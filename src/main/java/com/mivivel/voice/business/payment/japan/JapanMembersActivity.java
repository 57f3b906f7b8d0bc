/*
 * Shows a subscription page with a weekly and a yearly plan above a looping image carousel, and
 * runs the purchase through GooglePayUtil. onCreate asks the presenter for scene-10 items and
 * hands them to GooglePayUtil for localized prices. Those prices come back through
 * onQueryPurchasePriceLocalize, which filters them, keeps one item per type, fills in display text
 * and binds the weekly and yearly items to their buttons. A tap sends the bound item to getOrder.
 * After payFinish, user info is polled until VIP shows or the retries run out, and then the user
 * is stored and the activity leaves for the main screen.
 */
package com.mivivel.voice.business.payment.japan;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.voice.MainApplication;
import com.blankj.utilcode.util.BarUtils;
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
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.BaseViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import com.alibaba.fastjson.JSON;

/**
 * GooglePayUtil is built with this activity as its listener, so billing results arrive through the
 * overridden callbacks below.
 */
public class JapanMembersActivity extends BaseActivity implements GooglePayUtil.GooglePlayListener {

    /**
     * Carousel settings; the dp values pass through dpToPx before they reach the banner or the
     * transformer.
     */
    private static final int CAROUSEL_INTERVAL_MS = 2500;
    private static final int CAROUSEL_OFFSCREEN_PAGES = 2;
    private static final int CAROUSEL_REVEAL_WIDTH_DP = 96;
    /**
     * The near and far insets are the two pixel values given to JpGalleryStackTransformer.
     */
    private static final int CAROUSEL_NEAR_INSET_DP = 30;
    private static final int CAROUSEL_FAR_INSET_DP = 3;

    private TextView tvJpWeeklyBuy;
    private TextView tvJpWeeklyDisclosure;
    private TextView tvJpYearlyPrice;
    private TextView tvJpYearlyBuy;
    private TextView tvJpYearlyDisclosure;
    private RelativeLayout loading;
    private BannerViewPager<Integer> carouselBanner;

    private GooglePayUtil googlePayUtil;
    private UserSuperMemberPresenter presenter;
    private Handler handler;
    /**
     * Replaced with a fresh list on each price callback and holds only the items whose use scene
     * is 10.
     */
    List<PurchaseVipItem> MemberCenteList = new ArrayList<>();
    private boolean goToMain = false;
    /**
     * Set only by onBillingUnavailable; initGoogleError does nothing until it is true.
     */
    private boolean isShowGoogleError = false;

    /**
     * Both stay null until the price callback binds them, and onSubscribeClick ignores a null
     * item, so taps before then do nothing.
     */
    private PurchaseVipItem mWeeklyItem;
    private PurchaseVipItem mYearlyItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transparent status bar with dark (light-mode) icons.
        updateStatusBarWithTransparent();
        BarUtils.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_japan_members);

        initView();
        initClick();

        // initView has already run, so the price callback can write into the views as soon as it
        // arrives.
        presenter = new UserSuperMemberPresenter();
        googlePayUtil = new GooglePayUtil(this, this);
        // Created on the main thread in onCreate, so the handler runs its messages and posted
        // retries on the main looper.
        handler = new InnerHandler();

        List<Integer> useSceneList = new ArrayList<>();
        useSceneList.add(10);
        // The presenter callback passes its items to GooglePayUtil for localization, and the
        // result comes back through onQueryPurchasePriceLocalize.
        presenter.requestPurchaseVipItems(useSceneList, () -> {
            ArrayList<PurchaseVipItem> mutilPayItems = presenter.getPurchaseVipNewItems();
            googlePayUtil.rechargeItemPriceLocalize(mutilPayItems, this);
        });

        AnalysisReportUtil.postEventByTD("801401", "进入-日本会员页");
    }

    @Override
    public void onDestroy() {
        Log.e("GooglePay", "onDestroy: 11");
        if (googlePayUtil != null) {
            googlePayUtil.closeConnection();
        }
        super.onDestroy();
        // Clearing callbacks drops pending toast messages and scheduled user-info retries; once
        // handler is null, retryUserInfo completes at once and showError toasts directly.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(String msg) {
        AnalysisReportUtil.postEventByTD("801404", "订阅失败取消-日本会员页");
        // Marks the purchase flow as ended before the loading overlay is hidden.
        googlePayUtil.markPurchaseFlowTerminated();
        hideLoading();

        if (handler == null) {
            ToastUtil.show(msg);
        } else {
            Message message = handler.obtainMessage();
            message.what = 0;
            message.obj = msg;
            handler.sendMessage(message);
        }
    }

    @Override
    public void payCancel() {
        AnalysisReportUtil.postEventByTD("801404", "订阅失败取消-日本会员页");
        googlePayUtil.markPurchaseFlowTerminated();
        hideLoading();
        ToastUtil.show(R.string.pay_error_text);
    }

    @Override
    public void payFinish() {
        // Resetting the counter gives each finished purchase the full set of user-info retries.
        mUserInfoRetryCount = 0;
        requestUserInfo();
        AnalysisReportUtil.postEventByTD("801403", "订阅成功-日本会员页");
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    private void initView() {
        loading = findViewById(R.id.loading);

        tvJpWeeklyBuy = findViewById(R.id.btn_jp_weekly_buy);
        tvJpWeeklyDisclosure = findViewById(R.id.tv_jp_weekly_disclosure);

        tvJpYearlyPrice = findViewById(R.id.tv_jp_yearly_price);
        tvJpYearlyBuy = findViewById(R.id.btn_jp_yearly_buy);
        tvJpYearlyDisclosure = findViewById(R.id.tv_jp_yearly_disclosure);

        // Until prices arrive, the templates are filled with an empty string and the weekly button
        // gets the plain buy label.
        tvJpYearlyPrice.setText(getString(R.string.jp_yearly_price_line, ""));
        tvJpWeeklyDisclosure.setText(getString(R.string.jp_weekly_disclosure, ""));
        tvJpYearlyDisclosure.setText(getString(R.string.jp_yearly_disclosure, ""));
        tvJpWeeklyBuy.setText(getString(R.string.jp_yearly_buy_button));

        initCarousel();
    }

    private void initCarousel() {
        List<Integer> carouselRes = Arrays.asList(
                R.drawable.jp_char_side_left,
                R.drawable.jp_char_mid_left,
                R.drawable.jp_char_center,
                R.drawable.jp_char_mid_right,
                R.drawable.jp_char_side_right
        );

        carouselBanner = findViewById(R.id.jp_carousel_banner);
        carouselBanner
                .setAdapter(new RoleBannerAdapter())
                .setRevealWidth(dpToPx(CAROUSEL_REVEAL_WIDTH_DP))
                .setInterval(CAROUSEL_INTERVAL_MS)
                .setAutoPlay(true)
                .setCanLoop(true)
                .setOffScreenPageLimit(CAROUSEL_OFFSCREEN_PAGES)
                .setPageStyle(8)
                .create(carouselRes);
        // The page transformer is set after create, using the inset values converted to pixels.
        carouselBanner.setPageTransformer(new JpGalleryStackTransformer(dpToPx(CAROUSEL_NEAR_INSET_DP), dpToPx(CAROUSEL_FAR_INSET_DP)));
    }

    /**
     * Each page holds one drawable resource id, bound into the image view of the item layout.
     */
    public static final class RoleBannerAdapter extends com.zhpan.bannerview.BaseBannerAdapter<Integer, BaseViewHolder> {

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_jp_role_carousel;
        }

        @Override
        public void bindData(BaseViewHolder holder, Integer data, int position, int pageSize) {
            holder.setImageResource(R.id.jp_role_image, data);
        }
    }

    /**
     * Uses the system display density, not the activity's resources, and adds 0.5 to round; for
     * example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
     */
    private static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    private void initClick() {
        findViewById(R.id.btn_jp_back).setOnClickListener(v -> finish());
        tvJpWeeklyBuy.setOnClickListener(v -> onSubscribeClick(mWeeklyItem));
        tvJpYearlyBuy.setOnClickListener(v -> onSubscribeClick(mYearlyItem));
    }

    private void onSubscribeClick(PurchaseVipItem item) {
        // Drops rapid repeat taps, and taps on a plan whose item has not been bound yet.
        if (ClickUtils.isFastDoubleClick() || item == null) {
            return;
        }
        AnalysisReportUtil.postEventByTD("801402", "点击订阅-日本会员页");
        googlePayUtil.getOrder(item, null);
    }

    /**
     * Static, so it keeps no reference to the activity; it toasts only when msg.obj is a String.
     */
    public static class InnerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Object obj = msg.obj;
            if (obj != null && obj instanceof String) {
                ToastUtil.show((String) obj);
            }
        }
    }

    private static String safeText(String text) {
        return text == null ? "" : text;
    }

    /**
     * Returns the first item in list order with the given type, skipping null entries; a null list
     * or no match gives null.
     */
    private static PurchaseVipItem selectTypedItem(List<PurchaseVipItem> items, int type) {
        if (items == null) {
            return null;
        }
        for (PurchaseVipItem item : items) {
            if (item != null && item.getType() == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * A trial counts only when trialDays is above zero; a null item has no trial.
     */
    public static boolean hasTrial(PurchaseVipItem item) {
        return item != null && item.getTrialDays() > 0;
    }

    public static PurchaseVipItem selectWeeklyItem(List<PurchaseVipItem> items) {
        return selectTypedItem(items, 2);
    }

    public static PurchaseVipItem selectYearlyItem(List<PurchaseVipItem> items) {
        return selectTypedItem(items, 5);
    }

    /**
     * Trims the remark and strips one trailing run of ASCII or full-width ending punctuation; for
     * example "a.b。。" becomes "a.b", and the inner period stays. A null item or remark gives "".
     */
    public static String disclosureRemark(PurchaseVipItem item) {
        String remark = item == null || item.getRemark() == null ? "" : item.getRemark().trim();
        return remark.replaceAll("[。．.!！?？…]+$", "");
    }

    /**
     * Counts the user-info requests made since payFinish; it is reset there and raised by
     * retryUserInfo.
     */
    private int mUserInfoRetryCount = 0;
    private static final int USER_INFO_RETRY_MAX = 3;
    private static final long USER_INFO_RETRY_DELAY_MS = 2000;

    // Polls the user info until the VIP state shows up or the retries run out.
    private void requestUserInfo() {
        // Posts an empty body; any network error takes the same retry path as a non-VIP answer.
        OkHttpHelp.postOkUserHttpForJson(NetWork.USER_INFO, "", new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onError(int code, String msg) {
                retryUserInfo();
            }

            @Override
            public void onSuccess(BaseItem bean) {
                UserBean userBean = null;
                if (bean != null) {
                    try {
                        if (!TextUtils.isEmpty(bean.getData())) {
                            userBean = (UserBean) JSON.parseObject(bean.getData(), UserBean.class);
                        }
                    } catch (Exception e) {
                        Log.e("GooglePay", "error: " + e.getMessage());
                    }
                }
                // Trace: the first answer comes at count 0 and is not VIP, so the count goes to 1
                // and the request repeats 2000 ms later; the same happens at 2 and 3. A success at
                // count 3 completes the flow even without VIP, so at most four requests are made.
                if (mUserInfoRetryCount < USER_INFO_RETRY_MAX
                        && (userBean == null || userBean.getIsVip() != 1)) {
                    retryUserInfo();
                } else {
                    completePayFlow(userBean);
                }
            }
        }));
    }

    private void retryUserInfo() {
        // Raised before the check, so an error at count 3 makes it 4, which exceeds the limit and
        // completes the flow with a null user.
        mUserInfoRetryCount++;
        if (mUserInfoRetryCount <= USER_INFO_RETRY_MAX && handler != null) {
            handler.postDelayed(this::requestUserInfo, USER_INFO_RETRY_DELAY_MS);
        } else {
            completePayFlow(null);
        }
    }

    /**
     * Ends the purchase flow and shows the success toast even when userBean is null; user data is
     * stored only when a user was parsed.
     */
    private void completePayFlow(UserBean userBean) {
        googlePayUtil.markPurchaseFlowTerminated();
        try {
            ToastUtil.show(getString(R.string.pay_success));
            if (userBean != null) {
                AccountManager.saveUser(userBean);
                // Keeps the preference copies in step with AccountManager: user id, VIP flag
                // (isVip == 1) and expiry time.
                SpUtil.putString(MainApplication.getInstance(), "sp_key_user_id", userBean.getUserId());
                SpUtil.putBoolean(MainApplication.getInstance(), "sp_key_user_is_vip", userBean.getIsVip() == 1);
                SpUtil.putLong(MainApplication.getInstance(), "sp_key_user_vip_time", userBean.getExpireTime());
                AccountManager.setTimeStamp(userBean.getExpireTime());
            }

            // Without a payment prize, MainActivity is brought up with SINGLE_TOP and CLEAR_TOP,
            // and the success event and finish run 500 ms later on the main looper.
            if (!SolneViaSpUtils.hasPaymentPrize()) {
                Intent intent = new Intent(JapanMembersActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                hideLoading();
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    EventBus.getDefault().post(new RechargeSuccessEvent("1"));
                    finish();
                }, 500);
            } else {
                // With a payment prize, the result is set to RESULT_OK; when goToMain is set, the
                // daily dialog date is updated and MainActivity is started first.
                if (goToMain) {
                    AdManager.getInstance().updateDailyDialogDate();
                    Intent intent = new Intent(JapanMembersActivity.this, MainActivity.class);
                    startActivity(intent);
                    setResult(RESULT_OK, new Intent());
                } else {
                    setResult(RESULT_OK);
                }
                EventBus.getDefault().post(new RechargeSuccessEvent("1"));
                hideLoading();
                finish();
            }
        } catch (Exception e) {
            Log.e("GooglePay", "error: " + e.getMessage());
        }
    }

    private void initGoogleError() {
        if (!isShowGoogleError) {
            return;
        }
        // The dialog's confirm action finishes this activity.
        GoogleErrorDialog googleErrorDialog = new GoogleErrorDialog(this);
        googleErrorDialog.setClickListener(new GoogleErrorDialog.ClickListener() {
            @Override
            public void onClickYes() {
                finish();
            }
        });
        googleErrorDialog.show();
    }

    @Override
    public void onBillingUnavailable() {
        isShowGoogleError = true;
        // runOnUiThread makes sure the dialog is built and shown on the main thread.
        runOnUiThread(this::initGoogleError);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading overlay is visible.
        if (loading != null && loading.getVisibility() == View.VISIBLE) {
            return;
        }
        finish();
    }

    @Override
    public void onQueryPurchasePriceLocalize(List<PurchaseVipItem> purchaseVipItemList) {
        // A null or empty result is ignored, so any plans already bound keep their values.
        if (purchaseVipItemList != null && purchaseVipItemList.size() > 0) {
            runOnUiThread(() -> {
                MemberCenteList = new ArrayList<>();
                for (PurchaseVipItem item : purchaseVipItemList) {
                    if (item != null && item.getUseScene() == 10) {
                        MemberCenteList.add(item);
                    }
                }

                // Pipeline: keep one priced item per type, fill in its display text, then pick
                // type 2 for weekly and type 5 for yearly.
                List<PurchaseVipItem> list = getLocationResult(MemberCenteList);
                List<PurchaseVipItem> processed = getMemberCenterList(list);
                PurchaseVipItem weekly = selectWeeklyItem(processed);
                // If a type is missing, its card keeps the placeholder text and its item stays
                // null, so its button does nothing.
                if (weekly != null) {
                    bindWeeklyItem(weekly);
                }
                PurchaseVipItem yearly = selectYearlyItem(processed);
                if (yearly != null) {
                    bindYearlyItem(yearly);
                }
            });
        }
    }

    private void bindWeeklyItem(PurchaseVipItem item) {
        mWeeklyItem = item;
        // The weekly disclosure shows the remark that getMemberCenterList built, with its final
        // punctuation removed.
        tvJpWeeklyDisclosure.setText(getString(R.string.jp_weekly_disclosure, disclosureRemark(item)));
        tvJpWeeklyBuy.setText(getString(hasTrial(item)
                ? R.string.jp_weekly_trial_button
                : R.string.jp_yearly_buy_button));
    }

    private void bindYearlyItem(PurchaseVipItem item) {
        mYearlyItem = item;
        // Uses showPrice when it is set and falls back to the original formatted price; null
        // becomes "", so the templates never get null.
        String price = !TextUtils.isEmpty(item.getShowPrice())
                ? item.getShowPrice()
                : safeText(item.getOrigPriceFormattedPrice());
        tvJpYearlyPrice.setText(getString(R.string.jp_yearly_price_line, price));
        tvJpYearlyDisclosure.setText(getString(R.string.jp_yearly_disclosure, price));
        tvJpYearlyBuy.setText(getString(hasTrial(item)
                ? R.string.jp_weekly_trial_button
                : R.string.jp_yearly_buy_button));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The carousel loops only while the activity is started and stops again in onStop.
        if (carouselBanner != null) { carouselBanner.startLoop(); }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (carouselBanner != null) { carouselBanner.stopLoop(); }
    }

    /**
     * Copies only the references, so the setters below change the same PurchaseVipItem objects the
     * caller passed in; items of other types pass through unchanged.
     */
    private List<PurchaseVipItem> getMemberCenterList(List list) {
        List<PurchaseVipItem> memberCenterList = new ArrayList<>();
        memberCenterList.addAll(list);
        if (memberCenterList.size() <= 0) return memberCenterList;
        for (int i = 0; i < memberCenterList.size(); i++) {
            if (memberCenterList.get(i).getType() == 2) {
                memberCenterList.get(i).setName(MainApplication.getInstance().getString(R.string.weekly_title));
                memberCenterList.get(i).setButtonName(MainApplication.getInstance().getString(R.string.continue_tv));
                memberCenterList.get(i).setPriceMark(MainApplication.getInstance().getString(R.string.Flash_Sale));
                // For type 2, showPrice is the formatted price when that is present, and the
                // remark template depends on whether a trial exists; otherwise the original
                // formatted price is used.
                if (!TextUtils.isEmpty(memberCenterList.get(i).getFormattedPrice())) {
                    String showPrice = memberCenterList.get(i).getFormattedPrice();
                    String unit = memberCenterList.get(i).getOrigPriceFormattedPrice();
                    if (memberCenterList.get(i).getTrialDays() > 0) {
                        memberCenterList.get(i).setShowPrice(showPrice);
                        memberCenterList.get(i).setDiscRemark(String.format(MainApplication.getInstance().getString(R.string.renewal), unit));
                        String remark = getString(R.string.subscription_trial_renewal_tip, unit);
                        memberCenterList.get(i).setRemark(remark);
                    } else {
                        memberCenterList.get(i).setShowPrice(showPrice);
                        memberCenterList.get(i).setDiscRemark(String.format(MainApplication.getInstance().getString(R.string.renewal), unit));
                        String remark = getString(R.string.week_days_free_trial, showPrice, unit);
                        memberCenterList.get(i).setRemark(remark);
                    }
                } else {
                    String unit = memberCenterList.get(i).getOrigPriceFormattedPrice();
                    memberCenterList.get(i).setShowPrice(unit);
                    memberCenterList.get(i).setDiscRemark(String.format(MainApplication.getInstance().getString(R.string.renewal), unit));
                    String remark = getString(R.string.week_renewal_you, unit);
                    memberCenterList.get(i).setRemark(remark);
                }
            } else if (memberCenterList.get(i).getType() == 5) {
                memberCenterList.get(i).setName(MainApplication.getInstance().getString(R.string.yearly_title));
                memberCenterList.get(i).setButtonName(MainApplication.getInstance().getString(R.string.continue_tv));
                memberCenterList.get(i).setPriceMark(MainApplication.getInstance().getString(R.string.Flash_Sale));
                // For type 5, both branches set the same fields from the original formatted price,
                // so the formatted price does not change the outcome.
                if (!TextUtils.isEmpty(memberCenterList.get(i).getFormattedPrice())) {
                    String showPrice = memberCenterList.get(i).getFormattedPrice();
                    String unit = memberCenterList.get(i).getOrigPriceFormattedPrice();
                    memberCenterList.get(i).setShowPrice(unit);
                    memberCenterList.get(i).setDiscRemark(String.format(MainApplication.getInstance().getString(R.string.year), unit));
                    String remark = getString(R.string.year_renewal, unit);
                    memberCenterList.get(i).setRemark(remark);
                } else {
                    String unit = memberCenterList.get(i).getOrigPriceFormattedPrice();
                    memberCenterList.get(i).setShowPrice(unit);
                    memberCenterList.get(i).setDiscRemark(String.format(MainApplication.getInstance().getString(R.string.year), unit));
                    String remark = getString(R.string.year_renewal, unit);
                    memberCenterList.get(i).setRemark(remark);
                }
            }
        }
        return memberCenterList;
    }

    /**
     * Keeps only the first item of each of types 5, 3 and 2 that has a formatted or original
     * formatted price; nulls, other types and later duplicates are dropped, and input order is
     * kept. Example: [weekly A, yearly B with no prices, yearly C, weekly D], with A, C and D
     * priced, gives [A, C].
     */
    private List<PurchaseVipItem> getLocationResult(List<PurchaseVipItem> itemList) {
        List<PurchaseVipItem> locationResult = new ArrayList<>();
        if (itemList == null || itemList.size() <= 0) return locationResult;
        boolean isYearDeal = false, isQuartDeal = false, isWeekDeal = false;
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i) != null && itemList.get(i).getType() == 5
                    && (!TextUtils.isEmpty(itemList.get(i).getFormattedPrice())
                    || !TextUtils.isEmpty(itemList.get(i).getOrigPriceFormattedPrice()))) {
                if (!isYearDeal) {
                    locationResult.add(itemList.get(i));
                    isYearDeal = true;
                }
            } else if (itemList.get(i) != null && itemList.get(i).getType() == 3
                    && (!TextUtils.isEmpty(itemList.get(i).getFormattedPrice())
                    || !TextUtils.isEmpty(itemList.get(i).getOrigPriceFormattedPrice()))) {
                if (!isQuartDeal) {
                    locationResult.add(itemList.get(i));
                    isQuartDeal = true;
                }
            } else if (itemList.get(i) != null && itemList.get(i).getType() == 2
                    && (!TextUtils.isEmpty(itemList.get(i).getFormattedPrice())
                    || !TextUtils.isEmpty(itemList.get(i).getOrigPriceFormattedPrice()))) {
                if (!isWeekDeal) {
                    locationResult.add(itemList.get(i));
                    isWeekDeal = true;
                }
            }
        }
        return locationResult;
    }
}
