package com.mivivel.voice;

import android.view.animation.AnimationUtils;

import com.mivivel.voice.utils.ClickUtils;
import com.mivivel.voice.utils.ObjectSpCache;

/**
 * The app as each test starts it (robolectric.properties): the app's one preferences cache is
 * static, so it is unbound first, or it would keep the previous test's application and its user.
 * The main thread's animation clock keeps the last time read outside a frame, and frames never
 * report an earlier one: read once at the new test's clock, or animations (a pager's smooth scroll)
 * stand still until this test's clock passes where the previous test's clock stopped.
 * The same holds for the double-tap filter's last tap time: a later test's clock starts earlier.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        ObjectSpCache.instance.sharedPrefs = null;
        ClickUtils.lastClickTime = 0;
        AnimationUtils.currentAnimationTimeMillis();
        super.onCreate();
    }
}
