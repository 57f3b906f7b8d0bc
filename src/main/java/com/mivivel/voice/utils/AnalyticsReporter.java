/*
 * Sends analytics events through one shared FirebaseAnalytics object, created from the application
 * context when a reporter is constructed. Callers reach it through getInstance and then call
 * logEvent or setScreenName.
 */
package com.mivivel.voice.utils;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivivel.voice.MainApplication;

public class AnalyticsReporter {

    public static FirebaseAnalytics firebaseAnalytics;
    public static volatile AnalyticsReporter instance;

    public static AnalyticsReporter getInstance() {

        if (instance == null) {
            instance = new AnalyticsReporter();
        }
        return instance;
    }

    public AnalyticsReporter() {

        // The field is static, so each construction replaces the object that every caller logs
        // through.
        firebaseAnalytics = FirebaseAnalytics.getInstance(MainApplication.getAppContext());
    }

    public void logEvent(String event, Bundle params) {
        // A null params becomes an empty Bundle, so events without parameters can pass null.
        if (params == null){
            params = new Bundle();
        }
        Log.e("埋点", "report: "+params );
        firebaseAnalytics.logEvent(event, params);
    }

    public void setScreenName(String name){
        firebaseAnalytics.setUserId(name);
    }
}
