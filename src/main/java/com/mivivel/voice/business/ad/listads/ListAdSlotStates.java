/*
 * Tracks per-slot ad flags in four independent sets of slot indices that only ever grow, since
 * nothing unmarks a slot. Once marked requested, shouldRequest stays false, so a slot is asked for
 * at most once, even after it fails.
 */
package com.mivivel.voice.business.ad.listads;

import java.util.HashSet;
import java.util.Set;

final class ListAdSlotStates {

    private final Set<Integer> requested = new HashSet<>();
    private final Set<Integer> loaded = new HashSet<>();
    private final Set<Integer> failed = new HashSet<>();
    private final Set<Integer> exposed = new HashSet<>();

    public boolean shouldRequest(int index) {
        return !requested.contains(index);
    }

    public void markRequested(int index) {
        requested.add(index);
    }

    public void markLoaded(int index) {
        loaded.add(index);
    }

    public void markFailed(int index) {
        failed.add(index);
    }

    public boolean isLoaded(int index) {
        return loaded.contains(index);
    }

    public boolean isFailed(int index) {
        return failed.contains(index);
    }

    /**
     * Only loaded slots not yet exposed qualify, so a slot that failed without loading is never
     * exposable.
     */
    public boolean shouldExpose(int index) {
        return loaded.contains(index) && !exposed.contains(index);
    }

    public void markExposed(int index) {
        exposed.add(index);
    }
}
