/*
 * Shows a vertically paged feed of audio jokes, one per page, and plays each page's recording
 * through a single ExoPlayer that loads media through a disk cache. Jokes come from local storage
 * or, when that is empty, from a network request. jokeList holds the full set, while
 * filteredJokeList holds the ordered list handed to the banner adapter. Selecting a page starts
 * its audio, the end of a clip advances to the next page, and a 50 ms main-thread loop mirrors the
 * playback position onto a seek bar that also seeks. Non-VIP users get at most three jokes, and
 * selecting position 2 or later shows a sale overlay; VIP users can reorder the feed with a filter
 * popup. Lifecycle and visibility callbacks pause or resume the shared player.
 */
package com.mivivel.voice.business.joke.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.dialog.PayEnterDialogActivity;
import com.mivivel.voice.business.joke.JokeAnalytics;
import com.mivivel.voice.business.joke.activity.CreateJokeActivity;
import com.mivivel.voice.business.joke.bean.JokeBean;
import com.mivivel.voice.business.joke.bean.JokeTagBean;
import com.mivivel.voice.business.joke.model.CategoryFilterModel;
import com.mivivel.voice.business.joke.util.CacheManager;
import com.mivivel.voice.business.joke.util.JokeUtils;
import com.mivivel.voice.business.joke.view.CategoryFilterPopup;
import com.mivivel.voice.business.joke.view.JokeReportDialog;
import com.mivivel.voice.business.solnevia.utils.SolneViaSpUtils;
import com.mivivel.voice.business.message.AiMessageSquareSpUtils;
import com.mivivel.voice.business.message.LetterCircleDrawable;
import com.mivivel.voice.business.message.MessageSquareActivity;
import com.mivivel.voice.business.message.MessageUnreadEvent;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.listener.OnPageChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import per.goweii.anylayer.Layer;

@UnstableApi
public class JokeBrowseFragment extends BaseFragment {

    /**
     * Vertical banner whose inner ViewPager2 shows one page per joke in filteredJokeList.
     */
    private Banner vpJoke;
    /**
     * Single player shared by every page; playCurrentJokeAudio swaps its media item on each
     * selection. It is nulled in onDestroy, which is why the helpers check for null.
     */
    private ExoPlayer exoPlayer;
    private Cache cache;
    /**
     * Full joke set as loaded. Filtering only reads it, and handleJokeCreateData is the only code
     * shown that inserts into it.
     */
    private List<JokeBean> jokeList = new ArrayList<>();
    /**
     * Last selected banner position, reused by handleVisibilityChange to reload that joke when the
     * player is not ready.
     */
    private int jokeIndex;
    private CategoryFilterPopup filterPopup;
    private JokeBrowseAdapter jokeAdapter;
    private ImageView ivMenu;
    private SeekBar currentSeekBar;
    /**
     * Only cleared in onDestroy; progressHandler below drives the seek bar loop separately.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    private View messageEntry;
    private View messageRedDot;
    /**
     * Self-rescheduling loop: each run copies the player position to the seek bar and reposts
     * itself 50 ms later. It keeps running until removeCallbacks stops it, which happens while the
     * user drags and in onDestroy.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateSeekBarProgress();
            // 每50ms更新一次进度，实现平滑动画
            progressHandler.postDelayed(this, 50);
        }
    };

    private List<JokeTagBean> jokeTagList;
    /**
     * Ordered list the banner actually shows. Several methods replace this reference instead of
     * mutating it, so the banner or adapter is given the new list with setDatas after each
     * rebuild.
     */
    private List<JokeBean> filteredJokeList = new ArrayList<>(); // 筛选后的列表

