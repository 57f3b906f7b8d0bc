/*
 * Two-step feedback dialog in which the user first picks like or dislike. Like shows a satisfied
 * panel that fades out after a pause and then reports onClickLike. Dislike shows four toggleable
 * problem labels and a submit button that reports the choices as 0/1 flags. All clicks go through
 * the one onClick switch, which uses views looked up in onShow. A "don't show again" option turns
 * the feedback preference off and closes without notifying the listener.
 */
package com.mivivel.voice.business.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.utils.PreferencesUtil;

import per.goweii.anylayer.DialogLayer;

public class LikeOrNotDialog extends DialogLayer implements View.OnClickListener {

    /**
     * itemClick is called without a null check in both the like and submit paths, so callers must
     * pass a non-null listener.
     */
    public LikeOrNotDialog(Activity activity, LikeOrNotDialog.ItemClick itemClick) {
        super(activity);
        contentView(R.layout.like_or_not_layout);
        mActivity = activity;
        this.itemClick = itemClick;
    }

    private Activity mActivity;

    private  TextView soundWeird;
    private  TextView emptySound;
    private  TextView lotsOfNoise;
    private  TextView missingSound;
    private  TextView submitButton;

    /**
     * Each flag mirrors the selected state of one problem label: 1 when selected and 0 when not.
     * The order is weird sound, empty sound, noise, missing sound.
     */
    private int isWrong1=0;
    private int isWrong2=0;
    private int isWrong3=0;
    private int isWrong4=0;

    /**
     * The yes/no choice row, which both answers hide.
     */
    private  View selectYesOrOn;
    private  View satisfiedRl;
    private  View notSatisfiedLl;

    public interface ItemClick {
        void onClickNo(int sound_weird, int empty_sound, int lots_of_noises, int missing_sound);

        void onClickLike();
    }

    /**
     * Public, so callers can replace the listener after construction.
     */
    public ItemClick itemClick;

