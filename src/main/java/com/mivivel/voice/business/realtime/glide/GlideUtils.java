/*
 * Starts Glide image loads into an ImageView. One path loads an animated GIF from a resource and
 * sets its loop count once the drawable is decoded. The other two request app icons, by installed
 * package name or by APK file path, through string models that carry a prefix. Both icon loads
 * skip the disk cache and show a placeholder resource until the icon arrives.
 */
package com.mivivel.voice.business.realtime.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

public class GlideUtils {

    /**
     * 自定义加载Gif次数，默认是无限循环
     * @param imageResId
     * @param loopCount
     */
    public static void loadGifCount(Context context, ImageView imageView, int imageResId, int loopCount) {
        Glide.with(context)
                .asGif()
                .load(imageResId)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        // Returning false leaves the failure to Glide's default handling.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The loop count can only be set on the decoded GifDrawable, so it is
                        // applied here before Glide hands the drawable to the view. Returning
                        // false lets Glide go on and set it on the target.
                        resource.setLoopCount(loopCount);
                        return false;
                    }
                })
                .into(imageView);
    }

    public static void loadInstalledPackageIcon(Context context, String pkgName, ImageView imageView, int placeIconResId) {
        // With DiskCacheStrategy.NONE an icon is never written to or read from Glide's disk cache;
        // only the memory cache can reuse it.
        Glide.with(context).load("data:packageName/" + pkgName)
                .placeholder(placeIconResId).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    public static void loadPackageIconFromApkFile(Context context, String filePath, ImageView imageView, int placeIconResId) {
        Glide.with(context).load("data:packageFilePath/" + filePath)
                .placeholder(placeIconResId).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }
}
