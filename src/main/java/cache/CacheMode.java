/*
 * Enumerates cache policies as plain constants; the enum holds no fields or logic.
 */
package cache;

/**
 * 缓存模式
 */

public enum CacheMode {
    DEFAULT,

    /**
     * 不读取缓存，也不缓存数据
     */
    NO_CACHE,

    /**
     * 请求网络失败，读取缓存
     */
    REQUEST_FAILED_READ_CACHE,

    /**
     * 如果缓存不存在，请求网络
     */
    IF_NONE_CACHE_REQUEST,

    /**
     * 先缓存请求，所以有缓存的，先返回缓存
     */
    FIRST_CACHE_THEN_REQUEST,

}
