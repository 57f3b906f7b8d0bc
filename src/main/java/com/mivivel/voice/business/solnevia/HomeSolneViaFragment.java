/*
 * Shows a horizontal category strip above a three-column grid of celebrity and clone voices, lets
 * the user pick one voice, and keeps a bottom action area in one of four states. `onCreate` builds
 * the presenter, binds views and loads data through a presenter callback, then creates both
 * adapters. Fragment lifecycle calls, hide/show and swipe visibility changes stop any preview
 * audio. A cached generation status, refreshed by EventBus events, is stored in `curBtnSate`. That
 * value decides which bottom view appears and which screen a tap on it opens.
 */
package com.mivivel.voice.business.solnevia;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lihang.ShadowLayout;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.guide.AIVoiceBeforePayGuideActivity;
import com.mivivel.voice.business.solnevia.adapter.CategoryAdapter;
import com.mivivel.voice.business.solnevia.adapter.SolneViaAdapter;
import com.mivivel.voice.business.solnevia.bean.CategoryBean;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.MVGeneratBean;
import com.mivivel.voice.business.mine.HomeMineActivity;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.utils.ClickUtils;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.utils.UIUtils;

import account.AccountStore;

import voice.generation.VoiceStateCache;

import com.mivivel.voice.dialog.LoadingDialog;

import voice.pack.DownloadTask;

import com.mivivel.voice.business.solnevia.event.SolneViaEvent;
import com.mivivel.voice.business.solnevia.event.CloneUpdateEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.solnevia.CelebrityListPresenter;

import task.TaskExecutor;

import rxpermissions.RxPermissions;

public class HomeSolneViaFragment extends BaseFragment implements View.OnClickListener {

    private SolneViaAdapter solneViaAdapter;
    private RecyclerView solneViaRv;
    
    private List<CelebrityAndCloneBean> celebrityAndCloneBeanList = new ArrayList<>();
    private AudioPlayer audioPlayer;
    /**
     * Holder and item of the last preview that started playing in `playClick`; when a different
     * item starts, this pair is used to reset the old item's play button.
     */
    private BaseViewHolder detailHolder;
    private CelebrityAndCloneBean detailItem;
    private RecyclerView categoryRv;
    private RelativeLayout voiceWaitResultRl;
    private ShadowLayout chooseVoiceContinue;
    private RelativeLayout selectVoiceOkayRl;
    private ImageView selectItemIcon;
    private TextView selectItemNameTv;
    private ImageView icBackIv;
    private ShadowLayout myVoice;
    private View voiceSuccessResultRl;
    private List<CategoryBean> categoryBeanList = new ArrayList<>();
    private CategoryBean curCategoryBean;
    private CategoryAdapter categoryAdapter;
    private MVGeneratBean curMVGeneratBean;
    private LoadingDialog loadingDialog;

    /**
     * Bottom-area state taken from the generation status: 1 shows the success view, 2 and 3 share
     * the wait view, and 0 falls back to the selection prompts. In `onClick`, 2 opens the
     * generating screen and 3 the failure screen.
     */
    private int curBtnSate = 0;
    /**
     * The voice the user last picked. It survives category switches and data reloads, where the
     * grid's select flag is restored by matching its id.
     */
    private CelebrityAndCloneBean curCelebrityAndCloneBean;

