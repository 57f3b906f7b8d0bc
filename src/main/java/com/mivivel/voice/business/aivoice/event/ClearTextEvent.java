package com.mivivel.voice.business.aivoice.event;

/**
 * Asks the text to speech screen to clear its input.
 */
public class ClearTextEvent {
    private String type;

    public ClearTextEvent(String type) {
        this.type = type;
    }
}
