package com.mivivel.voice;

import com.mivivel.voice.utils.ObjectSpCache;

/**
 * The app as each test starts it (robolectric.properties): the app's one preferences cache is
 * static, so it is unbound first, or it would keep the previous test's application and its user.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        ObjectSpCache.instance.sharedPrefs = null;
        super.onCreate();
    }
}
