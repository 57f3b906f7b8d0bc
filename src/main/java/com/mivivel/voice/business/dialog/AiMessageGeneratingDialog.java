/*
 * Shows a progress dialog that the user cannot cancel. Its text defaults to a string resource and
 * can be replaced by a failure message, after which the dialog closes itself following a short
 * delay. The text view is looked up in onShow, so showFailAndDismiss can change the text only once
 * the dialog has been shown.
 */
package com.mivivel.voice.business.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.mivivel.voice.R;

import per.goweii.anylayer.DialogLayer;

public class AiMessageGeneratingDialog extends DialogLayer {
    private TextView loadingTv;
    /**
     * Pause, in milliseconds, between showing the failure text and dismissing.
     */
    private static final long FAIL_DISMISS_DELAY = 1500L;
    private String content;

    public AiMessageGeneratingDialog(Activity activity) {
        this(activity, activity.getString(R.string.during_voice_change));
    }

    public AiMessageGeneratingDialog(Activity activity, String content) {
        super(activity);
        contentView(R.layout.activity_ai_message_generating);
        this.content = content;
    }

    @Override
    public void onShow() {
        super.onShow();
        loadingTv = getView(R.id.loading_tv);
        if (loadingTv != null) {
            loadingTv.setText(content);
        }
        // The back key and outside touches cannot close it; only a dismiss call does.
        cancelableOnClickKeyBack(false);
        cancelableOnTouchOutside(false);
    }

    /**
     * 显示失败文案，延时后自动关闭弹窗
     */
    public void showFailAndDismiss(String message) {
        if (loadingTv != null) {
            loadingTv.setText(message);
        }
        // Posting to the main looper runs the dismiss on the UI thread. If loadingTv is still
        // null, the text is left unchanged but the dismiss is still scheduled.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::dismiss, FAIL_DISMISS_DELAY);
    }
}
