/*
 * Holds a fixed lookup table of allowed voice UI state changes keyed by current state and event,
 * built once in a static initializer. next returns the target state or null when the pair is not
 * listed, and the boolean helpers build on next. Callers can test a transition before applying it,
 * without tracking rules themselves.
 */
package com.mivivel.voice.business.pet.voice;

import java.util.EnumMap;
import java.util.Map;

/**
 * 录音 UI 状态转移表：
 * IDLE → RECORDING / REPLAYING / PLAYING；RECORDING → IDLE / PLAYING / PROCESSING / FAILED；
 * PROCESSING → PLAYING / PENDING_REPLAY / FAILED；PLAYING → IDLE / FAILED；PENDING_REPLAY → PLAYING；
 * REPLAYING → IDLE；FAILED → RECORDING。
 */
public final class PetVoiceStateMachine {

    private PetVoiceStateMachine() {
    }

    /**
     * This is an outer EnumMap of per-state EnumMaps, filled once during class initialization. All
     * seven states get a row because each has at least one outgoing event.
     */
    private static final Map<PetVoiceState, Map<PetVoiceEvent, PetVoiceState>> TABLE =
            new EnumMap<>(PetVoiceState.class);

    static {
        put(PetVoiceState.IDLE, PetVoiceEvent.PRESS, PetVoiceState.RECORDING);
        put(PetVoiceState.IDLE, PetVoiceEvent.REPLAY_START, PetVoiceState.REPLAYING);
        put(PetVoiceState.IDLE, PetVoiceEvent.PENDING_PLAY, PetVoiceState.PLAYING);

        put(PetVoiceState.RECORDING, PetVoiceEvent.CANCEL, PetVoiceState.IDLE);
        put(PetVoiceState.RECORDING, PetVoiceEvent.SUBMIT_BLOCKED, PetVoiceState.IDLE);
        put(PetVoiceState.RECORDING, PetVoiceEvent.SUBMIT_ORIGIN, PetVoiceState.PLAYING);
        put(PetVoiceState.RECORDING, PetVoiceEvent.SUBMIT_GENERATE, PetVoiceState.PROCESSING);
        // finalize 失败进入 FAILED
        put(PetVoiceState.RECORDING, PetVoiceEvent.FINALIZE_FAIL, PetVoiceState.FAILED);

        put(PetVoiceState.PROCESSING, PetVoiceEvent.GEN_DONE_PLAY, PetVoiceState.PLAYING);
        put(PetVoiceState.PROCESSING, PetVoiceEvent.GEN_DONE_PENDING, PetVoiceState.PENDING_REPLAY);
        put(PetVoiceState.PROCESSING, PetVoiceEvent.GEN_FAIL, PetVoiceState.FAILED);
        // FINALIZE_FAIL is accepted from RECORDING, PROCESSING and PLAYING, and it leads to FAILED
        // from each of them.
        put(PetVoiceState.PROCESSING, PetVoiceEvent.FINALIZE_FAIL, PetVoiceState.FAILED);

        put(PetVoiceState.PLAYING, PetVoiceEvent.PLAY_DONE, PetVoiceState.IDLE);
        put(PetVoiceState.PLAYING, PetVoiceEvent.FINALIZE_FAIL, PetVoiceState.FAILED);

        put(PetVoiceState.PENDING_REPLAY, PetVoiceEvent.PENDING_PLAY, PetVoiceState.PLAYING);

        put(PetVoiceState.REPLAYING, PetVoiceEvent.REPLAY_DONE, PetVoiceState.IDLE);

        put(PetVoiceState.FAILED, PetVoiceEvent.PRESS, PetVoiceState.RECORDING);
    }

    private static void put(PetVoiceState state, PetVoiceEvent event, PetVoiceState target) {
        // The row for a state is created on its first entry, and a repeated state and event pair
        // overwrites the earlier target.
        TABLE.computeIfAbsent(state, key -> new EnumMap<>(PetVoiceEvent.class)).put(event, target);
    }

    /** 非法转移 → null */
    public static PetVoiceState next(PetVoiceState state, PetVoiceEvent event) {
        // A null result covers both a missing row and an unlisted event. For example,
        // next(PLAYING, PRESS) finds the PLAYING row but no PRESS entry, and returns null.
        Map<PetVoiceEvent, PetVoiceState> row = TABLE.get(state);
        return row == null ? null : row.get(event);
    }

    public static boolean canTransition(PetVoiceState state, PetVoiceEvent event) {
        return next(state, event) != null;
    }

    /** 当前状态是否允许 PRESS */
    public static boolean canPress(PetVoiceState state) {
        // Only IDLE and FAILED list PRESS, so these are the only states where this returns true.
        return canTransition(state, PetVoiceEvent.PRESS);
    }
}
