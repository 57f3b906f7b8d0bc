/*
 * Shows the membership purchase screen: it loads recharge items for use scenes 4, 7 and 8, asks
 * GooglePayManager to localize their prices, splits the result by scene and builds a two-row plan
 * list for UserSuperMembersAdapter. Selecting a row or tapping the pay button starts a Google Play
 * order for the chosen item. On payFinish the user profile is fetched again and stored before the
 * page closes. Whether the time-limited offer row appears depends on getActivity1DisSeconds, the
 * promotion countdown read at start and again when the adapter's countdown ends. Promotion screens
 * and billing errors are coordinated through EventBus events and the isShowDialog and
 * isShowGoogleError flags.
 */
package com.mivivel.voice.business.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.ClickUtils;
import com.mivivel.voice.utils.PromotionUtils;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.ToastUtils;

import account.AccountStore;
import dialog.ConfirmDialog;
import membership.MembershipManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.mivivel.voice.business.aivoice.event.RechargeSuccessEvent;
import com.mivivel.voice.business.payment.event.PromotionOneCloseEvent;
import com.mivivel.voice.business.payment.event.PromotionTwoCloseEvent;
import com.alibaba.fastjson.JSON;
import adapter.LoopBannerAdapter;
import com.mivivel.voice.business.dub.view.AutoScrollHelper;
import util.SpUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 购买页
 */
public class UserSuperMembersActivity extends BaseActivity implements GooglePayManager.PayCallback, View.OnClickListener {

    /**
     * Static, so it is shared by every instance; onCreate resets it to 10000 and then takes the
     * launch extra, so a previous launch's entry type does not carry over.
     */
    public static int curClassDefaultType = 10000;
    private UserSuperMembersAdapter userSuperMembersAdapter;
    private RechargeItemStore presenter;
    private RecyclerView rvPrice;
    private TextView remarkTv;
    private TextView payTv;
    private GooglePayManager googlePayUtil;
    /**
     * Read only in payFinish: when true, a successful payment also opens MainActivity and
     * refreshes MembershipManager.
     */
    public boolean goToMain = false;
    private PurchaseVipItem curPurchaseVipItem;
    /**
     * Promotion countdown in seconds; while it is above zero, buildCombineList puts the
     * limited-time offer first instead of the plain member-center plans.
     */
    private long getActivity1DisSeconds;
    /**
     * Index of the selected plan row, reset to 0 each time prices arrive, and used in the
     * analytics event ids.
     */
    private int curPosition = 0;
    private ImageView commonLeftButton;
    public static String EXTRA_ENTER_TYPE_CLASS = "extra_enter_type_class";
    /**
     * Entry-type value compared with curClassDefaultType to recognise the splash or offer entry,
     * which opens PromotionOneActivity on arrival.
     */
    public static int curSplashSate = 100001;
    private RecyclerView rvScrollUp1;
    private RecyclerView rvScrollDown;
    private RecyclerView rvScrollUp2;
    private Handler handler;
    RelativeLayout loading;
    /**
     * Each banner array repeats one drawable six times; getLoopData wraps it into eight entries
     * for its carousel.
     */
    private int[] imageResIds1 = {R.drawable.pay_banner1, R.drawable.pay_banner1, R.drawable.pay_banner1,
            R.drawable.pay_banner1, R.drawable.pay_banner1, R.drawable.pay_banner1,
    };

    private int[] imageResIds2 = {R.drawable.pay_banner2, R.drawable.pay_banner2, R.drawable.pay_banner2,
            R.drawable.pay_banner2, R.drawable.pay_banner2, R.drawable.pay_banner2
    };
    private int[] imageResIds3 = {R.drawable.pay_banner3, R.drawable.pay_banner3, R.drawable.pay_banner3,
            R.drawable.pay_banner3, R.drawable.pay_banner3, R.drawable.pay_banner3
    };
    /**
     * Filled in onQueryPurchasePriceLocalize by use scene: 8 goes to RetainList, 4 to
     * MemberCenteList and 7 to LimitedTimeOfferList.
     */
    List<PurchaseVipItem> RetainList = new ArrayList<>();
    List<PurchaseVipItem> MemberCenteList = new ArrayList<>();
    List<PurchaseVipItem> LimitedTimeOfferList = new ArrayList<>();
    private boolean isExist = false;
    /**
     * Set to false once PromotionOneActivity has been opened; a billing error on the splash entry
     * then waits for the promotion to close.
     */
    private boolean isShowDialog = true;
    /**
     * Set when billing is unavailable; initGoogleError shows its dialog only while this is true.
     */
    private boolean isShowGoogleError = false;

