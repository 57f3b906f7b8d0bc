/*
 * Turns a named drawable into a rounded, white-bordered bitmap icon. getScaledIcon passes the icon
 * to scaleRounded, which rasterises it at its intrinsic size with toBitmap. roundCorners then
 * stretches that bitmap into a fixed 230 by 230 canvas clipped to a rounded rectangle.
 */
package voice.mine;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class IconItem {

    public String name;
    public Drawable icon;

    public IconItem(String name, Drawable icon) {
        this.name = name;
        this.icon = icon;
    }
    /**
     * The icon is always 230 by 230 pixels with radius 400 and a 10-pixel border, and a new bitmap
     * is built on every call.
     */
    public Drawable getScaledIcon(){
        return scaleRounded(icon,230,230);
    }
    public String getName() {
        return name;
    }

    /**
     * Only width, height, the fixed radius 400 and the stroke 10 reach roundCorners. The drawable
     * must have a positive intrinsic size for toBitmap to succeed.
     */
    public static Drawable scaleRounded(Drawable drawable, int width, int height) {

        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        //建立bitmap
        Bitmap bitmap = toBitmap(drawable);

        //创建Matrix对象
        Matrix matrix = new Matrix();
        //指定缩放比例
        matrix.postScale((float) width / w, (float) height / h);
        //创建一个新的bitmap
        return new BitmapDrawable(roundCorners(bitmap,width,height,400,10));
    }
    /**
     * Returns null for a null source; otherwise it returns a new ARGB_8888 bitmap of exactly
     * newWidth by newHeight.
     */
    public static Bitmap roundCorners(Bitmap originBitmap, int newWidth, int newHeight, int radius, int strokeWidth) {
        if (originBitmap == null) {
            return null;
        }
        int bitmapWidth = originBitmap.getWidth();
        int bitmapHeight = originBitmap.getHeight();
        float scaleWidth = ((float) newWidth) / bitmapWidth;
        float scaleHeight = ((float) newHeight) / bitmapHeight;
        Matrix matrix = new Matrix();
        // Stretches the source to fill the new size independently on each axis, so a 100 by 50
        // bitmap drawn into 230 by 230 scales by 2.3 and 4.6.
        matrix.setScale(scaleWidth, scaleHeight);
        //创建一个根据新的大小的图片
        Bitmap roundedBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedBitmap);
        //抗锯齿
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP repeats the edge pixels wherever the shape reaches past the scaled image.
        Shader shader = new BitmapShader(originBitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        //画圆角矩形
        RectF rect = new RectF(strokeWidth, strokeWidth, newWidth - strokeWidth,
                newHeight - strokeWidth);
        // The shape is inset by strokeWidth on every side, giving 10 to 220 for size 230. A radius
        // of 400 exceeds half of the 210-pixel side, so the corners are clamped and the result is
        // round.
        canvas.drawRoundRect(rect, radius, radius, paint);
        //白色边框
        if (strokeWidth > 0) {
            // The white stroke is centred on the same outline, so half of it falls in the inset
            // margin, covering 5 to 15 for width 10.
            Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setColor(0xffffffff);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            canvas.drawRoundRect(rect, radius, radius, strokePaint);
        }
        return roundedBitmap;
    }

    /**
     * Draws the drawable at its intrinsic size. Bitmap.createBitmap throws if either size is zero
     * or negative, as an intrinsic size of -1 would be.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables use RGB_565, which has no alpha and half the memory per pixel; every
        // other opacity keeps ARGB_8888.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE
                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // draw paints only within the bounds, so they must cover the full bitmap first; this
        // overwrites the drawable's previous bounds.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
