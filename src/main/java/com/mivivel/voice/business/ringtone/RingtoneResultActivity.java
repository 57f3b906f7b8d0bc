/*
 * Shows a generated ringtone result and lets the user play it, seek, save, share, set it as the
 * ringtone (behind a paywall check) or regenerate it. Playback always runs from a local file keyed
 * by resultFileId: togglePlay resumes a prepared player, or calls playAudio, which plays the
 * cached file or downloads it first. A main-looper handler redraws the seek bar and time labels
 * every 50 ms while audio plays. The prepared, ended and userSeeking flags are shared by the
 * toggle button, the seek bar listener and the player listener. stopAndRelease nulls the player,
 * after which every play control does nothing.
 */
package com.mivivel.voice.business.ringtone;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.dialog.SameDialog;
import com.mivivel.voice.business.payment.MemberPageRouter;
import com.mivivel.voice.business.ringtone.bean.MyRingtoneBean;
import com.mivivel.voice.business.ringtone.domain.RingtoneGenerationStateMachine;
import com.mivivel.voice.business.ringtone.domain.RingtonePaywallDecision;
import com.mivivel.voice.business.ringtone.event.RingtoneGenerationEvent;
import com.mivivel.voice.business.simcall.activity.ErrorSimCallActivity;
import com.mivivel.voice.business.ixrilio.IxriLioDownloadTask;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.data.ConfigInfo;
import task.TaskExecutor;
import util.ResourceUtils;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.ToastUtil;

import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 铃声生成结果页：试听、保存、分享、设为铃声、重新生成。
 */
public class RingtoneResultActivity extends BaseActivity {

    /**
     * startActivity writes these extra keys and onCreate reads them back, so both sides must use
     * the same constants.
     */
    private static final String EXTRA_AUDIO_URL = "audio_url";
    private static final String EXTRA_COVER_URL = "cover_url";
    private static final String EXTRA_SOURCE = "extra_source";

    /** 进度刷新间隔 */
    private static final long PROGRESS_UPDATE_INTERVAL_MS = 50L;

    private ImageView ivCover;
    private ImageView ivToggle;
    private SeekBar seekBar;
    private TextView tvTimeCur;
    private TextView tvTimeTotal;
    private View btnSave;

    /**
     * Created in onCreate and set to null by stopAndRelease; togglePlay, the seek listener and
     * updateProgress check for null before using it.
     */
    private AudioPlayer audioPlayer;
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    /**
     * Each run updates the UI and then reposts itself, so the loop continues until removeCallbacks
     * is called on pause, completion or release.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            progressHandler.postDelayed(this, PROGRESS_UPDATE_INTERVAL_MS);
        }
    };

    private String audioUrl;
    private String coverUrl;
    /**
     * Derived from audioUrl by the manager; it names the cached audio file that playback, the
     * duration probe, saving, sharing and set-ringtone all use.
     */
    private String resultFileId;
    /**
     * Set only by onSaveClick; onBackClick reads it to decide whether to show the leave prompt.
     */
    private boolean saved;
    /**
     * True while the user drags the seek bar, so updateProgress does not move the thumb away from
     * the finger.
     */
    private boolean userSeeking;
    /**
     * True once the player reports onStart and false again after completion, so togglePlay resumes
     * with start() only when the player is actually loaded.
     */
    private boolean prepared;
    /**
     * True after playback has completed, so a later seek can restart from the dragged position
     * without loading the file again.
     */
    private boolean ended;
    /** 当前结果来源（创建时从 Intent 读取） */
    private RingtoneGenerationManager.Source taskSource;

