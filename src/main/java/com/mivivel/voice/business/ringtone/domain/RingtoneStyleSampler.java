/*
 * Draws up to count random entries from a pool of style words, with no repeats by position.
 */
package com.mivivel.voice.business.ringtone.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** 从风格词池中随机抽取若干条。 */
public final class RingtoneStyleSampler {

    private RingtoneStyleSampler() {
    }

    /**
     * Shuffles a new copy, so the caller's pool keeps its order. The result is a subList view of
     * that copy: a pool of 5 with count 3 gives 3 items, and with count 9 gives all 5.
     */
    public static List<String> sample(List<String> pool, int count, Random random) {
        if (pool == null || pool.isEmpty() || count <= 0 || random == null) {
            return new ArrayList<>();
        }
        List<String> copy = new ArrayList<>(pool);
        Collections.shuffle(copy, random);
        return copy.subList(0, Math.min(count, copy.size()));
    }
}
