/*
 * Shows the clone recording screen behind a coach mark over linear_layout, with a sample reading
 * text picked at random from the resource configs. Each resume builds the overlay if it is
 * missing, requests the configs again and posts showGuideView 200 ms later. The post goes through
 * a new Handler that is not kept, so it cannot be cancelled; showGuideView returns instead when
 * the fragment has no context. Dismissing the guide advances CloneAfterPayGuideActivity when that
 * is the host.
 */
package com.mivivel.voice.business.guide;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.solnevia.ResourceConfigPresenter;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.guide.view.UserGuideView;
import com.mivivel.voice.business.solnevia.bean.ResourceConfigBean;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.utils.ScreenUtils;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import rxpermissions.RxPermissions;
import com.blankj.utilcode.util.StringUtils;

public class CloneAfterPayGuide2 extends BaseFragment {
    private UserGuideView guideView;
    private View showView;
    private TextView exampleTexTv;
    /**
     * Null until the presenter callback runs for the first time.
     */
    private List<ResourceConfigBean> resourceConfigBeanList;
    private ResourceConfigPresenter mPresenter;

    public static CloneAfterPayGuide2 newInstance() {
        return new CloneAfterPayGuide2();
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

    /**
     * A new presenter is created on each call, and onResume calls this method every time, so each
     * resume fetches the configs again and sets new random text.
     */
    private void initData() {
        mPresenter = new ResourceConfigPresenter(getContext(), new RxPermissions(this));
        mPresenter.requestResourceConfig(() -> {
            resourceConfigBeanList = mPresenter.getResourceConfigs();
            changeToRandomText();
        });
    }

    /**
     * Picks one entry at random. With 5 configs, for example, nextInt(5) returns 0 to 4. A null or
     * empty list leaves the current text unchanged.
     */
    private void changeToRandomText() {
        if (resourceConfigBeanList == null || resourceConfigBeanList.isEmpty()) {
            return;
        }
        Random random = new Random();
        int index = random.nextInt(resourceConfigBeanList.size());
        exampleTexTv.setText(resourceConfigBeanList.get(index).getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // initInputView must run before initData, because changeToRandomText writes to
        // exampleTexTv, which initInputView looks up.
        initInputView();
        initData();
        new Handler().postDelayed((this::showGuideView), 200);
    }

    public void showGuideView() {
        if (getContext() == null) {
            return;
        }
        guideView.setOnDismissListener((dismissedView) -> {
            goToNext();
        });
        View guideView1 = LayoutInflater.from(getContext()).inflate(R.layout.view_guide_clone_after_pay_2, null);
        int[] size1 = ScreenUtils.measureView(getContext(), guideView1);
        guideView.setTipView(guideView1, size1[0], size1[1]);
        guideView.setHighLightView(showView);
    }

    /**
     * The null guard makes this run once, so repeated resumes do not stack more overlays.
     */
    private void initInputView() {
        if (guideView != null) {
            return;
        }
        ViewGroup rootView = findViewById(R.id.root_layout);
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
        View ttsRootView = layoutInflaterAndroid.inflate(R.layout.activity_clone_record, null);
        ttsRootView.setBackgroundResource(R.color.transparent_color);
        TextView textView = ttsRootView.findViewById(R.id.record_tip_tv);
        // Inserts the configured clone record time into the localized tip, using UK locale
        // formatting.
        textView.setText(String.format(Locale.UK, StringUtils.getString(
                R.string.You_can_read_the), ConfigInfo.getInstance().getCloneRecordTime()));
        rootView.addView(ttsRootView);
        // Looked up after addView, so these views come from the recording layout that was just
        // added.
        showView = findViewById(R.id.linear_layout);
        exampleTexTv = findViewById(R.id.example_text_tv);
        guideView = new UserGuideView(getContext());
        rootView.addView(guideView);
    }

    public void goToNext() {
        if (getActivity() instanceof CloneAfterPayGuideActivity) {
            ((CloneAfterPayGuideActivity) getActivity()).goToNext();
        }
    }
}
