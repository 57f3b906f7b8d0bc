/*
 * Lists voice clones in a two-column grid and sends the clone button to the recording, progress,
 * result or failure screen. onCreate builds the presenter, binds the views, sets up the adapter,
 * registers with EventBus and then asks the presenter for the list. The list callback switches
 * between the data and empty views, shows or hides the bottom bar and caps the add button. A
 * status read from VoiceStateCache at startup, and later pushed through CloneEvent, is kept in
 * curBtnSate and decides which action view shows and where clicks lead. Edit mode lives in the
 * adapter and is mirrored by the edit button's text.
 */
package com.mivivel.voice.business.solnevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.solnevia.adapter.CloneAdapter;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.CloneGeneratBean;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.utils.UIUtils;

import com.mivivel.voice.business.solnevia.view.GridSpacingItemDecoration;

import app.solnevia.CloneStylePresenter;

import dialog.SameDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import voice.generation.VoiceStateCache;

import com.mivivel.voice.business.solnevia.event.CloneEvent;
import com.mivivel.voice.business.solnevia.event.CloneUpdateEvent;

import rxpermissions.RxPermissions;
import com.blankj.utilcode.util.SizeUtils;

public class CloneActivity extends BaseActivity implements View.OnClickListener {
    public static String INTENT_EXTRA_CUR_CONTINUE_EXECUTION = "intent_extra_cur_continue_execution";
    private TitleBar actionBarEx;
    private View cloneSuccessResultRl;
    private View cloneWaitResultRl;
    private TextView cloneAVoice;
    private TextView editCloneBtn;
    private TextView addCloneBtn;
    private RecyclerView cloneRv;
    private View barBottomView;
    private CloneAdapter cloneAdapter;
    private View dataView;
    private View emptyView;
    /**
     * Replaced with the presenter's list on each initData callback rather than mutated; the
     * callback checks it for null.
     */
    private List<CelebrityAndCloneBean> curCloneList = new ArrayList<>();
    /**
     * These static accessors take an instance and expose private members and methods to callers
     * that hold a CloneActivity.
     */
    public static CloneAdapter getCloneAdapter(CloneActivity act) { return act.cloneAdapter; }
    public static TextView getEditCloneBtn(CloneActivity act) { return act.editCloneBtn; }
    public static void reloadCloneData(CloneActivity act) { act.initData(); }
    public static void showTipDialogFor(CloneActivity act, String title, String msg, CelebrityAndCloneBean currCloneBean) {
        act.showTipSameDialog(title, msg, currCloneBean);
    }

    protected CloneStylePresenter clonePresenter;

