/*
 * Event object holding one integer state; the square request helper posts 1, 2 or 3.
 */
package com.mivivel.voice.business.message;

public class AiMessageSquareEvent {
    private int state;

    public AiMessageSquareEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
