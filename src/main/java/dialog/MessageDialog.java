/*
 * Shows a dialog with a title, a message and one confirm action; text passed to the constructor is
 * applied in onShow, and a confirm tap notifies the listener and then dismisses.
 */
package dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;

public class MessageDialog extends per.goweii.anylayer.DialogLayer {

    public OnMessageConfirmListener listener;

    public String message;

    public String title;

    public Activity activity;

    public MessageDialog(Activity activity, String title, String message) {
        super(activity);
        // Both constructors inflate the same layout; only this one supplies text.
        contentView(R.layout.dialog_hot_goods_slow);
        this.activity = activity;
        this.message = message;
        this.title = title;
    }

    /**
     * This constructor leaves title and message null, so onShow() keeps whatever text the layout
     * defines.
     */
    public MessageDialog(Activity context) {
        super(context);
        contentView(R.layout.dialog_hot_goods_slow);
        this.activity = context;
    }

    public void setListener(OnMessageConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onShow() {
        super.onShow();
        TextView contentText = getView(R.id.content_tv);
        TextView titleText = getView(R.id.title_tv);

        // TextUtils.isEmpty treats null and the empty string alike, so either leaves the layout's
        // own text in place.
        if (!TextUtils.isEmpty(message)) {
            contentText.setText(message);
        }

        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        // Re-attached on every show; the listener field is read at tap time, so setListener can
        // still be called after the dialog is shown.
        getView(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps on confirm_tv are ignored and dismiss() is not called.
                if (listener != null) {
                    listener.onConfirm();
                    dismiss();
                }
            }
        });
    }

    public interface OnMessageConfirmListener {
        void onConfirm();
    }

}
