/*
 * Listener for the OK button of WillPlayDialog. It keeps the activity, file path and delay, and on
 * OK it schedules DelayedPlayRunnable so the file plays after the delay.
 */
package com.mivivel.voice.business.solnevia;

import android.os.Handler;

import dialog.WillPlayDialog;

class DelayedPlayCallback implements WillPlayDialog.ClickListener {
    final MyVoiceCollectActivity activity;
    final String filePath;
    final int delaySeconds;

    public DelayedPlayCallback(MyVoiceCollectActivity activity, String filePath, int delaySeconds) {
        this.activity = activity;
        this.filePath = filePath;
        this.delaySeconds = delaySeconds;
    }

    @Override
    public void onOk() {
        // The delay is given in seconds and multiplied to milliseconds, so 3 becomes 3000. The
        // no-argument Handler posts to the looper of the thread that calls onOk.
        new Handler().postDelayed(new DelayedPlayRunnable(this), delaySeconds * 1000);
    }
}
