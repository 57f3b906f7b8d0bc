package com.mivivel.voice.business.dub;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.dub.BasePresenter;
import app.dub2.DubResultCache;
import account.AccountStore;
import dialog.LikeDialog;
import dialog.SameDialog;
import dialog.SaveFileDialog;
import dialog.ShareDialog;
import dialog.WillPlayDialog;
import com.mivivel.voice.business.dub.event.DubStateEvent;
import rxpermissions.RxPermissions;
import rxpermissions.RxPermissions;

import com.gyf.immersionbar.ImmersionBar;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.autosend.AutoSendService;
import com.mivivel.voice.business.dub.bean.DubResultBean;
import com.mivivel.voice.business.solnevia.FeedbackMattersActivity;
import com.mivivel.voice.utils.AppLaunchUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.TimeFormatUtils;
import com.mivivel.voice.utils.ToastUtils;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnHighlightDrewListener;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import org.greenrobot.eventbus.EventBus;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

/**
 * 配音结果
 */
public class DubResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageView playButton, pauseButton;
    private SeekBar audioSeekBar;
    private TextView currentTime, totalTime;
    private TextView feedbackTv;
    private TextView saveTv;
    private TextView shareTv;
    private ImageView icBackIv;
    private RelativeLayout playRl;
    private RelativeLayout bottom_ll;
    private View view_line;

    private boolean isPlaying = false;
    private Handler handler = new Handler();
    protected String currentSelectedAudioFile;
    private boolean isShowFeedbackDialog = true;
    private boolean isSave = false;
    private String TAG = "测试配音结果";
    private String mUniqueNameTime;
    private Handler delayHandler;
    private Runnable playRunnable;

    private AudioPlayer resultPlayer;
    private AudioPlayer player;

    private BasePresenter mPresenter;

    private DubResultBean curDubResult;

    private String audioUrl;

    public static void launch(Activity context) {
        Intent intent = new Intent(context, DubResultActivity.class);
        context.startActivity(intent);
        // The event is posted right after the start request, before the new screen is shown.
        EventBus.getDefault().post(new DubStateEvent(0));
    }

    /**
     * 更新当前时间
     *
     * @param position
     */
    private void updateCurrentTime(int position) {
        currentTime.setText(formatTime(position));
    }

    /**
     * 更新进度
     */
    private Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (resultPlayer != null && isPlaying) {
                int cp = resultPlayer.getCurrentPosition();
                // Progress is polled every 100 ms and only while isPlaying stays true. Once the
                // position reaches the duration, the UI is reset and polling stops, because
                // nothing re-posts this runnable.
                if (cp < resultPlayer.getDuration()) {
                    audioSeekBar.setProgress(cp);
                    updateCurrentTime(cp);
                    handler.postDelayed(this, 100);
                } else {
                    restMediaPlayer();
                    boolean checkbox = SessionUtils.isSuppressFeedbackDialog();
                    // The dialog shows only when the setting returns true, and at most once per
                    // activity, because the flag is cleared before the dialog opens.
                    if (isShowFeedbackDialog && checkbox) { // 只弹一次
                        isShowFeedbackDialog = false;
                        initShowLike();
                    }
                }
            }
        }
    };
    private boolean isManual = false;

    private void playAudio() {
        //操作前配音先暂停
        if (resultPlayer != null && resultPlayer.isPlaying()) {
            resultPlayer.stop();
        }

        if (resultPlayer != null && !isPlaying) {
            // Playback begins only if the output file is still on disk; otherwise a failure toast
            // is shown.
            if (FileUtils.fileExists(audioUrl)) {
                resultPlayer.play(audioUrl);
            } else {
                ToastUtils.showMessage(getString(R.string.Playback_failed));
            }
        }

    }

    private void pauseAudio() {
        if (resultPlayer != null) {
            resultPlayer.pause();
            // UI and polling change only if playback was running, so repeated pause taps change
            // nothing.
            if (isPlaying) {
                isPlaying = false;
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                handler.removeCallbacks(updateProgressRunnable);
            }
        }
    }


    /**
     * 重置
     */
    private void restMediaPlayer() {
        // This resets only the controls and progress display; the player itself is left as it is.
        isPlaying = false;
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        audioSeekBar.setProgress(0);
        currentTime.setText("00:00");
    }

    /**
     * 获取音频文件总时长
     */
    private void getDuration() {

        if (TextUtils.isEmpty(audioUrl)) {
            return;
        } else {
            File file = new File(audioUrl);
            if (!file.exists()) {
                return;
            }
        }

        // A separate MediaPlayer is used only to read the duration. It is released on prepare, on
        // error, or on IOException, so it never outlives this lookup.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(this, Uri.fromFile(
                    new File(audioUrl)));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mp -> {
                int duration = mp.getDuration();
                // This value is overwritten with the player's own duration once playback starts.
                totalTime.setText(formatTime(duration));
                mp.release();
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                // Returning true marks the error as handled.
                mp.release();
                return true;
            });
        } catch (IOException e) {
            mediaPlayer.release();
        }
    }


    /**
     * 格式化时间
     */
    private String formatTime(int milliseconds) {
        // Minutes are never wrapped into hours. For example, 125000 ms gives "02:05" and 3725000
        // ms gives "62:05". Locale.UK keeps the digits ASCII whatever the device locale is.
        int seconds = milliseconds / 1000;
        int minutes = seconds / 60;
        seconds %= 60;
        return String.format(Locale.UK, "%02d:%02d", minutes, seconds);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_dub_result);
        initView();
        initClick();
        mPresenter = new BasePresenter(this, new RxPermissions(this));
        curDubResult = DubResultCache.getResult();
        // Duration lookup and playback need a cached result with a non-empty output path. Without
        // one, audioUrl stays null, and playback, save and share all fall back to their empty-path
        // branches.
        if (null != curDubResult && !TextUtils.isEmpty(curDubResult.getFinalOutputPath())) {
            audioUrl = curDubResult.getFinalOutputPath();
            getDuration();
        }

        playButton.setOnClickListener(v -> playAudio());
        pauseButton.setOnClickListener(v -> pauseAudio());

        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the player. The calls to setProgress from the
                // polling runnable come in with fromUser false, so they do not feed back into
                // seekTo.
                if (fromUser && resultPlayer != null) {
                    resultPlayer.seekTo(progress); // 拖动滚动条时跳转到指定位置
                    updateCurrentTime(progress); // 更新当前时间
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 开始拖动时停止更新进度
                handler.removeCallbacks(updateProgressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 停止拖动时重新开始更新进度
                if (resultPlayer != null && isPlaying) {
                    handler.postDelayed(updateProgressRunnable, 100);
                }
            }
        });
        checkPermissions();
        mUniqueNameTime = AudioFileManager.getRecodeFile();
        currentSelectedAudioFile = AudioFileManager.getRecodeFilePathWithExtension(mUniqueNameTime);
        resultPlayer = new AudioPlayer();
        resultPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onCompleted(boolean isOutTime) {
                // Completion is ignored unless isPlaying is set, which keeps the UI from being
                // reset twice when the polling runnable has already reset it.
                if (isPlaying) {
                    restMediaPlayer(); // 播放完成时重置UI
                    boolean checkbox = SessionUtils.isSuppressFeedbackDialog();
                    // Any click handled in onClick sets isManual, so a playback that ends after a
                    // user action does not open the like dialog. The flag is cleared here, so it
                    // affects only one completion.
                    if (isShowFeedbackDialog && checkbox && !isManual) { // 只弹一次
                        isShowFeedbackDialog = false;
                        initShowLike();
                    }
                    isManual = false;
                }
            }

            @Override
            public void onStart() {
                // 开始播放时更新按钮状态及设置进度条最大值
                isPlaying = true;
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                handler.postDelayed(updateProgressRunnable, 100); // 启动进度条更新
                int totalTimes = resultPlayer.getDuration();
                // The seek bar max is set to the duration in milliseconds, so a progress value can
                // be passed straight to seekTo.
                audioSeekBar.setMax(totalTimes);
                totalTime.setText(formatTime(totalTimes));
            }
        });
        delayHandler = new Handler();
        guideResult1();
    }

    private void guideResult1() {
        // The guide is shown only to VIP users. It has two steps: the first highlights the play
        // area, the second highlights view_line.
        if (!AccountStore.isVip()) {
            return;
        }
        OnHighlightDrewListener roundShape = new OnHighlightDrewListener() {
            @Override
            public void onHighlightDrew(Canvas canvas, RectF rectF) {
                //虚线样式
                Paint pointPaint = new Paint();
                // The paint is transparent, so the dashed rounded rectangle adds no visible
                // outline.
                pointPaint.setColor(Color.TRANSPARENT);
                pointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                pointPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 16));
                canvas.drawRoundRect(rectF, 50, 40, pointPaint);
            }
        };
        HighlightOptions build = new HighlightOptions
                .Builder()
                .setOnHighlightDrewListener(roundShape)
                .build();
        NewbieGuide.with(this).setLabel("dub_voice_after_guide")
                .addGuidePage(GuidePage.newInstance().addHighLight(playRl,
                                HighLight.Shape.ROUND_RECTANGLE, 50, 10, build)
                        .setLayoutRes(R.layout.home_dub_after_guide1).setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view, final Controller a) {
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        a.showPage(1);
                                    }
                                });
                            }
                        }).setEverywhereCancelable(false))
                .addGuidePage(GuidePage.newInstance().addHighLight(view_line, HighLight.Shape.ROUND_RECTANGLE, 50, 10, build)
                        .setLayoutRes(R.layout.home_dub_after_guide2).setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view, final Controller a) {
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        a.remove();
                                    }
                                });
                            }
                        }).setEverywhereCancelable(true))
                .alwaysShow(false).show();
    }

    private void initClick() {
        feedbackTv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        shareTv.setOnClickListener(this);
        icBackIv.setOnClickListener(this);
    }


    private void initView() {
        audioSeekBar = findViewById(R.id.audioSeekBar);
        currentTime = findViewById(R.id.currentTime);
        totalTime = findViewById(R.id.totalTime);
        playButton = findViewById(R.id.playButton);
        pauseButton = findViewById(R.id.pauseButton);
        feedbackTv = findViewById(R.id.feedback_tv);
        saveTv = findViewById(R.id.save_tv);
        shareTv = findViewById(R.id.share_tv);
        icBackIv = findViewById(R.id.ic_back_iv);
        playRl = findViewById(R.id.play_rl);
        bottom_ll = findViewById(R.id.bottom_ll);
        view_line = findViewById(R.id.view_line);
    }

    private void initSaveDialog() {
        // The suggested name is the current time, so two saves made within the same second suggest
        // the same name.
        String currentName = TimeFormatUtils.formatCurrentTime("yyyy-MM-dd-HH-mm-ss");
        SaveFileDialog saveFileDialog = new SaveFileDialog(DubResultActivity.this, currentName);
        saveFileDialog.setListener(new SaveFileDialog.OnSaveListener() {
            @Override
            public void onSave(String name) {
                saveMyVoice(name);
            }
        });
        saveFileDialog.show();
        TalkingDataUtils.trackMemberEvent("10100015", "Magic Voice 弹出保存弹窗", "用户点击Save弹出保存弹窗");
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        // Any tap on these controls, even the back icon, marks the next completion as user-caused.
        isManual = true;
        // 操作前配音先暂停
        if (resultPlayer != null && resultPlayer.isPlaying()) {
            resultPlayer.stop();
        }
        switch (v.getId()) {
            case R.id.feedback_tv: // 意见反馈
                FeedbackMattersActivity.launchFeedbackMattersActivity(DubResultActivity.this,
                        FeedbackMattersActivity.DUB_FEEDBACK);
                break;
            case R.id.save_tv:
                initSaveDialog();
                break;
            case R.id.share_tv:
                showShareDialog();
                break;
            case R.id.ic_back_iv:
                exitView();
                break;
        }
    }

    /**
     * 分享
     */
    private void showShareDialog() {
        ShareDialog dialog = new ShareDialog(DubResultActivity.this);
        dialog.setListener(new ShareDialog.OnShareListener() {
            @Override
            public void onShareClick(String packageName) {
                doShare(packageName);
            }
        });
        dialog.show();
    }

    /**
     * 分享
     *
     * @param packageName
     */
    private void doShare(String packageName) {
        if (!TextUtils.isEmpty(audioUrl) && FileUtils.fileExists(audioUrl)) {
            sendVoice(packageName, audioUrl);
        }
    }

    /**
     * 保存
     *
     * @param rename
     */
    private void saveMyVoice(String rename) {
        if (!TextUtils.isEmpty(audioUrl)) {
            if (FileUtils.fileExists(audioUrl)) {
                // The extension typed by the user is dropped and the default audio extension is
                // appended. For example, "clip.txt" becomes "clip" followed by that default
                // extension.
                String extension = FileUtils.getFileNameWithoutExtension(rename) + AudioFileManager.getDefAudioMP3();
                String targetFilePath = AudioFileManager.getDubMyVoiceFilePath() + "/" + extension;
                File targetFile = new File(targetFilePath);
                // An existing file is never overwritten; the user is told it already exists.
                if (targetFile.exists()) {
                    ToastUtils.showToastRes(R.string.voice_effectd_mix_file_is_already_exist);
                } else {
                    try {
                        FileUtils.copyFile(audioUrl, targetFilePath);
                        // isSave is set only after a copy succeeds. That lets exitView skip the
                        // leave confirmation.
                        isSave = true;
                        ToastUtils.showToastRes(R.string.the_voice_has_saved);
                    } catch (Exception e) {
                        ToastUtils.showMessage(getString(R.string.toast_rename_error));
                    }
                }
            } else {
                ToastUtils.showMessage(getString(R.string.toast_rename_error));
            }
        } else {
            ToastUtils.showMessage(getString(R.string.toast_rename_error));
        }
    }

    /**
     * 弹出离开确认弹窗
     *
     * @param content
     * @param afterContent
     */
    private void showTipSameDialog(String content, String afterContent) {
        SameDialog dialog = new SameDialog(this, content, afterContent, getString(R.string.Leave),
                getString(R.string.voice_effects_save));
        dialog.setListener(new SameDialog.OnSameListener() {
            @Override
            public void onConfirm() {
                // Playback is stopped before the save dialog opens so the preview does not keep
                // running behind it.
                if (resultPlayer != null && resultPlayer.isPlaying()) {
                    resultPlayer.stop();
                }
                initSaveDialog();
            }

            @Override
            public void onCancel() {
                if (resultPlayer != null && resultPlayer.isPlaying()) {
                    resultPlayer.stop(); // 停止播放
                }
                // Only this path and the saved exit path clear the cached dub result.
                restData();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that it always goes through exitView and its unsaved-result check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitView() {
        // Without a save, leaving needs confirmation. After a save, the cached result is cleared
        // and the screen closes at once.
        if (isSave == false) {
            showTipSameDialog(getString(R.string.You_not_saved), getString(R.string.Are_you_sure_leave));
        } else {
            //清除配音结果
            restData();
            if (resultPlayer != null && resultPlayer.isPlaying()) {
                resultPlayer.stop(); // 停止播放
            }
            finish();
        }
    }

    private void restData() {
        DubResultCache.clearResult();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dub working directory is cleared whenever the screen is destroyed, by either exit
        // path or by the system.
        AudioFileManager.clearDubProcessDir();
        if (delayHandler != null) {
            // Removing pending callbacks stops a delayed playback from running on a destroyed
            // activity. The handler is then set to null.
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
        if (player != null) {
            player.release();
        }
        if (resultPlayer != null) {
            resultPlayer.release();
        }
        // This also drops any pending progress update, so the runnable cannot touch views after
        // destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
                break;
        }
    }

    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            // The request code must match the one checked in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, PERMISSION_REQUEST_CODE);
        }
    }

    private static final int PERMISSION_REQUEST_CODE = 100;

    private void sendVoice(String packageName, String outPath) {
        // With no package name, the audio is played here after a countdown dialog. Otherwise the
        // target app is launched and AutoSendService receives the file path under "filepath".
        if (TextUtils.isEmpty(packageName)) { // 没有包名--走原来的逻辑
            int playDelayDuration = SessionUtils.getPlayDelayDuration();
            WillPlayDialog dialog = new WillPlayDialog(this);
            PlaybackStartCallback listener = new PlaybackStartCallback(this, outPath, playDelayDuration);
            dialog.setListener(listener);
            dialog.show();
        } else {
            ToastUtils.showToastRes(R.string.turn_up_tip);
            AppLaunchUtils.launchApp(packageName);
            Intent intent = new Intent(DubResultActivity.this, AutoSendService.class);
            Bundle bundle = new Bundle();
            bundle.putString("filepath", outPath);
            intent.putExtras(bundle);
            // The service is started from the application instance rather than from this activity.
            BaseApplication.getInstance().startService(intent);
        }
    }

    public static class PlaybackStartCallback implements WillPlayDialog.ClickListener {
        private final DubResultActivity activity;
        private final String audioPath;
        private final int delaySeconds;

        public PlaybackStartCallback(DubResultActivity activity, String audioPath, int delaySeconds) {
            this.activity = activity;
            this.audioPath = audioPath;
            this.delaySeconds = delaySeconds;
        }

        @Override
        public void onOk() {
            activity.playRunnable = new DelayedPlayRunnable(this);
            // The delay setting is in seconds and is converted to milliseconds; for example, 3
            // gives 3000 ms. The pending runnable is cancelled in onDestroy.
            activity.delayHandler.postDelayed(activity.playRunnable, delaySeconds * 1000);
        }
    }

    private static class DelayedPlayRunnable implements Runnable {
        private final PlaybackStartCallback callback;

        public DelayedPlayRunnable(PlaybackStartCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.activity.startAudioPlayback(callback.audioPath);
        }
    }

    private void startAudioPlayback(String audioPath) {
        if (resultPlayer != null) {
            // The preview player is stopped and its UI reset so that two players never sound at
            // once.
            resultPlayer.pause();
            resultPlayer.stop();
            isPlaying = false;
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }

        // Any earlier delayed-play player is released before a new one is made, so only one exists
        // at a time.
        if (player != null) {
            player.release();
        }

        player = new AudioPlayer();
        player.play(audioPath);
    }

    private void initShowLike() {
        LikeDialog dialog = new LikeDialog(this, new LikeDialog.LikeListener() {
            @Override
            public void onSubmit(int one, int two, int three, int four) {
                // The four rating values are not used; the user just sees a thank-you message.
                ToastUtils.showMessage(MainApplication.getAppContext().getString(R.string.Thank_you_for));
            }

            @Override
            public void onDismiss() {

            }
        });
        dialog.show();
    }

}
