/*
 * Immutable value object that pairs an int state code with the RingtoneGenerationManager.Source
 * that produced it. The codes are the constants 0 to 5 declared here, not the
 * RingtoneGenerationStateMachine enum. The extra codes for a ready cover and a failed submit have
 * no counterpart in that enum.
 */
package com.mivivel.voice.business.ringtone.event;

import com.mivivel.voice.business.ringtone.RingtoneGenerationManager;

/**
 * 铃声生成状态变化事件。
 */
public class RingtoneGenerationEvent {

    /** 空闲 */
    public static final int STATE_IDLE = 0;
    /** 生成中 */
    public static final int STATE_GENERATING = 1;
    /** 失败已展示 */
    public static final int STATE_FAIL_SHOWN = 2;
    /** 成功 */
    public static final int STATE_SUCCESS = 3;
    /** 封面已就绪 */
    public static final int STATE_COVER_READY = 4;
    /** 提交失败 */
    public static final int STATE_SUBMIT_FAILED = 5;

    /**
     * Expected to hold one of the STATE_ constants; the constructor does not check the value.
     */
    private final int state;
    private final RingtoneGenerationManager.Source source;

    public RingtoneGenerationEvent(int state, RingtoneGenerationManager.Source source) {
        this.state = state;
        this.source = source;
    }

    public int getState() {
        return state;
    }

    public RingtoneGenerationManager.Source getSource() {
        return source;
    }
}
