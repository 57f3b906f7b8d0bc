/*
 * Detects an OPPO ROM by checking whether the build-property key exists, treating a read failure
 * as false.
 */
package com.mivivel.voice.utils;

import java.io.IOException;

public class RomUtils {
    public static boolean isOppoRom() {
        boolean isOppo = false;
        try {
            // Only the presence of the property matters; its value is not examined.
            String name = BuildPropReader.create().getProperty("ro.build.version.opporom", null);
            if (name != null) {
                isOppo = true;
            }
        } catch (IOException e) {
        }
        return isOppo;
    }
}
