/*
 * Warms the media cache for the next few remote videos after the one on screen, without touching
 * the player. preload works out the targets, cancels running writers that are no longer targeted,
 * and queues the new URLs on a single background thread. Each job caches the first
 * preloadBytesPerVideo bytes, then the last 256 KB when the content is longer. running maps each
 * URL to its active CacheWriter, with null while queued, and done holds finished URLs so they are
 * not fetched again. Both collections are guarded by the class lock, which the worker also takes.
 */
package com.mivivel.voice.business.videochange.widget;

import android.util.Log;

import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheWriter;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.business.joke.util.CacheManager;
import com.mivivel.voice.business.videochange.bean.CaseVideoBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 预加载管理器：利用 Media3 CacheDataSource 为后续视频写入缓存（不操作播放器，只构建缓存）。
 */
@UnstableApi
public class VideoPreloadManager {

    private static final String TAG = "VideoPreloadManager";

    // 预加载范围（供外部可调整）
    private static final int DEFAULT_PRELOAD_COUNT = 2;      // 预下载后续 2 条
    private static final long DEFAULT_PRELOAD_BYTES = 2 * 1024 * 1024L; // 每条视频预缓存前 2MB（可调）
    // 对长度超过预缓存字节数的视频额外预热尾部
    private static final long TAIL_PRELOAD_BYTES = 256 * 1024L; // 256KB 尾段预热

    /**
     * These are volatile because the setters run without the lock while worker threads read the
     * values.
     */
    private static volatile long preloadBytesPerVideo = DEFAULT_PRELOAD_BYTES;
    private static volatile int preloadCount = DEFAULT_PRELOAD_COUNT;

    private static ExecutorService executor;
    /**
     * A present key means a job owns that URL. Removing the key is how cancellation is signalled,
     * and the worker checks for it before each stage.
     */
    private static final Map<String, CacheWriter> running = new HashMap<>();
    private static final Set<String> done = new HashSet<>();

    private VideoPreloadManager() {}

    /**
     * 根据当前索引与窗口大小，对后续视频进行预下载。
     * - 仅处理可联网的视频地址（http/https）
     * - 每条缓存前 N 字节，较长的视频另缓存尾段
     */
    public static synchronized void preload(List<CaseVideoBean> list, int currentIndex) {
        List<String> urls = new ArrayList<>();
        if (list != null) {
            for (CaseVideoBean bean : list) {
                // Null beans stay in the list as null entries so that positions still line up with
                // currentIndex.
                urls.add(bean == null ? null : bean.getVideoUrl());
            }
        }
        List<String> targets = computePreloadTargets(urls, currentIndex, preloadCount);
        // 取消不在目标列表中的进行中任务
        java.util.List<String> cancels = new java.util.ArrayList<>();
        for (String u : running.keySet()) {
            if (!targets.contains(u)) cancels.add(u);
        }
        for (String u : cancels) {
            CacheWriter w = running.remove(u);
            if (w != null) {
                w.cancel();
            }
        }
        // 跳过已完成或正在下载的
        for (String url : targets) {
            if (done.contains(url) || running.containsKey(url)) continue;
            // The null placeholder marks the URL as queued, so repeated preload calls skip it and
            // a cancel can drop it before it starts.
            running.put(url, null);
            ensureExecutor().execute(() -> preloadOne(url));
        }
    }

    /**
     * 取消所有进行中的预下载任务
     */
    public static synchronized void cancelAll() {
        // Queued jobs later find their key gone and return before downloading. done is left
        // intact, so finished URLs stay skipped.
        for (CacheWriter w : running.values()) {
            if (w != null) {
                w.cancel();
            }
        }
        running.clear();
    }

    private static synchronized ExecutorService ensureExecutor() {
        // A single thread runs the jobs one at a time, in the order they were queued.
        if (executor == null) executor = Executors.newSingleThreadExecutor();
        return executor;
    }

