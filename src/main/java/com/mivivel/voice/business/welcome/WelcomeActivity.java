/*
 * Runs a three-page welcome guide: the first two next buttons each swap one page for the next, and
 * the third opens UserAdvertisingMapActivity. On creation it asks WelcomePresenter for the
 * purchase items and puts the first item's button name and remark on the try-for-free button and
 * the info text. Separately, it fetches the scene config, whose image URLs fill up to three page
 * images. Tapping try-for-free starts a GooglePayManager order for that first item, and the
 * manager reports back through payFinish, payCancel, showError and showLoading. A finished payment
 * refreshes user info, stores VIP state and moves to MainActivity; onResume does the same jump
 * whenever AccountStore already reports VIP.
 */
package com.mivivel.voice.business.welcome;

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

import com.bumptech.glide.Glide;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.business.payment.UserAdvertisingMapActivity;
import com.mivivel.voice.business.payment.GooglePayManager;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.net.bean.useSceneBean;
import com.mivivel.voice.utils.ClickUtils;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.ToastUtils;

import account.AccountStore;
import com.alibaba.fastjson.JSON;
import util.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener, GooglePayManager.PayCallback {

    // Shows the error text passed in the message as a toast
    public static class WelcomeMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            ToastUtils.showMessage((String) msg.obj);
        }
    }

    /**
     * A new presenter is made in each onCreate, so its cached list starts empty and each creation
     * sends a fresh request.
     */
    private WelcomePresenter presenter;
    /**
     * Carries error strings in Message.obj to WelcomeMessageHandler, which toasts them.
     */
    private Handler handler;
    private static final int CODE_FOR_RECHARGE = 2;
    private GooglePayManager googlePayUtil;
    /**
     * Stays null until the presenter callback runs, and also when the response had no items; the
     * try-for-free tap does nothing while it is null.
     */
    List<PurchaseVipItem> useSceneList;
    private RelativeLayout welcome01;
    private RelativeLayout welcome02;
    private RelativeLayout welcome03;
    private TextView purchase_info;
    private TextView try_it_free;
    private ImageView welcome_01_img;
    private ImageView welcome_02_img;
    private ImageView welcome_03_img;
    private ImageView closeButton; //跳过按钮
    /**
     * Overlay shown by showLoading, and hidden again by a finished payment, payCancel or
     * showError.
     */
    private RelativeLayout loading;
    private TextView startBtn;
    private ConfigInfo.AppMode appMode = ConfigInfo.AppMode.MODE_FREE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        presenter = new WelcomePresenter();
        // This activity serves both as the context and as the PayCallback; the billing connection
        // it opens is ended in onDestroy.
        googlePayUtil = new GooglePayManager(this, this);
        handler = new WelcomeMessageHandler();
        welcome01 = findViewById(R.id.rl_welcome_01);
        welcome02 = findViewById(R.id.rl_welcome_02);
        welcome03 =  findViewById(R.id.rl_welcome_03);
        loading =  findViewById(R.id.loading);
        welcome_01_img =  findViewById(R.id.welcome_01_img);
        welcome_02_img =  findViewById(R.id.welcome_02_img);
        welcome_03_img =  findViewById(R.id.welcome_03_img);
        try_it_free = findViewById(R.id.try_it_free);
        purchase_info = findViewById(R.id.purchase_info);
        // The callback runs after a list is fetched or cached, and after a failed request; with no
        // list the button and info text keep their layout defaults.
        presenter.requestGuidePageItems(() -> {
            useSceneList =  presenter.getUsableScenes();
            if (useSceneList == null || useSceneList.size() == 0) {
            } else {
                // Only the first item is used; any later items are ignored for both texts and for
                // the order.
                try_it_free.setText(useSceneList.get(0).getButtonName());
                purchase_info.setText(useSceneList.get(0).getRemark());
            }
        });
        findViewById(R.id.ib_next_01).setOnClickListener(this);
        findViewById(R.id.ib_next_02).setOnClickListener(this);
        startBtn =  findViewById(R.id.ib_start_welcome);
        startBtn.setOnClickListener(this);
        try_it_free.setOnClickListener(this);
        initFreeLayout();

        // Runs alongside the guide-item request; the two responses update different views, so it
        // does not matter which one arrives first.
        initPostUseScene();
        TalkingDataUtils.trackPage("三图引导", "用户进入三图引导");
        TalkingDataUtils.trackNonMemberEvent("105001","三图引导", "用户进入三图引导");
    }

    private void initFreeLayout() {
        closeButton =  findViewById(R.id.iv_close_ahead_page);
        // A payment-off state of exactly 1 hides the skip button; any other value shows it.
        if(ConfigInfo.getInstance().getPaymentOffState() == 1) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
        closeButton.setOnClickListener(v -> {
            // 跳过按钮
            toMainActivity();
            TalkingDataUtils.trackPage("跳过三图", "用户点击向下的跳过箭头");
            TalkingDataUtils.trackNonMemberEvent("105007","跳过三图", "用户点击向下的跳过箭头");
        });
    }

    private void initPostUseScene() {
        // A failed request is ignored, so the page images keep whatever the layout set.
        NetWork.requestWithToken(NetWork.USESCENECONFIG, "", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                if (result == null || TextUtils.isEmpty(result.getData()))
                    return;

                List<useSceneBean> useSceneBeanList = new ArrayList<useSceneBean>();
                // The empty list created above is replaced by the parse result, which may be null.
                useSceneBeanList = JSON.parseArray(result.getData(), useSceneBean.class);
                if (useSceneBeanList == null || useSceneBeanList.size() == 0) {
                } else {
                    setBackGround(useSceneBeanList);
                }
            }
            @Override
            public void onFailed(Exception e) {
            }
        });
    }

    /**
     * Index 0, 1 and 2 go to the first, second and third page image, and entries past index 2 are
     * ignored. For example, a two-entry list loads pages 1 and 2, and page 3 keeps its layout
     * image.
     */
    private void setBackGround(List<useSceneBean> useSceneBeanList) {
        for(int i = 0;i < useSceneBeanList.size(); i++) {
            if(i == 0) {
                Glide.with(this)
                        .load(useSceneBeanList.get(i).getImgUrl())
                        .into(welcome_01_img);
            } else if(i == 1) {
                Glide.with(this)
                        .load(useSceneBeanList.get(i).getImgUrl())
                        .into(welcome_02_img);
            } else if(i == 2) {
                Glide.with(this)
                        .load(useSceneBeanList.get(i).getImgUrl())
                        .into(welcome_03_img);
            }
        }
    }

    /**
     * finish() removes the welcome screen from the back stack, so pressing back in MainActivity
     * does not return here.
     */
    private void toMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        if (view == null) return;
        switch (view.getId()) {
            // Each next button hides the current page and shows the following one, so the pages
            // must be tapped through in order.
            case R.id.ib_next_01:
                welcome01.setVisibility(View.GONE);
                welcome02.setVisibility(View.VISIBLE);
                TalkingDataUtils.trackPage("点击继续1", "用户点击第1张图的继续按钮");
                TalkingDataUtils.trackNonMemberEvent("105002","点击继续1", "用户点击第1张图的继续按钮");
                break;
            case R.id.ib_next_02:
                welcome02.setVisibility(View.GONE);
                welcome03.setVisibility(View.VISIBLE);
                TalkingDataUtils.trackPage("点击继续2", "用户点击第2张图的继续按钮");
                TalkingDataUtils.trackNonMemberEvent("105003","点击继续2", "用户点击第2张图的继续按钮");
                break;
            case R.id.ib_start_welcome:
                // This screen is not finished here, so it resumes when that activity returns, and
                // onResume then rechecks VIP state.
                UserAdvertisingMapActivity.launchUserAdvertisingMapActivity(WelcomeActivity.this);
                TalkingDataUtils.trackPage("点击继续3", "用户点击第3张图的继续按钮");
                TalkingDataUtils.trackNonMemberEvent("105004","点击继续3", "用户点击第3张图的继续按钮");
                break;
            case R.id.try_it_free:
                // A second tap inside ClickUtils' fast-click window is dropped, so one burst of
                // taps creates only one order.
                if (ClickUtils.isFastDoubleClick())
                    break;

                // The list is null while the guide request is still pending or when it returned no
                // items.
                if (useSceneList == null || useSceneList.size() == 0)
                    return;
                googlePayUtil.createOrder(useSceneList.get(0), null);
                break;
        }
    }

    @Override
    public void payFinish() {
        // After payment, fetches user info so the stored VIP state matches the server. The success
        // toast shows even when the response data is empty, and the screen still moves on.
        OkHttpHelp.postOkUserHttpForJson(NetWork.USER_INFO, "", new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onSuccess(BaseItem baseItem) {
                try {
                    ToastUtils.showMessage(getString(R.string.pay_success));
                    if (baseItem != null && !TextUtils.isEmpty(baseItem.getData())) {
                        // The VIP flag counts as true only when getIsVip() is 1. The user id and
                        // expiry time are written both to SpUtil and to AccountStore.
                        UserBean userBean = JSON.parseObject(baseItem.getData(), UserBean.class);
                        SpUtil.putString(MainApplication.getInstance(), "sp_key_user_id", userBean.getUserId());
                        SpUtil.putBoolean(MainApplication.getInstance(), "sp_key_user_is_vip", userBean.getIsVip() == 1);
                        SpUtil.putLong(MainApplication.getInstance(), "sp_key_user_vip_time", userBean.getExpireTime());
                        AccountStore.setVipExpiry(userBean.getExpireTime());
                        AccountStore.saveUserBean(userBean);
                    }
                    hideLoading();
                    toMainActivity();
                } catch (Exception e) {
                    Log.e("GooglePay", "error: " + e.getMessage());
                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        }));
        // These events are recorded as soon as the request is sent, before any user-info response
        // comes back.
        TalkingDataUtils.trackPage("订阅成功", "用户点击支付后，订阅成功");
        TalkingDataUtils.trackNonMemberEvent("105005","订阅成功", "用户点击支付后，订阅成功");
    }

    @Override
    public void payCancel() {
        hideLoading();
        ToastUtils.showToastRes(R.string.pay_error_text);
        TalkingDataUtils.trackPage("订阅取消", "用户点击支付后，订阅取消或失败");
        TalkingDataUtils.trackNonMemberEvent("105006","订阅取消", "用户点击支付后，订阅取消或失败");
    }

    @Override
    public void showError(String errorMsg) {
        hideLoading();
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = errorMsg;
        handler.sendMessage(msg);
    }


    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Ends billing before super.onDestroy(); the null check covers the case where onCreate did
        // not reach the manager's creation.
        if(googlePayUtil != null) {
            googlePayUtil.endBillingConnection();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from UserAdvertisingMapActivity, so a user
        // who became VIP elsewhere skips the guide.
        if(AccountStore.isVip()) {
            toMainActivity();
        }
    }
}
