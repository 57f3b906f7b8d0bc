/*
 * An ImageView that paints a mask bitmap over its image during the foreground pass, limited to a
 * circular clip path. layout_width from the attributes seeds the circle in init, and onSizeChanged
 * rebuilds it from the real width. onDrawForeground clips the canvas, draws the bitmap at 0,0 and
 * restores. The view draws in a software layer.
 */
package com.mivivel.voice.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mivivel.voice.R;

/**
 * Draws ad_lock_mask over the image, clipped to a circle as wide as the view anchored at the
 * top-left.
 */
public class RoundCornerImageView extends AppCompatImageView {
    /**
     * Holds id, layout_width and layout_height in that order; index 1 is read as the layout width.
     */
    public int[] attrs;
    public int layoutWidth;
    public Bitmap maskBitmap;
    public Path clipPath;
    public Paint paint;


    /**
     * Without attributes, layoutWidth stays 0, so the clip circle is empty until onSizeChanged
     * supplies the width.
     */
    public RoundCornerImageView(Context context) {
        super(context);
        this.attrs = new int[] {
                android.R.attr.id,
                android.R.attr.layout_width,
                android.R.attr.layout_height
        };
        this.init();
    }

    /**
     * The bitmap has the drawable's intrinsic size, but the drawable is drawn only into the
     * top-left quarter. For example, a 200x200 drawable fills 100x100 of a 200x200 bitmap and the
     * rest stays transparent. The drawable needs a positive intrinsic size, because createBitmap
     * rejects sizes of zero or less.
     */
    public static Bitmap drawableToBitmap(Context context, int num) {
        Drawable drawable = context.getDrawable(num);
        Bitmap createBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        drawable.setBounds(0, 0, canvas.getWidth() / 2, canvas.getHeight() / 2);
        drawable.draw(canvas);
        return createBitmap;
    }

    public final void init() {
        // Draws in a software layer, so clipPath in onDrawForeground is applied in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        this.maskBitmap = drawableToBitmap(getContext(), R.drawable.ad_lock_mask);
        this.paint = new Paint();
        this.clipPath = new Path();
        // The centre and radius come from layoutWidth as it is at this point, and onSizeChanged
        // rebuilds them from the measured width. Example: 120px gives centre (60,60) and radius 60.
        this.clipPath.addCircle(this.layoutWidth / 2, this.layoutWidth / 2, (float) (this.layoutWidth / 2), Path.Direction.CCW);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.clipPath.reset();
        // The height is ignored. A 120x80 view gets centre (60,60) and radius 60, which reaches
        // below the view, and an odd width such as 121 is halved down to 60.
        this.clipPath.addCircle(w / 2, w / 2, (float) (w / 2), Path.Direction.CCW);
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        // Runs after super, so the mask covers the image; save and restore keep the clip from
        // affecting later drawing.
        super.onDrawForeground(canvas);
        canvas.save();
        canvas.clipPath(this.clipPath);
        canvas.drawBitmap(this.maskBitmap, 0.0f, 0.0f, this.paint);
        canvas.restore();
    }

    public RoundCornerImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.attrs = new int[] {
                android.R.attr.id,
                android.R.attr.layout_width,
                android.R.attr.layout_height
        };
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, this.attrs);
        // Gives the pixel size for a fixed width, or -1 for match_parent or -2 for wrap_content;
        // -1 is also the default when the attribute is absent. A negative value gives an empty
        // circle until onSizeChanged.
        this.layoutWidth = obtainStyledAttributes.getLayoutDimension(1, -1);
        obtainStyledAttributes.recycle();
        init();
    }

    public RoundCornerImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.attrs = new int[] {
                android.R.attr.id,
                android.R.attr.layout_width,
                android.R.attr.layout_height
        };
        // Uses the given default style attribute, with no default style resource.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, this.attrs, i, 0);
        this.layoutWidth = obtainStyledAttributes.getLayoutDimension(1, -1);
        obtainStyledAttributes.recycle();
        this.init();
    }
}
