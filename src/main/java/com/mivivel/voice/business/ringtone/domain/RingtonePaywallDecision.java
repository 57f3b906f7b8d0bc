/*
 * Decides whether a ringtone action may go ahead without VIP or should send the user to VIP.
 */
package com.mivivel.voice.business.ringtone.domain;

/**
 * 铃声相关 VIP 触点的拦截决策（纯函数）。
 */
public final class RingtonePaywallDecision {

    public enum Trigger {
        CREATE_ENTRY,        // 创建入口
        ONE_CLICK_GENERATE,  // 一键生成
        SET_RINGTONE,
        MAKE_SAME,
        MY_VOICE_SHARE,
        MY_VOICE_SET_RINGTONE
    }

    public enum Action {
        ALLOW,
        FAKE_WAITING,
        GO_VIP
    }

    private RingtonePaywallDecision() {
    }

    /**
     * @param allowed 上游已查完的 VIP 权限
     * @param fakeWaitingOn 远端假等待开关；预留参数，当前未参与分支
     */
    public static Action decide(boolean allowed, boolean fakeWaitingOn, Trigger trigger) {
        // Granted access allows every trigger. Without it, only CREATE_ENTRY is allowed: for
        // example, allowed=false with SET_RINGTONE gives GO_VIP.
        if (allowed) {
            return Action.ALLOW;
        }
        // 创建入口直接放行，其余触点需开通 VIP
        if (trigger == Trigger.CREATE_ENTRY) {
            return Action.ALLOW;
        }
        return Action.GO_VIP;
    }
}
