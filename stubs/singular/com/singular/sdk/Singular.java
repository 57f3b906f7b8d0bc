// Stand-in for the Singular attribution SDK (com.singular.sdk), which the registry does not serve.
// It sends nothing: init and every event are recorded locally (in memory and the log).
package com.singular.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Singular {
    private static final String TAG = "Singular";
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private static SingularConfig config;

    public static boolean init(Context context, SingularConfig singularConfig) {
        config = singularConfig;
        record("init", singularConfig.customUserId);
        return true;
    }

    /** Events are accepted only after init, as the SDK does. */
    public static boolean eventJSON(String name, JSONObject args) {
        if (config == null || name == null) {
            return false;
        }
        record(name, args == null ? "{}" : args.toString());
        return true;
    }

    public static boolean revenue(String currency, double amount, Object purchase, Map<String, Object> attributes) {
        if (config == null) {
            return false;
        }
        record("__iap__", currency + " " + amount + " " + attributes);
        return true;
    }

    /** The events recorded so far, oldest first, each as "name args". */
    public static List<String> getRecordedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static void record(String name, String args) {
        events.add(name + " " + args);
        Log.d(TAG, "event " + name + " " + args);
    }
}
