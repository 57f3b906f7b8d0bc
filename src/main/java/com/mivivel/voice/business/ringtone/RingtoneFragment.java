/*
 * Shows a list of ringtones from RingtoneRepository, downloads a tapped item's audio to a local
 * cache file when it is missing, and plays it through one AudioPlayer while a bottom play bar
 * mirrors the selection. The click handlers, download callbacks and player listener share
 * currentIndex (selection), loadedIndex and prepared (what the player holds and whether it can
 * resume), and downloadingIndex (suppresses repeat downloads). Two entry cards route by
 * RingtoneGenerationManager state for the CREATE and EASTER sources, and their titles refresh on
 * resume and on each RingtoneGenerationEvent. Paid actions go through RingtonePaywallDecision.
 * Non-VIP users get a native ad card in the list, and leaving view or onPause pauses playback.
 */
package com.mivivel.voice.business.ringtone;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.ad.listads.NativeAdCardController;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.mine.HomeMineActivity;
import com.mivivel.voice.business.payment.MemberPageRouter;
import com.mivivel.voice.business.ringtone.bean.RingtoneBean;
import com.mivivel.voice.business.ringtone.data.RingtoneRepository;
import com.mivivel.voice.business.ringtone.domain.RingtoneGenerationStateMachine;
import com.mivivel.voice.business.ringtone.domain.RingtonePaywallDecision;
import com.mivivel.voice.business.ringtone.event.RingtoneGenerationEvent;
import com.mivivel.voice.business.simcall.activity.ErrorSimCallActivity;
import com.mivivel.voice.business.ixrilio.IxriLioDownloadTask;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.data.ConfigInfo;
import task.TaskExecutor;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.InAppReviewManager;
import com.mivivel.voice.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 铃声列表页：点击卡片后下载（必要时）并播放，同时展示底部播放条。
 */
public class RingtoneFragment extends BaseFragment {

    /**
     * All views below are looked up in initView from fragment_ringtone, except btnPlayBarSet,
     * which initPlayBar finds.
     */
    private RecyclerView rvRingtone;
    private RelativeLayout cardCreateEntry;
    private RelativeLayout cardEasterEntry;
    private TextView tvEntryTitle;
    private TextView tvEasterTitle;
    private ImageView ivEntryBgDefault;
    private ImageView ivEntrySuccess;
    private RelativeLayout playBar;
    private ImageView ivPlayBarCover;
    private TextView tvPlayBarName;
    private ImageView ivPlayToggle;
    private TextView btnPlayBarSet;
    private ImageView ivMineEntry;

    /**
     * The list instance handed to the RingtoneListAdapter constructor; loadRingtones clears and
     * refills this same object and then calls notifyDataSetChanged instead of assigning a new
     * list.
     */
    private final List<RingtoneBean> ringtones = new ArrayList<>();
    private RingtoneListAdapter adapter;
    /**
     * Created in onCreate and released and nulled in onDestroy; pausePlaybackOnly null-checks it,
     * while togglePlay and startPlay assume it exists.
     */
    private AudioPlayer audioPlayer;

    /** 当前选中（最近点击）列表项下标。 */
    private int currentIndex = -1;
    /** 是否已加载完成（可 start 续播）。 */
    private boolean prepared;
    /** 已加载到 player 的列表下标。 */
    private int loadedIndex = -1;
    /** 正在下载中的列表下标，防止重复下载。 */
    private int downloadingIndex = -1;
    /** 列表中插入的广告卡控制器（仅非会员时挂载）。 */
    private NativeAdCardController ringtoneAdController;

