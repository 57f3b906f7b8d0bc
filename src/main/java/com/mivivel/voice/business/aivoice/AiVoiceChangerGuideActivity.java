/*
 * Shows a three-step guide for the AI voice changer, swapping between three panels. On the last
 * step, a config value decides the next action: start a Google Play purchase, open the advertising
 * map screen, or just close. PurchaseRepository loads the guide-page purchase items in the
 * background; the first item fills the description and button text and is the one bought.
 * GooglePayManager reports back through the PayCallback methods, and a finished payment refetches
 * the user profile, stores it, then opens the AI voice changer screen. Views are bound in initView
 * before initClick and initPay use them, and the billing connection is released in onDestroy.
 */
package com.mivivel.voice.business.aivoice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.mine.MineProtocalActivity;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.business.payment.GooglePayManager;
import com.mivivel.voice.business.payment.UserAdvertisingMapActivity;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.ToastUtils;

import com.jakewharton.rxbinding4.view.RxView;

import account.AccountStore;

import app.dialog.SubRuleDialog;

import com.alibaba.fastjson.JSON;

import repository.PurchaseRepository;

import util.ResourceUtils;
import util.SpUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AiVoiceChangerGuideActivity extends BaseActivity implements GooglePayManager.PayCallback {
    private TextView rule_tv;
    private View ai_guide1_ll,ai_guide2_ll,ai_guide3_ll;
    private TextView ai_next1_tv,ai_next2_tv,ai_next3_tv;
    private TextView pay_describe_tv;
    private TitleBar action_bar_ex;
    private RelativeLayout loading;
    private GooglePayManager googlePayUtil;
    /**
     * Null until the guide-item request returns. Only element 0 is ever used. While it is null or
     * empty, the third button skips the purchase and falls through to the other branches.
     */
    private List<PurchaseVipItem> soundModelList;
    private Handler handler;
    private PurchaseRepository presenter;


    /**
     * 启动AI变声引导页
     */
    public static void launchAiGuideActivity(Activity context) {
        Intent intent = new Intent(context, AiVoiceChangerGuideActivity.class);
        context.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_guide);
        // This order matters: initClick and initPay use view fields that are assigned in initView.
        initView();
        initClick();
        initPay();
    }

    private void initClick(){
        action_bar_ex.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                finish();
            }
        });

        ai_next1_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each "next" button makes exactly one panel visible and hides the other two, so
                // the guide moves from panel 1 to 2 to 3.
                ai_guide1_ll.setVisibility(View.GONE);
                ai_guide2_ll.setVisibility(View.VISIBLE);
                ai_guide3_ll.setVisibility(View.GONE);

            }
        });

        ai_next2_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ai_guide1_ll.setVisibility(View.GONE);
                ai_guide2_ll.setVisibility(View.GONE);
                ai_guide3_ll.setVisibility(View.VISIBLE);
            }
        });

        // 2秒内只响应第一次点击
        RxView.clicks(ai_next3_tv).throttleFirst(2L, TimeUnit.SECONDS).subscribe(unit -> {
            // In mode 1 with items loaded, buying the first item keeps the screen open. The
            // outcome comes back through payFinish, payCancel or showError.
            if(ConfigInfo.getInstance().getAiVoiceChangerGuide() == 1 && (soundModelList != null && soundModelList.size() != 0)){
                googlePayUtil.createOrder(soundModelList.get(0), null);
                return;
            }

            // Mode 2 replaces this screen with the advertising map screen.
            if(ConfigInfo.getInstance().getAiVoiceChangerGuide() == 2){
                UserAdvertisingMapActivity.launchUserAdvertisingMapActivity(AiVoiceChangerGuideActivity.this);
                finish();
                return;
            }

            // Any other mode ends the guide here. Mode 1 also ends here while the item list has
            // not loaded.
            finish();

        });
    }

    private void initPay(){
        presenter = new PurchaseRepository();
        googlePayUtil = new GooglePayManager(this, this);
        // The no-argument Handler binds to the looper of the thread running onCreate (the main
        // thread). This lets showError post toasts from any thread.
        handler = new ToastHandler();

        //获取付费信息
        presenter.requestGuidePageItems(() -> {
            // Runs when the request completes. An empty or missing list leaves the layout's
            // default description and button text in place.
            soundModelList = presenter.getPurchaseItemsOrNull();
            if(soundModelList == null || soundModelList.size() == 0){
                return;
            }
            pay_describe_tv.setText(soundModelList.get(0).getRemark());
            // The button label shows the item's name only in mode 1, the same mode where the click
            // starts the purchase.
            if(ConfigInfo.getInstance().getAiVoiceChangerGuide() == 1){
                ai_next3_tv.setText(soundModelList.get(0).getButtonName());
            }
        });
    }

    public static class ToastHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Casts obj to String; showError is the only sender and always puts the tips text
            // there.
            ToastUtils.showMessage((String) msg.obj);
        }
    }

    private void initView(){
        ai_guide1_ll = findViewById(R.id.ai_guide1_ll);
        ai_guide2_ll = findViewById(R.id.ai_guide2_ll);
        ai_guide3_ll = findViewById(R.id.ai_guide3_ll);
        ai_next1_tv = findViewById(R.id.ai_next1_tv);
        ai_next2_tv = findViewById(R.id.ai_next2_tv);
        ai_next3_tv = findViewById(R.id.ai_next3_tv);
        rule_tv = findViewById(R.id.rule_tv);
        action_bar_ex = findViewById(R.id.action_bar_ex);
        pay_describe_tv = findViewById(R.id.pay_describe_tv);
        loading = findViewById(R.id.loading);
        // The description and the clickable rule text are shown only in mode 1. In other modes
        // they keep whatever visibility the layout gives them.
        if(ConfigInfo.getInstance().getAiVoiceChangerGuide() == 1){
            pay_describe_tv.setVisibility(View.VISIBLE);
            rule_tv.setVisibility(View.VISIBLE);
            rule_tv.setClickable(true);
        }
        initRuleView();

    }

    private void initRuleView(){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.please_check_the_subscribe));
        ClickableSpan sq = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                SubRuleDialog subRuleDialog = new SubRuleDialog(AiVoiceChangerGuideActivity.this, new SubRuleDialog.SubRuleCallback() {});
                subRuleDialog.show();
            }

        };

        ClickableSpan xy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                showAgreement(R.string.privacy_protocol_url, R.string.privacy_protocol);
            }
        };


        // These are fixed character offsets inside the please_check_the_subscribe string. That
        // string must be at least 54 characters long in every locale, or setSpan throws.
        // Characters 13–31 open the subscription rule dialog, and 40–54 open the privacy
        // agreement.
        builder.setSpan(sq,13,31,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(xy,40,54,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);




        // Two separate color span objects are needed because a span instance can mark only one
        // range. Setting the same object again moves it instead of adding a second range.
        ForegroundColorSpan sqc = new ForegroundColorSpan(Color.parseColor("#9B8FEE"));
        ForegroundColorSpan xyc = new ForegroundColorSpan(Color.parseColor("#9B8FEE"));
        builder.setSpan(sqc,13,31,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(xyc,40,54,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpans.
        rule_tv.setMovementMethod(LinkMovementMethod.getInstance());

        rule_tv.setText(builder);
    }


    /**
     * 跳转到AI变声页
     */
    private void launchAiVoiceChange() {
        AiVoiceChangerActivity.launchAiVoiceChangerActivity(this);
        finish();
    }

    /**
     * 显示加载框
     */
    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载框
     */
    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void payCancel() {
        hideLoading();
        ToastUtils.showToastRes(R.string.pay_error_text);
    }

    @Override
    public void payFinish() {
        // After billing reports success, the user info is fetched again with an empty body so the
        // local copy gets the new VIP state.
        OkHttpHelp.postOkUserHttpForJson(NetWork.USER_INFO, "", new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onError(int errorCode, String errMsg) {

            }

            @Override
            public void onSuccess(BaseItem item) {
                try {
                    // The success toast is shown even when the response carries no data. The
                    // profile is saved only when data is non-empty.
                    ToastUtils.showMessage(getString(R.string.pay_success));
                    UserBean bean;
                    if (item != null && !TextUtils.isEmpty(item.getData())) {
                        bean = JSON.parseObject(item.getData(), UserBean.class);

                        SpUtil.put(MainApplication.getInstance(), "sp_key_user_id", bean.getUserId());
                        // An isVip of 1 is stored as true and any other value as false. The expiry
                        // is written both to preferences and to AccountStore.
                        SpUtil.putBoolean(MainApplication.getInstance(), "sp_key_user_is_vip", bean.getIsVip() == 1);
                        SpUtil.putLong(MainApplication.getInstance(), "sp_key_user_vip_time", bean.getExpireTime());
                        AccountStore.setVipExpiry(bean.getExpireTime());
                        AccountStore.saveUserBean(bean);
                    }

                    hideLoading();
                    launchAiVoiceChange();
                } catch (Exception e) {
                    Log.e("GooglePay", "error: " + e.getMessage());
                }
            }
        }));
    }

    @Override
    public void showError(String tips) {
        hideLoading();
        // The error text travels through the main-thread handler, so the toast appears no matter
        // which thread reported the error.
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = tips;
        handler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the billing connection when the screen is destroyed. The null check covers the case
        // where initPay never ran.
        if (googlePayUtil != null) {
            googlePayUtil.endBillingConnection();
        }
    }

    private void showAgreement(int urlId, int titleId) {
        Intent intent = new Intent(this, MineProtocalActivity.class);

        Bundle bundle = new Bundle();
        // Both resource ids are resolved to strings here and passed under the keys "url" and
        // "title".
        bundle.putString("url", ResourceUtils.getString(urlId));
        bundle.putString("title", ResourceUtils.getString(titleId));

        intent.putExtras(bundle);

        startActivity(intent);
    }
}
