/*
 * Declares an empty final class with no fields or methods.
 */
package com.mivivel.voice.business.mine.purchasevip;

public final class PurchaseVipHelper {
}
