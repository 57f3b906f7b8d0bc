/*
 * Runs a screen for editing a list of dubbing rows, where each row holds a voice (category, style,
 * avatar, title) and text. The rows come from a category template, a named draft or the
 * presenter's default template, depending on enterPage. detailList is the shared model: the
 * DubEditAdapter displays it, and drag moves, add, delete and voice selection change it before the
 * adapter is notified. A semantic panel (a horizontal category toolbar above a four-column emotion
 * grid) inserts emotion text at the cursor. The flags semanticSelecting, keyboardShown and
 * semanticLocked coordinate that panel with the soft keyboard, touch dispatch and drag. Generating
 * checks VIP status and the row texts before handing detailList to DubGenerator, and draft saving
 * and the exit prompt report back over EventBus.
 */
package com.mivivel.voice.business.dub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.business.dub.adapter.DubEditAdapter;
import com.mivivel.voice.business.dub.adapter.EmotionsDetailsAdapter;
import com.mivivel.voice.business.dub.adapter.SemanticToolbarAdapter;
import com.mivivel.voice.business.dub.bean.DubDraftBean;
import com.mivivel.voice.business.dub.bean.DubResultBean;
import com.mivivel.voice.business.dub.bean.DubTempDetailBean;
import com.mivivel.voice.business.dub.bean.EmotionsDetailsBean;
import com.mivivel.voice.business.dub.bean.SemanticToolbarBean;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.payment.PaymentGeneratingActivity;
import com.mivivel.voice.utils.ClickUtils;
import com.mivivel.voice.utils.ToastUtils;

import account.AccountStore;

import app.dub2.DubDraftManager;
import app.dub2.DubGenerator;
import app.dub2.DubResultCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.mivivel.voice.business.dub.event.DubStateEvent;
import com.mivivel.voice.business.dub.event.NewDubbingEvent;
import com.mivivel.voice.business.dub.event.SaveDraftEvent;
import com.mivivel.voice.business.dub.event.SaveToScriptsEvent;
import com.mivivel.voice.business.dub.event.SelectDubVoiceEvent;
import com.mivivel.voice.business.dub.event.UpdateDraftEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnHighlightDrewListener;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;

import org.greenrobot.eventbus.ThreadMode;

import app.dub.DubEditPresenter;

import rxpermissions.RxPermissions;
import rxpermissions.RxPermissions;

public class CreateDubEditActivity extends AppCompatActivity implements View.OnClickListener {
    public static final Logger logger = Logger.getLogger(CreateDubEditActivity.class);

    public ImageView backIcon;
    public TextView generateButton;
    public TextView addButton;
    public TextView saveButton;
    public RecyclerView dubEditRecycler;
    public View dubEditView;
    public RecyclerView categoryRecycler;
    public RecyclerView categoryDetailsRecycler;
    public LinearLayout semanticToolbar;
    public LinearLayout semanticTagsLayout;
    public ImageView softKeyboardIcon;
    public LinearLayout bottomView;
    public SemanticToolbarAdapter semanticToolbarAdapter;
    public SemanticToolbarBean selectedToolbar;
    public EmotionsDetailsAdapter emotionsAdapter;
    public DubEditAdapter dubEditAdapter;
    public InputMethodManager inputMethodManager;
    public EditText currentEditText; // 当前聚焦的编辑框
    public boolean semanticSelecting; // 是否正在选择语义标签
    public View guideView;
    /**
     * Values of enterPage that choose the branch in loadDetailData. They are plain static ints,
     * and onCreate falls back to 100000, the MODE_DEFAULT value, when the enter-page extra is
     * missing.
     */
    public static int MODE_CATEGORY = 100001;
    public static int MODE_DRAFT = 100002;
    public static int MODE_DEFAULT = 100000;
    /**
     * Stays empty unless the intent or a NewDubbingEvent supplies a name. A draft is read only
     * when this is non-empty and enterPage is MODE_DRAFT.
     */
    public String draftName = "";

    public static String EXTRA_CATEGORY_ID = "intent_extra_template_categories_cid";

    public static String EXTRA_DRAFT_NAME = "intent_extra_template_draftname";

    public int enterPage;

    public static String EXTRA_ENTER_PAGE = "intent_extra_template_enter_page";

    /**
     * -1 means no category. loadDetailData asks the presenter for a category template only when
     * this differs from -1 and enterPage is MODE_CATEGORY.
     */
    public int categoryId = -1;
    /**
     * Set only after a draft save succeeds. exitView closes the screen without asking only when
     * this is true and the current rows serialize to exactly savedDetails.
     */
    public boolean saved = false;
    public String savedDetails;
    // 标记软键盘是否弹出
    public boolean keyboardShown;
    public DubEditPresenter presenter;
    // 标记当前是否有编辑框获得焦点
    public boolean semanticLocked = false;
    /**
     * Row model shared by the adapter callbacks and the event handlers. Each load replaces it
     * wholesale with what the presenter or draft returns, and that result may be null. addDetail
     * and removeDetailAt then do nothing, because both check for null before touching the list.
     */
    public List<DubTempDetailBean> detailList = new ArrayList<>();
    /**
     * Measured in setupKeyboardListener as root height minus visible frame bottom minus navigation
     * bar height. showSemanticPanel sizes the tag panel to this value only when it is positive, so
     * the panel occupies the space the keyboard used.
     */
    public int keyboardHeight;
    // 当前选中的对话框
    public DubTempDetailBean selectedDetail;
    // 对话框最大数量
    public int maxDetailCount = 30;
    /**
     * Read only from EXTRA_SHOW_GUIDE in onCreate. showGuideIfNeeded returns at once while this is
     * false.
     */
    public boolean showGuide = false;
    public static String EXTRA_SHOW_GUIDE = "intent_extra_show_guide";

