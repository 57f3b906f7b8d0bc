/*
 * Loads the drawable with no transformation once the view has been laid out, then removes itself
 * so it fires once. A PlainTarget receives the result and checks the tag before applying it.
 */
package ui.background;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;

public class PlainLayoutListener implements View.OnLayoutChangeListener {
  public final String tag;
  public final View view;
  public final Drawable drawable;

  public PlainLayoutListener(View view, Drawable drawable, String tag) {
    this.view = view;
    this.drawable = drawable;
    this.tag = tag;
  }

  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom,
                             int oldLeft, int oldTop, int oldRight, int oldBottom) {
    // One-shot: load once the view has been laid out.
    view.removeOnLayoutChangeListener(this);

    // The size for the request is read inside the callback, so it matches this layout pass and not
    // the size when the listener was added.
    Glide.with(view)
        .load(drawable)
        .override(view.getMeasuredWidth(), view.getMeasuredHeight())
        .into(new PlainTarget(this));
  }
}
