package com.mivivel.voice.business.aivoice.event;

/**
 * Posted when a purchase succeeds or a refresh finds the user VIP; the type is a code the poster
 * passes.
 */
public class RechargeSuccessEvent {
    private String type;

    public RechargeSuccessEvent(String type) {
        this.type = type;
    }
}