    public static void startActivity(Context context, String audioUrl, String coverUrl, RingtoneGenerationManager.Source source) {
        Intent intent = new Intent(context, RingtoneResultActivity.class);
        intent.putExtra(EXTRA_AUDIO_URL, audioUrl);
        intent.putExtra(EXTRA_COVER_URL, coverUrl);
        // A null source is stored as CREATE, which matches the fallback in onCreate.
        intent.putExtra(EXTRA_SOURCE, source == null ? RingtoneGenerationManager.Source.CREATE : source);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateStatusBarWithLightMode();
        setContentView(R.layout.activity_ringtone_result);

        audioUrl = getIntent().getStringExtra(EXTRA_AUDIO_URL);
        coverUrl = getIntent().getStringExtra(EXTRA_COVER_URL);
        // Falls back to CREATE when the extra is absent, so taskSource is never null after this
        // point.
        taskSource = (RingtoneGenerationManager.Source) getIntent().getSerializableExtra(EXTRA_SOURCE);
        if (taskSource == null) {
            taskSource = RingtoneGenerationManager.Source.CREATE;
        }
        resultFileId = RingtoneGenerationManager.getResultFileId(audioUrl);
        // The result for this source is marked consumed as soon as the page opens, before the user
        // saves anything.
        RingtoneGenerationManager.getInstance().notifyResultConsumed(taskSource);

        audioPlayer = new AudioPlayer();

        initView();
        // Fills the total-time label from a cached file before any playback, so it is not blank
        // until the user taps play.
        showTotalDurationFromCache();
        // Registered after initView, so an incoming event always finds ivCover already bound.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        stopAndRelease();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGenerationEvent(RingtoneGenerationEvent event) {
        // Events from other sources are ignored, so only a result for this page's source can
        // change it.
        if (event.getSource() != taskSource) {
            return;
        }
        // State 4 is the only state handled. It swaps only the cover, while audioUrl and
        // resultFileId keep their original values.
        if (event.getState() == 4) {
            // 同一来源有了新结果，把新封面原地更新
            coverUrl = RingtoneGenerationManager.getInstance().getResultCoverUrl(taskSource);
            loadCover(coverUrl);
        }
    }

    // ---------- 初始化 ----------

