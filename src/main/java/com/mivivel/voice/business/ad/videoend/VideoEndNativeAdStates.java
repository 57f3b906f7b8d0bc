/*
 * Three one-way flags, each set once and never cleared, let the controller request once, attach
 * only after load, and report the impression at most once after load.
 */
package com.mivivel.voice.business.ad.videoend;

/** Pure (Android-free) state holder for the video-end native ad lifecycle. */
final class VideoEndNativeAdStates {
  private boolean requested;
  private boolean loaded;
  private boolean exposed;

  public VideoEndNativeAdStates() {}

  public boolean shouldRequest() { return !requested; }
  public void markRequested() { requested = true; }

  public boolean isLoaded() { return loaded; }
  public void markLoaded() { loaded = true; }

  public boolean shouldExpose() { return loaded && !exposed; }
  public void markExposed() { exposed = true; }
}
