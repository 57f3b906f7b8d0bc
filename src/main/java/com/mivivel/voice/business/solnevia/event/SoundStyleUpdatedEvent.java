package com.mivivel.voice.business.solnevia.event;

/**
 * Posted after a sound style image was uploaded; carries no data.
 */
public class SoundStyleUpdatedEvent {
}
