/*
 * Lets the user browse voices by category, pick one and go on to text entry, while keeping a
 * bottom button in step with the state of a voice generation. onCreate builds the SoundStyleStore
 * before initView runs, because initView calls initData, which loads categories and voices through
 * the store. Category taps swap the grid contents through the store. Voice taps record
 * curCelebrityAndCloneBean, which the Okay button passes to the input page. curBtnSate is set from
 * VoiceStateCache in initView and from SolneViaEvent afterwards, and showBtnView keeps just one of
 * the four bottom views visible.
 */
package com.mivivel.voice.business.solnevia;

import android.app.Activity;
import android.content.Intent;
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
import com.gyf.immersionbar.ImmersionBar;
import com.lihang.ShadowLayout;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.guide.CloneAfterPayGuideActivity;
import com.mivivel.voice.business.solnevia.adapter.CategoryAdapter;
import com.mivivel.voice.business.solnevia.adapter.SolneViaAdapter;
import com.mivivel.voice.business.solnevia.bean.CategoryBean;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.MVGeneratBean;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.ClickUtils;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.utils.UIUtils;

import account.AccountStore;

import com.mivivel.voice.business.solnevia.view.GridSpacingItemDecoration;

import app.dialog.LoadingDialog;

import app.solnevia.SoundStyleStore;

import java.util.ArrayList;
import java.util.List;

import task.TaskExecutor;

import voice.pack.DownloadTask;

import voice.generation.VoiceStateCache;

import com.mivivel.voice.business.solnevia.event.SolneViaEvent;
import com.mivivel.voice.business.solnevia.event.CloneUpdateEvent;

import rxpermissions.RxPermissions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.blankj.utilcode.util.SizeUtils;

/**
 * @desc： Magic Voice 页面
 */
public class SolneViaActivity extends BaseActivity implements View.OnClickListener {
    private CategoryAdapter categoryAdapter;
    private RecyclerView categoryRv;//标签列表
    private RecyclerView solneViaRv;
    private SolneViaAdapter solneViaAdapter;
    private List<CelebrityAndCloneBean> celebrityAndCloneBeanList = new ArrayList<>();//名人列表
    private List<CategoryBean> categoryBeanList = new ArrayList<>();//分类列表
    private ShadowLayout chooseVoiceContinue;
    private RelativeLayout selectVoiceOkayRl, voiceWaitResultRl;
    private View voiceSuccessResultRl;
    private CategoryBean curCategoryBean;
    private CelebrityAndCloneBean curCelebrityAndCloneBean;
    private ShadowLayout myVoice;
    private ImageView selectItemIcon;
    private TextView selectItemNameTv;
    private LoadingDialog loadingDialog;//加载弹窗
    private ImageView icBackIv;//返回按钮
    private AudioPlayer audioPlayer;//语音播放器
    private CelebrityAndCloneBean detailItem;//详情对象，用于停止上一个播放的图标
    private BaseViewHolder detailHolder;
    /**
     * Source of the category and voice lists; created in onCreate before initView, since initView
     * already calls into it through initData.
     */
    protected SoundStyleStore solneViaPresenter;

