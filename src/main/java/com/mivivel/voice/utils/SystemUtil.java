/*
 * Tells which vendor Android build the device runs. MIUI is judged from the manufacturer name,
 * EMUI and Oppo from build properties read through BuildPropReader, and Flyme by looking up a
 * method through reflection. Each property check creates its own BuildPropReader and answers false
 * when reading throws IOException.
 */
package com.mivivel.voice.utils;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;

public class SystemUtil {

    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private static final String KEY_EMUI_VERSION_CODE = "ro.build.version.emui";
    private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_HW_SYS_VERSION = "ro.confg.hw_systemversion";
    private static final String KEY_OPPO_VERSION_CODD = "ro.build.version.opporom";

    public static boolean isMIUI() {
        String manufacturer = Build.MANUFACTURER;
        // Only the manufacturer is checked: "Xiaomi" lowercases to "xiaomi" and gives true, while
        // other brands give false whatever their ROM.
        if ("xiaomi".equals(manufacturer.toLowerCase())) {
            return true;
        }
        return false;
    }

    public static boolean isEMUI() {
        try {
            BuildPropReader buildProperties = BuildPropReader.create();
            // Any one of the three EMUI keys being present is enough; their values are not
            // inspected.
            return buildProperties.getProperty(KEY_EMUI_VERSION_CODE, null) != null
                    || buildProperties.getProperty(KEY_EMUI_API_LEVEL, null) != null
                    || buildProperties.getProperty(KEY_EMUI_HW_SYS_VERSION, null) != null;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isOppo() {
        try {
            BuildPropReader buildProperties = BuildPropReader.create();
            // Presence of the key alone gives true, whatever its value.
            return buildProperties.getProperty(KEY_OPPO_VERSION_CODD, null) != null;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isFlyme() {
        try {
            // getMethod throws when Build has no public hasSmartBar, so true means the method
            // exists. The null check is always true once getMethod returns.
            Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Every named property must exist: the first missing one gives false, and an empty argument
     * list gives true. Each value is logged before it is checked.
     */
    private static boolean isPropertiesExist(String... pros) {
        try {
            BuildPropReader buildProperties = BuildPropReader.create();
            for (String p : pros) {
                String str = buildProperties.getProperty(p, null);
                Log.d("Unity", "str=" + str);
                if (str == null) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
