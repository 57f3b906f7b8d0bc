package ui.background;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Loads a drawable into a view's background through Glide at the view's measured size. A load
 * started here and a load started later by a layout listener can both finish. Tag checks decide
 * which of them may apply.
 */
public class BackgroundUtils {
  public static void setCornerBackground(final View view, final Drawable drawable,
                                         final float topLeftX, final float topRightX, final float bottomRightX,
                                         final float bottomLeftX, final String tag) {
    if (topLeftX == 0 && topRightX == 0 && bottomRightX == 0 && bottomLeftX == 0) {
      // The listener is added even when the view is already measured, so the next layout change
      // starts a second load at the size it has then.
      PlainLayoutListener plainListener = new PlainLayoutListener(view, drawable, tag);
      view.addOnLayoutChangeListener(plainListener);

      // Not measured yet: the layout listener loads the background later.
      if (view.getMeasuredWidth() == 0 && view.getMeasuredHeight() == 0) {
          return;
      }

      Glide.with(view)
          .load(drawable)
          .override(view.getMeasuredWidth(), view.getMeasuredHeight())
          .into(new PlainTarget(plainListener));
    } else {
      // Built once and shared by the load started here and the listener's later load.
      final GranularRoundedCorners transformation =
          new GranularRoundedCorners(
              topLeftX, topRightX,
              bottomRightX, bottomLeftX);
      FilterLayoutListener filterListener =
          new FilterLayoutListener(view, drawable, transformation, tag);
      view.addOnLayoutChangeListener(filterListener);

      // Not measured yet: the layout listener loads the background later.
      if (view.getMeasuredWidth() == 0 && view.getMeasuredHeight() == 0) {
          return;
      }

      Glide.with(view)
          .load(drawable)
          .transform(transformation)
          .override(view.getMeasuredWidth(), view.getMeasuredHeight())
          .into(new FilterTarget(filterListener));
    }
  }

  /**
   * A radius that truncates to zero gives a center crop only. Any other radius also applies RoundedCorners after
   * the crop.
   */
  public static void setBlurBackground(final View view, final Drawable drawable,
                                       final float radius, final String tag) {
    if ((int) radius == 0) {
      CropLayoutListener cropListener = new CropLayoutListener(view, drawable, tag);
      view.addOnLayoutChangeListener(cropListener);

      // Not measured yet: the layout listener loads the background later.
      if (view.getMeasuredWidth() == 0 && view.getMeasuredHeight() == 0) {
          return;
      }

      Glide.with(view)
          .asDrawable()
          .load(drawable)
          .transform(new CenterCrop())
          .override(view.getMeasuredWidth(), view.getMeasuredHeight())
          .into(new CropTarget(cropListener));
    } else {
      // As with the corner path, the listener is added before the size check, so an already
      // measured view is loaded twice.
      RadiusLayoutListener radiusListener = new RadiusLayoutListener(view, drawable, radius, tag);
      view.addOnLayoutChangeListener(radiusListener);

      // Not measured yet: the layout listener loads the background later.
      if (view.getMeasuredWidth() == 0 && view.getMeasuredHeight() == 0) {
          return;
      }

      // The radius is truncated to an int: 12.7 becomes 12. Radii that truncate to 0 take the
      // branch above.
      Glide.with(view)
          .load(drawable)
          .transform(new CenterCrop(),
              new RoundedCorners((int) radius))
          .override(view.getMeasuredWidth(), view.getMeasuredHeight())
          .into(new RadiusTarget(radiusListener));
    }
  }
}
