/*
 * Offers seven delay durations, numbered 1 to 7, in a dialog. Choosing one saves it in
 * PreferencesUtil, shows a confirming toast and updates the description of row 1 in the given
 * MineAdapter. onCreate labels each option by filling the format string with its number and makes
 * this class the click handler for all eight views. onClick posts an analytics event for every
 * click, including cancel. It then stores the chosen value, refreshes the adapter through
 * updateDelayDuration, and always dismisses the dialog.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.business.mine.MineAdapter;
import util.ResourceUtils;
import com.mivivel.voice.utils.AnalysisReportUtil;
import com.mivivel.voice.utils.PreferencesUtil;
import com.mivivel.voice.utils.ToastUtil;

import java.util.Locale;

public class SetDelayDurationDialog extends LoadingDialog implements View.OnClickListener {

    /**
     * Each constant is both the value written to preferences and the number shown in its option
     * label.
     */
    private final int DELAY_DURATION_1 = 1;
    private final int DELAY_DURATION_2 = 2;
    private final int DELAY_DURATION_3 = 3;
    private final int DELAY_DURATION_4 = 4;
    private final int DELAY_DURATION_5 = 5;
    private final int DELAY_DURATION_6 = 6;
    private final int DELAY_DURATION_7 = 7;

    /**
     * Row 1 of this adapter is the one whose description shows the current delay.
     */
    private MineAdapter adapter;
    /**
     * eventId and description are sent with every click through AnalysisReportUtil.postEvent.
     */
    private String eventId;
    private String description;

    public SetDelayDurationDialog(Activity context, MineAdapter adapter, String eventId, String description) {
        super(context);
        this.adapter = adapter;
        this.eventId = eventId;
        this.description = description;
    }

    /**
     * Leaves adapter, eventId and description unset; only the first constructor supplies them.
     */
    public SetDelayDurationDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    public SetDelayDurationDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Posted before any branch, so a click on cancel is reported as well.
        AnalysisReportUtil.postEvent(eventId, description);
        // Each branch repeats three steps: store the value, show a toast, update the adapter row.
        // The toast formats the value read back from preferences rather than the constant itself.
        // Locale.UK keeps the digits in the same format on every device locale.
        if (id == R.id.tv_delay_duration_1) {
            PreferencesUtil.setPlayDelayDuration(DELAY_DURATION_1);
            ToastUtil.show(String.format(Locale.UK,
                    ResourceUtils.getString(R.string.mine_delay_duration_toast), PreferencesUtil.getPlayDelayDuration()));
            updateDelayDuration(DELAY_DURATION_1);
        } else if (id == R.id.tv_delay_duration_2) {
            PreferencesUtil.setPlayDelayDuration(DELAY_DURATION_2);
            ToastUtil.show(String.format(Locale.UK,
                    ResourceUtils.getString(R.string.mine_delay_duration_toast), PreferencesUtil.getPlayDelayDuration()));
            updateDelayDuration(DELAY_DURATION_2);
        } else if (id == R.id.tv_delay_duration_3) {
            PreferencesUtil.setPlayDelayDuration(DELAY_DURATION_3);
            ToastUtil.show(String.format(Locale.UK,
                    ResourceUtils.getString(R.string.mine_delay_duration_toast), PreferencesUtil.getPlayDelayDuration()));
            updateDelayDuration(DELAY_DURATION_3);
        } else if (id == R.id.tv_delay_duration_4) {
            PreferencesUtil.setPlayDelayDuration(DELAY_DURATION_4);
            ToastUtil.show(String.format(Locale.UK,
                    ResourceUtils.getString(R.string.mine_delay_duration_toast), PreferencesUtil.getPlayDelayDuration()));
            updateDelayDuration(DELAY_DURATION_4);
        } else if (id == R.id.tv_delay_duration_5) {
            PreferencesUtil.setPlayDelayDuration(DELAY_DURATION_5);
            ToastUtil.show(String.format(Locale.UK,
                    ResourceUtils.getString(R.string.mine_delay_duration_toast), PreferencesUtil.getPlayDelayDuration()));
            updateDelayDuration(DELAY_DURATION_5);
        } else if (id == R.id.tv_delay_duration_6) {
            PreferencesUtil.setPlayDelayDuration(DELAY_DURATION_6);
            ToastUtil.show(String.format(Locale.UK,
                    ResourceUtils.getString(R.string.mine_delay_duration_toast), PreferencesUtil.getPlayDelayDuration()));
            updateDelayDuration(DELAY_DURATION_6);
        } else if (id == R.id.tv_delay_duration_7) {
            PreferencesUtil.setPlayDelayDuration(DELAY_DURATION_7);
            ToastUtil.show(String.format(Locale.UK,
                    ResourceUtils.getString(R.string.mine_delay_duration_toast), PreferencesUtil.getPlayDelayDuration()));
            updateDelayDuration(DELAY_DURATION_7);
        }
        // The cancel view matches no branch and reaches only this dismiss.
        dismiss();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mine_set_delay_duration);

        // Each label fills mine_delay_duration with its own number, so option 3 reads as the
        // template with 3 in place of its placeholder.
        TextView delayDuration1 = findViewById(R.id.tv_delay_duration_1);
        delayDuration1.setText(String.format(Locale.UK,
                ResourceUtils.getString(R.string.mine_delay_duration), 1));
        delayDuration1.setOnClickListener(this);
        TextView delayDuration2 = findViewById(R.id.tv_delay_duration_2);
        delayDuration2.setText(String.format(Locale.UK,
                ResourceUtils.getString(R.string.mine_delay_duration), 2));
        delayDuration2.setOnClickListener(this);
        TextView delayDuration3 = findViewById(R.id.tv_delay_duration_3);
        delayDuration3.setText(String.format(Locale.UK,
                ResourceUtils.getString(R.string.mine_delay_duration), 3));
        delayDuration3.setOnClickListener(this);
        TextView delayDuration4 = findViewById(R.id.tv_delay_duration_4);
        delayDuration4.setText(String.format(Locale.UK,
                ResourceUtils.getString(R.string.mine_delay_duration), 4));
        delayDuration4.setOnClickListener(this);
        TextView delayDuration5 = findViewById(R.id.tv_delay_duration_5);
        delayDuration5.setText(String.format(Locale.UK,
                ResourceUtils.getString(R.string.mine_delay_duration), 5));
        delayDuration5.setOnClickListener(this);
        TextView delayDuration6 = findViewById(R.id.tv_delay_duration_6);
        delayDuration6.setText(String.format(Locale.UK,
                ResourceUtils.getString(R.string.mine_delay_duration), 6));
        delayDuration6.setOnClickListener(this);
        TextView delayDuration7 = findViewById(R.id.tv_delay_duration_7);
        delayDuration7.setText(String.format(Locale.UK,
                ResourceUtils.getString(R.string.mine_delay_duration), 7));
        delayDuration7.setOnClickListener(this);
        // The cancel view has no label of its own; only its click handler is set.
        TextView delayDurationCancel = findViewById(R.id.tv_delay_duration_cancel);
        delayDurationCancel.setOnClickListener(this);
    }

    /**
     * Builds the row text from float_view_delay_duration, so a duration of 5 fills that template
     * with 5. It then makes row 1's description visible if hidden, sets the text, and calls
     * notifyDataSetChanged so the list redraws with the new value.
     */
    public void updateDelayDuration(int duration) {
        String delayName = String.format(Locale.UK, ResourceUtils.getString(R.string.float_view_delay_duration), duration);
        if (!adapter.getItem(1).isDescriptionVisible()) {
            adapter.getItem(1).setDescriptionVisible(true);
        }
        adapter.getItem(1).setDescription(delayName);
        adapter.notifyDataSetChanged();
    }
}
