/*
 * Shows a limited-time VIP offer with a live countdown to an expiry time kept in preferences, so
 * reopening continues the same countdown rather than restarting it. On first open the expiry is
 * set to now plus a randomised number of hours. A one-second CountDownTimer then renders hours,
 * minutes and seconds and dismisses the dialog when it runs out. The buy button forwards to a
 * listener, and any dismiss cancels the timer.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.utils.PreferencesUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 打开会员限时优惠弹窗
 */
public class VipDiscountDialog extends LoadingDialog implements View.OnClickListener {

    private ImageButton ibBuy;
    private ImageView ivClose;
    private OnDialogVipDiscountListener listener;
    private TextView tvCountdown;
    private CountDownTimer timer;
    private String nowTime; //开始计时的时间
    private String expireTime; //该优惠过期的时间
    /**
     * Preferences file name and key under which the expiry string is stored.
     */
    public final static String VIP_DIS_EXPIRE_TIME = "expireTime";
    public final static String VIP_DIS_EXPIRE_TIME_KEY = "expireTimeKey";

    public VipDiscountDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_discount);
        // Not cancelable, so back presses do not close it; only the buttons or the end of the
        // timer do.
        setCancelable(false);
        ibBuy = findViewById(R.id.ib_buy_now);
        ivClose = findViewById(R.id.iv_dialog_close);
        ibBuy.setOnClickListener(this::onClick);
        ivClose.setOnClickListener(this::onClick);
        tvCountdown = findViewById(R.id.tv_vip_discount_countdown);
        nowTime = TimeUtils.getNowString();
        // The default "0" means no expiry has been stored yet, so a new one is computed and saved.
        // Later opens reuse the stored string, even once it has passed.
        expireTime = PreferencesUtil.getPreferences(VIP_DIS_EXPIRE_TIME, VIP_DIS_EXPIRE_TIME_KEY, "0");
        //如果是第一次打开该弹窗
        if (expireTime.equals("0")) {
            //设置该次优惠的过期时间
            expireTime = TimeUtils.getString(nowTime, getDisShowTimeSpan(ConfigInfo.getInstance().getVipDisShowTime(), 11), 60 * 60 * 1000);
            // The expiry is nowTime moved forward by the span in hours (unit 3,600,000 ms). For
            // example, a configured base of 24 gives an expiry 14 to 24 hours ahead.
            PreferencesUtil.setPreferences(VIP_DIS_EXPIRE_TIME, VIP_DIS_EXPIRE_TIME_KEY, expireTime);
        }
        initTimer();
    }

    @Override
    public void onClick(View v) {
        // Without a listener the close button does nothing either.
        if (v == null || listener == null) return;
        int id = v.getId();
        if (id == R.id.iv_dialog_close) {
            dismiss();
        } else if (id == R.id.ib_buy_now) {
            listener.clickBuy();
            dismiss();
        }
    }

    public interface OnDialogVipDiscountListener {
        void clickBuy();
    }

    public void setListener(OnDialogVipDiscountListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化计时器
     */
    private void initTimer() {
        // The duration is expiry minus now in milliseconds, ticking every 1000 ms. A stored expiry
        // that has already passed gives zero or less, and CountDownTimer then calls onFinish at
        // once, which dismisses the dialog.
        timer = new CountDownTimer(calculateTimeDif(nowTime, expireTime), 1000) {
            @Override
            public void onTick(long l) {
                calculateTime(l);
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        timer.start();
    }

    /**
     * 计算倒计时的时间
     */
    private void calculateTime(long dis) {
        int time = 60 * 60 * 1000;
        int millisecond = 1000;
        int min = 1000 * 60;
        // Splits the remaining milliseconds into parts. For example, 3,725,000 gives hour 1,
        // leaving 125,000, which gives minute 2, leaving 5,000, which gives second 5.
        long hour = dis / time;
        dis -= hour * time;
        long miniute = dis / min;
        dis -= miniute * min;
        long second = dis / millisecond;
        String text = StringUtils.getString(R.string.dialog_limit_time_discount);
        // Each part is padded to two digits and filled into the three placeholders of the string
        // resource, so the example above shows 01, 02, 05.
        text = String.format(Locale.UK, text, hour < 10 ? "0" + hour : String.valueOf(hour),
                miniute < 10 ? "0" + miniute : String.valueOf(miniute), second < 10 ? "0" + second : String.valueOf(second));
        tvCountdown.setText(text);
    }

    /**
     * 计算时间差
     */
    public static long calculateTimeDif(String after, String before) {
        // Both strings have to match this pattern. The result is the second time minus the first
        // in milliseconds: 10:00:00 to 11:30:00 gives 5,400,000. A parse failure returns 0.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date afterDate = df.parse(after);
            Date beforeDate = df.parse(before);
            long afterTime = afterDate.getTime();
            long beforeTime = beforeDate.getTime();
            return beforeTime - afterTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getDisShowTimeSpan(int disShowTimeMin, int max) {
        // Subtracts a random value from 0 to 10 inclusive from the base, so a base of 24 yields 14
        // to 24.
        return disShowTimeMin - (new Random().nextInt(11));
    }

    @Override
    public void dismiss() {
        // The timer is null if the dialog is dismissed before onCreate. Cancelling stops further
        // ticks after closing, including when onFinish itself calls dismiss.
        if (timer != null) {
            timer.cancel();
        }
        super.dismiss();
    }
}
