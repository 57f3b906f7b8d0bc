/*
 * Loads a center-cropped background once the view has been laid out. It removes itself on the
 * first layout change, so it runs only once, and then asks Glide for the drawable at the view's
 * measured size.
 */
package ui.background;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class CropLayoutListener implements View.OnLayoutChangeListener {
  /**
   * CropTarget compares this with the view's tagKey tag to decide whether the result still
   * applies.
   */
  public final String tag;
  public final View view;
  public final Drawable drawable;

  public CropLayoutListener(View view, Drawable drawable, String tag) {
    this.view = view;
    this.drawable = drawable;
    this.tag = tag;
  }

  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                             int oldTop, int oldRight, int oldBottom) {
    // One-shot: load once the view has been laid out.
    view.removeOnLayoutChangeListener(this);

    Glide.with(view)
        .asDrawable()
        .load(drawable)
        .transform(new CenterCrop())
        .override(view.getMeasuredWidth(), view.getMeasuredHeight())
        .into(new CropTarget(this));
  }
}