    /**
     * Submit is enabled only while at least one flag is 1. For example, selecting noise and then
     * deselecting it returns all four flags to 0 and disables submit again.
     */
    private void initSubmitSate() {
        if (isWrong1 == 0 && isWrong2 == 0 && isWrong3 == 0 && isWrong4 == 0) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    private void showLike() {
        // The no-argument Handler binds to the calling thread's looper, here the UI thread
        // handling the click. The 1500 ms pause keeps the satisfied panel fully visible before the
        // 1000 ms fade, so the listener fires about 2.5 s after the tap.
        Handler handler = new Handler();
        handler.postDelayed(()->{
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(satisfiedRl, "alpha", 1f, 0f);
//动画的持续时间，执行多久？
            alphaAnim.setDuration(1000);
//动画的过度方式 AccelerateInterpolator 先慢后快 DecelerateInterpolator 先快后慢
            alphaAnim.setInterpolator(new AccelerateInterpolator());
//给动画设置监听
            alphaAnim.addListener(new AnimatorListenerAdapter() {
                /**
                 * 动画结束回调
                 */
                @Override
                public void onAnimationEnd(Animator animation) {
                   // The listener is told, and the dialog closed, only once the fade has finished.
                   itemClick.onClickLike();
                   dismiss();
                }
            });
            alphaAnim.start();
        },1500);
    }

    @Override
    public void onClick(View view) {
        if (null != view) {
            switch (view.getId()) {
                // Stores the opt-out in preferences and closes without calling either listener
                // method.
                case R.id.dont_show_again:
                    PreferencesUtil.setFeedbackDialog(false);
                    dismiss();
                    break;
                // Dislike path: hides the choice row and shows the problem list. The dialog stays
                // open until submit.
                case R.id.button_no:
                    selectYesOrOn.setVisibility(View.GONE);
                    satisfiedRl.setVisibility(View.GONE);
                    notSatisfiedLl.setVisibility(View.VISIBLE);
                    break;
                // Like path: shows the satisfied panel and starts the pause, fade and report
                // sequence.
                case R.id.button_yes:
                    selectYesOrOn.setVisibility(View.GONE);
                    satisfiedRl.setVisibility(View.VISIBLE);
                    showLike();
                    break;
                // Each problem label toggles its own selected state, recolors itself with one
                // color when selected and another when not, copies the state into its flag, and
                // rechecks whether submit can be enabled. The other three labels follow the same
                // pattern.
                case R.id.sound_weird_checkbox:
                    soundWeird.setSelected(!soundWeird.isSelected());
                    // The color is picked from the state just toggled, so it always matches
                    // isSelected.
                    soundWeird.setTextColor(!soundWeird.isSelected() ? Color.parseColor("#FFFFFF") : Color.parseColor("#2D7270"));
                    if (soundWeird.isSelected()) {
                        isWrong1 = 1;
                    } else {
                        isWrong1 = 0;
                    }

                    initSubmitSate();
                    break;

                case R.id.empty_sound_checkbox:
                    emptySound.setSelected(!emptySound.isSelected());
                    emptySound.setTextColor(!emptySound.isSelected() ? Color.parseColor("#FFFFFF") : Color.parseColor("#2D7270"));
                    if (emptySound.isSelected()) {
                        isWrong2 = 1;
                    } else {
                        isWrong2 = 0;
                    }
                    initSubmitSate();
                    break;

                case R.id.lots_of_noises_checkbox:
                    lotsOfNoise.setSelected(!lotsOfNoise.isSelected());
                    lotsOfNoise.setTextColor(!lotsOfNoise.isSelected() ? Color.parseColor("#FFFFFF") : Color.parseColor("#2D7270"));
                    if (lotsOfNoise.isSelected()) {
                        isWrong3 = 1;
                    } else {
                        isWrong3 = 0;
                    }
                    initSubmitSate();
                    break;

                case R.id.missing_sound_checkbox:
                    missingSound.setSelected(!missingSound.isSelected());
                    missingSound.setTextColor(!missingSound.isSelected() ? Color.parseColor("#FFFFFF") : Color.parseColor("#2D7270"));
                    if (missingSound.isSelected()) {
                        isWrong4 = 1;
                    } else {
                        isWrong4 = 0;
                    }
                    initSubmitSate();
                    break;
                case R.id.submit_button:
                    // Passes the four 0/1 flags in declaration order. For example, weird sound and
                    // noise selected gives (1, 0, 1, 0).
                    itemClick.onClickNo(isWrong1, isWrong2, isWrong3, isWrong4);
                    dismiss();
                    break;

            }

        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Every view is fetched here and kept in a field because onClick reads them. Every
        // listener is this dialog's own onClick.
        ImageView buttonYes = getView(R.id.button_yes);
        ImageView buttonNo = getView(R.id.button_no);
        TextView dontShowAgain = getView(R.id.dont_show_again);
        submitButton = getView(R.id.submit_button);

        soundWeird = getView(R.id.sound_weird_checkbox);
        emptySound = getView(R.id.empty_sound_checkbox);
        lotsOfNoise = getView(R.id.lots_of_noises_checkbox);
        missingSound = getView(R.id.missing_sound_checkbox);
        selectYesOrOn = getView(R.id.select_yes_or_on);
        satisfiedRl = getView(R.id.satisfied_rl);
        notSatisfiedLl = getView(R.id.not_satisfied_ll);
        buttonYes.setOnClickListener(this::onClick);
        buttonNo.setOnClickListener(this::onClick);
        dontShowAgain.setOnClickListener(this::onClick);
        submitButton.setOnClickListener(this::onClick);
        soundWeird.setOnClickListener(this::onClick);
        emptySound.setOnClickListener(this::onClick);
        lotsOfNoise.setOnClickListener(this::onClick);
        missingSound.setOnClickListener(this::onClick);
    }

}
