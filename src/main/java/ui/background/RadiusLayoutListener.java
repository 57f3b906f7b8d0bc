package ui.background;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Added by setBlurBackground for a nonzero radius. Keeps the float radius and truncates it to an
 * int only at load time.
 */
public class RadiusLayoutListener implements View.OnLayoutChangeListener {
  public final String tag;
  public final View view;
  public final Drawable drawable;
  public final float radius;

  public RadiusLayoutListener(View view, Drawable drawable, float radius, String tag) {
    this.view = view;
    this.drawable = drawable;
    this.radius = radius;
    this.tag = tag;
  }

  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom,
                             int oldLeft, int oldTop, int oldRight, int oldBottom) {
    // One-shot: load once the view has been laid out.
    view.removeOnLayoutChangeListener(this);

    // The center crop runs first and RoundedCorners second, both at the measured size read when
    // the layout change fires.
    Glide.with(view)
        .load(drawable)
        .transform(new CenterCrop(), new RoundedCorners((int)this.radius))
        .override(view.getMeasuredWidth(), view.getMeasuredHeight())
        .into(new RadiusTarget(this));
  }
}
