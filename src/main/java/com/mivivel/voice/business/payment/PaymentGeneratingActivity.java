/*
 * Shows a waiting page whose total and VIP queue counts are random numbers redrawn every 1.5
 * seconds while the page is visible. The page also offers a button that opens the members page.
 * onResume starts the refresh chain and onPause and onDestroy stop it, with isVisible stopping any
 * run that is already queued. It also acts as the GooglePayManager callback: on payFinish it
 * reloads user info into local preferences and AccountStore, posts a BestSaleEvent and closes,
 * while cancel and error hide the loading view and show a toast.
 */
package com.mivivel.voice.business.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.voice.business.welcome.WelcomePresenter;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.ClickUtils;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.ToastUtils;

import account.AccountStore;
import com.mivivel.voice.business.soundboard.event.BestSaleEvent;
import util.SpUtil;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import org.greenrobot.eventbus.EventBus;
import com.alibaba.fastjson.JSON;

public class PaymentGeneratingActivity extends BaseActivity implements GooglePayManager.PayCallback {


    private RelativeLayout loading;
    private TitleBar actionBarCommon;
    private TextView skip_num_of_tv;
    private TextView totalQueueTextView;
    private TextView vipQueueTextView;
    private TextView freeToSpeedUp;
    private ImageView gif_speech;

    private WelcomePresenter presenter;
    private GooglePayManager googlePayUtil;

    /**
     * Filled asynchronously when the presenter's guide-page request completes, so it is null until
     * then.
     */
    private List<PurchaseVipItem> useSceneList;

    /**
     * handler delivers error toasts from showError; refreshHandler runs the periodic queue refresh
     * on the main looper.
     */
    private Handler handler, refreshHandler;
    private Runnable refreshRunnable;
    private Random random;
    /**
     * Checked inside the refresh runnable, so a run already queued when onPause fires does not
     * reschedule itself.
     */
    private boolean isVisible;
    
