/*
 * Shows a blocking loading message. It reuses the toast layout, sets its text to the loading
 * string, and turns off cancelling by both back key and outside touch, so only an explicit dismiss
 * hides it.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mivivel.voice.R;

/**
 * The superclass has the same simple name, which is why the extends clause uses the fully
 * qualified name.
 */
public class LoadingDialog extends com.mivivel.voice.base.LoadingDialog {

    public Activity activity;

    public LoadingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_toast);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_toast_text)).setText(activity.getString(R.string.dialog_loading_text));
    }
}
