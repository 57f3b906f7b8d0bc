/*
 * Second after-pay slide: it shows the same mock result screen and overlays it with a transparent
 * delay-duration dialog layout, whose seven option labels are filled with 1 to 7. A guide overlay
 * then highlights the dialog's ll_delay_duration row. The dialog and overlay are built only on the
 * first resume, while guideView is still null, but every resume posts showGuideView 200 ms later
 * on a new Handler that onPause does not cancel. For that reason showGuideView returns early once
 * the fragment is detached. Dismissing the overlay advances the host activity and turns off the
 * solnevia result-guidance session flag.
 */
package com.mivivel.voice.business.guide;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.guide.view.UserGuideView;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.ScreenUtils;

import app.glide.GlideRequestOptions;

import java.util.Locale;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * AIVoice升级支付后引导2
 */
public class AIVoiceAfterPayGuide2 extends BaseFragment {

    private UserGuideView guideView;
    /**
     * The highlight target; it is found only after the dialog layout is added to root_layout.
     */
    private View showView;

    private void initInputView() {
        ViewGroup contentView = findViewById(R.id.root_layout);

        // 内部View
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_mine_set_delay_duration, null);
        // A transparent background lets the mock result screen show through behind the dialog
        // content.
        view.setBackgroundResource(R.color.transparent_color);

        TextView tvDelayDuration1 = view.findViewById(R.id.tv_delay_duration_1);
        // Locale.UK fixes how the number is formatted whatever the device locale is; each label
        // passes its own index, 1 here through 7 below, into the same format string.
        tvDelayDuration1.setText(String.format(Locale.UK, getString(R.string.mine_delay_duration), 1));

        TextView tvDelayDuration2 = view.findViewById(R.id.tv_delay_duration_2);
        tvDelayDuration2.setText(String.format(Locale.UK, getString(R.string.mine_delay_duration), 2));

        TextView tvDelayDuration3 = view.findViewById(R.id.tv_delay_duration_3);
        tvDelayDuration3.setText(String.format(Locale.UK, getString(R.string.mine_delay_duration), 3));

        TextView tvDelayDuration4 = view.findViewById(R.id.tv_delay_duration_4);
        tvDelayDuration4.setText(String.format(Locale.UK, getString(R.string.mine_delay_duration), 4));

        TextView tvDelayDuration5 = view.findViewById(R.id.tv_delay_duration_5);
        tvDelayDuration5.setText(String.format(Locale.UK, getString(R.string.mine_delay_duration), 5));

        TextView tvDelayDuration6 = view.findViewById(R.id.tv_delay_duration_6);
        tvDelayDuration6.setText(String.format(Locale.UK, getString(R.string.mine_delay_duration), 6));

        TextView tvDelayDuration7 = view.findViewById(R.id.tv_delay_duration_7);
        tvDelayDuration7.setText(String.format(Locale.UK, getString(R.string.mine_delay_duration), 7));

        // 498 dp tall, full width minus 50 dp on each side, 150 dp from the top, with each value
        // converted to pixels for this device.
        int height = ScreenUtils.dpToPx(getContext(), 498f);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        lp.leftMargin = ScreenUtils.dpToPx(getContext(), 50);
        lp.rightMargin = ScreenUtils.dpToPx(getContext(), 50);
        lp.topMargin = ScreenUtils.dpToPx(getContext(), 150);
        view.setLayoutParams(lp);
        contentView.addView(view);

        // findViewById searches the fragment's content, so this lookup must come after addView for
        // views from the inflated dialog to be found.
        showView = findViewById(R.id.ll_delay_duration);

        // Added last, so it sits above the dialog in z-order.
        guideView = new UserGuideView(getContext());
        contentView.addView(guideView);
    }

    private void initView() {
        ImageView headImg = findViewById(R.id.head_img);
        int roundingRadius = 200;
        Glide.with(this)
                .load(R.drawable.ic_clone_header_default)
                .apply(GlideRequestOptions.bitmapTransform(new RoundedCorners(roundingRadius)))
                .into(headImg);

        TextView nameTv = findViewById(R.id.name_tv);
        nameTv.setText(R.string.guide_clone_after_pay_user_name);

        TextView currentTime = findViewById(R.id.currentTime);
        currentTime.setText("00:03");
        TextView totalTime = findViewById(R.id.totalTime);
        totalTime.setText("00:05");
        SeekBar audioSeekBar = findViewById(R.id.audioSeekBar);
        audioSeekBar.setMax(5);
        audioSeekBar.setProgress(3);
    }

    public static AIVoiceAfterPayGuide2 newInstance() {
        return new AIVoiceAfterPayGuide2();
    }

    public void goToNext() {
        if (getActivity() instanceof AIVoiceAfterPayGuideActivity) {
            ((AIVoiceAfterPayGuideActivity) getActivity()).goToNext();
            // The flag is cleared only when the host is the guide activity, right after it is
            // asked for the next slide.
            SessionUtils.setSolneViaResultGuidance(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic_voice_result);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prevents a second resume from stacking another dialog and overlay onto root_layout.
        if (guideView == null) {
            initInputView();
        }
        // Runs on every resume, so a later resume calls showGuideView again on the same overlay.
        new Handler().postDelayed(this::showGuideView, 200);
    }

    public void showGuideView() {
        // Guards the delayed call against running after the fragment has detached.
        if (getContext() == null) {
            return;
        }
        guideView.setOnDismissListener(view -> goToNext());
        View aiVoiceGuide = LayoutInflater.from(getContext()).inflate(R.layout.view_guide_ai_voice_after_pay_2, null);
        int[] rect = ScreenUtils.measureView(getContext(), aiVoiceGuide);
        guideView.setTipView(aiVoiceGuide, rect[0], rect[1]);
        guideView.setHighLightView(showView);
    }

}
