/*
 * Gives Glide a PackageIconLoader built from the context passed to the constructor. Each call to
 * build returns a new loader, and teardown has nothing to release.
 */
package com.mivivel.voice.business.realtime.glide;

import android.content.Context;

import app.glide.PackageIconLoader;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class PackageIconResourceLoaderFactory implements ModelLoaderFactory {

    /**
     * Held for the life of the factory and passed to every loader that build creates.
     */
    private Context context;

    public PackageIconResourceLoaderFactory(Context context) {
        this.context = context;
    }

    @Override
    public ModelLoader build(MultiModelLoaderFactory multiFactory) {
        return new PackageIconLoader(context);
    }

    @Override
    public void teardown() {

    }
}