    /**
     * Last known clone status. A click on the clone button opens recording for 0, the result
     * screen for 1, the failure screen for 3, and the generating screen for any other value. It is
     * set in initView and onCloneEvent.
     */
    private int curBtnSate = 0;
    /**
     * Clone count limit: with 5 or more items in the adapter the add button is disabled, while
     * with 4 it stays enabled.
     */
    private int maxSize = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_clone);
        clonePresenter = new CloneStylePresenter(this, new RxPermissions(this));
        // initView must run before initCloneAdapter, which needs cloneRv, and before initData,
        // whose callback changes the bound views.
        initView();
        initCloneAdapter();
        // Registered here and unregistered in onDestroy, so CloneEvent and CloneUpdateEvent reach
        // this screen for its whole lifetime.
        EventBus.getDefault().register(this);
        initData();

        TalkingDataUtils.trackMemberEvent("1010006", "进入Clone页面", "在Mgaic Voice页面点击进去Clone");
    }

    private void initCloneAdapter() {
        cloneAdapter = new CloneAdapter(this);
        cloneAdapter.setListener(new CloneAdapter.OnCloneActionListener() {
            @Override
            public void onEdit(int pos, CelebrityAndCloneBean data) {
                // Opening the details of a clone also leaves edit mode and resets the button text,
                // keeping the text and the adapter mode in step.
                CloneDetailsActivity.launchUpdateCloneDetails(CloneActivity.this, data, CloneDetailsActivity.mLaunchUpdate);
                cloneAdapter.exitEditMode();
                editCloneBtn.setText(getString(R.string.Edit_clone));
            }

            @Override
            public void onDelete(int pos, CelebrityAndCloneBean data) {
                String titleStr = getString(R.string.Are_you_sure);
                String msgStr = getString(R.string.revert_it);
                // Deletion waits for confirmation in the dialog; nothing is removed here.
                showTipDialogFor(CloneActivity.this, titleStr, msgStr, data);
            }
        });
        // The decoration's column count must match the grid span of 2; the 18dp spacing is
        // converted to pixels.
        cloneRv.setLayoutManager(new GridLayoutManager(this, 2));
        cloneRv.addItemDecoration(new GridSpacingItemDecoration(2, SizeUtils.dp2px(18.0F)));
        cloneRv.setAdapter(cloneAdapter);
    }

    private void initData() {
        // The list is read inside the presenter's callback, so the views change only when
        // newSoundStyle invokes it.
        clonePresenter.newSoundStyle(() -> {
            curCloneList = clonePresenter.getCloneList();
            // The grid shows only for a non-null, non-empty list; a null or empty list shows the
            // empty view instead.
            if (null != curCloneList && null != cloneAdapter && curCloneList.size() > 0) {
                cloneAdapter.setNewData(curCloneList);
                dataView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                dataView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            // Only a non-null empty list hides the bottom bar and forces edit mode off; a null
            // list takes the else branch and keeps the bar visible.
            if (null != curCloneList && curCloneList.size() <= 0) {
                barBottomView.setVisibility(View.GONE);
                editCloneBtn.setText(getString(R.string.Edit_clone));
                cloneAdapter.exitEditMode();
            } else {
                barBottomView.setVisibility(View.VISIBLE);
            }

            // The cap is checked against the adapter's data, not curCloneList. For example, 5
            // items disable the button and 3 enable it.
            if (null != cloneAdapter && cloneAdapter.getData().size() >= maxSize) {
                addCloneBtn.setEnabled(false);
            } else {
                addCloneBtn.setEnabled(true);
            }
        });
    }

    private void initView() {
        cloneRv = (RecyclerView) findViewById(R.id.clone_rv);
        barBottomView = findViewById(R.id.bar_bottom_view);
        actionBarEx = (TitleBar) findViewById(R.id.action_bar_ex);
        editCloneBtn = (TextView) findViewById(R.id.edit_clone_btn);
        addCloneBtn = (TextView) findViewById(R.id.add_clone_btn);
        cloneWaitResultRl =  findViewById(R.id.clone_wait_result_rl);
        cloneSuccessResultRl =  findViewById(R.id.clone_success_result_rl);

        dataView = findViewById(R.id.data_view);
        emptyView = findViewById(R.id.empty_view);

        cloneAVoice = (TextView) findViewById(R.id.clone_a_voice);
        // Every clickable view shares onClick, which dispatches on the view id.
        cloneAVoice.setOnClickListener(this::onClick);
        cloneWaitResultRl.setOnClickListener(this::onClick);
        cloneSuccessResultRl.setOnClickListener(this::onClick);
        editCloneBtn.setOnClickListener(this::onClick);

        addCloneBtn.setOnClickListener(this::onClick);

        actionBarEx.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                finish();
            }
        });

        /**
         * 检测当前生成的进度状态
         * */
        CloneGeneratBean cloneInfo = VoiceStateCache.getCloneInfo();
        // The three status checks exclude one another, so at most one applies. Any other status,
        // or a missing bean, leaves curBtnSate at 0 and the layout's default visibility.
        if (null != cloneInfo && null != cloneInfo.getMvSoundListBean() && cloneInfo.getMvSoundListBean().getStatus() == 3) {
            showBtnView(cloneWaitResultRl);
            curBtnSate = 3;
        }

        if (null != cloneInfo && null != cloneInfo.getMvSoundListBean() && cloneInfo.getMvSoundListBean().getStatus() == 1) {
            showBtnView(cloneSuccessResultRl);
            curBtnSate = 1;
        }

        if (null != cloneInfo && null != cloneInfo.getMvSoundListBean() && cloneInfo.getMvSoundListBean().getStatus() == 2) {
            showBtnView(cloneWaitResultRl);
            curBtnSate = 2;
        }

    }

    public static void launchCloneActivity(Activity activity) {
        Intent intent = new Intent(activity, CloneActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Hides the add button and both result views, then shows the given one, so at most one of the
     * three is visible. The order matters because viewParam is always one of the views just
     * hidden.
     */
    private void showBtnView(View viewParam) {
        UIUtils.gone(addCloneBtn, cloneWaitResultRl, cloneSuccessResultRl);
        viewParam.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (null == v) {
            return;
        }
        switch (v.getId()) {
            case R.id.edit_clone_btn:
                // Edit mode is tracked by the button's displayed text, not by a flag, so any code
                // that enters or leaves adapter edit mode must also rewrite this text. Text that
                // matches neither string does nothing.
                String editCloneBtnStr = editCloneBtn.getText().toString();
                if (null != cloneAdapter && editCloneBtnStr.equals(getString(R.string.Edit_clone))) {
                    cloneAdapter.enterEditMode();
                    editCloneBtn.setText(getString(R.string.cancel));
                    TalkingDataUtils.trackMemberEvent("1090014", "点击clone- edit clone 按钮", "点击clone- edit clone 按钮");
                } else if (null != cloneAdapter && editCloneBtnStr.equals(getString(R.string.cancel))) {
                    cloneAdapter.exitEditMode();
                    editCloneBtn.setText(getString(R.string.Edit_clone));
                }
                break;
            case R.id.clone_a_voice:
                // Status 2, and any value other than 0, 1 or 3, falls through to the generating
                // screen.
                if (curBtnSate == 0) {
                    CloneRecordActivity.launchCloneRecordActivity(this);
                } else if (curBtnSate == 1) {
                    CloneResultActivity.launchCloneResultActivity(this);
                } else if (curBtnSate == 3) {
                    FailureBackwardActivity.launchFailureBackwardActivity(this, FailureBackwardActivity.CLONE_GENERATING);
                } else {
                    CloneGeneratingActivity.launchCloneGeneratingActivity(this);
                }
                break;
            case R.id.clone_wait_result_rl:
                // Mirrors the clone button's routing for the in-progress view: status 3 goes to
                // the failure screen and every other value goes to the generating screen.
                if (curBtnSate == 3) {
                    FailureBackwardActivity.launchFailureBackwardActivity(this, FailureBackwardActivity.CLONE_GENERATING);
                } else {
                    CloneGeneratingActivity.launchCloneGeneratingActivity(this);
                }
                break;
            case R.id.clone_success_result_rl:
                CloneResultActivity.launchCloneResultActivity(this);
                break;
            case R.id.add_clone_btn:
                String buttonText = editCloneBtn.getText().toString();
                // Leaves edit mode before navigating, so the grid is not still in edit mode when
                // the user returns.
                if (buttonText.equals(getString(R.string.cancel))) {
                    cloneAdapter.exitEditMode();
                    editCloneBtn.setText(getString(R.string.Edit_clone));
                }
                CloneRecordActivity.launchCloneRecordActivity(this);
                break;
            default:
                break;
        }
    }

    private void showTipSameDialog(String titleStr, String msgStr, CelebrityAndCloneBean currCloneBean) {
        // The confirm button is labelled with the Delete string; cancelling does nothing.
        SameDialog sameDialog = new SameDialog(this, titleStr, msgStr, getString(R.string.Delete));
        sameDialog.setListener(new SameDialog.OnSameListener() {
            @Override
            public void onConfirm() {
                // Deletion runs through the presenter, and onDeleteSucceeded runs only when the
                // presenter invokes this callback.
                clonePresenter.deleteClone(currCloneBean, () -> onDeleteSucceeded());
            }

            @Override
            public void onCancel() {
            }

            private void onDeleteSucceeded() {
                ToastUtils.showMessage(getString(R.string.Delete_successfully));
                reloadCloneData(CloneActivity.this);
                // This activity is itself subscribed, so initData runs once from the direct reload
                // above and again from onCloneUpdateEvent; other subscribers learn of the deletion
                // the same way.
                EventBus.getDefault().post(new CloneUpdateEvent());
                TalkingDataUtils.trackMemberEvent("1090015", "点击clone 删除按钮", "点击clone 进行删除操作");
            }
        });
        sameDialog.showDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloneEvent(CloneEvent event) {
        // Repeats the status checks from initView and also handles status 0 by showing the add
        // button again. An unknown status changes neither the views nor curBtnSate.
        if (event.getStatus() == 3) {
            showBtnView(cloneWaitResultRl);
            curBtnSate = 3;
        } else if (event.getStatus() == 1) {
            showBtnView(cloneSuccessResultRl);
            curBtnSate = 1;
        } else if (event.getStatus() == 2) {
            showBtnView(cloneWaitResultRl);
            curBtnSate = 2;
        } else if (event.getStatus() == 0) {
            showBtnView(addCloneBtn);
            curBtnSate = 0;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloneUpdateEvent(CloneUpdateEvent event) {
        // Any posted clone update, including this screen's own deletions, reloads the list from
        // the presenter.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate; without it the destroyed activity would stay
        // subscribed.
        EventBus.getDefault().unregister(this);
    }
}
