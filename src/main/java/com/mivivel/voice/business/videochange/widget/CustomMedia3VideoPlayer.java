/*
 * Wraps a Media3 PlayerView with its own overlay controls: play/pause, 10-second seeks, a
 * percentage seek bar, a cover image and a fullscreen toggle. setUp stores the address and loads a
 * first-frame cover. In PER_VIEW mode startPlayLogic builds a private ExoPlayer whose listener
 * drives the UI; in SHARED_SINGLETON mode it hands the address to VideoPlayerManager, which
 * supplies a player through bindSharedPlayer and forwards its events to the onShared* callbacks.
 * The isPlaying flag and one main-thread Handler are shared by the auto-hide timer, the progress
 * poll and the fullscreen logic. Fullscreen moves the whole view into the Activity's content
 * container and restores it on quit.
 */
package com.mivivel.voice.business.videochange.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;

import app.glide.GlideRequestOptions;

import java.io.File;
import java.util.Objects;

@UnstableApi
public class CustomMedia3VideoPlayer extends FrameLayout {
    private static final String TAG           = "CustomMedia3VideoPlayer";
    /**
     * Used by the rewind and forward buttons, clamped to 0 at the start and to 100 ms before the
     * end.
     */
    private static final long   SEEK_STEP_MS  = 10_000L;  // 快进 / 快退 10 秒
    /**
     * Delay between progress-bar polls; the poll re-posts itself at this interval while a player
     * is attached.
     */
    private static final int    PROGRESS_UPDATE_INTERVAL = 500;  // 进度条更新间隔 ms
    /**
     * Once the controls are shown during playback, they hide after this delay unless another
     * interaction resets the timer.
     */
    private static final int    CONTROLS_HIDE_DELAY      = 3_000; // 控件自动隐藏延迟 ms

    // ====================================================
    // 灵活的生命周期模式选择，用以控制播放器的实例创建
    // ====================================================
    public enum Mode { PER_VIEW, SHARED_SINGLETON }

    // ====================================================
    // Views
    // ====================================================
    private PlayerView playerView;
    private ImageView ivThumb;   // 封面图
    private ImageView ivFullscreen;
    private ImageView ivClose;
    private View flRewind, flForward;
    private ImageView ivPlay;
    private View bottomProgressLayout;
    private SeekBar progressBar;
    private View rlControls;

    // ====================================================
    // ExoPlayer 实例
    // ====================================================
    private ExoPlayer player;

    // ====================================================
    // 配置参数
    // ====================================================
    private String mUrl;
    private boolean mCache;
    private boolean fullScreenEnable = true; // 开启/关闭全屏功能
    /**
     * Mirrors the player's isPlaying callbacks. The hide timer, the control toggles and the
     * fullscreen handlers read it, so it must be cleared wherever playback stops outside the
     * listener (pause, release, unbind, end).
     */
    private boolean isPlaying = false;
    private Mode mode = Mode.PER_VIEW;

    // ====================================================
    // 定时器 / Handler
    // ====================================================
    private final Handler  handler  = new Handler(Looper.getMainLooper());
    private       Runnable progressRunnable;

    // ====================================================
    // 全屏状态保存
    // ====================================================
    private boolean isFullScreen = false;
    /**
     * Non-null only while in fullscreen. Both fullscreen methods use it as their guard, so
     * entering twice or quitting when not fullscreen does nothing.
     */
    private View originalParent;
    private ViewGroup.LayoutParams originalLp;

    // ====================================================
    // 底部进度条原始 margin（全屏时需要调整）
    // ====================================================
    private int originalProgressMarginBottom = -1;
    private int originalProgressMarginRight  = -1;

    public interface OnPlayStateListener {
        void onPlayStart();
        void onPlayPause();
        void onPlayStop();
        void onPlayComplete();
    }
    /**
     * Re-checks isPlaying when it fires, so controls shown while paused stay on screen even if a
     * hide was already queued.
     */
    private final Runnable hideControlsRunnable = () -> {
        if (isPlaying) rlControls.setVisibility(View.GONE);
    };
    private OnPlayStateListener playStateListener;


    public void setOnPlayStateListener(OnPlayStateListener listener) {
        this.playStateListener = listener;
    }

