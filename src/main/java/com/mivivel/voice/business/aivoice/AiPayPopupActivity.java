/*
 * Shows a purchase popup for the AI text-to-voice feature and acts as its own payment callback. In
 * onCreate it loads plan items through WelcomePresenter, shows the first item's remark and wires
 * the close and pay buttons. The pay button acts on the configured guide mode. GooglePayManager
 * reports back through showLoading, showError, payFinish and payCancel. On payFinish the activity
 * re-fetches user info, stores the VIP fields in shared preferences and AccountStore, and then
 * closes. The billing connection is ended in onDestroy.
 */
package com.mivivel.voice.business.aivoice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.business.payment.GooglePayManager;
import com.mivivel.voice.business.payment.UserAdvertisingMapActivity;
import com.mivivel.voice.business.welcome.WelcomePresenter;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.ToastUtils;

import account.AccountStore;
import com.alibaba.fastjson.JSON;
import util.SpUtil;

import java.util.List;

public class AiPayPopupActivity extends AppCompatActivity implements GooglePayManager.PayCallback {

    public RelativeLayout loadingView;

    public TextView gotoPayTextView;

    public ImageView closeImageView;

    public WelcomePresenter guidePageRepository;

    public TextView payDetailTextView;

    /**
     * Filled by the guide page request callback, so it stays null until that callback runs; the
     * pay click checks null and size before reading index 0.
     */
    public List<PurchaseVipItem> purchaseVipItems;

    public GooglePayManager paymentManager;

    /**
     * Created in onCreate, so its no-argument constructor binds it to the main thread's looper,
     * and error toasts run there whichever thread calls showError.
     */
    public Handler messageHandler;

    public static class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Relies on msg.obj being a String, as showError sets it; msg.what is not read.
            ToastUtils.showMessage((String) msg.obj);
        }
    }

    public final void initClick() {
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AiPayPopupActivity.this.finish();
            }
        });
        gotoPayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guide mode 1 buys the first plan, 2 opens the ad page, 3 only closes the popup
                if (ConfigInfo.getInstance().getAiTextToVoiceGuide() == 1 && purchaseVipItems != null && purchaseVipItems.size() != 0) {
                    // Only the first plan is ever ordered.
                    paymentManager.createOrder(purchaseVipItems.get(0), null);
                }else if (ConfigInfo.getInstance().getAiTextToVoiceGuide() == 2) {
                    UserAdvertisingMapActivity.launchUserAdvertisingMapActivity(AiPayPopupActivity.this);
                } else if (ConfigInfo.getInstance().getAiTextToVoiceGuide() == 3) {
                    AiPayPopupActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_pay_popup);
        loadingView = findViewById(R.id.loading);
        gotoPayTextView = findViewById(R.id.goto_pay_tv);
        closeImageView = findViewById(R.id.close_iv);
        payDetailTextView = findViewById(R.id.pay_detail_tv);
        guidePageRepository = new WelcomePresenter();
        paymentManager = new GooglePayManager(this, this);
        messageHandler = new MessageHandler();
        // If the returned list is null or empty, the detail text keeps its layout default and
        // guide mode 1 clicks do nothing.
        guidePageRepository.requestGuidePageItems(() -> {
            purchaseVipItems = guidePageRepository.getUsableScenes();
            if (purchaseVipItems!=null&&purchaseVipItems.size()!=0){
                payDetailTextView.setText(purchaseVipItems.get(0).getRemark());
            }
        });
        // Must run after the findViewById calls, because the listeners are attached to
        // closeImageView and gotoPayTextView.
        initClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (paymentManager != null) {
            paymentManager.endBillingConnection();
        }
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(String errorMsg) {
        hideLoading();
        // Loading is hidden first, then the message carries the error text to MessageHandler for
        // the toast.
        Message message = messageHandler.obtainMessage();
        message.what = 0;
        message.obj = errorMsg;
        messageHandler.sendMessage(message);
    }

    @Override
    public void payFinish() {
        // Refreshes the user profile after a purchase by posting an empty body to USER_INFO.
        // onError is empty, so on a failed request the loading view stays visible and the popup
        // stays open.
        OkHttpHelp.postOkUserHttpForJson(NetWork.USER_INFO, "", new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onSuccess(BaseItem data) {
                try {
                    ToastUtils.showMessage(getString(R.string.pay_success));
                    // The stored user fields are updated only when a non-empty body came back; the
                    // success toast, hideLoading and finish happen either way.
                    if (data != null && !TextUtils.isEmpty(data.getData())) {
                        UserBean userBean = JSON.parseObject(data.getData(), UserBean.class);
                        SpUtil.putString(MainApplication.getAppContext(), "sp_key_user_id", userBean.getUserId());
                        // Stored as true only when isVip is exactly 1.
                        SpUtil.putBoolean(MainApplication.getAppContext(), "sp_key_user_is_vip", userBean.getIsVip() == 1);
                        SpUtil.putLong(MainApplication.getAppContext(), "sp_key_user_vip_time", userBean.getExpireTime());
                        AccountStore.setVipExpiry(userBean.getExpireTime());
                        AccountStore.saveUserBean(userBean);
                    }
                    hideLoading();
                    finish();
                }catch (Exception e){
                    // An exception while parsing or storing skips hideLoading and finish, so the
                    // popup stays open and the error is only logged.
                    Log.e("GooglePay","error: " + e.getMessage());
                }
            }
        }));
    }

    @Override
    public void payCancel() {
        hideLoading();
        ToastUtils.showToastRes(R.string.pay_error_text);
    }

    public final void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }
}
