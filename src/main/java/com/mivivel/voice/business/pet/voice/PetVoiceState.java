package com.mivivel.voice.business.pet.voice;

/**
 * 录音 UI 状态。
 */
public enum PetVoiceState {
    /** 待机 / 空闲 */
    IDLE,
    /** 录制中 */
    RECORDING,
    /** 变声生成中 */
    PROCESSING,
    /** 播放中 */
    PLAYING,
    /** 生成完成，等待播放 */
    PENDING_REPLAY,
    /** 单条重播 */
    REPLAYING,
    /** 生成/录制失败 */
    FAILED,
}
