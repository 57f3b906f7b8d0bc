/*
 * Shows a waiting screen while the current video-change task runs, with four bouncing dots and a
 * queue count, and swaps itself for the result or error page when the task ends. onCreate
 * registers the page as a status listener with the task manager and replays the current task's
 * status once, so a task that had already finished navigates at once; onDestroy unregisters it.
 * The queue number comes from Random, not from the task's progress, and is written back to the
 * task so reopening the page keeps counting down from the last value. The dots animate only
 * between onResume and onPause.
 */
package com.mivivel.voice.business.videochange.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.simcall.activity.ErrorSimCallActivity;
import com.mivivel.voice.business.videochange.VideoChangeAnalytics;
import com.mivivel.voice.business.videochange.bean.VideoChangeTask;
import com.mivivel.voice.business.videochange.manager.VideoChangeTaskManager;
import util.ResourceUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class VideoGeneratingActivity extends BaseActivity implements VideoChangeTaskManager.TaskStatusListener {

    /**
     * Main-looper handler, so queue ticks and their TextView updates run on the UI thread.
     */
    private final Handler mQueueHandler = new Handler(Looper.getMainLooper());
    private final Random mRandom = new Random();
    private Runnable mQueueRunnable;
    private TextView tvTip;
    private View dotYellow;
    private View dotCyan;
    private View dotRed;
    private View dotBlue;
    private AnimatorSet animatorSet;
    /**
     * Last queue number shown; the countdown never takes it below 1.
     */
    private int mQueueCount = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_generating);
        initView();
        initLoadingAnim();
        // Runs before the null-task check; with no task it posts nothing, and the page finishes
        // just below.
        startQueueSimulation();
        // 始终监听任务状态由本页统一控制跳转
        VideoChangeTaskManager.getInstance().addListener(this);
        VideoChangeTask currentTask = VideoChangeTaskManager.getInstance().getCurrentTask();
        if (currentTask == null) {
            finish();
            return;
        }
        VideoChangeAnalytics.enterGeneratingPage();
        // Handles a task that completed or failed before this page opened; any other status waits
        // for listener callbacks.
        onStatusChanged(currentTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopQueueSimulation();
        VideoChangeTaskManager.getInstance().removeListener(this);
        stopAnim();
        animatorSet = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAnim();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAnim();
    }

    @Override
    public void onStatusChanged(VideoChangeTask task) {
        if (task == null) {
            finish();
            return;
        }
        // runOnUiThread runs the block inline when already on the main thread, as in the onCreate
        // call, and posts it otherwise, so startActivity and finish happen there.
        runOnUiThread(() -> {
            int status = task.getStatus();
            switch (status) {
                case 4: // 已完成
                    goToResultPage(task.getResultVideoPath());
                    break;
                case 5: // 失败
                    goToFailedPage();
                    break;
                default:
                    break;
            }
        });
    }

    private void goToResultPage(String videoPath) {
        stopAnim();
        // A completed task with no result path goes down the failure route, so failure analytics
        // and the task reset still happen.
        if (TextUtils.isEmpty(videoPath)) {
            goToFailedPage();
            return;
        }
        VideoChangeAnalytics.generateSuccess();
        Intent intent = new Intent(this, VideoResultActivity.class);
        intent.putExtra(VideoResultActivity.EXTRA_RESULT_VIDEO_PATH, videoPath);
        startActivity(intent);
        finish();
    }

    /**
     * Records the failure, clears the task through the manager and replaces this page with the
     * error page.
     */
    private void goToFailedPage() {
        stopAnim();
        VideoChangeAnalytics.generateFail();
        VideoChangeTaskManager.getInstance().resetTask(); //跳转页面默认重置任务
        ErrorSimCallActivity.launchActivity(VideoGeneratingActivity.this);
        finish();
    }

    private void startQueueSimulation() {
        VideoChangeTask currentTask = VideoChangeTaskManager.getInstance().getCurrentTask();
        if (currentTask == null) {
            return;
        }
        // 优先使用任务里的值
        mQueueCount = currentTask.getQueueCount();
        if (mQueueCount <= 0) {
            // 首次进入等待页面的初始排队人数在 8-22 之间。
            mQueueCount = mRandom.nextInt(15) + 8;
        } else {
            // 每次下降 1-2 人，最少保留 1 人。
            int drop = mRandom.nextInt(2) + 1;
            // Example: a stored count of 5 with a drop of 2 gives 3; a stored count of 1 stays 1.
            mQueueCount = Math.max(1, mQueueCount - drop);
        }
        // Written back so the next visit resumes from this number instead of drawing a new one.
        currentTask.setQueueCount(mQueueCount);
        updateQueueUi();
        // Reposts itself with a fresh delay until stopQueueSimulation removes it; once the count
        // reaches 1 it keeps ticking but the number stops changing.
        mQueueRunnable = () -> {
            int drop = mRandom.nextInt(2) + 1;
            mQueueCount = Math.max(1, mQueueCount - drop);
            currentTask.setQueueCount(mQueueCount);
            updateQueueUi();
            // nextInt(3500) yields 0..3499, so the delay spans 1500..4999 ms.
            int delay = mRandom.nextInt(3500) + 1500; // 1.5s~5s
            mQueueHandler.postDelayed(mQueueRunnable, delay);
        };
        mQueueHandler.postDelayed(mQueueRunnable, 1000);
    }

    private void stopQueueSimulation() {
        // removeCallbacks drops the pending tick; clearing the field makes a second call do
        // nothing.
        if (mQueueHandler != null && mQueueRunnable != null) {
            mQueueHandler.removeCallbacks(mQueueRunnable);
            mQueueRunnable = null;
        }
    }

    private void updateQueueUi() {
        // Overwrites the generating tip that initView set.
        tvTip.setText(String.format(Locale.UK, StringUtils.getString(R.string.sim_call_content_add_status_tip), mQueueCount));
    }

    private void initView() {
        tvTip = findViewById(R.id.tv_tip);
        dotYellow = findViewById(R.id.dot_yellow);
        dotCyan = findViewById(R.id.dot_cyan);
        dotRed = findViewById(R.id.dot_red);
        dotBlue = findViewById(R.id.dot_blue);
        TextView tvTips = findViewById(R.id.tv_tip);
        tvTips.setText(getString(R.string.vc_generating_tip));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    private void initLoadingAnim() {
        animatorSet = new AnimatorSet();
        ArrayList<Animator> animators = new ArrayList<>();
        int translateDistance = ResourceUtils.dp2px(15);
        View[] dotViews = new View[]{dotYellow, dotCyan, dotRed, dotBlue};
        for (int i = 0; i < dotViews.length; i++) {
            // Each dot rises by 15 dp and falls back within one second.
            ObjectAnimator animator = ObjectAnimator.ofFloat(dotViews[i], "translationY",
                    0f, -translateDistance, 0f);
            animator.setDuration(1000L);
            // Offsets of 0, 120, 240 and 360 ms stagger the dots; the delay is applied only before
            // the first run, so each dot then repeats every second and the wave keeps its shape.
            animator.setStartDelay(i * 120L);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animators.add(animator);
        }
        animatorSet.playTogether(animators);
    }

    private void startAnim() {
        // The isRunning check stops onResume from restarting a running set; after onDestroy the
        // set is null and both helpers do nothing.
        if (animatorSet != null && !animatorSet.isRunning()) {
            animatorSet.start();
        }
    }

    private void stopAnim() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

}
