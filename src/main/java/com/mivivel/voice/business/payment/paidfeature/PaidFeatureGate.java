/*
 * Picks the paywall destination for a feature entry point from a config list. decide first looks
 * for a config whose featureFrom lists the feature exactly, then for one that lists "all". It then
 * maps that config's featureTo through targetOf. Every path returns a Decision, with the default
 * member page and showTime 0 when nothing matches or the target string is unknown. The class keeps
 * no state.
 */
package com.mivivel.voice.business.payment.paidfeature;

import java.util.List;

/**
 *
 * Decision decide(List<PaidFeatureConfig> configs, String featureFrom)
 * 该方法依照以下流程运行：
 * 根据传入的当前功能模块，匹配特定的配置
 * 如果当前功能模块无匹配配置，则匹配通用配置（"all"）
 * 然后依据匹配到的配置，确定最终的展示结果，包括展示页面（featureTo）与展示时间（showTime）
 * 该类包含判定结果 {@link Decision}、配置项 {@link PaidFeatureConfig}、目标枚举{@link PaidFeatureTarget}。
 *
 */
public final class PaidFeatureGate {

    /**
     * These are the feature names callers pass to decide and featureFrom entries list. The TARGET_
     * strings are the only featureTo values targetOf accepts.
     */
    public static final String FEATURE_HOME = "首页";
    public static final String FEATURE_EFFECTS = "音效";
    public static final String FEATURE_RINGTONE = "铃声";
    public static final String FEATURE_VIDEO = "视频";
    public static final String FEATURE_TOOLS = "工具";
    public static final String FEATURE_ALL = "all";
    public static final String TARGET_MEMBER_DEFAULT = "会员页-默认";
    public static final String TARGET_ACTIVITY_DEFAULT = "会员活动页-默认";
    public static final String TARGET_MEMBER_JAPAN = "会员页-日本";
    public static final String TARGET_ACTIVITY_JAPAN = "会员活动页-日本";
    private PaidFeatureGate() {
    }

    public enum PaidFeatureTarget {
        MEMBER_DEFAULT,
        MEMBER_JAPAN,
        ACTIVITY_DEFAULT,
        ACTIVITY_JAPAN
    }

    private static final String FEATURE_FROM_SEPARATOR = ",";

    /**
     * Holds the immutable result of decide. featureFrom is null only when no config matched.
     */
    public static final class Decision {
        private final PaidFeatureTarget target;
        private final int showTime;
        private final String featureFrom;
        private final String featureTo;

        public Decision(PaidFeatureTarget target, int showTime, String featureFrom, String featureTo) {
            this.target = target;
            this.showTime = showTime;
            this.featureFrom = featureFrom;
            this.featureTo = featureTo;
        }

        public String getFeatureFrom() {
            return featureFrom;
        }

        public String getFeatureTo() {
            return featureTo;
        }

        public int getShowTime() {
            return showTime;
        }

        public PaidFeatureTarget getTarget() {
            return target;
        }
    }

    /**
     * 遍历 List<PaidFeatureConfig>，依据各 featureFrom 使用 String.split(",") 
     * 拆分后仅做显式 trim，若存在完全相等的匹配项，则采用该条配置。
     * 存在多条匹配时取首个；无精确功能位匹配则回退至 "all"；均未命中时采用兜底策略。
     */
    public static Decision decide(List<PaidFeatureConfig> configs, String featureFrom) {
        // The whole list is searched for an exact name before any "all" is considered, so an exact
        // entry later in the list wins over an earlier "all" entry. A null feature can match only
        // through "all".
        PaidFeatureConfig hit = firstMatch(configs, featureFrom, false);
        if (hit == null) {
            hit = firstMatch(configs, featureFrom, true);
        }
        if (hit == null) {
            return new Decision(PaidFeatureTarget.MEMBER_DEFAULT, 0, null, null);
        }
        PaidFeatureTarget target = targetOf(hit.getFeatureTo());
        if (target == null) {
            return new Decision(PaidFeatureTarget.MEMBER_DEFAULT, 0, hit.getFeatureFrom(), hit.getFeatureTo());
        }

        // Example: for feature "音效" and a config with featureFrom "首页, 音效", featureTo "会员活动页-日本"
        // and showTime 5, the first pass matches the trimmed " 音效". The target becomes
        // ACTIVITY_JAPAN and showTime stays 5. A member target would report 0, and -3 would become
        // 0.
        int showTime = 0;
        if (target == PaidFeatureTarget.ACTIVITY_DEFAULT || target == PaidFeatureTarget.ACTIVITY_JAPAN) {
            showTime = Math.max(0, hit.getShowTime());
        }
        return new Decision(target, showTime, hit.getFeatureFrom(), hit.getFeatureTo());
    }

    private static PaidFeatureConfig firstMatch(List<PaidFeatureConfig> configs, String feature, boolean allWildcard) {
        if (configs == null || configs.isEmpty()) {
            return null;
        }
        for (PaidFeatureConfig config : configs) {
            if (config == null) {
                continue;
            }
            String raw = config.getFeatureFrom();
            if (raw == null) {
                continue;
            }
            // Pieces are trimmed and blank ones skipped, so "首页,, 音效 " yields 首页 and 音效. Matching
            // uses exact, case-sensitive equality.
            for (String part : raw.split(FEATURE_FROM_SEPARATOR)) {
                String token = part.trim();
                if (token.isEmpty()) {
                    continue;
                }
                if (allWildcard ? FEATURE_ALL.equals(token) : token.equals(feature)) {
                    return config;
                }
            }
        }
        return null;
    }

    /** featureTo 目标字符串映射到枚举；未识别返回 null（兜底转会员默认页）。 */
    public static PaidFeatureTarget targetOf(String featureTo) {
        // Uses exact string comparison; null or any other text returns null.
        if (TARGET_MEMBER_DEFAULT.equals(featureTo)) {
            return PaidFeatureTarget.MEMBER_DEFAULT;
        } else if (TARGET_MEMBER_JAPAN.equals(featureTo)) {
            return PaidFeatureTarget.MEMBER_JAPAN;
        } else if (TARGET_ACTIVITY_DEFAULT.equals(featureTo)) {
            return PaidFeatureTarget.ACTIVITY_DEFAULT;
        } else if (TARGET_ACTIVITY_JAPAN.equals(featureTo)) {
            return PaidFeatureTarget.ACTIVITY_JAPAN;
        }
        return null;
    }
}
