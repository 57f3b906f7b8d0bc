package com.mivivel.voice.business.ringtone.domain;

/**
 * 设铃声流程的并发门闸。
 *
 * <h2>规则</h2>
 * <ul>
 *     <li>{@code hasInFlightFlag == false}：放行；</li>
 *     <li>{@code hasInFlightFlag == true} 且当前流程已运行达到 {@link #STALE_FLOW_MS}：视为原流程已失效，
 *         放行新流程；</li>
 *     <li>{@code hasInFlightFlag == true} 且未达到 60 秒：拒绝新流程。</li>
 * </ul>
 */
public final class SetRingtoneFlowGate {

    /** 单次流程的最大预期时长（达到即视为失效，放行新流程）。 */
    public static final long STALE_FLOW_MS = 60_000L;

    private SetRingtoneFlowGate() {
    }

    /**
     * @param hasInFlightFlag 当前是否有流程在跑
     * @param inFlightStartedAt 该流程开始的时刻；
     *                          {@code hasInFlightFlag == false} 时此参数忽略
     * @param nowRealtimeMs     当前时刻
     * @return 是否应该放行（true）/ 拒绝（false）
     */
    public static boolean shouldStart(boolean hasInFlightFlag,
                                      long inFlightStartedAt,
                                      long nowRealtimeMs) {
        if (!hasInFlightFlag) return true;
        // Both times must come from the same clock. Exactly 60 000 ms elapsed already counts as
        // stale. If now is earlier than the start, the difference is negative and the new flow is
        // refused.
        return nowRealtimeMs - inFlightStartedAt >= STALE_FLOW_MS;
    }
}
