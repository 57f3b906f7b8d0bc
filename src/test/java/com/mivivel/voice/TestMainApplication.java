package com.mivivel.voice;

import android.os.Handler;
import android.view.animation.AnimationUtils;

import com.luck.picture.lib.utils.DoubleUtils;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.utils.ClickUtils;
import com.mivivel.voice.utils.ObjectSpCache;
import com.mivivel.voice.utils.VideoPathManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import http.HttpRequest;
import okhttp3.Dispatcher;

/**
 * The app as each test starts it (robolectric.properties): the app's one preferences cache is
 * static, so it is unbound first, or it would keep the previous test's application and its user.
 * So is the video proxy, whose cache lies in the previous app's folder (a video played there would
 * be this app's cached copy).
 * The main thread's animation clock keeps the last time read outside a frame, and frames never
 * report an earlier one: read once at the new test's clock, or animations (a pager's smooth scroll)
 * stand still until this test's clock passes where the previous test's clock stopped.
 * The same holds for the double-tap filters' last tap times (the app's and the media picker's): a
 * later test's clock starts earlier.
 * A new process also has a new event bus, with none of the previous apps' screens subscribed (they
 * would else answer this app's events: old sound boards and member pages refilling the one price
 * cache), and no request of the previous app still under way: the previous test's requests (a
 * login) would else answer into this app, so they are cancelled, left to end, and the answers they
 * posted to the main thread are dropped.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        ObjectSpCache.instance.sharedPrefs = null;
        VideoPathManager.instance = null;
        ClickUtils.lastClickTime = 0;
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        AnimationUtils.currentAnimationTimeMillis();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        endPreviousRequests();
        super.onCreate();
    }

    private static void endPreviousRequests() {
        Dispatcher calls = OkHttpHelp.getHttpClient().dispatcher();
        calls.cancelAll();
        for (int i = 0; i < 250 && calls.runningCallsCount() > 0; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Handler answers = ReflectionHelpers.getStaticField(HttpRequest.class, "mainHandler");
        if (answers != null) {
            answers.removeCallbacksAndMessages(null);
        }
    }
}
