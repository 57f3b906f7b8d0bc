/*
 * Pairs a package name with a drawable and supplies static bitmap helpers. These blend pixels onto
 * white, rasterise a drawable, clip to a circle or a rounded rectangle with an optional border,
 * and desaturate an image. getIcon chains two of them: zoomDrawable rasterises the stored
 * drawable, and getRoundBitmapByShader clips it to a 230 by 230 rounded bitmap. getIconNochange
 * returns the stored drawable untouched.
 */
package com.mivivel.voice.business.mine.minevoice;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class Icon {

    private String packageName;
    private Drawable icon;

    public Icon(String packageName, Drawable icon) {
        this.packageName = packageName;
        this.icon = icon;
    }

    /**
     * Returns null for null input. Otherwise it reads the pixels row by row into a flat array of
     * width times height and builds an ARGB_8888 bitmap in which each pixel has been composited
     * over white.
     */
    public static Bitmap changeColor(Bitmap source){
        if(source==null){
            return null;
        }

        int p = 0;
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];

        int pixel = 0;
        for(int i=0;i<height;i++){
            for(int j=0;j<width;j++){
                pixel = source.getPixel(j, i);
                // p advances in row-major order, which matches the layout that
                // Bitmap.createBitmap(int[], width, height, config) expects.
                pixels[p++] = getMixtureWhite(pixel);
            }
        }

        Bitmap desBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return desBitmap;
    }

    /**
     * Renders the drawable at its intrinsic size. Opaque drawables get RGB_565, and anything else
     * gets ARGB_8888 to keep alpha. Bitmap.createBitmap throws when either dimension is not
     * positive, so the drawable must report a real intrinsic size.
     */
    public static  Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Paints a centred circle whose radius is half the shorter side minus strokeWidth. For 200 by
     * 100 with stroke 4, the circle is centred at (100, 50) with radius 46. The width parameter is
     * reused to hold that half side.
     */
    public static Bitmap getCircleBitmapByShader(Bitmap bitmap, int width, int height, int strokeWidth){
        Bitmap destBimap;
        int dstWidth=width;
        int dstHeight=height;
        int srcWidth=bitmap.getWidth();
        int srcHeight=bitmap.getHeight();
        // The two scales are independent, so a source whose aspect ratio differs from the target
        // is stretched rather than cropped.
        float scaleWidth=1.0f*dstWidth/srcWidth;
        float scaleHeight=1.0f*dstHeight/srcHeight;
        Shader.TileMode mode = Shader.TileMode.CLAMP;
        destBimap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);

        width = height > width ? width / 2 : height / 2;
        Canvas canvas = new Canvas(destBimap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Shader bitmapShader = new BitmapShader(bitmap, mode, mode);
        Matrix shaderMatrix = new Matrix();
        shaderMatrix.setScale(scaleWidth,scaleHeight);
        bitmapShader.setLocalMatrix(shaderMatrix);
        paint.setShader(bitmapShader);
        canvas.drawCircle(dstWidth/2,dstHeight/2, width -strokeWidth, paint);

        //绘制描边
        if(strokeWidth>0){
            // With a positive strokeWidth, a ring is drawn on the same radius after the fill; the
            // stroke is centred on that edge, so it extends half its width inward and half
            // outward.
            Paint paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintBorder.setColor(0xFFFF9900);
            paintBorder.setStyle(Paint.Style.STROKE);
            paintBorder.setStrokeWidth(strokeWidth);
            canvas.drawCircle(dstWidth/2, dstHeight/2, width-strokeWidth, paintBorder);
        }
        return destBimap;
    }

    /**
     * Returns null for a null bitmap. The source is stretched to width by height, and the rounded
     * rectangle is inset by strokeWidth on every side; for 230 by 230 with stroke 10 it spans 10
     * to 220 on both axes.
     */
    public static Bitmap getRoundBitmapByShader(Bitmap bitmap, int width, int height,
                                                int radius, int strokeWidth) {
        if(bitmap==null){
            return null;
        }
        float strokeSize=strokeWidth;

        int dstWidth=width;
        int dstHeight=height;
        int srcWidth=bitmap.getWidth();
        int srcHeight=bitmap.getHeight();
        float scaleWidth=1.0f*dstWidth/srcWidth;
        float scaleHeight=1.0f*dstHeight/srcHeight;
        Shader.TileMode mode = Shader.TileMode.CLAMP;

        Matrix shaderMatrix = new Matrix();
        shaderMatrix.setScale(scaleWidth,scaleHeight);

        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Shader bitmapShader = new BitmapShader(bitmap, mode, mode);
        bitmapShader.setLocalMatrix(shaderMatrix);
        paint.setShader(bitmapShader);

        RectF rect = new RectF(strokeSize,strokeSize, width - strokeSize, height - strokeSize);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The border is drawn on the same inset rectangle after the fill, so it overlaps the outer
        // edge of the image.
        if(strokeWidth>0){//描边
            Paint paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintBorder.setColor(0xFFFFFFFF);
            paintBorder.setStyle(Paint.Style.STROKE);
            paintBorder.setStrokeWidth(strokeSize);

            canvas.drawRoundRect(rect, radius, radius, paintBorder);
        }

        return resultBitmap;
    }

    /**
     * Draws the original through a colour matrix with saturation 0 onto a new RGB_565 bitmap of
     * the same size, a format that has no alpha channel.
     */
    public static Bitmap getGrayBitmap(Bitmap original){
        int width, height;
        //获取图片的宽合高
        height = original.getHeight();
        width = original.getWidth();

        //创建目标灰度图像
        Bitmap BmpGrey = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(BmpGrey);
        Paint paint = new Paint();

        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(filter);

        canvas.drawBitmap(original, 0, 0, paint);
        return BmpGrey;
    }

    /**
     * Each colour channel is blended toward white by the pixel's alpha, and the result is rebuilt
     * with Color.rgb, which is fully opaque, so the source transparency is removed.
     */
    private static int getMixtureWhite(int color){
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        red = getSingleMixtureWhite(red, alpha);
        green = getSingleMixtureWhite(green, alpha);
        blue = getSingleMixtureWhite(blue, alpha);

        return Color.rgb(red, green, blue);
    }

    /**
     * A linear blend toward white using integer division. For colorValue 100 and alpha 128:
     * 12800/255 = 50, plus 127 gives 177. Alpha 255 keeps the value, and alpha 0 gives 255.
     */
    private static int getSingleMixtureWhite(int colorValue,int alpha){
        int value = colorValue*alpha/255 + 255 - alpha;
        return value>255?255:value;
    }


    /**
     * 缩放Drawable
     *
     * @param res
     *            源Drawable
     * @param newWidth
     *            缩放后的width
     * @param newHeight
     *            缩放后的height
     */
    public static Drawable zoomDrawable(Drawable res, int newWidth, int newHeight) {
        // 获得Drawable原来的长宽
        int width = res.getIntrinsicWidth();
        int height = res.getIntrinsicHeight();
        // The drawable is rasterised at its intrinsic size, and the scaling to newWidth by
        // newHeight takes place in getRoundBitmapByShader's shader matrix. The radius 400 and
        // stroke 10 passed there are fixed for every requested size.
        Bitmap oldbmp = drawableToBitmap(res);
        // 创建一个矩阵工具
        Matrix matrix = new Matrix();
        // 计算缩放率，新尺寸除原始尺寸
        float scaleWidth = ((float)newWidth)/width;
        float scaleHeight = ((float)newHeight)/height;
        // 缩放 Matrix 对象
        matrix.postScale(scaleWidth,scaleHeight);

        //将bitmap转换成圆角图片
        Bitmap roundBitmap = getRoundBitmapByShader(oldbmp, newWidth, newHeight, 400, 10);
        // 把创建的新的bitmap包装成drawable
        return new BitmapDrawable(roundBitmap);
    }


    public Drawable getIcon() {
        // Builds a new 230 by 230 bitmap and drawable on every call.
        return zoomDrawable(icon,230,230);
    }

    public Drawable getIconNochange() {
        return icon;
    }


    /**
     * Returns the package name given to the constructor or to setPackageName.
     */
    public String getName() {
        return packageName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
