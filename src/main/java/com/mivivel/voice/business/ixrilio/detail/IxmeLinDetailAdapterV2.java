/*
 * Drives a RecyclerView of voice items on a detail page, with ad-card rows optionally placed
 * between them at positions chosen by IxmeLinDetailAdSlotLayout. Adapter positions are turned into
 * dataList indexes before any item is read, and nowPlayPosition always holds a dataList index. The
 * play button checks VIP status, then either plays a local file or downloads it first; the
 * AudioPlayer listener sets the item's isPlay flag and refreshes the list. The send button opens a
 * share dialog; an empty package name starts a countdown dialog that later plays the file on a
 * second player. releasePlayer should be called when the host goes away, so pending delayed
 * playback is dropped and both players are released.
 */
package com.mivivel.voice.business.ixrilio.detail;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.recyclerview.RecyclerViewHolder;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.ad.banner.NativeAdCardItemView;
import com.mivivel.voice.business.ad.listads.AdCardBinder;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.dialog.SendShareDialog;
import dialog.WillPlayDialog;
import com.mivivel.voice.business.mine.minevoice.Icon;
import com.mivivel.voice.business.ixrilio.IxriLioDownloadTask;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import task.TaskExecutor;
import com.mivivel.voice.utils.AnalysisReportUtil;
import com.mivivel.voice.utils.DateUtil;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.PreferencesUtil;
import com.mivivel.voice.utils.TalkingDataSdkAnalyticsUtils;
import com.mivivel.voice.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Two AudioPlayer fields exist: audioPlayer plays list items and player plays delayed items. Each
 * start path stops the other player first, so only one of them sounds at a time.
 */
