/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, client-sdk), which needs
 * Android native code and the Azure Speech service: only the members the app calls.
 * Keeps the subscription and the properties set on it.
 */
package com.microsoft.cognitiveservices.speech;

import java.util.HashMap;
import java.util.Map;

public class SpeechConfig implements AutoCloseable {
    private final Map<String, String> properties = new HashMap<>();

    private SpeechConfig(String key, String region) {
        properties.put(PropertyId.SpeechServiceConnection_Key.name(), key);
        properties.put(PropertyId.SpeechServiceConnection_Region.name(), region);
    }

    /** Like the SDK, refuses a missing key or region. */
    public static SpeechConfig fromSubscription(String subscriptionKey, String region) {
        if (subscriptionKey == null || subscriptionKey.trim().isEmpty()) {
            throw new IllegalArgumentException("subscriptionKey cannot be null or empty");
        }
        if (region == null || region.trim().isEmpty()) {
            throw new IllegalArgumentException("region cannot be null or empty");
        }
        return new SpeechConfig(subscriptionKey, region);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public void setProperty(PropertyId id, String value) {
        properties.put(id.name(), value);
    }

    public String getProperty(PropertyId id) {
        return properties.get(id.name());
    }

    @Override
    public void close() {
    }
}
