package com.mivivel.voice.business.pet.voice;

/**
 * 判定提交音频后的业务分支：
 * [音频本体(ORIGIN_DIRECT) / 会员生成(MEMBER_GENERATE) / 拦截(BLOCKED_LAYER)]。
 *
 * - 原声域 → ORIGIN_DIRECT
 * - 非原声域且会员放行 → MEMBER_GENERATE
 * - 其余 → BLOCKED_LAYER
 */
public final class PetVoiceJudgmentPolicy {
    private PetVoiceJudgmentPolicy() {}

    public enum SubmitVerdict { ORIGIN_DIRECT, MEMBER_GENERATE, BLOCKED_LAYER }

    /**
     * @param memberAllowed 是否会员放行
     * @param isOriginDomain 是否原声域
     */
    public static SubmitVerdict verdict(boolean memberAllowed, boolean isOriginDomain) {
        // Origin domain wins before membership is checked, so members also get ORIGIN_DIRECT
        // there.
        if (isOriginDomain) {
            return SubmitVerdict.ORIGIN_DIRECT;
        }
        if (memberAllowed) {
            return SubmitVerdict.MEMBER_GENERATE;
        }
        return SubmitVerdict.BLOCKED_LAYER;
    }
}
