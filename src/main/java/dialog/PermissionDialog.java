/*
 * Shows a yes/no prompt with a caller-supplied message and routes the answer to an
 * OnPermissionListener before closing.
 */
package dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;

public class PermissionDialog extends per.goweii.anylayer.DialogLayer implements View.OnClickListener {

    public Activity activity;
    public String message;

    public OnPermissionListener listener;

    public PermissionDialog(Activity activity, String message) {
        super(activity);
        this.message = message;
        this.activity = activity;
        contentView(R.layout.dialog_permission_same);
    }

    public void setListener(OnPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Assumes a non-null view; onShow attaches this listener only to yes and no.
        final int id = v.getId();
        // With no listener, a click is ignored entirely and dismiss() is skipped too.
        if (listener == null) {
            return;
        }
        // An unmatched id would call neither method yet still dismiss, but since only yes and no
        // are registered one of these branches runs.
        if (id == R.id.yes) {
            listener.onYes();
        } else if (id == R.id.no) {
            listener.onNo();
        }
        // dismiss() follows either answer, after the matching listener call.
        dismiss();
    }

    @Override
    public void onShow() {
        super.onShow();
        TextView contentText = getView(R.id.tv_content);
        // A null message makes setText show empty text rather than the layout's default.
        contentText.setText(message);
        getView(R.id.yes).setOnClickListener(this);
        getView(R.id.no).setOnClickListener(this);
    }

    public interface OnPermissionListener {
        void onYes();

        void onNo();
    }

}