    /**
     * Builds the filter popup, which is only created once tag data exists. Confirming reorders the
     * feed around the joke being viewed. Dismissing resumes audio that the menu click paused, and
     * the VIP link opens the payment screen.
     */
    private void initFilterPopup() {
        filterPopup = new CategoryFilterPopup(getActivity(), new CategoryFilterPopup.OnFilterConfirmListener() {
            @Override
            public void onConfirm() {
                // Banner items are treated as one ahead of list indices, so item 1 is list index
                // 0. If a user-created joke was prepended ahead of the current joke, item 2 is
                // chosen to land on the current one: for [U, A, ...] the banner opens on item 2,
                // which is list index 1, joke A.
                filterJokeList(true);
                int firstPosition = 1;
                if (!filteredJokeList.isEmpty() && filteredJokeList.get(0).getCreateTime() > 0) {
                    firstPosition = 2;
                }
                // Two user-created jokes at the head occur, for example, when the current joke was
                // itself user-created: it was added as the current entry and then prepended again
                // by the loop. The first copy is dropped and item 1 is used.
                if (filteredJokeList.size() > 1 && filteredJokeList.get(0).getCreateTime() > 0 && filteredJokeList.get(1).getCreateTime() > 0) {
                    filteredJokeList.remove(0);
                    firstPosition = 1;
                }
                // 更新ViewPager数据
                jokeAdapter.setDatas(filteredJokeList);

                // 滑动到第一位
                vpJoke.setCurrentItem(firstPosition, false);
                // 自动播放第一条笑话
                playCurrentJokeAudio(firstPosition - 1);
                // Reported after the list is rebuilt and playback has started.
                JokeAnalytics.filterConfirmClick();
            }

            @Override
            public void onDismiss() {
                // Runs whether or not a filter was confirmed, so closing the popup always resumes
                // paused audio.
                if (!exoPlayer.isPlaying()) {
                    playAudio();
                }
            }

            @Override
            public void onGotoVipPage() {
                PayEnterDialogActivity.startPayEnterDialogActivity(getActivity());
            }

            @Override
            public void onReset() {

            }
        });
    }

    /**
     * Rebuilds filteredJokeList from jokeList by reordering, not removing. User-created jokes
     * (createTime > 0) come first, then the current joke when isConfirm is true, then matching
     * jokes, then every non-matching joke. A filter type with nothing specifically checked matches
     * every joke.
     */
    private void filterJokeList(boolean isConfirm) {
        JokeBean currentJoke = null;
        if (isConfirm) {
            // 获取当前页
            int currentPosition = vpJoke.getCurrentItem();
            // Maps the banner item back to a list index: item 1 is index 0, and item 0 is clamped
            // to index 0. A position past the list end leaves currentJoke null.
            if (!filteredJokeList.isEmpty() && currentPosition <= filteredJokeList.size()) {
                currentJoke = filteredJokeList.get(Math.max(currentPosition - 1, 0));
            }
        }
        // Cleared only after the current joke has been read, because that joke is taken from this
        // same list.
        filteredJokeList.clear();
        if (currentJoke != null) {
            filteredJokeList.add(currentJoke);
        }

        // 检查各个类型是否有选中项
        boolean hasCountryFilter = CategoryFilterModel.getInstance().hasSpecificOptionChecked(CategoryFilterModel.CategoryType.COUNTRY);
        boolean hasLanguageFilter = CategoryFilterModel.getInstance().hasSpecificOptionChecked(CategoryFilterModel.CategoryType.LANGUAGE);
        boolean hasCategoryFilter = CategoryFilterModel.getInstance().hasSpecificOptionChecked(CategoryFilterModel.CategoryType.INTEREST);

        // 获取已选中的筛选项
        List<CategoryFilterModel.FilterOption> selectedCountries = CategoryFilterModel.getInstance().getOptions(CategoryFilterModel.CategoryType.COUNTRY);
        List<CategoryFilterModel.FilterOption> selectedLanguages = CategoryFilterModel.getInstance().getOptions(CategoryFilterModel.CategoryType.LANGUAGE);

        List<CategoryFilterModel.FilterOption> selectedCategories = CategoryFilterModel.getInstance().getOptions(CategoryFilterModel.CategoryType.INTEREST);

        List<JokeBean> userRecentlyCreatedData = new ArrayList<>();
        // 筛选逻辑
        for (JokeBean joke : jokeList) {
            if (joke.getCreateTime() > 0) {
                // Each user-created joke is inserted at index 0, ahead of the current joke, so
                // several of them end up in the reverse of their jokeList order.
                filteredJokeList.add(0, joke);
                continue;
            }
            // The current joke is already at the head, so it is skipped by id. This check runs
            // after the createTime test, so a user-created current joke is still added a second
            // time, and onConfirm collapses that pair.
            if (currentJoke != null && currentJoke.getId() == joke.getId()) {
                continue;
            }
            boolean matchCountry = true;
            if (hasCountryFilter) {
                matchCountry = false;
                for (CategoryFilterModel.FilterOption country : selectedCountries) {
                    // Country codes compare case-insensitively, and only options that are still
                    // checked count.
                    if (country.isChecked() && joke.getCountryCode().equalsIgnoreCase(country.getCode())) {
                        matchCountry = true;
                        break;
                    }
                }
            }

            boolean matchLanguage = true;
            if (hasLanguageFilter) {
                matchLanguage = false;
                for (CategoryFilterModel.FilterOption language : selectedLanguages) {
                    if (language.isChecked() && joke.getLanguageCode().equalsIgnoreCase(language.getCode())) {
                        matchLanguage = true;
                        break;
                    }
                }
            }

            boolean matchCategory = true;
            if (hasCategoryFilter) {
                matchCategory = false;
                for (CategoryFilterModel.FilterOption category : selectedCategories) {
                    // The numeric tag id is compared as text with the option code, e.g. tag id 7
                    // matches code "7".
                    if (category.isChecked() && String.valueOf(joke.getSoundJokesTagId()).equalsIgnoreCase(category.getCode())) {
                        matchCategory = true;
                        break;
                    }
                }
            }

            // 只有当所有条件都满足时才添加到筛选列表
            if (matchCountry && matchLanguage && matchCategory) {
                filteredJokeList.add(joke);
            } else {
                // Non-matching jokes are set aside here and appended after all matches.
                userRecentlyCreatedData.add(joke);
            }
        }

        // 如果筛选结果为空，显示全部
        if (filteredJokeList.isEmpty()) {
            filteredJokeList = new ArrayList<>(jokeList);
        } else {
            filteredJokeList.addAll(userRecentlyCreatedData);
        }
    }