    public CustomMedia3VideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public CustomMedia3VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomMedia3VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // ====================================================
    // init：加载布局 + 绑定视图 + 注册点击监听
    // ====================================================

    private void init(Context context) {
        // Inflates with attachToRoot true, so the layout's views become children of this
        // FrameLayout and the findViewById calls below resolve against it.
        LayoutInflater.from(context).inflate(R.layout.layout_custom_video_media3, this, true);

        playerView = findViewById(R.id.player_view);
        ivThumb = findViewById(R.id.thumbImage);
        ivFullscreen = findViewById(R.id.iv_fullscreen);
        ivClose = findViewById(R.id.iv_close);
        flRewind = findViewById(R.id.iv_rewind);
        flForward = findViewById(R.id.iv_forward);
        ivPlay     = findViewById(R.id.iv_play);
        rlControls = findViewById(R.id.rl_controls);
        bottomProgressLayout = findViewById(R.id.bottom_progress_layout);
        progressBar = findViewById(R.id.progress_bar);
        // 关闭 PlayerView 自带控件，用自定义控件替代
        playerView.setUseController(false);
        // Insets are only applied while fullscreen, because only then does the view sit under the
        // system bars. The insets are returned unconsumed so children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            if (isFullScreen) {
                applyNavBarInsetsToProgress(insets);
            }
            return insets;
        });
        initClickListeners();
        // Starts in the paused look: the seek buttons, progress bar and fullscreen button are gone
        // and the play icon is shown.
        updateControlsVisibility(false); // 初始状态隐藏控件
        updateFullScreenButtons();
    }

    // ====================================================
    // 点击事件
    // ====================================================
    private void initClickListeners() {
        // 播放 / 暂停
        ivPlay.setOnClickListener(v -> {
            // Pauses only when both the flag and the player state agree playback is active.
            // Otherwise play() resumes, rewinds an ended clip, or starts from scratch if no player
            // exists yet.
            if (isInPlayingState()) {
                onVideoPause();
            } else {
                play();
            }
            resetControlsHideTimer();
        });
        // 快退
        flRewind.setOnClickListener(v -> {
            if (player == null) return;
            // Example: at 5 000 ms, 5 000 - 10 000 = -5 000, which is clamped to 0.
            long pos = player.getCurrentPosition() - SEEK_STEP_MS;
            player.seekTo(Math.max(pos, 0));
            resetControlsHideTimer();
        });
        // 快进
        flForward.setOnClickListener(v -> {
            if (player == null) return;
            long pos = player.getCurrentPosition() + SEEK_STEP_MS;
            long dur = player.getDuration();
            // Example: at 95 000 ms of 100 000, the target of 105 000 is clamped to 99 900. When
            // the duration is unknown (not positive) the raw target is used.
            player.seekTo(dur > 0 ? Math.min(pos, dur - 100) : pos);
            resetControlsHideTimer();
        });
        // 点 全屏
        ivFullscreen.setOnClickListener(v -> startWindowFullscreen());
        // 点 退出全屏
        ivClose.setOnClickListener(v -> {
            if (isFullScreen) {
                quitFullscreen();
            }
        });
        // 视频区域点击（显示/隐藏控件）
        playerView.setOnClickListener(v -> toggleControlsVisibility());

        // Tapping the cover starts a fresh playback only when nothing is playing.
        if (ivThumb != null) {
            ivThumb.setOnClickListener(v -> {
                if (!isPlaying) {
                    startPlayLogic();
                }
            });
        }
        // 进度条拖动
        progressBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) { /* no-op */ }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                // While dragging, the polling must stop or it would overwrite the thumb position,
                // and the controls must not hide under the finger.
                handler.removeCallbacks(hideControlsRunnable);
                stopProgressUpdate();
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                if (player != null) {
                    long dur = player.getDuration();
                    if (dur > 0) {
                        // The bar is treated as a 0..100 percentage. Example: progress 25 on a 120
                        // 000 ms clip seeks to 30 000 ms. Nothing seeks while the duration is not
                        // yet known.
                        player.seekTo(dur * seekBar.getProgress() / 100L);
                    }
                }
                resetControlsHideTimer();
                startProgressUpdate();
                updateControlsVisibility(true);
            }
        });
    }

    // ====================================================
    // 设置数据源
    // ====================================================
    public void setUp(String url, boolean cache, String title) {
        setUp(url, cache, title, Mode.PER_VIEW);
    }

    public void setUp(String url, boolean cache, String title, Mode mode) {
        // For a per-view player, a different address releases the current player so the next start
        // loads the new clip. The same address keeps the existing player. This check reads the
        // mode that was in force before this call.
        if (this.mode == Mode.PER_VIEW && player != null && !Objects.equals(url, mUrl)) {
            releasePlayer();
            updateControlsVisibility(false);
        }
        this.mUrl  = url;
        this.mCache = cache;
        this.mode  = mode;
        // Clears any previous cover first, so a recycled view does not show the old clip's image
        // while the new frame loads.
        if (ivThumb != null) ivThumb.setImageDrawable(null);
        showThumb();
        fetchFirstFrameAsync(url);
    }

    // ====================================================
    // 加载视频第一帧作为封面
    // ====================================================
    private void fetchFirstFrameAsync(String url) {
        if (ivThumb == null || url == null || url.isEmpty()) return;
        showThumb();
        // Loads the cover through Glide with the frame option from GlideRequestOptions. Null or
        // empty addresses are skipped and leave the cleared cover visible.
        Glide.with(ivThumb).load(url).apply(GlideRequestOptions.frameOf(0)).into(ivThumb);
    }
    // ====================================================
    // 播放控制
    // ====================================================

    private void play() {
        // With no player attached and a usable address, this falls back to a full start. With no
        // address it does nothing.
        if (player == null) {
            if (mUrl != null && !mUrl.isEmpty()) {
                startPlayLogic();
            }
            return;
        }
        // A player left in STATE_ENDED would not play again from the end, so it is rewound to 0
        // before playWhenReady is set.
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            player.seekTo(0);
        }
        player.setPlayWhenReady(true);
    }

    private void hideThumb() {
        if (ivThumb != null) ivThumb.setVisibility(GONE);
    }

    private void notifyPlayStart()    { if (playStateListener != null) playStateListener.onPlayStart(); }
    private void notifyPlayPause()    { if (playStateListener != null) playStateListener.onPlayPause(); }
    private void notifyPlayStop()     { if (playStateListener != null) playStateListener.onPlayStop(); }
    private void notifyPlayComplete() { if (playStateListener != null) playStateListener.onPlayComplete(); }

    /**
     * Releases only the player reference this view holds and detaches it from the PlayerView.
     * Callers that need the progress poll and hide timer stopped do that themselves, as release()
     * does.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (playerView != null) {
            playerView.setPlayer(null);
        }
        isPlaying = false;
    }

    private void resetControlsHideTimer() {
        handler.removeCallbacks(hideControlsRunnable);
        if (isPlaying) {
            handler.postDelayed(hideControlsRunnable, CONTROLS_HIDE_DELAY);
        }
    }

    private void resetProgressMargin() {
        // Runs only if margins were captured while in fullscreen; otherwise the layout params are
        // left untouched.
        if (bottomProgressLayout != null && originalProgressMarginBottom >= 0) {
            ViewGroup.LayoutParams lp = bottomProgressLayout.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.bottomMargin = originalProgressMarginBottom;
                mlp.rightMargin  = originalProgressMarginRight;
                bottomProgressLayout.setLayoutParams(mlp);
            }
            originalProgressMarginBottom = -1;
            originalProgressMarginRight  = -1;
        }
    }
    private void showThumb() {
        if (ivThumb != null) ivThumb.setVisibility(VISIBLE);
    }

    // ====================================================
    // 进度更新
    // ====================================================
    private void startProgressUpdate() {
        // Cancels any earlier poll first, so repeated starts from the listener never leave two
        // loops running.
        stopProgressUpdate();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // The loop ends on its own once the player reference is cleared, because it only
                // re-posts while a player exists. Example: position 30 000 of 120 000 ms sets the
                // bar to 25.
                if (player != null) {
                    long dur = player.getDuration();
                    long pos = player.getCurrentPosition();
                    if (dur > 0) {
                        progressBar.setProgress((int) (pos * 100L / dur));
                    }
                    handler.postDelayed(this, PROGRESS_UPDATE_INTERVAL);
                }
            }
        };
        handler.post(progressRunnable);
    }

    private void stopProgressUpdate() {
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
    }

    private void toggleControlsVisibility() {
        // When the controls are visible and playback is paused, a tap leaves them visible. They
        // only hide while playing.
        if (rlControls.getVisibility() == View.VISIBLE) {
            if (isPlaying) rlControls.setVisibility(View.GONE);
        } else {
            rlControls.setVisibility(View.VISIBLE);
            resetControlsHideTimer();
        }
    }

    public void startPlayLogic() {
        if (mUrl == null || mUrl.isEmpty()) return;
        // In shared mode no player is built here. The manager is given this view and the address,
        // and playback events arrive later through bindSharedPlayer and the onShared* methods.
        if (mode == Mode.SHARED_SINGLETON) {
            VideoPlayerManager.attach(this, mUrl);
            return;
        }

        Context context = getContext();
        if (context == null) return;

        // Any previous private player is released first, so restarting never leaks an ExoPlayer.
        releasePlayer();

        // Buffers between 15 s and 50 s of media. Playback starts after 1 s is buffered, and
        // resumes after a stall once 1.5 s is buffered.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(15000, 50000, 1000, 1500)
                .build();

        ExoPlayer newPlayer = new ExoPlayer.Builder(context)
                .setLoadControl(loadControl)
                .build();

        this.player = newPlayer;

        playerView.setPlayer(newPlayer);

        newPlayer.setMediaItem(buildMediaItem(mUrl));
        newPlayer.prepare();
        newPlayer.setPlayWhenReady(true);

        newPlayer.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlayingNow) {
                // This is the main source of isPlaying in per-view mode. Playing starts the hide
                // timer and progress poll; any stop, including buffering, keeps the controls up
                // and stops polling.
                isPlaying = isPlayingNow;
                updateControlsVisibility(isPlayingNow);
                if (isPlayingNow) {
                    resetControlsHideTimer();
                    startProgressUpdate();
                    notifyPlayStart();
                } else {
                    handler.removeCallbacks(hideControlsRunnable);
                    stopProgressUpdate();
                    notifyPlayPause();
                }
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_READY) {
                    // The cover is hidden only once the first frame can be rendered, so no black
                    // frame shows before then.
                    hideThumb();
                    startProgressUpdate();
                    notifyPlayStart();
                } else if (playbackState == Player.STATE_ENDED) {
                    // At the end the view returns to its initial look: controls visible, cover
                    // shown, bar at 0. Both the stop and complete callbacks fire, in that order.
                    isPlaying = false;
                    updateControlsVisibility(false);
                    rlControls.setVisibility(View.VISIBLE); // 结束时直接显示控制条
                    stopProgressUpdate();
                    showThumb();
                    progressBar.setProgress(0);
                    notifyPlayStop();
                    notifyPlayComplete();
                }
            }
        });
    }

    // ====================================================
    // 控件显示状态
    // ====================================================

    private void updateControlsVisibility(boolean playing) {
        // Only the centre play icon stays visible in both states. The fullscreen button also needs
        // the feature enabled and the view not already in fullscreen.
        if (playing) {
            flRewind.setVisibility(View.VISIBLE);
            flForward.setVisibility(View.VISIBLE);
            bottomProgressLayout.setVisibility(View.VISIBLE);
            ivPlay.setImageResource(R.drawable.ic_video_pause);
            ivFullscreen.setVisibility(!isFullScreen && fullScreenEnable ? View.VISIBLE : View.GONE);
        } else {
            flRewind.setVisibility(View.GONE);
            flForward.setVisibility(View.GONE);
            bottomProgressLayout.setVisibility(View.GONE);
            ivPlay.setImageResource(R.drawable.ic_video_play);
            ivFullscreen.setVisibility(View.GONE);
        }
    }

    // 全屏中或全屏功能关闭时显示关闭按钮
    private void updateFullScreenButtons() {
        // The close button doubles as an exit control when fullscreen is disabled. In normal
        // fullscreen-capable mode it appears only in fullscreen.
        if (isFullScreen || !fullScreenEnable) {
            ivClose.setVisibility(View.VISIBLE);
        } else {
            ivClose.setVisibility(View.GONE);
        }
    }

    // 非 URI 形式的地址按本地文件路径处理
    private MediaItem buildMediaItem(String url) {
        // Addresses with a known scheme are used as given. Anything else, such as
        // "/data/clip.mp4", is treated as a local path and turned into a file URI.
        if (url.startsWith("http://") || url.startsWith("https://")
                || url.startsWith("content://") || url.startsWith("file://")
                || url.startsWith("android.resource")) {
            return MediaItem.fromUri(url);
        }
        return MediaItem.fromUri(Uri.fromFile(new File(url)));
    }

    /**
     * Refreshes only the close button immediately. The fullscreen button picks up the new setting
     * on the next updateControlsVisibility call.
     */
    public void setFullScreenEnable(boolean enable) {
        this.fullScreenEnable = enable;
        updateFullScreenButtons();
    }

    public boolean isInPlayingState() {
        if (player == null) return false;
        int state = player.getPlaybackState();
        // Buffering still counts as playing here, so the play button pauses instead of restarting
        // during a stall.
        return isPlaying && (state == Player.STATE_READY || state == Player.STATE_BUFFERING);
    }

    /**
     * Used when the view leaves a list. A shared player is detached through the manager, while a
     * per-view player is only paused and kept for reuse.
     */
    public void onListDetach() {
        if (mode == Mode.SHARED_SINGLETON) {
            VideoPlayerManager.detach(this);
        } else {
            onVideoPause();
        }
    }

    /**
     * Drops this view's hold on the shared player without calling any method on that player, and
     * resets the UI to stopped.
     */
    public void onForcedPause() {
        unbindSharedPlayer();
    }

    public void onVideoPause() {
        // Pausing goes through playWhenReady so the player keeps its position. The UI is updated
        // directly because the listener is absent in shared mode or while no player is bound.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        isPlaying = false;
        updateControlsVisibility(false);
        rlControls.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideControlsRunnable);
        stopProgressUpdate();
        notifyPlayPause();
    }

    public void onVideoResume() {
        // Does nothing without a player, unlike play(), which would start a new one.
        if (player == null) return;
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            player.seekTo(0);
        }
        player.setPlayWhenReady(true);
    }

    public void release() {
        if (mode == Mode.SHARED_SINGLETON) {
            VideoPlayerManager.detach(this);
            return;
        }
        // A view still in fullscreen is removed from the content container and its saved parent is
        // forgotten, so a later quitFullscreen returns early.
        if (isFullScreen) {
            Context c = getContext();
            if (c instanceof Activity) {
                ViewGroup rootView = ((Activity) c).findViewById(android.R.id.content);
                rootView.removeView(this);
            }
            originalParent = null;
            originalLp = null;
            isFullScreen = false;
        }
        stopProgressUpdate();
        handler.removeCallbacks(hideControlsRunnable);
        releasePlayer();
        showThumb();
    }

    /**
     * No listener is added to the shared player here. The controls follow it only through
     * onSharedPlayerStateChanged and onSharedPlayerIsPlayingChanged.
     */
    public void bindSharedPlayer(ExoPlayer sharedPlayer) {
        this.player = sharedPlayer;
        playerView.setPlayer(sharedPlayer);
    }

    public void unbindSharedPlayer() {
        playerView.setPlayer(null);
        // Clearing the reference also ends any running progress poll at its next tick.
        // stopProgressUpdate below cancels it at once.
        this.player = null;
        isPlaying = false;
        updateControlsVisibility(false);
        showThumb();
        progressBar.setProgress(0);
        stopProgressUpdate();
        handler.removeCallbacks(hideControlsRunnable);
        notifyPlayStop();
    }

    public ImageView getCloseImageView() {
        return ivClose;
    }

    public ImageView getThumbImageView() {
        return ivThumb;
    }

    // ====================================================
    // 全屏：把整个播放器移到 Activity 的 content 上
    // ====================================================
    public void startWindowFullscreen() {
        Context c = getContext();
        // Fullscreen needs an Activity context to reach android.R.id.content. Any other context
        // makes this and quitFullscreen no-ops.
        if (!(c instanceof Activity)) return;
        if (originalParent != null) return;

        Activity activity = (Activity) c;
        @SuppressWarnings("ConstantConditions")
        ViewGroup rootView = activity.findViewById(android.R.id.content);

        // Parent and layout params are saved before removal, so quitFullscreen can put the view
        // back with the same size rules.
        originalParent = (View) getParent();
        originalLp     = getLayoutParams();
        // 1) 从原父容器移除
        ((ViewGroup) originalParent).removeView(this);
        // 2) 铺满整个 content 视图
        rootView.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT));

        // 3) 请求并应用 insets
        ViewCompat.requestApplyInsets(this);
        // Posted so the insets are read after the view is attached to the content container.
        // Before that, getRootWindowInsets may return null.
        post(() -> {
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(CustomMedia3VideoPlayer.this);
            if (insets != null) {
                applyNavBarInsetsToProgress(insets);
            }
        });

        // 4) 更新标志位 + UI
        isFullScreen = true;
        // The flag is set before the UI refresh, so the fullscreen button is hidden and the close
        // button shown.
        updateFullScreenButtons();
        updateControlsVisibility(isPlaying);
        if (isPlaying) resetControlsHideTimer();
        else rlControls.setVisibility(View.VISIBLE);
    }

    // ====================================================
    // 退出全屏
    // ====================================================
    public void quitFullscreen() {
        // Mirrors startWindowFullscreen: it needs the same Activity context and a saved parent.
        Context c = getContext();
        if (!(c instanceof Activity)) return;
        if (originalParent == null) return;

        Activity activity = (Activity) c;
        @SuppressWarnings("ConstantConditions")
        ViewGroup rootView = activity.findViewById(android.R.id.content);

        // 1) 从 content 移除
        rootView.removeView(this);
        // 2) 恢复到原父容器
        ((ViewGroup) originalParent).addView(this, originalLp);

        originalParent = null;
        originalLp     = null;
        isFullScreen   = false;

        // Restores the margins captured when fullscreen padding was applied, so the progress bar
        // does not keep the system-bar offset inline.
        resetProgressMargin();

        updateFullScreenButtons();
        // Re-evaluates the fullscreen button, which reappears now that the view is inline again if
        // playback is running and the feature is enabled.
        updateControlsVisibility(isPlaying);
        if (isPlaying) resetControlsHideTimer();
    }

    public void onSharedPlayerStateChanged(int state) {
        // In shared mode READY only restarts polling. The cover is hidden when the manager reports
        // playing.
        if (state == Player.STATE_READY) {
            startProgressUpdate();
        } else if (state == Player.STATE_ENDED) {
            // Same end-of-clip reset as the per-view listener, including the stop-then-complete
            // callback order.
            isPlaying = false;
            updateControlsVisibility(false);
            rlControls.setVisibility(View.VISIBLE);
            stopProgressUpdate();
            showThumb();
            progressBar.setProgress(0);
            notifyPlayStop();
            notifyPlayComplete();
        }
    }

    public void onSharedPlayerIsPlayingChanged(boolean playing) {
        // The shared-mode counterpart of onIsPlayingChanged. Here the cover is hidden on playing,
        // because onSharedPlayerStateChanged does not hide it on READY.
        isPlaying = playing;
        updateControlsVisibility(playing);
        if (playing) {
            hideThumb();
            resetControlsHideTimer();
            startProgressUpdate();
            notifyPlayStart();
        } else {
            handler.removeCallbacks(hideControlsRunnable);
            stopProgressUpdate();
            notifyPlayPause();
        }
    }

    // ====================================================
    // 内部方法
    // ====================================================

    private void applyNavBarInsetsToProgress(WindowInsetsCompat insets) {
        if (bottomProgressLayout == null) return;
        ViewGroup.LayoutParams lp = bottomProgressLayout.getLayoutParams();
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;

        // Margins are captured only once, so repeated inset dispatches do not stack. Example: an
        // original bottom margin of 16 plus a bar inset of 48 gives 64, and a second call still
        // yields 16 + 48, not 64 + 48.
        if (originalProgressMarginBottom < 0) {
            originalProgressMarginBottom = mlp.bottomMargin;
            originalProgressMarginRight  = mlp.rightMargin;
        }
        // 在原始 margin 上叠加系统栏 insets
        Insets nav = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        mlp.bottomMargin = originalProgressMarginBottom + nav.bottom;
        mlp.rightMargin  = originalProgressMarginRight  + nav.right;
        bottomProgressLayout.setLayoutParams(mlp);
    }


}
