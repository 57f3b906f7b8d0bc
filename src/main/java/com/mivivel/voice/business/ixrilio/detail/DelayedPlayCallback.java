/*
 * Handles the OK button of the play dialog by scheduling a DelayedPlayTask on the adapter's
 * handler, which later plays previewUrl as a preview.
 */
package com.mivivel.voice.business.ixrilio.detail;

import dialog.WillPlayDialog;

public class DelayedPlayCallback implements WillPlayDialog.ClickListener {
    public final IxmeLinDetailAdapter adapter;
    public final String previewUrl;
    public final int delaySeconds;

    public DelayedPlayCallback(IxmeLinDetailAdapter adapter, String previewUrl, int delaySeconds) {
        this.adapter = adapter;
        this.previewUrl = previewUrl;
        this.delaySeconds = delaySeconds;
    }

    @Override
    public void onOk() {
        // Start the preview once the configured delay (in seconds) has passed
        adapter.pendingTask = new DelayedPlayTask(this);
        // Seconds become milliseconds, so 3 gives 3000; release() on the adapter clears all
        // handler callbacks, which drops this task.
        adapter.handler.postDelayed(adapter.pendingTask, delaySeconds * 1000);
    }
}
