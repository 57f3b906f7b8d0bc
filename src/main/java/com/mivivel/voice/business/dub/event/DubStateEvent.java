/*
 * Holds a dub state code and, through its second constructor, an output path; only the state has a
 * getter.
 */
package com.mivivel.voice.business.dub.event;

/**
 * Carries a dub state: 0 idle, 1 done, 2 generating, 3 failed.
 */
public class DubStateEvent {
    private int state;
    private String outputPath;

    public DubStateEvent(int state) {
        this.state = state;
    }

    public DubStateEvent(int state, String outputPath) {
        this.state = state;
        this.outputPath = outputPath;
    }

    public int getState() {
        return state;
    }
}
