/*
 * Maps rows of a mixed list to ad slots and voice items, with one ad row after every three voice
 * rows.
 */
package com.mivivel.voice.business.ixrilio.detail;

/**
 * 语音包详情页信息流广告位与语音包列表项之间的映射关系。
 * <p>
 * 广告位每 {@link #SLOT_PERIOD} 个位置插入一次，剩余空间不满 {@link #SLOT_PERIOD} 个位置时，
 * 避免在列表尾部额外留下一个空位。
 */
final class IxmeLinDetailAdSlotLayout {

    private static final int SLOT_PERIOD = 4;
    private static final int ROWS_PER_SLOT = SLOT_PERIOD - 1;

    private IxmeLinDetailAdSlotLayout() { }

    public static int slotCount(int voiceCount) {
        return voiceCount / ROWS_PER_SLOT;
    }

    public static boolean isAdSlot(int position, int voiceCount) {
        int itemIndex = position + 1;
        // With 7 voices, slotCount is 2, so positions 3 and 7 are ads and position 11 is not.
        return itemIndex % SLOT_PERIOD == 0 && itemIndex / SLOT_PERIOD <= slotCount(voiceCount);
    }

    public static int slotIndexFor(int position) {
        return (position + 1) / SLOT_PERIOD - 1;
    }

    public static int voiceIndexFor(int position, int voiceCount) {
        // Gives correct results only for positions that are not ad slots. With 7 voices, position
        // 8 minus 2 earlier ads gives voice index 6.
        int slotsBeforePosition = Math.min(position / SLOT_PERIOD, slotCount(voiceCount));
        return position - slotsBeforePosition;
    }
}
