/*
 * Empty marker event, posted on EventBus after a clone's title and image update succeeds.
 */
package com.mivivel.voice.business.solnevia.event;

public class CloneUpdateEvent {
}
