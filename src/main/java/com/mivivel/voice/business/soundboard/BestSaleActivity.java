/*
 * Presents a paywall with two purchases: unlocking one consumable, named by the production
 * identifier and id in the launch intent, or a subscription that unlocks everything. On creation
 * it takes the single-unlock price from PurchaseVipCache, then asks PurchaseVipPresenter for the
 * subscription list. If the cached current item matches the first entry, that item is shown
 * directly; otherwise the list gets default labels and is handed to GooglePayManager, whose
 * localized prices arrive in onQueryPurchasePriceLocalize. Each unlock tap sets curPaySate before
 * creating an order, and payFinish reads that flag to decide whether to refresh the user's VIP
 * state from the server before posting BestSaleEvent and closing.
 */
package com.mivivel.voice.business.soundboard;

import android.app.Activity;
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

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.business.payment.GooglePayManager;
import com.mivivel.voice.business.soundboard.bean.SoundBoardPackInfo;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.ClickUtils;
import com.mivivel.voice.utils.ToastUtils;

import account.AccountStore;
import com.alibaba.fastjson.JSON;
import dialog.ConfirmDialog;
import org.greenrobot.eventbus.EventBus;
import util.SpUtil;
import com.mivivel.voice.business.payment.PurchaseVipCache;
import com.mivivel.voice.business.soundboard.event.BestSaleEvent;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipPresenter;

import java.util.ArrayList;
import java.util.List;

public class BestSaleActivity extends BaseActivity implements View.OnClickListener, GooglePayManager.PayCallback {

    /**
     * Intent extra keys shared by startBestSaleActivity and onCreate; the production identifier is
     * stored as a String and the consumable id as an int.
     */
    private static final String BEST_SALE_DATA = "best_sale_data";
    private static final String BEST_SALE_CONSUMABLE_ID = "best_sale_consumable_id";
    private RelativeLayout loading;
    private Handler handler;
    private PurchaseVipPresenter presenter;
    private List<PurchaseVipItem> mPurchaseList = new ArrayList<>();
    private GooglePayManager googlePayUtil;
    /**
     * Product for the single unlock, looked up by productionIdentifier; while null, taps on the
     * unlock-one button start no order.
     */
    private PurchaseVipItem curUnlockOnePurchaseItem;
    /**
     * Subscription product bought by the unlock-all button, taken from the cached current item or
     * the first localized price; until one of those arrives, unlock-all taps start no order.
     */
    private PurchaseVipItem curUnlockAllPurchaseItem;
    private String productionIdentifier;
    private TextView unlockOneTv;
    private TextView unlockAllTv;
    // 0: unlock one item, 1: unlock all
    private int curPaySate = 1;
    private int mConsumableId;
    private TextView detailedDescriptionTv;
    private ImageView iv_close;
    private ImageView ivClose;
    /**
     * Set once billing is reported unavailable and never cleared in this class; while true, both
     * unlock buttons show the error dialog instead of starting a purchase.
     */
    private boolean isShowGoogleError = false;


