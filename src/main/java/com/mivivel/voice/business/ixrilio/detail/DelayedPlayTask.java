/*
 * Runnable that DelayedPlayCallback posts, which plays the callback's preview URL through the
 * adapter's playPreview when the handler runs it.
 */
package com.mivivel.voice.business.ixrilio.detail;

public class DelayedPlayTask implements Runnable {
    public final DelayedPlayCallback callback;

    public DelayedPlayTask(DelayedPlayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.adapter.playPreview(callback.previewUrl);
    }
}
