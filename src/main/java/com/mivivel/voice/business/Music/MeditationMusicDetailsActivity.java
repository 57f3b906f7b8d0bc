/*
 * Plays one meditation track on a looping GSY player that streams through a local caching proxy;
 * the track arrives as a serializable MeditationMusicBean extra. It also shows the track's
 * downloaded background, fading it in and then panning it. onCreate reads the bean, then initView
 * starts the WhiteNoiseDownloader download, requests the background and wires the back and play
 * buttons. Only after that does initAudioPlayer start playback, and the play button's selected
 * state follows whether the track is playing. The player is released on back press, on the back
 * icon and in onDestroy, and the proxy is shut down in onDestroy.
 */
package com.mivivel.voice.business.Music;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.net.bean.MeditationMusicBean;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.widget.pinningview.PanningView;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import app.download.WhiteNoiseDownloader;

import cache.CacheProxy;

import java.io.File;

public class MeditationMusicDetailsActivity extends BaseActivity implements View.OnClickListener {
    public static final String MEDITATION_MUSIC_DETAILS_BEAN = "meditation_music_details_bean";
    private String TAG = "测试下载";
    private MeditationMusicBean curMeditationMusicBean;
    private StandardGSYVideoPlayer gsyVideoPlayer;
    private CacheProxy proxy;
    private ImageView playStateIv;
    private ImageView background_iv;
    private TextView name_title_tv;
    private ImageView back_iv;

    private PanningView panningView;

    /**
     * The bean travels as a serializable extra under MEDITATION_MUSIC_DETAILS_BEAN, and onCreate
     * reads it back with getSerializableExtra.
     */
    public static void launchMeditationMusicDetailsActivity(Activity context, MeditationMusicBean meditationMusicBean) {
        Intent intent = new Intent(context, MeditationMusicDetailsActivity.class);
        intent.putExtra(MeditationMusicDetailsActivity.MEDITATION_MUSIC_DETAILS_BEAN, meditationMusicBean);
        context.startActivity(intent);
    }


    private void initAudioPlayer() {
        gsyVideoPlayer = findViewById(R.id.video_player);
        // Caches audio under the app cache dir in audio_cache, capped at 50 * 1024 * 1024 =
        // 52,428,800 bytes. The proxy is kept as a field and shut down only in onDestroy, after
        // the player is released.
        proxy = new CacheProxy.CacheProxyBuilder(this)
                .cacheDir(new File(getCacheDir(), "audio_cache")).maxCacheSize(50 * 1024 * 1024)
                .build();
        String music = curMeditationMusicBean.getMusic();
        String proxyUrl = proxy.getProxyUrl(music);


        // The player is handed the URL returned by getProxyUrl rather than the raw music URL.
        playAudio(proxyUrl);
    }

    private void initBackground() {
        if (curMeditationMusicBean == null || TextUtils.isEmpty(curMeditationMusicBean.getBackground())) {
            return;
        }
        // The background is loaded from the path WhiteNoiseDownloader gives for it, not from its
        // remote URL; initDownload has just started that download.
        String localPath = WhiteNoiseDownloader.getLocalPath(curMeditationMusicBean.getBackground());

        try {

            // Glide.with throws for a destroyed activity, so the load is skipped once the page is
            // gone.
            if (isDestroyed()) {
                return;
            }

            // skipMemoryCache(false) keeps Glide's memory cache in use for this image.
            RequestBuilder<Drawable> requestBuilder = Glide.with(this).asDrawable().load(localPath).skipMemoryCache(false);

            requestBuilder.into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                    panningView.setVisibility(View.VISIBLE);


                    panningView.setImageDrawable(resource);

                    // Fades the panning view from transparent to opaque over 2000 ms. fillAfter
                    // keeps it opaque afterwards, and panning starts only when the fade ends.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);

                    alphaAnimation.setFillAfter(true);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {


                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            panningView.startScroll();

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    alphaAnimation.setDuration(2000);

                    panningView.startAnimation(alphaAnimation);

                }
            });

        } catch (Exception exception) {
            // Load setup errors are only printed, and the page keeps working without a background.
            exception.printStackTrace();
        }
    }

    private void playAudio(String url) {

        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();

        // Looping replays the track without end, and setCacheWithPlay also asks the player to
        // cache while playing.
        gsyVideoOption.setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(true)
                .setShowFullAnimation(false)
                .setUrl(url)
                .setCacheWithPlay(true)
                .setLooping(true)
                .build(gsyVideoPlayer);

        gsyVideoPlayer.startPlayLogic();
    }

    private void initView() {

        background_iv = findViewById(R.id.background_iv);

        name_title_tv = findViewById(R.id.name_title_tv);

        back_iv = findViewById(R.id.back_iv);

        panningView = findViewById(R.id.play_page_background);

        initDownload();

        initBackground();
        //默认播放状态
        playStateIv = findViewById(R.id.play_state_iv);

        // Starts selected, meaning playing, because initAudioPlayer begins playback right after
        // initView returns.
        playStateIv.setSelected(true);

        back_iv.setOnClickListener(this::onClick);
        playStateIv.setOnClickListener(this::onClick);

        name_title_tv.setText(curMeditationMusicBean.getName());

    }

    private void initDownload() {
        if (curMeditationMusicBean == null) {
            return;
        }

        WhiteNoiseDownloader whiteNoiseDownloader = new WhiteNoiseDownloader(this);
        whiteNoiseDownloader.startDownload(curMeditationMusicBean);

        // Both callbacks are empty, so download results do not change this page.
        whiteNoiseDownloader.setCallback(new WhiteNoiseDownloader.Callback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onFailed(String error) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Releases the player so audio stops when the page is left with the system back key.
        super.onBackPressed();
        if (gsyVideoPlayer != null) {
            gsyVideoPlayer.release();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int id = v.getId();

        // The back icon releases the player before finishing, so audio stops at once rather than
        // waiting for onDestroy.
        if (id == R.id.back_iv) {
            if (gsyVideoPlayer != null) {
                gsyVideoPlayer.release();
            }

            finish();
        } else if (id == R.id.play_state_iv) {

            // A paused track resumes where it stopped. Any other state, such as error or completed,
            // restarts playback through startPlayLogic.
            if (gsyVideoPlayer.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING) {

                gsyVideoPlayer.onVideoPause();

                playStateIv.setSelected(false);

            } else if (gsyVideoPlayer.getCurrentState() == GSYVideoView.CURRENT_STATE_PAUSE) {

                gsyVideoPlayer.onVideoResume();

                playStateIv.setSelected(true);

            } else {

                gsyVideoPlayer.startPlayLogic();

                playStateIv.setSelected(true);

            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meditation_music_details);

        // Without the extra the bean stays null, and initDownload and initBackground then return
        // early.
        if (getIntent() != null && getIntent().getSerializableExtra(MEDITATION_MUSIC_DETAILS_BEAN) != null) {
            curMeditationMusicBean = (MeditationMusicBean) getIntent().getSerializableExtra(MEDITATION_MUSIC_DETAILS_BEAN);
        }

        initView();
        initAudioPlayer();

        TalkingDataUtils.trackAllUsersEvent("106001", "进入音乐详情页", "用户进入任意音乐的详情页");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (gsyVideoPlayer != null) {
            gsyVideoPlayer.release();
        }

        // The proxy goes down after the player is released, the reverse of the order in which they
        // were set up.
        if (proxy != null) {
            proxy.shutdown();
        }
    }
}
