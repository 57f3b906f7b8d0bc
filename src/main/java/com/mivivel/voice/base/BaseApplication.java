/*
 * Multidex Application that stores itself in a static field in onCreate; getInstance returns null
 * before then.
 */
package com.mivivel.voice.base;

import androidx.multidex.MultiDexApplication;

public class BaseApplication extends MultiDexApplication {

    public static BaseApplication getInstance() {

        return instance;
    }

    public static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
