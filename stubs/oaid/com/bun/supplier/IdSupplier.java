/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid / com.bun.supplier, a vendor aar with native code
 * and device vendor services): the supplier of the device's advertising ids.
 */
package com.bun.supplier;

public interface IdSupplier {

    boolean isSupported();

    String getOAID();
}
