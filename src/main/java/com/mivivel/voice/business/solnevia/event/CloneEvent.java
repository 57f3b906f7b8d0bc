/*
 * Carries one integer clone state; getCloneState and getStatus both return that same value.
 */
package com.mivivel.voice.business.solnevia.event;

public class CloneEvent {
    private int state;

    public CloneEvent(int state) {
        this.state = state;
    }

    public int getCloneState() {
        return state;
    }

    public int getStatus() {
        return state;
    }
}
