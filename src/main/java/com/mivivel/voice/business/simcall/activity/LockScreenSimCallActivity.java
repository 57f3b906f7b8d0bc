/*
 * Shows a mock lock screen with a live clock and a countdown, then starts a simulated incoming
 * call when the countdown ends. onCreate reads a SimContactBean from "contact_data", sets the
 * target time to now plus the contact's delay, and posts a main-thread runnable that updates the
 * clock and countdown once per second. When less than a second remains, onCountdownFinish runs
 * once. If the screen is in the foreground it opens IncomingSimCallActivity; otherwise it posts a
 * high-priority notification whose tap opens that screen. onResume and onPause keep the foreground
 * flag current, and onResume also opens the call screen if the countdown finished while the app
 * was away.
 */
package com.mivivel.voice.business.simcall.activity;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.simcall.bean.SimContactBean;
import com.mivivel.voice.business.simcall.util.SimCallUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 息屏页
 */
public class LockScreenSimCallActivity extends BaseActivity {

    private View clRoot;

    private TextView tvWeek;
    private TextView tvTime;
    private TextView tvDate;
    private TextView tvCountdown;
    private TextView tvHideCountdown;

    /**
     * Main-looper handler that runs the one-second tick; onDestroy removes everything posted to
     * it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mTargetTime;
    /**
     * Kept current by onResume and onPause; onCountdownFinish reads it to choose between opening
     * the call screen and posting a notification.
     */
    private boolean isForeground = false;
    // 标记倒计时是否已经结束（真实呼入页是否已启动）
    private boolean isCountdownFinished = false;

    private final SimpleDateFormat mWeekFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
    /**
     * Locale.UK with HH gives 24-hour digits, so 2:05 PM shows as 14:05.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.UK); // 避免AM/PM

    // 通知栏渠道ID（固定，不用每次创建都换）
    private static final String NOTIFICATION_CHANNEL_ID = "incoming_call";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .transparentStatusBar()
                .init();
        setContentView(R.layout.activity_sim_call_lock_screen);
        initView();
        initData();
        mHandler.post(mTimeUpdateRunnable);
    }

    private void initView() {
        clRoot = findViewById(R.id.root_layout);
        tvWeek = findViewById(R.id.tv_weekday);
        tvTime = findViewById(R.id.tv_time);
        tvDate = findViewById(R.id.tv_date);
        tvCountdown = findViewById(R.id.tv_countdown);
        tvHideCountdown = findViewById(R.id.tv_hide_countdown);

        // 点击切换倒计时显示/隐藏
        clRoot.setOnClickListener(v -> {
            // Tapping anywhere on the root swaps the countdown and its hidden placeholder; the
            // countdown text keeps updating while hidden.
            if (tvCountdown.getVisibility() == View.VISIBLE) {
                tvCountdown.setVisibility(View.GONE);
                tvHideCountdown.setVisibility(View.VISIBLE);
            } else {
                tvCountdown.setVisibility(View.VISIBLE);
                tvHideCountdown.setVisibility(View.GONE);
            }
        });
    }

    private void initData() {
        // 1. 获取传递过来的联系人数据
        SimContactBean contact = (SimContactBean) getIntent().getSerializableExtra("contact_data");
        mContact = contact;
        // 2. 计算目标时间：当前时间 + 延迟时长
        long delaySeconds = contact.getTimeSeconds();
        mTargetTime = System.currentTimeMillis() + delaySeconds * 1000;
    }

    // 联系人数据
    private SimContactBean mContact;

    // ==================== 通知发送逻辑 ====================
    private void sendIncomingCallNotification() {
        // 确保channel已创建
        createNotificationChannel();
        // 创建启动真实呼入页的Intent
        Intent intent = new Intent(this, IncomingSimCallActivity.class);
        intent.putExtra("contact_data", mContact);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later notification replaces the extras
        // of a matching pending intent that still exists, so a tap always carries the newest
        // contact.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
        String showName = SimCallUtil.getContactShowName(this, mContact);
        // 构建通知对象
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_call) // 小图标
                .setContentTitle(getString(R.string.sim_call_incoming_notify_title)) // 标题
                .setContentText(showName) // 内容
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(3);

        // 发送通知
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The notification is posted only when POST_NOTIFICATIONS is granted; without it nothing
        // is shown, and the call screen opens only when this screen resumes.
        boolean hasNoPermission = ContextCompat.checkSelfPermission(LockScreenSimCallActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
        if (!hasNoPermission) {
            // The same ID 1001 is used by cancelNotification, which is how starting the call
            // screen removes this notification.
            notificationManager.notify(1001, builder.build());
        }
    }

    // ==================== 通知栏渠道 ====================
    private void createNotificationChannel() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        // 判断Channel是否存在
        NotificationChannel incomingChannel = manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
        // The channel is created only when its ID is absent, so the settings from its first
        // creation stay in effect.
        if (incomingChannel == null) {
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    getString(R.string.sim_call_incoming_notify_title),
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription(getString(R.string.sim_call_incoming_notify_desc));
            channel.enableVibration(true);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
        }
    }

    // ==================== 启动来电页面 ====================
    private void startIncomingCallActivity() {
        // 直接取消通知
        cancelNotification(this);
        Intent intent = new Intent(this, IncomingSimCallActivity.class);
        intent.putExtra("contact_data", mContact);
        // CLEAR_TOP removes any screens above an existing call-screen instance in the task;
        // finish() then takes this lock screen off the stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // 实时刷新系统时间
    private final Runnable mTimeUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // 更新系统时间
            updateSystemTime();
            // 更新倒计时
            updateCountdown();
            // 每秒刷新一次
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * 更新系统时间显示：
     */
    private void updateSystemTime() {
        Date now = new Date();
        tvWeek.setText(mWeekFormat.format(now));
        tvTime.setText(mTimeFormat.format(now));
        String date = getLocalizedDate(now);
        tvDate.setText(date);
    }

