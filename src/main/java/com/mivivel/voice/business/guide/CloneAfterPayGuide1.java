/*
 * Shows the clone screen in its empty state with a coach mark over the clone-a-voice action.
 * Unlike the other clone slides, the guide is set up directly in onCreate, with no delay.
 * Dismissing it calls goToNext on CloneAfterPayGuideActivity when that is the host; under any
 * other host nothing happens.
 */
package com.mivivel.voice.business.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.guide.view.UserGuideView;
import com.mivivel.voice.utils.ScreenUtils;

public class CloneAfterPayGuide1 extends BaseFragment {
    private UserGuideView guideView;
    private View actionView;

    public static CloneAfterPayGuide1 newInstance() {
        return new CloneAfterPayGuide1();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clone);
        initView();
        showGuideView();
    }

    /**
     * The guide overlay is added to the root after the layout content, so it draws above
     * everything.
     */
    private void initView() {
        findViewById(R.id.data_view).setVisibility(View.GONE);
        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        actionView = findViewById(R.id.clone_a_voice);
        ViewGroup rootView = findViewById(R.id.root_layout);
        guideView = new UserGuideView(getContext());
        rootView.addView(guideView);
    }

    /**
     * The tip layout is measured first so that the guide can size it before it highlights
     * actionView.
     */
    public void showGuideView() {
        guideView.setOnDismissListener((dismissedView) -> {
            goToNext();
        });
        View guideView1 = LayoutInflater.from(getContext()).inflate(R.layout.view_guide_clone_after_pay_1, null);
        int[] size1 = ScreenUtils.measureView(getContext(), guideView1);
        guideView.setTipView(guideView1, size1[0], size1[1]);
        guideView.setHighLightView(actionView);
    }

    public void goToNext() {
        if (getActivity() instanceof CloneAfterPayGuideActivity) {
            ((CloneAfterPayGuideActivity) getActivity()).goToNext();
        }
    }
}
