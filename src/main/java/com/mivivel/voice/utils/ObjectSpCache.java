/*
 * Saves any object in SharedPreferences as a Base64 string of its Java serialization, and reads it
 * back the same way. One shared instance holds one SharedPreferences. getInstance(name) points it
 * at the default preferences when name is empty, or at a private file of that name otherwise, and
 * currentSpName records which one. The instance and the name are static and shared, so each caller
 * should call getInstance with its own name right before get or put.
 */
package com.mivivel.voice.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.net.Helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectSpCache {
    /**
     * Created eagerly. The null checks in getInstance matter only if this public field is set to
     * null from outside.
     */
    public static ObjectSpCache instance = new ObjectSpCache();

    /**
     * null means the instance points at the default preferences, not at a named file.
     */
    public static String currentSpName = null;
    public SharedPreferences sharedPrefs = null;

    public static ObjectSpCache getInstance(String name) {
        if (Helper.isNull(instance)) {
            synchronized (ObjectSpCache.class) {
                if (Helper.isNull(instance)) {
                    instance = new ObjectSpCache();
                }
            }
        }

        // On the first call sharedPrefs is still null, so one of the two branches picks the store.
        // After getInstance("a"), a call to getInstance("b") goes to the else-if and switches to
        // file "b". A later getInstance(null) then compares null with "b" and switches back to the
        // defaults.
        if (Helper.isNull(instance.sharedPrefs)
                || (Helper.isEmpty(name) && Helper.isEmpty(currentSpName))) {
            if (Helper.isEmpty(name)) {
                instance.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
                currentSpName = null;
            } else {
                instance.sharedPrefs = MainApplication.getInstance().getSharedPreferences(name, Activity.MODE_PRIVATE);
                currentSpName = name;
            }
        } else if (!Helper.equalString(name, currentSpName, true)) {
            if (Helper.isEmpty(name)) {
                instance.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
                currentSpName = null;
            } else {
                instance.sharedPrefs = MainApplication.getInstance().getSharedPreferences(name, Activity.MODE_PRIVATE);
                currentSpName = name;
            }
        }
        return instance;
    }

    public Object getObject(String key) {
        Object ret = null;
        // A missing key gives null, and getObject returns null.
        String wordBase64 = sharedPrefs.getString(key, null);
        if (Helper.isNotNull(wordBase64)) {
            // Base64 decoding runs before the try, so only stream and class errors are turned into
            // a null result.
            byte[] base64 = Base64.decode(wordBase64, Base64.DEFAULT);

            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            try {
                ObjectInputStream ois = new ObjectInputStream(bais);
                ret = ois.readObject();

            } catch (Exception e) {
            }
        }
        return ret;
    }

    public void putObject(String key, Object value) {
        SharedPreferences.Editor edit = sharedPrefs.edit();

        // value and everything it references must be Serializable for getObject to read it back.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // If writing fails, the exception is swallowed, and whatever bytes reached baos are
            // still encoded and stored below.
            oos.writeObject(value);
        } catch (Exception e) {
        }
        String content = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        edit.putString(key, content);
        // commit writes to disk synchronously and blocks the caller until the write is done.
        edit.commit();
    }
}
