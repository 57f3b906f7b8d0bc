/*
 * Paywall screen for the AI text-to-speech feature, whose behavior depends on
 * ConfigInfo.getAiTextToVoiceGuide(). In mode 1 it shows purchase info and rule links, and the
 * main button buys the first guide item through GooglePayManager. In mode 2 the button opens the
 * super-members screen, and any other mode just closes. onCreate asks the presenter for guide
 * items and fills soundModelList plus the labels when they arrive. The purchase result comes back
 * through the PayCallback methods: payFinish refreshes and stores the user's VIP data, then opens
 * text-to-speech. Every finish() call here is preceded by setResult(RESULT_OK).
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.ClickUtils;
import com.mivivel.voice.utils.ToastUtils;

import com.mivivel.voice.business.aivoice.presenter.UnlockAllFeaturesPresenter;
import account.AccountStore;
import util.ResourceUtils;
import util.SpUtil;
import com.alibaba.fastjson.JSON;

import java.util.List;

import app.dialog.SubRuleDialog;

public class UnlockAllFeaturesActivity extends BaseActivity implements GooglePayManager.PayCallback {

    /**
     * Created in onCreate after initView; the button handler reads it only when guide items are
     * present in mode 1.
     */
    private GooglePayManager googlePayUtil;
    private RelativeLayout loading;
    private UnlockAllFeaturesPresenter presenter;
    private Handler handler;
    /**
     * Null until the presenter callback fires; only element 0 is ever read, for its remark, button
     * name and as the item to purchase.
     */
    private List<PurchaseVipItem> soundModelList;
    private TitleBar action_bar_ex;
    private LinearLayout generate_ll;
    private ImageView generate_left_iv;
    private TextView purchase_info_tv;
    private TextView rule_tv;
    private TextView sure_tv;


    /**
     * Shows msg.obj as a toast; showError posts to it. It is built with the no-argument
     * constructor inside onCreate, so it is bound to the main looper.
     */
    public static class ActivityMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            ToastUtils.showMessage((String) msg.obj);
        }
    }

    public static void gotoRechargeActivity(Activity activity){
        UserAdvertisingMapActivity.launchUserAdvertisingMapActivity(activity);
    }

    private void gotoAiTextToSpeech(){
        AiTextToSpeechActivity.launchAiTextToSpeechActivity(this);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * Builds the rule text from a string resource with two tappable, colored ranges: the first
     * opens SubRuleDialog and the second opens the privacy policy page. The resource text must be
     * at least 54 characters long in every locale, or setSpan throws IndexOutOfBoundsException.
     */
    private void initRuleView(){
        String subscribeAlready = getString(R.string.please_check_the_subscribe);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(subscribeAlready);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                SubRuleDialog subRuleDialog = new SubRuleDialog(UnlockAllFeaturesActivity.this, new SubRuleDialog.SubRuleCallback() {
                });
                subRuleDialog.show();
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                showAgreement(R.string.privacy_protocol_url, R.string.privacy_protocol);
            }
        };

        // Fixed character ranges of the subscription rules and privacy policy links
        ssb.setSpan(clickableSpan, 13, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(clickableSpan2, 40, 54, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each range gets its own ForegroundColorSpan object because attaching one span instance a
        // second time moves it instead of copying it.
        ForegroundColorSpan foregroundcolorSpan = new ForegroundColorSpan(Color.parseColor("#9B8FEE"));

        ForegroundColorSpan foregroundcolorSpan2 = new ForegroundColorSpan(Color.parseColor("#9B8FEE"));
        ssb.setSpan(foregroundcolorSpan, 13, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(foregroundcolorSpan2, 40, 54, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans never receive taps.
        rule_tv.setMovementMethod(LinkMovementMethod.getInstance());
        rule_tv.setText(ssb);
    }


    private void initView(){
        generate_ll = findViewById(R.id.generate_ll);
        purchase_info_tv = findViewById(R.id.purchase_info_tv);
        loading = findViewById(R.id.loading);
        action_bar_ex = findViewById(R.id.action_bar_ex);
        rule_tv = findViewById(R.id.rule_tv);
        sure_tv = findViewById(R.id.sure_tv);
        generate_left_iv = findViewById(R.id.generate_left_iv);
        // purchase_info_tv is shown only in mode 1; onCreate repeats this check and also reveals
        // rule_tv.
        if (ConfigInfo.getInstance().getAiTextToVoiceGuide() == 1) {
            purchase_info_tv.setVisibility(View.VISIBLE);
        }
        action_bar_ex.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                setResult(RESULT_OK);
                UnlockAllFeaturesActivity.this.finish();
            }
        });

        generate_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops rapid repeat taps so a second order or a second launch is not started.
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }

                // Example: in mode 1, if the guide items have not loaded yet (list null or empty),
                // this test fails, mode is not 2, and the final else closes the screen instead of
                // starting a purchase.
                if (ConfigInfo.getInstance().getAiTextToVoiceGuide() == 1 && soundModelList != null && soundModelList.size() != 0) {
                    // The payment outcome arrives asynchronously through payFinish, payCancel or
                    // showError.
                    googlePayUtil.createOrder(soundModelList.get(0), null);
                } else if (ConfigInfo.getInstance().getAiTextToVoiceGuide() == 2) {
                    UserSuperMembersActivity.launchUserSuperMembersActivity(UnlockAllFeaturesActivity.this);
                    setResult(RESULT_OK);
                    UnlockAllFeaturesActivity.this.finish();
                } else {
                    setResult(RESULT_OK);
                    UnlockAllFeaturesActivity.this.finish();
                }
            }
        });
    }

    /**
     * Resolves both resource ids to strings and passes them as the "url" and "title" extras that
     * MineProtocalActivity receives.
     */
    private void showAgreement(int url, int title) {
        Intent intent = new Intent(this, MineProtocalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", ResourceUtils.getString(url));
        bundle.putString("title", ResourceUtils.getString(title));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_all_features);

        // Must follow setContentView, because findViewById only finds views once the layout has
        // been inflated; initRuleView and the presenter callback below rely on these fields.
        initView();

        presenter = new UnlockAllFeaturesPresenter();
        // The activity serves both as the context and as the PayCallback that receives the
        // purchase results.
        googlePayUtil = new GooglePayManager(this, this);
        handler = new ActivityMessageHandler();

        // The callback stores the list and sets the remark. In mode 1 it also replaces the button
        // label with the item's button name, hides the left icon and centers the text.
        presenter.requestGuidePageItems(() -> {
            List<PurchaseVipItem> guidePageItems = presenter.getGuidePageItems();
            soundModelList = guidePageItems;
            if (guidePageItems != null && guidePageItems.size() != 0) {
                purchase_info_tv.setText(soundModelList.get(0).getRemark());
                if (ConfigInfo.getInstance().getAiTextToVoiceGuide() == 1) {
                    sure_tv.setText(soundModelList.get(0).getButtonName());
                    generate_left_iv.setVisibility(View.GONE);
                    sure_tv.setGravity(Gravity.CENTER);
                }
            }
        });

        if (ConfigInfo.getInstance().getAiTextToVoiceGuide() == 1) {
            purchase_info_tv.setVisibility(View.VISIBLE);
            rule_tv.setVisibility(View.VISIBLE);
            rule_tv.setClickable(true);
        }

        initRuleView();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key leaves the same way as the title bar's back arrow, with RESULT_OK,
        // and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            UnlockAllFeaturesActivity.this.setResult(RESULT_OK);
            UnlockAllFeaturesActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void payFinish() {
        // After payment, posts an empty body to USER_INFO. On success it stores the returned user
        // id, VIP flag and expiry in SharedPreferences and AccountStore, then opens text-to-speech
        // and closes.
        OkHttpHelp.postOkUserHttpForJson(NetWork.USER_INFO, "", new BaseCallback(new BaseCallback.BaseInterface() {
            @Override public void onError(int code, String msg) { }

            @Override public void onSuccess(BaseItem item) {
                try {
                    ToastUtils.showMessage(getString(R.string.pay_success));
                    // If the response has no data, the stored user state is left unchanged, but
                    // the screen still proceeds to text-to-speech and closes.
                    if (item != null && !TextUtils.isEmpty(item.getData())) {
                        UserBean bean = JSON.parseObject(item.getData(), UserBean.class);
                        SpUtil.putString(MainApplication.getAppContext(), "sp_key_user_id", bean.getUserId());
                        // Only isVip == 1 counts as VIP; any other value is stored as false.
                        SpUtil.putBoolean(MainApplication.getAppContext(), "sp_key_user_is_vip", bean.getIsVip() == 1);
                        SpUtil.putLong(MainApplication.getAppContext(), "sp_key_user_vip_time", bean.getExpireTime());
                        AccountStore.setVipExpiry(bean.getExpireTime());
                        AccountStore.saveUserBean(bean);
                    }
                    hideLoading();
                    gotoAiTextToSpeech();
                    setResult(RESULT_OK);
                    UnlockAllFeaturesActivity.this.finish();

                } catch (Exception e) {

                }
            }
        }));
    }

    @Override
    public void showError(String msg) {
        hideLoading();
        // obtainMessage takes a message from the pool; the handler ignores what and only reads
        // obj.
        Message message = handler.obtainMessage();
        message.what = 0;
        message.obj = msg;
        handler.sendMessage(message);
    }

    @Override
    public void payCancel() {
        // A cancelled payment keeps the screen open so the user can try again.
        hideLoading();
        ToastUtils.showToastRes(R.string.pay_error_text);
    }
}
