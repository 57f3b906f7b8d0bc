/*
 * Stand-in for AnyLayer 3's dialog layer (com.github.goweii:AnyLayer, per.goweii.anylayer.DialogLayer),
 * which the registry does not serve. The subclasses call it by two sets of names, both kept:
 * contentView(layout) / J(layout) set the content layout, cancelableOnTouchOutside(b) / I(b) whether
 * a touch outside dismisses, getView(id) / j(id) find a content view, dismiss() / f() dismiss,
 * show() / showDialog() show; onAttach() runs once the content exists, onShow() / v() once it is
 * shown (bind views there), onDetach() / a() once it is gone. Shown in an android.app.Dialog over
 * the current screen, dimmed behind, content centred.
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

    public DialogLayer J(int layoutId) {
        return contentView(layoutId);
    }

    public DialogLayer cancelableOnTouchOutside(boolean cancelable) {
        this.cancelableOutside = cancelable;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelable);
        }
        return this;
    }

    public DialogLayer I(boolean cancelable) {
        return cancelableOnTouchOutside(cancelable);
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

    public <V extends View> V j(int id) {
        return getView(id);
    }

    public boolean isShown() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void show() {
        if (isShown()) {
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
            a();
            notifyDismissed();
        });
        onAttach();
        dialog.show();
        onShow();
        v();
    }

    public void showDialog() {
        show();
    }

    public void dismiss() {
        if (isShown()) {
            notifyDismissing();
            dialog.dismiss();
        }
    }

    public void f() {
        dismiss();
    }

    /** The content view exists and is about to be shown. */
    public void onAttach() {
    }

    /** The content is shown: subclasses bind their views here. */
    public void onShow() {
    }

    /** Same moment as onShow, under the other name the subclasses use. */
    public void v() {
    }

    /** The content is gone. */
    public void onDetach() {
    }

    /** Same moment as onDetach, under the other name the subclasses use. */
    public void a() {
    }
}