    /**
     * 更新倒计时显示
     */
    private void updateCountdown() {
        long nowTime = System.currentTimeMillis();
        long remaining = mTargetTime - nowTime;

        // 倒计时结束判断
        if (remaining < 1000) {
            onCountdownFinish();
            return;
        }
        String countdownStr = formatDuration(remaining);
        tvCountdown.setText(countdownStr);
    }

    private String formatDuration(long milliseconds) {
        // Works in whole seconds: 3,725,400 ms becomes 3725 s, which is 1 h, 2 min and 5 s, shown
        // as 01:02:05. Hours are not capped at 24.
        int seconds = (int) (milliseconds / 1000);
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int remainingSeconds = seconds % 60;

        return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, remainingSeconds);
    }


    public String getLocalizedDate(Date date) {
        Locale locale = Locale.getDefault();
        // 使用系统根据语言自带的，不用自己拼接。让手机自己决定用什么语言格式来填充
        String bestPattern = DateFormat.getBestDateTimePattern(locale, "MMMMd");
        return DateFormat.format(bestPattern, date).toString();
    }

    /**
     * 倒计时结束（区分前后台）
     */
    private void onCountdownFinish() {
        // 防止重复回调
        if (isCountdownFinished) return;
        // Besides blocking repeats, the flag tells onResume that a call is due.
        isCountdownFinished = true;

        // 停止时间刷新
        mHandler.removeCallbacks(mTimeUpdateRunnable);

        if (isForeground) {
            // 前台：直接启动假来电页
            startIncomingCallActivity();
        } else {
            // 后台：发送通知
            sendIncomingCallNotification();
        }
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        // 处理倒计时已结束场景
        if (isCountdownFinished) {
            startIncomingCallActivity();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the pending tick so the runnable no longer touches views after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    // ==================== 对外提供的方法 ====================
    public static void cancelNotification(Context context) {
        // Static, so any screen can clear the incoming-call notification by its fixed ID 1001
        // without an instance of this activity.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(1001);
    }
}
