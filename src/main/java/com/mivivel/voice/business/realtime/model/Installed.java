/*
 * Nests a callback that reports either updated AppData or a failed package name.
 */
package com.mivivel.voice.business.realtime.model;

public class Installed {

    public interface UpdateListener {
        void update(AppData data);

        void fail(String packageName);
    }
}