    public static void launchUserSuperMembersActivity(Activity activity) {
        Intent intent = new Intent(activity, UserSuperMembersActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The member page as MemberPageRouter opens it. Mode 1 is the offer entry: like the splash
     * entry, it opens the time-limited promotion first while the promotion's countdown
     * (PromotionUtils) runs, so the offer's show time is the one that countdown keeps. Mode 0 is
     * the plain member page.
     */
    public static Intent buildLaunchIntent(Context context, int mode, long showTimeSeconds) {
        Intent intent = new Intent(context, UserSuperMembersActivity.class);
        // With the two-argument overload showTimeSeconds is 0, so mode 1 adds no extra there and
        // the page opens as the plain member page.
        if (mode == 1 && showTimeSeconds > 0) {
            intent.putExtra(EXTRA_ENTER_TYPE_CLASS, curSplashSate);
        }
        return intent;
    }

    public static Intent buildLaunchIntent(Context context, int mode) {
        return buildLaunchIntent(context, mode, 0L);
    }

    /**
     * The caller's value is stored as the entry type; passing curSplashSate gives the splash
     * behaviour in showPromotionActivity1.
     */
    public static void launchActivity(Activity activity, int fromClass) {

        Intent intent = new Intent(activity, UserSuperMembersActivity.class);
        intent.putExtra(EXTRA_ENTER_TYPE_CLASS, fromClass);
        activity.startActivity(intent);
    }

    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void showError(String msg) {
        hideLoading();
        // After onDestroy has cleared handler, the message is shown directly instead of being
        // posted as a what=0 message to ToastHandler.
        if (handler == null) {
            ToastUtils.showMessage(msg);
            return;
        }
        Message message = handler.obtainMessage();
        message.what = 0;
        message.obj = msg;
        handler.sendMessage(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_super_members);
        curClassDefaultType = 10000;
        getActivity1DisSeconds = PromotionUtils.getPromotionCountdown();
        // An int extra is boxed to an Integer, so getSerializableExtra is non-null only when the
        // extra was actually put, and the 10000 default stays otherwise.
        if (getIntent() != null && getIntent().getSerializableExtra(EXTRA_ENTER_TYPE_CLASS) != null) {
            curClassDefaultType = getIntent().getIntExtra(EXTRA_ENTER_TYPE_CLASS, 10000);
        }
        initView();
        initAdapter();
        presenter = new RechargeItemStore();
        googlePayUtil = new GooglePayManager(this, this);
        handler = new ToastHandler();
        List<Integer> useScene = new ArrayList<>();
        useScene.add(4);
        useScene.add(7);
        useScene.add(8);
        // Once the store has loaded, its items go to Google Play for localized prices, and the
        // result comes back through onQueryPurchasePriceLocalize, where the list is built.
        presenter.loadRechargeItems(useScene,()->{
            ArrayList<PurchaseVipItem> prices = presenter.getRechargeItemsOrNull();
            googlePayUtil.queryProductPrices(prices,this);
        });
        AnalyticsUtils.logSimpleEvent("3001002", "进入-会员页");

        TalkingDataUtils.trackClick("会员中心", "用户进入会员中心");

        TalkingDataUtils.trackNonMemberEvent("104001", "会员中心", "用户进入会员中心");

        // The up, down and up directions make neighbouring carousels scroll against each other.
        initRecyclerView(rvScrollUp1, getLoopData(imageResIds1), true);
        initRecyclerView(rvScrollDown, getLoopData(imageResIds2), false);
        initRecyclerView(rvScrollUp2, getLoopData(imageResIds3), true);
        // Registered before showPromotionActivity1, so close events from the promotion screen it
        // may open are received.
        EventBus.getDefault().register(this);
        showPromotionActivity1();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPromotionOneCloseEvent(PromotionOneCloseEvent promotionOneCloseEvent) {
        // Shows a billing-error dialog deferred while the first promotion was open; it does
        // nothing if billing never failed.
        initGoogleError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPromotionTwoCloseEvent(PromotionTwoCloseEvent promotionTwoCloseEvent) {
        // Closing the second promotion also closes this page, after a 100 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    /**
     * The helper is started here and kept in scrollHelper1 to scrollHelper3 by matching the view
     * reference, so onDestroy can stop it.
     */
    private void initRecyclerView(RecyclerView recyclerView, List<Integer> resIds, boolean isScrollUpOrDown) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 设置为垂直滚动（默认为垂直滚动，这里显式声明一下）
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        LoopBannerAdapter loopBannerAdapter = new LoopBannerAdapter(resIds);
        recyclerView.setAdapter(loopBannerAdapter);
        AutoScrollHelper autoScrollHelper = new AutoScrollHelper(recyclerView, 5, 50, isScrollUpOrDown);
        autoScrollHelper.startScroll();
        if (recyclerView == rvScrollUp1) {
            scrollHelper1 = autoScrollHelper;
        } else if (recyclerView == rvScrollDown) {
            scrollHelper2 = autoScrollHelper;
        } else if (recyclerView == rvScrollUp2) {
            scrollHelper3 = autoScrollHelper;
        }
    }

    /**
     * Pads the array with its last item in front and its first item at the end for seamless
     * looping; for {a, b, c} it returns [c, a, b, c, a]. The array must not be empty, or the first
     * index access throws.
     */
    private List<Integer> getLoopData(int[] originalData) {
        // 创建一个新的列表来存储扩展后的数据
        List<Integer> loopedData = new ArrayList<>();

        // 将所有图片资源ID添加到列表中
        loopedData.add(originalData[originalData.length - 1]); // 作为循环的起点
        for (int resId : originalData) {
            loopedData.add(resId);
        }
        loopedData.add(originalData[0]); // 作为循环的终点

        return loopedData;
    }

    private void initView() {
        rvPrice = findViewById(R.id.rv_price);
        loading = findViewById(R.id.loading);
        remarkTv = findViewById(R.id.remark_tv);
        payTv = findViewById(R.id.pay_tv);
        commonLeftButton = findViewById(R.id.common_left_button);

        payTv.setOnClickListener(this);
        commonLeftButton.setOnClickListener(this);
        rvScrollUp1 = findViewById(R.id.rv_scroll_up1);
        rvScrollDown = findViewById(R.id.rv_scroll_down);
        rvScrollUp2 = findViewById(R.id.rv_scroll_up2);
    }

    private void initAdapter() {

        // The adapter receives the countdown value read in onCreate.
        userSuperMembersAdapter = new UserSuperMembersAdapter(this, getActivity1DisSeconds);
        userSuperMembersAdapter.setListener(new UserSuperMembersAdapter.CountdownListener() {
            @Override
            public void onCountdownFinished() {
                // Reads the countdown again; if it is now zero or below, buildCombineList falls
                // back to the member-center plans and the list is rebuilt.
                getActivity1DisSeconds = PromotionUtils.getPromotionCountdown();
                List<PurchaseVipItem> purchaseVipItems = getMemberCenterList(buildCombineList());
                if (purchaseVipItems != null && purchaseVipItems.size() > 0) {
                    curPurchaseVipItem = purchaseVipItems.get(0);
                    // The first item becomes curPurchaseVipItem, while the row at curPosition is
                    // the one marked selected.
                    PurchaseVipItem purchaseVipItem = purchaseVipItems.get(curPosition);
                    purchaseVipItem.setSelect(true);
                    remarkTv.setText(curPurchaseVipItem.getRemark());
                    payTv.setText(curPurchaseVipItem.getButtonName());
                    userSuperMembersAdapter.setNewData(purchaseVipItems);
                }
            }

            @Override
            public void onItemClick(int pos) {
                // Clearing every selection flag first keeps exactly one row marked selected.
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                for (int i = 0; i < userSuperMembersAdapter.getData().size(); i++) {
                    userSuperMembersAdapter.getData().get(i).setSelect(false);
                }
                curPosition = pos;
                userSuperMembersAdapter.getData().get(pos).setSelect(true);
                curPurchaseVipItem = userSuperMembersAdapter.getData().get(pos);
                remarkTv.setText(curPurchaseVipItem.getRemark());
                payTv.setText(curPurchaseVipItem.getButtonName());
                userSuperMembersAdapter.notifyDataSetChanged();
                // Event id is "10400" plus pos + 2, so row 0 logs 104002 and row 1 logs 104003.
                TalkingDataUtils.trackNonMemberEvent("10400" + (pos + 2), "会员套餐" + (pos + 1) + "支付", "用户点击第" + (pos + 1) + "个会员套餐支付按钮（从左往右）");
                // Selecting a row starts the purchase at once, without waiting for the pay button.
                googlePayUtil.createOrder(curPurchaseVipItem, null);
            }
        });
        rvPrice.setAdapter(userSuperMembersAdapter);
        rvPrice.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Returns up to two items: the first limited-time offer, then the second member-center plan
     * only if its type is 5. With the countdown at zero or below it returns MemberCenteList
     * itself, not a copy.
     */
    private List<PurchaseVipItem> buildCombineList() {
        List<PurchaseVipItem> itemCombineList = new ArrayList<>();
        if (getActivity1DisSeconds <= 0L) {
            return MemberCenteList;
        }

        if (LimitedTimeOfferList != null && LimitedTimeOfferList.size() > 0) {
            itemCombineList.add(LimitedTimeOfferList.get(0));
        }
        if (MemberCenteList != null && MemberCenteList.size() > 1) {
            PurchaseVipItem purchaseVipItemsA = MemberCenteList.get(1);
            if (purchaseVipItemsA != null) {
                if (purchaseVipItemsA.getType() == 5) {
                    itemCombineList.add(purchaseVipItemsA);
                }
            }
        }
        return itemCombineList;
    }

    /**
     * Keeps at most the first two items and rewrites their display texts in place: row 0 is styled
     * as the weekly plan and row 1 as the yearly plan. Because the items are shared, the changes
     * also appear in the source lists.
     */
    private List<PurchaseVipItem> getMemberCenterList(List<PurchaseVipItem> purchaseVipItems) {
        List<PurchaseVipItem> itemList = new ArrayList<>();
        if (purchaseVipItems.size() >= 2) {
            // subList is a view backed by the argument list, not a new list.
            itemList = purchaseVipItems.subList(0, 2);
        } else {
            itemList.addAll(purchaseVipItems);
        }

        if (itemList != null && itemList.size() > 0) {
            String priceA;
            String priceB;
            for (int j = 0; j < itemList.size(); j++) {
                if (j == 0) {
                    itemList.get(j).setName(MainApplication.getInstance().getString(R.string.weekly_title));
                    itemList.get(j).setButtonName(MainApplication.getInstance().getString(R.string.continue_tv));
                    itemList.get(j).setPriceMark(MainApplication.getInstance().getString(R.string.Flash_Sale));
                    // With a formatted price present, the weekly remark shows it as the trial
                    // price and the original price as the renewal price.
                    if (!TextUtils.isEmpty(itemList.get(j).getFormattedPrice())) {
                        priceA = itemList.get(j).getFormattedPrice();
                        priceB = itemList.get(j).getOrigPriceFormattedPrice();
                        itemList.get(j).setShowPrice(priceA);
                        itemList.get(j).setDiscRemark(priceB + MainApplication.getInstance().getString(R.string.week));
                        String freeDay = StringUtils.getString(R.string.week_days_free_trial, priceA, priceB);
                        itemList.get(j).setRemark(freeDay);
                    } else {
                        priceB = itemList.get(j).getOrigPriceFormattedPrice();
                        itemList.get(j).setShowPrice(priceB);
                        itemList.get(j).setDiscRemark(priceB + MainApplication.getInstance().getString(R.string.week));
                        // Without a formatted price, a scene 7 offer still uses the trial wording
                        // with the original price in both places; other scenes get the plain
                        // weekly renewal text.
                        if (itemList.get(j).getUseScene() == 7) {
                            String freeDay = StringUtils.getString(R.string.week_days_free_trial, priceB, priceB);
                            itemList.get(j).setRemark(freeDay);
                        } else {
                            String freeDay = StringUtils.getString(R.string.week_renewal_you, priceB);
                            itemList.get(j).setRemark(freeDay);
                        }
                    }
                } else if (j == 1) {
                    itemList.get(j).setName(MainApplication.getInstance().getString(R.string.yearly_title));
                    itemList.get(j).setButtonName(MainApplication.getInstance().getString(R.string.continue_tv));
                    itemList.get(j).setPriceMark(MainApplication.getInstance().getString(R.string.Flash_Sale));
                    // In both branches the yearly row displays only the original price; the
                    // formatted price is read but not shown.
                    if (!TextUtils.isEmpty(itemList.get(j).getFormattedPrice())) {
                        priceA = itemList.get(j).getFormattedPrice();
                        priceB = itemList.get(j).getOrigPriceFormattedPrice();
                        itemList.get(j).setShowPrice(priceB);
                        itemList.get(j).setDiscRemark(MainApplication.getInstance().getString(R.string.year, priceB));
                        String renewal = StringUtils.getString(R.string.year_renewal, priceB);
                        itemList.get(j).setRemark(renewal);
                    } else {
                        priceB = itemList.get(j).getOrigPriceFormattedPrice();
                        itemList.get(j).setShowPrice(priceB);
                        itemList.get(j).setDiscRemark(MainApplication.getInstance().getString(R.string.year, priceB));
                        String renewal = StringUtils.getString(R.string.year_renewal, priceB);
                        itemList.get(j).setRemark(renewal);
                    }
                }
            }
        }
        return itemList;
    }

    @Override
    public void payFinish() {
        // Payment confirmation fetches the user profile again; the analytics calls after this
        // request run at once, before its response arrives.
        OkHttpHelp.postOkUserHttpForJson(NetWork.USER_INFO, "", new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onSuccess(BaseItem resultItem) {
                try {
                    ToastUtils.showMessage(getString(R.string.pay_success));
                    // 保存用户信息
                    if (resultItem != null && !TextUtils.isEmpty(resultItem.getData())) {
                        UserBean userBean = JSON.parseObject(resultItem.getData(), UserBean.class);
                        AccountStore.saveUserBean(userBean);
                        SpUtil.putString(MainApplication.getInstance(), "sp_key_user_id", userBean.getUserId());
                        SpUtil.putBoolean(MainApplication.getInstance(), "sp_key_user_is_vip", userBean.getIsVip() == 1);
                        SpUtil.putLong(MainApplication.getInstance(), "sp_key_user_vip_time", userBean.getExpireTime());
                        AccountStore.setVipExpiry(userBean.getExpireTime());
                    }
                    // 支付成功
                    if (goToMain) {
                        MembershipManager.getInstance().refresh();
                        Intent intent = new Intent(UserSuperMembersActivity.this, MainActivity.class);
                        UserSuperMembersActivity.this.startActivity(intent);
                        Intent intent0 = new Intent();
                        setResult(RESULT_OK, intent0);
                    } else {
                        setResult(RESULT_OK);
                    }
                    //会员状态通知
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
        TalkingDataUtils.trackNonMemberEvent("104008", "成功订阅", "用户成功订阅");
    }

    @Override
    public void onBillingUnavailable() {
        // The flag is set first so a deferred dialog can still be shown later from
        // onPromotionOneCloseEvent.
        this.isShowGoogleError = true;
        // On the splash entry with the promotion already showing, the dialog is postponed until
        // PromotionOneCloseEvent arrives.
        if (curClassDefaultType == curSplashSate && !isShowDialog) {
            return;
        }
        // The dialog is created through runOnUiThread, since showing it must happen on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initGoogleError();
            }
        });
    }

    private void initGoogleError() {
        // Confirming the dialog closes the whole page, because no purchase is possible without
        // billing.
        if (!this.isShowGoogleError) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void payCancel() {
        // Clears the loading overlay so the back key works again, since onBackPressed ignores
        // presses while it is visible.
        hideLoading();
        ToastUtils.showToastRes(R.string.pay_error_text);
        TalkingDataUtils.trackClick("取消支付", "用户取消支付订单");
        TalkingDataUtils.trackNonMemberEvent("104007", "取消支付", "用户取消支付订单");
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.pay_tv) {
            // Nothing happens until prices have arrived and set curPurchaseVipItem.
            if (ClickUtils.isFastDoubleClick() || curPurchaseVipItem == null) {
                return;
            }
            // Uses the same event ids as onItemClick, based on the last selected row.
            TalkingDataUtils.trackNonMemberEvent("10400" + (curPosition + 2), "会员套餐" + (curPosition + 1) + "支付", "用户点击第" + (curPosition + 1) + "个会员套餐支付按钮（从左往右）");
            googlePayUtil.createOrder(curPurchaseVipItem, null);
        } else if (id == R.id.common_left_button) {
            closePage();
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the loading overlay is visible.
        if (loading.getVisibility() == View.VISIBLE) {
            return;
        }
        closePage();
    }

    private AutoScrollHelper scrollHelper1;
    private AutoScrollHelper scrollHelper2;
    private AutoScrollHelper scrollHelper3;

    /**
     * Ends the billing connection, stops all three carousels and the adapter timers, and clears
     * VipItemCache, so nothing keeps running after the page is gone.
     */
    @Override
    public void onDestroy() {
        Log.e("GooglePay", "onDestroy: 11" );
        if (googlePayUtil != null)
            googlePayUtil.endBillingConnection();
        super.onDestroy();
        if (scrollHelper1 != null)
            scrollHelper1.stopScroll();
        if (scrollHelper2 != null)
            scrollHelper2.stopScroll();
        if (scrollHelper3 != null)
            scrollHelper3.stopScroll();
        //释放与套餐项相关的计时器
        if (userSuperMembersAdapter != null) {
            userSuperMembersAdapter.releaseTimers();
        }
        // Pending toast messages are dropped, and a null handler sends later showError calls to a
        // direct toast.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        VipItemCache.getInstance().clear();
        EventBus.getDefault().unregister(this);
    }

    private void closePage() {
        finish();
    }

    @Override
    public void onQueryPurchasePriceLocalize(List<PurchaseVipItem> items) {
        // The lists are rebuilt on the UI thread because they are read by the click and countdown
        // callbacks and feed the views.
        if (items != null && items.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The lists are replaced rather than cleared, so a repeated price query does
                    // not add duplicate items.
                    MemberCenteList = new ArrayList<>();
                    RetainList = new ArrayList<>();
                    LimitedTimeOfferList = new ArrayList<>();
                    List<PurchaseVipItem> purchaseVipItems = new ArrayList<>();
                    if (items != null && items.size() > 0) {
                        for (PurchaseVipItem purchaseVipItem : items) {
                            if (purchaseVipItem == null) {
                                continue;
                            }
                            int useScene = purchaseVipItem.getUseScene();
                            // Items from any scene other than 8, 4 or 7 are dropped, and null
                            // items are skipped.
                            if (useScene == 8) {
                                RetainList.add(purchaseVipItem);
                            } else if (useScene == 4) {
                                MemberCenteList.add(purchaseVipItem);
                            } else if (useScene == 7) {
                                LimitedTimeOfferList.add(purchaseVipItem);
                            }
                        }

                        //构建列表
                        List<PurchaseVipItem> purchaseVipItemList = getMemberCenterList(buildCombineList());
                        // Each rebuild resets the selection to the first row and updates the
                        // remark and button text to match it.
                        if (purchaseVipItemList != null && purchaseVipItemList.size() > 0) {
                            curPurchaseVipItem = purchaseVipItemList.get(0);
                            PurchaseVipItem purchaseVipItem = purchaseVipItemList.get(0);
                            purchaseVipItem.setSelect(true);
                            curPosition = 0;
                            remarkTv.setText(curPurchaseVipItem.getRemark());
                            payTv.setText(curPurchaseVipItem.getButtonName());
                            userSuperMembersAdapter.setNewData(purchaseVipItemList);
                        }

                        // The limited-time offers are shared through PurchaseVipCache for other
                        // screens to read.
                        PurchaseVipCache.getInstance().setItems(LimitedTimeOfferList);
                    }
                }
            });
        }
    }

    // 处理Toast信息的Handler
    public static class ToastHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only String payloads are shown, and the message code is not checked.
            Object obj = msg.obj;
            if (obj != null && obj instanceof String) {
                ToastUtils.showMessage((String) obj);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers this page as the application's current activity each time it comes to the
        // front.
        MainApplication.getInstance().setCurrentActivity(this);
    }

    private void showPromotionActivity1() {
        // On the splash entry the first promotion opens for non-VIP users while the countdown is
        // still running.
        if (curClassDefaultType == curSplashSate) {
            long diffSeconds = PromotionUtils.getPromotionCountdown();
            if (!AccountStore.isVip() && diffSeconds > 0) {
                PromotionOneActivity.startActivity(UserSuperMembersActivity.this);
                // Clearing the preference flag makes sure the promotion is opened only once for
                // each time the flag is set.
                SpUtil.putBoolean(MainApplication.getInstance(), PromotionUtils.promotionMembersKey, false);
                isShowDialog = false;
            }
        } else {
            // Other entries open the promotion only when the preference flag is set and the
            // countdown is still above zero; VIP status is not checked here.
            if (SpUtil.getBoolean(MainApplication.getInstance(), PromotionUtils.promotionMembersKey, false) && PromotionUtils.getPromotionCountdown() > 0) {
                PromotionOneActivity.startActivity(UserSuperMembersActivity.this);
                SpUtil.putBoolean(MainApplication.getInstance(), PromotionUtils.promotionMembersKey, false);
                isShowDialog = false;
            }
        }
    }
}