    /**
     * 预下载单个 URL：先缓存前 N 字节，内容更长时再缓存尾段，使用统一 CacheDataSource 写入缓存。
     */
    private static void preloadOne(String url) {
        CacheWriter current = null;
        try {
            CacheDataSource.Factory factory = CacheManager.newCacheFactory(MainApplication.getInstance());
            // 前段预热
            CacheDataSource dataSource = factory.createDataSource();
            DataSpec specHead = new DataSpec.Builder()
                    .setUri(url)
                    .setPosition(0)
                    .setLength(preloadBytesPerVideo)
                    .build();
            CacheWriter writer = new CacheWriter(dataSource, specHead, null, null);
            // The job checks and registers under the lock. A job cancelled while it was queued
            // returns without any network work, and registering the writer lets a later cancel
            // stop cache().
            synchronized (VideoPreloadManager.class) {
                if (!running.containsKey(url)) return;
                running.put(url, writer);
                current = writer;
            }
            writer.cache();
            // 估算内容长度，若有尾部，进行尾段预热（绕过缓存：缓存只有前段时长度未知）
            long length = resolveContentLength(factory.setFlags(
                    CacheDataSource.FLAG_IGNORE_CACHE_FOR_UNSET_LENGTH_REQUESTS).createDataSource(), url);
            // A length of zero or less (unknown) skips the tail. Example: a 10 MB video with 2 MB
            // preloaded caches min(256 KB, 10 MB) = 256 KB starting at 10 MB − 256 KB.
            if (length > 0 && length > preloadBytesPerVideo) {
                long tail = Math.min(TAIL_PRELOAD_BYTES, length);
                DataSpec tailSpec = new DataSpec.Builder()
                        .setUri(url)
                        .setPosition(length - tail)
                        .setLength(tail)
                        .build();
                CacheWriter tailWriter = new CacheWriter(dataSource, tailSpec, null, null);
                synchronized (VideoPreloadManager.class) {
                    if (!running.containsKey(url)) return; // 可能被取消
                    running.put(url, tailWriter);
                    current = tailWriter;
                }
                tailWriter.cache();
            }
            // 完成
            synchronized (VideoPreloadManager.class) {
                done.add(url);
                running.remove(url);
                Log.d(TAG, "preloaded: " + url);
            }
        } catch (IOException e) {
            // 失败仅打日志
            synchronized (VideoPreloadManager.class) {
                // The entry is removed only while it still holds this job's writer, so a newer
                // job's entry is not dropped. Clearing done lets a later preload retry the URL.
                if (running.get(url) == current) running.remove(url);
                done.remove(url);
            }
            Log.w(TAG, "preload failed: " + url + ", " + e.getMessage());
        } catch (RuntimeException e) {
            synchronized (VideoPreloadManager.class) {
                if (running.get(url) == current) running.remove(url);
                done.remove(url);
            }
            Log.w(TAG, "preload failed: " + url + ", " + e.getMessage());
        }
    }

    /**
     * 计算应预下载的 URL 列表。
     * 规则：从 currentIndex+1 开始取最多 count 个，仅保留 http/https，并按顺序返回。
     * currentIndex 为负时从第一条开始预下载。
     */
    public static List<String> computePreloadTargets(List<String> urls, int currentIndex, int count) {
        // The window is computed before start is clamped, and non-remote entries still use up
        // slots. With size 5 and count 2, index 1 gives indices 2–3; index −1 gives 0–1; index −3
        // gives start −2 and end 0, so nothing.
        List<String> result = new ArrayList<>();
        if (urls == null || count <= 0) return result;
        int size = urls.size();
        int start = currentIndex + 1;
        int end = Math.min(size, start + count);
        start = Math.max(0, start);
        for (int i = start; i < end; i++) {
            String url = urls.get(i);
            if (isRemoteUrl(url)) {
                result.add(url);
            }
        }
        return result;
    }

    private static boolean isRemoteUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * 通过 CacheDataSource 打开数据源，返回 open 得到的长度。
     */
    private static long resolveContentLength(CacheDataSource cacheDataSource, String url) throws IOException {
        // 以不限长度的 DataSpec 打开后立即关闭
        try {
            // open() returns the number of bytes it resolved for the request, and the finally
            // block closes the source even when open throws.
            return cacheDataSource.open(new DataSpec.Builder().setUri(url).setPosition(0).build());
        } finally {
            cacheDataSource.close();
        }
    }

    /**
     * 可选：调整每条视频预缓存字节数
     */
    public static void setPreloadBytesPerVideo(long bytes) {
        // Negative values clamp to 0. A count of 0 makes computePreloadTargets return an empty
        // list, so the next preload cancels every running job.
        preloadBytesPerVideo = Math.max(0, bytes);
    }

    /**
     * 可选：调整预载数量
     */
    public static void setPreloadCount(int count) {
        preloadCount = Math.max(0, count);
    }
}
