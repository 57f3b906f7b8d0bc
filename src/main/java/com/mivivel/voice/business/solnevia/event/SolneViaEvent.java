/*
 * Carries one integer state; getSolneViaState, getState and getStatus are three names that all
 * read that same value.
 */
package com.mivivel.voice.business.solnevia.event;

public class SolneViaEvent {

    private int state;

    public SolneViaEvent(int state) {
        this.state = state;
    }

    public int getSolneViaState() {
        return state;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return state;
    }
}