public class IxmeLinDetailAdapterV2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; TYPE_AD_CARD appears only while adCardEnabled is
     * true.
     */
    private static final int TYPE_VOICE = 0;
    private static final int TYPE_AD_CARD = 1;

    /** Binds ad cards into their slots; null = no ad card is bound. */
    private AdCardBinder adCardBinder;

    /**
     * Whether the slotted ad layout is active. While off, adapter positions map 1:1
     * to {@link #dataList}.
     */
    private boolean adCardEnabled = false;

    /**
     * setDataList clears and refills this same instance, so a reference obtained from getDataList
     * stays current across updates.
     */
    protected List<IxmeLinDetailItem> dataList = new ArrayList<>();

    private LayoutInflater inflater;
    private List<Icon> iconlist = null;
    private IconIxriLioAdapter adapternew;
    /**
     * Serial of the item toggled by updateExpandableStatus; -1 means no item is toggled.
     */
    private int showSendSerial = -1;
    // 列表中语音的播放器
    private AudioPlayer audioPlayer;
    // 正在播放的语音包的position 如果是-1代表没有播放
    private int nowPlayPosition = -1;
    private Context context;
    /**
     * Holds only the most recently posted runnable; releasePlayer removes every callback on
     * delayHandler, not just this one.
     */
    private Runnable playRunnable;
    /**
     * new Handler() binds to the constructing thread's Looper, so the adapter has to be created on
     * a thread that has one, such as the main thread.
     */
    private Handler delayHandler;

    // 延迟播放使用的播放器
    private AudioPlayer player;

    /**
     * May be null; every call on it in this adapter is guarded by a null check.
     */
    private onDetailButtonClickListener listener;

    /**
     * setPlayerListener creates audioPlayer here, so it is non-null until releasePlayer runs.
     */
    public IxmeLinDetailAdapterV2(Context context, List<Icon> iconlist) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.iconlist = iconlist;
        setPlayerListener();

        delayHandler = new Handler();
    }

    /**
     * The preference is read in seconds before the dialog opens. Nothing is posted until onOk
     * fires.
     */
    private void showPlayDelayDialog(final String audioFilePath) {
        final int delayTime = PreferencesUtil.getPlayDelayDuration();
        WillPlayDialog willPlayDialog = new WillPlayDialog(context);
        willPlayDialog.setListener(new WillPlayDialog.ClickListener() {
            @Override
            public void onOk() {
                playRunnable = new Runnable(){
                    public void run() {
                        // 执行播放
                        startAudioPlayback(audioFilePath);
                    }
                };
                // 延迟设定的秒数后执行播放
                delayHandler.postDelayed(playRunnable, delayTime * 1000);
            }
        });
        willPlayDialog.show();
    }

    /**
     * A self-made item's url is used directly as a local path, and nothing happens if that file is
     * missing. Other items use the download path for their id and are downloaded on the thread
     * pool first when absent. A null item is ignored.
     */
    private void doShare(String packageName, IxmeLinDetailItem item) {
        if (item != null) {
            String voiceFilePath = AudioFileManager.getDownloadFilePath(item.id);
            String tempUrl = item.url;
            // 自制铃声
            if (item.isSelfMade) {
                if (!TextUtils.isEmpty(tempUrl) && FileUtils.fileExists(tempUrl)) {
                    ShareOption(packageName, tempUrl, item);
                }
            } else {
                if (!FileUtils.fileExists(voiceFilePath)) {
                    TaskStatus downloadTask = new IxriLioDownloadTask(tempUrl, voiceFilePath);
                    downloadTask.setCallback(new TaskCallback<String>() {
                        @Override
                        public void onSuccess(String aLong) {
                            ShareOption(packageName, voiceFilePath, item);
                        }

                        @Override
                        public void onFailed(Exception exception) {
                            ToastUtil.show("下载失败，请稍后重试");
                        }
                    });
                    TaskExecutor.getThreadPool().execute(downloadTask);
                } else {
                    ShareOption(packageName, voiceFilePath, item);
                }
            }
        }
    }

    /**
     * A null or empty package name means "play" rather than "share": it opens the delayed-play
     * dialog for the file. Otherwise the package name and item go to the listener.
     */
    private void ShareOption(String packageName, String voiceFilePath, IxmeLinDetailItem item){
        if(TextUtils.isEmpty(packageName)){
            showPlayDelayDialog(voiceFilePath);
        }else{
            if (listener != null) {
                listener.onShareClick(packageName, item);
            }
        }
    }

    public List<IxmeLinDetailItem> getDataList() {
        return dataList;
    }

    /**
     * The item at nowPlayPosition is read from the current list before the new one is copied. If
     * the new list is too short to hold it, nowPlayPosition is reset.
     */
    public void setDataList(List<IxmeLinDetailItem> list) {

        // 记录之前点击要播放的语音包
        IxmeLinDetailItem item = null;
        // Must be read before clear(), because after addAll the index points into the new list.
        if (nowPlayPosition != -1) {
            item = dataList.get(nowPlayPosition);
        }
        dataList.clear();
        dataList.addAll(list);

        // Resets isPlay on every new item and clears showSendSerial, so only the restored item
        // below can keep a playing flag.
        initPlayState();

        // The old item object replaces the new one at the same index and keeps its own isPlay. For
        // example, if index 4 is playing and the new list has 10 items, index 4 is swapped; if the
        // new list has 3 items, nowPlayPosition becomes -1.
        if (item != null && nowPlayPosition < dataList.size()) {
            getDataList().remove(nowPlayPosition);
            getDataList().add(nowPlayPosition, item);
        } else {
            nowPlayPosition = -1;
        }

        notifyDataSetChanged();
    }

    public IxmeLinDetailItem getItem(int position) {
        return dataList.get(position);
    }

    /**
     * Formats with Locale.UK, so the digits don't change with the device locale.
     */
    private String getTime(int timelength) {
        return String.format(Locale.UK, StringUtils.getString(R.string.voice_package_play_time), DateUtil.formatSecondsToHMS(timelength));
    }

    private void initPlayState() {
        showSendSerial = -1;

        if (dataList != null) {
            for (IxmeLinDetailItem item : dataList) {
                item.isPlay = false;
            }
        }
    }

    public void setListener(onDetailButtonClickListener _listener) {
        this.listener = _listener;
    }

    /**
     * Of the three onShareClick overloads, only onShareClick(String, IxmeLinDetailItem) is called
     * from this adapter.
     */
    public interface onDetailButtonClickListener {
        void onPlayPaywallClick();

        void onFavoriteClick(IxmeLinDetailItem item, int adpPosition);

        void onShareClick(IxmeLinDetailItem item, int adpPosition);

        void onShareClick(String url);

        void onSendClick(IxmeLinDetailItem item);

        void onSendClick();

        void deleteAPP(int adpPosition);

        void onShareClick(String url, IxmeLinDetailItem item);

        void toShowLoading(boolean isShow);
    }

    @Override
    public int getItemCount() {
        // With the slot layout off this is just the item count; for example, 10 items give 10
        // rows.
        return dataList.size() + slotCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Ad slots get their own holder. Voice rows use getLayoutId(), so a subclass that changes
        // the layout must keep the view ids that bindView looks up.
        if (viewType == TYPE_AD_CARD) {
            return new AdCardViewHolder(
                    inflater.inflate(R.layout.item_ringtone_ad_card, parent, false));
        }
        View view = inflater.inflate(getLayoutId(), parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_AD_CARD) {
            // Without a binder the ad row stays as inflated. The slot index comes from the adapter
            // position, not from a dataList index.
            if (adCardBinder != null) {
                adCardBinder.onBindAdCard(
                        holder.itemView,
                        ((AdCardViewHolder) holder).adCard,
                        IxmeLinDetailAdSlotLayout.slotIndexFor(position));
            }
            return;
        }
        // Passes the raw adapter position; bindView maps it to a dataList index itself.
        bindView((RecyclerViewHolder) holder, position);
    }

    /** Slots occupied by ad cards at the current size; 0 while the layout is off. */
    private int slotCount() {
        return adCardEnabled ? IxmeLinDetailAdSlotLayout.slotCount(dataList.size()) : 0;
    }

    /** Maps an adapter position back to its index in {@link #dataList}. */
    private int voiceIndexFor(int position) {
        return adCardEnabled ? IxmeLinDetailAdSlotLayout.voiceIndexFor(position, dataList.size()) : position;
    }

    @Override
    public int getItemViewType(int position) {
        // The slot layout is consulted only while enabled; otherwise every row is a voice row.
        if (adCardEnabled && IxmeLinDetailAdSlotLayout.isAdSlot(position, dataList.size())) {
            return TYPE_AD_CARD;
        }
        return TYPE_VOICE;
    }

    public void setAdCardBinder(AdCardBinder binder) {
        this.adCardBinder = binder;
    }

    /**
     * Turns slotted ads on or off; the list is rebuilt when the state changes.
     */
    public void setAdCardEnabled(boolean enabled) {
        // The early return skips a full rebind when the state doesn't change.
        if (adCardEnabled == enabled) return;
        adCardEnabled = enabled;
        notifyDataSetChanged();
    }

    public static class AdCardViewHolder extends RecyclerView.ViewHolder {
        final NativeAdCardItemView adCard;

        public AdCardViewHolder(View itemView) {
            super(itemView);
            adCard = itemView.findViewById(R.id.native_ad_card);
        }
    }

    public int getLayoutId() {
        return R.layout.item_package_voice;
    }

    public void bindView(RecyclerViewHolder holder, final int realPosition) {
        // position is a dataList index, and every click listener below captures this value from
        // bind time.
        final int position = voiceIndexFor(realPosition);
        final IxmeLinDetailItem item = getItem(position);

        holder.setText(R.id.tv_package_voice_title, item.title);

        updateFavoriteStatus(holder, item);
        updatePlayButtonStatus(holder, item);

        holder.setText(R.id.tv_package_voice_duration, getTime(item.playTime));

        // A new LinearLayoutManager and IconIxriLioAdapter are built on each bind, all sharing
        // iconlist. adapternew keeps only the latest one.
        RecyclerView rc = (RecyclerView) holder.getView(R.id.recycler_view);

        LinearLayoutManager linearman =new LinearLayoutManager(MainApplication.getInstance().getBaseContext());
        linearman.setOrientation(LinearLayoutManager.HORIZONTAL);
        rc.setLayoutManager(linearman);

        adapternew=new IconIxriLioAdapter(iconlist);
        adapternew.setListener(listener);
        rc.setAdapter(adapternew);

        holder.setOnClickListener(R.id.ib_play, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-VIP users get the paywall callback, and no play state changes.
                if(!AccountManager.isVip()){
                    if (listener != null) {
                        listener.onPlayPaywallClick();
                    }
                    return;
                }
                // 重置正在播放的状态
                if (nowPlayPosition != -1 && nowPlayPosition != position) {
                    if (getItem(nowPlayPosition).isPlay) {
                        getItem(nowPlayPosition).isPlay = false;
                    }
                }
                nowPlayPosition = position;
                onPlay(position);
            }
        });

        holder.setOnClickListener(R.id.ib_favorite, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped and this row redrawn locally before the listener hears about
                // it.
                item.isFavorite = !item.isFavorite;
                updateFavoriteStatus(holder, item);
                if (listener != null) {
                    listener.onFavoriteClick(item, position);
                }
            }
        });

        holder.setOnClickListener(R.id.ib_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtil.getVoicePageckUnlockFinishCount();
                // Same VIP gate as the play button.
                if(!AccountManager.isVip()){
                    if (listener != null) {
                        listener.onPlayPaywallClick();
                    }
                    return;
                }

                // The share dialog opens only when a listener is set, but updateExpandableStatus
                // below runs either way and refreshes the whole list.
                if (listener != null) {
                    TalkingDataSdkAnalyticsUtils.TalkingDate("102008","点击语音分享","用户在语音包详情页点击单条语音分享按钮");

                    showShareDialog(item);
                }
                // 修改状态
                updateExpandableStatus(item);
            }
        });

        final RelativeLayout rl_sendvoicePackage=(RelativeLayout)holder.getView(R.id.rl_sendvoicePackage);
        if (item.getSerial() == showSendSerial) {
            rl_sendvoicePackage.setVisibility(View.GONE);
        } else {
            rl_sendvoicePackage.setVisibility(View.GONE);
        }
    }

    /**
     * 点击播放按钮
     * @param position 点击播放的语音包position
     */
    private void onPlay(int position) {
        // The analytics event is posted on every call, even when url is null and nothing else
        // happens.
        AnalysisReportUtil.postEvent("2008007","点击语音包详情语音播放次数");
        IxmeLinDetailItem item = dataList.get(position);
        if (item.url != null) {
            if (audioPlayer == null) {
                audioPlayer = new AudioPlayer();
            }

            // Stops a delayed playback so it doesn't overlap with the list player.
            if (this.player != null && this.player.isPlaying()) {
                this.player.stop();
            }

            // 当前语音正在播放则停止
            if (item.isPlay) {
                audioPlayer.stop();
            } else {
                if (item.isSelfMade) {
                    if (!TextUtils.isEmpty(item.url) && FileUtils.fileExists(item.url)) {
                        audioPlayer.play(item.url);
                    }
                } else {
                    String filePath = AudioFileManager.getDownloadFilePath(item.id);
                    boolean isFileExist = FileUtils.fileExists(filePath);
                    if (isFileExist) {
                        Log.i("TAG", "current voice package is exist");
                        audioPlayer.play(filePath);
                    } else  {
                        if (listener != null) {
                            // The loading indicator is hidden again by the player's onStart
                            // callback or by onFailed below.
                            listener.toShowLoading(true);
                        }
                        TaskStatus downloadTask = new IxriLioDownloadTask(item.url, filePath);
                        downloadTask.setCallback(new TaskCallback<String>() {
                            @Override
                            public void onSuccess(String aLong) {
                                if (audioPlayer.getMediaPlayerId() <= 0) {
                                    audioPlayer.stop();
                                    notifyDataSetChanged();
                                }
                                // aLong is the result string passed back by the download task, and
                                // it is played as the path.
                                audioPlayer.play(aLong);
                            }

                            @Override
                            public void onFailed(Exception exception) {
                                if (listener != null) {
                                    listener.toShowLoading(false);
                                }
                                ToastUtil.show("下载失败，请稍后重试");
                                audioPlayer.stop();
                                notifyDataSetChanged();
                            }
                        });
                        // Playback downloads run on a single thread, while share downloads use the
                        // thread pool.
                        TaskExecutor.getSingleThread().execute(downloadTask);
                    }

                    // These analytics events fire only for items that are not self-made, whether
                    // the file was local or downloaded.
                    if (PreferencesUtil.getIxriLio()) {
                        TalkingDataSdkAnalyticsUtils.AllIxriLioPageDisplayed("点击语音播放", "用户在语音包详情页点击任意播放按钮");
                    } else {
                        TalkingDataSdkAnalyticsUtils.AllHomePackage("点击语音播放", "用户在语音包详情页点击任意播放按钮");
                    }
                    TalkingDataSdkAnalyticsUtils.TalkingDate("102004","点击语音播放","用户在语音包详情页点击任意播放按钮");
                }
            }
        }
    }

    /**
     * Each call releases the previous delayed player and builds a fresh one. That player has no
     * listener attached, so isPlay flags and the play icons don't follow it.
     */
    private void startAudioPlayback(String audioFilePath){
        // 如果正在播放，会先停止
        if(this.audioPlayer!=null&&this.audioPlayer.isPlaying())
            this.audioPlayer.stop();

        // 释放
        if (player != null)
            player.release();
        // 播放
        this.player = new AudioPlayer();
        this.player.play(audioFilePath);
    }
    
    /**
     * The dialog gets two paths: a package-name click goes to doShare, and a file request goes to
     * prepareShareFile, which reports back through the callback.
     */
    private void showShareDialog(final IxmeLinDetailItem item) {
        SendShareDialog sendShareDialog = new SendShareDialog(context);
        sendShareDialog.setClickListener(new SendShareDialog.ClickListener() {
            @Override
            public void onShareClick(String packageName) {
                doShare(packageName, item);
            }
        });
        // 设置异步文件就绪回调
        sendShareDialog.setShareFileProvider(new SendShareDialog.ShareFileProvider() {
            @Override
            public void provideShareFile(SendShareDialog.ShareFileCallback callback) {
                prepareShareFile(item, callback);
            }
        });
        sendShareDialog.show();
    }

    /**
     * 准备分享文件，回调异步通知结果
     */
    private void prepareShareFile(final IxmeLinDetailItem item, final SendShareDialog.ShareFileCallback callback) {
        if (item == null) {
            callback.onFileFailed();
            return;
        }

        if (item.isSelfMade) {
            if (!TextUtils.isEmpty(item.url) && FileUtils.fileExists(item.url)) {
                callback.onFileReady(item.url);
            } else {
                callback.onFileFailed();
            }
        } else {
            final String voiceFilePath = AudioFileManager.getDownloadFilePath(item.id);
            if (FileUtils.fileExists(voiceFilePath)) {
                callback.onFileReady(voiceFilePath);
            } else {
                TaskStatus downloadTask = new IxriLioDownloadTask(item.url, voiceFilePath);
                downloadTask.setCallback(new TaskCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Reports voiceFilePath rather than the task's result string.
                        callback.onFileReady(voiceFilePath);
                    }

                    @Override
                    public void onFailed(Exception exception) {
                        callback.onFileFailed();
                    }
                });
                TaskExecutor.getThreadPool().execute(downloadTask);
            }
        }
    }
    /**
     * 控制展开收缩
     *
     * @param item 点击分享的语音包
     */
    public void updateExpandableStatus(IxmeLinDetailItem item) {
        // Toggles on serial. For example, with showSendSerial at -1, a click on serial 7 sets 7,
        // and a second click sets it back to -1. An item not found in the list resets it to -1.
        boolean found = false;
        for (int i = 0; i < getDataList().size(); i++) {
            IxmeLinDetailItem p1 = getDataList().get(i);
            if (item.getSerial() == p1.getSerial()) {
                if (showSendSerial == p1.serial) {
                    showSendSerial = -1;
                } else {
                    showSendSerial = p1.serial;
                }
                found = true;
                break;
            }
        }
        if (!found) {
            showSendSerial = -1;
        }
        notifyDataSetChanged();
    }

    private void updateFavoriteStatus(RecyclerViewHolder holder, IxmeLinDetailItem item) {
        if (item.isFavorite) {
            holder.setImageResource(R.id.ib_favorite, R.drawable.collect_package_highlight);
        } else {
            holder.setImageResource(R.id.ib_favorite, R.drawable.collect_package);
        }
    }

    /**
     * 更新播放按钮的状态
     *
     * @param holder   列表项的holder
     * @param item     语音包数据对象
     */
    public void updatePlayButtonStatus(RecyclerViewHolder holder, IxmeLinDetailItem item) {
        // The icon follows the item's isPlay flag, not the player's live state.
        if (item.isPlay) {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_stop_success_voice);
        } else {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_play_success_voice);
        }
    }

    /**
     * onStart marks the item at nowPlayPosition as playing and hides the loading indicator;
     * onCompleted clears the flag. Both do nothing when nowPlayPosition is -1, and both refresh
     * the whole list.
     */
    private void setPlayerListener() {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                if (nowPlayPosition != -1) {
                    getItem(nowPlayPosition).isPlay = true;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.toShowLoading(false);
                    }
                }
            }

            @Override
            public void onCompleted(boolean isLooping) {
                if (nowPlayPosition != -1) {
                    getItem(nowPlayPosition).isPlay = false;
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Cancels every pending delayed playback, releases both players and nulls all three fields.
     */
    public void releasePlayer() {
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Stops only the list player; the delayed player and any pending countdown are left alone.
     */
    public void stopPlayer() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Only voice rows are checked; ad-card holders are skipped.
        if (holder instanceof RecyclerViewHolder) {
            // 重新显示正在播放的语音项时刷新其播放按钮
            if (nowPlayPosition == voiceIndexFor(holder.getAdapterPosition() - 1)
                    && nowPlayPosition != -1) {
                RecyclerViewHolder myholder=(RecyclerViewHolder)holder;
                if (audioPlayer.isPlaying()) {
                    myholder.setImageResource(R.id.ib_play, R.drawable.ic_stop_success_voice);
                } else {
                    myholder.setImageResource(R.id.ib_play, R.drawable.ic_play_success_voice);
                }
            }
        }
    }

}
