/*
 * Pre-pay guide slide: it shows the voice-selection screen filled by CelebrityListPresenter,
 * preselects one voice, then highlights that voice's grid cell with a guide overlay. onCreate sets
 * the layout, creates the presenter and builds the views and both adapters before initData runs,
 * because the presenter callback uses all of them. The callback fills the category row and the
 * voice grid, picks a selection index, and posts showGuideView with that index 300 ms later. Item
 * and category listeners are empty, so the screen is for display only. Dismissing the overlay
 * advances the host activity and clears the first-launch guidance flag.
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
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.ScreenUtils;

import app.glide.GlideRequestOptions;

import java.util.ArrayList;
import java.util.List;

import app.solnevia.CelebrityListPresenter;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import rxpermissions.RxPermissions;
import com.blankj.utilcode.util.SizeUtils;

/**
 * AIVoice升级支付前引导1
 */
public class AIVoiceBeforePayGuide1 extends BaseFragment {


    private RecyclerView categoryRv;
    private TextView     selectItemNameTv;
    private ImageView    selectItemIcon;
    private RecyclerView solneViaRv;
    private List<CelebrityAndCloneBean> celebrityAndCloneBeanList = new ArrayList<>();

    private List<CategoryBean> categoryBeanList = new ArrayList<>();

    private CategoryAdapter categoryAdapter;
    private SolneViaAdapter solneViaAdapter;
    protected CelebrityListPresenter solneViaPresenter;

    private UserGuideView guideView;

    /**
     * Position of the preselected voice in celebrityAndCloneBeanList; it stays -1 until the
     * presenter callback chooses one, and the delayed showGuideView reads it.
     */
    private int index = -1;


    /**
     * getChildAt indexes the children currently laid out, not adapter positions, so the two match
     * only while the list starts at position 0. It returns null without a layout manager, and
     * ViewGroup.getChildAt also gives null for an out-of-range index.
     */
    public static View getFromRecyclerView(RecyclerView recyclerView, int position)
    {
        if(recyclerView.getLayoutManager() == null){
            return null;
        }
        return recyclerView.getLayoutManager().getChildAt(position);
    }

