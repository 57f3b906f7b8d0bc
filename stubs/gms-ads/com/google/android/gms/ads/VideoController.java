// Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads): the served artifact is an empty shell.
// Plain stand-in: no ad ever fills; every load ends in onAdFailedToLoad with ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public final class VideoController {
    private VideoLifecycleCallbacks callbacks;

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public VideoLifecycleCallbacks getVideoLifecycleCallbacks() {
        return callbacks;
    }

    public void play() {
    }

    public void pause() {
    }

    public void mute(boolean mute) {
    }

    public boolean isCustomControlsEnabled() {
        return false;
    }

    public boolean hasVideoContent() {
        return false;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoStart() {
        }

        public void onVideoPlay() {
        }

        public void onVideoPause() {
        }

        public void onVideoEnd() {
        }

        public void onVideoMute(boolean muted) {
        }
    }
}