    /**
     * 启动Magic Voice 页面
     */
    public static void launchSolneViaActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SolneViaActivity.class));
    }

    /**
     * Bottom button state, kept in step with the cached generation status and with
     * SolneViaEvent. 0 shows Continue or Okay, 1 shows the result button, and 2 and 3 both
     * show the wait button. onClick tells 2 and 3 apart.
     */
    private int curBtnSate = 0;//当前按钮状态 0：continue状态 1：合成成功可预览 2：合成中 3：合成失败已退款
    /**
     * Refreshed from VoiceStateCache in initView and on each SolneViaEvent.
     */
    private MVGeneratBean curMVGeneratBean; // 当前Magic Voice的合成信息

    /**
     * 是否显示loading
     */
    private void showLoading(boolean isShow) {
    }

    /**
     * 初始化分类列表
     */
    private void initCategoryAdapter() {
        categoryAdapter = new CategoryAdapter();
        categoryRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryRv.setAdapter(categoryAdapter);
        categoryAdapter.setItemClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CategoryBean item, int pos) {

                // Stops audio and clears every playing flag before the list is replaced below, so
                // no tile keeps a playing icon.
                if (solneViaAdapter != null) {
                    //清空音色的播放状态
                    solneViaAdapter.stopPlayback();
                    List<CelebrityAndCloneBean> data = solneViaAdapter.getData();
                    for (CelebrityAndCloneBean temp : data) {
                        temp.setPlaying(false);
                    }
                    solneViaAdapter.notifyDataSetChanged();
                }

                curCategoryBean = item;
                // Single selection: every category is cleared, then only the tapped position is
                // marked.
                for (int i = 0; i < categoryAdapter.getData().size(); i++) {
                    categoryAdapter.getData().get(i).setSelect(false);
                }

                categoryAdapter.getData().get(pos).setSelect(true);
                categoryAdapter.notifyDataSetChanged();

                // Category id 1 is treated as the all-voices tab and loads the full list; any
                // other id loads only that category's voices.
                if (curCategoryBean.getId() == 1) {
                    celebrityAndCloneBeanList = solneViaPresenter.getAllCelebrities();
                } else {
                    celebrityAndCloneBeanList = solneViaPresenter.getCelebritiesByCategory(curCategoryBean.getId());
                }

                // Flags are reset first, then the voice held in curCelebrityAndCloneBean is
                // re-marked by id, so the choice follows the user across tabs. For example, if id
                // 7 is chosen in one tab and another tab also lists id 7, it shows as selected
                // there.
                for (CelebrityAndCloneBean temp : celebrityAndCloneBeanList) {
                    temp.setSelect(false);
                }
                if (curCelebrityAndCloneBean != null) {
                    for (CelebrityAndCloneBean temp : celebrityAndCloneBeanList) {
                        if (temp.getId() == curCelebrityAndCloneBean.getId()) {
                            temp.setSelect(true);
                            break;
                        }
                    }
                }
                solneViaAdapter.setNewData(celebrityAndCloneBeanList);
                solneViaAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Asks the store to load sound styles. In the callback it shows the categories with the first
     * one current and fills the grid with every voice, re-marking the chosen voice by id. If the
     * category list is null or empty, neither list is changed.
     */
    private void initData() {
        solneViaPresenter.newSoundStyle(() -> {
            categoryBeanList = solneViaPresenter.getCategories();
            if (categoryBeanList != null && categoryBeanList.size() > 0) {
                curCategoryBean = categoryBeanList.get(0);
                categoryAdapter.setNewData(categoryBeanList);

                celebrityAndCloneBeanList = new ArrayList<>();
                celebrityAndCloneBeanList = solneViaPresenter.getAllCelebrities();

                if (curCelebrityAndCloneBean != null) {
                    for (CelebrityAndCloneBean temp : celebrityAndCloneBeanList) {
                        if (temp.getId() == curCelebrityAndCloneBean.getId()) {
                            temp.setSelect(true);
                            break;
                        }
                    }
                }
                solneViaAdapter.setNewData(celebrityAndCloneBeanList);

            }
        });
    }

    /**
     * 初始化MV列表
     */
    private void initSolneViaAdapter() {
        solneViaAdapter = new SolneViaAdapter(this);
        solneViaRv.setLayoutManager(new GridLayoutManager(this, 3));
        // Three columns with a 10dp gap, converted to pixels by SizeUtils before it is passed to
        // the decoration.
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(3, SizeUtils.dp2px(10.0F));
        solneViaRv.addItemDecoration(gridSpacingItemDecoration);
        solneViaRv.setAdapter(solneViaAdapter);
        solneViaAdapter.setListener(new SolneViaAdapter.OnSolneViaActionListener() {
            @Override
            public void onLoadingChanged(boolean loading) {
                showLoading(loading);
            }

            @Override
            public void onCloneClick() {
                //克隆点击
                if (SessionUtils.isCloneGuide()) {
                    CloneAfterPayGuideActivity.launch(SolneViaActivity.this);
                } else {
                    if (!AccountStore.isVip()) {
                        //未订阅过或者过期则打开订阅付费页面
                        UserSuperMembersActivity.launchUserSuperMembersActivity(SolneViaActivity.this);
                    } else {
                        CloneActivity.launchCloneActivity(SolneViaActivity.this);
                    }
                }
            }

            @Override
            public void onItemSelected(int position, CelebrityAndCloneBean item) {

            }

            @Override
            public void onItemClick(int position, CelebrityAndCloneBean item) {
                //选择模型后显示Okay
                curCelebrityAndCloneBean = item;
                for (int i = 0; i < solneViaAdapter.getData().size(); i++) {
                    solneViaAdapter.getData().get(i).setSelect(false);
                }
                solneViaAdapter.getData().get(position).setSelect(true);
                solneViaAdapter.notifyDataSetChanged();
                showChooseItemBtnView(curCelebrityAndCloneBean);
            }
        });
    }


    /**
     * Binds views and click listeners and shows the Continue prompt. It then starts the data load
     * and replaces the prompt if the cached generation status is 1, 2 or 3.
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

        showBtnView(chooseVoiceContinue);

        initData();

        curMVGeneratBean = VoiceStateCache.getSolneViaInfo();
        // Statuses 3 and 2 both show the wait view but set different curBtnSate values, which
        // onClick uses to pick the failure page or the generating page. The three checks test
        // distinct values, so at most one applies, and any other status leaves state 0.
        if (curMVGeneratBean != null && curMVGeneratBean.getMvSoundListBean() != null && curMVGeneratBean.getMvSoundListBean().getStatus() == 3) {
            showBtnView(voiceWaitResultRl);
            curBtnSate = 3;
        }
        if (curMVGeneratBean != null && curMVGeneratBean.getMvSoundListBean() != null && curMVGeneratBean.getMvSoundListBean().getStatus() == 1) {
            showBtnView(voiceSuccessResultRl);
            curBtnSate = 1;
        }
        if (curMVGeneratBean != null && curMVGeneratBean.getMvSoundListBean() != null && curMVGeneratBean.getMvSoundListBean().getStatus() == 2) {
            showBtnView(voiceWaitResultRl);
            curBtnSate = 2;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_magic_voice);
        // Must come before initView, because initView calls initData, which uses the store.
        solneViaPresenter = new SoundStyleStore(this, new RxPermissions(this));
        initView();
        // The grid adapter is built before the category adapter because the category click handler
        // refills it.
        initSolneViaAdapter();
        initCategoryAdapter();
        // Paired with unregister in onDestroy. While registered, SolneViaEvent and
        // CloneUpdateEvent are handled on the main thread.
        EventBus.getDefault().register(this);

        audioPlayer = new AudioPlayer();

        // Records analytics event 1010004 each time the page is created.
        TalkingDataUtils.trackMemberEvent("1010004", "\u8fdb\u5165Magic Voice \u9875\u9762", "\u5728\u9996\u9875\u70b9\u51fbMagic Voice\u529f\u80fd\u8fdb\u5165\u9875\u9762");
    }

    //克隆更新通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloneUpdateEvent(CloneUpdateEvent event) {
        // Reloads both lists. This also resets curCategoryBean to the first category and shows all
        // voices, with the chosen voice re-marked.
        initData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate and releases the grid's audio player.
        EventBus.getDefault().unregister(this);
        solneViaAdapter.releaseAudioPlayer();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id; a null view is ignored.
        if (v == null) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.ic_back_iv) {
            //返回按钮
            solneViaAdapter.releaseAudioPlayer();
            this.finish();
        } else if (viewId == R.id.my_voice) {
            //我的声音进入集合页面
            MyVoiceCollectActivity.launchMyVoiceCollectActivity(this);

        } else if (viewId == R.id.select_voice_okay_rl) {
            //Okay
            if (ClickUtils.isFastDoubleClick()) return;

            SolneViaInputActivity.launchSolneViaInputActivity(this, curCelebrityAndCloneBean);
            TalkingDataUtils.trackMemberEvent("1010008", "\u70b9\u51fbOkay\u8fdb\u5165\u8f93\u5165\u9875\u9762", "\u7528\u6237\u70b9\u51fbOkay\u6309\u94ae\u8f93\u5165\u9875\u9762");
        } else if (viewId == R.id.voice_success_result_rl) {
            //查看结果按钮-MV
            SolneViaResultActivity.launchSolneViaResultActivity(SolneViaActivity.this, SolneViaResultActivity.MAGIC_VOICE_GENERATING);

        } else if (viewId == R.id.voice_wait_result_rl) {
            //语音合成中
            if (curBtnSate == 2) {
                //合成中，进入等待页面
                SolneViaGeneratingActivity.launchSolneViaGeneratingActivity(this);
            } else {
                //合成失败已退款
                FailureBackwardActivity.launchFailureBackwardActivity(this, FailureBackwardActivity.MAGIC_VOICE_GENERATING);
            }
        }
    }

    /**
     * Hides all four bottom views, then shows the given one. Every caller here passes one of the
     * four, so exactly one is visible after each call.
     */
    private void showBtnView(View view) {
        UIUtils.gone(chooseVoiceContinue, voiceWaitResultRl, selectVoiceOkayRl, voiceSuccessResultRl);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * A null item leaves the bottom area unchanged. Generation state wins over Okay: with
     * curBtnSate 2, choosing a voice still shows the wait view, and only state 0 offers Okay.
     */
    private void showChooseItemBtnView(CelebrityAndCloneBean item) {
        if (item == null) {
            return;
        }
        //优先显示当前的状态，即语音在合成中
        if (curBtnSate == 1) {
            showBtnView(voiceSuccessResultRl);
        } else if (curBtnSate == 2 || curBtnSate == 3) {
            showBtnView(voiceWaitResultRl);
        } else {
            showBtnView(selectVoiceOkayRl);
        }
        selectItemNameTv.setText(item.getTitle());
        // Loads the voice image into the selection icon with Glide, using rounded corners of
        // radius 100 pixels.
        Glide.with(this).load(item.getImgUrl()).apply(RequestOptions.bitmapTransform(new RoundedCorners(100)))
                .into(selectItemIcon);
    }

    @Override
    public void onBackPressed() {
        // Releases the grid's audio player after the default back handling.
        super.onBackPressed();
        solneViaAdapter.releaseAudioPlayer();
    }

    //播放
    private void playClick(CelebrityAndCloneBean item, BaseViewHolder holder) {
        if (item.getSoundUrl() != null) {
            if (audioPlayer == null) {
                audioPlayer = new AudioPlayer();
            }
            if (item.isPlaying()) {
                audioPlayer.stop();
            } else {

                String filePath = AudioFileManager.getDownloadFilePath(item.getId());

                audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
                    @Override
                    public void onCompleted(boolean isSuccess) {
                        item.setPlaying(false);
                        solneViaAdapter.refreshPlayButton(holder, item, "333");
                    }

                    @Override
                    public void onStart() {
                        item.setPlaying(true);
                        solneViaAdapter.refreshPlayButton(holder, item, "1111");
                        if (detailItem != null && detailHolder != null && item.getId() != detailItem.getId()) {
                            //开始播放当前的音色，把上一个音色的状态恢复
                            detailItem.setPlaying(false);
                            solneViaAdapter.refreshPlayButton(detailHolder, detailItem, "222");
                        }

                        //点击播放后保存当前详情对象
                        detailItem = item;
                        detailHolder = holder;
                        showLoading(false);


                    }
                });

                if (FileUtils.fileExists(filePath)) {
                    Log.i("TAG", "current voice package is exist");
                    audioPlayer.play(filePath);
                } else {
                    showLoading(true);
                    TaskStatus downloadTask = new DownloadTask(item.getSoundUrl(), filePath);
                    downloadTask.setCallback(new TaskCallback<String>() {
                        @Override
                        public void onSuccess(String unzipDir) {
                            if (audioPlayer.getMediaPlayerId() <= 0) {
                                audioPlayer.stop();
                                detailItem.setPlaying(false);
                                solneViaAdapter.notifyDataSetChanged();
                            }
                            audioPlayer.play(unzipDir);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            showLoading(false);
                            ToastUtils.showMessage(getString(R.string.toast_download_error));
                        }
                    });
                    TaskExecutor.getInstance().execute(downloadTask);
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSolneViaEvent(SolneViaEvent event) {
        // Refreshes the cached generation info, then maps the event state onto the bottom view and
        // curBtnSate, following the same mapping as initView. States outside 0 to 3 change only
        // curMVGeneratBean.
        curMVGeneratBean = VoiceStateCache.getSolneViaInfo();
        if (event.getState() == 2) {
            //语音合成中
            showBtnView(voiceWaitResultRl);
            curBtnSate = 2;
        } else if (event.getState() == 3) {
            //合成失败
            showBtnView(voiceWaitResultRl);
            curBtnSate = 3;
        } else if (event.getState() == 1) {
            //合成成功
            showBtnView(voiceSuccessResultRl);
            curBtnSate = 1;
        } else if (event.getState() == 0) {
            //变成默认Continue状态
            curBtnSate = 0;
            // State 0 returns to Okay when a voice is already chosen and otherwise to the Continue
            // prompt, so Okay never appears without a selection.
            if (curCelebrityAndCloneBean != null) {
                showBtnView(selectVoiceOkayRl);
            } else {
                showBtnView(chooseVoiceContinue);
            }
        }
    }

}
