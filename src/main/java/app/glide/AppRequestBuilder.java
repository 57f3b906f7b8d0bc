/*
 * Subclasses Glide's RequestBuilder so that every chained option call returns AppRequestBuilder
 * instead of the base type, which keeps the subclass type through a whole chain. Each override
 * forwards to the superclass and casts the result. The cast holds because the superclass returns
 * either this builder or a clone of it, and Object.clone keeps the runtime class. Builders come
 * from AppRequestManager.as or are copied from another builder through the two-argument
 * constructor. Options, listeners and a model are then chained before the request is started, as
 * PackageIcons does with into.
 */
package app.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Used by AppRequestManager.as; the transcode class fixes the resource type the request
     * delivers, such as Drawable or File.
     */
    public AppRequestBuilder(Glide glide, RequestManager requestManager,
                                Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
    /**
     * Copies the other builder's model and options while switching the transcode type;
     * getDownloadOnlyRequest uses this to derive a File request from the current one.
     */
    public AppRequestBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Replaces any listeners added earlier with this one, and passing null clears them;
     * addListener appends instead.
     */
    @SuppressWarnings("unchecked")
    @Override
    public AppRequestBuilder<TranscodeType> listener(
            @Nullable RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.listener(listener);
    }

    /**
     * Hook for the superclass's download-only path: wraps this builder as a File request and
     * layers RequestBuilder.DOWNLOAD_ONLY_OPTIONS on top, so the result stays an
     * AppRequestBuilder.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public AppRequestBuilder<File> getDownloadOnlyRequest() {
        return new AppRequestBuilder<>(File.class, this).apply(RequestBuilder.DOWNLOAD_ONLY_OPTIONS);
    }
    /**
     * Appends to the listener list, so several listeners added in sequence are all notified.
     */
    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> addListener(
            @Nullable RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.addListener(listener);
    }


    /**
     * The thumbnail request runs alongside the main one, and its result is shown only until the
     * main result arrives; null removes a thumbnail set earlier.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> thumbnail(
            @Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    @SafeVarargs
    public final AppRequestBuilder<TranscodeType> thumbnail(
            @Nullable RequestBuilder<TranscodeType>... thumbnailRequests) {
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequests);
    }

    /**
     * Loads a preview from the same model at sizeMultiplier times the target size; for example,
     * 0.25 on a 400x400 view decodes a 100x100 preview.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    /**
     * Returns an independent copy, so one configured builder can serve as a template for several
     * loads without later changes leaking between them.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }
    /**
     * Sets how the loaded resource is transitioned into the target once it is ready.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> transition(
            @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (AppRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    /**
     * Merges the given options into this builder's own, and settings in requestOptions override
     * ones already set; getDownloadOnlyRequest layers DOWNLOAD_ONLY_OPTIONS in this way.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
        return (AppRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * Scales to fill the target and crops the overflow. Unlike optionalCenterCrop this
     * transformation is required, so the load fails if no matching transformation exists for the
     * decoded resource type.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> centerCrop() {
        return (AppRequestBuilder<TranscodeType>) super.centerCrop();
    }

    /**
     * Replaces earlier transformations with this one; the varargs overload applies several.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> transform(
            @NonNull Transformation<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    /**
     * Targets resourceClass rather than Bitmap, for resource types such as GifDrawable that need
     * their own transformation.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public <Y> AppRequestBuilder<TranscodeType> transform(@NonNull Class<Y> resourceClass,
                                                          @NonNull Transformation<Y> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.transform(resourceClass, transformation);
    }

    /**
     * Sets the class the data is decoded into before it is transcoded to TranscodeType.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> decode(
            @NonNull Class<?> decodeClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(decodeClass);
    }

    /**
     * Applies all transformations in order, each one to the output of the previous.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> transform(
            @NonNull Transformation<Bitmap>... transformations) {
        return (AppRequestBuilder<TranscodeType>) super.transform(transformations);
    }

    /**
     * Deprecated alias that forwards to the superclass transforms.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    @Deprecated
    public AppRequestBuilder<TranscodeType> transforms(
            @NonNull Transformation<Bitmap>... transformations) {
        return (AppRequestBuilder<TranscodeType>) super.transforms(transformations);
    }

    /**
     * Scales the target size by a factor from 0 to 1; for example, 0.5 with a 200x100 target loads
     * at 100x50.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> sizeMultiplier(
            @FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * Chooses which of source data and decoded results are written to the disk cache; PackageIcons
     * passes NONE, so icon bytes are never stored on disk.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(
            @NonNull DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    /**
     * When the flag is true, source loads use a thread pool with no fixed size limit.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    /**
     * With true, the request fails instead of fetching from the source whenever no cache holds the
     * resource.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyCache) {
        return (AppRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(onlyCache);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    /**
     * Fixes the decode size at width by height pixels instead of measuring the target view.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }

    /**
     * Shorthand for override(size, size); for example, 64 gives a 64x64 load.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> override(int size) {
        return (AppRequestBuilder<TranscodeType>) super.override(size);
    }

    /**
     * Adds the key to the cache key, so changing it invalidates cached results for the same model.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> signature(@NonNull Key signature) {
        return (AppRequestBuilder<TranscodeType>) super.signature(signature);
    }

    /**
     * Theme used to resolve theme attributes in resource drawables that this request loads.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    public AppRequestBuilder<TranscodeType> theme(@NonNull Resources.Theme theme) {
        return (AppRequestBuilder<TranscodeType>) super.theme(theme);
    }

    /**
     * Timeout in milliseconds for source fetches that honour it, such as HTTP loads.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> timeout(int timeout) {
        return (AppRequestBuilder<TranscodeType>) super.timeout(timeout);
    }

    /**
     * The optional variants apply the transformation only when one exists for the decoded type;
     * otherwise the resource loads untransformed instead of the load failing.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> centerInside() {
        return (AppRequestBuilder<TranscodeType>) super.centerInside();
    }

    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    /**
     * Scales the image to fit entirely inside the target, keeping its aspect ratio.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> fitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    /**
     * Crops the image to a circle inscribed in the target area.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> circleCrop() {
        return (AppRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.optionalTransform(transformation);
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    @CheckResult
    public <Y> AppRequestBuilder<TranscodeType> optionalTransform(@NonNull Class<Y> resourceClass,
                                                          @NonNull Transformation<Y> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.optionalTransform(resourceClass, transformation);
    }

    /**
     * Orders this load relative to other loads queued at the same time.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    /**
     * Sets one decoder or encoder option; the value replaces any earlier value set for the same
     * key.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public <Y> AppRequestBuilder<TranscodeType> set(@NonNull Option<Y> key, @NonNull Y value) {
        return (AppRequestBuilder<TranscodeType>) super.set(key, value);
    }

    /**
     * Removes every transformation, including ones applied by earlier calls in the chain.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> dontTransform() {
        return (AppRequestBuilder<TranscodeType>) super.dontTransform();
    }

    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> dontAnimate() {
        return (AppRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    /**
     * Keeps bitmaps out of Bitmap.Config.HARDWARE, which is needed when pixels must be read or
     * drawn on a software canvas.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> disallowHardwareConfig() {
        return (AppRequestBuilder<TranscodeType>) super.disallowHardwareConfig();
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
    }

    /**
     * Format used when Glide encodes transformed bitmaps into the disk cache.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (AppRequestBuilder<TranscodeType>) super.encodeFormat(format);
    }

    /**
     * Quality from 0 to 100 for that encoding; lossless formats such as PNG ignore it.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        return (AppRequestBuilder<TranscodeType>) super.encodeQuality(quality);
    }

    /**
     * Picks the video frame at this time in microseconds, which must not be negative; for example,
     * 2000000 takes the frame at two seconds.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> frame(@IntRange(from = 0) long frameTimeMicros) {
        return (AppRequestBuilder<TranscodeType>) super.frame(frameTimeMicros);
    }

    /**
     * Requested bitmap configuration, such as ARGB_8888, or RGB_565 to halve memory use.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> format(@NonNull DecodeFormat format) {
        return (AppRequestBuilder<TranscodeType>) super.format(format);
    }

    /**
     * Rule for decoding at a reduced, sampled size relative to the target.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    /**
     * Drawn while the load runs; a null drawable clears the placeholder.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> placeholder(@Nullable Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    /**
     * The resource id form, which is what PackageIcons passes as its resOnFail argument.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    /**
     * Shown instead of the placeholder when the model passed to load is null.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> fallback(@Nullable Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.fallback(drawable);
    }

    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> fallback(@DrawableRes int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.fallback(resourceId);
    }

    /**
     * Started only if the main request fails, so a second model or a second set of options can be
     * tried.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> errorBuilder) {
        return (AppRequestBuilder<TranscodeType>) super.error(errorBuilder);
    }

    /**
     * Shown when the load fails and no error builder supplies a result.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> error(@Nullable Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.error(drawable);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    /**
     * Bitmap and Drawable models skip the disk cache because the data is already in memory.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (AppRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.load(drawable);
    }

    /**
     * A String model is matched against model loaders through their handles checks.
     * PackageIconLoader accepts strings that start with data:packageName/ or
     * data:packageFilePath/, as built by PackageIcons.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (AppRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    @Deprecated
    public AppRequestBuilder<TranscodeType> load(@Nullable URL url) {
        return (AppRequestBuilder<TranscodeType>) super.load(url);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable File file) {
        return (AppRequestBuilder<TranscodeType>) super.load(file);
    }

    /**
     * An Integer is loaded as a raw or drawable resource id from this app.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    /**
     * Catch-all for any model type; the loader is chosen by the model's runtime class.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return (AppRequestBuilder<TranscodeType>) super.load(uri);
    }

    /**
     * Byte array models are decoded directly and, unless set earlier in the chain, skip both the
     * disk cache and the memory cache.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable byte[] model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }
}