    /**
     * 获取当前选中的页View
     */
    private View getCurrentPageView() {
        RecyclerView.ViewHolder viewHolder = null;
        try {
            // ViewPager2 keeps its RecyclerView as its first child, so the holder at the current
            // item is the visible page. Any exception here, such as a failed cast or a null, falls
            // through to the adapter's own holder.
            RecyclerView recyclerView = (RecyclerView) vpJoke.getViewPager2().getChildAt(0);
            viewHolder = recyclerView.findViewHolderForAdapterPosition(vpJoke.getCurrentItem());
        } catch (Exception e) {

        }
        // Falls back to the holder the banner adapter reports. The result is null when no page is
        // bound yet, and every caller checks for that.
        if (viewHolder == null) {
            viewHolder = vpJoke.getAdapter().getViewHolder();
        }
        if (viewHolder == null) {
            return null;
        }
        return viewHolder.itemView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.fragment_joke_browse);
        // Order matters here. Views must exist before initView, the seek bar before initPlayer,
        // and the player before initJokeData, whose setData can select a page and start playback.
        initView();
        initPlayer();
        initJokeData();
        initListener();
        // The isRegistered check avoids EventBus's error on registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView() {

        ivMenu = findViewById(R.id.iv_menu);

        vpJoke = findViewById(R.id.vp_joke);
        currentSeekBar = findViewById(R.id.seek_bar_audio);
        messageEntry = findViewById(R.id.msg_entry);
        messageRedDot = findViewById(R.id.msg_red_dot);

        // The adapter starts with the same list object as filteredJokeList. Later reassignments of
        // that field do not reach the adapter, so setDatas is called after each rebuild.
        jokeAdapter = new JokeBrowseAdapter(filteredJokeList);

