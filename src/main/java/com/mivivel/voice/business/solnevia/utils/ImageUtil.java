/*
 * Turns a bitmap into a new ARGB_8888 bitmap by stretching it to a fixed size and painting it
 * through a BitmapShader as a 200×200 circle, a 200×300 rectangle or a 200×300 rounded rectangle.
 * It also saves a bitmap as a PNG in the avatar cache directory and returns the file's absolute
 * path, or null.
 */
package com.mivivel.voice.business.solnevia.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.mivivel.voice.helper.FilesHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * Fixed when the class loads; saveAvatarPic appends file names directly to it.
     */
    private static final String    DEF_AVATAR_PATH      = FilesHelper.getCacheFilePath() + "avatar/";

    /**
     * 生成圆形图片
     */
    public static Bitmap convertCircleView(Bitmap bitmap) {
        int size = 200;
        // Stretches to 200×200 whatever the aspect ratio, so a 400×200 source is squashed
        // horizontally.
        bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
        Bitmap convertBmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(convertBmp);
        Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader b = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        pt.setShader(b);
        // Center and radius are all 100, so the circle touches each edge and the corners stay
        // transparent in the new bitmap.
        canvas.drawCircle(size / 2.0f, size / 2.0f, size / 2.0f, pt);
        return convertBmp;
    }

    /**
     * 直角矩形效果
     */
    public static Bitmap convertRectangleView(Bitmap bitmap) {
        int width = 200;
        int height = 300;
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        Bitmap convertBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(convertBmp);
        Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader b = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        pt.setShader(b);
        canvas.drawRect(0, 0, width, height, pt);
        return convertBmp;
    }


    /**
     * 圆角矩形
     */
    public static Bitmap convertRoundRectView(Bitmap bitmap) {
        int width = 200;
        int height = 300;
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        Bitmap convertBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(convertBmp);
        Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader b = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        pt.setShader(b);
        // The corner radius follows the system display density: at density 3.0 it is 60 pixels on
        // a 200-pixel-wide bitmap.
        float density = Resources.getSystem().getDisplayMetrics().density;
        float round = density * 20;
        canvas.drawRoundRect(new RectF(0, 0, width, height), round, round, pt);
        return convertBmp;
    }

    public static String saveAvatarPic(Bitmap bmp) {
        // The file is named after the current millisecond; a second call in the same millisecond
        // makes createNewFile return false, so the method returns null.
        File file = new File(DEF_AVATAR_PATH + String.format("%s.png", System.currentTimeMillis()));
        File dir = file.getParentFile();
        try {
            if (!dir.exists()) dir.mkdirs();

            if (!file.createNewFile()) {
                return null;
            } else {
                FileOutputStream out = new FileOutputStream(file);
                if (bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    out.flush();
                    out.close();
                } else {
                    return null;
                }

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
