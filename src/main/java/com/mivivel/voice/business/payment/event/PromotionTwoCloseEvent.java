package com.mivivel.voice.business.payment.event;

/**
 * Posted when the second promotion page closes.
 */
public class PromotionTwoCloseEvent {
}
