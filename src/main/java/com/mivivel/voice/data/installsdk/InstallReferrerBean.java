/*
 * Carries install-referrer values taken from the Play install referrer API, with setters that
 * return the bean itself so several values can be set in one chained expression. The click-ID
 * getters do not simply return their fields. Each one parses installReferrer as a URI and reads
 * its own query parameter. It falls back to the stored field only when installReferrer is null or
 * the parsing throws. Timestamps and the instant flag are plain stored values.
 */
package com.mivivel.voice.data.installsdk;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;

public class InstallReferrerBean implements Serializable {
    /**
     * The referrer string.
     */
    private String installReferrer;
    /**
     * Seconds values are copied as given. A bean built before any details exist keeps them at 0,
     * and keeps the instant flag at false.
     */
    private long referrerClickTimestampSeconds;
    private long installBeginTimestampSeconds;
    private long referrerClickTimestampServerSeconds;
    private long installBeginTimestampServerSeconds;
    private boolean googlePlayInstantParam;
    private String installVersion;
    private String gclid;
    private String gbraid;

    public String getGbraid() {
        if (installReferrer != null) {
            // Uri.getQueryParameter throws for opaque URIs, such as a string with a scheme but no
            // slash after it. The catch then lets control fall through to the stored field.
            try {
                String gbraid = Uri.parse(installReferrer).getQueryParameter("gbraid");
                if (TextUtils.isEmpty(gbraid)) {
                    return "";
                } else {
                    return gbraid;
                }
            } catch (Exception e) {

            }
        }
        // Reached only when installReferrer is null or parsing threw, so the result here can be
        // null.
        return gbraid;
    }

    public String getGclid() {
        // Follows the same rules as getGbraid but reads the gclid query parameter, so a non-null
        // referrer without gclid yields an empty string.
        if (installReferrer != null) {
            try {
                String gclid = Uri.parse(installReferrer).getQueryParameter("gclid");
                if (TextUtils.isEmpty(gclid)) {
                    return "";
                } else {
                    return gclid;
                }
            } catch (Exception e) {

            }
        }
        return gclid;
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginTimestampSeconds;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return installBeginTimestampServerSeconds;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public String getInstallVersion() {
        return installVersion;
    }

    public long getReferrerClickTimestampSeconds() {
        return referrerClickTimestampSeconds;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return referrerClickTimestampServerSeconds;
    }

    public boolean isGooglePlayInstantParam() {
        return googlePlayInstantParam;
    }

    public InstallReferrerBean setGooglePlayInstantParam(boolean googlePlayInstantParam) {
        this.googlePlayInstantParam = googlePlayInstantParam;
        return this;
    }

    public InstallReferrerBean setInstallBeginTimestampSeconds(long installBeginTimestampSeconds) {
        this.installBeginTimestampSeconds = installBeginTimestampSeconds;
        return this;
    }

    public InstallReferrerBean setInstallBeginTimestampServerSeconds(long installBeginTimestampServerSeconds) {
        this.installBeginTimestampServerSeconds = installBeginTimestampServerSeconds;
        return this;
    }

    public InstallReferrerBean setInstallReferrer(String installReferrer) {
        this.installReferrer = installReferrer;
        return this;
    }

    public InstallReferrerBean setInstallVersion(String installVersion) {
        this.installVersion = installVersion;
        return this;
    }

    public InstallReferrerBean setReferrerClickTimestampSeconds(long referrerClickTimestampSeconds) {
        this.referrerClickTimestampSeconds = referrerClickTimestampSeconds;
        return this;
    }

    public InstallReferrerBean setReferrerClickTimestampServerSeconds(long referrerClickTimestampServerSeconds) {
        this.referrerClickTimestampServerSeconds = referrerClickTimestampServerSeconds;
        return this;
    }
}
