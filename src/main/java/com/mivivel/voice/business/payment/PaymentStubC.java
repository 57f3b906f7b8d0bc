package com.mivivel.voice.business.payment;

/**
 * @Description: 支付
 */
public final class PaymentStubC {
}
