/*
 * Shows the voice-picker screen as a fixed backdrop for a coach-mark walkthrough that runs before
 * payment. onCreate builds the views and adapters, then asks the presenter for sound styles; the
 * callback fills both lists and preselects one voice, whose title and image go into the
 * selected-item button. Each resume adds an input panel and a UserGuideView overlay the first
 * time, then posts showGuideView 200 ms later unless it has already run; onPause cancels that
 * post. Dismissing the guide clears the first-launch flag in SessionUtils, opens
 * PaymentGeneratingActivity and finishes the host activity. The item and category click listeners
 * are empty, so the lists are display-only.
 */
package com.mivivel.voice.business.guide;

import com.mivivel.voice.business.solnevia.view.GridSpacingItemDecoration;

import android.graphics.Bitmap;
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

import app.solnevia.CelebrityListPresenter;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.guide.view.UserGuideView;
import com.mivivel.voice.business.solnevia.adapter.CategoryAdapter;
import com.mivivel.voice.business.solnevia.adapter.SolneViaAdapter;
import com.mivivel.voice.business.solnevia.bean.CategoryBean;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.payment.PaymentGeneratingActivity;
import com.mivivel.voice.utils.ScreenUtils;
import com.mivivel.voice.utils.SessionUtils;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import util.ViewBitmapUtils;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import rxpermissions.RxPermissions;

public class AIVoiceBeforePayGuide2 extends BaseFragment {
    private UserGuideView guideView;
    private TextView selectItemNameTv;
    private ImageView selectItemIcon;
    private RecyclerView categoryRv;
    private RecyclerView solneViaRv;
    /**
     * Created in onCreate; its categories and celebrities are read only inside the newSoundStyle
     * callback.
     */
    protected CelebrityListPresenter solneViaPresenter;
    //Adapter
    private SolneViaAdapter solneViaAdapter;
    private CategoryAdapter categoryAdapter;
    private CelebrityAndCloneBean selectBean;
    private List<CelebrityAndCloneBean> celebrityAndCloneBeanList = new ArrayList<>();
    private List<CategoryBean> categoryBeanList = new ArrayList<>();
    /**
     * Position of the preselected voice in celebrityAndCloneBeanList; -1 means no voice has been
     * picked yet.
     */
    private int index = -1;
    private View writeView;
    private View micView;
    private View generateView;
    /**
     * Holds the delayed showGuideView post so onPause can remove it.
     */
    private final Handler guideHandler = new Handler();
    /**
     * Set as the first step of showGuideView. If the fragment pauses before the 200 ms post fires,
     * the flag stays false and the next resume posts again.
     */
    private boolean guideShown;

    public static AIVoiceBeforePayGuide2 newInstance() {
        return new AIVoiceBeforePayGuide2();
    }

