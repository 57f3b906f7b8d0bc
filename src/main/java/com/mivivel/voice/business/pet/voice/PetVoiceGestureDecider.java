package com.mivivel.voice.business.pet.voice;

import java.util.Locale;

/**
 * 长按录音手势判定：
 *   - 按住时长 ≥1s 才能提交；<1s 不提交
 *   - 手指滑出录音模块则取消
 * 另提供进度条比例（上限 20s）与时长文案 "x.xs"。时长精度：毫秒。
 */
public final class PetVoiceGestureDecider {
    private PetVoiceGestureDecider() {}

    /** 长按录音松手后的手势判定结果。 */
    public enum GestureOutcome {
        /** 合法：时长 ≥1s 且手还在模块内 → 提交生成。 */
        SUBMIT,
        /** 违规：手指滑出录音模块 → 取消。 */
        CANCEL_DRAG_OUT,
        /** 短于 1s 按住 → 不提交。 */
        CANCEL_SHORT_TAP
    }

    /** 长按录音最短 1s。 */
    public static final long MIN_PRESS_MS = 1000L;
    /** 长按录音上限 20s。 */
    public static final long MAX_RECORD_MS = 20_000L;

    /** 判定松手后是否提交。纯函数。 */
    public static GestureOutcome decide(long pressDurationMs, boolean fingerInsideModule) {
        // Drag-out is checked first, so a short press that also slid out reports CANCEL_DRAG_OUT.
        if (!fingerInsideModule) return GestureOutcome.CANCEL_DRAG_OUT;
        if (pressDurationMs < MIN_PRESS_MS) return GestureOutcome.CANCEL_SHORT_TAP;
        return GestureOutcome.SUBMIT;
    }

    /** 进度条百分比 0~1，封顶 20s。纯函数。 */
    public static float progressFraction(long recordDurationMs) {
        // Clamped to 0..1. For example, 5000ms gives 0.25, and anything at or beyond 20000ms gives
        // 1.
        if (recordDurationMs <= 0) return 0f;
        if (recordDurationMs >= MAX_RECORD_MS) return 1f;
        return recordDurationMs / (float) MAX_RECORD_MS;
    }

    /** 时长文案 "x.xs"。纯函数。 */
    public static String secondsLabel(long durationMs) {
        // Locale.US keeps the decimal point a dot in every locale. For example, 1500 gives "1.5s"
        // and 1049 gives "1.0s".
        return String.format(Locale.US, "%.1fs", durationMs / 1000f);
    }

}
