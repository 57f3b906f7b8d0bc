package com.mivivel.voice.business.payment.event;

/**
 * Posted when the first promotion page closes.
 */
public class PromotionOneCloseEvent {
}
