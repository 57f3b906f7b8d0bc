/*
 * Keeps one ExoPlayer shared by every CustomMedia3VideoPlayer view, and only one view, with its
 * URL, owns it at a time. attach hands ownership over: it force-pauses the previous owner, binds
 * the new view and loads the new media. Calling attach again with the same view and URL only
 * resumes playback. detach gives up ownership, and releaseAll destroys the player so the next
 * attach builds a fresh one. The player's listener forwards playing and state changes to whichever
 * view is current when each event fires. All shared static state changes under the class lock.
 */
package com.mivivel.voice.business.videochange.widget;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import com.mivivel.voice.business.joke.util.CacheManager;

import java.io.File;

/**
 * Media3 单例播放器管理器：
 * - 多个视图复用同一 ExoPlayer
 * - 切换播放时仅 detach(旧视图) + attach(新视图) + pause/resume(当前)
 */
@UnstableApi
public class VideoPlayerManager {

    private static final String TAG = "VideoPlayerManager";

    /**
     * Created lazily by getOrCreate and set back to null by releaseAll.
     */
    private static ExoPlayer sharedPlayer;
    private static CustomMedia3VideoPlayer currentView;
    private static String currentUrl;

    private VideoPlayerManager() {}

    @Nullable
    public static CustomMedia3VideoPlayer getCurrentView() {
        return currentView;
    }

    /**
     * 绑定视图到共享播放器，并播放指定 url
     */
    public static synchronized void attach(CustomMedia3VideoPlayer view, String url) {
        // Invalid input is ignored silently, leaving the current owner and playback untouched.
        if (view == null || view.getContext() == null || url == null || url.isEmpty()) return;
        ExoPlayer player = getOrCreate(view.getContext());

        // 同视图同 URL：已播放结束则回到开头，然后继续播放
        if (currentView == view && url.equals(currentUrl)) {
            // For the same view and URL, the media is not reloaded. After playback has ended it
            // seeks to 0 so that resuming replays from the start; otherwise it just resumes from
            // where it paused.
            if (player.getPlaybackState() == Player.STATE_ENDED) {
                player.seekTo(0L);
            }
            player.setPlayWhenReady(true);
            return;
        }

        // 切换到新视图：通知旧视图强制暂停
        if (currentView != null && currentView != view) {
            // Notifies the old owner before currentView is reassigned, so the old view can update
            // its own UI.
            currentView.onForcedPause();
        }

        currentView = view;
        currentUrl = url;

        view.bindSharedPlayer(player);

        // 设置媒体项并准备播放
        MediaItem mediaItem = buildMediaItem(url);
        // setMediaItem replaces any item that was loaded for the previous owner, and prepare()
        // starts loading it.
        player.setMediaItem(mediaItem);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    private static MediaItem buildMediaItem(String url) {
        // Strings with a known scheme prefix are passed through as URIs. Anything else is treated
        // as a filesystem path, so "/sdcard/a.mp4" becomes a file URI.
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("content://") || url.startsWith("file://") || url.startsWith("android.resource")) {
            return MediaItem.fromUri(url);
        }
        // 其余按本地文件路径处理
        Uri uri = Uri.fromFile(new java.io.File(url));
        return MediaItem.fromUri(uri);
    }

    /**
     * 从共享播放器解绑；若该视图正在占用，则暂停播放并清空当前状态
     */
    public static synchronized void detach(CustomMedia3VideoPlayer view) {
        // Only the owning view pauses the player and clears the shared state, but
        // unbindSharedPlayer is called for any view passed in.
        if (view == null) return;
        if (currentView == view) {
            if (sharedPlayer != null) {
                sharedPlayer.setPlayWhenReady(false);
            }
        }
        view.unbindSharedPlayer();
        if (currentView == view) {
            currentView = null;
            currentUrl = null;
        }
    }

    /**
     * Built with the application context so the long-lived static player holds no view's context.
     * Loading goes through a CacheManager cache factory, the same helper VideoPreloadManager
     * writes through.
     */
    private static synchronized ExoPlayer getOrCreate(Context context) {
        if (sharedPlayer == null) {
            // 初始化统一缓存（复用 CacheManager）
            Context appCtx = context.getApplicationContext();
            CacheDataSource.Factory cacheFactory = CacheManager.newCacheFactory(appCtx);

            // 自定义缓冲时长
            DefaultLoadControl lc = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                            15000,  // minBufferMs
                            50000,  // maxBufferMs
                            1000,   // bufferForPlaybackMs
                            1500   // bufferForPlaybackAfterRebufferMs
                    )
                    .build();

            sharedPlayer = new ExoPlayer.Builder(appCtx)
                    .setMediaSourceFactory(new DefaultMediaSourceFactory(cacheFactory))
                    .setLoadControl(lc)
                    .build();
            sharedPlayer.addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    // currentView is read at the time of each event, so after an attach to another
                    // view, events go to the new owner.
                    if (getCurrentView() != null) {
                        getCurrentView().onSharedPlayerIsPlayingChanged(isPlaying);
                    }
                }

                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    if (getCurrentView() != null) {
                        getCurrentView().onSharedPlayerStateChanged(playbackState);
                    }
                }
            });
        }
        return sharedPlayer;
    }

    /**
     * 暂停共享播放器
     */
    public static synchronized void pauseCurrent() {
        if (sharedPlayer != null) {
            sharedPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Resuming requires an owning view, while pausing does not.
     */
    public static synchronized void resumeCurrent() {
        if (sharedPlayer != null && currentView != null) {
            sharedPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * 释放共享播放器并清空当前状态
     */
    public static synchronized void releaseAll() {
        if (sharedPlayer != null) {
            // Views are not unbound here; currentView and currentUrl are cleared so that the next
            // attach starts from scratch with a new player.
            sharedPlayer.release();
            sharedPlayer = null;
        }
        currentView = null;
        currentUrl = null;
    }
}
