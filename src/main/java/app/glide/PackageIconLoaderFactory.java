/*
 * Supplies PackageIconLoader instances to Glide's loader registry for String models that yield
 * InputStream, all sharing the context given at construction.
 */
package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class PackageIconLoaderFactory implements ModelLoaderFactory<String,InputStream> {

    public Context context;

    public PackageIconLoaderFactory(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
        // Builds a new loader on each call; the loader holds only the context.
        return new PackageIconLoader(context);
    }

    /**
     * Has nothing to release, because the factory creates no shared resources.
     */
    @Override
    public void teardown() {

    }
}
