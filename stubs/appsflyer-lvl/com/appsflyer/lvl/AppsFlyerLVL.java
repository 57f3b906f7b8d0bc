/*
 * Stand-in for AppsFlyer's optional license-verification library (com.appsflyer:lvl, not served),
 * which the served AppsFlyer SDK calls on start. It checks the app's licence with Google Play;
 * there is no Play licensing service here, so every check reports a failure.
 */
package com.appsflyer.lvl;

import android.content.Context;

public class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new Exception("no Google Play licensing service"));
    }
}
