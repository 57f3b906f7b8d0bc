/*
 * Receives a drawable that has been center-cropped and then corner-rounded, and sets it as the
 * owner's view background only if the view's tagKey tag still equals the owner's tag.
 */
package ui.background;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class RadiusTarget extends CustomTarget<Drawable> {
  public final RadiusLayoutListener owner;

  public RadiusTarget(RadiusLayoutListener owner) {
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
