/*
 * Builds a bottom-docked overlay panel, inflated separately and added directly to the
 * WindowManager, with two ViewPager pages: a grid of real-time voice effects and a list of
 * favorite voice packs and anchors. The constructors call initView, which sets up the clickable
 * action text, both pages, the page dots and the click listeners. show() then attaches the panel
 * and reloads favorites through getPage2Data. Tapping an anchor swaps the list for a paged detail
 * list loaded by IxmeLinDetailPresenter, and the expand icon then acts as a back button. Voice
 * picks and closing go out through OperationListener, and the chosen effect index is persisted in
 * multi-process MMKV.
 */
package com.mivivel.voice.business.floatwindow.RealTimeFloat;

import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailPresenter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.mivivel.voice.R;
import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailItem;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import app.ixrilio.favorite.IxmeLinFavorites;

import com.mivivel.voice.business.floatwindow.FloatListItem;

import floatui.FloatVoiceListAdapter;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

public class RealTimeFloatView extends RelativeLayout {

    /**
     * Layout root that show() adds to the window manager; this RelativeLayout never holds it as a
     * child, so every widget is looked up from here.
     */
    public View floatView;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public ImageView controlIcon;
    public LinearLayout controlLayout;
    public ImageView expandIcon;
    public TextView tabTitle1;
    public TextView tabTitle2;
    public ViewPager controlPager;
    public LinearLayout indicatorLayout;
    /**
     * 0 is the effects page and 1 the package page, matching the order in which createPages adds
     * them.
     */
    public int selectedTab = 0;
    /**
     * True only while the package tab shows an anchor's detail list; updateExpandIcon recomputes
     * it from that list's visibility.
     */
    public boolean isExpanded = false;
    public List<View> pageViews;
    public ImageView[] indicators;
    public TextView actionText;
    public ArrayList<FloatListItem> allItems;
    public OperationListener operationListener;

    public ListView packListView;
    public ArrayList<FloatListItem> ixmeLinItems;
    public ArrayList<FloatListItem> anchorItems;
    public ArrayList<IxmeLinDetailItem> packDetails;
    public ArrayList<IxmeLinAnchorItem> anchors;
    /**
     * Set by showDetail to the favorite anchor whose id matches the tapped row; if none matches,
     * the previous value stays.
     */
    public IxmeLinAnchorItem selectedAnchor;
    public LRecyclerView detailListView;
    public RelativeLayout emptyView;
    public IxmeLinDetailPresenter detailSource;
    public FloatRealTimeDetailAdapter detailAdapter;

    /**
     * Detail list size seen after the last load-more; a page that leaves the size unchanged marks
     * the list as finished.
     */
    public int loadedCount = 0;

    public RealTimeFloatView(Context context) {
        super(context);
        initView(context);
    }

    public RealTimeFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RealTimeFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        // The window manager comes from the original context, while the layout is inflated with
        // the application context taken on the next line.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        context = context.getApplicationContext();
        floatView = LayoutInflater.from(context).inflate(R.layout.view_float_real_time_operation, null);

        controlIcon = floatView.findViewById(R.id.iv_float_control);
        controlLayout = floatView.findViewById(R.id.ll_control_layout);
        expandIcon = floatView.findViewById(R.id.iv_float_expand);
        tabTitle1 = floatView.findViewById(R.id.tv_tab_title1);
        tabTitle2 = floatView.findViewById(R.id.tv_tab_title2);
        controlPager = floatView.findViewById(R.id.vp_float_control);
        indicatorLayout = floatView.findViewById(R.id.ll_indicator_layout);
        actionText = floatView.findViewById(R.id.tv_action);

        // Both strings are eight characters long, so the span range 10 to 16 set below covers the
        // last six characters of the 16-character text; changing either string needs new offsets,
        // and an end past the text length makes setSpan throw.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String prefix = "\u5df2\u9009\u4e2d\u53d8\u58f0\u7279\u6548\uff0c"; // 已选中变声特效，
        builder.append(prefix);

        String action = "\u70b9\u51fb\u5f00\u59cb\u5b9e\u65f6\u53d8\u58f0"; // 点击开始实时变声
        builder.append(action);

