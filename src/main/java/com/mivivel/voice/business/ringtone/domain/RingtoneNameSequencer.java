/*
 * Picks the next free number for a generated name and joins it to a prefix.
 */
package com.mivivel.voice.business.ringtone.domain;

import java.util.Collection;

/** 命名编号算法。 */
public final class RingtoneNameSequencer {

    private RingtoneNameSequencer() {
    }

    /**
     * Returns one more than the largest number and does not fill gaps: {1, 3} gives 4. Null
     * entries are ignored, so all-null or all-negative input gives 1.
     */
    public static int nextNumber(Collection<Integer> usedNumbers) {
        if (usedNumbers == null || usedNumbers.isEmpty()) {
            return 1;
        }
        int max = 0;
        for (Integer n : usedNumbers) {
            if (n != null && n > max) {
                max = n;
            }
        }
        return max + 1;
    }

    /**
     * Joins by plain concatenation, so ("Ring", 4) gives "Ring4".
     */
    public static String formatName(String prefix, int number) {
        return prefix + number;
    }
}
