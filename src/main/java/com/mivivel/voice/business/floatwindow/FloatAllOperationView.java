/*
 * Runs a floating overlay panel with three pages in a ViewPager: recording with voice-effect and
 * background pickers, the user's saved voices, and favorites grouped under a horizontal menu. The
 * class is a RelativeLayout, but the window shows floatView, a separately inflated hierarchy.
 * showWindow adds it to the WindowManager, removeFloatView takes it away, and floatShowing tracks
 * which of the two happened last. Construction builds the pages through resetPages before
 * bindListeners wires the callbacks, so the first adapters are created with null listener fields
 * that bindListeners then fills in. User actions and refresh requests go to the OperationListener
 * given to setListener, and getters expose the chosen effect, the chosen background and whether
 * the record tab is showing.
 */
package com.mivivel.voice.business.floatwindow;

import com.mivivel.voice.base.BasePresenter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import account.AccountStore;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.mivivel.voice.R;
import com.mivivel.voice.business.effects.TunableVoiceEffect;
import com.mivivel.voice.business.effects.VoiceEffect;
import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.utils.TimeFormatUtils;
import com.mivivel.voice.widget.button.RoundCornerButton;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import app.effects.ui.EffectsRepository;

import app.ixrilio.favorite.IxmeLinFavorites;


import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;

import voice.mine.MineVoiceList;
import voice.mine.VoiceEntry;

import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailPresenter;

import util.ResourceUtils;

public class FloatAllOperationView extends RelativeLayout {
    /**
     * Holds the application context taken in init; the pages are inflated with it, while
     * windowManager comes from the context passed to the constructor.
     */
    private Context context;
    private View floatView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * True between the addView in showWindow and the removeView in removeFloatView; both methods
     * check it, so repeated calls do nothing.
     */
    private boolean floatShowing = false;
    private FloatTipsView tipsView;
    /**
     * These starting values are replaced on the first resetPages: record becomes 0, voice 1 and
     * favorite 2, while realTabIndex stays 0 and so shares index 0 with recordTabIndex.
     */
    private int realTabIndex = 0; // 变声控制面板
    private int recordTabIndex = 1; // 语音录播面板
    private int voiceTabIndex = 2; // 我的语音
    private int favoriteTabIndex = 3; // 语音包面板
    /**
     * Holds the pager position last chosen by a tab click or a swipe; both paths write it before
     * or while the pager moves.
     */
    private int currentPage = 0;
    private ViewPager pager;
    private Drawable indicateIcon;
    private ImageView closeButton;
    private ImageView hideButton;
    private TextView realTab;
    private TextView recordTab;
    private TextView voiceTab;
    private TextView favoriteTab;
    private View recordPageView;
    private View voicePageView;
    private View favoritePageView;
    /**
     * Starts empty in initPager, so the first resetPages always builds; after that it always holds
     * the record, voice and favorite pages, in that order.
     */
    private List<View> pageViews;
    // 录制的声音
    private RecyclerView effectsList;
    private RecyclerView backgroundList;
    private ArrayList<VoiceEffect> effects;
    private ArrayList<VoiceEffect> backgroundEffects;
    private EffectChooseAdapter effectsAdapter;
    private EffectChooseAdapter backgroundAdapter;
    /**
     * Set only by effectClickListener and never cleared, not even by reloadAll, so
     * getSelectedEffect can return an item from a list that has since been rebuilt.
     */
    private VoiceEffect selectedEffect;
    private VoiceEffect selectedBackground;
    private EffectChooseAdapter.OnEffectSelectedListener effectClickListener;
    private EffectChooseAdapter.OnEffectSelectedListener backgroundClickListener;
    private ImageView notRecordImage;
    private RelativeLayout recordAnimLayout;
    private ImageView pauseButton;
    private TextView recordTimeText;
    private RelativeLayout operateLayout;
    private RoundCornerButton recordAgainButton;
    private RoundCornerButton sendButton;
    private EffectsRepository effectsProvider;
    // 我的语音
    private MineVoiceList voiceManager;
    private ArrayList<VoiceEntry> voices;
    private RecyclerView myVoiceList;
    private LinearLayout voiceEmptyLayout;
    private IxmeLinAdapter voiceAdapter;
    private IxmeLinAdapter.OnEffectItemListener voiceListener;
    // 语音收藏
    private ArrayList<IxmeLinDetailItem> detailItems;
    private RecyclerView favoriteList;
    private IxmeLinAdapter favoriteAdapter;
    private IxmeLinAdapter.OnIxmeLinItemListener favoriteItemListener;
    private FavoriteMenuAdapter menuAdapter;
    private FavoriteMenuAdapter.OnMenuSelectListener menuSelectListener;
    private LinearLayout favoriteEmptyLayout;
    private LRecyclerView detailList;
    /**
     * Despite the name, this holds getList().size() as of the last load-more, or 0 after a reset;
     * seeing the same size twice ends paging.
     */
    private int detailPage;
    private RecyclerView menuList;
    private ArrayList<FloatListItem> menuItems;
    /**
     * Index into menuItems; 0 is the single-voice entry inserted first, and higher values are
     * favorite anchors looked up by id.
     */
    private int selectMenuIndex = 0;
    private IxmeLinDetailPresenter detailRequest;
    private OnLoadMoreListener loadMoreListener;
    private LRecyclerViewAdapter detailAdapter;

