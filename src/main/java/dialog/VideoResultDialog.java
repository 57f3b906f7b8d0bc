/*
 * Plays a looping guide video in an AnyLayer dialog until the user taps OK. Each onShow copies the
 * locale-appropriate asset into the cache, wires the OK button and calls initPlayer. initPlayer
 * sets up the CustomVideoPlayer and a CacheProxy, then playVideo starts playback from the local
 * file path. onDetach releases the player and shuts down the proxy, so a later show builds both
 * again. setListener must be called before the user taps OK.
 */
package dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.mivivel.voice.R;
import com.mivivel.voice.business.solnevia.view.CustomVideoPlayer;
import com.mivivel.voice.utils.FileUtils;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.io.File;
import java.util.Locale;

import cache.CacheProxy;
import per.goweii.anylayer.DialogLayer;

/**
 * 播放克隆引导视频的弹层
 */
public class VideoResultDialog extends DialogLayer {

    public CustomVideoPlayer player;
    public String videoUrl;
    public ClickListener listener;
    public CacheProxy cacheProxy;
    public Activity activity;

    public VideoResultDialog(Activity context) {
        super(context);
        this.activity = context;
        // The content view is set in the constructor so that the getView calls in onShow can find
        // the layout's views.
        contentView(R.layout.dialog_video_show_result);
    }

    @Override
    public void onShow() {
        super.onShow();
        //阿拉伯语使用单独的引导视频，多语种化
        boolean isArabic = "ar".equals(Locale.getDefault().getLanguage());
        // Only the language code is compared, so any Arabic locale, such as ar-EG, picks the
        // Arabic asset. The copy runs on every show.
        File filePath = FileUtils.copyAssetToCache(activity, isArabic ? "clone_guide_ar.mp4" : "clone_guide.mp4");
        videoUrl = filePath.getAbsolutePath();

        getView(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss; a null listener makes this tap throw.
                listener.onOk();
                dismiss();
            }
        });
        initPlayer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        releaseResources();
    }

    /**
     * 释放资源
     */
    public final void releaseResources() {
        // Each field is set to null after release, so a second call, or a detach with no prior
        // show, does nothing.
        if (player != null) {
            player.release();
            player = null;
        }
        if (cacheProxy != null) {
            cacheProxy.shutdown();
            cacheProxy = null;
        }
    }

    /**
     * 初始化播放器
     */
    public final void initPlayer() {
        player = getView(R.id.video_player);
        // The back, fullscreen and start buttons are hidden, leaving playback to playVideo and the
        // looping option.
        player.getBackButton().setVisibility(View.GONE);
        player.getFullscreenButton().setVisibility(View.GONE);
        player.getStartButton().setVisibility(View.GONE);

        GSYVideoType.setShowType(-4);
        // 50 * 1024 * 1024 = 52,428,800 bytes, which is a 50 MiB cache limit.
        cacheProxy = new CacheProxy.CacheProxyBuilder(activity).maxCacheSize(50 * 1024 * 1024).build();
        cacheProxy.getProxyUrl(videoUrl);

        playVideo(videoUrl);
    }

    public final void playVideo(String videoUrl) {
        // Color 0 is fully transparent, so every progress bar drawable set below is invisible.
        ColorDrawable bar = new ColorDrawable(0);
        new GSYVideoOptionBuilder()
                .setIsTouchWiget(false)
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setShowFullAnimation(true)
                .setUrl(videoUrl)
                .setCacheWithPlay(true)
                .setLooping(true)
                .setShowDragProgressTextOnSeekBar(false)
                .setNeedLockFull(true)
                .setAutoFullWithSize(true)
                .setBottomProgressBarDrawable(bar)
                .setBottomShowProgressBarDrawable(bar, bar)
                .setDialogVolumeProgressBar(bar)
                .setDialogProgressBar(bar)
                .build(player);
        // This must come after build(player), which applies the options to this player instance.
        player.startPlayLogic();
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public interface ClickListener {
        void onOk();
    }
}