    private void initCategoryAdapter() {
        categoryAdapter = new CategoryAdapter();
        // Clicks on a category are ignored on this guide screen.
        categoryAdapter.setItemClickListener((categoryBean, position) -> {
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        categoryRv.setLayoutManager(layoutManager);
        categoryRv.setAdapter(categoryAdapter);
    }

    private void initData() {
        // The callback may arrive after the fragment is detached, hence the isAdded and context
        // checks.
        solneViaPresenter.newSoundStyle(() -> {
            if (!isAdded() || getContext() == null) {
                return;
            }
            categoryBeanList = solneViaPresenter.getCategories();
            if (categoryBeanList != null && !categoryBeanList.isEmpty()) {
                categoryAdapter.setNewData(categoryBeanList);

                celebrityAndCloneBeanList = new ArrayList<>();

                celebrityAndCloneBeanList = solneViaPresenter.getAllCelebrities();

                // First pass: the first bean with tag type 1 is marked selected and shown, and its
                // position goes into index.
                for (int i = 0; i < celebrityAndCloneBeanList.size(); i++) {
                    CelebrityAndCloneBean bean = celebrityAndCloneBeanList.get(i);
                    if (bean.getTagType() == 1) {
                        bean.setSelect(true);
                        showChooseItemBtnView(bean);
                        index = i;
                        break;
                    }
                }

                // A pick past position 6 is undone, and the first bean with category id above 1 is
                // chosen instead. For example, tag type 1 at position 9 with the first category id
                // above 1 at position 2 gives index 2.
                if (index > 6) {
                    celebrityAndCloneBeanList.get(index).setSelect(false);
                    for (int i = 0; i < celebrityAndCloneBeanList.size(); i++) {
                        CelebrityAndCloneBean bean = celebrityAndCloneBeanList.get(i);
                        if (bean.getCategoryId() > 1) {
                            bean.setSelect(true);
                            showChooseItemBtnView(bean);
                            index = i;
                            break;
                        }
                    }
                }

                // The non-short-circuit | evaluates both sides but gives the same result as ||.
                // When no tag-type-1 bean was found (index -1), or the second pass also landed
                // past 6, position 0 becomes the selection. For example, an index of 10 deselects
                // bean 10 and selects bean 0.
                if (index < 0 | index > 6) {
                    if (index > 6) {
                        celebrityAndCloneBeanList.get(index).setSelect(false);
                    }
                    CelebrityAndCloneBean bean = celebrityAndCloneBeanList.get(0);
                    bean.setSelect(true);
                    showChooseItemBtnView(bean);
                    index = 0;
                }


                solneViaAdapter.setNewData(celebrityAndCloneBeanList);
            }
            // Posted even when no categories came back; index then stays -1, getFromRecyclerView
            // returns null, and the whole grid is highlighted instead of one cell.
            new Handler().postDelayed(()->showGuideView(index),300);
        });
    }

    private void initSolneViaAdapter() {
        solneViaAdapter = new SolneViaAdapter(getContext());
        solneViaAdapter.setListener(new SolneViaAdapter.OnSolneViaActionListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onItemClick(int position, CelebrityAndCloneBean solneViaBean) {

            }

            @Override
            public void onItemSelected(int position, CelebrityAndCloneBean solneViaBean) {

            }

            @Override
            public void onCloneClick() {

            }
        });
        // With three columns, positions 0 to 6 fall in the first three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        solneViaRv.setLayoutManager(layoutManager);
        // 10 dp of spacing between the three columns, converted to pixels.
        solneViaRv.addItemDecoration(new GridSpacingItemDecoration(3, SizeUtils.dp2px(10)));
        solneViaRv.setAdapter(solneViaAdapter);
    }

    private void initView() {
        categoryRv = findViewById(R.id.category_rv);
        solneViaRv = findViewById(R.id.magic_voice_rv);
        selectItemNameTv = findViewById(R.id.select_item_name_tv);
        selectItemIcon = findViewById(R.id.select_item_icon);

        // Of the four panels, only select_voice_okay_rl stays visible.
        findViewById(R.id.choose_a_voice_to_continue).setVisibility(View.GONE);

        findViewById(R.id.voice_wait_result_rl).setVisibility(View.GONE);

        findViewById(R.id.voice_success_result_rl).setVisibility(View.GONE);

        findViewById(R.id.select_voice_okay_rl).setVisibility(View.VISIBLE);

        // The overlay is added during view setup, so it already exists when the delayed
        // showGuideView runs.
        guideView = new UserGuideView(getContext());
        ViewGroup contentView = findViewById(R.id.root_layout);
        contentView.addView(guideView);
    }

    public static AIVoiceBeforePayGuide1 newInstance() {
        return new AIVoiceBeforePayGuide1();
    }

    /**
     * A null bean leaves the label and icon unchanged; the icon is rounded with a 100 px radius.
     */
    private void showChooseItemBtnView(CelebrityAndCloneBean selectBean) {
        if (selectBean == null) {
            return;
        }
        selectItemNameTv.setText(selectBean.getTitle());
        int radius = 100;
        Glide.with(this)
                .load(selectBean.getImgUrl())
                .apply(GlideRequestOptions.bitmapTransform(new RoundedCorners(radius)))
                .into(selectItemIcon);
    }

    public void goToNext() {
        if (getActivity() instanceof AIVoiceBeforePayGuideActivity) {
            ((AIVoiceBeforePayGuideActivity) getActivity()).goToNext();
            // The flag is cleared only when hosted by AIVoiceBeforePayGuideActivity, after the
            // next slide is requested.
            SessionUtils.setSolneViaGuidanceFirstLaunch(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_fragment_magic_voice);

        // Must exist before initData, which calls it at once.
        solneViaPresenter = new CelebrityListPresenter(getContext(), new RxPermissions(this));

        initView();
        initSolneViaAdapter();
        initCategoryAdapter();
        initData();
    }

    public void showGuideView(int index) {
        // Both checks stop the delayed call from touching views after the fragment has left its
        // activity.
        if (getContext() == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        // If the cell at index is not laid out, the whole RecyclerView becomes the highlight
        // target.
        View selectAgeView = getFromRecyclerView(solneViaRv,index);
        if(selectAgeView == null){
            selectAgeView = solneViaRv;
        }
        guideView.setOnDismissListener(view -> goToNext());
        View aiVoiceGuide = LayoutInflater.from(getContext()).inflate(R.layout.view_guide_ai_voice_before_pay_1, null);
        int[] rect = ScreenUtils.measureView(getContext(), aiVoiceGuide);
        guideView.setTipView(aiVoiceGuide, rect[0], rect[1]);
        guideView.setHighLightView(selectAgeView);
    }
}
