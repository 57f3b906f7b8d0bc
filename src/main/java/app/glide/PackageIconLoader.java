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
    public LoadData<InputStream> buildLoadData(@NonNull String s, int i, int i1, @NonNull Options options) {
        // The full model string is the cache key; width, height and options are not used.
        return new LoadData<>(new ObjectKey(s),new PackageIconFetcher(context,s));
    }

    @Override
    public boolean handles(@NonNull String s) {
        // Only these two prefixes are claimed; other strings go to other registered loaders.
        if(s.startsWith("data:packageName/") || s.startsWith("data:packageFilePath/")){
            return true;
        }
        return false;
    }
}
