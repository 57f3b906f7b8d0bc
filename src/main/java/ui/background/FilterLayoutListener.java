package ui.background;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;

/**
 * Added by setCornerBackground when any corner value is nonzero. Reuses the
 * GranularRoundedCorners built there instead of making a new one.
 */
public class FilterLayoutListener implements View.OnLayoutChangeListener {
  public final String tag;
  public final View view;
  public final Drawable drawable;
  public final GranularRoundedCorners transformation;

  public FilterLayoutListener(View view, Drawable drawable,
                              GranularRoundedCorners transformation, String tag) {
    this.view = view;
    this.drawable = drawable;
    this.transformation = transformation;
    this.tag = tag;
  }

  /**
   * The measured size is read when the layout change fires, not when the listener is created.
   */
  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom,
                             int oldLeft, int oldTop, int oldRight, int oldBottom) {
    // One-shot: load once the view has been laid out.
    view.removeOnLayoutChangeListener(this);

    Glide.with(view)
        .load(drawable)
        .transform(transformation)
        .override(view.getMeasuredWidth(), view.getMeasuredHeight())
        .into(new FilterTarget(this));
  }
}
