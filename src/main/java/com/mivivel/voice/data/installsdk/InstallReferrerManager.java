/*
 * Lazily creates one process-wide manager that owns an InstallReferrerClient built from the
 * application context. startConnection connects asynchronously. When the setup callback reports
 * OK, it calls handleRefrerrer, which fetches ReferrerDetails from the client and caches them.
 * getReferrerDetailsWrapper converts whatever is cached into an InstallReferrerBean, and returns
 * an all-default bean until that has happened. So a caller must call startConnection and wait for
 * the callback before the wrapper carries data. After each setup result, the client is ended and
 * replaced by a new unconnected one.
 */
package com.mivivel.voice.data.installsdk;

import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.mivivel.voice.MainApplication;

/**
 * Holds the current InstallReferrerClient and the last ReferrerDetails it returned.
 * Details exist only after startConnection reports OK.
 */
public class InstallReferrerManager {
    private static final String TAG = "InstallReferrerManager";
    /**
     * volatile ensures that a thread which sees a non-null instance also sees the client that the
     * constructor assigned.
     */
    private static volatile InstallReferrerManager instance;
    private InstallReferrerClient referrerClient;
    /**
     * Stays null until a connection reports OK and the fetch succeeds.
     */
    private ReferrerDetails referrerDetails;

    private InstallReferrerManager() {
        referrerClient = InstallReferrerClient.newBuilder(MainApplication.getInstance()).build();
    }

    public static void triggerReferrerHandling(InstallReferrerManager that) {
        that.handleRefrerrer();
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from each building an instance.
     */
    public static InstallReferrerManager getInstance() {
        if (instance == null) {
            synchronized (InstallReferrerManager.class) {
                if (instance == null) {
                    instance = new InstallReferrerManager();
                }
            }
        }
        return instance;
    }

    private void handleRefrerrer() {
        try {
            // If this throws RemoteException, the assignment never happens, so referrerDetails
            // keeps its earlier value, which is null on first use.
            referrerDetails = referrerClient.getInstallReferrer();
            referrerDetails.getInstallReferrer();
            referrerDetails.getReferrerClickTimestampSeconds();
            referrerDetails.getInstallBeginTimestampSeconds();
            referrerDetails.getGooglePlayInstantParam();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh bean on every call. A null referrer or version becomes an empty string, and
     * timestamps are copied unchanged. With no cached details, every bean field stays at its
     * default: null strings, 0 and false.
     */
    public InstallReferrerBean getReferrerDetailsWrapper() {
        InstallReferrerBean bean = new InstallReferrerBean();
        if (referrerDetails != null) {
            bean.setInstallReferrer(referrerDetails.getInstallReferrer() == null ? "" : referrerDetails.getInstallReferrer())
                    .setGooglePlayInstantParam(referrerDetails.getGooglePlayInstantParam())
                    .setInstallVersion(referrerDetails.getInstallVersion() != null ? referrerDetails.getInstallVersion() : "")
                    .setInstallBeginTimestampSeconds(referrerDetails.getInstallBeginTimestampSeconds())
                    .setInstallBeginTimestampServerSeconds(referrerDetails.getInstallBeginTimestampServerSeconds())
                    .setReferrerClickTimestampSeconds(referrerDetails.getReferrerClickTimestampSeconds())
                    .setReferrerClickTimestampServerSeconds(referrerDetails.getReferrerClickTimestampServerSeconds());
        }
        return bean;
    }

    public void startConnection() {
        if (referrerClient != null) {
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // Response codes other than these three are not logged but still reach the
                    // teardown below the switch.
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            // Connection established.
                            Log.e(getTag(), "InstallReferrerResponse.OK");
                            // Runs before endConnection below, while the client is still
                            // connected, so the details can still be read.
                            triggerReferrerHandling(InstallReferrerManager.this);
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app.
                            Log.e(getTag(), "FEATURE_NOT_SUPPORTED");
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established.
                            Log.e(getTag(), "SERVICE_UNAVAILABLE");
                            break;
                    }
                    // Every setup result ends this client and swaps in a new one, so a later
                    // startConnection begins from an unconnected client. Details already cached
                    // remain available to getReferrerDetailsWrapper.
                    referrerClient.endConnection();
                    referrerClient = InstallReferrerClient.newBuilder(MainApplication.getInstance()).build();
                }

                // Disconnects are ignored, and nothing reconnects.
                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        }
    }
}
