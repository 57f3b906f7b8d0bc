/*
 * Glide bitmap transformation that crops the source to the largest centered region with the
 * requested aspect ratio. It draws that region into a pooled ARGB_8888 bitmap with rounded
 * corners. The constructor's radius is meant for the output size and is rescaled to the crop's
 * size. setNeedCorner chooses which corners stay rounded, and the others are painted back square
 * after the rounded rectangle is drawn, so it has to be called before transform runs.
 */
package com.mivivel.voice.widget;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;

import java.security.MessageDigest;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class RoundCornersTransform implements Transformation {
    private BitmapPool mBitmapPool;
    private float radius;

    public RoundCornersTransform(Context context, float radius) {
        this.mBitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
    }

    /**
     * Each corner whose flag is false is painted square in transform. Because the fields start out
     * false, every corner comes out square until this is called with true values.
     */
    public void setNeedCorner(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBotoom) {
        this.isLeftTop = isLeftTop;
        this.isRightTop = isRightTop;
        this.isLeftBottom = isLeftBottom;
        this.isRightBotoom = isRightBotoom;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    @Override
    public Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
        int height;
        int width;
        Bitmap bitmap = (Bitmap) resource.get();
        // Pick the largest centered crop of the source with the target aspect ratio
        if (outWidth > outHeight) {
            // For a landscape target, keep the full source width and derive the height. For
            // example, a 200x100 target on a 400x300 source gives 400x200. Only when the derived
            // height would exceed the source is the height capped and the width derived from it
            // instead.
            float targetWidth = (float) outWidth;
            float targetHeight = (float) outHeight;
            width = bitmap.getWidth();
            height = (int) (((float) bitmap.getWidth()) * (targetHeight / targetWidth));
            if (height > bitmap.getHeight()) {
                height = bitmap.getHeight();
                width = (int) (((float) bitmap.getHeight()) * (targetWidth / targetHeight));
            }
        } else if (outWidth < outHeight) {
            // A portrait target mirrors the case above, starting from the full source height.
            float targetWidth = (float) outWidth;
            float targetHeight = (float) outHeight;
            height = bitmap.getHeight();
            width = (int) (((float) bitmap.getHeight()) * (targetWidth / targetHeight));
            if (width > bitmap.getWidth()) {
                width = bitmap.getWidth();
                height = (int) (((float) bitmap.getWidth()) * (targetHeight / targetWidth));
            }
        } else {
            // A square target uses the shorter source side for both dimensions.
            height = Math.min(bitmap.getWidth(), bitmap.getHeight());
            width = height;
        }
        // The radius is scaled by crop height over output height, so it keeps its proportion once
        // the crop is shown at outHeight. In the 400x200 crop for a 100-high target, the radius
        // doubles.
        float scaledRadius = this.radius * (((float) height) / ((float) outHeight));
        BitmapPool bitmapPool = this.mBitmapPool;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // Reuses a pooled bitmap of the exact size and config when the pool offers one, and
        // otherwise allocates a new one.
        Bitmap result = bitmapPool.get(width, height, config);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, config);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Centers the crop. In the 400x300 example, offsetY is 50, so the shader is shifted up 50
        // pixels. With no offset, the shader's matrix is left untouched.
        int offsetX = (bitmap.getWidth() - width) / 2;
        int offsetY = (bitmap.getHeight() - height) / 2;
        if (!(offsetX == 0 && offsetY == 0)) {
            Matrix matrix = new Matrix();
            matrix.setTranslate((float) (-offsetX), (float) (-offsetY));
            bitmapShader.setLocalMatrix(matrix);
        }
        paint.setShader(bitmapShader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight());
        float cornerRadius = scaledRadius;
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        // Fill back the corners that should stay square
        if (!this.isLeftTop) {
            // Drawing with the same shader paint fills the corner's radius-sized square with image
            // pixels, which covers the rounded cutout.
            canvas.drawRect(0.0f, 0.0f, cornerRadius, cornerRadius, paint);
        }
        if (!this.isRightTop) {
            canvas.drawRect(((float) canvas.getWidth()) - cornerRadius, 0.0f, (float) canvas.getWidth(), cornerRadius, paint);
        }
        if (!this.isLeftBottom) {
            canvas.drawRect(0.0f, ((float) canvas.getHeight()) - cornerRadius, cornerRadius, (float) canvas.getHeight(), paint);
        }
        if (!this.isRightBotoom) {
            canvas.drawRect(((float) canvas.getWidth()) - cornerRadius, ((float) canvas.getHeight()) - cornerRadius, (float) canvas.getWidth(), (float) canvas.getHeight(), paint);
        }
        // Wraps the result with the pool so Glide can hand the bitmap back to it when the resource
        // is released.
        return BitmapResource.obtain(result, this.mBitmapPool);
    }

    private boolean isLeftTop;

    private boolean isRightTop;

    private boolean isLeftBottom;

    private boolean isRightBotoom;
}