    /**
     * Most callbacks and resetRecordPage call this without a null check, so it must be set before
     * the pager changes page, a record control is tapped or reloadAll runs.
     */
    private OperationListener listener;

    public FloatAllOperationView(Context context) {
        super(context);
        init(context);
    }

    public FloatAllOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatAllOperationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void getVoiceActivateCode() {
    }

    private void init(Context context) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        this.context = context.getApplicationContext();
        // Inflated with a null parent so the hierarchy can later be handed to
        // WindowManager.addView, which accepts only a view with no parent.
        floatView = LayoutInflater.from(this.context).inflate(R.layout.view_float_all_operation, null);
        tipsView = new FloatTipsView(this.context);

        closeButton = (ImageView) floatView.findViewById(R.id.iv_btn_close_float);
        hideButton = (ImageView) floatView.findViewById(R.id.iv_btn_hide_float);
        realTab = (TextView) floatView.findViewById(R.id.tv_btn_real_tab);
        recordTab = (TextView) floatView.findViewById(R.id.tv_btn_record_tab);
        voiceTab = (TextView) floatView.findViewById(R.id.tv_btn_voice_tab);
        favoriteTab = (TextView) floatView.findViewById(R.id.tv_btn_favorite_tab);
        pager = (ViewPager) floatView.findViewById(R.id.vp_float_control);
        indicateIcon = getResources().getDrawable(R.drawable.ic_float_indicate_icon);


