/*
 * After the Handler delay, the Runnable passes the callback's stored file path to the activity's
 * startAudioPlayback.
 */
package com.mivivel.voice.business.solnevia;

 class DelayedPlayRunnable implements Runnable {
    private final DelayedPlayCallback callback;

    public DelayedPlayRunnable(DelayedPlayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.startAudioPlayback(callback.filePath);
    }
}
