/*
 * Keeps one lazily created CacheProxy; getInstance builds it with the first caller's context, and
 * later calls return it and ignore the context they pass.
 */
package com.mivivel.voice.utils;

import android.content.Context;

import cache.CacheProxy;

public final class ClientHolder {

    public final CacheProxy client;
    public static ClientHolder instance;

    public ClientHolder(Context context) {
        this.client = new CacheProxy(context);
    }

    public static ClientHolder getInstance(Context context) {
        if (instance == null) {
            instance = new ClientHolder(context);
        }
        return instance;
    }

}