    /**
     * Views are built here through BaseFragment.setContentView, so everything that touches views
     * runs after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_ringtone);

        audioPlayer = new AudioPlayer();
        // initView must run before loadRingtones, because the load callback uses adapter,
        // cardEasterEntry, rvRingtone and playBar, all set up inside initView.
        initView();
        loadRingtones();
        updateEntryCardStates();
        // Registered last and paired with unregister in onDestroy; events arrive on the main
        // thread, so the handler can touch views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Destroying the ad controller and nulling it matches the check in onResume, which then
        // skips the VIP cleanup.
        if (ringtoneAdController != null) {
            ringtoneAdController.destroy();
            ringtoneAdController = null;
        }
        if (audioPlayer != null) {
            // After release the field is nulled so a later pausePlaybackOnly skips the player and
            // only resets the icon.
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGenerationEvent(RingtoneGenerationEvent event) {
        // The event's contents are not read; any generation event re-reads both sources' states
        // from the manager.
        updateEntryCardStates();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Generation state can change while another activity is on top, so the cards are refreshed
        // on every resume.
        updateEntryCardStates();
        handleVisibilityChange();
        // 成为会员后移除广告卡
        if (ringtoneAdController != null && AccountManager.isVip()) {
            // The adapter is told to drop the ad card and its binder before the controller is
            // destroyed, so it no longer binds views through it. Losing VIP does not bring the
            // card back, because initListView only runs from onCreate.
            adapter.setAdCardEnabled(false);
            adapter.setAdCardBinder(null);
            ringtoneAdController.destroy();
            ringtoneAdController = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide/show of the fragment inside a transaction comes through here rather than through
        // onPause/onResume, so it must pause on its own.
        handleVisibilityChange();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        handleVisibilityChange();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pauses; prepared and loadedIndex are kept, so the toggle button can resume the same
        // track later. Nothing restarts playback automatically on resume.
        pausePlaybackOnly();
    }

    private boolean isFragmentReallyVisible() {
        // Visibility needs all four conditions because onResume, onHiddenChanged and
        // setUserVisibleHint each report only part of it. Playback pauses as soon as any of them
        // fails.
        return isAdded() && !isHidden() && getUserVisibleHint() && isResumed();
    }

    /**
     * Returns early when not added because setUserVisibleHint can be called before the fragment is
     * attached. Each time the tab becomes fully visible the exposure event is sent again and an
     * empty list is fetched again, for example after an earlier fetch returned nothing. Any other
     * state pauses playback.
     */
    private void handleVisibilityChange() {
        if (!isAdded()) {
            return;
        }
        if (isFragmentReallyVisible()) {
            // 可见时上报曝光，列表为空则加载
            RingtoneAnalytics.tabExposed();
            if (ringtones.isEmpty()) {
                loadRingtones();
            }
        } else {
            pausePlaybackOnly();
        }
    }

