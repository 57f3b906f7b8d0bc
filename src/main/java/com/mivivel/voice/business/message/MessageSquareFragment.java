/*
 * Shows a feed of voice messages that grows by one randomly chosen message every two to five
 * seconds while the page is on screen, and plays a message's audio when its row is tapped.
 * Messages come from VoiceStateCache or, when the cache is empty, from a network request whose
 * result is then cached. doExtract consumes a shuffled copy of that list from its end and re-arms
 * itself through DelayHandler, so the feed keeps cycling. Visibility hooks start and stop that
 * loop and stop playback, while PlaybackListener and ProgressTimer share the playing row, timer
 * and remaining time through the package accessors.
 */
package com.mivivel.voice.business.message;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.solnevia.bean.VoiceMessageBean;
import com.mivivel.voice.business.mine.HomeMineActivity;
import com.mivivel.voice.business.payment.UserAdvertisingMapActivity;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.ToastUtils;

import account.AccountStore;

import com.alibaba.fastjson.JSON;

import voice.generation.VoiceStateCache;

import voice.pack.DownloadTask;

import task.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MessageSquareFragment extends BaseFragment {
    /**
     * Tick period, in milliseconds, of the ProgressTimer that redraws the playing row's progress.
     */
    static final long UPDATE_INTERVAL_MS = 100L;

    private static MessageSquareFragment instance = null;

    /** The one feed page that MessageSquareActivity hosts, made on the first call after the previous one is destroyed. */
    public static MessageSquareFragment getMineInstance() {
        if (instance == null) {
            instance = new MessageSquareFragment();
        }
        return instance;
    }
    private RecyclerView voiceCollectRv;
    private MessageSquareAdapter mAdapter;
    private View emptyView;

    private Random mRandom;
    // 从缓存或网络获取的数据列表
    private List<VoiceMessageBean> mOriginalList;
    // 临时列表，用于后续换下列顺序之后的列表
    private List<VoiceMessageBean> mTempList;

    /**
     * Row and message most recently started; pauseAudio and PlaybackListener use them to reset
     * that row's play button and progress when playback stops or moves to another row.
     */
    private BaseViewHolder detailHolder;
    private VoiceMessageBean detailItem;
    private AudioPlayer audioPlayer;
    private AudioPlayer player;
    /**
     * Drives progress updates of the playing row; remainingTimeMs holds the milliseconds left as
     * last reported by it.
     */
    private CountDownTimer countDownTimer;
    private long remainingTimeMs;

    private DelayHandler delayHandler;
    /**
     * Starts true because initData runs before the fragment is resumed, so the first visible
     * resume starts the feed. resumeExtract only restarts a stopped loop, so at most one delayed
     * message is pending.
     */
    private boolean isExtractPaused = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.fragment_message_square);

        // Order matters: initAdapter needs voiceCollectRv from initView, and the callbacks started
        // by initData use mAdapter.
        initView();
        initAdapter();
        initData();
    }

    private void initAdapter() {
        mAdapter = new MessageSquareAdapter(getContext());
        voiceCollectRv.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(new ColorDrawable(Color.parseColor("#D8D8D8")));
        voiceCollectRv.addItemDecoration(itemDecoration);
        voiceCollectRv.setAdapter(mAdapter);

        mAdapter.setOnPlayClickListener(this::playClick);
    }

    private void initView() {
        // Inflated once and handed to the adapter as its empty view when loading yields no
        // messages.
        emptyView = View.inflate(getContext(), R.layout.item_message_square_empty, null);
        voiceCollectRv = (RecyclerView) findViewById(R.id.voice_collect_rv);
        findViewById(R.id.my_voice).setOnClickListener(v -> HomeMineActivity.startActivity(getActivity()));
    }

    private void initData() {
        mRandom = new Random();
        audioPlayer = new AudioPlayer();
        delayHandler = new DelayHandler(this);
        regenerateDataList();
    }

    void showLoading(boolean show) {
    }

    /**
     * Toggles playback of a tapped row: non-VIP users are sent to UserAdvertisingMapActivity
     * instead, a row already playing is stopped, and otherwise the audio plays from its per-id
     * local file, which is downloaded there first if missing.
     */
    private void playClick(VoiceMessageBean messageItem, BaseViewHolder holder) {
        if (!AccountStore.isVip()) {
            UserAdvertisingMapActivity.launchUserAdvertisingMapActivity(getActivity());
            return;
        }
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        if (messageItem.isPlaying()) {
            audioPlayer.stop();
            return;
        }

        // The local path depends only on the message id, so a file downloaded once is reused on
        // later taps.
        String filePath = AudioFileManager.getDownloadFilePath(messageItem.getId());
        if (TextUtils.isEmpty(messageItem.getSourceUrl())) {
            return;
        }
        // Set before play so that onStart marks this row as playing and starts its progress timer.
        audioPlayer.setPlayerListener(new PlaybackListener(this, messageItem, holder));

        if (FileUtils.fileExists(filePath)) {
            audioPlayer.play(filePath);
        } else {
            showLoading(true);
            TaskStatus task = new DownloadTask(messageItem.getSourceUrl(), filePath);
            task.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // The fragment may have been destroyed during the download, which nulls
                    // audioPlayer.
                    if (audioPlayer == null) {
                        return;
                    }
                    if (audioPlayer.getMediaPlayerId() <= 0) {
                        audioPlayer.stop();
                        if (detailItem != null) detailItem.setPlaying(false);
                        mAdapter.notifyDataSetChanged();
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

    @Override
    public void onHiddenChanged(boolean  hidden) {
        super.onHiddenChanged(hidden);
        handleVisibilityChange();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        handleVisibilityChange();
    }

    /**
     * Show/hide transactions, pager visibility hints and resume all route here, since any of them
     * can change whether the page is really on screen.
     */
    private void handleVisibilityChange() {
        if (isFragmentReallyVisible()) {
            resumeExtract();
        } else {
            pauseExtract();
            pauseAudio();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handleVisibilityChange();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseExtract();
        pauseAudio();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared instance only if it is still this one, so a newer instance handed out
        // meanwhile is kept.
        if (instance == this) {
            instance = null;
        }
        delayHandler = null;
        mOriginalList = null;
        mTempList = null;
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pauseExtract();
        pauseAudio();
        // Drops pending feed messages even when pauseExtract returned early because its flag was
        // already set.
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * True only when attached, not hidden, marked visible to the user and resumed; every feed step
     * and handler message rechecks it.
     */
    private boolean isFragmentReallyVisible() {
        return isAdded() && !isHidden() && getUserVisibleHint() && isResumed();
    }

    /**
     * The flag makes repeated pause calls no-ops; removing all handler messages breaks the
     * self-rearming feed loop.
     */
    private void pauseExtract() {
        if (isExtractPaused) {
            return;
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        isExtractPaused = true;
    }

    private void resumeExtract() {
        if (isFragmentReallyVisible() && isExtractPaused) {
            startExtract();
            isExtractPaused = false;
        }
    }

    private void startExtract() {
        if (!isFragmentReallyVisible()) {
            return;
        }
        // An empty feed gets its first row at once; otherwise the wait is 2000 plus nextInt(3000),
        // so 2000 to 4999 ms, e.g. nextInt returning 1234 gives 3234 ms.
        long delay = mAdapter != null && mAdapter.getData().isEmpty() ? 0 : mRandom.nextInt(3000) + 2000;
        delayHandler.sendEmptyMessageDelayed(1, delay);
    }

    /**
     * Appends one message and schedules the next; when the shuffled list runs out it is rebuilt
     * from mOriginalList, so each entry appears once per round before any repeats.
     */
    private void doExtract() {
        if (!isFragmentReallyVisible()) {
            return;
        }
        if ((mTempList == null || mTempList.isEmpty()) && mOriginalList != null) {
            regenerateTempList();
        }
        if (mTempList != null && !mTempList.isEmpty()) {
            // Taking from the end keeps each removal cheap on the ArrayList.
            VoiceMessageBean itemBean = mTempList.remove(mTempList.size() - 1);
            mAdapter.addData(itemBean);
            // Auto-scrolls only when the user was already near the bottom, so reading older rows
            // is not interrupted.
            if (isAtLastPosition()) {
                voiceCollectRv.smoothScrollToPosition(mAdapter.getData().size() - 1);
            }
            // Re-arms only after a row was added; with no data the loop stops until the page is
            // paused and resumed.
            startExtract();
        }
    }

    private void regenerateTempList() {
        // A copy, so consuming mTempList never alters mOriginalList or the list held by the cache.
        mTempList = new ArrayList<>(mOriginalList);
        Collections.shuffle(mTempList);
    }

    private void regenerateDataList() {
        // Cached messages are used directly; only a missing or empty cache triggers the request.
        List<VoiceMessageBean> voiceMessages = VoiceStateCache.getVoiceMessages();
        mOriginalList = voiceMessages;
        if (mOriginalList == null || mOriginalList.isEmpty()) {
            showLoading(true);
            Map<String, Object> param = new HashMap<>();
            param.put("lid", 0);
            NetWork.requestWithToken(NetWork.MESSAGE_MUSIC, JSON.toJSONString(param), new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem result) {
                    if (result != null && !TextUtils.isEmpty(result.getData())) {
                        JSONObject dataNode = JSON.parseObject(result.getData());
                        // The response data is a JSON object whose musicList field holds the
                        // message array.
                        mOriginalList = JSON.parseArray(dataNode.getString("musicList"), VoiceMessageBean.class);
                    }
                    if (mOriginalList != null && !mOriginalList.isEmpty()) {
                        VoiceStateCache.saveVoiceMessages(mOriginalList);
                        regenerateTempList();
                        // doExtract returns at once if the page is not on screen yet; the loop
                        // then starts from the next resume.
                        doExtract();
                    } else {
                        mAdapter.setEmptyView(emptyView);
                    }
                    showLoading(false);
                }

                @Override
                public void onFailed(Exception exception) {
                    mAdapter.setEmptyView(emptyView);
                    showLoading(false);
                }
            });
        } else {
            regenerateTempList();
            doExtract();
        }
    }

    /**
     * Near-bottom test used before auto-scrolling. It runs right after a row is added, so it
     * allows one item of slack: with 10 items after the add, a last visible position of 8, the
     * previous last row, still counts.
     */
    public boolean isAtLastPosition() {
        if (voiceCollectRv == null || voiceCollectRv.getAdapter() == null) {
            return false;
        }
        RecyclerView.LayoutManager layoutManager = voiceCollectRv.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return false;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int totalItemCount = voiceCollectRv.getAdapter().getItemCount();
        if (totalItemCount == 0) {
            return false;
        }
        int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
        // In a reversed layout the newest end is position 0.
        if (linearLayoutManager.getReverseLayout()) {
            return lastVisiblePosition <= 0;
        } else {
            return lastVisiblePosition >= totalItemCount - 2;
        }
    }

    /**
     * Stops playback and rewinds the detail row's button and progress to zero; used whenever the
     * page leaves the screen or its view goes away.
     */
    private void pauseAudio() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        if (mAdapter != null && detailItem != null) {
            detailItem.setPlaying(false);
            mAdapter.updatePlayButton(detailHolder, detailItem);
            mAdapter.updateProgress(detailHolder, detailItem, 0);
        }
    }

    /**
     * Package accessors through which PlaybackListener and ProgressTimer share the playing row,
     * timer and remaining time with this fragment.
     */
    MessageSquareAdapter getAdapter() {
        return mAdapter;
    }

    VoiceMessageBean getDetailItem() {
        return detailItem;
    }

    void setDetailItem(VoiceMessageBean detailItem) {
        this.detailItem = detailItem;
    }

    BaseViewHolder getDetailHolder() {
        return detailHolder;
    }

    void setDetailHolder(BaseViewHolder detailHolder) {
        this.detailHolder = detailHolder;
    }

    CountDownTimer getCountDownTimer() {
        return countDownTimer;
    }

    void setCountDownTimer(CountDownTimer countDownTimer) {
        this.countDownTimer = countDownTimer;
    }

    long getRemainingTimeMs() {
        return remainingTimeMs;
    }

    void setRemainingTimeMs(long remainingTimeMs) {
        this.remainingTimeMs = remainingTimeMs;
    }

    /**
     * Runs feed steps on the main thread; the weak reference lets a destroyed fragment be
     * collected while messages wait, and a message is dropped if the page is gone or off screen.
     */
    public static class DelayHandler extends Handler {
        public WeakReference<MessageSquareFragment> fragmentRef;

        public DelayHandler(MessageSquareFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MessageSquareFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (!fragment.isFragmentReallyVisible()) {
                return;
            }
            switch (msg.what) {
                // Message 1 is the only kind sent, by startExtract.
                case 1:
                    fragment.doExtract();
                    break;
            }
        }
    }
}
