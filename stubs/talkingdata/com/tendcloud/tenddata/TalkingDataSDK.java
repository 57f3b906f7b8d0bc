// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata), which the registry does not serve.
// It sends nothing: every event is recorded locally (in memory and the log).
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TalkingDataSDK {
    private static final String TAG = "TalkingData";
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static void onEvent(Context context, String eventId, Map<String, Object> params) {
        String line = eventId + " " + params;
        events.add(line);
        Log.d(TAG, "event " + line);
    }

    /** The events recorded so far, oldest first, each as "id params". */
    public static List<String> getRecordedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
