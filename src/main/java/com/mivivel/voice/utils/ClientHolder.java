package com.mivivel.voice.utils;

import android.content.Context;

import store.CacheStore;
import store.CacheStoreFactory;

public final class ClientHolder {

    public final CacheStore client;
    public static ClientHolder instance;

    public ClientHolder(Context context) {
        this.client = CacheStoreFactory.create(context);
    }

    /**
     * The store is built from the first caller's Context. Later calls ignore their context.
     */
    public static ClientHolder getInstance(Context context) {
        if (instance == null) {
            instance = new ClientHolder(context);
        }
        return instance;
    }

}
