/*
 * Extends the GSY standard player with its own control overlay in rlControls: play/pause,
 * 10-second rewind and forward, a percentage seek bar and a fullscreen button. The overlay hides
 * itself 3 s after each interaction, but only while the player counts as playing. init looks up
 * the layout's views, wires the listeners and the hide runnable, and sets the starting control
 * set. The lifecycle overrides then swap the control set and restart or cancel the timer on one
 * main-thread handler. setUp also pulls a cover frame from the URL on a background thread, and the
 * fullscreen transitions copy position, state and URL to the other player instance.
 */
package com.mivivel.voice.business.videochange.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.mivivel.voice.R;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import cache.PlayerCacheConfig;

import callback.PlayCallback;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

/**
 * 自定义视频播放器
 */
public class CustomGSYVideoPlayer extends StandardGSYVideoPlayer {

    /**
     * Registered through setVideoAllCallBack in initClickListeners; its methods adjust the overlay
     * of each CustomGSYVideoPlayer passed in objects.
     */
    private PlayCallback mPlayCallBack;
    private ImageView ivThumb;
    private ImageView ivFullscreen;
    private ImageView ivClose;
    private View flRewind;
    private View flForward;
    private ImageView ivPlay;
    private View rlControls;
    private SeekBar progressBar;
    private View bottomProgressLayout;


    /**
     * Millisecond position to jump to in onPrepared; zero or less means no seek, and it is cleared
     * after the seek and in release.
     */
    private int seekOnStartPosition = 0;
    /**
     * Main-looper handler created in init; every schedule and cancel of hideControlsRunnable goes
     * through it, so removeCallbacks always targets the same queue.
     */
    private Handler handler;
    private Runnable hideControlsRunnable;
    /**
     * Milliseconds between the last interaction and the automatic hide.
     */
    private static final int CONTROLS_HIDE_DELAY = 3000;
    private static final int REWIND_SECONDS = 10;
    private static final int FORWARD_SECONDS = 10;

    /**
     * Returns null until init has looked the view up.
     */
    @Override
    public ImageView getThumbImageView() {
        return ivThumb;
    }

    /**
     * Read only in updateControlsVisibility, so a change shows on the button at the next call of
     * that method.
     */
    private boolean fullScreenEnable = true;

    public CustomGSYVideoPlayer(Context context) {
        super(context);
    }

    public CustomGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel, e.g. density 2.625 and 20 dp
     * gives 52.5 + 0.5 = 53.
     */
    private int dp2px(int dp) { return (int) (getResources().getDisplayMetrics().density * dp + 0.5f); }