    private void initView() {
        rvRingtone = findViewById(R.id.rv_ringtone);
        cardCreateEntry = findViewById(R.id.btn_ringtone_create_entry);
        cardEasterEntry = findViewById(R.id.btn_ringtone_easter_entry);
        tvEntryTitle = findViewById(R.id.tv_entry_title);
        tvEasterTitle = findViewById(R.id.tv_easter_title);
        ivEntryBgDefault = findViewById(R.id.iv_entry_bg_default);
        ivEntrySuccess = findViewById(R.id.iv_entry_illus_success);
        playBar = findViewById(R.id.play_bar_ringtone);
        ivPlayBarCover = findViewById(R.id.iv_play_bar_cover);
        tvPlayBarName = findViewById(R.id.tv_play_bar_name);
        ivPlayToggle = findViewById(R.id.iv_play_toggle);
        ivMineEntry = findViewById(R.id.iv_ringtone_mine_entry);
        // Opens the user's own page from the top-right entry.
        ivMineEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeMineActivity.startActivity(getActivity());
            }
        });

        initListView();
        initPlayBar();
    }

    private void initListView() {
        adapter = new RingtoneListAdapter(ringtones, new RingtoneListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RingtoneBean bean, int position) {
                // currentIndex is set before playCurrent because playCurrent reads the selection
                // from that field. The pause icon is shown at once and is reverted by a download
                // failure or by playback completing.
                currentIndex = position;
                showPlayBar(bean);
                setToggleIcon(true);
                playCurrent();
            }

            @Override
            public void onMoreClick(RingtoneBean bean, int position) {
                // Opens the detail dialog, whose actions route back to the same paywall-gated
                // handlers used by the list.
                showRingtoneDetail(bean);
            }

            @Override
            public void onSetRingtoneClick(RingtoneBean bean, int position) {
                handleSetRingtone(bean, "list");
            }
        });

        rvRingtone.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvRingtone.setAdapter(adapter);

        // 非会员：在列表中插入原生广告卡
        if (!AccountManager.isVip()) {
            adapter.setAdCardEnabled(true);
            ringtoneAdController = new NativeAdCardController(
                    getActivity(),
                    "ca-app-pub-0000000000000000/0000000000",
                    "801203", "铃声列表Native广告曝光",
                    "801204", "铃声列表Native广告点击",
                    "ringtone_list",
                    "801215", "铃声列表Native广告关闭");
            // Kept in a field so onResume and onDestroy can detach and destroy it.
            adapter.setAdCardBinder(ringtoneAdController);
        }

        // 「定制铃声」入口
        cardCreateEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCreateEntry();
            }
        });

        // 彩蛋入口
        cardEasterEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleEasterEggEntry();
            }
        });
    }

    /**
     * Routes by the CREATE source state: GENERATING reopens the generating page, FAIL_SHOWN
     * reports the fail page to the manager before opening the error page, and SUCCESS_SHOWN opens
     * the result page with the stored audio and cover URLs. Only other states reach the paywall
     * check.
     */
    private void handleCreateEntry() {
        RingtoneGenerationStateMachine.State createState = RingtoneGenerationManager.getInstance()
                .getState(RingtoneGenerationManager.Source.CREATE);
        if (createState == RingtoneGenerationStateMachine.State.GENERATING) {
            RingtoneGeneratingActivity.startActivity(getActivity());
            return;
        }
        if (createState == RingtoneGenerationStateMachine.State.FAIL_SHOWN) {
            RingtoneGenerationManager.getInstance().notifyFailPageShown(RingtoneGenerationManager.Source.CREATE);
            ErrorSimCallActivity.launchActivity(getActivity());
            return;
        }
        if (createState == RingtoneGenerationStateMachine.State.SUCCESS_SHOWN) {
            RingtoneResultActivity.startActivity(getActivity(),
                    RingtoneGenerationManager.getInstance().getResultAudioUrl(RingtoneGenerationManager.Source.CREATE),
                    RingtoneGenerationManager.getInstance().getResultCoverUrl(RingtoneGenerationManager.Source.CREATE),
                    RingtoneGenerationManager.Source.CREATE);
            return;
        }
        boolean isVip = AccountManager.isVip();
        boolean fakeWaitingOn = ConfigInfo.getInstance().getRingtoneFakeWaitingSwitch();
        // An ALLOW decision opens the creator with a null prompt; any other action logs the block
        // with source create_entry and opens the member page.
        if (RingtonePaywallDecision.decide(isVip, fakeWaitingOn,
                RingtonePaywallDecision.Trigger.CREATE_ENTRY) == RingtonePaywallDecision.Action.ALLOW) {
            CreateRingtoneActivity.startActivity(getActivity(), null, "create_entry");
        } else {
            RingtoneAnalytics.paywallBlocked("create_entry");
            MemberPageRouter.launchFromVipClick(getActivity(), "铃声");
        }
    }

    private void handleEasterEggEntry() {
        // An empty list returns before anything else, because the random pick below needs at least
        // one item (Random.nextInt(0) throws IllegalArgumentException); loadRingtones also
        // disables the card in that case.
        if (ringtones.isEmpty()) {
            return;
        }
        // The click is recorded before the activity check, so it is counted even if the fragment
        // is detached.
        RingtoneAnalytics.easterEntryClick();
        if (getActivity() == null) {
            return;
        }
        // Same state routing as the create card, but GENERATING opens the member variant of the
        // easter generating page.
        RingtoneGenerationStateMachine.State easterState = RingtoneGenerationManager.getInstance()
                .getState(RingtoneGenerationManager.Source.EASTER);
        if (easterState == RingtoneGenerationStateMachine.State.GENERATING) {
            EasterEggGeneratingActivity.startMember(getActivity());
            return;
        }
        if (easterState == RingtoneGenerationStateMachine.State.FAIL_SHOWN) {
            RingtoneGenerationManager.getInstance().notifyFailPageShown(RingtoneGenerationManager.Source.EASTER);
            ErrorSimCallActivity.launchActivity(getActivity());
            return;
        }
        if (easterState == RingtoneGenerationStateMachine.State.SUCCESS_SHOWN) {
            RingtoneResultActivity.startActivity(getActivity(),
                    RingtoneGenerationManager.getInstance().getResultAudioUrl(RingtoneGenerationManager.Source.EASTER),
                    RingtoneGenerationManager.getInstance().getResultCoverUrl(RingtoneGenerationManager.Source.EASTER),
                    RingtoneGenerationManager.Source.EASTER);
            return;
        }
        // Picks a random list item's prompt: with 5 ringtones nextInt(5) gives 0 to 4 and that
        // item's prompt is used.
        String randomPrompt = ringtones.get(new Random().nextInt(ringtones.size())).getPrompt();

        // VIP users submit the generation here and the generating page opens right away, without
        // waiting for the submit callback. Non-members submit nothing here; the chosen prompt is
        // passed to startNonMember instead.
        if (AccountManager.isVip()) {
            RingtoneGenerationManager.getInstance().submit(
                    randomPrompt,
                    RingtoneGenerationManager.Source.EASTER,
                    new RingtoneGenerationManager.SubmitCallback() {
                        @Override
                        public void onSubmitted() {
                            RingtoneAnalytics.easterSubmit();
                        }

                        @Override
                        public void onSubmitFailed() {
                        }
                    });
            EasterEggGeneratingActivity.startMember(getActivity());
        } else {
            EasterEggGeneratingActivity.startNonMember(getActivity(), randomPrompt);
        }
    }

    private void initPlayBar() {
        ivPlayToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });

        // 设为铃声
        btnPlayBarSet = findViewById(R.id.btn_play_bar_set);
        btnPlayBarSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentIndex is -1 before anything is selected, and a reload can leave it past
                // the end of a shorter list, so it is range-checked before use.
                if (currentIndex >= 0 && currentIndex <= ringtones.size() - 1) {
                    handleSetRingtone(ringtones.get(currentIndex), "play_bar");
                }
            }
        });

        ImageView ivPrev = findViewById(R.id.iv_play_prev);
        ImageView ivNext = findViewById(R.id.iv_play_next);
        // In right-to-left layouts the prev/next arrows are mirrored with scaleX -1 so each one
        // points the way its track switch goes on screen.
        int ringtoneLdir = getResources().getConfiguration().getLayoutDirection();
        if (ringtoneLdir == android.util.LayoutDirection.RTL) {
            ivPrev.setScaleX(-1f);
            ivNext.setScaleX(-1f);
        }
        ivPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTrack(-1);
            }
        });
        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTrack(1);
            }
        });

        // The bar, its cover and its name all open the detail dialog for the current item, through
        // the same bounds check in notifyDetailClick.
        playBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { notifyDetailClick(); }
        });
        ivPlayBarCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { notifyDetailClick(); }
        });
        tvPlayBarName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { notifyDetailClick(); }
        });
    }

    private void loadRingtones() {
        // The callback checks isAdded first because the fetch can finish after the fragment is
        // detached, when view updates are no longer wanted.
        RingtoneRepository.fetchRingtoneList(new RingtoneRepository.DataCallback<List<RingtoneBean>>() {
            @Override
            public void onResult(List<RingtoneBean> result) {
                if (!isAdded()) {
                    return;
                }
                ringtones.clear();
                // A null result is treated the same as an empty list.
                if (result != null) {
                    ringtones.addAll(result);
                }
                adapter.notifyDataSetChanged();
                // 有可用铃声才允许彩蛋去生成
                cardEasterEntry.setEnabled(!ringtones.isEmpty());
                // With no items the list and play bar are hidden and the method stops, leaving the
                // selection unchanged.
                if (ringtones.isEmpty()) {
                    rvRingtone.setVisibility(View.GONE);
                    playBar.setVisibility(View.GONE);
                    return;
                }
                rvRingtone.setVisibility(View.VISIBLE);
                // Only the first successful load selects item 0 and shows it with the play icon,
                // without starting playback; later reloads keep the current selection.
                if (currentIndex < 0) {
                    // 默认展示首条
                    currentIndex = 0;
                    showPlayBar(ringtones.get(0));
                    setToggleIcon(false);
                }
            }
        });
    }

    /**
     * Does nothing on an empty list, which also keeps the modulo below from dividing by zero.
     */
    private void switchTrack(int delta) {
        if (ringtones.isEmpty()) {
            return;
        }
        // Asks for an in-app review on every switch; whether it is shown is left to
        // InAppReviewManager.
        InAppReviewManager.maybeShowReview(getActivity(), InAppReviewManager.Scene.RINGTONE);
        // The old track is paused first so it doesn't keep playing while the new one downloads.
        pausePlaybackOnly();
        // Adding size keeps the dividend non-negative, since Java's % keeps the dividend's sign.
        // With 5 items: from 0 with delta -1, (0 - 1 + 5) % 5 = 4; from 4 with delta +1, (4 + 1 +
        // 5) % 5 = 0.
        currentIndex = (currentIndex + delta + ringtones.size()) % ringtones.size();
        showPlayBar(ringtones.get(currentIndex));
        setToggleIcon(true);
        playCurrent();
    }

    /**
     * Same paywall gate as the create entry but with the MAKE_SAME trigger, and the chosen item's
     * prompt is passed to the creator.
     */
    private void handleMakeSame(RingtoneBean bean) {
        boolean isVip = AccountManager.isVip();
        boolean fakeWaitingOn = ConfigInfo.getInstance().getRingtoneFakeWaitingSwitch();
        if (RingtonePaywallDecision.decide(isVip, fakeWaitingOn,
                RingtonePaywallDecision.Trigger.MAKE_SAME) == RingtonePaywallDecision.Action.ALLOW) {
            CreateRingtoneActivity.startActivity(getActivity(), bean.getPrompt(), "make_same");
        } else {
            RingtoneAnalytics.paywallBlocked("make_same");
            MemberPageRouter.launchFromVipClick(getActivity(), "铃声");
        }
    }

    /**
     * via only tags the click event on the allowed path; the blocked path always logs source
     * set_ringtone, whatever via was.
     */
    private void handleSetRingtone(RingtoneBean bean, String via) {
        boolean isVip = AccountManager.isVip();
        boolean fakeWaitingOn = ConfigInfo.getInstance().getRingtoneFakeWaitingSwitch();
        if (RingtonePaywallDecision.decide(isVip, fakeWaitingOn,
                RingtonePaywallDecision.Trigger.SET_RINGTONE) == RingtonePaywallDecision.Action.ALLOW) {
            RingtoneAnalytics.setRingtoneClick(via);
            SetRingtoneManager.setRingtone(getActivity(), bean.getId(), bean.getAudioUrl(),
                    new SetRingtoneManager.Callback() {
                        @Override
                        public void onResult(boolean success) {
                        }
                    });
        } else {
            RingtoneAnalytics.paywallBlocked("set_ringtone");
            MemberPageRouter.launchFromVipClick(getActivity(), "铃声");
        }
    }

    private void showRingtoneDetail(RingtoneBean bean) {
        if (getActivity() == null) {
            return;
        }
        // Make-same and set-ringtone go through the gated handlers; share and report are not
        // paywall-checked.
        new RingtoneDetailDialog(getActivity(), bean, new RingtoneDetailDialog.OnDetailActionListener() {
            @Override
            public void onMakeSame(RingtoneBean bean) {
                handleMakeSame(bean);
            }

            @Override
            public void onSetRingtone(RingtoneBean bean) {
                handleSetRingtone(bean, "detail");
            }

            @Override
            public void onShare(RingtoneBean bean) {
                RingtoneShareUtil.shareAudio(getActivity(), bean.getId(), bean.getAudioUrl(), "detail");
            }

            @Override
            public void onReport(RingtoneBean bean) {
                if (getActivity() != null) {
                    new RingtoneReportDialog(getActivity()).show();
                }
            }
        }).show();
    }

    private void notifyDetailClick() {
        if (currentIndex >= 0 && currentIndex <= ringtones.size() - 1) {
            showRingtoneDetail(ringtones.get(currentIndex));
        }
    }

    /**
     * Three cases: if the player is playing it pauses; if the current index is loaded and prepared
     * it resumes from the paused position; otherwise playCurrent loads from the start. For
     * example, after a track completes prepared is false, so the next tap replays it from the
     * beginning.
     */
    private void togglePlay() {
        if (currentIndex < 0 || currentIndex > ringtones.size() - 1) {
            return;
        }
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
            setToggleIcon(false);
        } else if (prepared && loadedIndex == currentIndex) {
            audioPlayer.start();
            setToggleIcon(true);
        } else {
            playCurrent();
        }
    }

    /** 下载（必要时）并播放当前下标的音频。 */
    private void playCurrent() {
        // Out-of-range selection, such as -1 before any load, is ignored.
        if (currentIndex < 0 || currentIndex > ringtones.size() - 1) {
            return;
        }
        // The index is captured so the download callback can check whether the user still has this
        // item selected.
        final int index = currentIndex;
        RingtoneBean bean = ringtones.get(index);
        // The cache path depends only on the item id, so a file downloaded once is replayed
        // without a network request.
        String filePath = AudioFileManager.getRingtoneDownloadFilePath(bean.getId());
        if (FileUtils.fileExists(filePath)) {
            startPlay(filePath, index);
            return;
        }

        // 本地无缓存，需下载
        pausePlaybackOnly();
        downloadAndPlay(bean, filePath, index);
    }

    /** 下载到缓存，完成后若仍选中则播放。 */
    private void downloadAndPlay(RingtoneBean bean, final String filePath, final int index) {
        // Repeat taps on the item already downloading are ignored; tapping a different item starts
        // another download and overwrites downloadingIndex.
        if (downloadingIndex == index) {
            return;
        }
        downloadingIndex = index;
        IxriLioDownloadTask task = new IxriLioDownloadTask(bean.getAudioUrl(), filePath);
        task.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String result) {
                downloadingIndex = -1;
                if (!isAdded()) {
                    return;
                }
                // The file is kept but played only if the selection hasn't moved. For example,
                // tapping item 2 and then item 3 before item 2 finishes leaves item 2 cached but
                // silent.
                if (currentIndex == index) {
                    startPlay(filePath, index);
                }
            }

            @Override
            public void onFailed(Exception e) {
                downloadingIndex = -1;
                // On failure the icon goes back to play and a toast is shown; the selection stays,
                // so the next tap retries through playCurrent.
                setToggleIcon(false);
                ToastUtil.show(R.string.ringtone_download_fail);
            }
        });
        TaskExecutor.getSingleThread().execute(task);
    }

    private void startPlay(String filePath, int index) {
        // prepared is cleared and loadedIndex set before play, so a toggle tap during loading goes
        // through playCurrent instead of calling start on a player that isn't ready.
        prepared = false;
        loadedIndex = index;
        // A new listener is set on every call. onStart marks the track resumable; onCompleted
        // clears that, so the next toggle replays from the start.
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                if (!isAdded()) {
                    return;
                }
                prepared = true;
                setToggleIcon(true);
            }

            @Override
            public void onCompleted(boolean finishNormally) {
                if (!isAdded()) {
                    return;
                }
                prepared = false;
                setToggleIcon(false);
            }
        });
        audioPlayer.play(filePath);
    }

    /**
     * Pauses without touching prepared or loadedIndex, so togglePlay can resume from the same
     * position. Exceptions from the player's state are swallowed, and the icon is reset to play
     * even when nothing was playing.
     */
    private void pausePlaybackOnly() {
        if (audioPlayer != null) {
            try {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                }
            } catch (Exception ignored) {
                // ignore
            }
        }
        setToggleIcon(false);
    }

    private void showPlayBar(RingtoneBean bean) {
        playBar.setVisibility(View.VISIBLE);
        tvPlayBarName.setText(bean.getName());
        // A null or empty cover URL clears the image, so the previous item's cover doesn't stay on
        // the bar.
        if (bean.getCoverUrl() != null && !bean.getCoverUrl().isEmpty()) {
            Glide.with(this)
                    .load(bean.getCoverUrl())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(ivPlayBarCover);
        } else {
            ivPlayBarCover.setImageDrawable(null);
        }
    }

    private void setToggleIcon(boolean playing) {
        // The pause icon is shown while playing and the play icon while stopped.
        ivPlayToggle.setImageResource(playing ? R.drawable.ic_ringtone_pause : R.drawable.ic_ringtone_play);
    }

    private void updateEntryCardStates() {
        // Guards against calls before initView has set the views.
        if (cardCreateEntry == null) {
            return;
        }

        RingtoneGenerationManager manager = RingtoneGenerationManager.getInstance();
        RingtoneGenerationStateMachine.State createState = manager.getState(RingtoneGenerationManager.Source.CREATE);

        // SUCCESS_SHOWN switches the card to its success background, illustration and title color.
        // GENERATING and FAIL_SHOWN both show the generating title; a failure is only revealed
        // when the card is tapped, which routes to the error page.
        if (createState == RingtoneGenerationStateMachine.State.SUCCESS_SHOWN) {
            cardCreateEntry.setBackgroundResource(R.drawable.bg_ringtone_entry_card_success);
            ivEntryBgDefault.setVisibility(View.GONE);
            ivEntrySuccess.setVisibility(View.VISIBLE);
            tvEntryTitle.setText(R.string.ringtone_create_success);
            tvEntryTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.ringtone_entry_title_success));
        } else {
            cardCreateEntry.setBackgroundResource(R.drawable.bg_ringtone_entry_card);
            ivEntryBgDefault.setVisibility(View.VISIBLE);
            ivEntrySuccess.setVisibility(View.GONE);
            if (createState == RingtoneGenerationStateMachine.State.GENERATING
                    || createState == RingtoneGenerationStateMachine.State.FAIL_SHOWN) {
                tvEntryTitle.setText(R.string.ringtone_create_generating);
            } else {
                tvEntryTitle.setText(R.string.ringtone_custom_entry);
            }
            tvEntryTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.ringtone_entry_title));
        }

        RingtoneGenerationStateMachine.State easterState = manager.getState(RingtoneGenerationManager.Source.EASTER);
        updateEasterEntryTitle(easterState);
    }

    private void updateEasterEntryTitle(RingtoneGenerationStateMachine.State state) {
        // Same title mapping as the create card, but the easter card only changes its text, not
        // its background or images.
        if (state == RingtoneGenerationStateMachine.State.SUCCESS_SHOWN) {
            tvEasterTitle.setText(R.string.ringtone_create_success);
        } else if (state == RingtoneGenerationStateMachine.State.GENERATING
                || state == RingtoneGenerationStateMachine.State.FAIL_SHOWN) {
            tvEasterTitle.setText(R.string.ringtone_create_generating);
        } else {
            tvEasterTitle.setText(R.string.ringtone_easter_title);
        }
    }

}
