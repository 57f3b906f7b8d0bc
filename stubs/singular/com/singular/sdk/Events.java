// Stand-in for the Singular attribution SDK (com.singular.sdk), which the registry does not serve.
// It sends nothing: init and every event are recorded locally (in memory and the log).
package com.singular.sdk;

/** Standard event names of the SDK that the app sends. */
public enum Events {
    sngCompleteRegistration,
    sngLogin,
    sngSubscribe;
}
