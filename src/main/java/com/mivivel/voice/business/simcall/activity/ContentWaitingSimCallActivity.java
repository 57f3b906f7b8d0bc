/*
 * Shows a waiting screen while the voice generation task held by VoiceGenerateTaskManager runs,
 * with four bouncing dots and a queue count that counts down on a timer. onCreate starts the
 * animation and the queue timer, registers for status changes, and closes at once if the manager
 * has no task. Each status update is handled on the UI thread: status 2 opens
 * ContentAddResultActivity with the task's voice fields, and status 3 opens the error screen and
 * resets the task. The shown count is written back into the task, so reopening the screen
 * continues from it.
 */
package com.mivivel.voice.business.simcall.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.simcall.bean.VoiceGenerateTask;
import com.mivivel.voice.business.simcall.util.VoiceGenerateTaskManager;
import util.ResourceUtils;

import java.util.Locale;
import java.util.Random;

/**
 * 模拟通话内容生成等待页
 * 1. 1秒后开始模拟排队，队列每隔 1500-4999ms 减少 1-2 个
 * 2. 监听任务状态，成功跳转结果页，失败跳转错误页
 */
public class ContentWaitingSimCallActivity extends BaseActivity implements VoiceGenerateTaskManager.TaskStatusListener {

    private View dotYellow, dotCyan, dotRed, dotBlue;
    private AnimatorSet animatorSet;
    private TextView tvTip;

