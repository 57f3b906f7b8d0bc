/*
 * Shows a two-button dialog with caller-supplied title, content and confirm label, plus an
 * optional cancel label. onShow fills the texts and attaches both handlers; each tap notifies the
 * matching OnSameListener method and then closes.
 */
package dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;

public class SameDialog extends per.goweii.anylayer.DialogLayer {

    /**
     * Assigned in onShow, so it stays null until the first show.
     */
    public TextView confirmButton;

    public OnSameListener listener;

    public String title;

    public String content;

    public String confirmText;

    public String cancelText;

    public Activity activity;

    /**
     * Argument order differs between constructors: here confirmText is fourth, while in the
     * five-argument one cancelText is fourth and confirmText fifth.
     */
    public SameDialog(Activity context, String title, String content, String confirmText) {
        super(context);
        this.activity = context;
        this.title = title;
        this.content = content;
        this.confirmText = confirmText;
        contentView(R.layout.dialog_same_layout);
    }

    /**
     * Only this constructor sets cancelText; the four-argument one leaves it null, so onShow() falls
     * back to the cancel string.
     */
    public SameDialog(Activity context, String title, String content, String cancelText, String confirmText) {
        super(context);
        this.activity = context;
        this.title = title;
        this.content = content;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        contentView(R.layout.dialog_same_layout);
    }

    public void setListener(OnSameListener listener) {
        this.listener = listener;
    }

    @Override
    public void onShow() {
        super.onShow();

        TextView contentTv = getView(R.id.content_tv);
        TextView titleTv = getView(R.id.title_tv);
        TextView cancelTv = getView(R.id.cancel_tv);

        // Title and content are set unconditionally, so a null replaces the layout text with empty
        // text.
        contentTv.setText(content);

        // Example: a cancelText of null or "" shows the cancel string resource, while "Later"
        // shows Later.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelTv.setText(cancelText);
        } else {
            cancelTv.setText(activity.getString(R.string.cancel));
        }
        titleTv.setText(title);

        confirmButton = getView(R.id.btn_name);

        // A null confirmText leaves the button with empty text, as TextView treats null as empty.
        confirmButton.setText(confirmText);

        getView(R.id.cancel_shadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss(); setListener must be called before either
                // button can be tapped.
                listener.onCancel();
                dismiss();
            }
        });

        getView(R.id.sure_shadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
                dismiss();
            }
        });
    }

    public interface OnSameListener {
        void onConfirm();

        void onCancel();
    }

}
