/*
 * Wraps a newly created self-made package as an event payload; the constructor keeps the given
 * item and the getter returns that same reference.
 */
package com.mivivel.voice.business.selfmade.event;

import com.mivivel.voice.business.selfmade.bean.SelfMadeItem;

public class SelfMadeItemCreateEvent {
    private SelfMadeItem selfMadeItem;

    public SelfMadeItemCreateEvent(SelfMadeItem selfMadeItem) {

        this.selfMadeItem = selfMadeItem;
    }

    public SelfMadeItem getSelfMadeItem() {
        return selfMadeItem;
    }

}
