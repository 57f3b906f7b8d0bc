/*
 * Static entry points that turn a package name or an APK file path into a prefixed string model
 * and load the icon into an ImageView through Glide, with disk caching turned off.
 */
package app.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class PackageIcons {

    /**
     * @param packageName  包名
     */
    public static void loadPackageIcon(Context context, String packageName, ImageView target, int resOnFail){
        // resOnFail is set as the placeholder shown while the icon loads, and NONE keeps the
        // generated PNG out of the disk cache.
        GlideHelper.with(context)
                .load("data:packageName/"+packageName)
                .placeholder(resOnFail)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(target);
    }

    /**
     * @param filePath 包完整路径
     */
    public static void loadPackageArchiveIcon(Context context,String filePath, ImageView target, int resOnFail){
        // The path is appended unchanged after data:packageFilePath/, and PackageIconFetcher
        // strips that prefix off again to read the archive.
        GlideHelper.with(context)
                .load("data:packageFilePath/"+filePath)
                .placeholder(resOnFail)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(target);
    }

}
