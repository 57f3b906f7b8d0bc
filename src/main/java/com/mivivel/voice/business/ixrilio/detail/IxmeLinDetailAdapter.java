/*
 * Backs a RecyclerView list of voice clips, binding each row's title, duration, favorite and play
 * icons and a horizontal strip of app icons for sharing. One AudioPlayer plays the row at
 * selectedPosition, and its start and completion callbacks flip that row's isPlay flag and redraw
 * the list. A second player handles previews started from the dialog shown by showRewardDialog,
 * via DelayedPlayCallback and DelayedPlayTask on the adapter's handler. Clips that are not
 * self-made are downloaded to a path keyed by item id before they are played or shared. The host
 * gets clicks, ad-gating outcomes, share requests and loading state through ItemActionListener,
 * and calls release() to cancel pending tasks and free both players.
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
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.utils.AnalyticsUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.DateUtils;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.TimeFormatUtils;
import com.mivivel.voice.utils.ToastUtils;

import account.AccountStore;
import dialog.ShareDialog;
import dialog.WillPlayDialog;
import task.TaskExecutor;
import voice.mine.IconItem;
import voice.pack.DownloadTask;
import com.mivivel.voice.base.recyclerview.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IxmeLinDetailAdapter extends RecyclerView.Adapter {

    /**
     * Replaced on every bind, so it holds the icon adapter of the row bound most recently.
     */
    public AppIconAdapter shareAdapter;
    public ItemActionListener listener;
    /**
     * Main player for list rows; its listener, set in initPlayer, updates the row at
     * selectedPosition.
     */
    public AudioPlayer audioPlayer;
    /**
     * Last task posted by DelayedPlayCallback.
     */
    public Runnable pendingTask;
    /**
     * Separate player for previews; playPreview releases and replaces it on every call.
     */
    public AudioPlayer previewPlayer;
    public List<IxmeLinDetailItem> items = new java.util.ArrayList<>();
    public List<IconItem> shareTargets = null;
    /**
     * Serial of the row toggled by the send button, or -1 for none.
     */
    public int selectedSerial = -1;
    /**
     * Row index the main player's callbacks act on, or -1 before any row is played.
     */
    public int selectedPosition = -1;
    public Context context;
    public LayoutInflater inflater;
    public Handler handler;

    public IxmeLinDetailAdapter(Context context, List<IconItem> imageData) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.shareTargets = imageData;
        initPlayer();
        // new Handler() binds to the constructing thread's Looper, so delayed previews run on that
        // thread.
        handler = new Handler();
    }

    /**
     * newItems must hold more than selectedPosition elements, or get throws
     * IndexOutOfBoundsException.
     */
    public void refreshItems(List<IxmeLinDetailItem> newItems) {
        IxmeLinDetailItem selectedItem = null;
        if (selectedPosition != RecyclerView.NO_POSITION) {
            selectedItem = newItems.get(selectedPosition);
        }

        items.clear();
        items.addAll(newItems);
        // Clears every isPlay flag and selectedSerial but leaves selectedPosition, so player
        // callbacks still point at the same row index.
        resetPlayState();

        // Keep the item at the selected position in place across the refresh
        if (selectedPosition != RecyclerView.NO_POSITION) {
            getItems().remove(selectedPosition);
            getItems().add(selectedPosition, selectedItem);
        }
        notifyDataSetChanged();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public final void initPlayer() {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
        // Setting the listener even on an existing player reattaches it to this adapter.
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                if (selectedPosition != -1) {
                    getItem(selectedPosition).isPlay = true;
                    notifyDataSetChanged();
                    if (listener != null) {
                        // Loading is cleared here because playItem shows it before a download and
                        // the clip has now begun.
                        listener.setLoading(false);
                    }
                }
            }

            @Override
            public void onCompleted(boolean isSuccess) {
                if (selectedPosition != -1) {
                    getItem(selectedPosition).isPlay = false;
                    notifyDataSetChanged();
                }
            }
        });
    }

    public final void showShareMenu(final IxmeLinDetailItem item) {
        ShareDialog dialog = new ShareDialog(context);
        dialog.setListener(new ShareDialog.OnShareListener() {
            @Override
            public void onShareClick(String platform) {
                downloadForShare(platform, item);
            }
        });
        dialog.show();
    }

    /**
     * Stops the main player first so that only one clip plays at a time, then releases any earlier
     * preview player before creating a new one.
     */
    public final void playPreview(String url) {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
        if (previewPlayer != null) {
            previewPlayer.release();
        }
        previewPlayer = new AudioPlayer();
        previewPlayer.play(url);
    }

    public void stopPlayback() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    /**
     * Matches by serial: if selectedSerial is 5, tapping serial 5 clears it to -1 and tapping
     * serial 7 sets it to 7; an item not in the list also clears it.
     */
    public void toggleSelection(IxmeLinDetailItem item) {
        boolean found = false;
        for (int i = 0; i < getItems().size(); i++) {
            IxmeLinDetailItem current = getItems().get(i);
            if (item.getSerial() == current.getSerial()) {
                selectedSerial = (selectedSerial == current.serial) ? -1 : current.serial;
                found = true;
                break;
            }
        }
        if (!found) {
            selectedSerial = -1;
        }
        notifyDataSetChanged();
    }

    public final void updateFavoriteIcon(RecyclerViewHolder holder, IxmeLinDetailItem item) {
        if (item.isFavorite) {
            holder.setImageResource(R.id.ib_favorite, R.drawable.collect_package_highlight);
        } else {
            holder.setImageResource(R.id.ib_favorite, R.drawable.collect_package);
        }
    }

    public void updatePlayIcon(RecyclerViewHolder holder, IxmeLinDetailItem item) {
        if (item.isPlay) {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_stop_success_voice);
        } else {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_play_success_voice);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final void showRewardDialog(final String url) {
        int delay = SessionUtils.getPlayDelayDuration();
        WillPlayDialog dialog = new WillPlayDialog(context);
        dialog.setListener(new DelayedPlayCallback(this, url, delay));
        dialog.show();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RecyclerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(getLayoutId(), parent, false);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The wrapping LRecyclerViewAdapter keeps its refresh header at adapter position 0, so row
        // selectedPosition sits at adapter position selectedPosition + 1.
        if (selectedPosition == holder.getAdapterPosition() - 1 && selectedPosition != -1) {
            RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;
            // Uses the player's live state rather than item.isPlay, so a reattached row shows the
            // stop icon while its clip is playing.
            if (audioPlayer.isPlaying()) {
                viewHolder.setImageResource(R.id.ib_play, R.drawable.ic_stop_success_voice);
            } else {
                viewHolder.setImageResource(R.id.ib_play, R.drawable.ic_play_success_voice);
            }
        }
    }

    /**
     * An empty or null platform means no share target, so the file at path opens the play dialog
     * for a delayed preview instead.
     */
    public final void handleShareRequest(String platform, String path, IxmeLinDetailItem item) {
        if (TextUtils.isEmpty(platform)) {
            showRewardDialog(path);
            return;
        }
        if (listener != null) {
            listener.onShareReady(platform, item);
        }
    }

    public void bindItem(RecyclerViewHolder holder, final int position) {
        final IxmeLinDetailItem item = getItem(position);
        holder.setText(R.id.tv_package_voice_title, item.title);
        updateFavoriteIcon(holder, item);
        updatePlayIcon(holder, item);
        holder.setText(R.id.tv_package_voice_duration, formatPlayTime(item.playTime));

        // Each bind builds a new layout manager and icon adapter for this row's nested
        // RecyclerView.
        final RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(MainApplication.getInstance().getBaseContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // All rows share the same shareTargets list.
        shareAdapter = new AppIconAdapter(shareTargets);
        // A tap on an app icon shares this row's item, as the share menu does.
        shareAdapter.setListener(new AppIconAdapter.IconActionListener() {
            @Override
            public void onShareClick(String platform) {
                listener.onShareReady(platform, item);
            }

            @Override
            public void deleteAPP(int position) {
                listener.deleteAPP(position);
            }
        });
        recyclerView.setAdapter(shareAdapter);

        holder.setOnClickListener(R.id.ib_play, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before the ad check, where it is compared with the configured ad count.
                int count = SessionUtils.getIxriLioUnlockCount();
                // The gate applies only to non-VIP users when an ad count is configured; a count
                // of 0 turns it off.
                if (!AccountStore.isVip() && ConfigInfo.getInstance().getVoicePackagAdsNumber() != 0) {
                    try {
                        int id = IxmeLinDetailActivity.curShowAdItem.id;

                        // Within 24 hours of the saved date the listener handles the click instead of playback
                        if (!DateUtils.isExpired(24, DateUtils.getSavedDate("cur_time_date" + id))) {
                            if (count >= ConfigInfo.getInstance().getVoicePackagAdsNumber()) {
                                listener.onAdLimitReached();
                            } else {
                                listener.onAdAllowed();
                            }
                            // Returning here skips playback, so the host decides what happens
                            // next.
                            return;
                        }
                    } catch (Exception e) {
                        // Any exception in the gate is only printed, and the click goes on to
                        // normal playback.
                        e.printStackTrace();
                    }
                }

                // Switching rows clears the previous row's flag so its icon shows play again on
                // the next bind.
                if (selectedPosition != -1 && selectedPosition != position) {
                    IxmeLinDetailItem currentItem = getItem(selectedPosition);
                    if (currentItem.isPlay) {
                        currentItem.isPlay = false;
                    }
                }
                // Set before playItem, because the player's onStart and onCompleted callbacks read
                // selectedPosition.
                selectedPosition = position;
                // position is the index captured when this row was bound.
                playItem(position);
            }
        });

        holder.setOnClickListener(R.id.ib_favorite, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips in place and the icon is redrawn directly, without notifying the
                // adapter, before the host is told.
                item.isFavorite = !item.isFavorite;
                updateFavoriteIcon(holder, item);
                if (listener != null) {
                    listener.onFavoriteClick(item, position);
                }
            }
        });

        holder.setOnClickListener(R.id.ib_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionUtils.getIxriLioUnlockCount();

                if (listener != null) {
                    TalkingDataUtils.trackMemberEvent("102008", "点击语音分享", "用户在语音包详情页点击单条语音分享按钮");
                    showShareMenu(item);
                }
                // Runs even when there is no listener and no share menu is shown.
                toggleSelection(item);
            }
        });

        RelativeLayout packageVoiceLayout = (RelativeLayout) holder.getView(R.id.rl_sendvoicePackage);
        if (item.getSerial() == selectedSerial) {
            packageVoiceLayout.setVisibility(View.GONE);
        } else {
            packageVoiceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Gets a local file for the item, then passes it to handleShareRequest; an empty platform
     * there plays a preview instead of sharing.
     */
    public final void downloadForShare(final String platform, final IxmeLinDetailItem item) {
        if (item == null) {
            return;
        }
        String localPath = AudioFileManager.getDownloadFilePath(item.id);
        final String remoteUrl = item.url;

        // For self-made items url is treated as a local file path, used only if it exists and
        // never downloaded.
        if (item.isSelfMade) {
            if (!TextUtils.isEmpty(remoteUrl) && FileUtils.fileExists(remoteUrl)) {
                handleShareRequest(platform, remoteUrl, item);
            }
            return;
        }

        if (!FileUtils.fileExists(localPath)) {
            final String finalPath = localPath;
            TaskStatus task = new DownloadTask(remoteUrl, finalPath);
            task.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String path) {
                    // Shares finalPath, the path the download was asked to write, not the path
                    // passed to the callback.
                    handleShareRequest(platform, finalPath, item);
                }

                @Override
                public void onFailed(Exception e) {
                    ToastUtils.showMessage("下载失败，请稍后重试");
                }
            });
            // Runs on TaskExecutor's instance, whereas playItem uses TaskExecutor's executor.
            TaskExecutor.getInstance().submit(task);
        } else {
            handleShareRequest(platform, localPath, item);
        }
    }

    public List<IxmeLinDetailItem> getItems() {
        return items;
    }

    public IxmeLinDetailItem getItem(int position) {
        return items.get(position);
    }

    public int getLayoutId() {
        return R.layout.item_package_voice;
    }

    public final String formatPlayTime(int playTime) {
        String format = StringUtils.getString(R.string.voice_package_play_time);
        // Locale.UK fixes number formatting in the template whatever the device locale is.
        return String.format(Locale.UK, format, TimeFormatUtils.formatDuration(playTime));
    }

    public final void resetPlayState() {
        selectedSerial = -1;
        if (items != null) {
            for (IxmeLinDetailItem item : items) {
                item.isPlay = false;
            }
        }
    }

    /**
     * Toggles the clip at position: it stops it if already playing, or plays a self-made file, a
     * cached download or a new download.
     */
    public final void playItem(int position) {
        AnalyticsUtils.logEvent("2008007", "点击语音包详情语音播放次数");
        // The analytics event above is logged even when this item has no url and the method
        // returns.
        IxmeLinDetailItem item = items.get(position);

        String url = item.url;
        if (url == null) return;

        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
        // Stops any preview so it does not overlap the row clip.
        if (previewPlayer != null && previewPlayer.isPlaying()) {
            previewPlayer.stop();
        }

        if (item.isPlay) {
            // A second tap on the playing row only stops it; the tracking events at the end are
            // skipped.
            audioPlayer.stop();
            return;
        }

        if (item.isSelfMade) {
            if (!TextUtils.isEmpty(url) && FileUtils.fileExists(url)) {
                audioPlayer.play(url);
            }
            // Self-made items also return before the tracking events.
            return;
        }

        String path = AudioFileManager.getDownloadFilePath(item.id);
        if (FileUtils.fileExists(path)) {
            Log.i("TAG", "current voice package is exist");
            audioPlayer.play(path);
        } else {
            if (listener != null) {
                // Shows loading until onStart or onFailed clears it.
                listener.setLoading(true);
            }

            TaskStatus task = new DownloadTask(url, path);
            task.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String path) {
                    // When getMediaPlayerId() is 0 or less, the player is stopped and the list
                    // redrawn before the downloaded file plays.
                    if (audioPlayer.getMediaPlayerId() <= 0) {
                        audioPlayer.stop();
                        notifyDataSetChanged();
                    }
                    audioPlayer.play(path);
                }

                @Override
                public void onFailed(Exception e) {
                    if (listener != null) {
                        listener.setLoading(false);
                    }
                    ToastUtils.showMessage("下载失败，请稍后重试");
                    // Stopping and redrawing puts the row back to its idle play icon.
                    audioPlayer.stop();
                    notifyDataSetChanged();
                }
            });
            TaskExecutor.getExecutor().execute(task);
        }

        // The first event differs by how the page was entered, and the member event is logged in
        // both cases.
        if (SessionUtils.isTabPackageEntry()) {
            TalkingDataUtils.trackShow("点击语音播放", "用户在语音包详情页点击任意播放按钮");
        } else {
            TalkingDataUtils.trackLaunch("点击语音播放", "用户在语音包详情页点击任意播放按钮");
        }
        TalkingDataUtils.trackMemberEvent("102004", "点击语音播放", "用户在语音包详情页点击任意播放按钮");
    }

    public void release() {
        if (handler != null) {
            // Passing null removes every pending callback and message, including any
            // DelayedPlayTask not yet run.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        if (previewPlayer != null) {
            previewPlayer.release();
            previewPlayer = null;
        }
    }

    /**
     * Callbacks the hosting screen implements; because it extends
     * AppIconAdapter.IconActionListener, the same object also gets the forwarded icon-strip events
     * from bindItem.
     */
    public interface ItemActionListener extends AppIconAdapter.IconActionListener {
        void deleteAPP(int position);

        void onShareReady(String platform, IxmeLinDetailItem item);

        void onAdLimitReached();

        void onFavoriteClick(IxmeLinDetailItem item, int position);

        void onShareClick(String platform);

        void onAdAllowed();

        /**
         * Called with true before a download and with false when playback starts or the download
         * fails.
         */
        void setLoading(boolean isLoading);
    }
}
