/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid, a vendor aar with native code and device vendor
 * services): loading the SDK's native part, which there is none of here.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
