/*
 * Holds three private tables of package names, display names and drawable resources, plus a
 * bitness check that returns true for any model string.
 */
package com.mivivel.voice.business.realtime.util;

import com.mivivel.voice.R;

public class RealTimeUtils {
    /**
     * The three arrays line up by index, so entry i of each describes the same app.
     */
    private static final String[] preInstallAppPkgName = new String[]{
            "com.discord",
            "us.zoom.videomeetings",
            "com.whatsapp",
            "com.facebook.orca"};

    private static final String[] preInstallAppName = new String[]{
            "Discord",
            "Zoom",
            "WhatsApp",
            "Messenger"};

    private static final int[] preInstallAppIcon = new int[]{
            R.drawable.ic_app_qq,
            R.drawable.ic_app_mm,
            R.drawable.ic_app_momo,
            R.drawable.ic_app_ksong};


    public static boolean is64Bit(String model) {
        return true;
    }
}
