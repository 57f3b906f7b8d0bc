/*
 * Adds nothing to LoadingDialog beyond a constructor, and its click handler ignores all clicks.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;

import com.mivivel.voice.base.LoadingDialog;

public class PlaceholderDialog extends LoadingDialog implements View.OnClickListener {

    public PlaceholderDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onClick(View v) {

    }
}