    /**
     * The order matters: initView must find the RecyclerViews before the adapters attach to them,
     * and both adapters must exist before initData's callback calls setNewData on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_fragment_magic_voice);
        solneViaPresenter = new CelebrityListPresenter(getContext(), new RxPermissions(this));
        initView();
        initSolneViaAdapter();
        initCategoryAdapter();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (guideView == null) {
            initInputView();
        }
        if (!guideShown) {
            guideHandler.postDelayed(this::showGuideView, 200);
        }
    }

    @Override
    public void onPause() {
        // Passing null removes every pending callback, so showGuideView cannot fire while the
        // fragment is paused.
        guideHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    private void initCategoryAdapter() {
        categoryAdapter = new CategoryAdapter();
        categoryAdapter.setItemClickListener((category, position) -> {
                }
        );
        categoryRv.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        categoryRv.setAdapter(categoryAdapter);
    }

    /**
     * Picks the voice to preselect. For example, if the first tagType 1 voice sits at position 9,
     * index 9 is over 6, so that voice is deselected and the first voice with categoryId above 1
     * is taken instead, say position 4. If that scan finds nothing, index stays at 9 and the final
     * check falls back to position 0. If no voice has tagType 1, index stays -1, which also falls
     * back to position 0.
     */
    private void initData() {
        solneViaPresenter.newSoundStyle(() -> {
                    categoryBeanList = solneViaPresenter.getCategories();
                    // With no categories the callback returns early, leaving the celebrity list,
                    // the selection and both adapters unchanged.
                    if (categoryBeanList == null || categoryBeanList.isEmpty()) {
                        return;
                    }
                    categoryAdapter.setNewData(categoryBeanList);
                    celebrityAndCloneBeanList = new ArrayList<>();
                    celebrityAndCloneBeanList = solneViaPresenter.getAllCelebrities();
                    celebrityAndCloneBeanList = solneViaPresenter.getAllCelebrities();
                    // Preselect the first voice tagged with type 1
                    for (int i = 0; i < celebrityAndCloneBeanList.size(); i++) {
                        CelebrityAndCloneBean item = celebrityAndCloneBeanList.get(i);
                        if (item.getTagType() != 1) {
                            continue;
                        }
                        item.setSelect(true);
                        selectBean = item;
                        showChooseItemBtnView(selectBean);
                        index = i;
                        break;
                    }
                    // Too far down the grid: take the first voice outside the first category instead
                    if (index > 6) {
                        selectBean.setSelect(false);
                        for (int i = 0; i < celebrityAndCloneBeanList.size(); i++) {
                            CelebrityAndCloneBean item = celebrityAndCloneBeanList.get(i);
                            if (item.getCategoryId() > 1) {
                                item.setSelect(true);
                                selectBean = item;
                                showChooseItemBtnView(selectBean);
                                index = i;
                                break;
                            }
                        }
                    }
                    // Catches both cases: nothing picked (index -1) and a second scan that found
                    // nothing (index still over 6). The old flag is cleared first so that only one
                    // item stays selected.
                    if (index < 0 | index > 6) {
                        if (selectBean != null) {
                            selectBean.setSelect(false);
                        }
                        CelebrityAndCloneBean item = celebrityAndCloneBeanList.get(0);
                        item.setSelect(true);
                        selectBean = item;
                        showChooseItemBtnView(selectBean);
                        index = 0;
                    }
                    // The list goes to the adapter only after the select flags are set, so the
                    // chosen voice is drawn as selected on its first bind.
                    solneViaAdapter.setNewData(celebrityAndCloneBeanList);
                }
        );
    }

