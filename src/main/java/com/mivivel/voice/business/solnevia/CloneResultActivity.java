/*
 * Shows a finished voice clone taken from VoiceStateCache, lets the user play it with a seek bar
 * and elapsed time, and saves it through CloneResultPresenter. The MediaPlayer is created on the
 * first play tap and prepared asynchronously; a Handler on the main looper then polls the playback
 * position every 100 ms while audio plays. Saving clears the cached clone, posts CloneEvent and
 * CloneUpdateEvent over EventBus and closes the screen. onDestroy stops the polling and releases
 * the player.
 */
package com.mivivel.voice.business.solnevia;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.solnevia.bean.CloneGeneratBean;
import com.mivivel.voice.business.solnevia.event.CloneEvent;
import com.mivivel.voice.business.solnevia.event.CloneUpdateEvent;
import com.mivivel.voice.business.solnevia.presenter.CloneResultPresenter;
import com.mivivel.voice.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

import rxpermissions.RxPermissions;
import voice.generation.VoiceStateCache;

/**
 * 克隆结果页：试听克隆出的声音，保存为自己的音色
 */
public class CloneResultActivity extends BaseActivity {
    private CloneResultPresenter mPresenter;
    private CloneGeneratBean cloneInfo;
    private MediaPlayer mediaPlayer;
    /**
     * Set only in the prepared callback; play taps before then are ignored so start is never
     * called on an unprepared player.
     */
    private boolean isPrepared;
    private SeekBar audioSeekBar;
    private TextView currentTime;
    private TextView totalTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself only while the player is playing, so pausing or reaching the end stops
     * the polling; each start posts it again.
     */
    private final Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                audioSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                currentTime.setText(formatTime(mediaPlayer.getCurrentPosition()));
                handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_clone_result);
        mPresenter = new CloneResultPresenter(this, new RxPermissions(this));
        cloneInfo = VoiceStateCache.getCloneInfo();
        // The screen needs both the model and sound parts of the cached clone; if either is
        // missing it shows the playback-failed toast and closes before any view is set up.
        if (cloneInfo == null || cloneInfo.getCreateCloneSoundModelBean() == null || cloneInfo.getMvSoundListBean() == null) {
            ToastUtil.show(getString(R.string.Playback_failed));
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        ImageView headImg = findViewById(R.id.head_img);
        TextView nameTv = findViewById(R.id.name_tv);
        audioSeekBar = findViewById(R.id.audioSeekBar);
        currentTime = findViewById(R.id.currentTime);
        totalTime = findViewById(R.id.totalTime);
        nameTv.setText(cloneInfo.getCreateCloneSoundModelBean().getTitle());
        Glide.with(this).load(cloneInfo.getCreateCloneSoundModelBean().getImgUrl()).into(headImg);
        currentTime.setText(formatTime(0));
        // The stored duration is shown until the player prepares and replaces it with the real
        // length.
        totalTime.setText(formatTime(cloneInfo.getMvSoundListBean().getGetDuration()));
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; ignoring programmatic changes keeps the polling's
                // setProgress calls from seeking the player.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                    currentTime.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.play_rl).setOnClickListener(v -> play());
        // 保存克隆音色，通知列表刷新
        findViewById(R.id.save_tv).setOnClickListener(v -> mPresenter.postNewSoundStyleUpdate(cloneInfo, () -> {
            // Runs only when the presenter invokes this callback; the cache is reset before the
            // events are posted, so listeners find it already cleared.
            VoiceStateCache.resetCloneInfo();
            EventBus.getDefault().post(new CloneEvent(0));
            EventBus.getDefault().post(new CloneUpdateEvent());
            finish();
        }));
    }

    private void play() {
        // Later taps toggle pause and play on the existing player; after completion, start plays
        // again from the beginning.
        if (mediaPlayer != null) {
            if (!isPrepared) {
                return;
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
                handler.post(updateProgressRunnable);
            }
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(cloneInfo.getMvSoundListBean().getSoundUrl());
            mediaPlayer.setOnPreparedListener(mp -> {
                isPrepared = true;
                // The seek bar range is set in milliseconds from the prepared duration, matching
                // the positions the polling writes.
                audioSeekBar.setMax(mp.getDuration());
                totalTime.setText(formatTime(mp.getDuration()));
                mp.start();
                handler.post(updateProgressRunnable);
            });
            // Resets the bar and time to zero; the polling has already stopped because isPlaying
            // is false.
            mediaPlayer.setOnCompletionListener(mp -> {
                audioSeekBar.setProgress(0);
                currentTime.setText(formatTime(0));
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Releases and clears a half-built player so the next tap builds a new one.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            ToastUtil.show(getString(R.string.Playback_failed));
        }
    }

    private String formatTime(int milliseconds) {
        int seconds = milliseconds / 1000;
        // Example: 125000 ms is 125 s, shown as "02:05"; minutes are not capped, so 3600000 ms
        // reads "60:00". The fixed locale keeps the digit format the same whatever the device
        // language.
        return String.format(Locale.UK, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void launchCloneResultActivity(Activity activity) {
        activity.startActivity(new Intent(activity, CloneResultActivity.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callbacks are removed before release so a pending poll never touches a released player.
        handler.removeCallbacks(updateProgressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
