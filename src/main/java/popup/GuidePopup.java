/*
 * Shows a plain system alert with OK and Cancel each time display is called. OK runs the listener
 * if one is set, and Cancel only closes the dialog.
 */
package popup;

import android.app.Activity;
import android.app.AlertDialog;

import com.mivivel.voice.R;

/**
 * Asks whether to see the guide of the magic voice result page; confirming runs the listener.
 */
public class GuidePopup {

    public interface Listener {
        void onConfirm();
    }

    private final Activity activity;
    private Listener listener;

    public GuidePopup(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void display() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.guide_popup_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The listener may be unset; it is read when OK is tapped, so one set after
                    // display still runs.
                    if (listener != null) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