    /**
     * A null item leaves the button's current name and icon as they are. RoundedCorners(100) clips
     * the loaded image with a 100-pixel corner radius.
     */
    private void showChooseItemBtnView(CelebrityAndCloneBean item) {
        if (item == null) {
            return;
        }
        selectItemNameTv.setText(item.getTitle());
        Glide.with(this)
                .load(item.getImgUrl())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(100)))
                .into(selectItemIcon);
    }

    /**
     * Of the four result panels, only select_voice_okay_rl is left visible.
     */
    private void initView() {
        categoryRv = findViewById(R.id.category_rv);
        solneViaRv = findViewById(R.id.magic_voice_rv);
        selectItemNameTv = findViewById(R.id.select_item_name_tv);
        selectItemIcon = findViewById(R.id.select_item_icon);

        findViewById(R.id.choose_a_voice_to_continue).setVisibility(View.GONE);
        findViewById(R.id.voice_wait_result_rl).setVisibility(View.GONE);
        findViewById(R.id.voice_success_result_rl).setVisibility(View.GONE);
        findViewById(R.id.select_voice_okay_rl).setVisibility(View.VISIBLE);
    }

    private void initSolneViaAdapter() {
        solneViaAdapter = new SolneViaAdapter(getContext());
        solneViaAdapter.setListener(new SolneViaAdapter.OnSolneViaActionListener() {
            @Override
            public void onItemClick(int position, CelebrityAndCloneBean item) {

            }

            @Override
            public void onItemSelected(int position, CelebrityAndCloneBean item) {

            }

            @Override
            public void onCloneClick() {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }
        });
        // Three-column grid; the spacing decoration gets the same span count 3 and a 10 dp gap.
        solneViaRv.setLayoutManager(new GridLayoutManager(getContext(), 3));
        solneViaRv.addItemDecoration(new GridSpacingItemDecoration(3, SizeUtils.dp2px(10.0F)));
        solneViaRv.setAdapter(solneViaAdapter);
    }

    /**
     * Lays the transparent voice-input layout over the picker and then adds the guide overlay
     * last, so the guide is drawn on top. writeView, micView and generateView are looked up after
     * addView, so they come from the added layout. If the presenter callback has not yet run,
     * selectBean is null and the greeting and voice labels keep their inflated text.
     */
    private void initInputView() {
        ViewGroup rootView = findViewById(R.id.root_layout);
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
        View ttsRootView = layoutInflaterAndroid.inflate(R.layout.activity_magic_voice_input, null);
        ttsRootView.setBackgroundResource(R.color.transparent_color);
        rootView.addView(ttsRootView);

        TextView textCount = ttsRootView.findViewById(R.id.tv_text_count);
        // Fills the counter format with 0 used and 300 allowed, using UK locale formatting.
        textCount.setText(String.format(Locale.UK, StringUtils.getString(R.string.text_speech_input_count_300), 0, 300));

        micView = findViewById(R.id.start_recognized_text);
        writeView = findViewById(R.id.write_it_yourself_rl);
        generateView = findViewById(R.id.select_voice_rl);
        if (selectBean != null) {
            String title = getString(R.string.Hello_it_is, selectBean.getTitle());
            TextView guessContext1 = ttsRootView.findViewById(R.id.guess_context1);
            guessContext1.setText(title);

            TextView selectItemNameTv = ttsRootView.findViewById(R.id.select_item_name_tv);
            selectItemNameTv.setText(selectBean.getTitle());
            ImageView selectItemIcon = ttsRootView.findViewById(R.id.select_item_img);
            Glide.with(this)
                    .load(selectBean.getImgUrl())
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(100)))
                    .into(selectItemIcon);
        }
        guideView = new UserGuideView(getContext());
        rootView.addView(guideView);
    }

    /**
     * Draws each of the three tip layouts into a bitmap at its measured size. The LinkedHashMap
     * keeps insertion order, so the guide receives write, mic and generate in that order, each
     * paired with its own tip bitmap.
     */
    public void showGuideView() {
        guideShown = true;
        guideView.setOnDismissListener((dismissedView) -> {
            goToNext();
        });
        View view1 = LayoutInflater.from(getContext()).inflate(R.layout.view_guide_ai_voice_before_pay_2a, null);
        int[] size1 = ScreenUtils.measureView(getContext(), view1);
        Bitmap bitmap2a = ViewBitmapUtils.createBitmap(view1, size1[0], size1[1]);
        View view2 = LayoutInflater.from(getContext()).inflate(R.layout.view_guide_ai_voice_before_pay_2b, null);
        int[] size2 = ScreenUtils.measureView(getContext(), view2);
        Bitmap bitmap2b = ViewBitmapUtils.createBitmap(view2, size2[0], size2[1]);
        View view3 = LayoutInflater.from(getContext()).inflate(R.layout.view_guide_ai_voice_before_pay_2c, null);
        int[] size3 = ScreenUtils.measureView(getContext(), view3);
        Bitmap bitmap2c = ViewBitmapUtils.createBitmap(view3, size3[0], size3[1]);
        LinkedHashMap<View, Bitmap> map = new LinkedHashMap<>();
        map.put(writeView, bitmap2a);
        map.put(micView, bitmap2b);
        map.put(generateView, bitmap2c);
        guideView.setHighLightView(map);
    }

    /**
     * When the fragment is detached, nothing happens and the first-launch flag is left unchanged.
     */
    public void goToNext() {
        if (getActivity() != null) {
            SessionUtils.setSolneViaGuidanceFirstLaunch(false);
            PaymentGeneratingActivity.launchPaymentGeneratingActivity(getActivity());
            getActivity().finish();
        }
    }
}
