/*
 * Runs the dubbing home screen. It shows one of three entry panels (create, waiting or finished)
 * for the current dubbing job, a horizontal list of templates loaded through a presenter, and a
 * vertical list of saved drafts read from the shared draft manager. The job state comes from
 * DubResultCache when the view is built, and later from DubStateEvent posts on the main thread;
 * both set curBtnSate, which decides where the waiting panel leads. Drafts are re-read on resume,
 * on UpdateDraftEvent and after a successful rename or delete, and each time the new list is
 * pushed into the adapter. The EventBus registration made in onCreate is released in onDestroy.
 */
package com.mivivel.voice.business.dub.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnHighlightDrewListener;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.lihang.ShadowLayout;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.dub.BedtimeStoriesActivity;
import com.mivivel.voice.business.dub.CreateDubEditActivity;
import com.mivivel.voice.business.dub.DubGeneratingActivity;
import com.mivivel.voice.business.dub.DubResultActivity;
import com.mivivel.voice.business.dub.adapter.DubTemplatesAdapter;
import com.mivivel.voice.business.dub.adapter.MyDubDraftAdapter;
import com.mivivel.voice.business.dub.bean.DubDraftBean;
import com.mivivel.voice.business.dub.bean.DubResultBean;
import com.mivivel.voice.business.dub.bean.DubTempBean;
import com.mivivel.voice.business.solnevia.FailureBackwardActivity;
import com.mivivel.voice.business.mine.HomeMineActivity;
import com.mivivel.voice.business.mine.MineProtocalActivity;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.ClickUtils;
import com.mivivel.voice.utils.LocaleUtils;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.utils.UIUtils;

import account.AccountStore;

import dialog.SameDialog;
import dialog.SaveDraftDialog;

import app.dub2.DubDraftManager;
import app.dub2.DubResultCache;

import com.mivivel.voice.business.dub.event.DubStateEvent;
import com.mivivel.voice.business.dub.event.UpdateDraftEvent;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.dub.TemplatePresenter;

import rxpermissions.RxPermissions;
import rxpermissions.RxPermissions;

import util.SpUtil;

public class DubFragment extends BaseFragment implements View.OnClickListener {

    private ShadowLayout myVoice;
    private RelativeLayout createDubRl;
    private RelativeLayout dubWaitResultRl;
    private RelativeLayout dubSuccessResultRl;
    private RecyclerView templatesDubRv;
    private RecyclerView myScriptsRv;
    private ShadowLayout howToUse;

    protected TemplatePresenter homeDubPresenter;

    private DubDraftManager draftManager;
    private DubTemplatesAdapter dubTemplatesAdapter;
    private MyDubDraftAdapter myDubDraftAdapter;
    /**
     * Replaced as a whole by loadDrafts each time, never edited in place, so it always mirrors the
     * manager's latest list.
     */
    private List<DubDraftBean> draftList = new ArrayList<>();

