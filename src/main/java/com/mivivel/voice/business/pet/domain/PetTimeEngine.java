/*
 * Settles a pet's hunger, mood and energy for the time passed since the last settlement, using
 * static functions with no Android dependency. Both settle and settleResting go through
 * settleInternal, which acts only on CREATED pets. It first decays hunger and mood linearly, using
 * the foreground flag recorded at the previous settlement, and then stores the new flag. It then
 * refills energy in whole ten-minute units. Decay and recovery keep separate cursors on the bean,
 * lastDecayMs and lastRecoverMs.
 */
package com.mivivel.voice.business.pet.domain;

import com.mivivel.voice.business.pet.bean.PetStateBean;

/**
 * 时间引擎：按经过的时长结算衰减与补能。
 * 纯函数集合，不 import 任何 android.*。
 *
 * <p>用法：一律先 {@link #settle(PetStateBean, long, boolean)} 结算，再做拦截/动作。
 */
public final class PetTimeEngine {

    private PetTimeEngine() {}

    /** 饱食度/精神值上限与满值。 */
    public static final int STAT_MAX = 100;
    private static final long MILLIS_PER_HOUR = 3600_000L;
    /** 前台衰减：每小时 1（比后台慢）。 */
    public static final int FOREGROUND_DECAY_PER_HOUR = 1;
    /** 后台/关闭（离线）衰减：每小时 2。 */
    public static final int OFFLINE_DECAY_PER_HOUR = 2;
    /** 补能：每 10 分钟补 1 点。 */
    public static final long RECOVER_UNIT_MS = 600_000L;
    public static final int RECOVER_STEP_PER_UNIT = 1;
    /** 休息模式补能更快：每 10 分钟补 5 点。 */
    public static final int REST_RECOVER_STEP_PER_UNIT = 5;
    /** 一次互动消耗能量。 */
    public static final int INTERACTION_ENERGY_COST = 10;
    /** 直接开始录音门槛：能量 ≥ 30 才放行。 */
    public static final int RECORDING_MIN_ENERGY = 30;

    /** 按时长线性衰减，归 0 封底。 */
    public static int decayStat(int value, long elapsedMs, int ratePerHour) {
        if (elapsedMs <= 0 || ratePerHour <= 0 || value <= 0) {
            return Math.max(0, value);
        }
        // Integer division floors the drop: 90 minutes at 2 per hour is 5,400,000 * 2 / 3,600,000
        // = 3. settleInternal still moves the decay cursor to now, so the leftover part of an hour
        // is dropped, not carried.
        long decrement = elapsedMs * ratePerHour / MILLIS_PER_HOUR;
        return (int) Math.max(0, value - decrement);
    }

    /** 按整单位补能，封顶 max。 */
    public static int recoverStat(int value, long elapsedMs, long unitMs,
                                  int stepPerUnit, int max) {
        // The input is clamped into [0, max] first, so an out-of-range stored value comes back
        // clamped even when no time has passed.
        int current = Math.max(0, Math.min(max, value));
        if (elapsedMs <= 0 || stepPerUnit <= 0 || current >= max) {
            return current;
        }
        // unitMs must be positive. With 25 minutes and 10-minute units, units is 2, so energy
        // rises by 2 at the normal step or by 10 at the rest step.
        long units = elapsedMs / unitMs;
        return (int) Math.min(max, current + units * stepPerUnit);
    }

    /** 补能游标必须按整单位前移；半天等于 72 个 tick，不能直接跳到 now。 */
    public static long recoverSettledTick(long last, long now, long unitMs) {
        if (now <= last) {
            return last;
        }
        // The cursor moves by whole units only, so the remainder carries into the next settlement.
        // With last at 0 and now at 25 minutes, it moves to 20 minutes and leaves 5 minutes still
        // owed.
        long units = (now - last) / unitMs;
        return last + units * unitMs;
    }

    /** 能量不低于门槛才可开始录音。 */
    public static boolean canStartRecording(int energy) {
        return energy >= RECORDING_MIN_ENERGY;
    }

    /** 扣除一次互动的能量，归 0 封底。 */
    public static int consumeEnergy(int energy) {
        return Math.max(0, energy - INTERACTION_ENERGY_COST);
    }

    /** 常规结算：衰减 + 普通补能速率。 */
    public static void settle(PetStateBean bean, long now, boolean foreground) {
        settleInternal(bean, now, foreground, RECOVER_STEP_PER_UNIT);
    }

    /**
     * 休息模式结算：衰减按前台/后台速率，补能用快速速率（每 10 分钟 +5），
     * 其余与 settle() 相同。
     */
    public static void settleResting(PetStateBean bean, long now) {
        // Foreground is always passed as true here, so after resting the next interval decays at
        // the foreground rate of 1 per hour.
        settleInternal(bean, now, true, REST_RECOVER_STEP_PER_UNIT);
    }

    private static void settleInternal(PetStateBean bean, long now,
                                       boolean foreground, int recoverStepPerUnit) {
        if (bean.getStage() != PetStage.CREATED) {
            return; // 只结算已创建的宠物
        }
        // 衰减推进游标（lastDecayMs），按上次记录的前后台状态选速率
        long lastDecay = bean.getLastDecayMs();
        if (now > lastDecay) {
            // The rate comes from the flag stored at the last settlement, because that was the
            // pet's state during the elapsed interval. The new flag is written only afterwards.
            int rate = bean.isForeground() ? FOREGROUND_DECAY_PER_HOUR
                    : OFFLINE_DECAY_PER_HOUR;
            long elapsed = now - lastDecay;
            bean.setHunger(decayStat(bean.getHunger(), elapsed, rate));
            bean.setMood(decayStat(bean.getMood(), elapsed, rate));
            bean.setLastDecayMs(now);
        }
        // The flag is stored even when now is not past lastDecay, so the next settlement still
        // uses it.
        bean.setForeground(foreground);

        // 补能独立结算游标（lastRecoverMs）
        long lastRecover = bean.getLastRecoverMs();
        if (now > lastRecover) {
            int recovered = recoverStat(bean.getEnergy(), now - lastRecover,
                    RECOVER_UNIT_MS, recoverStepPerUnit, STAT_MAX);
            bean.setEnergy(recovered);
            // The cursor advances by whole ticks instead of jumping to now, which keeps partial
            // units. When energy is already at max, recoverStat adds nothing but the cursor still
            // moves, so time spent full is not banked.
            bean.setLastRecoverMs(recoverSettledTick(lastRecover, now, RECOVER_UNIT_MS));
        }
    }
}