        // only "开始实时变声" is clickable
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping the link closes the panel and reports onClose, just as the control icon
                // does.
                dismiss();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#0066FF"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionText.setText(builder);
        // LinkMovementMethod lets the ClickableSpan receive taps; the transparent highlight on the
        // next line keeps the tapped text from flashing a selection colour.
        actionText.setMovementMethod(LinkMovementMethod.getInstance());
        actionText.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));

        // setupPager must run before bindListeners, because the page-change callback reads the
        // indicators array that setupPager creates.
        setupPager(context);
        bindListeners();
    }

    public final void createPages(Context context) {
        pageViews = new ArrayList<>();
        View effectsPage = View.inflate(context, R.layout.view_float_voice_effects, null);
        RecyclerView effectsList = effectsPage.findViewById(R.id.rv_float_effects_list);
        List<String> voiceNames = new ArrayList<>();
        voiceNames = RealTimeVoiceDataConstant.voiceEffectsNameList;

        // Three effect names per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        effectsList.setLayoutManager(gridLayoutManager);
        // Multi-process mode lets other processes read the same stored VOICE_ID; a missing key
        // reads as effect 0.
        final MMKV kv = MMKV.mmkvWithID(InterProcessKV, MMKV.MULTI_PROCESS_MODE);
        // The stored index must lie within voiceEffectsNameList, because the adapter uses it to
        // index its selection array.
        VoiceEffectAdapter effectAdapter = new VoiceEffectAdapter(context, voiceNames, kv.decodeInt(VOICE_ID, 0));
        effectsList.setAdapter(effectAdapter);
        effectAdapter.setListener(new VoiceEffectAdapter.EffectSelectListener() {
            @Override
            public void onEffectSelected(int position) {
                // Each tap persists the new index at once, so the next panel restores that choice.
                kv.encode(VOICE_ID, position);
            }
        });

        View packagePage = View.inflate(context, R.layout.view_float_voice_package, null);
        packListView = packagePage.findViewById(R.id.lv_float_window);
        detailListView = packagePage.findViewById(R.id.lrv_float_detail);
        emptyView = packagePage.findViewById(R.id.rl_float_window_no_file);

        // The add order fixes page indices: effects at 0 and package at 1, which selectedTab,
        // updateTabs and updateExpandIcon rely on.
        pageViews.add(effectsPage);
        pageViews.add(packagePage);
    }

    private static final String InterProcessKV = "InterProcessKV";
    private static final String VOICE_ID = "voice_id";

    public final void setupPager(Context context) {
        createPages(context);
        controlPager.setAdapter(new FloatRealTimeTabAdapter(pageViews));
        createIndicators(pageViews.size());
    }

    public final void createIndicators(int count) {
        indicators = new ImageView[count];
        for (int i = 0; i < indicators.length; i++) {
            ImageView indicator = new ImageView(getContext());
            // The first dot starts highlighted because the pager opens on page 0.
            indicator.setBackgroundResource(i == 0
                    ? R.drawable.bg_float_choosed_point_3
                    : R.drawable.bg_float_normal_point_3);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Margins are in pixels; each dot after the first gets a 40 px gap on its left.
            params.leftMargin = i == 0 ? 0 : 40;
            params.rightMargin = 0;
            indicators[i] = indicator;
            indicatorLayout.addView(indicator, params);
        }
    }

    public final void bindListeners() {
        controlIcon.setOnClickListener(this::onControlClick);
        expandIcon.setOnClickListener(this::onExpandClick);
        tabTitle1.setOnClickListener(this::onTab1Click);
        tabTitle2.setOnClickListener(this::onTab2Click);

        // Swipes and programmatic page changes both reach onPageSelected, which keeps selectedTab,
        // the tab colours and the dots in step.
        controlPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectedTab = position;
                updateTabs(position);
                updateIndicators(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setOperationListener(OperationListener listener) {
        this.operationListener = listener;
    }

    private void onControlClick(View view) {
        dismiss();
    }

    /**
     * On the effects tab, or on the top-level favorites list, the icon closes the panel; only
     * inside an anchor's detail list does it act as back, returning to the favorites list through
     * resetLoadState.
     */
    private void onExpandClick(View view) {
        if (selectedTab == 0 || !isExpanded) {
            dismiss();
            return;
        }

        isExpanded = false;
        resetLoadState();
        updateExpandIcon(selectedTab);
    }

    private void onTab1Click(View view) {
        // Only the tab state is set here; updateTabs moves the pager, and the pager's page-change
        // callback then updates the dots.
        selectedTab = 0;
        updateTabs(selectedTab);
    }

    private void onTab2Click(View view) {
        selectedTab = 1;
        updateTabs(selectedTab);
    }

    public final void updateIndicators(int position) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(i == position
                    ? R.drawable.bg_float_choosed_point_3
                    : R.drawable.bg_float_normal_point_3);
        }
    }

    /**
     * The expand icon and pager follow selectedTab, while colours and the action text follow
     * position; callers set selectedTab to position first, so both agree. Tab 0 shows the action
     * text and tab 1 hides it; any other position changes only the icon and the pager.
     */
    public final void updateTabs(int position) {
        updateExpandIcon(selectedTab);
        controlPager.setCurrentItem(selectedTab);

        if (position == 0) {
            tabTitle1.setTextColor(Color.parseColor("#FFFFFF"));
            tabTitle2.setTextColor(Color.parseColor("#333333"));
            tabTitle1.setBackgroundColor(Color.parseColor("#6A82FF"));
            tabTitle2.setBackgroundColor(Color.parseColor("#FFFFFF"));
            actionText.setVisibility(View.VISIBLE);
            return;
        }

        if (position == 1) {
            tabTitle1.setTextColor(Color.parseColor("#333333"));
            tabTitle2.setTextColor(Color.parseColor("#FFFFFF"));
            tabTitle1.setBackgroundColor(Color.parseColor("#FFFFFF"));
            tabTitle2.setBackgroundColor(Color.parseColor("#6A82FF"));
            actionText.setVisibility(View.GONE);
        }
    }

    /**
     * Tab 1 reads expansion from whether the detail list is visible, tab 0 always clears it, and
     * any other value leaves isExpanded unchanged; the icon then shows back when expanded and
     * close otherwise.
     */
    public final void updateExpandIcon(int tab) {
        if (tab != 0) {
            if (tab == 1) {
                isExpanded = detailListView.getVisibility() == View.VISIBLE;
            }
        } else {
            isExpanded = false;
        }

        expandIcon.setImageResource(isExpanded
                ? R.drawable.ic_float_real_time_back
                : R.drawable.ic_float_real_time_close);
    }

    /**
     * Runs on every show: it first leaves any open detail view, then reads favorite packs and
     * anchors afresh.
     */
    private void getPage2Data() {
        resetLoadState();
        updateExpandIcon(selectedTab);

        allItems = new ArrayList<>();
        ixmeLinItems = new ArrayList<>();
        anchorItems = new ArrayList<>();
        packDetails = IxmeLinFavorites.getFavoriteVoicePacks();
        anchors = IxmeLinFavorites.getFavoriteAnchors();

        // With no packs and no anchors, the empty view replaces the list and no adapter is set.
        if (isAllEmpty(packDetails, anchors)) {
            packListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        packListView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        if (packDetails != null) {
            // ixmeLinItems is new, so the size guard holds for every i and each favorite becomes
            // exactly one item.
            for (int i = 0; i < packDetails.size(); i++) {
                if (ixmeLinItems.size() <= i) {
                    IxmeLinDetailItem detail = packDetails.get(i);
                    // Pack rows carry their url and false in the fourth slot.
                    ixmeLinItems.add(new FloatListItem(detail.id, detail.title, detail.url, false, false));
                }
            }
        }

        if (anchors != null) {
            for (int i = 0; i < anchors.size(); i++) {
                if (anchorItems.size() <= i) {
                    IxmeLinAnchorItem anchor = anchors.get(i);
                    // Anchor rows have a null url and true in the fourth slot; the item click
                    // listener reads isAnchor to open the detail list instead of selecting a
                    // voice.
                    anchorItems.add(new FloatListItem(anchor.id, anchor.title, null, true, false));
                }
            }
        }

        allItems.clear();
        // Anchors come before packs; with 2 anchors and 3 packs, positions 0–1 are anchors and 2–4
        // are packs.
        allItems.addAll(anchorItems);
        allItems.addAll(ixmeLinItems);
        ArrayList<FloatListItem> dataList = allItems;
        FloatVoiceListAdapter packAdapter = new FloatVoiceListAdapter(dataList, R.layout.item_float_voice_package_out_list);
        packListView.setAdapter(packAdapter);
        packListView.setOnItemClickListener(packItemClickListener);
    }

    public AdapterView.OnItemClickListener packItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Without a listener, taps do nothing at all, and anchors do not open their detail
            // list either.
            if (operationListener == null) {
                return;
            }

            FloatListItem item = (FloatListItem) adapterView.getAdapter().getItem(position);
            if (item.isAnchor) {
                showDetail(item);
                return;
            }

            // A pack tap hands its url and id to the listener; the panel stays open.
            operationListener.onVoiceSelected(item.url, item.id);
        }
    };

    public void show() {
        // Each call builds fresh params and adds floatView again, so every show must be followed
        // by dismiss or removeFromWindow before the next show.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        // Android O and later require TYPE_APPLICATION_OVERLAY for overlay windows; older versions
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        // The panel never takes focus and passes touches outside its bounds to the windows
        // beneath, so the app underneath stays usable.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(floatView, layoutParams);
        // Runs after attaching, so favorites are reloaded each time the panel opens.
        getPage2Data();
    }

    public final void dismiss() {
        // Requires a prior show(), since removeView needs an attached view; the listener hears
        // onClose only after removal.
        removeFromWindow();
        if (operationListener != null) {
            operationListener.onClose();
        }
    }

    public void removeFromWindow() {
        windowManager.removeView(floatView);
    }

    public void showDetail(FloatListItem item) {
        // Linear search by id over the anchors loaded by getPage2Data.
        for (IxmeLinAnchorItem anchor : anchors) {
            if (anchor.id == item.id) {
                selectedAnchor = anchor;
                break;
            }
        }

        packListView.setVisibility(View.GONE);
        detailListView.setVisibility(View.VISIBLE);
        // A new presenter and adapter are made for each opened anchor; the first page request
        // fills the adapter through refreshDetailAdapter when it completes.
        detailSource = new IxmeLinDetailPresenter(getContext(), selectedAnchor);
        detailAdapter = new FloatRealTimeDetailAdapter(getContext());
        detailSource.request(() -> refreshDetailAdapter());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        detailListView.setLayoutManager(layoutManager);
        // Only loading more at the bottom is offered; pull-to-refresh is off.
        detailListView.setPullRefreshEnabled(false);
        detailListView.setOnLoadMoreListener(loadMoreListener);

        // The detail adapter is wrapped so LRecyclerView can deliver item clicks through the
        // listener set below.
        detailWrapperAdapter = new LRecyclerViewAdapter(detailAdapter);
        detailWrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                IxmeLinDetailItem detailItem = detailAdapter.getItem(position);
                // Tapping a detail entry reports its url and id, just as a pack row does.
                operationListener.onVoiceSelected(detailItem.url, detailItem.id);
            }
        });
        detailListView.setAdapter(detailWrapperAdapter);
        // On tab 1, with the detail list now visible, this sets isExpanded and shows the back
        // icon.
        updateExpandIcon(selectedTab);
    }

    private void refreshDetailAdapter() {
        detailAdapter.setDataList(detailSource.getList());
    }

    public LRecyclerViewAdapter detailWrapperAdapter;
    public OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Fetches the next page; onPageLoaded runs when it completes.
            detailSource.nextPage(() -> onPageLoaded());
        }

        private void onPageLoaded() {
            detailAdapter.setDataList(detailSource.getList());
            // refreshComplete receives the page size so the list can end its loading state.
            detailListView.refreshComplete(detailSource.getPageSize());

            // Example: the first page gives 20 items and loadedCount is 0; the next page makes 40,
            // and 40 ≠ 0, so loading goes on and loadedCount becomes 40; if a later page leaves
            // the size at 40, it equals loadedCount and setNoMore(true) stops further loading.
            if (loadedCount == detailSource.getList().size()) {
                detailListView.setNoMore(true);
            }

            loadedCount = detailSource.getList().size();
        }
    };

    /**
     * Clears paging state and, if an anchor's detail list is showing, switches back to the
     * favorites list; the detail presenter and adapter stay until the next showDetail.
     */
    public final void resetLoadState() {
        loadedCount = 0;
        detailListView.setNoMore(false);

        if (detailListView.getVisibility() == View.VISIBLE) {
            packListView.setVisibility(View.VISIBLE);
            detailListView.setVisibility(View.GONE);
        }
    }

    public final boolean isAllEmpty(List<IxmeLinDetailItem> packs, List<IxmeLinAnchorItem> anchors) {
        // check starts at 0 only when packs are null or empty, and it stays 0 only if anchors are
        // too, so one non-empty list gives false.
        int check = packs == null || packs.size() == 0 ? 0 : -1;
        if (anchors != null && anchors.size() != 0) {
            check = -1;
        }
        return check == 0;
    }

    /**
     * Callbacks to the panel's owner: a voice picked from a pack row or from an anchor's detail
     * list, and the panel closing.
     */
    public interface OperationListener {
        void onVoiceSelected(String voicePath, int voiceId);

        void onClose();
    }

}
