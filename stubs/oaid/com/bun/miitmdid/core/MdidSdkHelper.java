/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid, a vendor aar with native code and device vendor
 * services): no vendor id service exists here, so every device answers "not supported", with no id.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {

    /** The SDK's code for a device whose vendor offers no id service. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
