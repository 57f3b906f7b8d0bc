/*
 * Builds a static mock of a voice result screen and lays a guide overlay over it that highlights
 * the share control. The mock uses a rounded default avatar, a fixed name, and a seek bar frozen
 * at 3 of 5 seconds. Each resume swaps in a fresh UserGuideView and posts showGuideView 200 ms
 * later on the shared handler, and onPause cancels any post still pending. Dismissing the overlay
 * asks the hosting AIVoiceAfterPayGuideActivity to move to the next slide.
 */
package com.mivivel.voice.business.guide;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.guide.view.UserGuideView;
import com.mivivel.voice.utils.ScreenUtils;

import app.glide.GlideRequestOptions;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * AIVoice升级支付后引导1
 */
public class AIVoiceAfterPayGuide1 extends BaseFragment {


    private View      shareView;
    private UserGuideView guideView;
    /**
     * Shared by onResume and onPause, so a showGuideView post queued on resume can be cancelled on
     * pause.
     */
    private final Handler handler = new Handler();

    /**
     * Removes the previous overlay first, so repeated resumes leave exactly one UserGuideView in
     * root_layout.
     */
    private void initInputView() {
        ViewGroup contentView = findViewById(R.id.root_layout);
        if (guideView != null) {
            contentView.removeView(guideView);
        }
        guideView = new UserGuideView(getContext());
        contentView.addView(guideView);
    }

    private void initView() {
        shareView = findViewById(R.id.share_tv);

        ImageView headImg = findViewById(R.id.head_img);
        int roundingRadius = 200;
        Glide.with(this)
                .load(R.drawable.ic_clone_header_default)
                .apply(GlideRequestOptions.bitmapTransform(new RoundedCorners(roundingRadius)))
                .into(headImg);

        TextView nameTv = findViewById(R.id.name_tv);
        nameTv.setText(R.string.guide_clone_after_pay_user_name);

        TextView currentTime = findViewById(R.id.currentTime);
        // The fixed labels match the seek bar below: progress 3 of max 5 reads as "00:03" of
        // "00:05".
        currentTime.setText("00:03");
        TextView totalTime = findViewById(R.id.totalTime);
        totalTime.setText("00:05");
        SeekBar audioSeekBar = findViewById(R.id.audioSeekBar);
        audioSeekBar.setMax(5);
        audioSeekBar.setProgress(3);
    }

    public static AIVoiceAfterPayGuide1 newInstance() {
        return new AIVoiceAfterPayGuide1();
    }

    /**
     * Does nothing unless hosted by AIVoiceAfterPayGuideActivity.
     */
    public void goToNext() {
        if (getActivity() instanceof AIVoiceAfterPayGuideActivity) {
            ((AIVoiceAfterPayGuideActivity) getActivity()).goToNext();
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
        initInputView();
        handler.postDelayed(this::showGuideView, 200);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null token clears every pending callback on this handler, so showGuideView cannot run
        // after the fragment pauses.
        handler.removeCallbacksAndMessages(null);
    }

    public void showGuideView() {
        // Dismissing the overlay is what advances the guide, because this slide has no other route
        // to goToNext.
        guideView.setOnDismissListener(view -> goToNext());
        View aiVoiceGuide = LayoutInflater.from(getContext()).inflate(R.layout.view_guide_ai_voice_after_pay_1, null);
        // The first two measured values of the inflated tip are passed to setTipView together with
        // the tip view.
        int[] rect = ScreenUtils.measureView(getContext(), aiVoiceGuide);
        guideView.setTipView(aiVoiceGuide, rect[0], rect[1]);
        guideView.setHighLightView(shareView);
    }

}
