/*
 * Events passed to the controller's applyEvent; PetVoiceStateMachine maps each one, with the
 * current state, to the next state.
 */
package com.mivivel.voice.business.pet.voice;

/**
 * 语音生命周期事件, 由 {@link PetVoiceStateMachine} 驱动状态转换。
 */
public enum PetVoiceEvent {
    PRESS,
    CANCEL,
    SUBMIT_BLOCKED,
    SUBMIT_ORIGIN,
    SUBMIT_GENERATE,
    GEN_DONE_PLAY,
    GEN_DONE_PENDING,
    GEN_FAIL,
    FINALIZE_FAIL,
    PLAY_DONE,
    PENDING_PLAY,
    REPLAY_START,
    REPLAY_DONE
}
