/*
 * Reads and writes typed values in one private preferences file named by FILE. It always goes
 * through the application context, so every caller reaches the same store. Writes use apply, which
 * updates the in-memory values at once and writes to disk in the background. Objects take a
 * separate route through ObjectSpCache, keyed by the same file name.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivivel.voice.utils.ObjectSpCache;

/**
 * Values kept in the app's "sp_util" preferences, keyed by name; objects are stored serialized.
 */
public class SpUtil {

    private static final String FILE = "sp_util";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /** Stores a String, Boolean, Integer, Long or Float under its own type; anything else as text. */
    public static void put(Context context, String key, Object value) {
        // The checks run from Boolean to Float, so any other type falls to the last branch,
        // including String itself. A Double 2.5, for example, is stored as the text "2.5". A null
        // value goes to putString with null, which the preferences editor treats as removing the
        // key.
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    /**
     * Unlike the other getters this one takes no default argument, so a missing key reads as 0.
     */
    public static long getLong(Context context, String key) {
        return sp(context).getLong(key, 0L);
    }

    public static void saveObject(Context context, String key, Object value) {
        ObjectSpCache.getInstance(FILE).putObject(key, value);
    }

    public static Object readObject(Context context, String key) {
        return ObjectSpCache.getInstance(FILE).getObject(key);
    }
}
