/*
 * Chooses the path or URL of a video to play: the bundled "video.mp4" asset copied into the cache
 * by default, or a CacheProxy URL for a configured http or https address. The manager is a
 * double-checked-locking singleton holding one lazily created CacheProxy.
 */
package com.mivivel.voice.utils;

import android.content.Context;
import android.text.TextUtils;

import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.NetWork;

import cache.CacheProxy;

public class VideoPathManager {
    public volatile static VideoPathManager instance;
    public CacheProxy proxy;
    public static String getVideoPath(Context context) {
        // The asset is copied up front, so the local fallback exists even when the remote URL is
        // used.
        String path = FileUtils.copyAssetToCache(context,"video.mp4").getAbsolutePath();
        if (!TextUtils.isEmpty(ConfigInfo.getInstance().getPayAheadvideoPathUrl())) {
            String url = ConfigInfo.getInstance().getPayAheadvideoPathUrl();
            // The remote URL is used only with an http or https scheme, checked
            // case-insensitively, and when NetWork.getAPNType() is not 0.
            if ((url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))
                    && NetWork.getAPNType() != 0) {
                try {
                    path = VideoPathManager.getInstance().getProxy(context)
                            .getProxyUrl(url);
                } catch (Exception e) {
                    // Any failure from the proxy falls back to the cached asset.
                    path = FileUtils.copyAssetToCache(context,"video.mp4").getAbsolutePath();
                }
            }
        }
        return path;
    }

    public static VideoPathManager getInstance() {
        if (instance == null) {
            synchronized (VideoPathManager.class) {
                if (instance == null) {
                    instance = new VideoPathManager();
                }
            }
        }
        return instance;
    }

    public CacheProxy getProxy(Context context) {
        return proxy == null ? (proxy = createProxy(context)) : proxy;
    }

    public final CacheProxy createProxy(Context context) {
        return new CacheProxy(context);
    }
}
