/*
 * Stand-in for the listener interface of the Xiaomi GetApps install-referrer library, an optional
 * dependency of the AppsFlyer SDK that no registry here serves. The JVM (unlike Android) loads this
 * interface when the SDK starts; the SDK itself checks for the referrer client class and skips the
 * referrer when it is absent, which it is.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {

    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
