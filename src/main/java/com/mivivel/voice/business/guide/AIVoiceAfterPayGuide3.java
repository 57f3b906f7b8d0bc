/*
 * Third and last after-pay slide: it shows the mock result screen, overlays a transparent
 * share-send dialog layout, and highlights its share_ll element with a guide overlay. Setup and
 * the 200 ms delayed showGuideView happen together, only on the first resume, so later resumes
 * don't show the guide again. Dismissing the overlay finishes the host activity instead of moving
 * to another slide.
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
 * AIVoice升级支付后引导3
 */
public class AIVoiceAfterPayGuide3 extends BaseFragment {

    private View      showView;
    private UserGuideView guideView;

    private void initInputView() {
        ViewGroup contentView = findViewById(R.id.root_layout);

        // 内部View
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_send_layout, null);
        view.setBackgroundResource(R.color.transparent_color);
        // Added before the guide view, so the overlay draws above it.
        contentView.addView(view);

        // Looked up after addView, since it is searched within the fragment content that now
        // includes the dialog.
        showView = findViewById(R.id.share_ll);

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

    public static AIVoiceAfterPayGuide3 newInstance() {
        return new AIVoiceAfterPayGuide3();
    }

    /**
     * Calls finish rather than goToNextSlide, so it works with any host activity and closes the
     * whole guide.
     */
    public void goToNext() {
        if (getActivity() != null) {
            getActivity().finish();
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
        // Setup and posting are tied together, so the guide appears only once for this fragment
        // instance.
        if (guideView == null) {
            initInputView();
            new Handler().postDelayed(this::showGuideView, 200);
        }
    }

    public void showGuideView() {
        // Returns early when the fragment detached before the delayed post ran.
        if (getContext() == null) {
            return;
        }
        guideView.setOnDismissListener(view -> goToNext());
        View aiVoiceGuide = LayoutInflater.from(getContext()).inflate(R.layout.view_guide_ai_voice_after_pay_3, null);
        int[] rect = ScreenUtils.measureView(getContext(), aiVoiceGuide);
        guideView.setTipView(aiVoiceGuide, rect[0], rect[1]);
        guideView.setHighLightView(showView);
    }

}