    /**
     * Holds the result from DubResultCache, refreshed at init and on every state event; only
     * initView reads its state to choose a panel.
     */
    private DubResultBean curDubResultBean;
    /**
     * Tracks the dubbing state: 0 create, 1 finished, 2 generating, 3 failed. The waiting panel's
     * click sends 2 to the generating screen and any other value to the failure screen.
     */
    private int curBtnSate = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dub_layout);
        homeDubPresenter = new TemplatePresenter(getContext(), new RxPermissions(this));
        draftManager = DubDraftManager.getInstance();
        // initView must run first, because the adapters below attach to the RecyclerViews it looks
        // up. loadDrafts comes before initMyDubDraftAdapter so the adapter's first setNewData
        // already has the stored drafts.
        initView();
        //获取本地草稿箱列表信息
        loadDrafts();
        initDubTemplatesAdapter();
        initMyDubDraftAdapter();
        questUrlData();
        // Registered last, so the event handlers that switch panels run only after initView has
        // assigned those views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading on every resume picks up changes to the manager's drafts made while this
        // screen was not in front.
        loadDrafts(); // 重新加载最新数据
        if (draftList != null && myDubDraftAdapter != null) {
            myDubDraftAdapter.setNewData(draftList);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        myVoice = (ShadowLayout) findViewById(R.id.my_voice);
        createDubRl = (RelativeLayout) findViewById(R.id.create_dub_rl);
        dubWaitResultRl = (RelativeLayout) findViewById(R.id.dub_wait_result_rl);
        dubSuccessResultRl = (RelativeLayout) findViewById(R.id.dub_success_result_rl);
        templatesDubRv = (RecyclerView) findViewById(R.id.templates_dub_rv);
        myScriptsRv = (RecyclerView) findViewById(R.id.my_scripts_rv);
        howToUse = (ShadowLayout) findViewById(R.id.How_to_use);
        // The create panel is the default. A cached state of 3, 1 or 2 replaces it below; a null
        // result or any other state keeps create with curBtnSate left at 0.
        showBtnView(createDubRl);
        curDubResultBean = DubResultCache.getResult();
        // Failed and generating both use the waiting panel; only curBtnSate tells them apart when
        // it is clicked.
        if (curDubResultBean != null && curDubResultBean.getState() == 3) { // 配音失败
            showBtnView(dubWaitResultRl);
            curBtnSate = 3;
        } else if (curDubResultBean != null && curDubResultBean.getState() == 1) { // 综合完成配音
            showBtnView(dubSuccessResultRl);
            curBtnSate = 1;
        } else if (curDubResultBean != null && curDubResultBean.getState() == 2) { // 正在配音
            showBtnView(dubWaitResultRl);
            curBtnSate = 2;
        }
        initClick();
    }

    /**
     * 初始化点击事件
     */
    private void initClick() {
        // this::onClick routes these three panels to the same handler as the two views given this
        // directly.
        createDubRl.setOnClickListener(this::onClick);
        dubWaitResultRl.setOnClickListener(this::onClick);
        dubSuccessResultRl.setOnClickListener(this::onClick);
        myVoice.setOnClickListener(this);
        howToUse.setOnClickListener(this);

        // 为根布局设置触摸监听器
        findViewById(R.id.rootLayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only ACTION_DOWN is checked, so one gesture closes an opened draft item at most
                // once.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 检查是否点击在草稿列表外部区域
                    if (isTouchingEmptySpace(event)) {
                        hideDeleteButton();
                    }
                }
                // The event is left unconsumed, so the touch is not taken over by this listener.
                return false; // 返回false让事件继续传播
            }
        });

    }

    /**
     * 初始化模板适配器
     */
    private void initDubTemplatesAdapter() {
        dubTemplatesAdapter = new DubTemplatesAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        templatesDubRv.setLayoutManager(layoutManager);
        templatesDubRv.setAdapter(dubTemplatesAdapter);
        dubTemplatesAdapter.setListener(new DubTemplatesAdapter.TemplateClickListener() {
            @Override
            public void onTemplateClick(DubTempBean item, int position) {
                // A null template is ignored. Otherwise its id and title are handed to the story
                // screen.
                if (item == null) {
                    return;
                }
                BedtimeStoriesActivity.launchActivity(getActivity(), item.getId(), item.getTitle());
            }
        });
    }

    /**
     * 初始化我的草稿箱适配器
     */
    private void initMyDubDraftAdapter() {
        // The empty view replaces the list when there are no drafts, and its button opens a blank
        // editor.
        View emptyView = View.inflate(getContext(), R.layout.item_my_scripts_empty_layout, null);
        myDubDraftAdapter = new MyDubDraftAdapter(getContext(), MyDubDraftAdapter.ITEM_TYPE_DRAFT);
        myScriptsRv.setLayoutManager(new LinearLayoutManager(getContext()));
        myDubDraftAdapter.setEmptyView(emptyView);
        emptyView.findViewById(R.id.create_new_dubbing).setOnClickListener(v ->{
            CreateDubEditActivity.launchActivity(getActivity());
        });
        // 设置草稿操作监听器
        myDubDraftAdapter.setListener(new MyDubDraftAdapter.DraftActionListener() {
            @Override
            public void onEdit(DubDraftBean draft, int position) {
                // Editing here only renames the draft, through the naming dialog; opening the
                // draft for editing goes through onUse.
                showSaveTheDraftDialog(draft, position);
            }

            @Override
            public void onUse(DubDraftBean draft, int position) {
                // Opens the editor in draft mode, identified by the draft's name rather than by
                // its position.
                CreateDubEditActivity.launchWithDraft(getActivity(), draft.getDraftName(), CreateDubEditActivity.MODE_DRAFT
                );
            }

            @Override
            public void onDelete(DubDraftBean draft, int position) {
                //弹出Delete 提示 AlertDialog
                showTipSameDialog(draft, position);
            }
        });
        myScriptsRv.setAdapter(myDubDraftAdapter);
        // Fills the list with the drafts loaded in onCreate.
        if (draftList != null) {
            myDubDraftAdapter.setNewData(draftList);
        }
    }

    private void questUrlData() {
        // The callback runs after the presenter finishes loading. If the presenter has no
        // templates, the adapter keeps its current data.
        homeDubPresenter.templateCategories(() -> {
            if (homeDubPresenter.getTemplates() != null && dubTemplatesAdapter != null) {
                dubTemplatesAdapter.setNewData(homeDubPresenter.getTemplates());
            }
        });
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.create_dub_rl://创建配音
                // Only the create panel is protected against fast double taps.
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                CreateDubEditActivity.launchActivity(getActivity());
                break;
            case R.id.my_voice://我的配音
                HomeMineActivity.startActivity(getActivity());
                break;
            case R.id.dub_wait_result_rl://等待配音
                // State 2 opens the generating screen. State 3, and any other value including 0,
                // opens the failure screen with the DUB_GENERATING flag.
                if (curBtnSate == 2) {
                    DubGeneratingActivity.launchActivity(getActivity());
                } else {
                    FailureBackwardActivity.launchFailureBackwardActivity(getActivity(), FailureBackwardActivity.DUB_GENERATING);
                }
                break;
            case R.id.dub_success_result_rl://配音完成
                DubResultActivity.launch(getActivity());
                break;
            case R.id.How_to_use://怎么使用
                // In an Arabic locale the Arabic tutorial URL is used. If the chosen URL is empty
                // the click does nothing; there is no fallback to the other language.
                if (LocaleUtils.isLanguage(getContext(), "ar")) {
                    if (!TextUtils.isEmpty(ConfigInfo.getInstance().getDubUseTutorialAr())) {
                        intoWebActivity(getActivity(), MineProtocalActivity.class, ConfigInfo.getInstance().getDubUseTutorialAr(), getString(R.string.home_banner_02));
                    }
                } else {
                    if (!TextUtils.isEmpty(ConfigInfo.getInstance().getDubUseTutorial())) {
                        intoWebActivity(getActivity(), MineProtocalActivity.class, ConfigInfo.getInstance().getDubUseTutorial(), getString(R.string.home_banner_02));
                    }
                }
                break;
        }
    }

    /**
     * Passes url and title as Bundle extras under the keys "url" and "title". The activity is used
     * only to build the Intent; the fragment's own startActivity launches it.
     */
    private void intoWebActivity(Activity activity, Class clazz, String url, String title) {
        Intent intent = new Intent(activity, clazz);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 弹出dialog 保存草稿 命名
     */
    private void showSaveTheDraftDialog(DubDraftBean item, int botPos) {
        // A null draft opens no dialog. The dialog is given the current name.
        if (item == null) {
            return;
        }
        String draftName = item.getDraftName();
        SaveDraftDialog saveDraftDialog = new SaveDraftDialog(getActivity(), draftName);
        saveDraftDialog.setListener(new SaveDraftDialog.OnDraftSaveListener() {
            @Override
            public void onSaved(String newDraftName) {
                // The list is reloaded only when the manager reports a successful rename; on
                // failure the list on screen stays as it was and a failure toast is shown.
                if (DubDraftManager.getInstance().renameDraft(item, newDraftName)) {
                    loadDrafts();
                    // 更新RecyclerView数据
                    if (draftList != null) {
                        myDubDraftAdapter.setNewData(draftList);
                        // setNewData has just replaced the data, and notifyDataSetChanged forces a
                        // full redraw on top of that.
                        myDubDraftAdapter.notifyDataSetChanged();
                    }
                    ToastUtils.showMessage(getString(R.string.rename_successful));
                } else {
                    ToastUtils.showMessage(getString(R.string.rename_failed));
                }
            }
        });
        saveDraftDialog.show();
    }

    /**
     * 弹出确认Delete 对话窗口
     */
    private void showTipSameDialog(DubDraftBean item, int pos) {
        String title = getString(R.string.Are_you_sure);
        String canelStr = getString(R.string.revert_it);
        String deleteStr = getString(R.string.Delete);
        // The buttons read cancel and delete; cancel does nothing (see onCancel), and only confirm
        // removes the draft.
        SameDialog sameDialog = new SameDialog(getActivity(), title, canelStr, deleteStr);
        sameDialog.setListener(new SameDialog.OnSameListener() {
            @Override
            public void onConfirm() {
                // The manager is given both the draft and its adapter position. The list is
                // reloaded from the manager afterward instead of removing the row locally.
                if (draftManager.removeDraft(item, pos)) {
                    loadDrafts();
                    // 更新RecyclerView数据
                    if (draftList != null) {
                        myDubDraftAdapter.setNewData(draftList);
                    }
                    myDubDraftAdapter.notifyDataSetChanged();
                    ToastUtils.showMessage(getString(R.string.Delete_successfully));
                } else {
                    ToastUtils.showMessage(getString(R.string.Failed_to_delete));
                }
            }

            @Override
            public void onCancel() {
            }
        });
        sameDialog.show();
    }

    /**
     * 加载草稿列表
     */
    private void loadDrafts() {
        // Takes the manager's list as it is. Callers check for null before handing it to the
        // adapter.
        draftList = draftManager.getDrafts();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubSateEvent(DubStateEvent globalState) {
        curDubResultBean = DubResultCache.getResult();
        if (globalState.getState() == 2) { //配音中的状态
            showBtnView(dubWaitResultRl);
            curBtnSate = 2;
        } else if (globalState.getState() == 3) {//配音失败的状态
            showBtnView(dubWaitResultRl);
            curBtnSate = 3;
        } else if (globalState.getState() == 1) {//配音完成的状态
            showBtnView(dubSuccessResultRl);
            curBtnSate = 1;
        } else if (globalState.getState() == 0) {//创建配音的状态
            curBtnSate = 0;
            showBtnView(createDubRl);
        }
    }

    /**
     * All three panels are hidden first, so exactly one is visible afterward, whichever was shown
     * before.
     */
    private void showBtnView(View showVew) {
        UIUtils.gone(createDubRl, dubWaitResultRl, dubSuccessResultRl);
        showVew.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void guideBefore() {
        if (createDubRl == null) {
            return;
        }
        // The highlight callback draws a dashed rounded rectangle, 50 by 40 corner radius, with a
        // transparent paint over the area cut out around the create panel.
        HighlightOptions option = new HighlightOptions.Builder().setOnHighlightDrewListener(new OnHighlightDrewListener() {
            @Override
            public void onHighlightDrew(Canvas canvas, RectF rectF) {
                Paint p = new Paint();
                p.setColor(Color.TRANSPARENT);
                p.setStyle(Paint.Style.FILL_AND_STROKE);
                PathEffect effects = new DashPathEffect(new float[]{10, 10}, 16);
                p.setPathEffect(effects);
                canvas.drawRoundRect(rectF, 50, 40, p);
            }
        }).build();
        // Highlights the create panel as a rounded rectangle with values 50 and 10, using the
        // drawing options above.
        GuidePage builder = GuidePage.newInstance().addHighLight(createDubRl, HighLight.Shape.ROUND_RECTANGLE, 50, 10, option);
        builder.setLayoutRes(R.layout.home_dub_before_guide1);
        builder.setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(View view, Controller controller) {
                // An analytics event is logged each time the guide layout is inflated, before any
                // tap.
                TalkingDataUtils.trackNonMemberEvent("107001", "进入AI变声引导", "用户进入AI变声引导功能");
                // Tapping anywhere on the guide layout opens the editor with the flag set to true
                // and then removes the guide, after checking the controller for null.
                view.setOnClickListener(v ->
                        {
                            TalkingDataUtils.trackNonMemberEvent("107002", "点击AI变声入口", "用户点击首页AI变声");
                            CreateDubEditActivity.launchActivity(getActivity(), true);
                            if (controller != null) {
                                controller.remove();
                            }
                        }
                );
            }
        });
        // The guide can also be dismissed by a tap anywhere, without opening the editor.
        builder.setEverywhereCancelable(true);
        // With alwaysShow(false), the guide library tracks this page by the "dub_guide1" label and
        // skips it once it has been shown.
        NewbieGuide.with(getActivity()).setLabel("dub_guide1").alwaysShow(false).addGuidePage(builder).show();
    }

    /**
     * 隐藏草稿列表中的删除按钮
     */
    private void hideDeleteButton() {
        // Nothing is done when the list is empty, because then no item can be open.
        if (myDubDraftAdapter != null && draftList != null && draftList.size() > 0) {
            myDubDraftAdapter.closeOpenedLayout();
        }
    }

    /**
     * 隐藏草稿列表 - 供外部调用
     */
    public void hideDraftList() {
        // Besides closing an opened draft item, this also starts the newbie guide for the create
        // panel. Calling it before initView has run returns early in guideBefore.
        hideDeleteButton();
        guideBefore();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateDrafEvent(UpdateDraftEvent draftEvent) {
        // Same reload as in onResume, delivered on the main thread so the adapter can be updated
        // directly.
        loadDrafts();
        if (draftList != null && myDubDraftAdapter != null) {
            myDubDraftAdapter.setNewData(draftList);
        }
    }

    /**
     * 判断触摸点是否在草稿列表的实际内容区域外
     *
     * @param event 触摸事件
     * @return 如果触摸在空白区域返回true，否则返回false
     */
    private boolean isTouchingEmptySpace(MotionEvent event) {
        // 获取草稿列表的位置和尺寸
        int[] location = new int[2];
        // Both the list's position and the touch use screen coordinates (getLocationOnScreen and
        // getRawX/getRawY), so they can be compared without converting.
        myScriptsRv.getLocationOnScreen(location);

        // 获取触摸点的屏幕坐标
        float rawX = event.getRawX();
        float rawY = event.getRawY();

        // 使用RecyclerView的实际宽度
        float listLeft = location[0];
        // Example: a list at screen (0, 400) that is 1080 by 800 covers x 0 to 1080 and y 400 to
        // 1200. A touch at y 1300 is outside and returns true; a touch exactly on y 1200 counts as
        // inside.
        float listRight = location[0] + myScriptsRv.getWidth();
        float listTop = location[1];
        float listBottom = location[1] + myScriptsRv.getHeight();

        // 检查坐标是否在列表区域外
        return rawX < listLeft || rawX > listRight || rawY < listTop || rawY > listBottom;
    }

    public void refreshVipSate() {
        // Posts an empty body to the user-info endpoint. Errors are ignored, and none of this
        // fragment's views are touched.
        OkHttpHelp.postOkUserHttpForJson(NetWork.USER_INFO, "", new BaseCallback(new BaseCallback.BaseInterface() {
            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onSuccess(BaseItem baseItem) {
                // A null response or empty data leaves the stored user unchanged.
                if (baseItem == null || TextUtils.isEmpty(baseItem.getData())) {
                    return;
                }
                UserBean userBean = JSON.parseObject(baseItem.getData(), UserBean.class);
                // The user id is written to shared preferences under "sp_key_user_id" before the
                // whole parsed bean is saved in AccountStore.
                SpUtil.putString(MainApplication.getInstance(), "sp_key_user_id", userBean.getUserId());
                AccountStore.saveUserBean(userBean);
            }
        }));
    }
}
