// Stand-in for the Singular attribution SDK (com.singular.sdk), which the registry does not serve.
// It sends nothing: init and every event are recorded locally (in memory and the log).
package com.singular.sdk;

public interface SDIDAccessorHandler {
    void didSetSdid(String sdid);

    void sdidReceived(String sdid);
}
