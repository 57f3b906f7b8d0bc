/*
 * Records, per placement key, which list positions have had their ad slot closed, and forgets all
 * of them when an AdSessionResetEvent arrives. The static lookups and updates and the event
 * handler all lock the class object, so they share one lock. The clearing only happens after
 * ensureRegistered has subscribed the single instance to the default EventBus.
 */
package com.mivivel.voice.business.ad;

import com.mivivel.voice.business.ad.event.AdSessionResetEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class AdSlotCloseRegistry {

    public static final String PLACEMENT_RINGTONE_LIST = "ringtone_list";
    public static final String PLACEMENT_EFFECTS_LIST = "effects_list";
    public static final String PLACEMENT_HOME_GRID = "home_grid";

    /**
     * Placement key to closed positions; a set is created on the first markClosed for that key, so
     * unknown placements read as open.
     */
    private static final Map<String, Set<Integer>> CLOSED = new HashMap<>();
    private static boolean registered;

    public static void ensureRegistered() {
        if (registered) return;
        registered = true;
        // INSTANCE is declared lower down but is set during class initialisation, which finishes
        // before this method can run, so it is never null here.
        EventBus.getDefault().register(INSTANCE);
    }

    public static synchronized boolean isClosed(String placement, int position) {
        Set<Integer> set = CLOSED.get(placement);
        return set != null && set.contains(position);
    }

    public static synchronized void markClosed(String placement, int position) {
        Set<Integer> set = CLOSED.get(placement);
        if (set == null) {
            set = new HashSet<>();
            CLOSED.put(placement, set);
        }
        // Adding a position twice leaves the set unchanged.
        set.add(position);
    }

    private static final AdSlotCloseRegistry INSTANCE = new AdSlotCloseRegistry();

    @Subscribe
    public void onSessionReset(AdSessionResetEvent event) {
        // Locks the class object, the same lock the static synchronized methods hold, so a clear
        // cannot interleave with a lookup or an insert.
        synchronized (AdSlotCloseRegistry.class) {
            CLOSED.clear();
        }
    }
}
