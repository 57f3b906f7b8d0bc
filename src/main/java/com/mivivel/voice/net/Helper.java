/*
 * Static null and emptiness checks; isEmpty treats null and zero-length text alike.
 */
package com.mivivel.voice.net;

import android.text.TextUtils;

/**
 * Null and empty checks.
 */
public class Helper {

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean equalString(String a, String b, boolean ignoreCase) {
        // Two nulls count as equal and one null as unequal: (null, null) gives true, (null, "a")
        // gives false.
        if (a == null || b == null) {
            return a == b;
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }
}
