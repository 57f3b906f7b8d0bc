/*
 * Stand-in for AnyLayer 3's dialog layer (com.github.goweii:AnyLayer, per.goweii.anylayer.DialogLayer),
 * which the registry does not serve, under AnyLayer's names: contentView(layout) sets the content
 * layout, cancelableOnTouchOutside(b) whether a touch outside dismisses, getView(id) finds a content
 * view, isShow() tells whether it shows, dismiss() dismisses, show() shows (showDialog() too, the
 * name some callers use); onAttach() runs once the content exists, onShow() once it is shown (bind
 * views there), onDetach() once it is gone. Shown in an android.app.Dialog over the current screen,
 * dimmed behind, content centred.
 */
package per.goweii.anylayer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class DialogLayer extends Layer {

    private final Context context;
    private int layoutId;
    private boolean cancelableOutside = true;
    private boolean cancelableBack = true;
    private Dialog dialog;
    private View content;

    public DialogLayer(Context context) {
        this.context = context;
    }

    public DialogLayer contentView(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public DialogLayer cancelableOnTouchOutside(boolean cancelable) {
        this.cancelableOutside = cancelable;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelable);
        }
        return this;
    }

    public DialogLayer cancelableOnClickKeyBack(boolean cancelable) {
        this.cancelableBack = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        return content == null ? null : (V) content.findViewById(id);
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void show() {
        if (isShow()) {
            return;
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = LayoutInflater.from(context).inflate(layoutId, null, false);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setCanceledOnTouchOutside(cancelableOutside);
        dialog.setCancelable(cancelableBack);
        dialog.setOnCancelListener(d -> notifyDismissing());
        dialog.setOnDismissListener(d -> {
            onDetach();
            notifyDismissed();
        });
        onAttach();
        dialog.show();
        onShow();
    }

    public void showDialog() {
        show();
    }

    public void dismiss() {
        if (isShow()) {
            notifyDismissing();
            dialog.dismiss();
        }
    }

    /** The content view exists and is about to be shown. */
    public void onAttach() {
    }

    /** The content is shown: subclasses bind their views here. */
    public void onShow() {
    }

    /** The content is gone. */
    public void onDetach() {
    }
}