    /**
     * Does nothing before init has found ivThumb. The retriever runs on a new thread because
     * setDataSource on a URL can block. The bitmap is handed back with post so the ImageView is
     * only touched on the UI thread. Any failure leaves bmp null and the current cover unchanged,
     * and the retriever is released in every case.
     */
    private void fetchFirstFrameAsync(String videoUrl) {
        if (ivThumb == null) {
            return;
        }
        ivThumb.setVisibility(VISIBLE);
        new Thread(() -> {
            // 提取封面帧
            Bitmap bmp = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoUrl);
                // 提取1秒处（1000000微秒）最近的关键帧
                bmp = retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
            // The lambda can capture only effectively final locals, and bmp is reassigned inside
            // the try.
            Bitmap finalBmp = bmp;
            post(() -> {
                if (finalBmp != null && ivThumb != null) {
                    ivThumb.setImageBitmap(finalBmp);
                    ivThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // 若为null，则保留原始封面/默认空白
            });
        }).start();
    }
    /**
     * Needs every view field looked up in init first; an id missing from the layout leaves a null
     * field and these setter calls throw.
     */
    private void initClickListeners() {
        // 播放/暂停点击事件
        ivPlay.setOnClickListener(v -> {
            // Pause is tested first because CURRENT_STATE_PAUSE is not in isInPlayingState;
            // without this branch a paused video would fall through to startPlayLogic and restart.
            if (mCurrentState == CURRENT_STATE_PAUSE) {
                onVideoResume();
            } else if (isInPlayingState()) {
                onVideoPause();
            } else {
                startPlayLogic();
            }
            resetControlsHideTimer();
        });
        // 回退按钮事件
        flRewind.setOnClickListener(v -> {
            // E.g. at 7,000 ms the target is -3,000, which is clamped to 50.
            long newPosition = getCurrentPositionWhenPlaying() - (REWIND_SECONDS * 1000);
            if (newPosition <= 0) newPosition = 50; // 防止负数
            seekTo(newPosition);
            resetControlsHideTimer();
        });
        // 快进按钮事件
        flForward.setOnClickListener(v -> {
            long newPosition = getCurrentPositionWhenPlaying() + (FORWARD_SECONDS * 1000);
            // E.g. duration 60,000 and position 55,000 gives 65,000, clamped to 59,900.
            if (newPosition > getDuration()) newPosition = getDuration() - 100; // 防止超出长度
            seekTo(newPosition);
            resetControlsHideTimer();
        });
        // 全屏点击事件
        ivFullscreen.setOnClickListener(v -> startWindowFullscreen(getContext(), true, true));
        // 设置视频播放回调，监听全屏、播放完成等状态
        mPlayCallBack = new PlayCallback() {
            @Override
            public void onAutoComplete(String url, Object... objects) {
                // Shows the cover on every player instance passed in as well as on this one, so
                // whichever instance is on screen ends with its cover visible.
                for (Object object : objects) {
                    if (object instanceof CustomGSYVideoPlayer) {
                        CustomGSYVideoPlayer vp = (CustomGSYVideoPlayer) object;
                        vp.ivThumb.setVisibility(VISIBLE);
                        vp.getThumbImageViewLayout().setVisibility(VISIBLE);
                    }
                }
                ivThumb.setVisibility(VISIBLE);
                getThumbImageViewLayout().setVisibility(VISIBLE);
            }
            @Override
            public void onComplete(String url, Object... objects) {
            }
            @Override
            public void onEnterFullscreen(String url, Object... objects) {
                // Each fullscreen instance passed in starts with the full control set shown and a
                // fresh hide timer.
                for (Object object : objects) {
                    if (object instanceof CustomGSYVideoPlayer) {
                        CustomGSYVideoPlayer vp = (CustomGSYVideoPlayer) object;
                        vp.rlControls.setVisibility(VISIBLE);
                        vp.updateControlsVisibility(true);
                        vp.resetControlsHideTimer();
                    }
                }
            }
            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                for (Object object : objects) {
                    if (object instanceof CustomGSYVideoPlayer) {
                        CustomGSYVideoPlayer vp = (CustomGSYVideoPlayer) object;
                        vp.rlControls.setVisibility(VISIBLE);
                        // The control set follows this instance's playing state, not vp's.
                        vp.updateControlsVisibility(CustomGSYVideoPlayer.this.isInPlayingState());
                        vp.resetControlsHideTimer();
                    }
                }
            }
        };
        // Both the player view and its surface container toggle the overlay on tap.
        setVideoAllCallBack(mPlayCallBack);
        // 点击控制显隐
        setOnClickListener(v -> toggleControlsVisibility());
        findViewById(R.id.surface_container).setOnClickListener(v -> toggleControlsVisibility());
        // 进度条跳转
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, so the setProgress calls from setProgressAndTime do not
                // seek back. The value is treated as a percentage, e.g. progress 25 of a 90,000 ms
                // video seeks to 22,500.
                if (fromUser) {
                    long duration = getDuration();
                    seekTo((int) (duration * progress / 100.0F));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels the hide while the thumb is held so the bar does not vanish mid-drag;
                // the timer restarts on release.
                handler.removeCallbacks(hideControlsRunnable);
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                resetControlsHideTimer();
            }
        });
    }
    private void initControlsAutoHide() {
        // Checks the state again when it fires, so a pause during the delay keeps the controls on
        // screen.
        hideControlsRunnable = () -> {
            if (isInPlayingState()) {
                rlControls.setVisibility(GONE);
            }
        };
    }
    /**
     * Process-wide choice of the Exo2 player manager and its cache manager through static setters;
     * the context argument is not read.
     */
    public static void initPlayerConfig(Context context) {
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        PlayerCacheConfig.setCacheManager(ExoPlayerCacheManager.class);
    }
    /**
     * Cancelling first keeps at most one pending hide, so repeated taps push the hide back instead
     * of stacking runnables; outside the playing states nothing is rescheduled and the controls
     * stay.
     */
    private void resetControlsHideTimer() {
        handler.removeCallbacks(hideControlsRunnable);
        if (isInPlayingState()) {
            handler.postDelayed(hideControlsRunnable, CONTROLS_HIDE_DELAY);
        }
    }
    /**
     * Lifts the bottom bar above the system bar: margin = bottom inset + 20 dp, e.g. a 48 px inset
     * at density 3 gives 48 + 60 = 108 px. The listener returns the insets with the system window
     * part consumed.
     */
    private void setupWindowInsets() {
        rlControls.setOnApplyWindowInsetsListener((v, insets) -> {
            int extraMargin = insets.getSystemWindowInsetBottom() + dp2px(20);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomProgressLayout.getLayoutParams();
            params.bottomMargin = extraMargin;
            bottomProgressLayout.setLayoutParams(params);
            return insets.consumeSystemWindowInsets();
        });
    }
    /**
     * A tap hides visible controls only while playing, so paused or finished controls stay;
     * showing them starts a new hide timer.
     */
    private void toggleControlsVisibility() {
        if (rlControls.getVisibility() == VISIBLE) {
            if (isInPlayingState()) {
                rlControls.setVisibility(GONE);
            }
        } else {
            rlControls.setVisibility(VISIBLE);
            resetControlsHideTimer();
        }
    }
    /**
     * true gives the playing set with rewind, forward, the progress bar and a pause icon; false
     * hides them and shows a play icon. rlControls itself is never changed here. The fullscreen
     * button shows only when enabled and not already in fullscreen.
     */
    private void updateControlsVisibility(boolean visible) {
        if (visible) {
            flRewind.setVisibility(VISIBLE);
            flForward.setVisibility(VISIBLE);
            // 未启用全屏或已处于全屏时隐藏全屏按钮
            if (!fullScreenEnable) {
                ivFullscreen.setVisibility(GONE);
            } else {
                ivFullscreen.setVisibility(!isIfCurrentIsFullscreen() ? VISIBLE : GONE);
            }
            bottomProgressLayout.setVisibility(VISIBLE);
            ivPlay.setImageResource(R.drawable.ic_video_pause);
        } else {
            flRewind.setVisibility(GONE);
            flForward.setVisibility(GONE);
            ivFullscreen.setVisibility(GONE);
            bottomProgressLayout.setVisibility(GONE);
            ivPlay.setImageResource(R.drawable.ic_video_play);
        }
    }
    /**
     * 获取返回按钮
     */
    @Override
    public ImageView getBackButton() {
        return ivClose;
    }
    /**
     * 获取全屏按钮
     */
    @Override
    public ImageView getFullscreenButton() {
        return ivFullscreen;
    }
    /**
     * 获取布局ID
     */
    @Override
    public int getLayoutId() {
        // This layout must contain every id looked up in init.
        return R.layout.layout_custom_video;
    }
    /**
     * 获取播放按钮
     */
    @Override
    public View getStartButton() {
        return ivPlay;
    }
    /**
     * 初始化View
     */
    @Override
    public void init(Context context) {
        // The base init builds the view from getLayoutId, so the findViewById lookups below must
        // come after it.
        super.init(context);
        // 关闭部分点击交互
        setIsTouchWigetFull(false);
        setIsTouchWiget(false);
        setShowFullAnimation(false);
        setReleaseWhenLossAudio(false);
        // Created before initClickListeners and the lifecycle callbacks that use it.
        handler = new Handler(Looper.getMainLooper());
        ivThumb = findViewById(R.id.thumbImage);
        ivFullscreen = findViewById(R.id.iv_fullscreen);
        ivClose = findViewById(R.id.iv_close);
        flRewind = findViewById(R.id.iv_rewind);
        flForward = findViewById(R.id.iv_forward);
        ivPlay = findViewById(R.id.iv_play);
        rlControls = findViewById(R.id.rl_controls);
        bottomProgressLayout = findViewById(R.id.bottom_progress_layout);
        progressBar = findViewById(R.id.progress_bar);
        // 保证封面可见（-1为初始状态）
        if (mThumbImageViewLayout != null &&
                (mCurrentState == -1
                        || mCurrentState == CURRENT_STATE_NORMAL
                        || mCurrentState == CURRENT_STATE_ERROR)) {
            mThumbImageViewLayout.setVisibility(View.VISIBLE);
        }
        // updateControlsVisibility runs last because it needs every view; a new window player
        // starts with the full set only when it is already fullscreen.
        initClickListeners();
        initControlsAutoHide();
        setupWindowInsets();
        updateControlsVisibility(isIfCurrentIsFullscreen());
    }
    @Override
    public boolean isInPlayingState() {
        // Preparing and buffering count as playing, so the auto-hide and the tap toggle treat them
        // like playback. Pause does not count.
        return mCurrentState == CURRENT_STATE_PREPAREING
                || mCurrentState == CURRENT_STATE_PLAYING
                || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START;
    }
    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        // Shows the play icon with the overlay pinned visible; no hide is scheduled since the
        // state is no longer a playing one.
        updateControlsVisibility(false);
        rlControls.setVisibility(VISIBLE);
        if (ivThumb != null) {
            ivThumb.setVisibility(VISIBLE);
        }
    }
    @Override
    public void onPrepared() {
        super.onPrepared();
        // seek
        if (seekOnStartPosition > 0) {
            seekTo(seekOnStartPosition);
            seekOnStartPosition = 0;
        }
        updateControlsVisibility(true);
        resetControlsHideTimer();
    }
    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        // For non-texture renderers the cover is hidden as soon as the surface exists;
        // onSurfaceUpdated hides it on frame updates for any renderer.
        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE) {
            if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
                // INVISIBLE keeps the cover's layout space. A direct setVisibility is needed
                // because setViewShowState refuses to hide this view.
                mThumbImageViewLayout.setVisibility(View.INVISIBLE);
            }
        }
    }
    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
            mThumbImageViewLayout.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onVideoPause() {
        super.onVideoPause();
        updateControlsVisibility(false);
        rlControls.setVisibility(VISIBLE);
        // Cancels any pending hide so the paused controls stay up.
        handler.removeCallbacks(hideControlsRunnable);
    }
    @Override
    public void onVideoResume() {
        super.onVideoResume();
        updateControlsVisibility(true);
        resetControlsHideTimer();
    }
    @Override
    public void release() {
        super.release();
        // Clears the pending seek and the hide timer so neither acts on the released player.
        seekOnStartPosition = 0;
        handler.removeCallbacks(hideControlsRunnable);
    }
    @Override
    public void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        if (gsyVideoPlayer != null) {
            // The cast assumes the window player is also this class. Position, state and URL are
            // copied back from the fullscreen instance.
            CustomGSYVideoPlayer player = (CustomGSYVideoPlayer) gsyVideoPlayer;
            player.seekTo(getCurrentPositionWhenPlaying());
            player.mCurrentState = mCurrentState;
            player.mUrl = mUrl;
        }
    }
    /**
     * Takes effect at the next updateControlsVisibility call.
     */
    public void setFullScreenEnable(boolean fullScreenEnable) {
        this.fullScreenEnable = fullScreenEnable;
    }
    @Override
    public void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime, boolean isShow) {
        super.setProgressAndTime(progress, secProgress, currentTime, totalTime, isShow);
        // Mirrors the base progress into the custom seek bar; the null check covers calls made
        // before init has found it.
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
    @Override
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        boolean result = super.setUp(url, cacheWithPlay, title);
        setThumbPlay(true);
        // Starts the cover extraction for each new URL after the base setup, leaving the setUp
        // result unchanged.
        fetchFirstFrameAsync(url);
        return result;
    }

    @Override
    public void setViewShowState(View view, int visibility) {
        // 避免封面被隐藏
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return;
        }
        super.setViewShowState(view, visibility);
    }
    @Override
    public void startPlayLogic() {
        super.startPlayLogic();
    }
    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The base creates the fullscreen instance; the cast assumes it is this class, and the
        // copied position, state and URL let it continue where this one was.
        CustomGSYVideoPlayer player = (CustomGSYVideoPlayer) super.startWindowFullscreen(context, actionBar, statusBar);
        player.seekTo(getCurrentPositionWhenPlaying());
        player.mCurrentState = mCurrentState;
        player.mUrl = mUrl;
        return player;
    }
}
