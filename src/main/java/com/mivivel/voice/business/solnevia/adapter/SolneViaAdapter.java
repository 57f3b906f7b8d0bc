/*
 * Shows voice cards in which position 0 is a clone entry header and every other position is a card
 * with avatar, title, optional tag and a play area. Tapping a card's play area moves the selected
 * flag to that item, reports it, and toggles preview playback through one AudioPlayer. A file
 * already on disk plays directly; otherwise a DownloadTask fetches it on TaskExecutor and plays it
 * on success. playingPosition records which item the player serves, and the player callbacks and
 * the tap handler keep each bean's playing flag in step with it so convert can redraw the play
 * icon.
 */
package com.mivivel.voice.business.solnevia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lihang.ShadowLayout;
import com.mivivel.voice.R;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.utils.FileUtils;

import voice.pack.DownloadTask;

import app.glide.GlideRequestOptions;

import java.util.List;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import task.TaskExecutor;

public class SolneViaAdapter extends BaseQuickAdapter<CelebrityAndCloneBean, BaseViewHolder> {
    public OnSolneViaActionListener listener;
    public Context context;
    /**
     * These three are reassigned from the holder on every convert call, so outside a bind they
     * hold the views of the last row bound; bindRegularView uses them right after convert has set
     * them for the same holder.
     */
    public View headerLayout;
    public View regularLayout;
    public View regularDefaultLayout;

    /**
     * -1 means no item is playing; any other value is an index into getData().
     */
    public int playingPosition = -1; // 当前正在播放的item position
    public AudioPlayer audioPlayer; // 音频播放器