    // 刷新间隔时间(毫秒)
    private static final long REFRESH_DELAY = 1500;
    // 最小和最大的总排队数量
    private static final int MIN_TOTAL = 100;
    private static final int MAX_TOTAL = 200;
    // 不大于15
    private static final int MAX_VIP = 15;
    // 不小于5
    private static final int MIN_VIP = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_generating);
        
        initView();
        initClick();
        
        presenter = new WelcomePresenter();
        googlePayUtil = new GooglePayManager(this, this);
        handler = new MessageHandler();
        presenter.requestGuidePageItems(() -> {
            useSceneList = presenter.getUsableScenes();
        });

        // 初始化刷新相关
        refreshHandler = new Handler(Looper.getMainLooper());
        random = new Random();
        
        // 立即刷新一次排队数量
        refreshQueueNumbers();

        TalkingDataUtils.trackMemberEvent("1090016", "进入假等待页", "进入假等待页");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRefreshTimer();
        if (googlePayUtil != null) {
            googlePayUtil.endBillingConnection();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        stopRefreshTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        refreshQueueNumbers(); // 立即刷新一次
        startRefreshTimer();
    }

    /**
     * 初始化刷新定时器
     */
    private void startRefreshTimer() {
        // Clearing first keeps repeated onResume calls from stacking two self-rescheduling chains.
        stopRefreshTimer(); // 确保之前的定时器已停止
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (isVisible) {
                    refreshQueueNumbers();
                    refreshHandler.postDelayed(this, REFRESH_DELAY);
                }
            }
        };
        refreshHandler.postDelayed(refreshRunnable, REFRESH_DELAY);
    }

    /**
     * 停止刷新定时器
     */
    private void stopRefreshTimer() {
        if (refreshRunnable != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
            // Nulling marks the timer as stopped, so a second stop call skips removeCallbacks.
            refreshRunnable = null;
        }
    }

    /**
     * 刷新排队数量
     */
    private void refreshQueueNumbers() {
        // Each call starts a fresh thread that only draws numbers; the shared java.util.Random is
        // thread-safe, and the TextViews are touched only inside runOnUiThread.
        new Thread(() -> {
            // 生成随机排队数量
            int totalQueue = MIN_TOTAL + random.nextInt(MAX_TOTAL - MIN_TOTAL + 1);
            // vip排队必须小于等于总排队
            int vipQueue = MIN_VIP + random.nextInt(Math.min(MAX_VIP, totalQueue) - MIN_VIP + 1);

            runOnUiThread(() -> {
                // 更新UI
                totalQueueTextView.setText(String.format(Locale.UK, "%d", totalQueue));
                vipQueueTextView.setText(String.format(Locale.UK, "%d", vipQueue));

                // 添加简单的数字变化动画
                animateNumberChange(totalQueueTextView, totalQueue);
                animateNumberChange(vipQueueTextView, vipQueue);
            });
        }).start();
    }

    /**
     * 添加数字变化动画
     */
    private void animateNumberChange(TextView textView, int value) {
        // Grows the view to 110% over 300 ms and then shrinks it back over 300 ms, which finishes
        // within the 1500 ms refresh interval.
        textView.animate()
                .scaleX(1.1f)
                .scaleY(1.1f)
                .setDuration(300)
                .withEndAction(() -> {
                    textView.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(300)
                            .start();
                })
                .start();
    }
    
    private void initView() {
        actionBarCommon = findViewById(R.id.action_bar_ex);
        loading = findViewById(R.id.loading);
        totalQueueTextView = findViewById(R.id.total_queue_text);
        vipQueueTextView = findViewById(R.id.vip_queue_text);
        freeToSpeedUp = findViewById(R.id.free_to_speed_up);
        gif_speech = findViewById(R.id.gif_speech);
        skip_num_of_tv = findViewById(R.id.skip_num_of_tv);
        
        // Integer.MIN_VALUE is Glide's original-size marker, so the animation loads unscaled and
        // is cached on disk in every form.
        Glide.with(this)
                .load(R.drawable.ai_text_to_speech)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .into(gif_speech);
    }

    /**
     * 点击方法事件
     */
    private void initClick() {
        actionBarCommon.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                finish();
            }
        });

        freeToSpeedUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 避免重复点击
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                UserSuperMembersActivity.launchUserSuperMembersActivity(PaymentGeneratingActivity.this);
                TalkingDataUtils.trackMemberEvent("1090018", "在等待页点击Free to Speed-Up按钮跳转进入会员页", "在等待页点击Free to Speed-Up按钮跳转进入会员页");
                finish();
            }
        });

    }
    
    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void payFinish() {
        // The empty body posts a bare user-info request; onError is empty, so on failure the
        // loading view stays as it is and the page stays open.
        OkHttpHelp.postOkUserHttpForJson(NetWork.USER_INFO, "", new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onError(int status, String error) {

            }

            @Override
            public void onSuccess(BaseItem baseItem) {
                try {
                    ToastUtils.showMessage(getString(R.string.pay_success));
                    // Local user data is updated only when the reply has data; the event is posted
                    // and the page closes either way.
                    if (baseItem!=null&&!TextUtils.isEmpty(baseItem.getData())) {
                        UserBean userInfoBean = JSON.parseObject(baseItem.getData(), UserBean.class);
                        // 保存用户信息到本地
                        SpUtil.put(MainApplication.getAppContext(),"sp_key_user_id",userInfoBean.getUserId());
                        SpUtil.putBoolean(MainApplication.getAppContext(),"sp_key_user_is_vip",userInfoBean.getIsVip() == 1);
                        SpUtil.putLong(MainApplication.getAppContext(),"sp_key_user_vip_time",userInfoBean.getExpireTime());

                        AccountStore.setVipExpiry(userInfoBean.getExpireTime());
                        AccountStore.saveUserBean(userInfoBean);
                    }

                    BestSaleEvent event=new BestSaleEvent();
                    EventBus.getDefault().post(event);
                    hideLoading();
                    finish();
                } catch (Exception ignored) {

                }
            }
        }));

    }

    @Override
    public void payCancel() {
        hideLoading();
        ToastUtils.showToastRes(R.string.pay_error_text);
    }
    
    @Override
    public void showError(String message) {
        hideLoading();
        // The error is sent as message what 0 through MessageHandler, which shows obj as a toast
        // whatever what holds.
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = message;
        handler.sendMessage(msg);
    }



    public static void launchPaymentGeneratingActivity(Activity context) {
        Intent intent = new Intent(context, PaymentGeneratingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Created with the no-argument constructor in onCreate, so it is bound to the main thread's
     * looper and shows toasts there.
     */
    public static class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            ToastUtils.showMessage((String) msg.obj);
        }
    }

}
