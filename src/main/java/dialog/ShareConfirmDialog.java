package dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;

import app.dialog.ShareVoiceDialog;

/**
 * Asks before a voice is sent into another app, where it plays after the set delay. Confirm runs
 * the listener; with none set, and autoSend on, it opens the app and starts the automatic send.
 */
public class ShareConfirmDialog extends LoadingDialog implements View.OnClickListener {

    private final boolean autoSend;
    private final String packageName;
    private final String filePath;
    private ConfirmListener listener;

    public ShareConfirmDialog(Activity activity, boolean autoSend, String packageName, String filePath) {
        super(activity);
        this.autoSend = autoSend;
        this.packageName = packageName;
        this.filePath = filePath;
    }

    public void setOnClickListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.share_confirm_title);
        ((TextView) findViewById(R.id.tv_message)).setText(R.string.share_confirm_message);
        findViewById(R.id.tv_dialog_favorite_done).setOnClickListener(this);
        findViewById(R.id.tv_dialog_favorite_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() != R.id.tv_dialog_favorite_done) {
            return;
        }
        if (listener != null) {
            listener.onConfirm();
        } else if (autoSend) {
            ShareVoiceDialog.startAutoSend(packageName, filePath);
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
