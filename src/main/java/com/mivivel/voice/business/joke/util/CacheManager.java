/*
 * Keeps one Media3 SimpleCache for the whole process in an "audio_cache" folder under the app
 * cache directory, capped at 512 MB by a least-recently-used evictor, and builds CacheDataSource
 * factories on it. getInstance creates the cache lazily under the class lock. newCacheFactory
 * calls it, so every factory shares that one cache. On a miss it reads through DefaultDataSource,
 * and it skips the cache when the cache fails.
 */
package com.mivivel.voice.business.joke.util;

import android.content.Context;

import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import com.mivivel.voice.MainApplication;

import java.io.File;

/**
 * 音频本地 LRU 缓存管理器。
 * 使用 Media3 的 SimpleCache 实现音频文件的本地缓存，
 * 最大缓存 512MB，采用 LRU（最近最少使用）淘汰策略。
 */
@UnstableApi
public class CacheManager {

    /** 最大缓存容量：512MB */
    private static final long MAX_CACHE_SIZE = 512 * 1024 * 1024L;

    /** 单例缓存实例 */
    private static Cache cache;

    /**
     * 获取或创建 SimpleCache 单例。
     * @return 音频缓存实例
     */
    public static synchronized Cache getInstance() {
        // The cache is built once and then reused. SimpleCache takes a lock on its folder, so a
        // second instance on the same audio_cache directory would throw.
        if (cache == null) {
            File cacheDir = new File(MainApplication.getInstance().getCacheDir(), "audio_cache");
            LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(MAX_CACHE_SIZE);
            cache = new SimpleCache(cacheDir, evictor);
        }
        return cache;
    }

    /**
     * 创建带缓存支持的 CacheDataSource.Factory，
     * 缓存未命中时从上游数据源读取，缓存出错时忽略缓存。
     * @param context 上下文
     * @return CacheDataSource.Factory
     */
    public static CacheDataSource.Factory newCacheFactory(Context context) {
        return new CacheDataSource.Factory()
                .setCache(getInstance())
                .setUpstreamDataSourceFactory(new DefaultDataSource.Factory(context))
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }
}
