/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid / com.bun.supplier, a vendor aar with native code
 * and device vendor services): receives the answer of MdidSdkHelper.InitSdk.
 */
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
