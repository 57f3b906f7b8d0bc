/*
 * Runs a floating AI voice-change panel that stacks six stage layouts in one FrameLayout and shows
 * one of them at a time through switchState. The flow goes from picking a voice, to a pre-record
 * page, to recording of up to 30 seconds with speech recognition running alongside, then a
 * processing page, and ends on a result or error page. The chosen voice and the generation bean
 * are persisted through FloatAivoiceSpUtils, and restorePersistedState maps the persisted status
 * back to a stage on attach and on tab return. Generation is posted through
 * FloatAivoiceRequestUtils, and its progress comes back as FloatAivoiceEvent over EventBus, which
 * is registered only while the view is attached. A single MediaPlayer field serves both card
 * previews and result playback, and the main-looper handlers for the timer tick and the delayed
 * submit are cleared on tab hide, window close and detach.
 */
package com.mivivel.voice.business.floatwindow.aivoice;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.floatwindow.FloatingAllWinService;
import com.mivivel.voice.business.floatwindow.FloatingButtonService;
import com.mivivel.voice.business.floatwindow.MyVoiceRefreshEvent;
import com.mivivel.voice.business.solnevia.bean.CategoryBean;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.MVGeneratBean;
import com.mivivel.voice.business.solnevia.bean.MVSoundListBean;
import com.mivivel.voice.business.solnevia.bean.MyVoiceBean;
import com.mivivel.voice.business.solnevia.utils.SolneViaSpUtils;
import com.mivivel.voice.business.message.NewSpeechRecognizerWrapper;
import com.mivivel.voice.business.payment.MemberPageRouter;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.business.simcall.view.SimCallLoadingDialog;
import com.mivivel.voice.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.OkHttpHelp;
import com.mivivel.voice.utils.DateUtil;
import com.blankj.utilcode.util.ActivityUtils;
import com.mivivel.voice.utils.LocaleUtils;
import com.mivivel.voice.utils.ToastUtil;
import com.mivivel.voice.widget.recode.AudioRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import okhttp3.Request;
import okhttp3.Response;

/**
 * AI 变声悬浮窗容器视图。
 * <p>
 * 生命周期：
 * 1. onAttachedToWindow: 注册EventBus，恢复缓存状态
 * 2. onDetachedFromWindow: 释放EventBus/播放器/计时器/录音器
 * 3. onTabShown: 返回本Tab时，非生成阶段从持久化状态恢复
 * 4. onTabHidden: 切走Tab时：
 * - RESULT/PROCESSING/ERROR 保留（切走后切回仍显示）
 * - SELECT/PRE_RECORD 直接切到默认页面
 * - RECORDING 停止录音和识别后切到默认页面
 */
public class FloatAivoiceContainerView extends FrameLayout {

    private static final String TAG = "FloatAivoiceContainer";
    /**
     * The only message code timerHandler reacts to; each one stands for one elapsed second of
     * recording.
     */
    private static final int MSG_TICK = 1;
    /**
     * The tick handler stops recording itself once recordSeconds reaches this value, so with one
     * tick per second the timer last shows 00:30 before the processing stage appears.
     */
    private static final int MAX_RECORD_SECONDS = 30;
    /**
     * 提交前等待语音识别回调收敛的时长
     */
    private static final long RECOGNITION_RESULT_WAIT_MS = 2000L;

    /**
     * 当前展示的阶段
     */
    private FloatAivoiceState currentState = FloatAivoiceState.SELECT;

    // -------------------- 选角阶段 --------------------
    private RecyclerView rvCategoryList;
    private RecyclerView rvVoiceList;
    private FloatCategoryAdapter categoryAdapter;
    /**
     * The list currently bound to cardAdapter, rebuilt in place on each category click; the same
     * instance is passed to setData every time.
     */
    private List<CelebrityAndCloneBean> celebrityAndCloneBeanList = new ArrayList<>();
    /**
     * The full voice list from the network, with clones first and then celebrities; it is the
     * source for both category filtering and the language category list, and loadVoiceList appends
     * to it.
     */
    private List<CelebrityAndCloneBean> allOriginalList = new ArrayList<>();
    private FloatAivoiceCardAdapter cardAdapter;

    // -------------------- 录音准备阶段 --------------------
    private ImageView ivAvatar;
    private TextView tvBackToChoose;
    private View recordBtn;

    // -------------------- 录音中阶段 --------------------
    private TextView tvTimer;
    private View stopBtn;

    // -------------------- 加载中阶段 --------------------
    private ImageView ivLoadingDot1;
    private ImageView ivLoadingDot2;
    private ImageView ivLoadingDot3;

    // -------------------- 生成结果阶段 --------------------
    private ImageView ivResultHead;
    private View playBtn;
    private TextView tvSave;
    private TextView tvBack;
    private TextView tvHowToUse;
    private TextView tvSend;

    // -------------------- 生成失败阶段 --------------------
    private TextView tvRetry;
    private TextView tvBackward;

    // -------------------- 内部持有的数据 --------------------
    private CelebrityAndCloneBean selectedVoice;
    /**
     * Generation result read back from persisted info; play, save and send each return early while
     * it or its sound list bean is null.
     */
    private MVGeneratBean resultBean;

    // -------------------- 录音相关 --------------------
    private AudioRecorder audioRecorder;
    private NewSpeechRecognizerWrapper speechRecognizer;
    /**
     * Accumulates recognition results for the current take; the recognizer callback and the submit
     * and retry readers all touch it under synchronized(recognizedText). Only startRecording
     * clears it, so a retry reuses the last take's text.
     */
    private final StringBuilder recognizedText = new StringBuilder();
    /**
     * Set by the recognizer's error callback and reset per take; when no text was recognized it
     * chooses the network-error toast over the no-voice toast.
     */
    private volatile boolean asrErrorOccurred = false;
    /**
     * Second-resolution timestamp used as the name of the recording file for the current take.
     */
    private String recordFileName;
    /**
     * Seconds elapsed in the current take, incremented once per MSG_TICK and reset to 0 by
     * startRecording.
     */
    private int recordSeconds = 0;

