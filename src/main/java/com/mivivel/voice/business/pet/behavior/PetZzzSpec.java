/*
 * Gives each ZZZ glyph a 0..1 phase in a 1000 ms cycle, each index starting 300 ms later.
 */
package com.mivivel.voice.business.pet.behavior;

/** ZZZ 错相位起跑：每个字符延迟 300ms，周期 1000ms。 */
public final class PetZzzSpec {
    private PetZzzSpec() {}
    public static final long CYCLE_MS = 1000;
    public static final long STAGGER_MS = 300;
    public static float phaseFraction(long elapsedMs, int index) {
        long offset = (elapsedMs - index * STAGGER_MS) % CYCLE_MS;
        // Java % keeps the dividend's sign: index 1 at 100 ms gives -200, shifted to 800, phase
        // 0.8.
        if (offset < 0) offset += CYCLE_MS;
        return offset / (float) CYCLE_MS;
    }
}