    /**
     * Starts with no extras, so onCreate keeps MODE_DEFAULT and no guide, and the default template
     * is loaded.
     */
    public static void launchActivity(Activity activity) {
        Intent intent = new Intent(activity, CreateDubEditActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Same as the plain launch, plus the flag that makes showGuideIfNeeded show the two-page
     * guide.
     */
    public static void launchActivity(Activity activity, boolean showGuide) {
        Intent intent = new Intent(activity, CreateDubEditActivity.class);
        intent.putExtra(EXTRA_SHOW_GUIDE, showGuide);
        activity.startActivity(intent);
    }

    /**
     * 显示对应的分类
     */
    public static void launchWithCategory(Activity activity, int categoryId,int enterPage) {
        // enterPage must be MODE_CATEGORY for the id to matter. With any other mode,
        // loadDetailData ignores the category and falls through to the default or draft branch.
        Intent intent = new Intent(activity, CreateDubEditActivity.class);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        intent.putExtra(EXTRA_ENTER_PAGE, enterPage);
        activity.startActivity(intent);
    }

    /**
     * 显示对应草稿
     */
    public static void launchWithDraft(Activity activity, String draftName,int enterPage) {
        // enterPage must be MODE_DRAFT and the name non-empty for the draft to be read. Otherwise
        // the default template is loaded instead.
        Intent intent = new Intent(activity, CreateDubEditActivity.class);
        intent.putExtra(EXTRA_DRAFT_NAME, draftName);
        intent.putExtra(EXTRA_ENTER_PAGE, enterPage);
        activity.startActivity(intent);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ImmersionBar pads the root layout by its reported keyboard height. The separate global
        // layout listener in setupKeyboardListener keeps its own keyboardHeight and keyboardShown,
        // which drive the semantic panel.
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .keyboardMode(16)
                .setOnKeyboardListener((isPopup, keyboardHeight) -> {
                    View rootView = findViewById(R.id.root_layout);
                    if (rootView != null) {
                        // The keyboard height becomes the root layout's bottom padding.
                        rootView.setPadding(0, 0, 0, keyboardHeight);
                    }
                })
                .init();
        setContentView(R.layout.activity_create_dub_edit);
        // The presenter serves templates, semantic toolbars, emotions, the selected voice and new
        // row ids. Every data load below goes through it.
        presenter = new DubEditPresenter(this, new RxPermissions(this));
        enterPage = MODE_DEFAULT;
        // getSerializableExtra returning non-null works as a presence test, because the boxed
        // Boolean, Integer and String extras are Serializable. An absent extra leaves the field at
        // its default, for example categoryId stays -1.
        if (getIntent() != null && getIntent().getSerializableExtra(EXTRA_SHOW_GUIDE) != null) {
            showGuide = getIntent().getBooleanExtra(EXTRA_SHOW_GUIDE, false);
        }
        if (getIntent() != null && getIntent().getSerializableExtra(EXTRA_CATEGORY_ID) != null) {
            categoryId = getIntent().getIntExtra(EXTRA_CATEGORY_ID,-1);
        }
        if (getIntent() != null && getIntent().getSerializableExtra(EXTRA_DRAFT_NAME)!= null) {
            draftName = getIntent().getStringExtra(EXTRA_DRAFT_NAME);
        }
        if (getIntent() != null && getIntent().getSerializableExtra(EXTRA_ENTER_PAGE)!= null) {
            enterPage = getIntent().getIntExtra(EXTRA_ENTER_PAGE,100000);
        }
        // initView has to come first, because the click wiring and the three setup methods
        // dereference the views it finds. setupDetailList also creates dubEditAdapter, which the
        // load callbacks started by initData write into.
        initView();
        initClick();
        setupDetailList();
        setupSemanticToolbar();
        setupEmotionsList();
        initData();
        // Registration comes after the adapters exist, so any event delivered on the main thread
        // finds dubEditAdapter set. onDestroy unregisters it.
        EventBus.getDefault().register(this);

        showGuideIfNeeded();
        // hideKeyboard and showKeyboard dereference this manager, and onDestroy sets it back to
        // null.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 软键盘监听
        setupKeyboardListener();
        // 初始不处于语义选择状态
        semanticSelecting = false;
    }

    /**
     * Runs 200 ms after addDetail posts it. By then the list holds at least one row, so the target
     * position is never negative.
     */
    private void scrollToLastItem() {
        dubEditRecycler.scrollToPosition(detailList.size() - 1);
        dubEditRecycler.requestLayout();
    }

    /**
     * Callback for presenter.loadEmotions. It replaces the grid contents only when the presenter
     * returns a non-null list and the adapter exists.
     */
    private void refreshEmotions() {
        List<EmotionsDetailsBean> emotionsDetails = presenter.getEmotionsDetails();
        if (emotionsDetails != null) {
            if (emotionsAdapter != null) {
                emotionsAdapter.setNewData(emotionsDetails);
            }
        }
    }

    /**
     * Picks one of three sources. For example, enterPage MODE_CATEGORY with categoryId 7 loads
     * that template asynchronously, and MODE_DRAFT with an empty name falls to the default
     * template. A MODE_CATEGORY entry whose id is still -1 also falls through to the default
     * template.
     */
    private void loadDetailData(){
        if(enterPage==MODE_CATEGORY && categoryId!=-1){
            // detailList is replaced only inside the callback, after the template has loaded.
            // Until then the adapter keeps showing whatever it held before.
            presenter.loadSoundModelTemplate(categoryId, () -> {
                detailList = presenter.getDubTempDetails();
                if (detailList != null) {
                    dubEditAdapter.setNewData(detailList);
                }
            });
        } else if(enterPage==MODE_DRAFT && !TextUtils.isEmpty(draftName)){
            DubDraftManager dubDraftManager = DubDraftManager.getInstance();
            // When no draft has this name, detailList stays as it was, which on first load is the
            // initial empty list.
            DubDraftBean dubDraftBean = dubDraftManager.getDraftByName(draftName);
            if (dubDraftBean != null) {
                detailList = dubDraftBean.getDetailList();
                if (detailList != null) {
                    // Expand first item if exists

                    for (int i = 0; i < detailList.size(); i++) {
                        // Only index 0 ends up expanded. Every other row is collapsed, whatever
                        // expanded state it was saved with.
                        detailList.get(i).setExpanded(i == 0);
                    }
                    dubEditAdapter.setNewData(detailList);
                }
            }
        } else {
            detailList = presenter.getDubTempDetails();
            if (detailList != null) {
                dubEditAdapter.setNewData(detailList);
            }
        }
    }

    /**
     * Callback for loadEmotionsQuest. It shows the categories and selects the first one, which
     * loads its emotions. The click handler's last-id holder is not updated here, so the first tap
     * on that same category still reloads its emotions.
     */
    private void loadSemanticToolbar() {
        List<SemanticToolbarBean> semanticToolbarList = presenter.getSemanticToolbars();
        if (semanticToolbarList != null) {
            if (semanticToolbarAdapter != null) {
                semanticToolbarAdapter.setNewData(semanticToolbarList);
                // Select first category on init
                if (semanticToolbarList.size() > 0) {
                    selectedToolbar = semanticToolbarList.get(0);
                    selectSemanticToolbar(selectedToolbar);
                }
            }
        }
    }

    /**
     * Inserts the tapped emotion's title at the cursor of the adapter's current edit box, with the
     * padding added by insertEmotionText.
     */
    private void insertEmotionTitle(EmotionsDetailsBean emotionsDetailsBean, int position) {
        insertEmotionText(emotionsDetailsBean.getTitle());
    }



    /**
     * Every tap enters panel mode and shows the panel. The emotions are reloaded only when the
     * tapped id differs from the last tapped id kept in the one-element array, so repeated taps on
     * the same category keep the grid as it is.
     */
    private void onSemanticToolbarClicked(int[] semanticToolbarIndex, SemanticToolbarBean semanticToolbarBean, int position) {
        semanticSelecting = true;
        showSemanticPanel();
        if (semanticToolbarBean.getId() == semanticToolbarIndex[0]) {
            return;
        }
        semanticToolbarIndex[0] = semanticToolbarBean.getId();
        selectSemanticToolbar(semanticToolbarBean);
    }

    // 监听软键盘显示和隐藏的状态变化
    public final void setupKeyboardListener() {
        // Runs on every global layout pass, but handles only changes between shown and hidden,
        // comparing against the stored keyboardShown.
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getHeight();
                // Example: root height 2400, visible frame bottom 1500 and navigation bar 120 give
                // a keyboard height of 780. That is above 15 percent of 2400 (360), so the
                // keyboard counts as shown.
                int rootHeight = rootView.getRootView().getHeight();
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int navigationBarHeight = readNavigationBarHeight(CreateDubEditActivity.this);
                int keyboardHeight = rootHeight - r.bottom - navigationBarHeight;
                boolean isKeyboardShown = keyboardHeight > rootHeight * 0.15F;
                // Stored on every change, including the small or zero values measured once the
                // keyboard closes. showSemanticPanel ignores values that are not positive.
                if (keyboardHeight != getKeyboardHeight(CreateDubEditActivity.this)) {
                    setKeyboardHeight(CreateDubEditActivity.this, keyboardHeight);
                }
                // 只有状态变化时才处理
                if (isKeyboardShown(CreateDubEditActivity.this) != isKeyboardShown) {
                    // 软键盘唤起 && 在展示语义标签页面 ----> 隐藏键盘
                    if (isKeyboardShown && isSemanticSelecting(CreateDubEditActivity.this)) {
                        // If the keyboard pops up while the semantic panel is selected, it is
                        // closed at once so the panel keeps the space.
                        hideKeyboardFor(CreateDubEditActivity.this);
                    }
                    // 软键盘收起 && 在展示语义标签或键盘输入 ----> 隐藏语义标签并重置按钮
                    if (isKeyboardShown(CreateDubEditActivity.this) && !isKeyboardShown
                            && !isSemanticSelecting(CreateDubEditActivity.this)) {
                        // The keyboard closed by some other means than hideKeyboard (which already
                        // set keyboardShown to false) while the panel is not selected. Focus is
                        // dropped from the adapter's current editor and the bottom buttons come
                        // back.
                        View currentEditText = getDubEditAdapter(CreateDubEditActivity.this).getCurrentEditText();
                        if (currentEditText != null) {
                            currentEditText.clearFocus();
                        }
                        getBottomView(CreateDubEditActivity.this).setVisibility(View.VISIBLE);
                        getSemanticToolbar(CreateDubEditActivity.this).setVisibility(View.GONE);
                        getSemanticTagsLayout(CreateDubEditActivity.this).setVisibility(View.GONE);
                    }
                    // Saved after the branches above, so they compare the new state against the
                    // previous one.
                    setKeyboardShown(CreateDubEditActivity.this, isKeyboardShown);
                }
            }
        });
    }

    // 重写dispatchTouchEvent来处理点击空白区域收起键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 获取当前触摸事件的动作类型
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 获取触摸的坐标
            float x = event.getRawX();
            float y = event.getRawY();
            // 检查触摸点是否在编辑框内
            boolean inEditText = isPointInView(dubEditRecycler, x, y);
            // 检查触摸点是否在语义标签或表情包内
            boolean inSemanticComponents = isPointInView(semanticToolbar, x, y) || isPointInView(semanticTagsLayout, x, y);
            // 如果触摸点不在编辑框、语义标签或表情包内则收回键盘
            if (!inEditText && !inSemanticComponents) {
                // A down touch outside the row list and both semantic views leaves panel mode,
                // closes the keyboard and restores the bottom buttons. Views that are hidden count
                // as outside, because isPointInView returns false for them. The event is still
                // dispatched normally below.
                semanticSelecting = false;
                if (dubEditAdapter.getCurrentEditText() != null) {
                    dubEditAdapter.getCurrentEditText().clearFocus();
                }
                hideKeyboard();
                bottomView.setVisibility(View.VISIBLE);
                semanticToolbar.setVisibility(View.GONE);
                semanticTagsLayout.setVisibility(View.GONE);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public final void addDetail() {
        // 数据为空，不允许添加对话框，防止后续出现空指向
        if (dubEditAdapter == null || detailList == null) {
            return;
        }
        // 限制对话框最大数量
        if (detailList.size() >= maxDetailCount) {
            // Reached once the list already holds maxDetailCount items, so no more than 30 rows
            // can exist.
            ToastUtils.showMessage(getString(R.string.Maximum_limit));
            return;
        }
        // Any open swipe menu is closed, and every row is collapsed, so the new row is the only
        // expanded one.
        dubEditAdapter.closeCurrentSwipe();
        for (DubTempDetailBean detail : detailList) {
            detail.setExpanded(false);
        }
        // The new row copies the presenter's selected voice. With no selected voice only a toast
        // is shown, and the rows collapsed above stay collapsed.
        CelebrityAndCloneBean celebrityAndCloneBean = presenter.getSelectedCelebrity();
        if (celebrityAndCloneBean != null) {
            // 创建一个新的 DubTempDetailBean 实例
            DubTempDetailBean newDetail = new DubTempDetailBean();
            // The id from nextId is what updateDetailFromVoice later matches on, so it must
            // identify this row alone.
            newDetail.setId(presenter.nextId());
            newDetail.setCategoryId(celebrityAndCloneBean.getCategoryId());
            newDetail.setStyle(celebrityAndCloneBean.getStyle());
            newDetail.setAvatar(celebrityAndCloneBean.getImgUrl());
            newDetail.setTitle(celebrityAndCloneBean.getTitle());
            newDetail.setExpanded(true);
            detailList.add(newDetail);
            dubEditAdapter.setNewData(detailList);
            dubEditAdapter.notifyDataSetChanged();
            dubEditRecycler.postDelayed(this::scrollToLastItem, 200); // 确保列表更新后滚动
        } else {
            // 没有可用的声音风格时提示用户
            Toast.makeText(this, "没有可用的声音风格数据", Toast.LENGTH_SHORT).show();
        }
    }

    public final void initClick() {
        backIcon.setOnClickListener(this);
        generateButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        findViewById(R.id.draft_enter_iv).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        softKeyboardIcon.setOnClickListener(this);
    }


    /**
     * Starts two independent presenter loads. Their callbacks fill the rows and the semantic
     * toolbar, and the shown code fixes no order between them.
     */
    public final void initData() {
        presenter.newSoundStyle(() -> loadDetailData());
        presenter.loadEmotionsQuest(() -> loadSemanticToolbar());
    }

    public final void initView() {
        backIcon = findViewById(R.id.ic_back_iv);
        dubEditRecycler = findViewById(R.id.rv_dub_edit);
        addButton = findViewById(R.id.btn_add);
        generateButton = findViewById(R.id.btn_generate);
        categoryRecycler = findViewById(R.id.category_rv);
        semanticToolbar = findViewById(R.id.semantic_toolbar);
        semanticTagsLayout = findViewById(R.id.ll_semantic_tags);
        softKeyboardIcon = findViewById(R.id.soft_keyboard_iv);
        bottomView = findViewById(R.id.bottom_view);
        dubEditView = findViewById(R.id.dub_edit_view);
        // 保存草稿
        saveButton = findViewById(R.id.btn_save);
        guideView = findViewById(R.id.guide_view);
        categoryDetailsRecycler = findViewById(R.id.category_details_rv);
        // Both semantic views start hidden. Edit box focus and showSemanticPanel show them later.
        semanticToolbar.setVisibility(View.GONE);
        semanticTagsLayout.setVisibility(View.GONE);
    }

    /**
     * Example: after a successful save with no edits since, the JSON matches and the screen
     * closes. Any difference, including row order after a drag, opens the save-to-scripts prompt,
     * whose choice returns as a SaveToScriptsEvent.
     */
    public final void exitView() {
        if (saved && new Gson().toJson(detailList).equals(savedDetails)) {
            finish();
        } else {
            openSaveToScripts();
        }
    }

    public final void openSaveToScripts() {
        SaveToScriptsActivity.launchActivity(CreateDubEditActivity.this);
    }

    /**
     * Returns true for a null or empty list, for any item whose text is empty or only whitespace,
     * and for any item longer than 300 characters. Length is counted on the untrimmed text, and
     * the caller shows the toast.
     */
    public final boolean hasOverlongContent() {
        if (detailList == null || detailList.isEmpty()) {
            return true;
        }
        for (DubTempDetailBean detail : detailList) {
            String content = detail.getContent();
            if (!TextUtils.isEmpty(content) && content.trim().length() > 0) {
                // Example: 301 characters returns true, and exactly 300 passes.
                if (content.length() > 300) {
                    return true;
                }
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * A null or empty list counts as not empty here. Whitespace-only text counts as empty.
     */
    public final boolean hasEmptyContent() {
        if (detailList != null && detailList.size() > 0) {
            for (DubTempDetailBean detailTemp : detailList) {
                // TextUtils.isEmpty covers null before trim is called, so a null text counts as
                // empty rather than failing.
                if (TextUtils.isEmpty(detailTemp.getContent())
                        || detailTemp.getContent().trim().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void setupDetailList() {
        dubEditAdapter = new DubEditAdapter(this);
        dubEditRecycler.setLayoutManager(new LinearLayoutManager(this));
        dubEditRecycler.setAdapter(dubEditAdapter);
        // Drag is allowed only up and down, and the swipe flags are 0, so the helper never swipes
        // a row and onSwiped has nothing to do.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean isLongPressDragEnabled() {
                // 两个item及以上才进入拖拽模式
                return getDetailList(CreateDubEditActivity.this).size() > 1
                        && !isSemanticLocked(CreateDubEditActivity.this);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Moving from 1 to 3 swaps positions (1,2) and then (2,3). The dragged row ends at
                // 3 and rows 2 and 3 shift up by one, which is the change notifyItemMoved reports.
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(detailList, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(detailList, i, i - 1);
                    }
                }

                getDubEditAdapter(CreateDubEditActivity.this).notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);

                // 选中状态变化时关闭滑动菜单
                getDubEditAdapter(CreateDubEditActivity.this).closeCurrentSwipe();
            }
        });
        dubEditAdapter.setItemListener(new DubEditAdapter.ItemActionListener() {
            @Override
            public void onSingleLineClick(DubTempDetailBean itemBean, int position, BaseViewHolder holder) {
                if (getDubEditAdapter(CreateDubEditActivity.this) == null) {
                    return;
                }

                itemBean.setExpanded(true);

                // 收起 RecyclerView 中当前展开的子项
                int i = -1;
                for (int k = 0; k < getDubEditAdapter(CreateDubEditActivity.this).getData().size(); k++) {
                    DubTempDetailBean itemData = getDubEditAdapter(CreateDubEditActivity.this).getData().get(k);
                    if (itemData.isExpanded() && k != position) {
                        itemData.setExpanded(false);
                        i = k;
                    }
                }
                if (i != -1) {
                    getDubEditAdapter(CreateDubEditActivity.this).notifyItemChanged(i);
                }
                // 更新当前项
                getDubEditAdapter(CreateDubEditActivity.this).notifyItemChanged(position);
                // 延迟聚焦
                getDubEditRecycler(CreateDubEditActivity.this).postDelayed(() -> focusEditTextFromHolder(holder), 200);
            }

            /**
             * 聚焦编辑框
             */
            private void focusEditTextFromHolder(BaseViewHolder holder) {
                if (holder == null) {
                    return;
                }
                final EditText etContent = holder.getView(R.id.et_dub_content);
                // Records the editor in this activity's field. Other methods here read the
                // adapter's getCurrentEditText instead.
                setCurrentEditText(CreateDubEditActivity.this, etContent);
                Log.d("FocusFix", "聚焦前etContent可见性: " + (etContent.getVisibility() == View.VISIBLE ? "可见" : "不可见"));
                etContent.setVisibility(View.VISIBLE);
                // The keyboard opens only when focus actually lands on the editor and panel mode
                // is off. Either way the cursor then moves to the end of the text.
                if (etContent.requestFocus()) {
                    if (!isSemanticSelecting(CreateDubEditActivity.this)) {
                        showKeyboard(etContent);
                    }
                }
                etContent.setSelection(etContent.getText().length());
            }

            private void setUpEditView(View v, boolean hasFocus, int position) {
                // semanticLocked follows focus, which is what turns off long-press drag while
                // editing.
                semanticLocked = hasFocus;
                if (hasFocus) {
                    // 编辑输入框聚焦，则直接进入软键盘编辑模式
                    bottomView.setVisibility(View.GONE);
                    semanticToolbar.setVisibility(View.VISIBLE);

                    // 触摸拦截处理语义面板交互
                    EditText editText = (EditText) v;
                    // While panel mode is on, touches on the editor are consumed so the keyboard
                    // is not raised. A down touch closes the keyboard and re-requests focus, so
                    // the editor stays the insertion target. With panel mode off it returns false
                    // and the EditText handles the touch normally.
                    editText.setOnTouchListener((touchView, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // 如果正在展示语义面板，隐藏键盘并让输入框重新获取焦点
                            if (isSemanticSelecting(CreateDubEditActivity.this)) {
                                hideKeyboard();
                                // 重新获取一次焦点
                                editText.requestFocus();
                                return true;
                            }
                        }
                        return isSemanticSelecting(CreateDubEditActivity.this);
                    });
                    if (isSemanticSelecting(CreateDubEditActivity.this)) {
                        // 语义面板还打开着，则隐藏键盘
                        hideKeyboard();
                    } else {
                        // 展示正常键盘输入逻辑
                        showKeyboard(editText);
                    }
                } else {
                    // On focus loss, the bottom buttons and panels are reset only outside panel
                    // mode, and the touch listener is removed so the next focus installs a fresh
                    // one.
                    EditText editText = (EditText) v;
                    // 语义面板打开时不重置底部按钮和语义面板
                    if (!isSemanticSelecting(CreateDubEditActivity.this)) {
                        bottomView.setVisibility(View.VISIBLE);
                        semanticToolbar.setVisibility(View.GONE);
                        semanticTagsLayout.setVisibility(View.GONE);
                    }
                    editText.setOnTouchListener(null);
                }
            }

            @Override
            public void onEditFocusChanged(View v, boolean hasFocus, int position) {
                setUpEditView(v, hasFocus, position);
            }

            @Override
            public void onExpandClick(DubTempDetailBean detailBean, int position) {
                if (getDubEditAdapter(CreateDubEditActivity.this) == null
                        || getDubEditAdapter(CreateDubEditActivity.this).getData().isEmpty()) {
                    return;
                }
                // 反转展开/收起状态。
                boolean nextExpanded = !detailBean.isExpanded();
                getDubEditAdapter(CreateDubEditActivity.this).getData().get(position).setExpanded(nextExpanded);
                int i = -1;
                for (int k = 0; k < getDubEditAdapter(CreateDubEditActivity.this).getData().size(); k++) {
                    DubTempDetailBean itemData = getDubEditAdapter(CreateDubEditActivity.this).getData().get(k);
                    if (k != position && itemData.isExpanded()) {
                        itemData.setExpanded(false);
                        i = k;
                    }
                }
                if (i != -1) {
                    getDubEditAdapter(CreateDubEditActivity.this).notifyItemChanged(i);
                }
                // 更新当前项以反映展开动画。
                getDubEditAdapter(CreateDubEditActivity.this).notifyItemChanged(position);
                // 收起键盘并恢复底部按钮
                hideKeyboard();
                bottomView.setVisibility(View.VISIBLE);
                semanticToolbar.setVisibility(View.GONE);
                semanticTagsLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSelectAvatarClick(DubTempDetailBean detailBean, int position) {
                // 防快速点击
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                // 保存当前操作的对话框
                setSelectedDetail(CreateDubEditActivity.this, detailBean);
                SelectDubVoiceActivity.launchActivity(CreateDubEditActivity.this);
            }

            @Override
            public void onDeleteClick(DubTempDetailBean detailBean, int position) {
                removeDetailAt(position);
            }
        });
        itemTouchHelper.attachToRecyclerView(dubEditRecycler);
    }

    public final void removeDetailAt(int position) {
        // A position outside the list is ignored with no toast. The range refresh rebinds the rows
        // after the removed one. Example: removing index 1 from 4 rows rebinds indexes 1 and 2 of
        // the remaining 3.
        if (detailList != null && position >= 0 && position < detailList.size()) {
            detailList.remove(position);
            dubEditAdapter.notifyItemRemoved(position);
            dubEditAdapter.notifyItemRangeChanged(position, detailList.size() - position);
            if (!detailList.isEmpty()) {
                // 展开最后一项
                int lastPosition = detailList.size() - 1;
                // The last row is expanded whichever row was deleted. When no rows remain, only
                // the bottom buttons are shown again.
                detailList.get(lastPosition).setExpanded(true);
                dubEditAdapter.notifyItemChanged(lastPosition);
            } else {
                bottomView.setVisibility(View.VISIBLE);
            }
            ToastUtils.showMessage(getString(R.string.Delete_successfully));
        }
    }

    // 唤起软键盘
    public final void showKeyboard(EditText editText) {
        // 未展示语义面板、键盘未弹出且输入框已聚焦时才唤起键盘
        if (!semanticSelecting && !keyboardShown && editText != null && editText.hasFocus()) {
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else if (!semanticSelecting && editText != null) {
            editText.hasFocus();
        }
    }

    // 插入表情内容到当前编辑框
    public final void insertEmotionText(String emotionText) {
        // 情绪文案两端加空格
        emotionText = " " + emotionText + " ";
        // Writes into the adapter's current editor. Nothing happens when the adapter has none.
        EditText currentEditText = dubEditAdapter.getCurrentEditText();
        if (currentEditText == null) {
            return;
        }
        int start = currentEditText.getSelectionStart();
        String text = currentEditText.getText().toString();
        // 在光标位置插入表情内容
        String newText = text.substring(0, start) + emotionText + text.substring(start);
        currentEditText.setText(newText);
        currentEditText.setSelection(start + emotionText.length());
        // setText replaces the whole text, and in panel mode the keyboard is closed again
        // afterwards.
        if (semanticSelecting) {
            hideKeyboard();
        }
    }

    public final void saveDraft(String draftName) {
        // The chosen name comes back in a SaveDraftEvent, which onSaveDraftEvent stores with the
        // current rows.
        SaveTheDraftActivity.start(CreateDubEditActivity.this, draftName);
    }

    public final void setupSemanticToolbar() {
        semanticToolbarAdapter = new SemanticToolbarAdapter();
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        categoryRecycler.setAdapter(semanticToolbarAdapter);
        // 记录上一次选中的语义标签 id
        final int[] semanticToolbarIndex = {-1};
        semanticToolbarAdapter.setListener(
                (semanticToolbarBean, position) -> onSemanticToolbarClicked(
                        semanticToolbarIndex,
                        semanticToolbarBean,
                        position));
    }

    public final void selectSemanticToolbar(SemanticToolbarBean semanticToolbarBean) {
        // 加载对应的语义标签
        selectedToolbar = semanticToolbarBean;
        presenter.loadEmotions(
                semanticToolbarBean.getId(),
                () -> refreshEmotions());
    }

    public final void setupEmotionsList() {
        emotionsAdapter = new EmotionsDetailsAdapter();
        // Emotions are laid out four per row, and a tap goes to insertEmotionTitle.
        categoryDetailsRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        categoryDetailsRecycler.setAdapter(emotionsAdapter);
        emotionsAdapter.setListener(
                (detailsBean, position) -> insertEmotionTitle(detailsBean, position));
    }

    /**
     * Entered from the keyboard icon after panel mode is cleared. The tag panel is hidden while
     * the toolbar stays visible. Focus is cleared and then re-requested in a post, so the focus
     * callbacks fire again and showKeyboard runs with panel mode off.
     */
    public final void enterEditMode() {
        semanticTagsLayout.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        semanticToolbar.setVisibility(View.VISIBLE);
        // 获取当前编辑框，并触发聚焦事件
        EditText currentEditText = dubEditAdapter.getCurrentEditText();
        if (currentEditText != null) {
            currentEditText.clearFocus();
            // 再次聚焦，确保加载完毕后，触发对应的聚焦事件
            currentEditText.post(() -> focusEditText(currentEditText));
        }
    }

    public final void onGenerateClicked() {
        // 防抖，防快速点击
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

        // The checks run in a fixed order: double-click guard, VIP, empty text, overlong text,
        // running generation, then start. A non-VIP user is sent to payment before the content is
        // checked.
        if (!AccountStore.isVip()) {
            PaymentGeneratingActivity.launchPaymentGeneratingActivity(this);
            return;
        }

        // 内容不能为空的提示
        if (hasEmptyContent()) {
            ToastUtils.showMessage(getString(R.string.Dialog_field_cannot));
            return;
        }

        // 文案字数检查
        boolean overlongContent = hasOverlongContent();
        // hasEmptyContent passes an empty list, so in this flow an empty list is rejected here
        // with the length message, not the empty-field message.
        if (overlongContent) {
            ToastUtils.showMessage(getString(R.string.must_not_exceed));
            return;
        }

        DubResultBean resultBean = DubResultCache.getResult();
        if (resultBean != null) {
            int state = resultBean.getState();
            // A cached result in state 1, 2 or 3 reopens the generating screen with its flag set
            // and closes this one, without starting a new job.
            if (state == 1
                    || state == 2
                    || state == 3) {
                DubGeneratingActivity.launchActivity(this, true);
                finish();
                return;
            }
        }

        // Otherwise a DubStateEvent with state 2 is posted, the generating screen opens,
        // DubGenerator starts with the current rows, and this screen closes.
        EventBus.getDefault().post(new DubStateEvent(2));
        DubGeneratingActivity.launchActivity(this);
        // 开始生成配音
        DubGenerator.getInstance().start(detailList);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Guards against a null view, then dispatches on the view id. The keyboard icon leaves
        // panel mode and enters edit mode.
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_save:
                saveDraft("");
                break;
            case R.id.ic_back_iv:
                exitView();
                break;
            case R.id.btn_generate:
                onGenerateClicked();
                break;
            case R.id.soft_keyboard_iv:
                // 设置为非语义选择状态
                semanticSelecting = false;
                enterEditMode();
                break;
            case R.id.draft_enter_iv:
                // 打开草稿箱
                DraftBoxActivity.launchActivity(this);
                break;
            case R.id.btn_add:
                addDetail();
                break;
        }
    }

    public final int getNavigationBarHeight() {
        Resources resources = getResources();
        // Looks up the platform's navigation bar dimension by name and returns 0 when the resource
        // is not found. The result is subtracted in the keyboard height formula.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }

        return 0; // 如果无法获取底部导航栏高度，返回0
    }

    private void focusEditText(EditText editText) {
        // When requestFocus fails, a performClick is tried before asking for the keyboard.
        // showKeyboard still refuses unless the editor ends up focused.
        if (editText.requestFocus()) {
            showKeyboard(editText);
        } else {
            editText.performClick();
            showKeyboard(editText);
        }
    }

    /**
     * 展示语义面板
     */
    public final void showSemanticPanel() {
        // 首先隐藏键盘
        hideKeyboard();
        // 展示语义面板
        semanticTagsLayout.setVisibility(View.VISIBLE);
        // 设置语义标签面板的高度与键盘高度一样
        if (keyboardHeight > 0) {
            // The cast requires semanticTagsLayout to sit in a LinearLayout. With other layout
            // params it would throw.
            ViewGroup.LayoutParams params = semanticTagsLayout.getLayoutParams();
            ((LinearLayout.LayoutParams) params).height = keyboardHeight;
            semanticTagsLayout.setLayoutParams(params);
        }
        bottomView.setVisibility(View.GONE);
        semanticToolbar.setVisibility(View.VISIBLE);
        // 保证软键盘的输入框依旧获取焦点状态
        if (dubEditAdapter.getCurrentEditText() != null) {
            // The adapter's current editor is refocused so emotion inserts still have a target.
            // hideKeyboard then runs a second time, so the panel ends with the keyboard closed.
            dubEditAdapter.getCurrentEditText().requestFocus();
        }
        hideKeyboard();
    }

    public final void hideKeyboard() {
        if (dubEditAdapter == null) {
            return;
        }
        // The adapter's editor is preferred for the window token, with the content root as the
        // fallback when there is none.
        View currentEditText = dubEditAdapter.getCurrentEditText();

        if (currentEditText != null) {
            // 通过当前编辑框的窗口 token 隐藏键盘
            inputMethodManager.hideSoftInputFromWindow(currentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            // 没有编辑框时使用内容根布局的窗口 token
            View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
            inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Set at once, before any layout pass. The listener then measures "hidden", finds it equal
        // to the stored state and skips its reset branch, so that branch runs only when the
        // keyboard closes some other way.
        keyboardShown = false;
    }

    /**
     * Compares raw screen coordinates with the view's on-screen box, edges included. Example: a
     * view at (0, 1800) that is 1080 wide and 400 tall contains the point (540, 2200).
     */
    public final boolean isPointInView(View view, float x, float y) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    // 首次进入时展示新手引导
    public final void showGuideIfNeeded() {
        // Two pages. Page one highlights guideView, and tapping it moves to page index 1. Page two
        // highlights the generate button, and tapping it removes the guide, closes this screen and
        // opens payment for non-VIP users.
        if (!showGuide) {
            return;
        }
        HighlightOptions highlightOptions = new HighlightOptions.Builder().setOnHighlightDrewListener(new OnHighlightDrewListener() {
            @Override
            public void onHighlightDrew(Canvas canvas, RectF rectF) {
                Paint paint = new Paint();
                // Color 0 is fully transparent, so the dashed round rectangle adds no visible
                // fill.
                paint.setColor(0);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setPathEffect(new DashPathEffect(new float[]{10.0F, 10.0F}, 16.0F));
                canvas.drawRoundRect(rectF, 50.0F, 40.0F, paint);
            }
        }).build();
        HighLight.Shape shape = HighLight.Shape.ROUND_RECTANGLE;
        NewbieGuide.with(this).setLabel("dub_before_guide2")
                .addGuidePage(GuidePage.newInstance().addHighLight(guideView, shape, 50, 10, highlightOptions)
                        .setLayoutRes(R.layout.home_dub_before_guide2)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view, Controller controller) {
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View clickedView) {
                                        // 进入下一页引导
                                        controller.showPage(1);
                                    }
                                });
                            }
                        })
                        .setEverywhereCancelable(true))
                .addGuidePage(GuidePage.newInstance().addHighLight(generateButton, shape, 50, 10, highlightOptions)
                        .setLayoutRes(R.layout.home_dub_before_guide3)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view, Controller controller) {
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View clickedView) {
                                        controller.remove();
                                        CreateDubEditActivity.this.finish();
                                        if (!AccountStore.isVip()) {
                                            PaymentGeneratingActivity.launchPaymentGeneratingActivity(CreateDubEditActivity.this);
                                        }
                                    }
                                });
                            }
                        })
                        .setEverywhereCancelable(true))
                .alwaysShow(false)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this screen as the application's current activity each time it resumes.
        MainApplication.getInstance().setCurrentActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate. The input manager is cleared afterwards, so the
        // keyboard helpers must not run after this.
        EventBus.getDefault().unregister(this);
        inputMethodManager = null;
    }

    /**
     * Static accessors that the anonymous callbacks above use to read and write this instance's
     * fields and call its helpers.
     */
    public static LinearLayout getBottomView(CreateDubEditActivity activity) {
        return activity.bottomView;
    }

    public static DubEditAdapter getDubEditAdapter(CreateDubEditActivity activity) {
        return activity.dubEditAdapter;
    }

    public static List getDetailList(CreateDubEditActivity activity) {
        return activity.detailList;
    }

    public static boolean isSemanticLocked(CreateDubEditActivity activity) {
        return activity.semanticLocked;
    }

    public static boolean isKeyboardShown(CreateDubEditActivity activity) {
        return activity.keyboardShown;
    }

    public static boolean isSemanticSelecting(CreateDubEditActivity activity) {
        return activity.semanticSelecting;
    }

    public static int getKeyboardHeight(CreateDubEditActivity activity) {
        return activity.keyboardHeight;
    }

    public static LinearLayout getSemanticTagsLayout(CreateDubEditActivity activity) {
        return activity.semanticTagsLayout;
    }

    public static RecyclerView getDubEditRecycler(CreateDubEditActivity activity) {
        return activity.dubEditRecycler;
    }

    public static LinearLayout getSemanticToolbar(CreateDubEditActivity activity) {
        return activity.semanticToolbar;
    }

    public static void setSelectedDetail(CreateDubEditActivity activity, DubTempDetailBean selectedDetail) {
        activity.selectedDetail = selectedDetail;
    }

    public static void setCurrentEditText(CreateDubEditActivity activity, EditText currentEditText) {
        activity.currentEditText = currentEditText;
    }

    public static void setSemanticLocked(CreateDubEditActivity instance, boolean value) {
        instance.semanticLocked = value;
    }

    public static void setKeyboardShown(CreateDubEditActivity instance, boolean value) {
        instance.keyboardShown = value;
    }

    public static void setKeyboardHeight(CreateDubEditActivity instance, int value) {
        instance.keyboardHeight = value;
    }

    public static void removeDetailFor(CreateDubEditActivity instance, int position) {
        instance.removeDetailAt(position);
    }

    public static int readNavigationBarHeight(CreateDubEditActivity instance) {
        return instance.getNavigationBarHeight();
    }

    public static void hideKeyboardFor(CreateDubEditActivity instance) {
        instance.hideKeyboard();
    }

    public static void showKeyboardFor(CreateDubEditActivity instance, EditText editText) {
        instance.showKeyboard(editText);
    }

    public static void saveDraftFor(CreateDubEditActivity instance, String name) {
        instance.saveDraft(name);
    }

    // 保存到剧本弹窗的选择结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveToScriptsEvent(SaveToScriptsEvent event) {
        if (event != null) {
            // Action 1 opens the draft-name screen and action 2 closes this screen, each after 100
            // ms. Any other action is ignored. Handler() binds to the main looper here because the
            // subscription uses the MAIN thread mode.
            if (event.getAction() == 1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveDraftFor(CreateDubEditActivity.this, "");
                    }
                }, 100); // 延迟100毫秒
            } else if (event.getAction() == 2) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 100); // 延迟100毫秒
            }
        }
    }

    /**
     * 保存草稿完成
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveDraftEvent(SaveDraftEvent saveDraftEvent) {
        // Needs a non-empty name and at least one row. When addDraft returns false, nothing is
        // marked saved and no message is shown. On success an UpdateDraftEvent tells other screens
        // the draft list changed.
        if (saveDraftEvent != null && !TextUtils.isEmpty(saveDraftEvent.getDraftName())) {
            DubDraftManager draftManager = DubDraftManager.getInstance();
            String name = saveDraftEvent.getDraftName();
            // 存储草稿
            if (!TextUtils.isEmpty(name) && detailList != null && detailList.size() > 0) {
                if (draftManager.addDraft(name,detailList)) {
                    // exitView compares the rows with this copy, so later changes bring back
                    // the save prompt.
                    saved = true;
                    savedDetails = new Gson().toJson(detailList);
                    EventBus.getDefault().post(new UpdateDraftEvent());
                    ToastUtils.showMessage(getString(R.string.voice_effects_save_success));
                }
            }
        }
    }

    // 语音选择后 更新对应选择的对话框样式
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectDubVoiceEvent(SelectDubVoiceEvent selectDubVoiceEvent) {
        if (selectDubVoiceEvent != null) {
            if (selectDubVoiceEvent.getVoiceBean() == null) {
                return;
            }
            updateDetailFromVoice(selectDubVoiceEvent.getVoiceBean());
        }
    }
    public final void updateDetailFromVoice(CelebrityAndCloneBean celebrityAndCloneBean) {
        // Finds the remembered row by id and changes only the first match. If that row was deleted
        // in the meantime, nothing changes.
        if (selectedDetail == null || celebrityAndCloneBean == null) {
            return;
        }
        if (detailList == null || detailList.size() <= 0) {
            return;
        }
        for (int i = 0; i < detailList.size(); i++) {
            DubTempDetailBean dubTempDetailBean = detailList.get(i);
            if (selectedDetail.getId() == dubTempDetailBean.getId()) {
                dubTempDetailBean.setCategoryId(celebrityAndCloneBean.getCategoryId());
                dubTempDetailBean.setStyle(celebrityAndCloneBean.getStyle());
                dubTempDetailBean.setAvatar(celebrityAndCloneBean.getImgUrl());
                dubTempDetailBean.setTitle(celebrityAndCloneBean.getTitle());
                dubEditAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    // 重写onKeyDown方法，拦截返回按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always goes through exitView, so unsaved changes bring up the save prompt
        // instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 在这里处理返回按钮被按下的事件
            exitView();
            // 返回true表示拦截返回按键的处理
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 从草稿进入进行更新页面数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateNewDubing(NewDubbingEvent newDubbingEvent) {
        if (newDubbingEvent != null) {
            // enterPage and draftName are overwritten by any event. The rows are reloaded only for
            // MODE_DRAFT with a non-empty name that resolves to a draft, and then only the first
            // row is expanded.
            enterPage = newDubbingEvent.getEnterPage();
            draftName = newDubbingEvent.getDraftName();
            // 从草稿进行同步数据
            if (enterPage==MODE_DRAFT && !TextUtils.isEmpty(draftName)) {
                DubDraftManager dubDraftManager = DubDraftManager.getInstance();
                DubDraftBean dubDraftBean = dubDraftManager.getDraftByName(draftName);
                if (dubDraftBean != null) {
                    detailList = dubDraftBean.getDetailList();
                    if (detailList != null) {
                        // Expand first item if exists

                        for (int i = 0; i < detailList.size(); i++) {
                            detailList.get(i).setExpanded(i == 0);
                        }
                        dubEditAdapter.setNewData(detailList);
                    }
                }
            }
        }
    }

}
