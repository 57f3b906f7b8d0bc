/*
 * Fans connectivity broadcasts out to registered observers through one shared receiver. Every
 * static method works on the single instance held by Holder, so callers add and remove observers
 * and register or unregister that same object with a Context. On each CONNECTIVITY_ACTION
 * broadcast the receiver asks NetworkUtils for the current network type. It then calls either
 * onNetDisconnected or onNetStateChanged on each observer.
 */
package com.mivivel.voice.base.networkstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.blankj.utilcode.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import netstate.NetStateChangeObserver;

public class NetStateChangeReceiver extends BroadcastReceiver {

    /**
     * Shared by every caller through the singleton. Observers must not add or remove themselves
     * from inside a callback, because the for-each loops below would then throw
     * ConcurrentModificationException.
     */
    public List<NetStateChangeObserver> listeners = new ArrayList<>();

    public static void addListener(NetStateChangeObserver listener) {
        if (listener == null) {
            return;
        }
        // Duplicates, as judged by equals, are skipped, so an observer is notified once per
        // change.
        if (!Holder.getInstance().listeners.contains(listener)) {
            Holder.getInstance().listeners.add(listener);
        }
    }

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(Holder.getInstance(), filter);
    }

    public static void removeListener(NetStateChangeObserver listener) {
        if (listener == null) {
            return;
        }
        if (Holder.getInstance().listeners == null) {
            return;
        }
        Holder.getInstance().listeners.remove(listener);
    }

    public static void unregister(Context context) {
        context.unregisterReceiver(Holder.getInstance());
    }

    public final void onNetStateChanged(NetworkUtils.NetworkType networkType) {
        if (networkType == NetworkUtils.NetworkType.NETWORK_NO) {
            for (NetStateChangeObserver listener : listeners) {
                listener.onNetDisconnected();
            }
        } else {
            for (NetStateChangeObserver listener : listeners) {

                listener.onNetStateChanged(networkType);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            this.onNetStateChanged(NetworkUtils.getNetworkType());
        }
    }

    public static class Holder {

        public static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();

        public static NetStateChangeReceiver getInstance() {
            return Holder.INSTANCE;
        }
    }
}