    // -------------------- 结果音频播放相关 --------------------
    private MediaPlayer resultPlayer;
    /**
     * True while the result audio is playing; playResultAudio uses it to toggle between play and
     * stop and to swap the button icon.
     */
    private boolean isResultPlaying = false;

    // -------------------- 单曲播放相关 --------------------
    private String previewPlayingUrl = null;

    // -------------------- 提交结果回调 --------------------
    private OnSendResultListener sendResultListener;

    // -------------------- 阶段视图 --------------------
    private View selectView;
    private View recordView;
    private View recordingView;
    private View processingView;
    private View resultView;
    private View errorView;

    private SimCallLoadingDialog loadingDialog;
    /**
     * Created lazily by showLoading and added to this view once; later calls only change its text
     * and visibility.
     */
    private TextView loadingOverlay;

    // -------------------- 用户切走Tab标志位--------------------
    private boolean isTabActive = true;
    /**
     * 点击结束录音后置 true，onTabHidden 不取消提交
     */
    private boolean committingAfterStop = false;

    // -------------------- Handler --------------------
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Drives the recording timer on the main thread by re-posting MSG_TICK every 1000 ms until the
     * limit is reached or stopRecording or abortRecording removes it.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TICK) {
                // Example: the 30th tick sets recordSeconds to 30, shows 00:30, calls
                // stopRecording and returns without posting another tick.
                recordSeconds++;
                tvTimer.setText(formatTime(recordSeconds));
                if (recordSeconds >= MAX_RECORD_SECONDS) {
                    stopRecording();
                    return;
                }
                timerHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
            }
        }
    };

    /**
     * Receives the result's sound URL and id when a VIP user taps send; nothing is sent while no
     * listener is set.
     */
    public interface OnSendResultListener {
        void onSendResult(String soundUrl, int soundId);
    }

    /**
     * init builds every stage view and both adapters here, so fields such as cardAdapter are
     * already non-null when onAttachedToWindow reads them.
     */
    public FloatAivoiceContainerView(Context context) {
        super(context);
        init();
    }

    public FloatAivoiceContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // -------------------- 生命周期回调 --------------------

    @Override
    public void onAttachedToWindow() {
        // The isRegistered check keeps a repeated attach from registering the subscriber twice.
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Restoring comes before loading so the correct stage shows at once; the voice list is
        // fetched only while the adapter is empty, so a list that failed to load is requested
        // again on the next attach.
        restorePersistedState();
        if (cardAdapter.getItemCount() == 0) {
            loadVoiceList();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters on every detach so that no generation events reach a view that is off
        // screen; the recorder, player, play indicators and timer are released in the same step.
        EventBus.getDefault().unregister(this);
        releaseRecorder();
        releasePlayer();
        resetPlayState();
        timerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Tab 切回时调用
     * 非生成阶段从 SP 恢复状态
     */
    public void onTabShown() {
        // Marks the tab visible again so that a delayed validateAndSubmit will no longer skip
        // itself on account of an inactive tab.
        isTabActive = true;
        // 若是生成阶段，不需要重新恢复，EventBus 会处理结果或错误状态
        if (currentState.isPersistent()) {
            return;
        }
        // PRE_RECORD 保持不变，其余状态从 SP 恢复
        if (currentState != FloatAivoiceState.PRE_RECORD) {
            // SELECT and RECORDING are rebuilt from persisted info here, which can jump straight
            // to a result or error page if a generation finished while the tab was away.
            restorePersistedState();
        }
    }

    /**
     * Tab 离开时调用
     * <p>
     * - RESULT/PROCESSING/ERROR：用户可能只是切 Tab，切回后仍要显示 → 保留并释放播放器
     * - SELECT/PRE_RECORD：直接切到默认页面
     * - RECORDING：停止录音和识别，再切到默认页面
     */
    public void onTabHidden() {
        isTabActive = false;
        // While a post-stop submission is pending, its delayed callback is kept, so
        // validateAndSubmit still runs with the tab hidden and sends the request; otherwise every
        // pending callback is dropped.
        if (!committingAfterStop) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        // In these stages only playback is torn down; the stage itself is left as it is so that
        // EventBus updates and onTabShown find it unchanged.
        if (currentState.isPersistent()) {
            // 生成阶段：保留状态，只暂停播放（切回时仍要显示结果页）
            releasePlayer();
            resetPlayState();
            return;
        }

        // 非生成阶段：直接回到默认页面
        if (currentState == FloatAivoiceState.RECORDING) {
            // 录音中切走：停止录音和识别
            abortRecording();
        }
        releasePlayer();
        resetPlayState();
        goToDefaultPage();
    }

    /**
     * 关闭窗口时调用
     *
     * @param saveAudio true=同时取消待提交的生成请求
     *                  false=已结束录音时保留待提交的生成请求
     */
    public void onWindowClosing(boolean saveAudio) {
        // The timer, recorder and player are released below in both branches; the two branches
        // differ only in whether a post-stop submission may still run.
        isTabActive = false;
        if (saveAudio) {
            // 清掉提交标志并取消延迟提交回调
            committingAfterStop = false;
            mainHandler.removeCallbacksAndMessages(null);
        } else {
            // 未结束录音时取消延迟回调，已结束录音则保留提交
            if (!committingAfterStop) {
                mainHandler.removeCallbacksAndMessages(null);
            }
        }
        // Releasing the recorder here sets audioRecorder and speechRecognizer to null, so the next
        // startRecording creates fresh instances of both.
        timerHandler.removeCallbacksAndMessages(null);
        releaseRecorder();
        releasePlayer();
        resetPlayState();
    }

    // -------------------- 初始化 --------------------

    private void init() {
        // The order matters: the stage views must exist before findViews, and the fields that
        // findViews fills are used by setupListeners and initRecyclerView. All six stages stay
        // visible until the first switchState, which onAttachedToWindow triggers through
        // restorePersistedState.
        Context context = getContext().getApplicationContext();
        inflateStageViews(context);
        findViews();
        setupListeners();
        initRecyclerView(context);
    }

    private void inflateStageViews(Context context) {
        // Each stage is inflated with a null root and added below with MATCH_PARENT size, so all
        // six occupy the same full area and switchState picks the visible one.
        selectView = View.inflate(context, R.layout.float_aivoice_select, null);
        recordView = View.inflate(context, R.layout.float_aivoice_record, null);
        recordingView = View.inflate(context, R.layout.float_aivoice_recording, null);
        processingView = View.inflate(context, R.layout.float_aivoice_processing, null);
        resultView = View.inflate(context, R.layout.float_aivoice_result, null);
        errorView = View.inflate(context, R.layout.float_aivoice_error, null);

        // One params object is shared by all six addView calls, since every stage uses the same
        // full-size layout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(selectView, params);
        addView(recordView, params);
        addView(recordingView, params);
        addView(processingView, params);
        addView(resultView, params);
        addView(errorView, params);
    }

    /**
     * Each lookup is scoped to its own stage view, so ids only need to be unique inside one stage
     * layout.
     */
    private void findViews() {
        // 选角阶段
        rvCategoryList = selectView.findViewById(R.id.rv_category);
        rvVoiceList = selectView.findViewById(R.id.rv_float_aivoice_voice_list);
        // 录音准备阶段
        ivAvatar = recordView.findViewById(R.id.iv_float_aivoice_avatar);
        tvBackToChoose = recordView.findViewById(R.id.tv_float_aivoice_back_to_choose);
        recordBtn = recordView.findViewById(R.id.iv_float_aivoice_record_btn);
        // 录音中阶段
        tvTimer = recordingView.findViewById(R.id.tv_float_aivoice_timer);
        stopBtn = recordingView.findViewById(R.id.iv_float_aivoice_stop_btn);
        // 加载中阶段
        ivLoadingDot1 = processingView.findViewById(R.id.iv_float_aivoice_dot_1);
        ivLoadingDot2 = processingView.findViewById(R.id.iv_float_aivoice_dot_2);
        ivLoadingDot3 = processingView.findViewById(R.id.iv_float_aivoice_dot_3);
        // 生成结果阶段
        ivResultHead = resultView.findViewById(R.id.iv_float_aivoice_result_head);
        playBtn = resultView.findViewById(R.id.iv_float_aivoice_play_btn);
        tvSave = resultView.findViewById(R.id.tv_float_aivoice_save);
        tvBack = resultView.findViewById(R.id.tv_float_aivoice_back);
        tvHowToUse = resultView.findViewById(R.id.tv_float_aivoice_how_to_use);
        tvSend = resultView.findViewById(R.id.tv_float_aivoice_send);
        // 生成失败阶段
        tvRetry = errorView.findViewById(R.id.tv_float_aivoice_retry);
        tvBackward = errorView.findViewById(R.id.tv_float_aivoice_backward);
    }

    private void initRecyclerView(Context context) {
        // 初始化分类数据
        categoryAdapter = new FloatCategoryAdapter();
        rvCategoryList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvCategoryList.setAdapter(categoryAdapter);
        categoryAdapter.setItemClick((item, position) -> {
            // Any preview is stopped first because the cards are about to change and the
            // highlighted position would no longer match.
            releasePlayer();
            resetPlayState();
            // Keeps a single selection: every category is unselected, then only the tapped one is
            // selected and the whole strip is redrawn.
            for (int i = 0; i < categoryAdapter.getData().size(); i++) {
                categoryAdapter.getData().get(i).setSelect(false);
            }
            categoryAdapter.getData().get(position).setSelect(true);
            categoryAdapter.notifyDataSetChanged();
            celebrityAndCloneBeanList.clear();
            // Id 1 is the "ALL" entry that getCategoryList always puts first; e.g. with categories
            // ALL(1), en(2), fr(3), tapping id 3 keeps only the voices whose language code equals
            // "fr".
            if (item.getId() == 1) {
                celebrityAndCloneBeanList.addAll(allOriginalList);
            } else {
                celebrityAndCloneBeanList.addAll(getCelebrityAndCloneList(item.getLanguageCodes()));
            }
            cardAdapter.setData(celebrityAndCloneBeanList);
        });

        // 初始化角色数据
        cardAdapter = new FloatAivoiceCardAdapter(context);
        cardAdapter.setListener(new FloatAivoiceCardAdapter.OnVoiceCardListener() {
            @Override
            public void onVoiceListen(CelebrityAndCloneBean soundBean) {
                // Tapping the card that is already previewing stops it and clears the highlight;
                // tapping any other card goes through playPreviewAudio, which first releases the
                // current player.
                if (previewPlayingUrl != null && previewPlayingUrl.equals(soundBean.getSoundUrl())) {
                    // 正在播放当前，使当前停止
                    releasePlayer();
                    previewPlayingUrl = null;
                    cardAdapter.setPlayingPosition(-1);
                } else {
                    // 播放新的
                    playPreviewAudio(soundBean);
                }
            }

            @Override
            public void onVoiceSelected(CelebrityAndCloneBean soundBean) {
                // Non-VIP users do not get past this point: the full-window service is stopped,
                // the floating button is shown, and the member page is opened unless it is already
                // in the back stack. FLAG_ACTIVITY_NEW_TASK is required because the activity is
                // started from the application context.
                if (!AccountManager.isVip()) {
                    // 没会员，拉起会员页
                    Context context = getContext().getApplicationContext();
                    // 先停掉全窗口服务，显示悬浮按钮
                    context.stopService(new Intent(context, FloatingAllWinService.class));
                    Intent intent = new Intent(context, FloatingButtonService.class);
                    intent.putExtra("command", "show");
                    context.startService(intent);
                    // 再打开会员页
                    if (!ActivityUtils.isActivityExistsInStack(UserSuperMembersActivity.class)) {
                        Intent openIntent = MemberPageRouter.buildVipClickIntent(context);
                        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(openIntent);
                    }
                    return;
                }
                // 有会员，进入录音准备页面
                releasePlayer();
                resetPlayState();
                selectedVoice = soundBean;
                showPreRecordStage(soundBean);
            }
        });
        // Voice cards are laid out in a grid of three columns.
        rvVoiceList.setLayoutManager(new GridLayoutManager(context, 3));
        rvVoiceList.setAdapter(cardAdapter);
    }

    private void setupListeners() {
        // 更换角色：回选角阶段并清缓存
        tvBackToChoose.setOnClickListener(v -> {
            selectedVoice = null;
            FloatAivoiceSpUtils.reset();
            switchState(FloatAivoiceState.SELECT);
        });

        // 开始录音
        recordBtn.setOnClickListener(v -> startRecording());

        // 结束录音
        stopBtn.setOnClickListener(v -> stopRecording());

        // 播放结果试听
        playBtn.setOnClickListener(v -> playResultAudio());

        // 保存结果
        tvSave.setOnClickListener(v -> saveResultAudio());

        // 返回默认页面
        tvBack.setOnClickListener(v -> goToDefaultPage());

        // 跳转教程页（关闭全窗口 → 显示悬浮按钮 → 开教程页）
        tvHowToUse.setOnClickListener(v -> {
            // Uses the same hand-off as the VIP gate: the full window closes and the floating
            // button shows before the tutorial activity starts in a new task from the application
            // context.
            Context context = getContext().getApplicationContext();
            context.stopService(new Intent(context, FloatingAllWinService.class));
            Intent buttonIntent = new Intent(context, FloatingButtonService.class);
            buttonIntent.putExtra("command", "show");
            context.startService(buttonIntent);
            Intent intent = new Intent(context, UsingTutorialActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });

        // 发送结果
        tvSend.setOnClickListener(v -> {
            // The checks run in this order: a result bean must exist, its sound URL must be
            // non-empty, and only then is the user's VIP status checked, so taps while no result
            // is ready open nothing.
            if (resultBean == null || resultBean.getMvSoundListBean() == null) {
                return;
            }
            MVSoundListBean result = resultBean.getMvSoundListBean();
            if (TextUtils.isEmpty(result.getSoundUrl())) {
                return;
            }
            if (!AccountManager.isVip()) {
                // 没会员，拉起会员页
                Context context = getContext().getApplicationContext();
                // 先停掉全窗口服务，显示悬浮按钮
                context.stopService(new Intent(context, FloatingAllWinService.class));
                Intent intent = new Intent(context, FloatingButtonService.class);
                intent.putExtra("command", "show");
                context.startService(intent);
                // 再打开会员页
                if (!ActivityUtils.isActivityExistsInStack(UserSuperMembersActivity.class)) {
                    Intent openIntent = MemberPageRouter.buildVipClickIntent(context);
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(openIntent);
                }
                return;
            }
            // 有会员，回调发送结果
            if (sendResultListener != null) {
                sendResultListener.onSendResult(result.getSoundUrl(), result.getId());
            }
        });

        // 重新提交上次选中的声音和录音的识别文字
        tvRetry.setOnClickListener(v -> retryLastSubmission());

        // 返回默认页面
        tvBackward.setOnClickListener(v -> goToDefaultPage());
    }

    // -------------------- 数据恢复 --------------------

    /**
     * 从 SP 恢复结果页状态（onAttachedToWindow / onTabShown 时调用）
     * 按持久化状态显示对应阶段
     */
    private void restorePersistedState() {
        // Persisted status codes: 2 means generating, 1 success and 3 failure; any other value, or
        // no persisted sound list at all, leads to the default page.
        MVGeneratBean bean = FloatAivoiceSpUtils.getInfo();
        if (bean == null || bean.getMvSoundListBean() == null) {
            // 无缓存，回到默认页面
            goToDefaultPage();
            return;
        }
        // 按 mv 里的状态决定显示哪个阶段
        int state = bean.getMvSoundListBean().getStatus();
        switch (state) {
            case 2:
                // 生成中：显示加载页，等待 EventBus 推送结果
                switchState(FloatAivoiceState.PROCESSING);
                break;
            case 1:
                // 生成成功：显示结果页
                resultBean = bean;
                showResultStage(bean);
                break;
            case 3:
                // 生成失败：显示错误页
                switchState(FloatAivoiceState.ERROR);
                break;
            default:
                // 未知状态，回到默认页面
                goToDefaultPage();
                break;
        }
    }

    /**
     * The default page is the pre-record stage for the last persisted voice, if one exists, and
     * otherwise SELECT. Going through showPreRecordStage replaces the persisted generation bean
     * with one that holds only the voice.
     */
    private void goToDefaultPage() {
        releasePlayer();
        CelebrityAndCloneBean lastCache = FloatAivoiceSpUtils.getSelectedVoice();
        if (lastCache != null) {
            // 有上次缓存，进入录音准备页面
            selectedVoice = lastCache;
            showPreRecordStage(lastCache);
        } else {
            // 无缓存，回到选角阶段
            switchState(FloatAivoiceState.SELECT);
        }
    }

    // -------------------- 状态切换 --------------------

    public void switchState(FloatAivoiceState state) {
        // 状态即将改变时，先操作动画
        if (state == FloatAivoiceState.PROCESSING) {
            // 启动加载动画
            startLoadingAnimation();
        } else if (currentState == FloatAivoiceState.PROCESSING) {
            // 停止加载动画
            stopLoadingAnimation();
        }
        // 动画操作完了后，切换到对应状态
        currentState = state;
        // currentState has just been updated, after the animation check that needed its old value;
        // e.g. PROCESSING to RESULT stops the dots, and PROCESSING to PROCESSING starts them
        // again. Exactly one of the six stage views is made VISIBLE and the others GONE.
        selectView.setVisibility(state == FloatAivoiceState.SELECT ? VISIBLE : GONE);
        recordView.setVisibility(state == FloatAivoiceState.PRE_RECORD ? VISIBLE : GONE);
        recordingView.setVisibility(state == FloatAivoiceState.RECORDING ? VISIBLE : GONE);
        processingView.setVisibility(state == FloatAivoiceState.PROCESSING ? VISIBLE : GONE);
        resultView.setVisibility(state == FloatAivoiceState.RESULT ? VISIBLE : GONE);
        errorView.setVisibility(state == FloatAivoiceState.ERROR ? VISIBLE : GONE);
    }

    /**
     * 显示录音准备阶段
     */
    private void showPreRecordStage(CelebrityAndCloneBean soundBean) {
        // Loads the voice avatar with a 100 px corner radius and the system gallery icon as a
        // placeholder.
        Glide.with(getContext().getApplicationContext())
                .load(soundBean.getImgUrl())
                .placeholder(android.R.drawable.ic_menu_gallery)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(100)))
                .into(ivAvatar);
        // 初始化一个空的mv，把当前的声音写入，持久化
        MVGeneratBean initBean = new MVGeneratBean();
        // Persists a fresh bean that carries only the chosen voice, which overwrites any earlier
        // result; a later restore therefore follows this bean's status rather than an old
        // result's.
        initBean.setCurCelebrityAndClone(soundBean);
        FloatAivoiceSpUtils.setInfo(initBean);
        // 切换到准备阶段
        switchState(FloatAivoiceState.PRE_RECORD);
    }

    /**
     * 显示生成结果阶段
     */
    private void showResultStage(MVGeneratBean mvGeneratBean) {
        // Without a bean or its voice there is no avatar to show, so the error stage is shown in
        // place of the result page.
        if (mvGeneratBean == null || mvGeneratBean.getCurCelebrityAndClone() == null) {
            switchState(FloatAivoiceState.ERROR);
            return;
        }
        // The result avatar comes from the bean's stored voice rather than from selectedVoice, so
        // it matches the generation even after a restore.
        Glide.with(getContext().getApplicationContext())
                .load(mvGeneratBean.getCurCelebrityAndClone().getImgUrl())
                .placeholder(R.drawable.bg_avatar_circle)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(300)))
                .into(ivResultHead);
        switchState(FloatAivoiceState.RESULT);
    }

    // -------------------- 加载动画 --------------------

    private void startLoadingAnimation() {
        // The dots are all looked up together in findViews, so checking the first one is enough to
        // know whether the views exist.
        if (ivLoadingDot1 == null) {
            return;
        }
        Animation anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.float_aivoice_loading_dot);
        ivLoadingDot1.startAnimation(anim1);

        Animation anim2 = AnimationUtils.loadAnimation(getContext(), R.anim.float_aivoice_loading_dot);
        // Offsets of 0, 120 and 240 ms stagger the same dot animation across the three dots.
        anim2.setStartOffset(120);
        ivLoadingDot2.startAnimation(anim2);

        Animation anim3 = AnimationUtils.loadAnimation(getContext(), R.anim.float_aivoice_loading_dot);
        anim3.setStartOffset(240);
        ivLoadingDot3.startAnimation(anim3);
    }

    private void stopLoadingAnimation() {
        if (ivLoadingDot1 == null) {
            return;
        }
        ivLoadingDot1.clearAnimation();
        ivLoadingDot2.clearAnimation();
        ivLoadingDot3.clearAnimation();
    }

    // -------------------- 角色列表 --------------------

    /**
     * 加载角色列表
     */
    private void loadVoiceList() {
        // Asynchronous request with an empty body; on failure nothing happens, so the adapter
        // stays empty and the next attach tries again.
        NetWork.requestWithToken(NetWork.NEW_SOUND_STYLE, "", new TaskCallback<BaseItem>() {

            @Override
            public void onSuccess(BaseItem baseItem) {
                if (baseItem == null || TextUtils.isEmpty(baseItem.getData())) {
                    return;
                }
                // Expects a JSON object with a "celebrityList" array and an optional "cloneList"
                // array, both parsed into CelebrityAndCloneBean.
                JSONObject changeStyleJson = JSON.parseObject(baseItem.getData());
                // 名人
                List<CelebrityAndCloneBean> celebrityStyles = JSON.parseArray(changeStyleJson.getString("celebrityList"), CelebrityAndCloneBean.class);
                // 克隆
                List<CelebrityAndCloneBean> cloneStyles = new ArrayList<>();
                if (changeStyleJson.containsKey("cloneList")) {
                    cloneStyles = JSON.parseArray(changeStyleJson.getString("cloneList"), CelebrityAndCloneBean.class);
                }
                // 合并
                List<CelebrityAndCloneBean> allStyleList = new ArrayList<>();
                // Merge order puts clones before celebrities; null or empty lists are skipped.
                if (cloneStyles != null && !cloneStyles.isEmpty()) {
                    allStyleList.addAll(cloneStyles);
                }
                if (celebrityStyles != null && !celebrityStyles.isEmpty()) {
                    allStyleList.addAll(celebrityStyles);
                }
                // Both the shown cards and the category strip are built from allOriginalList, and
                // the categories are rebuilt only after the list is complete so that every
                // language code is present.
                allOriginalList.addAll(allStyleList);
                // 显示在列表上
                cardAdapter.setData(allOriginalList);
                categoryAdapter.setNewData(getCategoryList());
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
    }

    /**
     * 获取分类信息列表
     */
    public List<CategoryBean> getCategoryList() {
        // "ALL" always comes first with id 1 and is selected; each language then follows with id
        // 2, 3 and so on in first-seen order, e.g. codes [en, fr] give ALL(1), en(2), fr(3), each
        // named through LocaleUtils for the default locale.
        List<CategoryBean> categoryList = new ArrayList<>();
        categoryList.add(new CategoryBean(1, BaseApplication.getInstance().getString(R.string.ALL), true, ""));
        String[] languageCodes = getUniqueLanguageCodesArray();
        if (languageCodes != null && languageCodes.length > 0) {
            for (int i = 0, length = languageCodes.length; i < length; i++) {
                String languageCode = languageCodes[i];
                String languageName = LocaleUtils.getDisplayLanguage(languageCode, Locale.getDefault());
                categoryList.add(new CategoryBean(i + 2, languageName, false, languageCode));
            }
        }
        return categoryList;
    }

    /**
     * 根据语言类型获取角色列表
     */
    public List<CelebrityAndCloneBean> getCelebrityAndCloneList(String languageCode) {
        // TextUtils.equals compares exactly and accepts null, so a voice with a null code matches
        // only a null languageCode.
        List<CelebrityAndCloneBean> selectedSoundBeanList = new ArrayList<>();
        for (CelebrityAndCloneBean bean : allOriginalList) {
            if (TextUtils.equals(bean.getLanguageCode(), languageCode)) {
                selectedSoundBeanList.add(bean);
            }
        }
        return selectedSoundBeanList;
    }

    public String[] getUniqueLanguageCodesArray() {
        // A LinkedHashSet keeps first-seen order and drops duplicates, while null and blank codes
        // are skipped; e.g. en, fr, en, " " gives [en, fr].
        Set<String> uniqueSet = new LinkedHashSet<>();
        for (CelebrityAndCloneBean bean : allOriginalList) {
            String code = bean.getLanguageCode();
            if (code != null && !code.trim().isEmpty()) {
                uniqueSet.add(code);
            }
        }
        List<String> uniqueList = new ArrayList<>(uniqueSet);
        return uniqueList.toArray(new String[0]);
    }

    // -------------------- 预览播放 --------------------

    private void playPreviewAudio(CelebrityAndCloneBean soundBean) {
        // Voices with no sound URL cannot be previewed, so the tap is ignored and the current
        // player keeps playing.
        if (soundBean == null || TextUtils.isEmpty(soundBean.getSoundUrl())) {
            return;
        }
        // Releasing the player first stops a result playback or another preview, since both share
        // resultPlayer.
        releasePlayer();
        previewPlayingUrl = soundBean.getSoundUrl();
        // 选中音乐对应的下标
        int position = cardAdapter.findPosition(soundBean);
        cardAdapter.setPlayingPosition(position);
        resultPlayer = new MediaPlayer();
        try {
            resultPlayer.setDataSource(soundBean.getSoundUrl());
            // prepareAsync keeps streaming setup off the main thread, and playback starts in the
            // prepared callback; when playback completes, the player is released and the highlight
            // is cleared.
            resultPlayer.setOnPreparedListener(MediaPlayer::start);
            resultPlayer.setOnCompletionListener(mp -> {
                releasePlayer();
                previewPlayingUrl = null;
                cardAdapter.setPlayingPosition(-1);
            });
            resultPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "playPreviewAudio failed", e);
            releasePlayer();
            previewPlayingUrl = null;
            cardAdapter.setPlayingPosition(-1);
        }
    }

    // -------------------- 录音逻辑 --------------------

    private void startRecording() {
        // 准备数据
        recognizedText.setLength(0);
        // Clearing the per-take state means a later retry can only use text recognized during this
        // take.
        asrErrorOccurred = false;
        recordSeconds = 0;
        tvTimer.setText("00:00");
        // 文件名
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // Second-resolution timestamp, so two takes started within the same second get the same
        // file name.
        recordFileName = sdf.format(new Date());
        // 录音器
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder();
        }
        audioRecorder.createDefaultAudio(AudioFileManager.getRecodeFilePath(recordFileName));
        audioRecorder.setListener(file -> {
            Log.d(TAG, "recording saved: " + file);
        });
        audioRecorder.startRecord();
        // 语音识别
        if (speechRecognizer == null) {
            // The recognizer is created once and its listener appends every result to
            // recognizedText under that field's lock; an error only sets asrErrorOccurred, and
            // recording goes on.
            speechRecognizer = new NewSpeechRecognizerWrapper(getContext().getApplicationContext(), new NewSpeechRecognizerWrapper.NewRecognitionListener() {
                @Override
                public void onRecognitionResult(String partialResult) {
                    synchronized (recognizedText) {
                        recognizedText.append(partialResult);
                    }
                }

                @Override
                public void onRecognitionError(String error) {
                    Log.e(TAG, "speech recognition error: " + error);
                    asrErrorOccurred = true;
                }

                @Override
                public void onRecognitionStarted() {
                    Log.d(TAG, "speech recognition started");
                }

                @Override
                public void onRecognitionStopped() {
                    Log.d(TAG, "speech recognition stopped");
                }
            });
        }
        // Recognition starts after the recorder; the stage then switches to RECORDING and the
        // first tick is scheduled 1000 ms later.
        speechRecognizer.startRecognition();
        // 切换阶段
        switchState(FloatAivoiceState.RECORDING);
        // 启动计时
        timerHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
    }

    /**
     * 停止录音并提交生成
     */
    private void stopRecording() {
        // Removing pending ticks covers a stop from the button; when the tick handler itself calls
        // this, it also returns without posting another tick.
        timerHandler.removeMessages(MSG_TICK);
        // The flag is set before any cancel can happen, so an onTabHidden that comes during the
        // stop keeps the pending submit.
        committingAfterStop = true;
        // 切换到加载页
        switchState(FloatAivoiceState.PROCESSING);
        // 在子线程中停止录音和语音识别
        new Thread(() -> {
            // Inside the lambda, "this" is the view itself, so this block shares a lock with the
            // synchronized releaseRecorder and the two cannot interleave. When the block ends,
            // validateAndSubmit is posted to the main thread after a wait of
            // RECOGNITION_RESULT_WAIT_MS.
            synchronized (this) {
                if (audioRecorder != null && audioRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                    audioRecorder.stopRecord();
                }
                if (speechRecognizer != null) {
                    speechRecognizer.stopRecognition();
                }
            }
            // 给识别回调留一点收敛时间，避免拿到部分结果后立刻提交。
            mainHandler.postDelayed(this::validateAndSubmit, RECOGNITION_RESULT_WAIT_MS);
        }).start();
    }

    /**
     * 校验并提交生成请求，识别文本为空时切回录音准备页
     */
    private void validateAndSubmit() {
        // Goes on when a post-stop commit is pending or the tab is visible, and returns only when
        // both are false.
        if (!committingAfterStop && !isTabActive) {
            return;
        }
        String recognized;
        // Takes a trimmed snapshot under the lock, because recognition callbacks may still be
        // appending.
        synchronized (recognizedText) {
            recognized = recognizedText.toString().trim();
        }
        // An empty result ends the commit and shows a toast, the network-error toast if
        // recognition reported an error and the no-voice toast otherwise, then goes back to the
        // pre-record stage for the same voice.
        if (TextUtils.isEmpty(recognized)) {
            committingAfterStop = false;
            ToastUtil.show(asrErrorOccurred ? R.string.net_error_tips : R.string.float_aivoice_no_voice);
            // 回到录音准备页
            if (selectedVoice != null) {
                showPreRecordStage(selectedVoice);
            } else {
                switchState(FloatAivoiceState.SELECT);
            }
            return;
        }
        // From here the outcome arrives as a FloatAivoiceEvent, which moves the view on from
        // PROCESSING to the result or error stage.
        committingAfterStop = false;
        // 识别有文字，调用 MV 生成接口
        Log.e(TAG, "validateAndSubmit: 交 AI 生成（");
        switchState(FloatAivoiceState.PROCESSING);
        FloatAivoiceRequestUtils.getInstance().postSoundModelSoundChange(recognized, selectedVoice);
    }

    /**
     * 用上次的识别文字重新提交（失败重试）
     */
    private void retryLastSubmission() {
        // A retry cannot submit without a voice, so it falls back to the default page.
        if (selectedVoice == null) {
            goToDefaultPage();
            return;
        }
        String recognized;
        // Reuses the text from the last take, because only startRecording clears recognizedText.
        synchronized (recognizedText) {
            recognized = recognizedText.toString().trim();
        }
        if (TextUtils.isEmpty(recognized)) {
            // 没有上次的识别文字，回到录音准备页让用户重新录音
            showPreRecordStage(selectedVoice);
            return;
        }
        // 重新提交
        switchState(FloatAivoiceState.PROCESSING);
        FloatAivoiceRequestUtils.getInstance().postSoundModelSoundChange(recognized, selectedVoice);
    }

    /**
     * 中断录音（onTabHidden 调用）
     * 停止录音、识别，不提交、不弹提示
     */
    private void abortRecording() {
        // Unlike stopRecording, this path takes no lock, leaves committingAfterStop as it is, and
        // schedules no submission.
        timerHandler.removeMessages(MSG_TICK);
        new Thread(() -> {
            if (audioRecorder != null && audioRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                audioRecorder.stopRecord();
            }
            if (speechRecognizer != null) {
                speechRecognizer.stopRecognition();
            }
        }).start();
    }

    /**
     * Synchronized with the stop thread's block on the same monitor; nulling both fields makes the
     * next startRecording build new instances.
     */
    private synchronized void releaseRecorder() {
        if (audioRecorder != null) {
            try {
                if (audioRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                    audioRecorder.stopRecord();
                }
                audioRecorder.release();
            } catch (Exception e) {
                Log.e(TAG, "releaseRecorder", e);
            }
            audioRecorder = null;
        }
        if (speechRecognizer != null) {
            speechRecognizer.release();
            speechRecognizer = null;
        }
    }

    // -------------------- 结果播放 --------------------

    private void playResultAudio() {
        // A second tap while playing stops and releases the player and resets the icon.
        if (isResultPlaying) {
            releasePlayer();
            isResultPlaying = false;
            ((ImageView) playBtn).setImageResource(R.drawable.ic_float_aivoice_play);
            return;
        }
        // 检查是否有结果音频
        String audioUrl = null;
        // Reads the URL from resultBean, which restorePersistedState or a success event must have
        // set; with no URL the tap does nothing.
        if (resultBean != null && resultBean.getMvSoundListBean() != null) {
            audioUrl = resultBean.getMvSoundListBean().getSoundUrl();
        }
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }
        // Releasing first stops any card preview that shares resultPlayer, and the pause icon is
        // shown before the asynchronous prepare finishes.
        releasePlayer();
        isResultPlaying = true;
        ((ImageView) playBtn).setImageResource(R.drawable.ic_float_aivoice_pause);
        resultPlayer = new MediaPlayer();
        try {
            resultPlayer.setDataSource(audioUrl);
            resultPlayer.setOnPreparedListener(MediaPlayer::start);
            // On completion the player is released and the play icon comes back, so the next tap
            // starts a new playback from the beginning.
            resultPlayer.setOnCompletionListener(mp -> {
                releasePlayer();
                isResultPlaying = false;
                ((ImageView) playBtn).setImageResource(R.drawable.ic_float_aivoice_play);
            });
            resultPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "playResultAudio failed", e);
            releasePlayer();
            isResultPlaying = false;
            ((ImageView) playBtn).setImageResource(R.drawable.ic_float_aivoice_play);
        }
    }

    /**
     * Shared by preview and result playback; any exception from stop or release is logged, and the
     * field is still set to null so the next playback starts with a new MediaPlayer.
     */
    private void releasePlayer() {
        if (resultPlayer != null) {
            try {
                if (resultPlayer.isPlaying()) {
                    resultPlayer.stop();
                }
                resultPlayer.release();
            } catch (Exception e) {
                Log.e(TAG, "releasePlayer", e);
            }
            resultPlayer = null;
        }
    }

    /**
     * 重置播放状态
     */
    private void resetPlayState() {
        // Resets both the result toggle and the card preview highlight; the null checks allow a
        // call before the views or adapter exist.
        isResultPlaying = false;
        previewPlayingUrl = null;
        if (playBtn != null) {
            ((ImageView) playBtn).setImageResource(R.drawable.ic_float_aivoice_play);
        }
        if (cardAdapter != null) {
            cardAdapter.setPlayingPosition(-1);
        }
    }

    // -------------------- 保存结果 --------------------

    private void saveResultAudio() {
        // A missing result is ignored without a toast, while a result that lacks a URL shows the
        // save-failed toast.
        if (resultBean == null || resultBean.getMvSoundListBean() == null) {
            return;
        }
        MVSoundListBean result = resultBean.getMvSoundListBean();
        if (TextUtils.isEmpty(result.getSoundUrl())) {
            ToastUtil.show(R.string.voice_effects_save_fail);
            return;
        }
        // 保存到本地"我的音频"列表
        List<MyVoiceBean> myVoiceList = SolneViaSpUtils.getMyVoiceList();
        if (myVoiceList == null) {
            myVoiceList = new ArrayList<>();
        }
        MyVoiceBean myVoiceBean = new MyVoiceBean();
        myVoiceBean.setId(result.getId());
        myVoiceBean.setSoundUrl(result.getSoundUrl());
        myVoiceBean.setImgUrl(selectedVoice != null ? selectedVoice.getImgUrl() : null);
        myVoiceBean.setDuration(DateUtil.formatSecondsToHMS(result.getGetDuration() / 1000));
        myVoiceBean.setFileName(DateUtil.getCurrentTimeByFormatString("yyyy-MM-dd-HH-mm-ss"));
        // The new entry goes first so the newest save is listed at the top; the whole list is
        // written back, and MyVoiceRefreshEvent lets other screens reload it.
        myVoiceList.add(0, myVoiceBean);
        SolneViaSpUtils.addMyVoice(myVoiceList);
        ToastUtil.show(R.string.float_aivoice_saved);
        EventBus.getDefault().post(new MyVoiceRefreshEvent());
    }

    // -------------------- EventBus --------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFloatAivoiceEvent(FloatAivoiceEvent event) {
        // Uses the same codes as the persisted status: 2 means generating, 1 success and 3
        // failure, and any other code is ignored.
        switch (event.getState()) {
            case 2:
                // 生成中
                switchState(FloatAivoiceState.PROCESSING);
                break;
            case 1:
                // 生成成功
                resultBean = FloatAivoiceSpUtils.getInfo();
                showResultStage(resultBean);
                break;
            case 3:
                // 生成失败
                switchState(FloatAivoiceState.ERROR);
                break;
        }
    }

    // -------------------- 工具方法 --------------------

    private static String formatTime(int seconds) {
        // Example: 75 seconds gives 01:15; Locale.UK keeps ASCII digits whatever the default
        // locale is.
        int min = seconds / 60;
        int sec = seconds % 60;
        return String.format(Locale.UK, "%02d:%02d", min, sec);
    }

    /**
     * 显示居中提示消息（2 秒后自动消失）
     * 直接通过 WindowManager 添加系统窗口（类型 2038）
     */
    public void showMessage(String message) {
        // Adds a separate overlay window rather than a child of this view, so the message stays
        // centered on screen no matter where this panel is.
        Context context = getContext().getApplicationContext();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return;
        }
        TextView messageView = new TextView(context);
        messageView.setBackgroundColor(0xCC000000);
        messageView.setTextColor(0xFFFFFFFF);
        messageView.setPadding(48, 28, 48, 28);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(13);
        messageView.setText(message);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE together with NOT_TOUCH_MODAL lets key input and touches outside the
        // message go to the windows beneath it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(messageView, params);
        // Removes the message after 2000 ms; an exception from a view that is already gone is
        // swallowed.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                windowManager.removeView(messageView);
            } catch (Exception e) {
                // 忽略移除异常
            }
        }, 2000);
    }

    /**
     * 显示居中加载提示（覆盖在本视图上）
     */
    private void showLoading(String message) {
        // Built once and added last, after the six stages, and bringToFront keeps it above
        // whichever stage is visible.
        if (loadingOverlay == null) {
            loadingOverlay = new TextView(getContext());
            loadingOverlay.setBackgroundColor(0xCC000000);
            loadingOverlay.setTextColor(0xFFFFFFFF);
            loadingOverlay.setPadding(48, 28, 48, 28);
            loadingOverlay.setGravity(Gravity.CENTER);
            loadingOverlay.setTextSize(13);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            addView(loadingOverlay, params);
        }
        loadingOverlay.setText(message);
        loadingOverlay.setVisibility(VISIBLE);
        loadingOverlay.bringToFront();
    }

    /**
     * 隐藏加载提示
     */
    private void dismissLoading() {
        // Only hides the overlay; the view stays attached for the next showLoading call.
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(GONE);
        }
    }

    /**
     * 音频下载到本地缓存目录，失败返回 null
     */
    private String downloadAudio(String url) {
        // The millisecond timestamp gives each download its own file name in the download cache
        // directory.
        String fileName = "float_aivoice_" + System.currentTimeMillis() + ".wav";
        File outFile = new File(AudioFileManager.getDownloadCache(), fileName);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            Request request = new Request.Builder().url(url).build();
            // execute() blocks on the network, so this method has to run off the main thread.
            Response response = OkHttpHelp.getHttpClient().newCall(request).execute();
            // Non-success responses and responses without a body return null, as do exceptions, so
            // callers only need to check for null.
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            is = response.body().byteStream();
            fos = new FileOutputStream(outFile);
            byte[] buffer = new byte[2048];
            int read;
            // Copies the body in 2048-byte chunks until read returns -1, then flushes before
            // returning the absolute path.
            while ((read = is.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }
            fos.flush();
            return outFile.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "downloadAudio failed", e);
            return null;
        } finally {
            // Both streams are closed separately, so a failure to close one still lets the other
            // close.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    // -------------------- 对外 API --------------------

    public void setOnSendResultListener(OnSendResultListener listener) {
        // Replaces any earlier listener; passing null turns the send callback off.
        this.sendResultListener = listener;
    }
}
