/*
 * Draws a RoundCornerImageView whose only attribute is layout_width match_parent into a 20 by 20
 * bitmap, using Robolectric's native graphics, and checks that the centre pixel was painted.
 */
package com.mivivel.voice.widget;

import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The lock mask over the image, clipped to a circle as wide as the view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundCornerImageViewTest {

    @Test
    public void maskShowsWhenTheWidthIsMatchParent() {
        RoundCornerImageView view = new RoundCornerImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.layout_width, "match_parent").build());
        // Gives the view the same 20 by 20 bounds as the bitmap, so the view's centre falls on
        // pixel (10, 10).
        view.layout(0, 0, 20, 20);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // A new ARGB_8888 bitmap starts fully transparent, which reads as 0, so any other value
        // means something was drawn there.
        assertNotEquals("a plain draw leaves the centre clear", 0, bitmap.getPixel(10, 10));
    }
}
