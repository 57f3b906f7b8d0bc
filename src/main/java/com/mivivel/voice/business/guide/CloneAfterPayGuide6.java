/*
 * Shows the last guide slide on the voice-selection grid screen, with its result panels hidden and
 * the select-okay panel shown. onCreate creates the SoundStyleStore, binds the views and builds
 * both adapters before initData, because the load callback writes to the adapters. When data
 * arrives, one celebrity entry is relabelled with the user's name and default avatar, marked
 * selected, and shown in the selection bar. The field index links that choice to showGuideView,
 * which onResume schedules 200 ms later. The guide highlights that grid cell with a tip.
 * Dismissing the guide finishes the activity.
 */
package com.mivivel.voice.business.guide;

import com.mivivel.voice.business.solnevia.view.GridSpacingItemDecoration;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.guide.view.UserGuideView;
import com.mivivel.voice.business.solnevia.adapter.CategoryAdapter;
import com.mivivel.voice.business.solnevia.adapter.SolneViaAdapter;
import com.mivivel.voice.business.solnevia.bean.CategoryBean;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.utils.ScreenUtils;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import app.solnevia.SoundStyleStore;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import rxpermissions.RxPermissions;
import com.blankj.utilcode.util.SizeUtils;

public class CloneAfterPayGuide6 extends BaseFragment {
    protected SoundStyleStore solneViaPresenter;
    private SolneViaAdapter solneViaAdapter;
    private CategoryAdapter categoryAdapter;
    private RecyclerView categoryRv;
    private RecyclerView solneViaRv;
    private TextView selectItemNameTv;
    private ImageView selectItemIcon;
    private List<CelebrityAndCloneBean> celebrityAndCloneBeanList = new ArrayList<>();
    private List<CategoryBean> categoryBeanList = new ArrayList<>();
    private UserGuideView guideView;
    /**
     * Stays -1 until the data callback picks an entry.
     */
    private int index = -1;

    /**
     * Uses the layout manager's attached-child index, not the adapter position. With the grid at
     * the top, child 1 is the second cell. Returns null when no layout manager is set.
     */
    public static View getFromRecyclerView(RecyclerView recyclerView, int position) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return null;
        }
        return layoutManager.getChildAt(position);
    }

    private void initCategoryAdapter() {
        categoryAdapter = new CategoryAdapter();
        // Category taps are ignored because the list is display-only in this slide.
        categoryAdapter.setItemClickListener((bean, position) -> {});
        categoryRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        categoryRv.setAdapter(categoryAdapter);
    }

    private void initData() {
        // Everything below runs inside the store's callback. If the category list is null or
        // empty, nothing changes and index stays -1.
        solneViaPresenter.newSoundStyle(() -> {
            this.categoryBeanList = solneViaPresenter.getCategories();
            if (categoryBeanList != null && !categoryBeanList.isEmpty()) {
                categoryAdapter.setNewData(categoryBeanList);
                celebrityAndCloneBeanList = new ArrayList<>();
                celebrityAndCloneBeanList = solneViaPresenter.getAllCelebrities();

                // 选中指定的声线
                index = categoryBeanList.size() > 1 ? 1 : 0;
                CelebrityAndCloneBean bean = celebrityAndCloneBeanList.get(index);
                bean.setTitle(getString(R.string.guide_clone_after_pay_user_name));
                // An android.resource URI lets Glide load the same default avatar drawable that
                // the previous slide shows.
                bean.setImgUrl("android.resource://" + getContext().getPackageName() + "/drawable/ic_clone_header_default");
                bean.setSelect(true);
                showChooseItemBtnView(bean);
                // The bean is changed before the list is handed to the adapter, so the grid shows
                // the relabelled, selected entry.
                solneViaAdapter.setNewData(celebrityAndCloneBeanList);
            }
        });
    }

    private void initSolneViaAdapter() {
        solneViaAdapter = new SolneViaAdapter(getContext());
        // Every callback is empty, so taps, clone clicks and loading changes in the grid have no
        // effect during the guide.
        solneViaAdapter.setListener(new SolneViaAdapter.OnSolneViaActionListener() {
            @Override
            public void onItemClick(int itemPosition, CelebrityAndCloneBean bean) {

            }

            @Override
            public void onCloneClick() {

            }

            @Override
            public void onItemSelected(int itemPosition, CelebrityAndCloneBean celebrityAndCloneBean) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }
        });
        // The grid has three columns, with 10 dp spacing converted to pixels by SizeUtils.
        solneViaRv.setLayoutManager(new GridLayoutManager(getContext(), 3));
        solneViaRv.addItemDecoration(new GridSpacingItemDecoration(3, SizeUtils.dp2px(10.0F)));
        solneViaRv.setAdapter(solneViaAdapter);
    }

    private void initView() {
        categoryRv = findViewById(R.id.category_rv);
        solneViaRv = findViewById(R.id.magic_voice_rv);

        selectItemNameTv = findViewById(R.id.select_item_name_tv);
        selectItemIcon = findViewById(R.id.select_item_icon);
        // Only the select-okay panel is left visible; the prompt panel and the waiting and success
        // panels are hidden.
        findViewById(R.id.choose_a_voice_to_continue).setVisibility(View.GONE);
        findViewById(R.id.voice_wait_result_rl).setVisibility(View.GONE);
        findViewById(R.id.voice_success_result_rl).setVisibility(View.GONE);
        findViewById(R.id.select_voice_okay_rl).setVisibility(View.VISIBLE);

        // The overlay is added once here, unlike the previous slide, which replaces its overlay on
        // every resume.
        ViewGroup root = findViewById(R.id.root_layout);
        guideView = new UserGuideView(getContext());
        root.addView(guideView);
    }

    public static CloneAfterPayGuide6 newInstance() {
        return new CloneAfterPayGuide6();
    }

    private void showChooseItemBtnView(CelebrityAndCloneBean bean) {
        // Does nothing for a null bean.
        if (bean == null) {
            return;
        }
        selectItemNameTv.setText(bean.getTitle());
        Glide.with(this)
                .load(bean.getImgUrl())
                .apply(RequestOptions.bitmapTransform(
                        new RoundedCorners(100)
                ))
                .into(selectItemIcon);
    }

    /**
     * There is no next slide, so dismissing the guide closes the whole guide activity.
     */
    public void goToNext() {
        // 最后一页 直接结束
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_fragment_magic_voice);
        solneViaPresenter = new SoundStyleStore(getContext(), new RxPermissions(this));
        initView();
        initSolneViaAdapter();
        initCategoryAdapter();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lambda reads index when it runs, so the value set by the data callback is used if
        // the callback finished within the 200 ms.
        new Handler().postDelayed(() -> showGuideView(index), 200);
    }

    public void showGuideView(int index) {
        if (getContext() == null) {
            return;
        }
        View view = getFromRecyclerView(solneViaRv, index);
        // If no attached child exists at that index, the whole grid is highlighted instead.
        if(view == null) {
            view = solneViaRv;
        }
        guideView.setOnDismissListener(v -> goToNext());
        View tipView = LayoutInflater.from(getContext()).inflate(R.layout.view_guide_clone_after_pay_6, null);
        int[] size = ScreenUtils.measureView(getContext(), tipView);
        // The tip view is measured before being passed in, so the guide gets its width and height
        // explicitly.
        guideView.setTipView(tipView, size[0], size[1]);
        guideView.setHighLightView(view);
    }
}