        // Order matters: initPager creates the page views and adapters that bindListeners then
        // uses without null checks.
        initPager(this.context);
        bindListeners();
    }

    private void initPager(Context context) {
        if (effectsProvider == null) {
            effectsProvider = new EffectsRepository(getContext());
        }

        // An empty list makes the size check in resetPages differ from both 3 and 4, so the first
        // call always builds the pages.
        pageViews = new ArrayList<View>();

        resetPages();
    }

    private void initRecordPage(Context context) {
        recordPageView = View.inflate(context, R.layout.view_float_pager_for_record, null);

        notRecordImage =  (ImageView) recordPageView.findViewById(R.id.iv_not_record_layout);
        recordAnimLayout = (RelativeLayout) recordPageView.findViewById(R.id.rl_show_record_anim_layout);
        pauseButton = (ImageView) recordPageView.findViewById(R.id.iv_pause_btn);
        recordTimeText = (TextView) recordPageView.findViewById(R.id.tv_record_show_time_text);
        operateLayout = (RelativeLayout) recordPageView.findViewById(R.id.rl_operate_layout);
        effectsList = (RecyclerView) recordPageView.findViewById(R.id.rv_effects_list);
        backgroundList = (RecyclerView) recordPageView.findViewById(R.id.rv_background_list);
        recordAgainButton = (RoundCornerButton) recordPageView.findViewById(R.id.btn_record_again);
        sendButton = (RoundCornerButton) recordPageView.findViewById(R.id.btn_send);

        initRecordViews();
    }

    private void initVoicePage(Context context) {
        voicePageView = View.inflate(context, R.layout.view_float_pager_for_voice, null);

        myVoiceList = (RecyclerView) voicePageView.findViewById(R.id.rv_my_voice_list);
        voiceEmptyLayout = (LinearLayout) voicePageView.findViewById(R.id.ll_voice_none_data_layout);

        initVoiceViews();
    }

    private void initFavoritePage(Context context) {
        favoritePageView = View.inflate(context, R.layout.view_float_pager_for_favorite, null);

        favoriteList = (RecyclerView) favoritePageView.findViewById(R.id.rv_favorite_list);
        detailList = (LRecyclerView) favoritePageView.findViewById(R.id.lrv_float_detail);
        menuList = (RecyclerView) favoritePageView.findViewById(R.id.rv_menu_list);
        favoriteEmptyLayout = (LinearLayout) favoritePageView.findViewById(R.id.ll_none_data_layout);

        initFavoriteViews();
    }

    /**
     * Rebuilds both pickers from the repository lists on each call and puts a neutral entry first
     * in each; with four columns, 7 loaded effects become 8 cells in two rows.
     */
    private void initRecordViews() {
        effects = new ArrayList<VoiceEffect>();
        effects = EffectsRepository.loadFloatEffects();

        // 加一个“暂无”
        TunableVoiceEffect noEffect = new TunableVoiceEffect(R.string.voice_effect_title_original, R.drawable.voice_effects_icon_1
                , StringUtils.getString(R.string.default_voice), false, false, 50, 50);
        // Inserted at index 0 so the neutral choice is the first cell; it differs from the
        // background's neutral entry only in its third argument.
        effects.add(0, noEffect);

        backgroundEffects = new ArrayList<VoiceEffect>();
        backgroundEffects = EffectsRepository.loadFloatBackgrounds();

        // 加一个“暂无”
        TunableVoiceEffect noBackground = new TunableVoiceEffect(R.string.voice_effect_title_original, R.drawable.voice_effects_icon_1
                , "", false, false, 50, 50);
        backgroundEffects.add(0, noBackground);

        effectsAdapter = new EffectChooseAdapter(getContext(), effects);
        backgroundAdapter = new EffectChooseAdapter(getContext(), backgroundEffects);

        GridLayoutManager effectsLayoutManager = new GridLayoutManager(getContext(), 4);
        effectsList.setLayoutManager(effectsLayoutManager);
        GridLayoutManager backgroundLayoutManager = new GridLayoutManager(getContext(), 4);
        backgroundList.setLayoutManager(backgroundLayoutManager);

        effectsList.setAdapter(effectsAdapter);
        backgroundList.setAdapter(backgroundAdapter);
        // Stops these grids from passing scroll gestures as nested scrolls to an enclosing
        // scrolling parent.
        effectsList.setNestedScrollingEnabled(false);
        backgroundList.setNestedScrollingEnabled(false);
        // These listener fields are assigned in bindListeners, which also hands them to the
        // adapters built during init. Later rebuilds take whatever the fields hold here.
        effectsAdapter.setOnEffectSelectedListener(effectClickListener);
        backgroundAdapter.setOnEffectSelectedListener(backgroundClickListener);
    }

    /**
     * Reloads the saved voices and replaces voiceAdapter; it runs at construction and from
     * reloadAll.
     */
    private void initVoiceViews() {
        // On IOException an existing voice list and its empty layout keep their previous state.
        // On first initialization an empty list is shown instead.
        try {
            // A new MineVoiceList is created on each call, and voiceListener resolves file paths
            // through whichever instance was created last.
            voiceManager = new MineVoiceList(getContext());
            voices = new ArrayList<VoiceEntry>();
            voices = voiceManager.getVoices();

            voiceAdapter = new IxmeLinAdapter(getContext(), voices);
            LinearLayoutManager guidLayoutManager = new LinearLayoutManager(getContext());
            guidLayoutManager.setOrientation(OrientationHelper.VERTICAL);
            myVoiceList.setLayoutManager(guidLayoutManager);
            myVoiceList.setAdapter(voiceAdapter);
            // On the first call this is still null, because bindListeners has not run; later calls
            // reuse the listener built there.
            voiceAdapter.setEffectListener(voiceListener);
            voiceAdapter.notifyDataSetChanged();

            // 无数据界面
            voiceEmptyLayout.setVisibility(voices.size() == 0 ? VISIBLE : GONE);
        } catch (IOException e) {
            e.printStackTrace();
            if (voiceAdapter == null) {
                voices = new ArrayList<VoiceEntry>();
                voiceAdapter = new IxmeLinAdapter(getContext(), voices);
                myVoiceList.setLayoutManager(new LinearLayoutManager(getContext()));
                myVoiceList.setAdapter(voiceAdapter);
                voiceAdapter.setEffectListener(voiceListener);
                voiceEmptyLayout.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Rebuilds the horizontal favorites menu and then shows its first entry; menuItems is cleared
     * and refilled, so repeated calls do not stack entries.
     */
    private void initFavoriteViews() {
        getVoiceActivateCode();

        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        menuItems.clear();
        ArrayList<IxmeLinAnchorItem> favoriteAnchors = IxmeLinFavorites.getFavoriteAnchors();
        if (favoriteAnchors != null) {
            for (int i = 0; i < favoriteAnchors.size(); i++) {
                IxmeLinAnchorItem tempItem = favoriteAnchors.get(i);
                // Each anchor entry keeps the anchor id, which getFavoriteDetailList later matches
                // against the anchor list to find the selected anchor.
                menuItems.add(new FloatListItem(tempItem.id, tempItem.title, tempItem.iconURL, true, false));
            }
        }

        // 加入单条收藏项
        menuItems.add(0, new FloatListItem(0, ResourceUtils.getString(R.string.favorite_singe_voice)
                , String.valueOf(R.drawable.float_favorite_icon), false, false));
        // A new menu adapter is made on each call, so any selection held by the previous adapter
        // is dropped.
        menuAdapter = new FavoriteMenuAdapter(getContext(), menuItems);
        LinearLayoutManager guidLayoutManager = new LinearLayoutManager(getContext());
        guidLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        menuList.setLayoutManager(guidLayoutManager);
        menuList.setAdapter(menuAdapter);

        menuAdapter.setOnMenuSelectListener(menuSelectListener);

        // Always goes back to the single-voice entry, so reloadAll leaves the favorites page on
        // menu 0. On the first call favoriteItemListener is still null; bindListeners attaches it
        // afterwards.
        selectMenuItem(0);
    }

    /**
     * Builds the pager content when the page count differs from targetCount, which is 4 for a VIP
     * account or in audit mode and 3 otherwise.
     */
    private void resetPages() {
        int targetCount = (AccountStore.isVip() || ConfigInfo.getInstance().isAuditMode()) ? 4 : 3;
        // Only three pages are ever added below. With targetCount 4 this check (3 != 4) passes on
        // every call, so each reloadAll rebuilds the adapter; with 3 it passes only on the first
        // call.
        if (pageViews.size() != targetCount) {
            pageViews = new ArrayList<>();
            pageViews.clear();

            // 所有View均被重置，重新定义某些Tab的位置
            recordTabIndex  = 0;
            voiceTabIndex = 1;
            favoriteTabIndex = 2;

            // The real-time tab stays hidden, and its index remains 0, the same as recordTabIndex.
            realTab.setVisibility(GONE);

            // 设置录播页面
            if (recordPageView == null) {
                initRecordPage(context);
            }
            // 设置我的语音
            if (voicePageView == null) {
                initVoicePage(context);
            }
            // 设置语音包
            if (favoritePageView == null) {
                initFavoritePage(context);
            }

            pageViews.add(recordPageView);
            pageViews.add(voicePageView);
            pageViews.add(favoritePageView);

            // Selecting index 0 also styles the hidden realTab, because realTabIndex equals
            // recordTabIndex here.
            selectTab(0);
            pager.setAdapter(new FloatRealTimeTabAdapter(pageViews));
        }
    }

    /**
     * Wires the click, page, adapter and load-more callbacks; it needs init to have built the
     * pages, since it sets listeners on the existing adapters without null checks.
     */
    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told before the window goes; removeFloatView does nothing if the
                // window is not showing.
                if (listener != null) {
                    listener.onCloseFloat();
                }

                removeFloatView();
            }
        });
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onHideFloat();
                }

                removeFloatView();
            }
        });

        // Each tab styles itself, records the page and moves the pager; when the page really
        // changes, onPageSelected repeats the styling and runs the refresh logic too.
        realTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(realTabIndex);
                currentPage = realTabIndex;
                pager.setCurrentItem(currentPage);
            }
        });
        recordTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(recordTabIndex);
                currentPage = recordTabIndex;
                pager.setCurrentItem(currentPage);
            }
        });
        voiceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(voiceTabIndex);
                currentPage = voiceTabIndex;
                pager.setCurrentItem(currentPage);
            }
        });
        favoriteTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(favoriteTabIndex);
                currentPage = favoriteTabIndex;
                pager.setCurrentItem(currentPage);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Runs for both tab clicks and swipes, and needs listener to be set by then.
                listener.onRefresh();

                currentPage = i;
                selectTab(currentPage);

                // Entering the favorites page restarts paging and reloads the current menu entry,
                // which creates a new favoriteAdapter before the clearSelection call below.
                if (currentPage ==  favoriteTabIndex) {
                    detailPage = 0;
                    detailList.setNoMore(false);
                    selectMenuItem(selectMenuIndex);
                }

                // Any page change drops the check marks in both lists; the favorites call acts on
                // whichever favoriteAdapter is current at that moment.
                voiceAdapter.clearSelection();
                favoriteAdapter.clearSelection();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Closing the tips view asks the host for the same refresh as a page change.
        tipsView.setListener(new FloatTipsView.CloseListener() {
            @Override
            public void onClose() {
                listener.onRefresh();
            }
        });

        // 我的录音
        notRecordImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The record controls cycle through three views: the idle image, the recording
                // animation (this click), the operate layout after pause, and back to the idle
                // image on record-again. This click fades the animation in from transparent to
                // opaque over 500 ms.
                Animation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(500);
                notRecordImage.setVisibility(View.GONE);
                recordAnimLayout.setVisibility(VISIBLE);
                recordAnimLayout.startAnimation(animation);
                listener.onStartRecord();
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordAnimLayout.setVisibility(GONE);
                operateLayout.setVisibility(VISIBLE);
                listener.onPause();
            }
        });
        recordAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                operateLayout.setVisibility(GONE);
                notRecordImage.setVisibility(VISIBLE);
                listener.onRecordAgain();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSend();
            }
        });

        effectClickListener = new EffectChooseAdapter.OnEffectSelectedListener() {
            @Override
            public void onEffectSelected(VoiceEffect effect) {
                // The choice is stored before notifying, so the host can read it through
                // getSelectedEffect inside onEffectChosen.
                selectedEffect = effect;
                listener.onEffectChosen();
            }
        };

        backgroundClickListener = new EffectChooseAdapter.OnEffectSelectedListener() {
            @Override
            public void onEffectSelected(VoiceEffect effect) {
                // Stored first for the same reason, so getSelectedBackground already returns this
                // entry inside onBackgroundChosen.
                selectedBackground = effect;
                listener.onBackgroundChosen();
            }
        };

        effectsAdapter.setOnEffectSelectedListener(effectClickListener);
        backgroundAdapter.setOnEffectSelectedListener(backgroundClickListener);

        // 我的语音
        voiceListener = new IxmeLinAdapter.OnEffectItemListener() {
            @Override
            public void onLocalItemSelected(VoiceEntry info, boolean selected) {
                // Paths come from voiceManager, the instance created by the latest initVoiceViews.
                listener.onVoiceCheckChanged(voiceManager.getVoicePath(info), selected);
            }

            @Override
            public void onLocalItemSend(VoiceEntry info) {
                // The adapter's send callback reaches the host as onVoiceDeleted, with the path
                // looked up the same way.
                listener.onVoiceDeleted(voiceManager.getVoicePath(info));
            }
        };

        voiceAdapter.setEffectListener(voiceListener);

        // menu
        menuSelectListener = new FavoriteMenuAdapter.OnMenuSelectListener() {
            @Override
            public void onMenuSelect(int selectIndex) {
                // A menu change restarts paging, setting the count to 0 and turning load-more back
                // on before the entry is loaded.
                detailPage = 0;
                detailList.setNoMore(false);
                selectMenuItem(selectIndex);
            }
        };

        menuAdapter.setOnMenuSelectListener(menuSelectListener);

        favoriteItemListener = new IxmeLinAdapter.OnIxmeLinItemListener() {
            @Override
            public void onPackItemSelected(IxmeLinDetailItem ixmeLinDetailItem, boolean selected) {
                // Favorites reach the host as a url and id pair; the send callback below is
                // reported as onFavoriteRemoved.
                listener.onFavoriteCheckChanged(ixmeLinDetailItem.url, ixmeLinDetailItem.id, selected);
            }

            @Override
            public void onPackItemSend(IxmeLinDetailItem ixmeLinDetailItem) {
                listener.onFavoriteRemoved(ixmeLinDetailItem.url, ixmeLinDetailItem.id);
            }
        };

        favoriteAdapter.setPackListener(favoriteItemListener);

        // 详情列表加载更多
        loadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Uses the presenter created by the latest getFavoriteDetailList. Load-more is
                // attached only to detailList, which is visible only for anchor entries.
                detailRequest.nextPage(new BasePresenter.OnUpdateDataCallback() {
                    @Override
                    public void onFinish() {
                        updateList();
                    }
                });
            }

            private void updateList() {
                // Replaces the adapter items with the presenter's full list, then ends the loading
                // state with the presenter's page size.
                detailItems = detailRequest.getList();
                favoriteAdapter.setPackItems(detailRequest.getList());
                detailList.refreshComplete(detailRequest.getPageSize());

                // 没有新数据时，不再加载更多
                if (detailPage == detailRequest.getList().size()) {
                    detailList.setNoMore(true);
                }

                detailPage = detailRequest.getList().size();
            }
        };
    }

    /**
     * Shows the chosen menu entry. Entry 0 lists local favorite voice packs in favoriteList; other
     * entries fetch an anchor's items into the paged detailList. Either way favoriteAdapter is
     * replaced.
     */
    private void selectMenuItem(int position) {
        selectMenuIndex = position;
        // Reset before the branch so the anchor path starts its new adapter with an empty list
        // until the request returns.
        detailItems = new ArrayList<>();

        if (selectMenuIndex == 0) {
            // 单独的一项
            favoriteList.setVisibility(VISIBLE);
            detailList.setVisibility(GONE);

            detailItems = IxmeLinFavorites.getFavoriteVoicePacks();
            // A null result is treated as empty, which shows the empty layout.
            if (detailItems == null) {
                detailItems = new ArrayList<>();
            }
            favoriteAdapter = new IxmeLinAdapter(getContext(), detailItems, false);
            LinearLayoutManager guidLayoutManager = new LinearLayoutManager(getContext());
            guidLayoutManager.setOrientation(OrientationHelper.VERTICAL);
            favoriteList.setLayoutManager(guidLayoutManager);
            favoriteList.setAdapter(favoriteAdapter);
            favoriteAdapter.setPackListener(favoriteItemListener);

            favoriteEmptyLayout.setVisibility(detailItems.size() == 0 ? VISIBLE : GONE);
        } else {
            getFavoriteDetailList();
        }
    }

    private void getFavoriteDetailList() {
        favoriteList.setVisibility(GONE);
        detailList.setVisibility(VISIBLE);

        // anchor stays null when no favorite anchor has the selected menu item's id, and is then
        // given to the presenter as null.
        IxmeLinAnchorItem anchor = null;
        ArrayList<IxmeLinAnchorItem> favoriteAnchors = IxmeLinFavorites.getFavoriteAnchors();
        for (IxmeLinAnchorItem temp : favoriteAnchors) {
            if (temp.id == menuItems.get(selectMenuIndex).id) {
                anchor = temp;
                break;
            }
        }

        detailRequest = new IxmeLinDetailPresenter(getContext(), anchor);
        // Must exist before request, because onDetailLoaded fills this adapter even if the
        // callback runs before the adapter is attached below.
        favoriteAdapter = new IxmeLinAdapter(getContext(), detailItems, false);
        detailRequest.request(new BasePresenter.OnUpdateDataCallback() {
            @Override
            public void onFinish() {
                onDetailLoaded();
            }
        });

        LinearLayoutManager guidLayoutManager = new LinearLayoutManager(getContext());
        detailList.setLayoutManager(guidLayoutManager);
        // Pull-to-refresh is off, so new items arrive only through load-more or a reset from the
        // menu or a page change.
        detailList.setPullRefreshEnabled(false);
        detailList.setOnLoadMoreListener(loadMoreListener);
        // The LRecyclerView takes the library's wrapper adapter around favoriteAdapter, so both
        // show the same items.
        detailAdapter = new LRecyclerViewAdapter(favoriteAdapter);
        detailList.setAdapter(detailAdapter);
        favoriteAdapter.setPackListener(favoriteItemListener);
    }

    private void onDetailLoaded() {
        // Only the first loaded page decides the empty layout; load-more updates in updateList
        // leave it as it is.
        detailItems = detailRequest.getList();

        favoriteAdapter.setPackItems(detailItems);

        // 无数据界面
        favoriteEmptyLayout.setVisibility(detailItems.size() == 0 ? VISIBLE : GONE);
    }

    /**
     * Resets first, then highlights: the chosen tab gets 14sp bold teal text with the indicator
     * icon 7dp below it. Matching is by index, so any tab sharing that index is highlighted too.
     */
    private void selectTab(int index) {
        resetTabStyles(index);

        if (index == realTabIndex) {
            // 字体变大，颜色变成绿色
            realTab.setTextSize(14);
            realTab.setTextColor(Color.parseColor("#47C5C1"));
            realTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // 并出现底部图标
            realTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, indicateIcon);
            realTab.setCompoundDrawablePadding(SizeUtils.dp2px(7));
        }

        if (index == recordTabIndex) {
            // 字体变大，颜色变成绿色
            recordTab.setTextSize(14);
            recordTab.setTextColor(Color.parseColor("#47C5C1"));
            recordTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // 并出现底部图标
            recordTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, indicateIcon);
            recordTab.setCompoundDrawablePadding(SizeUtils.dp2px(7));
        }

        if (index == voiceTabIndex) {
            voiceTab.setTextSize(14);
            voiceTab.setTextColor(Color.parseColor("#47C5C1"));
            voiceTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // 并出现底部图标
            voiceTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, indicateIcon);
            voiceTab.setCompoundDrawablePadding(SizeUtils.dp2px(7));
        }

        if (index == favoriteTabIndex) {
            favoriteTab.setTextSize(14);
            favoriteTab.setTextColor(Color.parseColor("#47C5C1"));
            favoriteTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // 并出现底部图标
            favoriteTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, indicateIcon);
            favoriteTab.setCompoundDrawablePadding(SizeUtils.dp2px(7));
        }
    }

    /**
     * Each tab whose index differs from index goes back to 12sp grey normal text with no icon;
     * tabs matching index are left for selectTab to style.
     */
    private void resetTabStyles(int index) {
        if (index != realTabIndex) {
            realTab.setTextSize(12);
            realTab.setTextColor(Color.parseColor("#BEBEBE"));
            realTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            realTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            realTab.setCompoundDrawablePadding(0);
        }

        if (index != recordTabIndex) {
            recordTab.setTextSize(12);
            recordTab.setTextColor(Color.parseColor("#BEBEBE"));
            recordTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            recordTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            recordTab.setCompoundDrawablePadding(0);
        }

        if (index != voiceTabIndex) {
            voiceTab.setTextSize(12);
            voiceTab.setTextColor(Color.parseColor("#BEBEBE"));
            voiceTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            voiceTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            voiceTab.setCompoundDrawablePadding(0);
        }

        if (index != favoriteTabIndex) {
            favoriteTab.setTextSize(12);
            favoriteTab.setTextColor(Color.parseColor("#BEBEBE"));
            favoriteTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            favoriteTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            favoriteTab.setCompoundDrawablePadding(0);
        }
    }

    /**
     * Pages come first so the views exist, then the paging reset, the record page, the voices and
     * the favorites; the record reset also sends onRecordAgain to the host.
     */
    public void reloadAll() {
        resetPages();

        detailPage = 0;
        detailList.setNoMore(false);

        resetRecordPage();

        // 重置我的语音和语音包
        initVoiceViews();
        initFavoriteViews();
    }

    /**
     * Puts the record controls back on the idle image and rebuilds both pickers with new adapters;
     * selectedEffect and selectedBackground keep their values.
     */
    private void resetRecordPage() {
        recordAnimLayout.setVisibility(GONE);
        operateLayout.setVisibility(GONE);
        notRecordImage.setVisibility(VISIBLE);
        listener.onRecordAgain();

        initRecordViews();
    }

    /**
     * The overlay is removed before the tips view appears, so the two are never on screen
     * together; show() hides the tips view again.
     */
    public void showTips(int targetIndex, boolean rightWrong) {
        removeFloatView();

        tipsView.show();
        tipsView.updateCountdown(targetIndex, rightWrong);
    }

    /**
     * Only updates the record page's time text; the caller does the counting.
     */
    public void setTimer(int seconds) {
        recordTimeText.setText(TimeFormatUtils.formatDuration(seconds));
    }

    public void show(final boolean isFavorite) {
        tipsView.hide();

        showWindow();

        // Posting to myVoiceList puts the refresh on a later pass of the UI message queue instead
        // of running it inside show.
        this.myVoiceList.post(new Runnable() {
            @Override
            public void run() {
                refreshVoiceAdapter();
                refreshFavoriteItems(isFavorite);
            }
        });
    }

    private void refreshVoiceAdapter() {
        voiceAdapter.refresh();
    }

    /**
     * true reloads the current menu entry from scratch with a new adapter and request; false only
     * asks the existing favoriteAdapter to refresh.
     */
    public void refreshFavoriteItems(boolean isFavorite) {
        if (isFavorite) {
            detailPage = 0;
            detailList.setNoMore(false);
            selectMenuItem(selectMenuIndex);
        } else {
            favoriteAdapter.refresh();
        }
    }

    /**
     * Sets the extra to null on each entry of the effects list, including the neutral first entry;
     * the background list is left as it is.
     */
    public void clearEffectSelections() {
        if (effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                VoiceEffect effect = effects.get(i);
                effect.setExtra(null);
            }
        }
    }

    public interface OperationListener {
        void onRecordAgain();
        void onPause();
        void onEffectChosen();
        void onStartRecord();
        void onSend();
        void onBackgroundChosen();

        void onVoiceDeleted(String voiceFilePath);
        void onVoiceCheckChanged(String voiceFilePath, boolean selected);

        void onFavoriteRemoved(String url, int id);
        void onFavoriteCheckChanged(String url, int id, boolean selected);

        void onRefresh();
        void onCloseFloat();
        void onHideFloat();
    }

    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    public void removeFloatView() {
        if (!floatShowing) {
            return;
        }
        // Guarded by floatShowing, because removeView on a view the WindowManager does not hold
        // throws an exception.
        windowManager.removeView(floatView);
        floatShowing = false;
    }

    public void showWindow() {
        if (floatShowing) {
            return;
        }

        // New parameters are made for each show: aligned to the bottom, full width and as tall as
        // the content.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        // Android 8.0 (API 26) and later take TYPE_APPLICATION_OVERLAY for app overlay windows,
        // and older versions use TYPE_SYSTEM_ALERT; both need the overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // RGBA_8888 gives the window an alpha channel. The flags set next keep it unfocusable and
        // non-modal, so touches outside pass to the app behind, while FLAG_WATCH_OUTSIDE_TOUCH
        // still reports them here as ACTION_OUTSIDE.
        layoutParams.format = PixelFormat.RGBA_8888;
        // 不聚焦
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Adding a view that is already attached would fail, which the floatShowing check above
        // prevents.
        windowManager.addView(floatView, layoutParams);
        floatShowing = true;
    }

    public VoiceEffect getSelectedEffect() {
        return selectedEffect;
    }

    public VoiceEffect getSelectedBackground() {
        return selectedBackground;
    }

    /**
     * Compares against recordTabIndex, which resetPages sets to 0.
     */
    public boolean isRecordTabSelected() {
        if (pager == null) {
            return false;
        } else {
            return pager.getCurrentItem() == recordTabIndex;
        }
    }
}
