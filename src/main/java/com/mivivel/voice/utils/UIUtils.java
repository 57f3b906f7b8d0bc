/*
 * Static helpers for Android views and bitmaps. They toggle visibility on lists of views or on a
 * group's children, hit-test a screen point against a view, and force a measure pass. They also
 * compose, rotate and scale bitmaps, render a view into a bitmap, and style text with a bold grey
 * underline. The class has no fields, so every method works only on its arguments.
 */
package com.mivivel.voice.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class UIUtils {

    /**
     * The result is as large as the larger of each dimension, so 100x50 and 80x120 give 100x120.
     * Both images are drawn at the top-left, with second over first, and RGB_565 drops any alpha.
     */
    public static Bitmap add2Bitmap(Bitmap first, Bitmap second) {
        int width = Math.max(first.getWidth(), second.getWidth());
        int height = Math.max(first.getHeight(), second.getHeight());
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(first, 0, 0, null);
        canvas.drawBitmap(second, 0, 0, null);
        return newBitmap;
    }

    /**
     * A null background returns null, but the foreground must not be null. The result keeps the
     * background's size, and the foreground is centered in it: for a 200x200 background and a
     * 50x30 foreground the offset is (75, 85). A larger foreground gets a negative offset and is
     * cropped on both sides.
     */
    public static Bitmap combineBitmap(Bitmap background, Bitmap foreground) {
        if (background == null) {
            return null;
        }
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        int fgWidth = foreground.getWidth();
        int fgHeight = foreground.getHeight();
        Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(newmap);
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(foreground, (bgWidth - fgWidth) / 2, (bgHeight - fgHeight) / 2, null);
        canvas.save();
        canvas.restore();
        return newmap;
    }

    /**
     * Null arrays and null entries are skipped, and only views not already GONE are changed. GONE
     * views give up their layout space.
     */
    public static void gone(final View... views) {
        if (views != null && views.length > 0) {
            for (View view : views) {
                if (view == null) {
                    continue;
                }
                if (view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Tests the point against the view's on-screen origin plus its measured size, with all edges
     * inclusive. With left 10, top 20 and a 100x50 view, x from 10 to 110 and y from 20 to 70
     * match.
     */
    private static boolean handleDegree180(View view, int x, int y) {
        int top;
        int left;
        int[] p = new int[2];
        view.getLocationOnScreen(p);
        left = p[0];
        top = p[1];
        Log.e("isTouchPointInView", "left:" + left + " top:" + top
                + " x:" + x + " y:" + y);
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        Log.e("isTouchPointInView", "width:" + view.getMeasuredWidth()
                + " height:" + view.getMeasuredHeight());
        if (y >= top && y <= bottom && x >= left
                && x <= right) {
            return true;
        }
        return false;
    }

    /**
     * Applies the same inclusive on-screen bounds test as handleDegree180.
     */
    private static boolean handleDegree270(View view, int x, int y) {
        int top;
        int left;
        int[] p = new int[2];
        view.getLocationOnScreen(p);
        left = p[0];
        top = p[1];
        Log.e("isTouchPointInView", "left:" + left + " top:" + top
                + " x:" + x + " y:" + y);
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        Log.e("isTouchPointInView", "width:" + view.getMeasuredWidth()
                + " height:" + view.getMeasuredHeight());
        if (y >= top && y <= bottom && x >= left
                && x <= right) {
            return true;
        }
        return false;
    }

    /**
     * Applies the same inclusive on-screen bounds test as handleDegree180.
     */
    private static boolean handleDegree90(View view, int x, int y) {
        int top;
        int left;
        int[] p = new int[2];
        view.getLocationOnScreen(p);
        left = p[0];
        top = p[1];
        Log.e("isTouchPointInView", "left:" + left + " top:" + top
                + " x:" + x + " y:" + y);
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        Log.e("isTouchPointInView", "width:" + view.getMeasuredWidth()
                + " height:" + view.getMeasuredHeight());
        if (y >= top && y <= bottom && x >= left
                && x <= right) {
            return true;
        }
        return false;
    }

    /**
     * Applies the same inclusive on-screen bounds test as handleDegree180.
     */
    private static boolean handleDgree0(View view, int x, int y) {

        int top;
        int left;
        int[] p = new int[2];
        view.getLocationOnScreen(p);
        left = p[0];
        top = p[1];
        Log.e("isTouchPointInView", "left:" + left + " top:" + top
                + " x:" + x + " y:" + y);
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        Log.e("isTouchPointInView", "width:" + view.getMeasuredWidth()
                + " height:" + view.getMeasuredHeight());
        if (y >= top && y <= bottom && x >= left
                && x <= right) {
            return true;
        }
        return false;
    }

    /**
     * Hides only the direct children, not their descendants, and sets GONE without checking the
     * current state. A null or empty group returns at once.
     */
    public static void hideAllChildren(ViewGroup group) {
        if (group == null || group.getChildCount() <= 0) {
            return;
        }
        int cnt = group.getChildCount();
        View temp;
        for (int i = 0; i < cnt; i++) {
            temp = group.getChildAt(i);
            if (temp == null) {
                continue;
            }
            temp.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as gone, but INVISIBLE views keep their layout space.
     */
    public static void invisible(View... views) {
        if (views != null && views.length > 0) {
            for (View view : views) {
                if (view == null) {
                    continue;
                }
                if (view.getVisibility() != View.INVISIBLE) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * The answer comes from getGlobalVisibleRect, which gives only the visible, clipped part of
     * the view in root coordinates. The right and bottom computed from the measured size are only
     * logged. Rect.contains is half-open (left <= x < right, top <= y < bottom), so a view with no
     * visible area returns false.
     */
    public static boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }

        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        Log.e("isTouchPointInView", "view rect:" + rect.toString());
        int top;
        int left;
        left = rect.left;
        top = rect.top;
        Log.e("isTouchPointInView", "left:" + left + " top:" + top
                + " x:" + x + " y:" + y);
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        Log.e("isTouchPointInView", "width:" + view.getMeasuredWidth()
                + " height:" + view.getMeasuredHeight());
        Log.e("isTouchPointInView", "right:" + right + " bottom:" + bottom);
        return rect.contains(x, y);
    }

    /**
     * (1 << 30) - 1 is the largest size a MeasureSpec can carry, because its top two bits hold the
     * mode. AT_MOST with it lets the view take its wrap-content size, so getMeasuredWidth and
     * getMeasuredHeight are usable afterwards.
     */
    public static void measueManually(View measureTarget) {
        int width = View.MeasureSpec.makeMeasureSpec(
                (1 << 30) - 1, View.MeasureSpec.AT_MOST);
        int height = View.MeasureSpec.makeMeasureSpec(
                (1 << 30) - 1, View.MeasureSpec.AT_MOST);
        measureTarget.measure(width, height);
    }

    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
//旋转图片

        Matrix matrix = new Matrix();
        // Bitmap.createBitmap with a matrix enlarges the output to the rotated bounding box, so
        // angles that are not multiples of 90 give a larger bitmap. The filter flag smooths the
        // pixels.
        matrix.postRotate(angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
                .getHeight(), matrix, true);
        return rotatedBitmap;
    }

    /**
     * Handles only 90, 180 and 270 degrees. Negative input gets 360 added once, so -90 becomes
     * 270. Any other value, including 0 and 360, returns the same bitmap instance unchanged.
     */
    public static Bitmap rotateBitmapQuickly(int degree, Bitmap orgBitmap) {
        int orgWidth;
        int orgHeight;
        int dstWidth;
        int dstHeight;

        if (degree < 0) {
            degree += 360;
        }

        orgWidth = orgBitmap.getWidth();
        orgHeight = orgBitmap.getHeight();

        Matrix matrix = new Matrix();
        // Rotating about the center leaves the image off-origin, and the translation applied
        // further down moves it back into the destination.
        matrix.setRotate(degree, (float) orgWidth / 2, (float) orgHeight / 2);

        float translateX = 0;
        float translateY = 0;

        if (degree == 90) {
            translateX = orgHeight;

            dstWidth = orgHeight;
            dstHeight = orgWidth;
        } else if (degree == 270) {
            translateY = orgWidth;

            dstWidth = orgHeight;
            dstHeight = orgWidth;
        } else if (degree == 180) {
            translateX = orgWidth;
            translateY = orgHeight;

            dstWidth = orgWidth;
            dstHeight = orgHeight;
        } else {
            return orgBitmap;
        }

        float[] matrixValue = new float[9];
        matrix.getValues(matrixValue);
        // Subtracting the matrix's current translation and adding translateX and translateY
        // replaces the center-based offset. For 90 degrees on a 100x40 bitmap, (x, y) maps to (40
        // - y, x), which exactly fills a 40x100 destination.
        matrix.postTranslate(translateX - matrixValue[Matrix.MTRANS_X], translateY -
                matrixValue[Matrix.MTRANS_Y]);

        // Width and height were swapped above for 90 and 270 degrees, so the destination matches
        // the rotated shape.
        Bitmap dstBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(dstBitmap);
        canvas.drawBitmap(orgBitmap, matrix, paint);

        return dstBitmap;
    }

    /**
     * 缩放图片到指定宽高
     *
     * @param origin    原图
     * @param newWidth  目标宽度
     * @param newHeight 目标高度
     * @return 新的bitmap
     */
    public static Bitmap scaleTo(Bitmap origin, int newWidth, int newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        // A zero-sized source is returned as is, which avoids dividing by zero in the scale
        // factors.
        if (width == 0 || height == 0) {
            return origin;
        }

        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so aspect ratio is not kept. For example, 200x100 to
        // 100x100 gives factors 0.5 and 1.0.
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);

        return newBM;
    }

    /**
     * Disabling turns off focus and the cursor so the text cannot be edited, and the empty
     * listener takes taps without doing anything. Enabling restores focus and the cursor and
     * removes the listener.
     */
    public static void setEditTextEnabled(EditText etName, boolean isEnabled) {
        if (isEnabled) {
            etName.setFocusable(true);
            etName.setFocusableInTouchMode(true);
            etName.setCursorVisible(true);
            etName.setOnClickListener(null);
        } else {

            etName.setFocusable(false);
            etName.setFocusableInTouchMode(false);
            etName.setCursorVisible(false);
            etName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    /**
     * Draws its text underlined, fake-bold and in one fixed dark grey, overriding the text's own
     * color.
     */
    static class BoldGreyUnderlineSpan extends UnderlineSpan {
        public BoldGreyUnderlineSpan() {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass sets the underline first, and the color and bold settings are then
            // applied over the paint it prepared.
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#FF3B3D40"));
            ds.setFakeBoldText(true);
            ds.setUnderlineText(true);
        }
    }

    public static CharSequence showUnderLine(String text) {
        SpannableString content = new SpannableString(text);
        // The span covers the whole string. INCLUSIVE_EXCLUSIVE means text later inserted at the
        // start takes the style, while text appended at the end does not.
        content.setSpan(new BoldGreyUnderlineSpan(), 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return content;
    }

    // 一种投机取巧的截屏方法
    public static Bitmap view2Bitmap(View v) {
        // The view must be laid out with a nonzero size for getDrawingCache to return a bitmap.
        // The cache is copied before it is disabled, since disabling may release it.
        v.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        Bitmap rBit = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config
                .ARGB_8888);
        Canvas canvas = new Canvas(rBit);
        Paint paint = new Paint();//画笔
        // Transparent pixels of the captured copy come out white in the result.
        canvas.drawColor(Color.WHITE);//用于canvas画笔颜色,默认一片漆黑
        canvas.drawBitmap(bmp, 0, 0, paint);
        return rBit;
    }

    /*UI控件View转Bitmap*/
    public static Bitmap viewToBitmap(View view) {
        // 得到控件的宽高
        int w = view.getWidth();
        int h = view.getHeight();

        // Width and height must be greater than zero or createBitmap throws, so the view must be
        // laid out. ARGB_4444 uses half the memory of ARGB_8888, with 4 bits per channel.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        // 利用bitmap生成画布
        Canvas canvas = new Canvas(bitmap);
        // 把view中的内容绘制在画布上
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Same pattern as gone, setting VISIBLE on views not already visible.
     */
    public static void visible(View... views) {
        if (views != null && views.length > 0) {
            for (View view : views) {
                if (view == null) {
                    continue;
                }
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