        // The second argument turns on the banner's loop mode. Auto-advance is off, and pages
        // scroll vertically.
        vpJoke.addBannerLifecycleObserver(this)//添加生命周期观察者
                .setAdapter(jokeAdapter, true)
                .isAutoLoop(false)
                .setOrientation(Banner.VERTICAL);
        vpJoke.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Non-VIP feeds hold at most three jokes. Positions 2 and up show the sale overlay
                // instead of playing, e.g. swiping to the third joke pauses audio and shows the
                // offer.
                if (!AccountManager.isVip() && position >= 2){
                    showJokeFlashSaleDialog();
                    return;
                }
                JokeAnalytics.playJoke();
                // Remembered so handleVisibilityChange can reload this joke later.
                jokeIndex = position;
                playCurrentJokeAudio(position);
                currentSeekBar.setVisibility(View.VISIBLE);
                // 重置进度条
                currentSeekBar.setProgress(0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 1 and 2 are ViewPager2's dragging and settling states. The seek bar stays hidden
                // until the page comes to rest.
                if (state == 1 || state == 2) {
                    currentSeekBar.setVisibility(View.GONE);
                } else {
                    currentSeekBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Wires the seek bar to the player and starts the progress loop. It then builds the player so
     * that media is read through CacheManager's cache, falling back to DefaultDataSource, which
     * serves both network URLs and local file URIs.
     */
    private void initPlayer() {
        // 拖动进度条联动exoPlayer播放
        // seek bar的拖动监听器：
        currentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 仅用户手动拖动时才联动播放
                if (fromUser) {
                    // Progress is read as thousandths of the duration: progress 250 on an 8000 ms
                    // clip seeks to 2000 ms. While the duration is unknown (not positive), no seek
                    // happens.
                    long duration = exoPlayer.getDuration();
                    if (duration > 0) {
                        long targetTime = (long) (progress / 1000f * duration);
                        exoPlayer.seekTo(targetTime);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the progress loop so it does not pull the thumb back during the drag, and
                // pauses playback while seeking.
                progressHandler.removeCallbacks(progressRunnable);
                exoPlayer.pause();
                View currentPageView = getCurrentPageView();
                if (currentPageView == null) return;
                ImageView ivPlayBtn = currentPageView.findViewById(R.id.iv_play_btn);
                ivPlayBtn.setVisibility(View.GONE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 继续平滑更新
                progressHandler.post(progressRunnable);
                // Restarts the loop and playback after the seek; onIsPlayingChanged then hides the
                // play button.
                playAudio();
            }
        });
        // 初始化进度条状态
        updateSeekBarState();
        // 启动进度条更新Handler
        progressHandler.post(progressRunnable);
        // 初始化缓存
        Cache cache = CacheManager.getInstance();
        // 创建带缓存的数据源工厂
        CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(new DefaultDataSource.Factory(getContext()));
        // 创建ExoPlayer实例
        // 配置缓冲参数
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        5000,  // 最小缓冲时间 5秒
                        50000, // 最大缓冲时间 50秒
                        1000,  // 开始播放所需的缓冲时间 1秒
                        5000   // 重缓冲后所需的缓冲时间 5秒
                )
                .build();
        // 应用缓冲配置和媒体源工厂到ExoPlayer
        exoPlayer = new ExoPlayer.Builder(getContext())
                .setMediaSourceFactory(new DefaultMediaSourceFactory(cacheDataSourceFactory))
                .setLoadControl(loadControl)
                .build();

        // Keeps the current page's play button in sync with the player: shown while paused, hidden
        // while playing.
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                View currentPageView = getCurrentPageView();
                if (currentPageView == null) {
                    return;
                }
                ImageView ivPlayBtn = currentPageView.findViewById(R.id.iv_play_btn);
                ivPlayBtn.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // The end of a clip advances the banner, and the resulting onPageSelected plays
                // the next joke.
                if (playbackState == Player.STATE_ENDED) {
                    // 播放结束后自动播放下一条
                    playNextJoke();
                }
            }
        });
    }

    /**
     * Loads jokes and tag data, preferring local storage. It requests from the server only when
     * the stored list is null or empty.
     */
    private void initJokeData() {
        // 优先读取本地缓存，没有时请求数据
        List<JokeBean> cacheList = SolneViaSpUtils.getJokeListData();
        jokeList = cacheList;
        if (jokeList == null || jokeList.isEmpty()) {
            Map<String, Object> map = new HashMap<>();
            map.put("lid", 0);
            // On success, the "list" array inside the response data is parsed into beans.
            NetWork.requestWithToken(NetWork.JOKE_LIST, JSON.toJSONString(map), new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem baseItem) {
                    if (baseItem != null && !TextUtils.isEmpty(baseItem.getData())) {
                        JSONObject json = JSON.parseObject(baseItem.getData());
                        jokeList = JSON.parseArray(json.getString("list"), JokeBean.class);
                    }
                    if (jokeList != null && !jokeList.isEmpty()) {
                        // Only a freshly fetched list is shuffled and stored, so later launches
                        // reuse that order from storage.
                        Collections.shuffle(jokeList);
                        JokeUtils.initJokeData(jokeList);

                        SolneViaSpUtils.saveJokeListData(jokeList);

                        // Works on a copy, so truncation and reordering for display never touch
                        // jokeList.
                        filteredJokeList = new ArrayList<>(jokeList);
                        JokeUtils.updateJokeLikeData(filteredJokeList);
                        setData();
                    }
                }

                // On failure nothing is set, and the feed stays empty.
                @Override
                public void onFailed(Exception e) {
                }
            });
        } else {
            // The stored-data path builds the same copy and goes straight to setData.
            filteredJokeList = new ArrayList<>(jokeList);
            JokeUtils.updateJokeLikeData(filteredJokeList);
            setData();
        }

        List<JokeTagBean> tagBeanList = SolneViaSpUtils.getJokeTagData();
        jokeTagList = tagBeanList;
        if (jokeTagList == null || jokeTagList.isEmpty()) {
            // The menu stays hidden until tags arrive, because filterPopup is created only then
            // and the menu click opens it.
            ivMenu.setVisibility(View.GONE);
            NetWork.requestWithToken(NetWork.JOKE_LIST_TAG, "", new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem baseItem) {
                    if (baseItem != null && !TextUtils.isEmpty(baseItem.getData())) {
                        JSONObject json = JSON.parseObject(baseItem.getData());
                        jokeTagList = JSON.parseArray(json.getString("list"), JokeTagBean.class);
                    }
                    if (jokeTagList != null && !jokeTagList.isEmpty()) {
                        SolneViaSpUtils.saveJokeTagData(jokeTagList);
                        initFilterPopup();
                        ivMenu.setVisibility(View.VISIBLE);
                    } else {
                        ivMenu.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    // 请求失败时隐藏筛选入口
                    ivMenu.setVisibility(View.GONE);
                }
            });
        } else {
            // Tags were already stored, so the popup is built immediately and the menu keeps its
            // layout visibility.
            initFilterPopup();
        }
    }

    /**
     * Back and close both finish the host activity. The menu pauses audio before opening the
     * filter popup.
     */
    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });

        ivMenu.setOnClickListener(v -> {
            pauseAudio();
            filterPopup.show();
            JokeAnalytics.filterMenuClick();
        });
        // 默认初始隐藏
        if (messageEntry != null) {
            messageEntry.setVisibility(View.GONE);
        }

        // Opens the same payment screen as the popup's VIP link.
        findViewById(R.id.get_premium_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayEnterDialogActivity.startPayEnterDialogActivity(getActivity());
            }
        });
    }

    /**
     * 将用户新创建的笑话放到列表开头
     */
    public void handleJokeCreateData() {
        // Puts the joke the user just created, read from storage, at the head of jokeList. A
        // previous user-created joke at the head is replaced. The stored value is then cleared so
        // the joke is inserted only once.
        if (jokeList == null || filteredJokeList == null) {
            return;
        }
        JokeBean jokeShowData = SolneViaSpUtils.getMyJokeShowData();
        if (jokeShowData == null) {
            return;
        }
        if (!jokeList.isEmpty() && jokeList.get(0).getCreateTime() > 0) {
            jokeList.remove(0);
        }
        jokeList.add(0, jokeShowData);
        SolneViaSpUtils.clearMyJokeShowData();
        // In setData this copy is rebuilt right away by filterJokeList.
        filteredJokeList = new ArrayList<>(jokeList);
    }

    private void setData() {
        // 非会员只展示前3条
        if (!AccountManager.isVip()) {
            // A subList view of the copy; e.g. 10 jokes become indices 0 to 2, while a 2-joke list
            // stays at 2.
            filteredJokeList = filteredJokeList.subList(0, Math.min(3, filteredJokeList.size()));
        } else {
            // VIP path: insert the newly created joke, then apply the saved filter choices with no
            // current joke to keep.
            handleJokeCreateData();
            // 应用筛选
            filterJokeList(false);
        }
        vpJoke.setDatas(filteredJokeList);
    }

    private void showJokeFlashSaleDialog() {
        // The overlay stays up until handleVisibilityChange sees a VIP user.
        findViewById(R.id.flash_sale_view).setVisibility(View.VISIBLE);
        pauseAudio();
    }

    /**
     * True only when the fragment is attached, not hidden, marked visible to the user and resumed.
     * Playback starts only under these conditions.
     */
    private boolean isFragmentReallyVisible() {
        return isAdded() && // Fragment attached to Activity
                !isHidden() &&
                getUserVisibleHint() && // Fragment is visible
                isResumed(); // Fragment is resumed
    }

    /**
     * Central play/pause decision, called from onResume, onHiddenChanged, setUserVisibleHint and
     * onStop.
     */
    private void handleVisibilityChange() {
        if (isFragmentReallyVisible()) {
            View flashSaleView = findViewById(R.id.flash_sale_view);
            if (flashSaleView != null) {
                if (AccountManager.isVip()) {
                    flashSaleView.setVisibility(View.GONE);
                } else {
                    // A non-VIP user with the sale overlay showing gets no playback.
                    if (flashSaleView.getVisibility() == View.VISIBLE) {
                        // flash sale view is visible, return
                        return;
                    }
                }
            }
            // A ready player just resumes. Otherwise the last selected joke is loaded again, e.g.
            // when the first selection came before the fragment was visible and
            // playCurrentJokeAudio returned early.
            if (exoPlayer != null && exoPlayer.getPlaybackState() == Player.STATE_READY) {
                playAudio();
            } else if( exoPlayer != null){
                playCurrentJokeAudio(jokeIndex);
            }
        } else {
            // 如果Fragment对用户不可见，暂停播放
            if (exoPlayer != null && exoPlayer.isPlaying()) {
                pauseAudio();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handleVisibilityChange();
        updateMessageRedDot();
    }

    /**
     * Delivered on the main thread, so the red dot can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageUnreadEvent(MessageUnreadEvent event) {
        updateMessageRedDot();
    }

    private void updateMessageRedDot() {
        if (messageRedDot == null) {
            return;
        }
        // Reads the unread flag from storage each time instead of keeping it in a field.
        messageRedDot.setVisibility(AiMessageSquareSpUtils.hasUnreadMessage() ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        handleVisibilityChange();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        handleVisibilityChange();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs only while MainApplication counts at least one activity. By then isResumed is
        // false, so handleVisibilityChange pauses playback.
        if (MainApplication.getInstance().getActivityCount() > 0) {
            handleVisibilityChange();
        }
    }

    private void playCurrentJokeAudio(int position) {
        // Drops requests while the fragment is not visible; jokeIndex lets handleVisibilityChange
        // retry later.
        if (!isFragmentReallyVisible()) {
            return;
        }
        // Out-of-range positions, including any position on an empty list, are ignored.
        if (position >= 0 && position < filteredJokeList.size()) {
            JokeBean joke = filteredJokeList.get(position);
            MediaItem mediaItem;

            // 区分用户创建的和API返回的笑话
            if (joke.getCreateTime() > 0) {
                // 用户创建的笑话使用本地文件路径
                mediaItem = MediaItem.fromUri(Uri.fromFile(new File(joke.getSoundUrl())));
            } else {
                // API返回的笑话使用网络URL
                mediaItem = MediaItem.fromUri(joke.getSoundUrl());
            }

            // setMediaItem replaces the previous joke's item, and prepare must run before the new
            // one can play.
            exoPlayer.setMediaItem(mediaItem);
            exoPlayer.prepare();
            playAudio();
        }
    }

    private void playNextJoke() {
        int currentItem = vpJoke.getCurrentItem();
        // Wraps to item 0 after the last item; e.g. with 5 items, item 4 goes to 0. The page
        // change then starts playback.
        int nextItem = (currentItem + 1) % vpJoke.getItemCount();
        vpJoke.setCurrentItem(nextItem);
    }

    /**
     * 播放音频
     */
    private void playAudio() {
        if (exoPlayer == null) {
            return;
        }
        exoPlayer.play();
        // Both play and pause leave the seek bar shown, undoing the hide applied during page
        // scrolling.
        currentSeekBar.setVisibility(View.VISIBLE);
    }

    /**
     * 暂停音频
     */
    private void pauseAudio() {
        if (exoPlayer == null) {
            return;
        }
        exoPlayer.pause();
        currentSeekBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops audio when the view goes away; the player itself lives until onDestroy.
        if (exoPlayer.isPlaying()) {
            exoPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exoPlayer != null) {
            // Frees the player. Nulling it makes the null-checked helpers skip their work
            // afterwards.
            exoPlayer.release();
            exoPlayer = null;
        }
        // Removes pending work on both handlers so nothing runs after destruction.
        handler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacks(progressRunnable);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void updateSeekBarState() {
        // Enables and shows the seek bar only when the player is READY. Otherwise the bar is
        // disabled and fully transparent.
        if (currentSeekBar != null && exoPlayer != null) {
            // 根据播放状态决定进度条是否可用
            boolean isReady = exoPlayer.getPlaybackState() == Player.STATE_READY;
            currentSeekBar.setEnabled(isReady);
            currentSeekBar.setAlpha(isReady ? 1.0f : 0.0f); // 透明度为0完全隐藏
        }
    }

    /**
     * 更新进度条进度
     */
    private void updateSeekBarProgress() {
        // E.g. position 3000 ms of a 12000 ms clip gives progress 250. The update is skipped while
        // the duration is unknown.
        if (currentSeekBar != null && exoPlayer != null) {
            long duration = exoPlayer.getDuration();
            long currentPosition = exoPlayer.getCurrentPosition();
            if (duration > 0) {
                // 使用浮点数计算提高精度，支持50ms的平滑更新
                int progress = (int) (currentPosition * 1000f / duration);
                currentSeekBar.setProgress(progress);
            }

        }
    }

    /**
     * Binds each joke to a page and routes its buttons to the fragment's shared player and to
     * storage helpers.
     */
    public class JokeBrowseAdapter extends BannerAdapter<JokeBean, JokeBrowseAdapter.JokeViewHolder> {
        public JokeBrowseAdapter(List<JokeBean> beanList) {
            super(beanList);
        }

        @Override
        public JokeViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_joke_browse, parent, false);
            return new JokeViewHolder(view);
        }

        @Override
        public void onBindView(JokeViewHolder holder, JokeBean joke, int position, int pageSize) {
            holder.tvJokeText.setText(joke.getSoundContext());
            // 加载背景图
            Glide.with(holder.itemView.getContext())
                    .load(TextUtils.isEmpty(joke.getImgUrl()) ? joke.getSoundJokesBgId() : joke.getImgUrl())
                    .into(holder.ivBg);
            // The avatar is a letter circle drawn from the user name, not a loaded image.
            LetterCircleDrawable letterDrawable = new LetterCircleDrawable();
            letterDrawable.setLetter(joke.getUserName());
            holder.ivAvatar.setImageDrawable(letterDrawable);
            holder.tvName.setText(joke.getUserName());
            JokeUtils.setNationImage(holder.ivNation, joke.getCountryCode());
            holder.tvTag.setText(joke.getTag());
            holder.tvLikeCount.setText(JokeUtils.formatLikeCount(joke.getUserLike()));
            updateLikeIcon(holder.ivLike, joke.isLiked());
            // The play button starts hidden on every bind. onIsPlayingChanged and the tap handler
            // show it while paused.
            holder.ivPlayBtn.setVisibility(View.GONE);

            // 播放/暂停按钮点击
            holder.ivBg.setOnClickListener(v -> {
                // Tapping the background toggles the shared player, whatever joke it holds, and
                // updates this page's play button.
                if (exoPlayer.isPlaying()) {
                    exoPlayer.pause();
                    holder.ivPlayBtn.setVisibility(View.VISIBLE);
                } else {
                    exoPlayer.play();
                    holder.ivPlayBtn.setVisibility(View.GONE);
                }
            });

            // 爱心按钮点击
            holder.ivLike.setOnClickListener(v -> {
                // Likes are toggled locally: the stored like data is added or removed and the
                // count moves by one, e.g. a liked joke at 41 becomes 40 after an unlike. The bean
                // is updated too, so a rebind shows the same state.
                boolean liked = joke.isLiked();
                long count = joke.getUserLike();
                if (liked) {
                    SolneViaSpUtils.removeJokeLikeData(joke);
                    count -= 1;
                } else {
                    SolneViaSpUtils.addJokeLikeData(joke);
                    count += 1;
                }
                joke.setLiked(!liked);
                updateLikeIcon(holder.ivLike, !liked);
                joke.setUserLike(count);
                holder.tvLikeCount.setText(JokeUtils.formatLikeCount(count));
            });

            // 举报按钮点击
            holder.llReport.setOnClickListener(v -> {
                // 控制音乐暂停
                if (exoPlayer.isPlaying()) {
                    pauseAudio();
                }
                // Pauses only if audio is playing. When the dialog is dismissed, playback resumes
                // unless it is already playing.
                Layer dialog = new JokeReportDialog(getFragment().getActivity());
                dialog.onDismissListener(new Layer.OnDismissListener() {
                    @Override
                    public void onDismissing(Layer layer) {
                    }

                    @Override
                    public void onDismissed(Layer layer) {
                        if (!exoPlayer.isPlaying()) {
                            playAudio();
                        }
                    }
                });
                dialog.show();
            });

            // 创建按钮点击
            holder.llCreate.setOnClickListener(v -> {
                // 控制音乐暂停
                if (exoPlayer != null) {
                    // Pauses before leaving for the create screen.
                    pauseAudio();
                }
                getFragment().startActivity(new Intent(holder.itemView.getContext(), CreateJokeActivity.class));
                JokeAnalytics.createEntryClick();
            });
            holder.llMessage.setOnClickListener(v -> {
                // 跳转到消息广场
                if (exoPlayer != null) {
                    pauseAudio();
                }
                // Pauses first, then opens the message screen from the page's own context.
                MessageSquareActivity.startActivity(holder.itemView.getContext());
            });
        }

        /**
         * Chooses the like or cancel-like icon from the liked flag.
         */
        private void updateLikeIcon(ImageView ivLike, boolean liked) {
            if (liked) {
                ivLike.setImageResource(R.drawable.joke_like_icon);
            } else {
                ivLike.setImageResource(R.drawable.joke_cancel_like_icon);
            }
        }

        /**
         * Gives the inner adapter's listeners the outer fragment, for its activity and
         * startActivity.
         */
        private JokeBrowseFragment getFragment() {
            return JokeBrowseFragment.this;
        }

        /**
         * Looks up each page's views once per holder, so every bind reuses them.
         */
        public class JokeViewHolder extends RecyclerView.ViewHolder {
            // 对应 item_joke_browse.xml 中的控件
            ImageView ivBg;
            ImageView ivPlayBtn;
            TextView tvJokeText;
            ImageView ivAvatar;
            TextView tvName;
            ImageView ivNation;
            TextView tvTag;
            View llReport;
            View llCreate;
            ImageView ivLike;
            TextView tvLikeCount;
            View llMessage;

            public JokeViewHolder(View itemView) {
                super(itemView);
                ivBg = itemView.findViewById(R.id.iv_bg);
                ivPlayBtn = itemView.findViewById(R.id.iv_play_btn);
                tvJokeText = itemView.findViewById(R.id.tv_joke_text);
                ivLike = itemView.findViewById(R.id.iv_like);
                tvLikeCount = itemView.findViewById(R.id.tv_like_count);
                ivAvatar = itemView.findViewById(R.id.iv_avatar);
                tvName = itemView.findViewById(R.id.tv_name);
                ivNation = itemView.findViewById(R.id.iv_nation);
                tvTag = itemView.findViewById(R.id.tv_tag);
                llReport = itemView.findViewById(R.id.ll_report);
                llCreate = itemView.findViewById(R.id.ll_create);
                llMessage = itemView.findViewById(R.id.ll_message);
            }
        }
    }
}
