/*
 * Tracks grid ad slots by index in separate sets, plus a count of discarded video ads for each
 * slot. Nothing is ever removed, so each slot is requested once and reported as exposed once for
 * the life of the instance.
 */
package com.mivivel.voice.business.ad.homegrid;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** 首页网格广告位的请求/加载/失败/曝光状态。 */
final class HomeGridAdSlotStates {

    private static final int MAX_VIDEO_DISCARD_RETRIES = 2;

    private final Set<Integer> requested = new HashSet<>();
    private final Set<Integer> loaded = new HashSet<>();
    private final Set<Integer> failed = new HashSet<>();
    // 已上报曝光的 slot，保证每个 slot 只曝光一次
    private final Set<Integer> exposed = new HashSet<>();
    private final Map<Integer, Integer> videoDiscards = new HashMap<>();

    public HomeGridAdSlotStates() {}

    public void markRequested(int slot) {
        requested.add(slot);
    }

    public void markLoaded(int slot) {
        loaded.add(slot);
    }

    public void markFailed(int slot) {
        failed.add(slot);
    }

    public void markExposed(int slot) {
        exposed.add(slot);
    }

    public void markDiscarded(int slot) {
        Integer discarded = videoDiscards.get(slot);
        // The first discard stores 1, and each later one adds 1.
        videoDiscards.put(slot, discarded == null ? 1 : discarded + 1);
    }

    public boolean shouldRequest(int slot) {
        return !requested.contains(slot);
    }

    public boolean shouldExpose(int slot) {
        return loaded.contains(slot) && !exposed.contains(slot);
    }

    public boolean canRetryAfterDiscard(int slot) {
        Integer discarded = videoDiscards.get(slot);
        // With a limit of 2, discards 1 and 2 allow a retry and discard 3 does not. So a slot can
        // load at most three ads before this turns false.
        return discarded == null || discarded <= MAX_VIDEO_DISCARD_RETRIES;
    }

    public boolean isLoaded(int slot) {
        return loaded.contains(slot);
    }

    public boolean isFailed(int slot) {
        return failed.contains(slot);
    }
}