    public SolneViaAdapter(Context context) {
        super(R.layout.item_magic_voice);
        this.context = context;
        // 初始化音频播放器
        audioPlayer = new AudioPlayer();
        // Both callbacks locate the bean through playingPosition, so it must be set before play is
        // called, as the tap handler does.
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onCompleted(boolean result) {
                // 播放完成时，重置播放按钮状态
                List<CelebrityAndCloneBean> data = getData();
                // The bean is updated only when playingPosition still fits the list;
                // playingPosition is reset to -1 in every case.
                if (playingPosition != -1 && data != null && playingPosition < data.size() && playingPosition >= 0) {
                    data.get(playingPosition).setPlaying(false);
                    notifyItemChanged(playingPosition);
                }
                playingPosition = -1;
            }

            @Override
            public void onStart() {
                // 播放开始时，更新播放按钮状态
                List<CelebrityAndCloneBean> data = getData();
                // If playingPosition is unset or out of range, no bean is marked and it is reset
                // to -1.
                if (playingPosition != -1 && data != null && playingPosition >= 0 && playingPosition < data.size()) {
                    data.get(playingPosition).setPlaying(true);
                    notifyItemChanged(playingPosition);
                } else {
                    playingPosition = -1;
                }
            }
        });
    }


    @Override
    public void convert(BaseViewHolder holder, final CelebrityAndCloneBean item) {
        headerLayout = holder.getView(R.id.header_layout);
        regularLayout = holder.getView(R.id.regular_layout);
        regularDefaultLayout = holder.getView(R.id.regular_default_layout);

        // The header is chosen by adapter position 0, not by the bean, so the bean at index 0 is
        // never drawn as a card. Both visibilities are set in each branch because recycled holders
        // can switch between header and card.
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition == 0) {
            headerLayout.setVisibility(View.VISIBLE);
            regularLayout.setVisibility(View.GONE);
            bindHeaderView(holder);
        } else {
            headerLayout.setVisibility(View.GONE);
            regularLayout.setVisibility(View.VISIBLE);
            bindRegularView(holder, item);
        }
    }


    /**
     * 获取Header布局的View，只设置点击事件
     */
    public final void bindHeaderView(BaseViewHolder holder) {
        // 获取Header布局中的控件
        ImageView cloneIv = holder.getView(R.id.clone_iv);

        // A tap anywhere on the header row goes to onCloneClick.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloneClick();
            }
        });
    }

    /**
     * 获取普通布局的View，设置数据和播放事件
     */
    public final void bindRegularView(BaseViewHolder holder, final CelebrityAndCloneBean item) {
        // 获取普通布局中的控件
        ImageView avatarIv = holder.getView(R.id.iv_avatar);
        ShadowLayout selectedLayout = holder.getView(R.id.shadow_listening);
        TextView titleTv = holder.getView(R.id.tv_title);
        ImageView tagIv = holder.getView(R.id.tag_iv);
        ImageView tagBackIv = holder.getView(R.id.ic_hot_iv);
        ImageView playIv = holder.getView(R.id.ib_play);
        // regularDefaultLayout was taken from this same holder in convert just before this call.
        if (item.isSelect()) {
            regularDefaultLayout.setBackgroundResource(R.drawable.bg_dffcfb_4ae1dc_8);
        } else {
            regularDefaultLayout.setBackgroundResource(R.drawable.bg_fffff_8);
        }
        if (item.isPlaying()) {
            playIv.setImageResource(R.drawable.ic_stop_magic_voice);
        } else {
            playIv.setImageResource(R.drawable.ic_play_magic_voice);
        }
        // 设置数据
        Glide.with(context)
                .load(item.getImgUrl())
                .apply(GlideRequestOptions.bitmapTransform(new RoundedCorners(100)))
                .into(avatarIv);
        titleTv.setText(item.getTitle());
        // tagType 1 shows the trend icon, 2 the new icon, and any other value hides both tag
        // views; recycled rows need the GONE branch to clear a tag left by earlier data.
        if (item.getTagType() == 1) {
            tagBackIv.setVisibility(View.VISIBLE);
            tagIv.setVisibility(View.VISIBLE);
            tagIv.setImageResource(R.drawable.ic_trend);
        } else if (item.getTagType() == 2) {
            tagBackIv.setVisibility(View.VISIBLE);
            tagIv.setVisibility(View.VISIBLE);
            tagIv.setImageResource(R.drawable.ic_new);
        } else {
            tagBackIv.setVisibility(View.GONE);
            tagIv.setVisibility(View.GONE);
        }

        // Taps on the card body go through dispatchRegularClick, separately from the play-area
        // handler below.
        regularLayout.setOnClickListener(v -> dispatchRegularClick(holder, item, v));

        // 设置播放点击事件
        selectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time and checked against the list, because the row
                // may no longer map to an item.
                int currentPosition = holder.getLayoutPosition();
                List<CelebrityAndCloneBean> data = getData();
                if (currentPosition < 0 || currentPosition >= data.size()) {
                    return;
                }

                CelebrityAndCloneBean currentItem = data.get(currentPosition);

                // 处理选中状态：先清除之前选中项的状态，再设置当前项为选中状态
                int previousSelectedPosition = -1;
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isSelect()) {
                        previousSelectedPosition = i;
                        break;
                    }
                }
                if (previousSelectedPosition != -1 && previousSelectedPosition != currentPosition) {
                    data.get(previousSelectedPosition).setSelect(false);
                    notifyItemChanged(previousSelectedPosition);
                }
                if (!currentItem.isSelect()) {
                    currentItem.setSelect(true);
                    notifyItemChanged(currentPosition);
                }

                // 通知监听器（即使文件已下载也要通知）
                if (listener != null) {
                    listener.onItemSelected(currentPosition, currentItem);
                }

                // 检查是否有正在播放的 item
                if (audioPlayer.isPlaying()) {
                    // 如果点击的是当前正在播放的 item，则停止播放
                    if (currentPosition == playingPosition) {
                        audioPlayer.stop();
                        currentItem.setPlaying(false);
                        playingPosition = -1;
                        notifyItemChanged(currentPosition);
                        return;
                    } else {
                        // 如果点击的是其他 item，先停止当前播放的
                        audioPlayer.stop();
                        // 重置之前播放的 item 状态
                        if (playingPosition != -1 && playingPosition < data.size()) {
                            data.get(playingPosition).setPlaying(false);
                            notifyItemChanged(playingPosition);
                        }
                    }
                }

                // 标记为正在播放，更新播放按钮状态
                playingPosition = currentPosition;
                // The flag is set before the file is ready, so the stop icon shows during a
                // download and onStart and onCompleted find this item.
                currentItem.setPlaying(true);
                notifyItemChanged(currentPosition);

                // 获取下载路径
                String downloadPath = AudioFileManager.getDownloadFilePath(currentItem.getId());

                // 检查音频文件是否已下载到本地
                if (FileUtils.fileExists(downloadPath)) {
                    // 播放音频文件
                    audioPlayer.play(downloadPath);
                    return;
                }

                if (listener != null) {
                    // The loading state is switched on only for a download; both callbacks below
                    // switch it off first.
                    listener.onLoadingChanged(true);
                }
                // 未下载，开始下载
                TaskStatus downloadTask = new DownloadTask(currentItem.getSoundUrl(), downloadPath);

                downloadTask.setCallback(new TaskCallback<String>() {

                    @Override
                    public void onSuccess(String filePath) {
                        // 下载成功，播放音频
                        if (listener != null) {
                            listener.onLoadingChanged(false);
                        }
                        // Plays the path the task returns; playingPosition was set before the
                        // download, so onStart marks this item.
                        audioPlayer.play(filePath);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        if (listener != null) {
                            listener.onLoadingChanged(false);
                        }
                        // 下载失败
                        ToastUtils.showMessage(context.getString(R.string.Playback_failed));
                        // currentItem and currentPosition are the values captured when the row was
                        // tapped, so this resets that item's icon and clears playingPosition.
                        currentItem.setPlaying(false);
                        playingPosition = -1;
                        notifyItemChanged(currentPosition);
                    }
                });
                TaskExecutor.getInstance().execute(downloadTask);
            }
        });
    }

    /**
     * Reports a card tap with the position read at tap time. It does nothing when no listener is
     * set or the position falls outside the list.
     */
    private void dispatchRegularClick(BaseViewHolder holder, CelebrityAndCloneBean bean, View v) {
        if (listener == null) {
            return;
        }
        int currentPosition = holder.getLayoutPosition();
        List<CelebrityAndCloneBean> data = getData();
        if (data == null || currentPosition < 0 || currentPosition >= data.size()) {
            return;
        }
        listener.onItemClick(currentPosition, bean);
    }

    public void setListener(OnSolneViaActionListener listener) {
        this.listener = listener;
    }

    public interface OnSolneViaActionListener {
        void onCloneClick();

        void onItemSelected(int position, CelebrityAndCloneBean data);

        /**
         * 点击常规条目时回调
         */
        void onItemClick(int position, CelebrityAndCloneBean data);

        void onLoadingChanged(boolean isLoading);
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        // Only the player is touched here; bean flags and playingPosition stay as they are.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
    }

    /**
     * 正在播放时释放 AudioPlayer 资源
     */
    public void releaseAudioPlayerIfPlaying() {
        // Releases and drops the player only while it is playing; an idle player is kept. Once it
        // has been dropped, stopPlayback and releaseAudioPlayer find null and skip it.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * 释放 AudioPlayer 资源
     */
    public void releaseAudioPlayer() {
        // Releases whenever a player exists but keeps the reference.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    /**
     * 更新播放按钮状态
     */
    public void refreshPlayButton(BaseViewHolder holder, CelebrityAndCloneBean item, String star) {
        // Uses the same icon rule as bindRegularView, applied to one holder without rebinding the
        // row.
        if (item.isPlaying()) {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_stop_magic_voice);
        } else {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_play_magic_voice);
        }
    }
}
