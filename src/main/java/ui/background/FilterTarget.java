/*
 * Receives a corner-rounded drawable and sets it as the owner's view background, but only if that
 * view's tagKey tag still equals the owner's tag; clearing does nothing.
 */
package ui.background;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class FilterTarget extends CustomTarget<Drawable> {
  public final FilterLayoutListener owner;

  public FilterTarget(FilterLayoutListener owner) {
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

    // Only a successful load reaches this point, so a failed one leaves the old background in
    // place.
    owner.view.setBackground(resource);
  }

  @Override
  public void onLoadCleared(Drawable placeholder) {
  }
}
