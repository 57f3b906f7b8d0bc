/*
 * Stand-in for the Umeng common SDK (com.umeng.umsdk:common): the served aar's classes fail the
 * JVM's bytecode verifier, so they cannot run under Robolectric. Init records the app key and
 * channel and the user's consent; nothing is sent anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;
    private static boolean processEvent;
    private static boolean initialized;
    private static boolean policyGranted;
    private static String appKey;
    private static String channel;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setProcessEvent(boolean enabled) {
        processEvent = enabled;
    }

    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        appKey = key;
        channel = channelName;
        initialized = true;
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }
}
