/*
 * Counts down one message's playback, storing the time left in the fragment on each tick and
 * redrawing the listener's row progress with it.
 */
package com.mivivel.voice.business.message;

import android.os.CountDownTimer;

public class ProgressTimer extends CountDownTimer {
    public final PlaybackListener listener;

    public ProgressTimer(PlaybackListener listener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onTick(long millisUntilFinished) {
        listener.fragment.setRemainingTimeMs(millisUntilFinished);
        listener.fragment.getAdapter().updateProgress(listener.holder,
                listener.fragment.getDetailItem(), listener.fragment.getRemainingTimeMs());
    }
}