    // --- 模拟排队相关变量 ---
    private Handler mQueueHandler = new Handler(Looper.getMainLooper());
    private Runnable mQueueRunnable;
    private Random mRandom = new Random(); // 用于生成随机数
    /**
     * Never drops below 1 while the simulation runs.
     */
    private int mQueueCount = 0; // 当前队列人数



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_call_content_waiting);

        initView();
        initLoadingAnim();
        startQueueSimulation();
        startAnim();

        VoiceGenerateTaskManager.getInstance().addListener(this);

        VoiceGenerateTask currentTask = VoiceGenerateTaskManager.getInstance().getCurrentTask();
        if (currentTask == null) {
            finish();
            return;
        }
        refreshUI(currentTask);
    }

    private void initView() {
        dotYellow = findViewById(R.id.dot_yellow);
        dotCyan = findViewById(R.id.dot_cyan);
        dotRed = findViewById(R.id.dot_red);
        dotBlue = findViewById(R.id.dot_blue);
        tvTip = findViewById(R.id.tv_tip);
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
    }

    // --- 开始模拟排队 ---
    private void startQueueSimulation() {
        VoiceGenerateTask currentTask = VoiceGenerateTaskManager.getInstance().getCurrentTask();
        if (currentTask == null) return;

        // 1. 设置初始排队人数 (如果 Task 里没有，就随机一个 8-22 的初始值)
        mQueueCount = currentTask.getQueueCount();
        if (mQueueCount <= 0) {
            mQueueCount = mRandom.nextInt(15) + 8; // 随机 8~22
        } else {
            // A stored count means the screen was opened before, so the count drops by 1 or 2 at
            // once with a floor of 1; for example, a stored 5 becomes 4 or 3, and a stored 1 stays
            // 1.
            int reduce = mRandom.nextInt(2) + 1; // 减 1~2 个
            mQueueCount = Math.max(1, mQueueCount - reduce);
        }
        currentTask.setQueueCount(mQueueCount);
        updateQueueUi();

        // 2. 定义循环任务
        mQueueRunnable = new Runnable() {
            @Override
            public void run() {
                // 随机减少 1~2 个
                int reduceCount = mRandom.nextInt(2) + 1;
                mQueueCount = Math.max(1, mQueueCount - reduceCount); // 至少保留 1 个显示
                currentTask.setQueueCount(mQueueCount);
                // 刷新 UI
                updateQueueUi();

                // 随机延迟 1500ms ~ 4999ms 后再次触发
                int delay = mRandom.nextInt(3500) + 1500;
                mQueueHandler.postDelayed(this, delay);
            }
        };

        // 3. 启动循环 (第一次 1 秒后开始)
        mQueueHandler.postDelayed(mQueueRunnable, 1000);
    }

    private void stopQueueSimulation() {
        if (mQueueHandler != null && mQueueRunnable != null) {
            // Removing the callbacks ends the repost chain; without this, the main-thread handler
            // would keep updating the view after destroy.
            mQueueHandler.removeCallbacks(mQueueRunnable);
            mQueueRunnable = null;
        }
    }

    private void updateQueueUi() {
        // 替换文案中的占位符
        String template = StringUtils.getString(R.string.sim_call_content_add_status_tip);
        // Locale.UK fixes how the count is formatted whatever the device locale is; the template
        // needs one placeholder for the count.
        tvTip.setText(String.format(Locale.UK, template, mQueueCount));
    }
    // ----------------------

    private void initLoadingAnim() {
        animatorSet = new AnimatorSet();
        int jumpHeight = ResourceUtils.dp2px(15f);
        long duration = 1000L;
        View[] dots = {dotYellow, dotCyan, dotRed, dotBlue};
        ObjectAnimator[] animators = new ObjectAnimator[4];

        // Each dot rises 15dp and falls back over one second, starting 120ms after the dot before
        // it (0, 120, 240 and 360ms), which gives a wave; all four repeat forever.
        for (int i = 0; i < 4; i++) {
            ObjectAnimator obj = ObjectAnimator.ofFloat(dots[i], "translationY", 0f, -jumpHeight, 0f);
            obj.setDuration(duration);
            obj.setStartDelay(i * 120L);
            obj.setRepeatCount(ObjectAnimator.INFINITE);
            obj.setRepeatMode(ObjectAnimator.RESTART);
            obj.setInterpolator(new AccelerateDecelerateInterpolator());
            animators[i] = obj;
        }
        animatorSet.playTogether(animators);
    }

    private void startAnim() {
        // The isRunning guard lets both onCreate and onResume call this without restarting the
        // animation.
        if (animatorSet != null && !animatorSet.isRunning()) {
            animatorSet.start();
        }
    }

    private void stopAnim() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    @Override
    public void onStatusChanged(VoiceGenerateTask task) {
        // 实现接口的回调
        refreshUI(task);
    }

    /**
     * 根据状态刷新 UI
     */
    private void refreshUI(VoiceGenerateTask task) {
        // Navigation runs on the UI thread whichever thread reports the status; any other status
        // value leaves the screen waiting.
        runOnUiThread(() -> {
            if (task == null) {
                finish();
                return;
            }
            switch (task.getStatus()) {
                case 2: // 成功
                    goToResultPage();
                    break;
                case 3: // 失败
                    goToFailedPage();
                    VoiceGenerateTaskManager.getInstance().resetTask();
                    break;
            }
        });
    }

    private void goToResultPage() {
        stopAnim();
        // Reads the manager's current task rather than the one passed in; finishing afterwards
        // keeps this screen out of the back stack.
        VoiceGenerateTask task = VoiceGenerateTaskManager.getInstance().getCurrentTask();
        if (task == null) {
            finish();
            return;
        }
        Intent intent = new Intent(this, ContentAddResultActivity.class);
        intent.putExtra("voice_id", task.getVoiceId());
        intent.putExtra("voice_name", task.getVoiceName());
        intent.putExtra("avatar_url", task.getAvatarUrl());
        intent.putExtra("temp_path", task.getTempAudioPath());
        startActivity(intent);
        finish();
    }

    private void goToFailedPage() {
        stopAnim();
        ErrorSimCallActivity.launchActivity(this);
        VoiceGenerateTaskManager.getInstance().resetTask();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAnim();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAnim();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopQueueSimulation();
        // Unregistering stops the manager from calling back into a destroyed screen, and nulling
        // animatorSet turns later start or stop calls into no-ops.
        VoiceGenerateTaskManager.getInstance().removeListener(this);
        stopAnim();
        animatorSet = null;
    }

    /**
     * Back only closes the screen; the timer and listener are cleaned up in onDestroy.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
