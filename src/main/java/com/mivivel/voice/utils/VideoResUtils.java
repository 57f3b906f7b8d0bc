/*
 * Chooses the source for the pay-ahead video: a local cache copy of the bundled asset, or the
 * configured remote URL routed through a CacheProxy. The proxy lives in a lazily created
 * process-wide singleton, so all calls share one proxy instance.
 */
package com.mivivel.voice.utils;

import android.content.Context;
import android.text.TextUtils;

import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.NetWork;

import cache.CacheProxy;

public class VideoResUtils {

    /**
     * volatile is required for the double-checked locking in singleInstance, so other threads see
     * a fully built instance.
     */
    private static volatile VideoResUtils instance;
    private CacheProxy server;

    /**
     * Returns the bundled video.mp4 path when no URL is configured, the URL is not http(s), the
     * APN type is 0, or the proxy throws. Otherwise the player gets a URL routed through
     * CacheProxy.
     */
    public static String PayAheadhandlePlayVideo(Context context) {
        // The asset is copied before any checks, so the fallback path exists whichever branch
        // returns.
        String path = FileUtils.copyAssetToCache(context, "video.mp4").getAbsolutePath();
        if (!TextUtils.isEmpty(ConfigInfo.getInstance().getPayAheadvideoPathUrl())) {
            String httpUrl = ConfigInfo.getInstance().getPayAheadvideoPathUrl();
            if ((httpUrl.toLowerCase().startsWith("http://") ||
                    httpUrl.toLowerCase().startsWith("https://")) && NetWork.getAPNType() != 0) {
                try {
                    CacheProxy proxyServer = VideoResUtils.singleInstance().getProxy(context);
                    String proxyUrl = proxyServer.getProxyUrl(httpUrl);
                    return proxyUrl;
                } catch (Exception e) {
                    return FileUtils.copyAssetToCache(context, "video.mp4").getAbsolutePath();
                }
            }
        }
        return path;
    }


    private CacheProxy newProxy(Context context) {
        return new CacheProxy(context);
    }

    public static VideoResUtils singleInstance() {
        if (instance == null) {
            synchronized (VideoResUtils.class) {
                if (instance == null) {
                    instance = new VideoResUtils();
                }
            }
        }
        return instance;
    }


    public CacheProxy getProxy(Context context) {
        // This method is not synchronized. The first context passed builds the proxy, and later
        // contexts are ignored.
        if (server == null) {
            server = newProxy(context);
        }
        return server;
    }

}
