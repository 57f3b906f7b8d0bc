/*
 * Asks the user for one report reason out of three check boxes. The boxes act as a single-choice
 * group through a shared click handler, close only dismisses, and submit either asks for a
 * selection or thanks the user and closes.
 */
package dialog;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.utils.ToastUtils;

public class ReportDialog extends per.goweii.anylayer.DialogLayer {

    /**
     * The three box fields are null until onShow assigns them, so clearChecks must not run
     * earlier.
     */
    public CheckBox firstCheckBox;

    public CheckBox secondCheckBox;

    public CheckBox thirdCheckBox;

    public Activity activity;

    public ReportDialog(Activity context) {
        super(context);
        contentView(R.layout.reason_for_report_dialog);
        this.activity = context;
    }

    @Override
    public void onShow() {
        super.onShow();

        firstCheckBox = getView(R.id.checkbox1);
        secondCheckBox = getView(R.id.checkbox2);
        thirdCheckBox = getView(R.id.checkbox3);

        TextView submitButton = getView(R.id.submit_report_tv);
        ImageView closeView = getView(R.id.close_iv);

        // One shared handler serves all three boxes, so the cast in onCheckBoxClick holds only
        // while it is attached to check boxes alone.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckBoxClick(v);
            }
        };

        firstCheckBox.setOnClickListener(listener);
        secondCheckBox.setOnClickListener(listener);
        thirdCheckBox.setOnClickListener(listener);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no box checked, only a toast is shown; dismiss() is called only once a reason is
                // checked.
                if (!firstCheckBox.isChecked() && !secondCheckBox.isChecked() && !thirdCheckBox.isChecked()) {
                    ToastUtils.showMessage(activity.getString(R.string.Select_at_least));
                } else {
                    ToastUtils.showMessage(activity.getString(R.string.Thank_you_for));
                    dismiss();
                }
            }
        });

    }

    // Only one reason can be checked at a time
    private void onCheckBoxClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        // The box has already toggled itself when this runs; clearing all then forcing it on means
        // a tap never unchecks. Example: box 2 checked, tap box 3, only box 3 ends checked; tap
        // box 3 again, it stays checked.
        clearChecks();
        checkBox.setChecked(true);
    }

    public final void clearChecks() {
        firstCheckBox.setChecked(false);
        secondCheckBox.setChecked(false);
        thirdCheckBox.setChecked(false);
    }

}
