/*
 * Stand-in for AnyLayer's dialog layer (com.github.goweii:AnyLayer DialogLayer), which the registry
 * does not serve, under the obfuscated name and members its 18 subclasses use: J(layout) sets the
 * content layout, I(b) whether a touch outside dismisses, j(id) finds a content view, f() dismisses,
 * v() runs once the content is shown (bind views there) and a() once it is gone.
 * Shown in an android.app.Dialog over the current screen, dimmed behind, content centred.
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

public class b_2 extends Layer {

    private final Context context;
    private int layoutId;
    private boolean cancelableOutside = true;
    private Dialog dialog;
    private View content;

    public b_2(Context context) {
        this.context = context;
    }

    public b_2 J(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public b_2 I(boolean cancelableOnTouchOutside) {
        this.cancelableOutside = cancelableOnTouchOutside;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V j(int id) {
        return content == null ? null : (V) content.findViewById(id);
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
        dialog.setOnCancelListener(d -> notifyDismissing());
        dialog.setOnDismissListener(d -> {
            a();
            notifyDismissed();
        });
        dialog.show();
        v();
    }

    /** Dismisses the layer. */
    public void f() {
        if (isShown()) {
            notifyDismissing();
            dialog.dismiss();
        }
    }

    /** Called when the content has been shown: subclasses bind their views here. */
    public void v() {
    }

    /** Called when the content is gone. */
    public void a() {
    }
}
