/*
 * Maps positions in a list where a native ad follows every three ringtones to ad checks, slot
 * indexes and ringtone indexes.
 */
package com.mivivel.voice.business.ringtone;

/**
 * 铃声列表原生广告的混排索引换算。
 */
final class RingtoneAdSlotLayout {

    /** 每 3 条铃声后插入一条原生广告。 */
    private static final int ROWS_PER_SLOT = 3;

    /** 每 4 个位置里第 4 个为广告位。 */
    private static final int SLOT_PERIOD = ROWS_PER_SLOT + 1;

    private RingtoneAdSlotLayout() {
    }

    public static boolean isAdSlot(int position, int ringtoneCount) {
        // Ads sit at positions 3, 7, 11 and so on, capped at one per full group of three; 7
        // ringtones give 2 slots, so 3 and 7 are ads and 11 is not.
        return ((position + 1) % SLOT_PERIOD) == 0
                && ((position + 1) / SLOT_PERIOD) <= slotCount(ringtoneCount);
    }

    public static int slotIndexFor(int position) {
        // Position 3 gives slot 0 and position 7 gives slot 1.
        return ((position + 1) / SLOT_PERIOD) - 1;
    }

    public static int slotCount(int ringtoneCount) {
        return ringtoneCount / ROWS_PER_SLOT;
    }

    public static int ringtoneIndexFor(int position, int ringtoneCount) {
        // Subtracts the ads before this position, capped at slotCount; with 7 ringtones, position
        // 8 gives 8 - min(2, 2) = 6.
        return position - Math.min(position / SLOT_PERIOD, slotCount(ringtoneCount));
    }

    public static int ringtoneIndexFor(int position, int ringtoneCount, boolean hasAds) {
        if (!hasAds) {
            return position;
        }
        return ringtoneIndexFor(position, ringtoneCount);
    }
}
