/*
 * Builds TLS socket factories and returns each one with the X509 trust manager it was set up with.
 * createSslContext combines optional client key managers from a BKS key store with one source of
 * trust, preferring a caller's trust manager, then X.509 certificate streams, then the platform's
 * default store. loadKeyManagers and loadTrustManagers log failures and return null instead of
 * throwing, while a missing platform algorithm becomes an AssertionError. The shared
 * hostnameVerifier and trustAllManager fields both hand every check to the platform defaults.
 */
package net.ralmero;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import logging.Logger;

public class SslUtils {
    /**
     * Returns exactly what the platform's default HTTPS hostname verifier decides.
     */
    public static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override // javax.net.ssl.HostnameVerifier
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
    /**
     * Each method looks up the platform trust manager again and delegates to it, so checks behave
     * as with default trust and throw CertificateException on rejection.
     */
    public static X509TrustManager trustAllManager = new X509TrustManager() {
        @Override // javax.net.ssl.X509TrustManager
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager().checkClientTrusted(chain, authType);
        }

        @Override // javax.net.ssl.X509TrustManager
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager().checkServerTrusted(chain, authType);
        }

        @Override // javax.net.ssl.X509TrustManager
        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager().getAcceptedIssuers();
        }
    };

    /**
     * A default TrustManagerFactory algorithm is expected to exist, so its absence is raised as an
     * AssertionError rather than a checked exception.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            return platformTrustManager();
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Holds the socket factory together with the trust manager its SSLContext was set up with, so
     * callers can use the two as a matching pair.
     */
    public static class SslSettings {
        public SSLSocketFactory socketFactory;

        public X509TrustManager trustManager;
    }

    /**
     * Returns the first X509TrustManager in array order, or null when the array has none.
     */
    public static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    /**
     * Passes no key store, no password and an empty certificate array, so the result has no client
     * keys and trusts the platform's default store.
     */
    public static SslSettings createDefaultContext() {
        return createSslContext(null, null, null, new InputStream[0]);
    }

    /**
     * Key managers stay null unless a key store stream and a password are both given and load, and
     * SSLContext.init treats null key managers as the default. A non-null trustManager argument is
     * used as is, while the certificate streams are still read and closed but otherwise ignored.
     */
    public static SslSettings createSslContext(X509TrustManager trustManager, InputStream keyStoreStream, String password, InputStream... certificateStreams) {
        SslSettings sslSettings = new SslSettings();
        try {
            KeyManager[] keyManagers = loadKeyManagers(keyStoreStream, password);
            // Null here covers both no certificates and a failed load; a failed load yields no
            // context instead of the platform trust store.
            TrustManager[] trustManagers = loadTrustManagers(certificateStreams);
            if (trustManager == null) {
                if (trustManagers == null && certificateStreams != null && certificateStreams.length > 0) {
                    return null;
                }
                // Without a given manager or certificates, the platform's trust store is used
                trustManager = trustManagers != null ? findX509TrustManager(trustManagers) : platformTrustManager();
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom makes the context use the default source of randomness.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            sslSettings.socketFactory = sslContext.getSocketFactory();
            sslSettings.trustManager = trustManager;
            return sslSettings;
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Setting up the factory with a null KeyStore loads the platform's default CA certificates.
     */
    private static X509TrustManager platformTrustManager() throws NoSuchAlgorithmException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            trustManagerFactory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
        return findX509TrustManager(trustManagerFactory.getTrustManagers());
    }

    /**
     * Returns null after logging when either argument is null or loading fails for any reason. The
     * store must be in BKS format, and the same password unlocks both the store and its keys.
     */
    public static KeyManager[] loadKeyManagers(InputStream keyStoreStream, String password) {
        if (keyStoreStream == null || password == null) {
            return null;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(keyStoreStream, password.toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, password.toCharArray());
            return keyManagerFactory.getKeyManagers();
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Builds trust managers that trust exactly the given certificates, parsing each stream as one
     * X.509 certificate into a new in-memory key store. Returns null for a null or empty array.
     */
    public static TrustManager[] loadTrustManagers(InputStream... certificateStreams) {
        if (certificateStreams == null || certificateStreams.length <= 0) {
            return null;
        }
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty key store to fill.
            keyStore.load(null);
            int index = 0;
            for (InputStream certificateStream : certificateStreams) {
                // Each alias is the stream's position, so three streams become entries "0", "1"
                // and "2".
                keyStore.setCertificateEntry(Integer.toString(index), certificateFactory.generateCertificate(certificateStream));
                int nextIndex = index + 1;
                // Each stream is closed once parsed. If parsing throws, all streams are closed and
                // the whole method returns null.
                if (certificateStream != null) {
                    try {
                        certificateStream.close();
                    } catch (IOException e) {
                        Logger.logException(e);
                    }
                }
                index = nextIndex;
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The factory is set up with only these certificates, so the platform store is not
            // consulted.
            trustManagerFactory.init(keyStore);
            return trustManagerFactory.getTrustManagers();
        } catch (Exception e) {
            Logger.logException(e);
            // Streams that were already parsed and closed are closed again here along with the
            // rest. A failure to close is logged and does not stop the loop.
            for (InputStream stream : certificateStreams) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException closeException) {
                        Logger.logException(closeException);
                    }
                }
            }
            return null;
        }
    }
}
