/*
 * An empty class with no fields or methods; an instance carries nothing beyond its type.
 */
package com.mivivel.voice.business.mine.event;

public class RefreshVoiceEvent {
}
