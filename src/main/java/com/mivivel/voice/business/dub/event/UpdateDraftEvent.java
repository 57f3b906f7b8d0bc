package com.mivivel.voice.business.dub.event;

/**
 * Has no fields; the draft list reloads on its type alone.
 */
public class UpdateDraftEvent {
}
