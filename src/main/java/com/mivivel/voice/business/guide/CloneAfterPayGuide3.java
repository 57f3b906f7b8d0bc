/*
 * Shows the clone details screen behind a coach mark over ll_root. On the first resume it adds the
 * details layout and the guide overlay; every resume then posts showGuideView 200 ms later.
 * Dismissing the guide advances CloneAfterPayGuideActivity when that is the host.
 */
package com.mivivel.voice.business.guide;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.guide.view.UserGuideView;
import com.mivivel.voice.utils.ScreenUtils;

public class CloneAfterPayGuide3 extends BaseFragment {

    private UserGuideView guideView;
    private View showView;

    public static CloneAfterPayGuide3 newInstance() {
        return new CloneAfterPayGuide3();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clone);
        initView();
    }

    private void initView() {
        findViewById(R.id.data_view).setVisibility(View.GONE);
        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (guideView == null) {
            initInputView();
        }
        // Each resume posts through a new Handler that is not kept, so the post cannot be
        // cancelled; the context check in showGuideView ends it once the fragment is detached.
        new Handler().postDelayed((this::showGuideView), 200);
    }

    /**
     * Measures the tip layout so the guide can size it, then highlights showView.
     */
    public void showGuideView() {
        if (getContext() == null) {
            return;
        }
        guideView.setOnDismissListener((dismissedView) -> {
            goToNext();
        });
        View guideView1 = LayoutInflater.from(getContext()).inflate(R.layout.view_guide_clone_after_pay_3, null);
        int[] size1 = ScreenUtils.measureView(getContext(), guideView1);
        guideView.setTipView(guideView1, size1[0], size1[1]);
        guideView.setHighLightView(showView);
    }

    /**
     * showView is looked up after the details layout is added. The guide is added last so that it
     * draws above that layout.
     */
    private void initInputView() {
        ViewGroup rootView = findViewById(R.id.root_layout);
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
        View ttsRootView = layoutInflaterAndroid.inflate(R.layout.activity_clone_details, null);
        ttsRootView.setBackgroundResource(R.color.transparent_color);
        rootView.addView(ttsRootView);

        showView = findViewById(R.id.ll_root);
        guideView = new UserGuideView(getContext());
        rootView.addView(guideView);
    }

    public void goToNext() {
        if (getActivity() instanceof CloneAfterPayGuideActivity) {
            ((CloneAfterPayGuideActivity) getActivity()).goToNext();
        }
    }
}
