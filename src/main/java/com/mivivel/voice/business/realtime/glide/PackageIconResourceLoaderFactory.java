package com.mivivel.voice.business.realtime.glide;

import android.content.Context;

import x4.m_2;
import x4.n_2;
import x4.q_2;

/**
 * Ignores the passed factory and builds a fresh loader from the stored context on every call.
 */
public class PackageIconResourceLoaderFactory implements n_2 {

    private Context context;

    public PackageIconResourceLoaderFactory(Context context) {
        this.context = context;
    }

    @Override
    public m_2 build(q_2 multiFactory) {
        return new PackageIconResourceLoader(context);
    }

    /**
     * Holds nothing that needs releasing.
     */
    @Override
    public void teardown() {

    }
}
