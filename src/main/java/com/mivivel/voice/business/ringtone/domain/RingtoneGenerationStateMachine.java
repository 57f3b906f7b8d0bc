package com.mivivel.voice.business.ringtone.domain;

/**
 * 铃声生成的状态机（纯函数实现，无 Android 依赖）。
 *
 * <h2>转换</h2>
 * <pre>
 * IDLE          --SUBMIT-->         GENERATING
 * GENERATING    --SUCCESS-->        SUCCESS_SHOWN
 * GENERATING    --FAIL-->           FAIL_SHOWN
 * FAIL_SHOWN    --FAIL_PAGE_BACK--> IDLE
 * SUCCESS_SHOWN --RESULT_CONSUME--> IDLE
 * </pre>
 * <p>其他事件不改变状态；状态为空时视为 IDLE。</p>
 */
public final class RingtoneGenerationStateMachine {

    private RingtoneGenerationStateMachine() {
    }

    public enum State {
        IDLE,           // 空闲
        GENERATING,     // 生成中
        FAIL_SHOWN,     // 失败已展示
        SUCCESS_SHOWN   // 成功结果已展示
    }

    public enum Event {
        SUBMIT,           // 提交新生成单（仅 IDLE 时生效）
        SUCCESS,          // 生成成功
        FAIL,             // 生成失败
        FAIL_PAGE_BACK,   // 从失败页返回
        RESULT_CONSUME    // 结果已被消费
    }

    /**
     * A null state becomes IDLE whatever the event is. A null event keeps the current state.
     * Events not listed for a state leave it unchanged, so a late SUCCESS while in FAIL_SHOWN does
     * nothing, and SUBMIT while GENERATING starts nothing new.
     */
    public static State transition(State from, Event event) {
        if (from == null || event == null) {
            return from == null ? State.IDLE : from;
        }
        switch (from) {
            case IDLE:
                return (event == Event.SUBMIT) ? State.GENERATING : State.IDLE;
            case GENERATING:
                if (event == Event.SUCCESS) return State.SUCCESS_SHOWN;
                if (event == Event.FAIL) return State.FAIL_SHOWN;
                return State.GENERATING;
            case FAIL_SHOWN:
                return (event == Event.FAIL_PAGE_BACK) ? State.IDLE : State.FAIL_SHOWN;
            case SUCCESS_SHOWN:
                return (event == Event.RESULT_CONSUME) ? State.IDLE : State.SUCCESS_SHOWN;
        }
        // Reached only by a State constant that has no case above; such a state is kept.
        return from;
    }
}
