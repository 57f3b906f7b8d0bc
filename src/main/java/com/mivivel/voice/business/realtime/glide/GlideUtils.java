package com.mivivel.voice.business.realtime.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import e5.c_2;

import j5.g_2;

import q4.a_2;

import s4.j_2;
import s4.q_2;

/**
 * Helpers that show an animated image from a resource and app icons through Glide; each call
 * starts its own load into the given view.
 */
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
                .listener(new g_2<c_2>() {
                    @Override
                    public boolean onLoadFailed(q_2 e, Object model, Target<c_2> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(c_2 resource, Object model, Target<c_2> target, a_2 dataSource, boolean isFirstResource) {
                        // The requested loop count is handed to the loaded resource before it is
                        // displayed.
                        resource.n(loopCount);
                        return false;
                    }
                })
                .into(imageView);
    }

    public static void loadInstalledPackageIcon(Context context, String pkgName, ImageView imageView, int placeIconResId) {
        // The two icon loaders differ only in the string prefix; keep the prefixes distinct so the
        // two kinds of model stay apart.
        GlideApp.with(context).load("data:packageName/" + pkgName)
                .placeholder(placeIconResId).diskCacheStrategy(j_2.b).into(imageView);
    }

    public static void loadPackageIconFromApkFile(Context context, String filePath, ImageView imageView, int placeIconResId) {
        GlideApp.with(context).load("data:packageFilePath/" + filePath)
                .placeholder(placeIconResId).diskCacheStrategy(j_2.b).into(imageView);
    }
}
