// Stand-in for the Singular attribution SDK (com.singular.sdk), which the registry does not serve.
// It sends nothing: init and every event are recorded locally (in memory and the log).
package com.singular.sdk;

public class SingularConfig {
    public final String apiKey;
    public final String secret;
    public String customUserId;
    public SDIDAccessorHandler sdidAccessorHandler;
    public SingularDeviceAttributionHandler deviceAttributionHandler;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public SingularConfig withCustomUserId(String customUserId) {
        this.customUserId = customUserId;
        return this;
    }

    public SingularConfig withSdidAccessorHandler(SDIDAccessorHandler handler) {
        this.sdidAccessorHandler = handler;
        return this;
    }

    public SingularConfig withSingularDeviceAttribution(SingularDeviceAttributionHandler handler) {
        this.deviceAttributionHandler = handler;
        return this;
    }
}