    protected CelebrityListPresenter solneViaPresenter;
    /**
     * Relies on `setContentView` having run in `onCreate`, so every `findViewById` here resolves,
     * and on `solneViaPresenter` already existing, because `initData` is called below.
     */
    private void initView() {
        categoryRv = findViewById(R.id.category_rv);
        solneViaRv = findViewById(R.id.magic_voice_rv);
        chooseVoiceContinue = findViewById(R.id.choose_a_voice_to_continue);
        selectVoiceOkayRl = findViewById(R.id.select_voice_okay_rl);
        voiceWaitResultRl = findViewById(R.id.voice_wait_result_rl);
        voiceSuccessResultRl = findViewById(R.id.voice_success_result_rl);
        selectItemIcon = findViewById(R.id.select_item_icon);
        selectItemNameTv = findViewById(R.id.select_item_name_tv);
        icBackIv = findViewById(R.id.ic_back_iv);
        myVoice = findViewById(R.id.my_voice);

        selectVoiceOkayRl.setOnClickListener(this);
        voiceWaitResultRl.setOnClickListener(this);
        voiceSuccessResultRl.setOnClickListener(this);
        icBackIv.setOnClickListener(this);
        myVoice.setOnClickListener(this);
        // Default state before the cache is read: only the "choose a voice" prompt is visible.
        showBtnView(chooseVoiceContinue);
        initData();
        // The three status checks below are independent, but a single status value can match at
        // most one of them. With no cached info, or a status outside 1–3, the choose prompt stays
        // and `curBtnSate` keeps 0. Example: a cached status of 2 shows the wait view and sets
        // `curBtnSate` to 2.
        curMVGeneratBean = VoiceStateCache.getSolneViaInfo();
        if (curMVGeneratBean != null) {
            if (curMVGeneratBean.getMvSoundListBean() != null) {
                if (curMVGeneratBean.getMvSoundListBean().getStatus() == 3) {
                    showBtnView(voiceWaitResultRl);
                    curBtnSate = 3;
                }
            }
        }
        if (curMVGeneratBean != null) {
            if (curMVGeneratBean.getMvSoundListBean() != null) {
                if (curMVGeneratBean.getMvSoundListBean().getStatus() == 1) {
                    showBtnView(voiceSuccessResultRl);
                    curBtnSate = 1;
                }
            }
        }
        if (curMVGeneratBean != null) {
            if (curMVGeneratBean.getMvSoundListBean() != null) {
                if (curMVGeneratBean.getMvSoundListBean().getStatus() == 2) {
                    showBtnView(voiceWaitResultRl);
                    curBtnSate = 2;
                }
            }
        }
    }

    /**
     * Loads categories and the full voice list asynchronously through the presenter. The callback
     * uses `categoryAdapter` and `solneViaAdapter`, which `onCreate` creates only after `initView`
     * returns, so they must exist by the time the callback runs.
     */
    private void initData(){
        solneViaPresenter.newSoundStyle(() -> {
            categoryBeanList = solneViaPresenter.getCategories();
            // An empty or null category list leaves both adapters untouched, so the grid keeps
            // whatever it showed before.
            if (categoryBeanList != null && categoryBeanList.size() > 0) {
                // The first category becomes current, matching the all-voices list loaded just
                // below.
                curCategoryBean = categoryBeanList.get(0);
                categoryAdapter.setNewData(categoryBeanList);
                celebrityAndCloneBeanList = new ArrayList<>();
                celebrityAndCloneBeanList = solneViaPresenter.getAllCelebrities();
                // Restores the user's earlier pick after a reload; only the first bean with the
                // same id is marked.
                if (curCelebrityAndCloneBean != null){
                    for (CelebrityAndCloneBean bean : celebrityAndCloneBeanList) {
                        if (bean.getId() == curCelebrityAndCloneBean.getId()){
                            bean.setSelect(true);
                            break;
                        }
                    }
                }
                solneViaAdapter.setNewData(celebrityAndCloneBeanList);
            }
        });
    }

    /**
     * Exactly one of the four bottom views ends up visible, because all four are hidden before the
     * chosen one is shown.
     */
    private void showBtnView(View view) {
        UIUtils.gone(chooseVoiceContinue, voiceWaitResultRl, selectVoiceOkayRl, voiceSuccessResultRl);
        view.setVisibility(View.VISIBLE);
    }

    private void guideSolneViaPage() {
        if (SessionUtils.isSolneViaGuidanceFirstLaunch()) {
            AIVoiceBeforePayGuideActivity.launch(getActivity());
        }
    }

    public void refreshDataSetChanged() {
    }

    /**
     * Covers visibility changes from view-pager swipes, where `onPause` is not necessarily called.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 处理横滑切换可见性
        handleVisibilityChange();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 处理Fragment隐藏/显示状态变化
        handleVisibilityChange();
    }

    /**
     * 处理可见性变化
     */
    private void handleVisibilityChange() {
        // 检查Activity是否正在销毁
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }

