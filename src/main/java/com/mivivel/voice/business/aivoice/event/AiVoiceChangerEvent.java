package com.mivivel.voice.business.aivoice.event;

/**
 * Posted when an AI voice job moves on; the AI voice screens finish on any instance.
 */
public class AiVoiceChangerEvent {
    private String type;

    public AiVoiceChangerEvent(String type) {
        this.type = type;
    }
}
