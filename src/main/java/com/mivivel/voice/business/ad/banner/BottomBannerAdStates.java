/*
 * Keeps three one-way flags for a single banner, and none is ever cleared. So an impression can be
 * recorded at most once, and session-reset retries stop after the first successful load.
 */
package com.mivivel.voice.business.ad.banner;

/**
 * 底部 Banner 的加载/曝光状态：
 * 加载成功后才允许曝光，且只曝光一次。
 */
final class BottomBannerAdStates {

    private boolean requested;
    private boolean loaded;
    private boolean exposed;

    public BottomBannerAdStates() {}

    public void markRequested() {
        requested = true;
    }

    public void markLoaded() {
        loaded = true;
    }

    public boolean canExpose() {
        return loaded && !exposed;
    }

    public void markExposed() {
        exposed = true;
    }

    /**
     * 仅在“请求过但还没加载成功”时才允许响应 session reset 重试。
     */
    public boolean shouldRetryAfterSessionReset() {
        return requested && !loaded;
    }
}