    /**
     * The consumableId passed here is later copied into the SoundBoardPackInfo sent with a
     * single-unlock order.
     */
    public static void startBestSaleActivity(Activity activity, String productionIdentify, int consumableId){
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, BestSaleActivity.class);
        intent.putExtra(BEST_SALE_DATA, productionIdentify);
        intent.putExtra(BEST_SALE_CONSUMABLE_ID, consumableId);
        activity.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_best_sale);

        initView();

        // Presence is checked with getSerializableExtra, which returns the boxed String or Integer
        // put by startBestSaleActivity, so a missing extra leaves productionIdentifier null and
        // mConsumableId at 0, not -1.
        if (getIntent() != null && getIntent().getSerializableExtra(BEST_SALE_DATA) != null) {
            productionIdentifier = getIntent().getStringExtra(BEST_SALE_DATA);
        }

        if (getIntent() != null && getIntent().getSerializableExtra(BEST_SALE_CONSUMABLE_ID) != null) {
            mConsumableId = getIntent().getIntExtra(BEST_SALE_CONSUMABLE_ID, -1);
        }

        // Runs before the presenter request, so the single-unlock label can show at once from the
        // cache.
        curUnlockOnePurchaseItem = PurchaseVipCache.getInstance().getItemByProductionId(productionIdentifier);

        if (curUnlockOnePurchaseItem != null) {
            unlockOneTv.setText(curUnlockOnePurchaseItem.getShowPrice()+" "+getString(R.string.Unlock_One));
        }

        // This activity is passed as both context and PayCallback, so the billing callbacks below
        // come back here; several of them post their UI work with runOnUiThread.
        googlePayUtil = new GooglePayManager(this, this);
        // Built on the main thread in onCreate, so its messages are handled there; showError
        // toasts directly whenever this is still null or has been cleared in onDestroy.
        handler = new MessageHandler();
        presenter = new PurchaseVipPresenter();
        presenter.requestPurchaseVipItems(() -> {
            mPurchaseList = presenter.getPurchaseVipItems();
            if (mPurchaseList != null && mPurchaseList.size() > 0) {
                PurchaseVipItem purchaseVipItem = PurchaseVipCache.getInstance().getCurrentItem();
                // If the cached current item is the same product as the first list entry, its
                // already-localized price and remark are reused and no price query is made.
                if (purchaseVipItem != null && purchaseVipItem.getProductionIdentifier().equals(mPurchaseList.get(0).getProductionIdentifier())) {
                    curUnlockAllPurchaseItem = purchaseVipItem;
                    unlockAllTv.setText(curUnlockAllPurchaseItem.getShowPrice()+" "+getString(R.string.Unlock_ALL));
                    detailedDescriptionTv.setText(curUnlockAllPurchaseItem.getRemark());
                } else {
                    // Otherwise default names, price labels and remarks are written into the first
                    // two entries, weekly and yearly, before the price query; entries past the
                    // second are left as they are.
                    for (int i = 0; i < mPurchaseList.size(); i++) {
                        if (i == 0) {
                            mPurchaseList.get(0).setName(getString(R.string.weekly_title));
                            mPurchaseList.get(0).setDiscRemark("$19.9/week");
                            mPurchaseList.get(0).setPriceMark("Flash Sale");
                            mPurchaseList.get(0).setShowPrice("$0.99");
                            mPurchaseList.get(0).setRemark(MainApplication.getInstance().getString(R.string.week_days_free_trial));
                            mPurchaseList.get(0).setButtonName(getString(R.string.continue_tv));
                        } else if(i == 1){
                            mPurchaseList.get(1).setName(MainApplication.getInstance().getString(R.string.yearly_title));
                            mPurchaseList.get(1).setDiscRemark("$99/year");
                            mPurchaseList.get(1).setPriceMark("Annual");
                            mPurchaseList.get(1).setShowPrice("$99.90");
                            mPurchaseList.get(1).setRemark(MainApplication.getInstance().getString(R.string.year_renewal));
                            mPurchaseList.get(1).setButtonName(getString(R.string.continue_tv));
                        }
                    }
                    // The localized result comes back through onQueryPurchasePriceLocalize, which
                    // takes its first item as the unlock-all product.
                    googlePayUtil.queryProductPrices(mPurchaseList, BestSaleActivity.this);
                }

            }
        });


    }

    private void initView() {
        loading = findViewById(R.id.loading);
        ivClose = findViewById(R.id.iv_close);
        unlockOneTv = findViewById(R.id.unlock_one_tv);
        unlockAllTv = findViewById(R.id.unlock_all_tv);
        detailedDescriptionTv = findViewById(R.id.detailed_description_tv);
        iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this::onClick);
        unlockOneTv.setOnClickListener(this::onClick);
        unlockAllTv.setOnClickListener(this::onClick);
    }

    @Override
    public void payFinish() {
        runOnUiThread(() -> {

            // After an unlock-all purchase the user profile is fetched again so the stored VIP
            // flag and expiry reflect the new subscription; a single unlock skips the request and
            // closes at once.
            if (curPaySate == 1) {
                OkHttpHelp.postOkUserHttpForJson(NetWork.USER_INFO, "", new BaseCallback(new BaseCallback.BaseInterface() {
                    @Override
                    public void onSuccess(BaseItem t) {
                        try {
                            ToastUtils.showMessage(getString(R.string.pay_success));
                            if (t != null && !TextUtils.isEmpty(t.getData())) {
                                UserBean userBean = JSON.parseObject(t.getData(), UserBean.class);
                                // The profile is written both to SharedPreferences keys and to
                                // AccountStore; VIP status is stored as true only when getIsVip()
                                // is exactly 1.
                                SpUtil.putString(MainApplication.getInstance(), "sp_key_user_id", userBean.getUserId());
                                SpUtil.putBoolean(MainApplication.getInstance(), "sp_key_user_is_vip", userBean.getIsVip() == 1);
                                // 这个值是用户的vip到期时间
                                SpUtil.putLong(MainApplication.getInstance(), "sp_key_user_vip_time", userBean.getExpireTime());

                                AccountStore.setVipExpiry(userBean.getExpireTime());
                                AccountStore.saveUserBean(userBean);
                            }
                            // Posting BestSaleEvent lets subscribers react to the completed
                            // purchase before finish closes the paywall.
                            EventBus.getDefault().post(new BestSaleEvent());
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
            } else{
                ToastUtils.showMessage(getString(R.string.pay_success));
                EventBus.getDefault().post(new BestSaleEvent());
                hideLoading();
                finish();
            }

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
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * The toast goes through the handler so it is shown on the main thread where the handler was
     * built; MessageHandler does not read message.what.
     */
    @Override
    public void showError(String error) {
        hideLoading();
        if (handler == null) {
            ToastUtils.showMessage(error);
        } else {
            Message message = handler.obtainMessage();
            message.what = 0;
            message.obj = error;
            handler.sendMessage(message);
        }
    }

    /**
     * Static, so it holds no reference to the activity; it toasts any String payload and ignores
     * other messages.
     */
    public static class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null && msg.obj instanceof String) {
                ToastUtils.showMessage((String) msg.obj);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;

            case R.id.unlock_one_tv:
                if(isShowGoogleError){
                    initGoogleError();
                    return;
                }
                // The flag is set before the fast-double-click check, so even a suppressed tap
                // changes which branch payFinish takes.
                curPaySate = 0;
                if (!ClickUtils.isFastDoubleClick() && curUnlockOnePurchaseItem != null) {
                    SoundBoardPackInfo info = new SoundBoardPackInfo();
                    // The int id is widened to long for SoundBoardPackInfo, and one unit is
                    // ordered.
                    info.setId(mConsumableId * 1L);
                    info.setCount(1);
                    googlePayUtil.createOrder(curUnlockOnePurchaseItem, info);
                }
                break;
            case R.id.unlock_all_tv:
                if(isShowGoogleError){
                    initGoogleError();
                    return;
                }
                curPaySate = 1;
                if (!ClickUtils.isFastDoubleClick() && curUnlockAllPurchaseItem != null) {
                    // The subscription order carries no pack info.
                    googlePayUtil.createOrder(curUnlockAllPurchaseItem, null);
                }
                break;
        }

    }

    @Override
    public void onQueryPurchasePriceLocalize(List<PurchaseVipItem> items) {
        // The billing connection is ended as soon as prices arrive; a null or empty list leaves
        // curUnlockAllPurchaseItem unchanged.
        if (googlePayUtil != null) {
            googlePayUtil.endBillingConnection();
        }
        if (items != null && items.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (items != null && items.size() > 0) {
                        curUnlockAllPurchaseItem = items.get(0);
                        // Stored as the cache's current item, so a later onCreate whose first list
                        // entry is the same product reuses it without a new price query.
                        PurchaseVipCache.getInstance().setCurrentItem(curUnlockAllPurchaseItem);
                        unlockAllTv.setText(curUnlockAllPurchaseItem.getShowPrice() +" "+getString(R.string.Unlock_ALL));
                        detailedDescriptionTv.setText(curUnlockAllPurchaseItem.getRemark());
                    }

                }
            });

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending toast messages are dropped and the handler cleared, so a showError after
        // destruction toasts directly.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (googlePayUtil != null) {
            googlePayUtil.endBillingConnection();
        }

    }

    /**
     * Only records the state; the error dialog appears on the next unlock tap.
     */
    @Override
    public void onBillingUnavailable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isShowGoogleError = true;

            }
        });
    }
    private void initGoogleError() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        // Confirming the dialog closes the paywall.
        dialog.setListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
        dialog.show();
    }
}
