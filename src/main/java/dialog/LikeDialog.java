/*
 * Runs a two-step feedback dialog: the user first answers yes or no, and the answer swaps which
 * layout is visible. Yes shows the satisfied layout, waits, fades it out and then reports
 * onDismiss through LikeAnimatorListener. No shows four toggle boxes whose states are kept as 0/1
 * flags; submit is enabled only while at least one flag is 1, and a submit tap passes all four
 * flags to the listener before closing.
 */
package dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.utils.SessionUtils;

public class LikeDialog extends per.goweii.anylayer.DialogLayer implements View.OnClickListener {


    public Activity activity;

    public TextView soundWeirdBox;

    /**
     * Each *Checked field mirrors its box's selected state as 1 (selected) or 0; these ints, not
     * the views, are what updateSubmitEnabled tests and onSubmit receives.
     */
    public int soundWeirdChecked = 0;

    public TextView emptySoundBox;

    public int emptySoundChecked = 0;

    public TextView lotsOfNoisesBox;

    public int lotsOfNoisesChecked = 0;

    public TextView missingSoundBox;

    public int missingSoundChecked = 0;

    public TextView submitButton;

    /**
     * Must be non-null before Yes or Submit is tapped, since both paths call it without a check.
     */
    public LikeListener listener;

    public View selectView;

    public View satisfiedLayout;

    public View notSatisfiedLayout;

    public LikeDialog(Activity activity, LikeListener listener) {
        super(activity);
        contentView(R.layout.like_or_not_layout);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onShow() {
        super.onShow();

        ImageView buttonYes = getView(R.id.button_yes);
        ImageView buttonNo = getView(R.id.button_no);
        TextView dontShowAgain = getView(R.id.dont_show_again);
        // Fields are assigned here, so onClick and updateSubmitEnabled depend on onShow() having run
        // first.
        submitButton = getView(R.id.submit_button);

        soundWeirdBox = getView(R.id.sound_weird_checkbox);
        emptySoundBox = getView(R.id.empty_sound_checkbox);
        lotsOfNoisesBox = getView(R.id.lots_of_noises_checkbox);
        missingSoundBox = getView(R.id.missing_sound_checkbox);

        selectView = getView(R.id.select_yes_or_on);

        satisfiedLayout = getView(R.id.satisfied_rl);
        notSatisfiedLayout = getView(R.id.not_satisfied_ll);

        buttonYes.setOnClickListener(this);
        buttonNo.setOnClickListener(this);
        dontShowAgain.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        soundWeirdBox.setOnClickListener(this);
        emptySoundBox.setOnClickListener(this);
        lotsOfNoisesBox.setOnClickListener(this);
        missingSoundBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A null view is ignored so the switch can safely read its id.
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.button_no:
                selectView.setVisibility(View.GONE);
                satisfiedLayout.setVisibility(View.GONE);
                notSatisfiedLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.button_yes:
                selectView.setVisibility(View.GONE);
                satisfiedLayout.setVisibility(View.VISIBLE);
                // The satisfied layout stays fully visible for the delay before the fade begins.
                scheduleFadeOut();
                break;
            case R.id.dont_show_again:
                // Passes false to SessionUtils, then closes without calling either listener
                // method.
                SessionUtils.setSuppressFeedbackDialog(false);
                dismiss();
                break;
            case R.id.submit_button:
                // Example: with only the weird-sound and missing-sound boxes selected, the call is
                // onSubmit(1, 0, 0, 1).
                listener.onSubmit(soundWeirdChecked, emptySoundChecked, lotsOfNoisesChecked, missingSoundChecked);
                dismiss();
                break;
            case R.id.sound_weird_checkbox:
                // Each box case keeps the same order: flip selection, recolor text from the new
                // state, store the flag, then recompute submit; the flag must be stored before
                // updateSubmitEnabled reads it.
                soundWeirdBox.setSelected(!soundWeirdBox.isSelected());
                soundWeirdBox.setTextColor(soundWeirdBox.isSelected() ? Color.parseColor("#2D7270") :
                        Color.parseColor("#FFFFFF"));
                soundWeirdChecked = soundWeirdBox.isSelected() ? 1 : 0;
                updateSubmitEnabled();
                break;
            case R.id.empty_sound_checkbox:
                emptySoundBox.setSelected(!emptySoundBox.isSelected());
                emptySoundBox.setTextColor(emptySoundBox.isSelected() ? Color.parseColor("#2D7270") :
                        Color.parseColor("#FFFFFF"));
                emptySoundChecked = emptySoundBox.isSelected() ? 1 : 0;
                updateSubmitEnabled();
                break;
            case R.id.lots_of_noises_checkbox:
                lotsOfNoisesBox.setSelected(!lotsOfNoisesBox.isSelected());
                lotsOfNoisesBox.setTextColor(lotsOfNoisesBox.isSelected() ? Color.parseColor("#2D7270") :
                        Color.parseColor("#FFFFFF"));
                lotsOfNoisesChecked = lotsOfNoisesBox.isSelected() ? 1 : 0;
                updateSubmitEnabled();
                break;
            case R.id.missing_sound_checkbox:
                missingSoundBox.setSelected(!missingSoundBox.isSelected());
                missingSoundBox.setTextColor(missingSoundBox.isSelected() ? Color.parseColor("#2D7270") :
                        Color.parseColor("#FFFFFF"));
                missingSoundChecked = missingSoundBox.isSelected() ? 1 : 0;
                updateSubmitEnabled();
                break;
            default:
                break;
        }
    }

    /**
     * Submit's enabled state is recomputed only on box taps, so until the first tap it keeps
     * whatever the layout sets. Example: select one box, flags (1,0,0,0), enabled; deselect it,
     * all zero, disabled.
     */
    public final void updateSubmitEnabled() {
        if (soundWeirdChecked == 0 && emptySoundChecked == 0 && lotsOfNoisesChecked == 0
                && missingSoundChecked == 0) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    public final void scheduleFadeOut() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; here it is called from a click on the main thread, and fadeOut runs there 1500
        // ms later.
        new Handler().postDelayed(this::fadeOut, 1500);
    }

    private void fadeOut() {
        // Alpha goes from 1 to 0 over 1000 ms, speeding up; LikeAnimatorListener then calls
        // onDismiss and dismiss().
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(satisfiedLayout, "alpha", 1f, 0f);
        fadeOut.setDuration(1000);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.addListener(new LikeAnimatorListener(this));
        fadeOut.start();
    }

    public interface LikeListener {
        void onDismiss();

        /**
         * Each argument is 1 if its box was selected when submit was tapped, otherwise 0.
         */
        void onSubmit(int soundWeird, int emptySound, int lotsOfNoises, int missingSound);
    }

}
