package ui.background;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Applies a PlainLayoutListener result, and the plain load started directly in
 * setCornerBackground, if the view's tag still matches.
 */
public class PlainTarget extends CustomTarget<Drawable> {
  public final PlainLayoutListener owner;

  public PlainTarget(PlainLayoutListener owner) {
    super();

    this.owner = owner;
  }

  @Override
  public void onResourceReady(Drawable resource,
                              Transition<? super Drawable> transition) {
    // Only apply if the view is still tagged for this request.
    if (!((String) owner.view.getTag(TagIds.tagKey)).equals(owner.tag)) {
      return;
    }

    owner.view.setBackground(resource);
  }

  @Override
  public void onLoadCleared(Drawable placeholder) {
  }
}
