/*
 * Holds the idle behaviour names and the random delays for blinking, ear flicks and roaming. Each
 * delay method draws a uniform value in [min, min + range) from the Random it is given, so the
 * caller controls seeding. pick chooses uniformly from the names minus the previous choice.
 */
package com.mivivel.voice.business.pet.behavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public final class PetIdlePool {
    private PetIdlePool() {}

    public static final List<String> IDLE_NAMES = Arrays.asList(
            "tail", "stretch", "roll", "ear", "lick", "doze",
            "groom", "pounce", "patrol", "yawn", "headshake");

    // 空闲循环周期。
    public static final long IDLE_CYCLE_MS = 4500L;

    // ─── 眨眼：间隔 2-6s 随机 ───
    public static final long BLINK_MIN_MS   = 2000L;
    public static final long BLINK_RANGE_MS = 4000L;
    public static long nextBlinkDelayMs(Random random) {
        // A nextDouble of 0.5 gives 2000 + 2000 = 4000 ms; results stay below 6000 because
        // nextDouble is below 1.
        return BLINK_MIN_MS + (long) (random.nextDouble() * BLINK_RANGE_MS);
    }

    /** 耳轻弹闲时氛围：6-12s 随机。 */
    public static final long EAR_FLICK_MIN_MS   = 6000L;
    public static final long EAR_FLICK_RANGE_MS = 6000L;
    public static long nextEarFlickDelayMs(Random random) {
        return EAR_FLICK_MIN_MS + (long) (random.nextDouble() * EAR_FLICK_RANGE_MS);
    }

    /** 走动：12-25s 随机延迟。 */
    public static final long ROAM_MIN_MS   = 12000L;
    public static final long ROAM_RANGE_MS = 13000L;
    public static long nextRoamDelayMs(Random random) {
        return ROAM_MIN_MS + (long) (random.nextDouble() * ROAM_RANGE_MS);
    }

    /** 从 11 条候选中随机取 1 条，不重复上一条。 */
    public static String pick(String last, Random r) {
        List<String> pool = pickPool(last);
        return pool.get(r.nextInt(pool.size()));
    }

    /** 可选池：全部候选去掉上一条。 */
    public static List<String> pickPool(String last) {
        List<String> pool = new ArrayList<>(IDLE_NAMES);
        // remove drops only the matching name; a null or unknown last keeps all 11, so the pool is
        // never empty and nextInt always gets a positive bound.
        if (last != null) pool.remove(last);
        return pool;
    }
}
