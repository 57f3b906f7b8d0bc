/*
 * Notice dialog that cannot be cancelled; it shows the dialog_sub_rule layout and closes only when
 * knew_tv is tapped.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;

public class SubRuleDialog extends LoadingDialog {

    public TextView knew_tv;
    public SubRuleCallback callback;
    public SubRuleDialog(Activity context, SubRuleCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sub_rule);

        // Back presses and outside taps do not close it, so the knew_tv tap is the only way out.
        setCancelable(false);

        knew_tv = findViewById(R.id.knew_tv);
        knew_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface SubRuleCallback {

    }
}