        // All four conditions in `isFragmentReallyVisible` must hold. Example: during a hide
        // transition `isHidden()` is true, so audio is stopped even though the fragment is still
        // resumed.
        if (!isFragmentReallyVisible()) {
            // Fragment不可见时停止所有音频播放
            stopAllAudio();
        }
    }

    /**
     * 检查Fragment是否真正可见
     */
    private boolean isFragmentReallyVisible() {
        return isAdded() && !isHidden() && getUserVisibleHint() && isResumed();
    }

    /**
     * 停止所有音频播放
     */
    private void stopAllAudio() {
        // 停止适配器的音频播放
        if (solneViaAdapter != null) {
            solneViaAdapter.stopPlayback();
            
            // 重置UI状态
            List<CelebrityAndCloneBean> dataList = solneViaAdapter.getData();
            // With an empty grid, this return also skips the local `audioPlayer` stop further
            // down.
            if (dataList == null || dataList.isEmpty()) {
                return;
            }
            boolean hasChanges = false;
            for (CelebrityAndCloneBean item : dataList) {
                if (item.isPlaying()) {
                    item.setPlaying(false);
                    hasChanges = true;
                }
            }
            // Redraws only when at least one flag actually flipped, so repeated pause/stop calls
            // do not rebind the whole grid.
            if (hasChanges) {
                solneViaAdapter.notifyDataSetChanged();
            }
        }
        
        // 停止本地音频播放器
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
    }

    private void initSolneViaAdapter() {
        solneViaAdapter = new SolneViaAdapter(getContext());
        // Three columns per row.
        solneViaRv.setLayoutManager(new GridLayoutManager(getContext(), 3));
        solneViaRv.setAdapter(solneViaAdapter);
        solneViaAdapter.setListener(new SolneViaAdapter.OnSolneViaActionListener() {
            @Override
            public void onCloneClick() {
                // Cloning requires membership: non-VIP users are sent to the membership screen
                // instead of the clone screen.
                if (!AccountStore.isVip()) {
                    UserSuperMembersActivity.launchUserSuperMembersActivity(getActivity());
                } else {
                    CloneActivity.launchCloneActivity(getActivity());
                }
            }

            @Override
            public void onItemClick(int position, CelebrityAndCloneBean celebrityAndCloneBean) {
                // Rejects clicks that arrive while the list is empty or with a stale position, for
                // example after `setNewData` has replaced the list.
                if (solneViaAdapter.getData() == null || solneViaAdapter.getData().isEmpty()) {
                    Log.w("SolneViaClick", "变声列表为空，无法点击");
                    return;
                } else if (position < 0 || position >= solneViaAdapter.getData().size()) {
                    return;
                }
                List<CelebrityAndCloneBean> dataList = solneViaAdapter.getData();
                // 查找之前的选择
                int selectedPosition = -1;
                // Single selection is kept by scanning for the old selected index rather than
                // storing it, so it stays correct after category switches replace the data.
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).isSelect()) {
                        selectedPosition = i;
                        break;
                    }
                }
                // The argument is stored, not `dataList.get(position)`; both are expected to be
                // the same bean.
                curCelebrityAndCloneBean = celebrityAndCloneBean;
                // 清除之前的选择
                if (selectedPosition != -1 && selectedPosition < dataList.size()) {
                    dataList.get(selectedPosition).setSelect(false);
                    solneViaAdapter.notifyItemChanged(selectedPosition);
                }
                // 设置新的选择
                dataList.get(position).setSelect(true);
                solneViaAdapter.notifyItemChanged(position);


                // Updates the bottom area for the new pick without touching `curBtnSate`, so a
                // pending or finished generation keeps its view.
                showChooseItemBtnView(curCelebrityAndCloneBean);

            }

            @Override
            public void onLoadingChanged(boolean onLoadingChanged) {
                showLoading(onLoadingChanged);
            }

            @Override
            public void onItemSelected(int position, CelebrityAndCloneBean celebrityAndCloneBean) {
                curCelebrityAndCloneBean = celebrityAndCloneBean;
                showChooseItemBtnView(curCelebrityAndCloneBean);
            }
        });
    }

    /**
     * A null bean is ignored, so the bottom area keeps its current view. Otherwise the view is
     * chosen from `curBtnSate` (1 → success, 2 or 3 → wait, any other value → "Okay"). The bottom
     * view then shows the pick's title and its image cropped with a 100-pixel corner radius.
     */
    private void showChooseItemBtnView(CelebrityAndCloneBean celebrityAndCloneBean) {
        if (celebrityAndCloneBean == null) {
            return;
        }
        if (curBtnSate == 1) {
            showBtnView(voiceSuccessResultRl);
        } else if (curBtnSate == 2 || curBtnSate == 3) {
            showBtnView(voiceWaitResultRl);
        } else {
            showBtnView(selectVoiceOkayRl);
        }
        selectItemNameTv.setText(celebrityAndCloneBean.getTitle());
        Glide.with(this).load(celebrityAndCloneBean.getImgUrl()).apply(RequestOptions.bitmapTransform(new RoundedCorners(100))).into(selectItemIcon);
    }

    /**
     * Toggles a preview: tapping a playing item stops it, otherwise the item's cached file is
     * played, or downloaded first when it is not on disk yet. Items without a sound URL are
     * ignored.
     */
    private void playClick(CelebrityAndCloneBean item, BaseViewHolder holder) {
        if (item.getSoundUrl() == null) return;
        if (audioPlayer == null){
            audioPlayer = new AudioPlayer();
        }
        if (item.isPlaying()) {
            audioPlayer.stop();
            return;
        }
        String destPath = AudioFileManager.getDownloadFilePath(item.getId());
        // Each call installs a new listener bound to this item and holder, so the previous
        // listener's callbacks no longer fire for this player.
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                item.setPlaying(true);
                solneViaAdapter.refreshPlayButton(holder,item, "1111");
                // 重置之前播放项的状态
                if (detailItem != null && detailHolder != null) {
                    // Resets the earlier item's play button only when it differs from the one now
                    // starting; ids are compared with `!=`.
                    if (item.getId() != detailItem.getId()) {
                        detailItem.setPlaying(false);
                        solneViaAdapter.refreshPlayButton(detailHolder, detailItem, "222");
                    }
                }
                detailItem = item;
                detailHolder = holder;
                showLoading(false);
            }

            @Override
            public void onCompleted(boolean isLoop) {
                item.setPlaying(false);
                solneViaAdapter.refreshPlayButton(holder,item, "333");
            }
        });

        // The download path is keyed by item id, so an item already downloaded plays without
        // network access.
        if (FileUtils.fileExists(destPath)) {
            Log.i("TAG", "current voice package is exist");
            audioPlayer.play(destPath);
        } else {
            // The loading state shown here is cleared in `onStart` or `onFailed`.
            showLoading(true);
            TaskStatus task = new DownloadTask(item.getSoundUrl(), destPath);
            task.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (audioPlayer.getMediaPlayerId() <= 0) {
                        audioPlayer.stop();
                        detailItem.setPlaying(false);
                        solneViaAdapter.notifyDataSetChanged();
                    }
                    audioPlayer.play(result);
                }

                @Override
                public void onFailed(Exception exception) {
                    showLoading(false);
                    ToastUtils.showMessage("下载失败，请稍后重试");
                }
            });
            TaskExecutor.getInstance().execute(task);
        }
    }

    private void showLoading(boolean loading) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_fragment_magic_voice);
        solneViaPresenter = new CelebrityListPresenter(getContext(), new RxPermissions(this));

        initView();
        initSolneViaAdapter();
        initCategoryAdapter();
        EventBus.getDefault().register(this);
        // Replaces any player `playClick` may have created, so a later preview starts with a fresh
        // `AudioPlayer`.
        audioPlayer = new AudioPlayer();
        TalkingDataUtils.trackMemberEvent("1010004", "进入Magic Voice 页面", "在首页点击Magic Voice功能进入页面");
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloneUpdateEvent(CloneUpdateEvent event) {
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSolneViaEvent(SolneViaEvent event) {
        curMVGeneratBean = VoiceStateCache.getSolneViaInfo();
        if (event.getStatus() == 2) {
            showBtnView(voiceWaitResultRl);
            curBtnSate = 2;
        } else if(event.getStatus() == 3){
            showBtnView(voiceWaitResultRl);
            curBtnSate = 3;
        }else if (event.getStatus() == 1){
            showBtnView(voiceSuccessResultRl);//生成成功
            curBtnSate = 1;
        }else if (event.getStatus() == 0){
            curBtnSate = 0;
            if (curCelebrityAndCloneBean!=null){
                showBtnView(selectVoiceOkayRl);
            }else {
                showBtnView(chooseVoiceContinue);
            }
        }
    }

    private void initCategoryAdapter() {
        categoryAdapter = new CategoryAdapter();
        categoryRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        categoryRv.setAdapter(categoryAdapter);
        categoryAdapter.setItemClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CategoryBean categoryBean, int position) {
                // Ignores clicks while the category list is empty or the position is out of range.
                if (categoryAdapter.getData() == null || categoryAdapter.getData().isEmpty()
                        || position < 0 || position >= categoryAdapter.getData().size()) {
                    return;
                }
                // 切换分类时停止音频播放并重置播放状态
                if (solneViaAdapter != null) {
                    // Playing flags are cleared without a redraw here; the `setNewData` call below
                    // rebinds the grid anyway.
                    solneViaAdapter.stopPlayback();
                    // 重置所有播放状态
                    List<CelebrityAndCloneBean> dataList = solneViaAdapter.getData();
                    for (CelebrityAndCloneBean item : dataList) {
                        item.setPlaying(false);
                    }
                }
                curCategoryBean = categoryBean;
                // Keeps single selection in the strip by clearing every flag before setting the
                // clicked one.
                for (int i = 0; i < categoryAdapter.getData().size(); i++) {
                    categoryAdapter.getData().get(i).setSelect(false);
                }
                categoryAdapter.getData().get(position).setSelect(true);
                categoryAdapter.notifyDataSetChanged();
                // Category id 1 lists every voice; any other category filters by its language
                // codes, and a category with no codes yields an empty grid.
                if (curCategoryBean.getId() == 1) {
                    celebrityAndCloneBeanList = solneViaPresenter.getAllCelebrities();
                } else {
                    if (curCategoryBean.getLanguageCodes() == null) {
                        celebrityAndCloneBeanList = new ArrayList<>();
                    } else {
                        celebrityAndCloneBeanList = solneViaPresenter.getCelebritiesByLanguage(curCategoryBean.getLanguageCodes());
                    }
                }
                // Clears stale select flags on the shared beans, then re-marks the stored pick if
                // it exists in this category. Example: with the pick's id missing from a language
                // category, no cell is highlighted, but `curCelebrityAndCloneBean` and the bottom
                // area stay as they were.
                if (celebrityAndCloneBeanList != null && celebrityAndCloneBeanList.size() > 0) {
                    for (CelebrityAndCloneBean bean : celebrityAndCloneBeanList) {
                        bean.setSelect(false);
                    }
                    if (curCelebrityAndCloneBean != null) {
                        for (CelebrityAndCloneBean bean : celebrityAndCloneBeanList) {
                            if (bean.getId() == curCelebrityAndCloneBean.getId()) {
                                bean.setSelect(true);
                                break;
                            }
                        }
                    }
                }
                solneViaAdapter.setNewData(celebrityAndCloneBeanList);
                solneViaAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        
        // 停止所有音频播放，避免页面跳转时继续播放
        stopAllAudio();
        
        switch (view.getId()) {
            case R.id.my_voice:
                HomeMineActivity.startActivity(getActivity());
                break;
            case R.id.select_voice_okay_rl:
                // Only the "Okay" button is guarded against double taps, since it opens the input
                // screen with the current pick.
                if (ClickUtils.isFastDoubleClick()) return;
                SolneViaInputActivity.launchSolneViaInputActivity(getActivity(), curCelebrityAndCloneBean);
                TalkingDataUtils.trackMemberEvent("1010008", "点击Okay进入输入页面", "用户点击Okay按钮输入页面");
                break;
            case R.id.voice_wait_result_rl:
                // The wait view serves both states 2 and 3: 2 opens the generating screen, and
                // anything else (normally 3) opens the failure screen.
                if (curBtnSate == 2) {
                    SolneViaGeneratingActivity.launchSolneViaGeneratingActivity(getActivity());
                } else {
                    FailureBackwardActivity.launchFailureBackwardActivity(getActivity(), FailureBackwardActivity.MAGIC_VOICE_GENERATING);
                }
                break;
            case R.id.voice_success_result_rl:
                SolneViaResultActivity.launchSolneViaResultActivity(getActivity(), SolneViaResultActivity.MAGIC_VOICE_GENERATING);
                break;
            case R.id.ic_back_iv:
                // Releases the adapter's player only; the back icon performs no navigation here.
                solneViaAdapter.releaseAudioPlayer();
                break;

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 页面销毁时不需要特殊处理，由onPause/onStop统一处理音频停止
    }

    @Override
    public void onDestroy() {
        // Unregisters before `super.onDestroy()`, so no event handler can touch views after
        // teardown starts.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // `onPause` and `onStop` both stop audio; the second call finds nothing playing and does
        // no redraw.
        super.onPause();
        // 当Fragment不可见时停止所有音频播放
        stopAllAudio();
    }

    @Override
    public void onStop() {
        super.onStop();
        // 当Fragment停止时停止所有音频播放
        stopAllAudio();
    }

}
