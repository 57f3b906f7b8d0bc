/*
 * Glide model loader for strings that name a package or an APK path: handles accepts only the two
 * data: prefixes, and buildLoadData pairs a cache key with a PackageIconFetcher that produces the
 * icon stream.
 */
package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class PackageIconLoader implements ModelLoader<String,InputStream> {

    public Context context;

    public PackageIconLoader(Context context) {
        this.context = context;
    }


    @Override
    public LoadData<InputStream> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
        // The full model string is the cache key, so the same name or path maps to the same cached
        // icon; width, height and options are not used.
        return new LoadData<>(new ObjectKey(model),new PackageIconFetcher(context,model));
    }

    @Override
    public boolean handles(@NonNull String model) {
        if(model.startsWith("data:packageName/") || model.startsWith("data:packageFilePath/")){
            return true;
        }
        return false;
    }
}
