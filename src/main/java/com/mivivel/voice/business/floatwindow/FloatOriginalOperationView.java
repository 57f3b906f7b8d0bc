/*
 * Floating-window control panel that inflates one layout, wires its buttons and text views to
 * itself, and moves its overlay window as the user drags. onClick switches between the
 * start-record, recording, play and stop-play layouts and forwards each action to the
 * OperationListener; until that listener is set, clicks change nothing. Rows of the voice list
 * either play a voice by url and id or, for anchor rows, open a paged detail list. In that list an
 * IxmeLinDetailPresenter fills a FloatIxriLioDetailAdapter on the first request and on each
 * load-more. Dragging uses windowManager together with layoutParams.
 */
package com.mivivel.voice.business.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.TimeFormatUtils;
import com.mivivel.voice.widget.button.RoundCornerButton;

import account.AccountStore;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailPresenter;
import util.ResourceUtils;
import voice.mine.MineVoiceList;
import voice.mine.VoiceEntry;

import java.util.ArrayList;


public class FloatOriginalOperationView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    // 整个view
    public View rootView;
    // 原始的浮窗操控界面
    public RelativeLayout floatOriginLayout;
    // 浮窗选择声音界面
    public RelativeLayout windowListLayout;
    // 浮窗选择声音界面下的没有文件
    public RelativeLayout noFileLayout;
    // 原始操作界面开始录音布局
    public RelativeLayout startRecordLayout;
    // 原始操作界面正在录音布局
    public RelativeLayout stopRecordLayout;
    // 原始操作界面播放录音布局
    public RelativeLayout playRecordLayout;
    // 原始操作界面停止播放布局
    public RelativeLayout stopPlayLayout;
    // 原始操作界面返回文字
    public TextView backText;
    // 原始操作界面关闭文字
    public TextView closeText;
    // 原始操作界面显示文字
    public TextView expandText;
    // 原始操作界面声音标题文字
    public TextView voiceTitleText;
    // 原始操作界面人声效果文字
    public TextView effectChangeText;
    // 原始操作界面环境音效文字
    public TextView backgroundEffectText;
    // 原始操作界面播放标题文字
    public TextView playTitleText;
    // 原始操作界面返回iconView
    public ImageView backIcon;
    // 原始操作界面显示iconView
    public ImageView expandIcon;
    // 原始操作界面录音时间
    public TextView voiceTimeText;
    // 实时变声按钮布局
    public RelativeLayout realTimeLayout;
    // 实时变声按钮
    public TextView realTimeButtonText;
    // 原始操作界面正在录音的声波gif
    public ImageView stopSoundWaveIcon;
    // 原始操作界面正在播放的声波gif
    public ImageView stopPlaySoundWaveIcon;

    // 我的收藏
    public TextView favoriteText;

    // 我的声音
    public TextView mineVoiceText;
    // 标题按钮
    public RoundCornerButton headlineButton;
    // ListView
    public ListView voiceListView;
    // 监听器
    public OperationListener listener;
    // 触控相关
    public float deltaX;
    public float deltaY;
    /**
     * Latest raw screen coordinates, written on ACTION_MOVE just before moveWindow reads them.
     */
    public float rawX;
    public float rawY;
    public float downX;
    public float downY;
    public float upX;
    public float upY;
    /**
     * Drag baseline in raw screen coordinates, set on ACTION_DOWN and advanced by moveWindow after
     * each applied step.
     */
    public float downRawX;
    public float downRawY;
    // 移动窗口相关
    public WindowManager windowManager;
    /**
     * Read and changed by moveWindow, then passed back to windowManager.
     */
    public WindowManager.LayoutParams layoutParams;

    /**
     * Static, so all instances share them; this class only resets both to zero when the panel is
     * expanded or closed.
     */
    public static int expandCounterA;
    public static int expandCounterB;

    // 声音列表数据
    public ArrayList<FloatListItem> voiceItems = new ArrayList<>();
    public ArrayList<FloatListItem> tempVoiceItems = new ArrayList<>();

    public LRecyclerView detailList;
    public LRecyclerViewAdapter detailAdapter;
    /**
     * Replaced by a new instance each time showAnchorDetail opens an anchor; loadMoreCallback and
     * refreshData read it, so they rely on an anchor having been opened first.
     */
    public IxmeLinDetailPresenter pageLoader;

    /**
     * While true, onTouch consumes every event before any drag handling, so the window stays where
     * it is.
     */
    public boolean touchLocked = false;
    /**
     * Set true when the back text returns to the record start state, and false when playback of
     * the recording is requested.
     */
    public boolean showingMain = false;

    public ArrayList<IxmeLinAnchorItem> anchorItems;
    public IxmeLinAnchorItem currentAnchor;
    public FloatIxriLioDetailAdapter voiceListDataSource;
    public MineVoiceList mineVoiceList;

    /**
     * Size of the detail list after the previous page load; an unchanged size after the next load
     * means the last page was empty. The back icon resets it to 0.
     */
    public int loadedCount = 0;

    /**
     * Asks the loader for the next page and, once it arrives, rebinds the whole accumulated list
     * rather than appending only the new items.
     */
    public OnLoadMoreListener loadMoreCallback = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            pageLoader.nextPage(() -> {
                onPageLoaded();
            });
        }

        private void onPageLoaded() {
            voiceListDataSource.setData(pageLoader.getList());

            // Ends the list's load-more state, passing the loader's page size.
            detailList.refreshComplete(pageLoader.getPageSize());

            // Example: 20 items before the load and still 20 after it means the page added
            // nothing, so the footer switches to the no-more hint; 20 then 40 keeps load-more
            // enabled.
            if (loadedCount == pageLoader.getList().size()) {
                detailList.setNoMore(true);
            }

            loadedCount = pageLoader.getList().size();
        }
    };

    // 我的声音列表点击
    public AdapterView.OnItemClickListener mineVoiceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The event is logged before the listener check, so it is recorded even when no
            // listener is set.
            AnalyticsUtils.logEvent("2009006", "悬浮窗我的声音播放语音");
            if (listener != null) {
                // The adapter's item is cast to VoiceEntry, so the list this listener is attached
                // to must hold VoiceEntry items; mineVoiceList turns the entry into a file path
                // for playback.
                VoiceEntry entry = (VoiceEntry) parent.getAdapter().getItem(position);
                listener.playVoicePath(mineVoiceList.getVoicePath(entry));
            }
        }
    };

    // 声音列表点击
    public AdapterView.OnItemClickListener voiceItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listener == null) {
                return;
            }
            // Anchor rows open the paged detail list inside this panel; any other row is played
            // directly by its url and id.
            FloatListItem item = (FloatListItem) parent.getAdapter().getItem(position);
            if (item.isAnchor) {
                showAnchorDetail(item, item.isOrder);
            } else {
                listener.playVoiceById(item.url, item.id);
            }
        }
    };

    /**
     * Rebinds the detail adapter to the loader's current list; used as the completion callback of
     * the first page request.
     */
    private void refreshData() {
        voiceListDataSource.setData(pageLoader.getList());
    }

    /**
     * Each constructor builds and wires the panel through initViews.
     */
    public FloatOriginalOperationView(Context context) {
        super(context);
        initViews(context);
    }

    public FloatOriginalOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FloatOriginalOperationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates the panel layout without a parent, looks up its child views, and registers this
     * view as the click handler for the buttons and texts. The inflated layout is added under this
     * view only as the last step.
     */
    public final void initViews(Context context) {
        rootView = View.inflate(context, R.layout.view_float_original_operation, null);
        rootView.setClickable(true);
        rootView.setOnTouchListener(this::onTouch);
        // Used by moveWindow to move this view's overlay window.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        floatOriginLayout = rootView.findViewById(R.id.rl_float_origin);
        windowListLayout = rootView.findViewById(R.id.rl_float_window_list);
        noFileLayout = rootView.findViewById(R.id.rl_float_window_no_file);
        playRecordLayout = rootView.findViewById(R.id.rl_float_play_record);
        startRecordLayout = rootView.findViewById(R.id.rl_float_start_record);
        stopRecordLayout = rootView.findViewById(R.id.rl_float_stop_record);
        stopPlayLayout = rootView.findViewById(R.id.rl_float_stop_play);
        backText = rootView.findViewById(R.id.tv_float_back);
        closeText = rootView.findViewById(R.id.tv_float_close);
        expandText = rootView.findViewById(R.id.tv_float_expand);
        voiceTimeText = rootView.findViewById(R.id.tv_float_voice_time);
        favoriteText = rootView.findViewById(R.id.tv_float_favorite);
        mineVoiceText = rootView.findViewById(R.id.tv_float_mine_voice);
        voiceTitleText = rootView.findViewById(R.id.tv_float_voice_title);
        effectChangeText = rootView.findViewById(R.id.tv_float_effect_change);
        backgroundEffectText = rootView.findViewById(R.id.tv_float_background_effect_change);
        playTitleText = rootView.findViewById(R.id.tv_float_play_title);
        realTimeLayout = rootView.findViewById(R.id.rl_real_time_button_layout);
        realTimeButtonText = rootView.findViewById(R.id.tv_real_time_button);
        backIcon = rootView.findViewById(R.id.iv_float_back);
        expandIcon = rootView.findViewById(R.id.iv_float_expand);
        stopSoundWaveIcon = rootView.findViewById(R.id.iv_float_stop_sound_wave);
        stopPlaySoundWaveIcon = rootView.findViewById(R.id.iv_float_stop_play_sound_wave);
        headlineButton = rootView.findViewById(R.id.rcb_float_window_headline);
        voiceListView = rootView.findViewById(R.id.lv_float_window);

        detailList = rootView.findViewById(R.id.lrv_float_detail);
        // The three hints are the footer texts for loading, for no more items and for a network
        // error.
        detailList.setFooterViewHint(ResourceUtils.getString(R.string.loading_tips),
                ResourceUtils.getString(R.string.no_more_tips), ResourceUtils.getString(R.string.net_error_tips));

        rootView.setOnTouchListener(this);
        startRecordLayout.setOnClickListener(this);
        stopRecordLayout.setOnClickListener(this);
        playRecordLayout.setOnClickListener(this);
        stopPlayLayout.setOnClickListener(this);
        expandIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        backText.setOnClickListener(this);
        closeText.setOnClickListener(this);
        expandText.setOnClickListener(this);
        favoriteText.setOnClickListener(this);
        realTimeButtonText.setOnClickListener(this);
        mineVoiceText.setOnClickListener(this);
        effectChangeText.setOnClickListener(this);
        backgroundEffectText.setOnClickListener(this);
        // The real-time button is shown only to VIP accounts or in audit mode, and this is decided
        // here, when the panel is inflated.
        realTimeLayout.setVisibility((AccountStore.isVip() || ConfigInfo.getInstance().isAuditMode()) ? View.VISIBLE : View.GONE);
        // Both wave icons load the same drawable through Glide with the application context, so
        // the request is not bound to this view's own context.
        Glide.with(MainApplication.getApp().getApplicationContext()).load(R.drawable.play_sound_wave).placeholder(R.drawable.play_sound_wave).into(stopSoundWaveIcon);
        Glide.with(MainApplication.getApp().getApplicationContext()).load(R.drawable.play_sound_wave).placeholder(R.drawable.play_sound_wave).into(stopPlaySoundWaveIcon);
        addView(rootView);
    }

    /**
     * Swaps stop-play for play-record only while stop-play is visible; otherwise it changes
     * nothing, so it can be called after any stop.
     */
    public void showPlayRecordLayout() {
        if (stopPlayLayout.getVisibility() == View.VISIBLE) {
            stopPlayLayout.setVisibility(View.GONE);
            playRecordLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the voice list and shows the paged detail list for the anchor whose id matches
     * item.id. Each call builds a new presenter, data adapter and wrapper adapter, so paging
     * starts again from the first page.
     */
    public void showAnchorDetail(FloatListItem item, boolean popUp) {
        voiceListView.setVisibility(View.GONE);
        detailList.setVisibility(View.VISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        detailList.setLayoutManager(layoutManager);

        detailList.setPullRefreshEnabled(false);

        detailList.setOnLoadMoreListener(loadMoreCallback);

        // anchorItems must be set before this runs. When no id matches, currentAnchor keeps its
        // earlier value.
        for(IxmeLinAnchorItem anchorItem : anchorItems) {
            if (anchorItem.id== item.id) {
                currentAnchor = anchorItem;
                break;
            }
        }

        pageLoader = new IxmeLinDetailPresenter(getContext(), currentAnchor);

        voiceListDataSource = new FloatIxriLioDetailAdapter(getContext());

        // The first page is requested here; its callback writes only into voiceListDataSource,
        // which was created on the line above.
        pageLoader.request(() -> {
            refreshData();
        });

        detailAdapter = new LRecyclerViewAdapter(voiceListDataSource);
        detailAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // A tapped detail item is played by url and id through the same listener call that
                // plain voice rows use.
                IxmeLinDetailItem detailItem = voiceListDataSource.getItem(position);
                listener.playVoiceById(detailItem.url, detailItem.id);
            }
        });

        detailList.setAdapter(detailAdapter);
    }

    /**
     * 移动窗口
     */
    public final void moveWindow() {
        // The baseline advances by the applied whole pixels after each update, so every move event
        // adds only its own increment. Example: down at x 100, move to 130 gives +30; a later move
        // to 140 gives +10. layoutParams must be assigned by the owner before the first drag. Only
        // the whole-pixel part is applied, so 10 + 2.7 gives 12 and the 0.7 carries to the next
        // move.
        deltaX = rawX - downRawX;
        deltaY = rawY - downRawY;

        layoutParams.x += (int) deltaX;
        layoutParams.y += (int) deltaY;
        // updateViewLayout needs this view to be attached to windowManager already, otherwise the
        // platform throws.
        windowManager.updateViewLayout(this, layoutParams);

        downRawX += (int) deltaX;
        downRawY += (int) deltaY;
    }

    /**
     * Dispatches clicks by view id. With no listener set, it returns before any layout changes.
     */
    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_float_back:
                // Leaving a detail list resets the paging state, so the next anchor starts
                // counting from zero and can load more again.
                loadedCount = 0;

                detailList.setNoMore(false);

                // Back goes up one level: from the detail list to the voice list, or from the
                // voice list panel to the main panel with only start-record shown. Playback is
                // stopped in both cases.
                if (detailList.getVisibility() == View.VISIBLE) {
                    voiceListView.setVisibility(View.VISIBLE);
                    detailList.setVisibility(View.GONE);
                } else {
                    floatOriginLayout.setVisibility(View.VISIBLE);
                    windowListLayout.setVisibility(View.GONE);
                    stopRecordLayout.setVisibility(View.GONE);
                    playRecordLayout.setVisibility(View.GONE);
                    stopPlayLayout.setVisibility(View.GONE);
                    startRecordLayout.setVisibility(View.VISIBLE);
                }

                listener.stopPlay();
                break;
            case R.id.tv_float_back:
                // A running playback is stopped first. The panel then returns to the record start
                // state, where favorite, mine-voice and close are shown again and the effect
                // buttons are hidden.
                if (stopPlayLayout.getVisibility() == View.VISIBLE) {
                    stopPlayLayout.setVisibility(View.GONE);
                    listener.stopPlay();
                    showPlayRecordLayout();
                }
                showingMain = true;
                backText.setVisibility(View.GONE);
                playRecordLayout.setVisibility(View.GONE);
                stopRecordLayout.setVisibility(View.GONE);
                effectChangeText.setVisibility(View.GONE);
                backgroundEffectText.setVisibility(View.GONE);
                startRecordLayout.setVisibility(View.VISIBLE);
                favoriteText.setVisibility(View.VISIBLE);
                mineVoiceText.setVisibility(View.VISIBLE);
                closeText.setVisibility(View.VISIBLE);
                listener.back();
                break;
            case R.id.iv_float_expand:
            case R.id.tv_float_expand:
                AnalyticsUtils.logEvent("2009001", "显示小悬浮窗次数");
                listener.expand();
                // Expanding and closing both reset the two shared static counters.
                expandCounterA = 0;
                expandCounterB = 0;
                break;
            case R.id.rl_float_start_record:
                AnalyticsUtils.logEvent("2009003", "悬浮窗点击录音");
                // Of the four record and play layouts, only the recording layout stays visible.
                startRecordLayout.setVisibility(View.GONE);
                playRecordLayout.setVisibility(View.GONE);
                stopPlayLayout.setVisibility(View.GONE);
                stopRecordLayout.setVisibility(View.VISIBLE);
                listener.startRecord();
                break;
            case R.id.rl_float_stop_record:
                // Stopping a recording moves to the play step: play-record, the effect buttons and
                // back are shown, while favorite, mine-voice and close are hidden, all before the
                // listener is told.
                stopRecordLayout.setVisibility(View.GONE);
                playRecordLayout.setVisibility(View.VISIBLE);
                startRecordLayout.setVisibility(View.GONE);
                stopPlayLayout.setVisibility(View.GONE);
                favoriteText.setVisibility(View.GONE);
                mineVoiceText.setVisibility(View.GONE);
                effectChangeText.setVisibility(View.VISIBLE);
                backgroundEffectText.setVisibility(View.VISIBLE);
                closeText.setVisibility(View.GONE);
                backText.setVisibility(View.VISIBLE);
                listener.stopRecord();
                break;
            case R.id.rl_float_play_record:
                // Clears showingMain before asking the listener to play the recording; the layouts
                // are left as they are.
                showingMain = false;
                listener.playRecord();
                break;
            case R.id.rl_float_stop_play:
                listener.stopPlay();
                showPlayRecordLayout();
                break;
            case R.id.tv_float_close:
                AnalyticsUtils.logEvent("2009010", "悬浮窗点击退出按钮");
                listener.close();
                expandCounterA = 0;
                expandCounterB = 0;
                break;
            case R.id.tv_float_effect_change:
                AnalyticsUtils.logEvent("2009004", "悬浮窗点击切换音效");
                listener.changeEffect();
                break;
            case R.id.tv_float_favorite:
                AnalyticsUtils.logEvent("2009007", "悬浮窗点击我的收藏按钮");
                listener.showFavorite();
                break;
            case R.id.tv_float_mine_voice:
                AnalyticsUtils.logEvent("2009005", "悬浮窗点击我的声音按钮");
                listener.showMineVoice();
                break;
            case R.id.tv_real_time_button:
                listener.realTimeButtonClick();
                break;
            case R.id.tv_float_background_effect_change:
                AnalyticsUtils.logEvent("2009009","悬浮窗点击切换背景音效次数");
                listener.changeBackgroundEffect();
            default:
                break;
        }
    }

    /**
     * Records the drag start on down and moves the window on each move. It returns false for
     * these, so the view's own touch handling still runs, and it consumes every event while
     * touchLocked is set.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (touchLocked) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                return false;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY();
                moveWindow();
                return false;
            case MotionEvent.ACTION_UP:
                if (Math.abs(upX - downX) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && Math.abs(upY - downY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // 视为点击，不做处理
                }
            default:
                return false;
        }
    }

    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the elapsed recording time in seconds, formatted by TimeFormatUtils.
     */
    public void setTimer(int sec) {
        // Example: 75 becomes whatever formatDuration returns for 75 seconds.
        voiceTimeText.setText(TimeFormatUtils.formatDuration(sec));
    }

    /**
     * Callbacks through which the panel forwards each user action.
     */
    public interface OperationListener {

        // 关闭浮窗
        void close();

        // 显示小悬浮窗
        void expand();

        // 返回
        void back();

        // 开始录音
        void startRecord();

        // 播放
        void playRecord();

        // 停止播放
        void stopPlay();

        // 停止录音
        void stopRecord();

        // 切换音效
        void changeEffect();

        // 按路径播放声音
        void playVoicePath(String path);

        /**
         * Called when the background effect button is tapped.
         */
        void changeBackgroundEffect();

        // 按id播放声音
        void playVoiceById(String url, int id);

        // 打开我的声音页面
        void showMineVoice();

        // 实时变声
        void realTimeButtonClick();

        /**
         * Called when the favorite button is tapped.
         */
        void showFavorite();
    }
}
