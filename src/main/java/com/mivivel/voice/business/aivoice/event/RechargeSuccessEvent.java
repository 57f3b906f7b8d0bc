package com.mivivel.voice.business.aivoice.event;

/**
 * Posted after a successful purchase; the type names the page that made it.
 */
public class RechargeSuccessEvent {
    private String type;

    public RechargeSuccessEvent(String type) {
        this.type = type;
    }
}