    private void initView() {
        TitleBar titleBar = findViewById(R.id.action_bar_ex);
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                onBackClick();
            }
        });

        ivCover = findViewById(R.id.iv_result_cover);
        ivToggle = findViewById(R.id.iv_result_toggle);
        seekBar = findViewById(R.id.seek_bar_result);
        tvTimeCur = findViewById(R.id.tv_result_time_cur);
        tvTimeTotal = findViewById(R.id.tv_result_time_total);
        btnSave = findViewById(R.id.btn_result_save);

        // 按可用宽度缩放操作图标：基准 36dp，最低 80%
        scaleActionIcons();

        loadCover(coverUrl);

        ivToggle.setOnClickListener(v -> togglePlay());
        findViewById(R.id.btn_result_regenerate).setOnClickListener(v -> onRegenerateClick());
        btnSave.setOnClickListener(v -> onSaveClick());
        findViewById(R.id.btn_result_share).setOnClickListener(v -> onShareClick());
        findViewById(R.id.btn_result_set).setOnClickListener(v -> onSetRingtoneClick());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, a prepared player seeks and resumes if it was paused. A player that
                // has ended is restarted at the new position. If playback never began, the drag
                // only moves the bar.
                userSeeking = false;
                if (audioPlayer == null) {
                    return;
                }
                if (prepared) {
                    audioPlayer.seekTo(seekBar.getProgress());
                    if (!audioPlayer.isPlaying()) {
                        // 未在播放时拖动：从新位置继续播放
                        audioPlayer.start();
                        setToggleIcon(true);
                        startProgressLoop();
                    }
                } else if (ended) {
                    audioPlayer.seekTo(seekBar.getProgress());
                    audioPlayer.start();
                    // The flags are restored here by hand, because this path restarts the player
                    // directly instead of going through startPlay.
                    prepared = true;
                    ended = false;
                    setToggleIcon(true);
                    startProgressLoop();
                }
            }
        });
    }

    private void loadCover(String url) {
        // A null or empty URL shows the default drawable at once, and Glide shows the same
        // drawable if loading fails.
        if (url == null || url.isEmpty()) {
            ivCover.setImageResource(R.drawable.ic_ringtone_res_default);
            return;
        }
        Glide.with(this)
                .load(url)
                .error(R.drawable.ic_ringtone_res_default)
                .into(ivCover);
    }

    // ---------- 事件 ----------

    private void onBackClick() {
        // 未保存且有结果时，回退提示
        if (!saved && audioUrl != null) {
            // The prompt appears only when a result exists and has not been saved. The cancel
            // callback releases the player and leaves, while the confirm callback saves and keeps
            // the page open.
            SameDialog dialog = new SameDialog(this,
                    getString(R.string.you_have_not),
                    getString(R.string.Are_you_sure_leave),
                    getString(R.string.Leave),
                    getString(R.string.voice_effects_save));
            dialog.setClickListener(new SameDialog.ClickListener() {
                @Override
                public void onClickCancel() {
                    stopAndRelease();
                    finish();
                }

                @Override
                public void onClickSure() {
                    onSaveClick();
                }
            });
            dialog.show();
            return;
        }
        stopAndRelease();
        finish();
    }

    private void onRegenerateClick() {
        RingtoneGenerationManager generationManager = RingtoneGenerationManager.getInstance();
        // Ignored while this source is still generating, which prevents a second submission of the
        // same task.
        if (generationManager.getState(taskSource) == RingtoneGenerationStateMachine.State.GENERATING) {
            return;
        }
        stopAndRelease();
        // Resubmits the prompt the manager holds for this source, so the text is not taken from
        // this page.
        String originalText = generationManager.getPrompt(taskSource);
        RingtoneGenerationManager.getInstance().submit(
                originalText,
                taskSource,
                new RingtoneGenerationManager.SubmitCallback() {
                    @Override
                    public void onSubmitFailed() {
                        // On submit failure, the error page opens and this page closes.
                        ErrorSimCallActivity.launchActivity(RingtoneResultActivity.this);
                        finish();
                    }

                    @Override
                    public void onSubmitted() {
                        // An EASTER source goes to the easter-egg generating page and every other
                        // source goes to the normal one; either way this page finishes.
                        if (taskSource == RingtoneGenerationManager.Source.EASTER) {
                            EasterEggGeneratingActivity.startMember(RingtoneResultActivity.this);
                        } else {
                            RingtoneGeneratingActivity.startActivity(RingtoneResultActivity.this);
                        }
                        finish();
                    }
                }
        );
    }

    private void onSaveClick() {
        if (audioUrl == null) {
            return;
        }
        // The saved manager assigns the record's number, and the audio is then stored under a path
        // built from that same number, so the list entry and its file stay paired.
        MyRingtoneBean bean = RingtoneSavedManager.add(this, audioUrl, coverUrl);
        persistAudioFile(bean.getNumber());
        // Set as soon as the copy or download is scheduled, not when it finishes.
        saved = true;
        RingtoneAnalytics.saveRingtone();
        ToastUtil.show(R.string.ringtone_saved_toast);
    }

    /**
     * 把音频持久化到我的铃声专属路径：my_ringtone_{number}。
     * 已有缓存（结果页播放时可能已下载过）优先走本地复制，省一次网络。
     */
    private void persistAudioFile(int number) {
        // For example, number 3 gives the file id "my_ringtone_3", which
        // RingtoneSavedManager.delete later removes.
        String targetPath = AudioFileManager.getRingtoneDownloadFilePath(RingtoneSavedManager.FILE_ID_PREFIX + number);
        String cachePath = AudioFileManager.getRingtoneDownloadFilePath(resultFileId);
        // On a cache hit the file is copied on the single-thread executor; otherwise the audio is
        // downloaded straight to the target path. Either way the saved record already exists.
        if (FileUtils.fileExists(cachePath)) {
            TaskExecutor.getSingleThread().execute(new Runnable() {
                @Override
                public void run() {
                    FileUtils.copyFile(cachePath, targetPath);
                }
            });
            return;
        }
        IxriLioDownloadTask task = new IxriLioDownloadTask(audioUrl, targetPath);
        task.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onFailed(Exception exception) {
                ToastUtil.show(R.string.ringtone_download_fail);
            }
        });
        TaskExecutor.getSingleThread().execute(task);
    }

    private void onShareClick() {
        RingtoneShareUtil.shareAudio(this, resultFileId, audioUrl, "result");
    }

    private void onSetRingtoneClick() {
        // 会员拦截：允许则直接设铃声，否则跳转会员页
        if (RingtonePaywallDecision.decide(
                AccountManager.isVip(),
                ConfigInfo.getInstance().getRingtoneFakeWaitingSwitch(),
                RingtonePaywallDecision.Trigger.SET_RINGTONE) == RingtonePaywallDecision.Action.ALLOW) {
            RingtoneAnalytics.setRingtoneClick("result");
            SetRingtoneManager.setRingtone(this, resultFileId, audioUrl, null);
        } else {
            RingtoneAnalytics.paywallBlocked("set_ringtone");
            MemberPageRouter.launchFromVipClick(this, "\u94c3\u58f0");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to SetRingtoneManager as well, so results from flows it
        // started reach it.
        SetRingtoneManager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The system back button goes through the same unsaved-result prompt as the title bar.
        onBackClick();
    }

    // ---------- 播放 ----------

    private void togglePlay() {
        // Does nothing when there is no URL, or after stopAndRelease has released the player.
        if (audioUrl == null || audioPlayer == null) {
            return;
        }
        // Three cases: a playing player pauses and stops the loop, a prepared player resumes, and
        // anything else goes through playAudio.
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
            setToggleIcon(false);
            progressHandler.removeCallbacks(progressRunnable);
            return;
        }
        if (prepared) {
            audioPlayer.start();
            setToggleIcon(true);
            startProgressLoop();
            return;
        }
        // 尚未就绪：本地有缓存直接播放，否则先下载
        playAudio();
    }

    /**
     * Reads the duration off the main thread and posts the label update back through the
     * main-looper handler. A missing file, failed read or unparsable value leaves the label
     * unchanged.
     */
    private void showTotalDurationFromCache() {
        String filePath = AudioFileManager.getRingtoneDownloadFilePath(resultFileId);
        if (!FileUtils.fileExists(filePath)) {
            return;
        }
        TaskExecutor.getSingleThread().execute(new Runnable() {
            @Override
            public void run() {
                String durationStr = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(filePath);
                    durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                } catch (Exception ignored) {
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                if (durationStr == null) {
                    return;
                }
                final int durationMs;
                try {
                    durationMs = Integer.parseInt(durationStr);
                } catch (NumberFormatException e) {
                    return;
                }
                progressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may close while the metadata read runs, so the label is
                        // written only if the page is still alive.
                        if (!isFinishing() && !isDestroyed() && tvTimeTotal != null) {
                            tvTimeTotal.setText(formatTime(durationMs));
                        }
                    }
                });
            }
        });
    }

    /**
     * Downloads to the same cache path that later plays, probes and saves read. resultDownloading
     * blocks overlapping downloads from repeated taps.
     */
    private void playAudio() {
        String filePath = AudioFileManager.getRingtoneDownloadFilePath(resultFileId);
        if (FileUtils.fileExists(filePath)) {
            startPlay(filePath);
            return;
        }
        if (resultDownloading) {
            return;
        }
        resultDownloading = true;
        IxriLioDownloadTask task = new IxriLioDownloadTask(audioUrl, filePath);
        task.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Cleared in both outcomes, so a tap after a failed download tries again.
                resultDownloading = false;
                //下载完成后如果页面已销毁，就不要开始播放
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                startPlay(filePath);
            }

            @Override
            public void onFailed(Exception exception) {
                resultDownloading = false;
                ToastUtil.show(R.string.ringtone_download_fail);
            }
        });
        TaskExecutor.getSingleThread().execute(task);
    }

    /**
     * Flags are reset and a new listener replaces any earlier one on each call. onStart marks the
     * player prepared, and onCompleted clears prepared and records whether the track ended.
     */
    private void startPlay(String filePath) {
        prepared = false;
        ended = false;
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                prepared = true;
                setToggleIcon(true);
                startProgressLoop();
            }

            @Override
            public void onCompleted(boolean isCompleted) {
                prepared = false;
                // When the player reports completion as false, ended stays false, so a later seek
                // does not restart playback.
                ended = isCompleted;
                setToggleIcon(false);
                progressHandler.removeCallbacks(progressRunnable);
            }
        });
        audioPlayer.play(filePath);
    }

    /** 防止短时间多次触发下载 */
    private boolean resultDownloading;

    /**
     * Stops the progress loop, stops the player if it is playing (ignoring any exception), then
     * releases it and nulls it. A second call only removes callbacks.
     */
    private void stopAndRelease() {
        progressHandler.removeCallbacks(progressRunnable);
        if (audioPlayer != null) {
            try {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
            } catch (Exception ignored) {
            }
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    private void setToggleIcon(boolean isPlaying) {
        ivToggle.setImageResource(isPlaying
                ? R.drawable.ic_ringtone_result_pause
                : R.drawable.ic_ringtone_result_play);
    }

    private void startProgressLoop() {
        // Removing before posting keeps a single copy of the loop queued, even when start is
        // triggered from several places.
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.post(progressRunnable);
    }

    private void updateProgress() {
        if (audioPlayer == null || userSeeking) {
            return;
        }
        // Skipped until the player reports a positive duration. The bar's max is reset every tick,
        // so progress is measured in milliseconds.
        int duration = audioPlayer.getDuration();
        if (duration <= 0) {
            return;
        }
        seekBar.setMax(duration);
        seekBar.setProgress(audioPlayer.getCurrentPosition());
        if (tvTimeCur != null && tvTimeTotal != null) {
            tvTimeCur.setText(formatTime(audioPlayer.getCurrentPosition()));
            tvTimeTotal.setText(formatTime(duration));
        }
    }

    private static String formatTime(int millis) {
        // Example: 125300 ms gives 125 s and "02:05". Minutes are not capped, so 3600000 ms gives
        // "60:00". Locale.US keeps the digits ASCII.
        int totalSec = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSec / 60, totalSec % 60);
    }

    /**
     * 按操作栏可用宽度等比缩放各子项中第一个 View 的尺寸：基准 36dp，比例在 80%~100% 之间。
     * 缩放在 post() 中执行，此时已完成布局、可取得宽度。
     */
    private void scaleActionIcons() {
        final LinearLayout container = findViewById(R.id.ll_result_actions);
        container.post(() -> {
            int availableWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
            final float BASE_DP = 36f;
            final float STANDARD_TOTAL_CONTENT_DP = 307f;
            // The icon scales by available width over 307dp, clamped to 0.8–1. For example, a
            // 200dp-wide row gives about 0.65, which is raised to 0.8, so icons become 28.8dp
            // converted to pixels and rounded.
            float ratio = Math.max(0.8f, Math.min(1f, (float) availableWidth / ResourceUtils.dp2px(STANDARD_TOTAL_CONTENT_DP)));
            final int px = Math.round(ResourceUtils.dp2px(BASE_DP) * ratio);
            int firstChildIndex = 0;
            for (int i = firstChildIndex; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                // Only LinearLayout children are changed, and only their first child is resized;
                // other views keep their layout size.
                if (child instanceof LinearLayout) {
                    View imageView = ((LinearLayout) child).getChildAt(0);
                    imageView.getLayoutParams().width = px;
                    imageView.getLayoutParams().height = px;
                    imageView.requestLayout();
                }
            }
        });
    }
}
