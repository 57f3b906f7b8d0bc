/*
 * Shows voice entries as rows with avatar, title, optional tags and a play/stop icon, and lets a
 * tap on the listening area select an entry and start or stop its audio preview. All rows share
 * one AudioPlayer; its listener sets or clears the playing flag of the bean at
 * currentPlayingPosition and redraws that row. A preview plays the cached file when it exists;
 * otherwise the file is downloaded first and played only if that entry is still the current one.
 * The highlighted background follows mSelectedPos, which only setSelectedById and setSelectedPos
 * change, while the listening tap changes each bean's own select flag. Events go to the optional
 * ItemClick listener.
 */
package com.mivivel.voice.business.simcall.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.ixrilio.IxriLioDownloadTask;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import task.TaskExecutor;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lihang.ShadowLayout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Voice content adapter with selection and audio preview.
 */
public class CallContentVoiceAdapter extends BaseQuickAdapter<CelebrityAndCloneBean, BaseViewHolder> {

    /**
     * Point at the views of the holder that convert bound most recently; setRegularItemLayout
     * reads them straight after, so they are valid only during that bind.
     */
    private View headerLayout, regularItemLayout, regularDefaultLayout;
    private Context context;
    /**
     * May be null; every call site checks for null before using it.
     */
    public ItemClick itemClick;
    private AudioPlayer audioPlayer;
    /**
     * Adapter position of the entry that is playing or whose file is downloading, or -1 for none;
     * the player and download callbacks use it to find which bean to update.
     */
    private int currentPlayingPosition = -1;

    public interface ItemClick {
        void onHeaderClick();

        void onPlayClick(CelebrityAndCloneBean bean, BaseViewHolder helper);

        void onItemClick(int position, CelebrityAndCloneBean voiceInfo);

        void onSelectItemChanged(int position, CelebrityAndCloneBean voiceInfo);

        void toShowLoading(boolean isLoading);
    }

    /**
     * Position drawn with the highlighted background, or -1 for none.
     */
    private int mSelectedPos = -1;

    /**
     * Every row hides the header view and shows the regular layout, so header_layout never appears
     * from this adapter.
     */
    @Override
    public void convert(BaseViewHolder helper, CelebrityAndCloneBean item) {
        headerLayout = helper.getView(R.id.header_layout);
        regularItemLayout = helper.getView(R.id.regular_layout);
        regularDefaultLayout = helper.getView(R.id.regular_default_layout);
        headerLayout.setVisibility(View.GONE);
        regularItemLayout.setVisibility(View.VISIBLE);
        setRegularItemLayout(helper, item);
    }

    public CallContentVoiceAdapter(Context context) {
        super(R.layout.item_magic_voice);
        this.context = context;
        this.audioPlayer = new AudioPlayer();
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                List<CelebrityAndCloneBean> list = getData();
                if (currentPlayingPosition == -1 || list == null || currentPlayingPosition < 0 || currentPlayingPosition >= list.size()) {
                    currentPlayingPosition = -1;
                    return;
                }
                list.get(currentPlayingPosition).setPlaying(true);
                notifyItemChanged(currentPlayingPosition);
            }

            @Override
            public void onCompleted(boolean completion) {
                List<CelebrityAndCloneBean> list = getData();
                if (currentPlayingPosition != -1 && list != null && currentPlayingPosition < list.size() && currentPlayingPosition >= 0) {
                    list.get(currentPlayingPosition).setPlaying(false);
                    notifyItemChanged(currentPlayingPosition);
                }
                currentPlayingPosition = -1;
            }
        });
    }

    /**
     * Must run right after convert has set the layout fields for this same holder.
     */
    private void setRegularItemLayout(final BaseViewHolder helper, final CelebrityAndCloneBean item) {
        ImageView ivHeader = helper.getView(R.id.iv_avatar);
        ShadowLayout shadowLayout = helper.getView(R.id.shadow_listening);
        TextView tvTitle = helper.getView(R.id.tv_title);
        ImageView leftTagImg = helper.getView(R.id.tag_iv);
        ImageView hotImg = helper.getView(R.id.ic_hot_iv);
        ImageView ivPlay = helper.getView(R.id.ib_play);
        // Selection is compared by layout position, so a row that moves shows the highlight of
        // whatever position it lands on.
        if (mSelectedPos == helper.getLayoutPosition()) {
            regularDefaultLayout.setBackgroundResource(R.drawable.bg_dffcfb_4ae1dc_8);
        } else {
            regularDefaultLayout.setBackgroundResource(R.drawable.bg_fffff_8);
        }
        if (item.isPlaying()) {
            ivPlay.setImageResource(R.drawable.ic_stop_magic_voice);
        } else {
            ivPlay.setImageResource(R.drawable.ic_play_magic_voice);
        }

        // RoundedCorners(100) rounds the avatar with a 100-pixel corner radius.
        Glide.with(context)
                .load(item.getImgUrl())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(100)))
                .into(ivHeader);

        tvTitle.setText(item.getTitle());
        // Tag type 1 shows the trend tag and 2 shows the new tag, and both also show the hot icon;
        // any other value hides both images.
        if (item.getTagType() == 1) {
            hotImg.setVisibility(View.VISIBLE);
            leftTagImg.setVisibility(View.VISIBLE);
            leftTagImg.setImageResource(R.drawable.ic_trend);
        } else if (item.getTagType() == 2) {
            hotImg.setVisibility(View.VISIBLE);
            leftTagImg.setVisibility(View.VISIBLE);
            leftTagImg.setImageResource(R.drawable.ic_new);
        } else {
            hotImg.setVisibility(View.GONE);
            leftTagImg.setVisibility(View.GONE);
        }
        regularItemLayout.setOnClickListener(v -> {
            if (itemClick != null) {
                // Position is read when the click happens, not when the row was bound; a stale
                // position outside the data is ignored.
                int position = helper.getLayoutPosition();
                List<CelebrityAndCloneBean> list = getData();
                if (null == list || position < 0 || position >= list.size()) {
                    return;
                }
                itemClick.onItemClick(position, item);
            }
        });

        shadowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the row click, this handler does not check the listener before selecting
                // and playing.
                int position = helper.getLayoutPosition();
                List<CelebrityAndCloneBean> list = getData();
                if (position < 0 || position >= list.size()) {
                    return;
                }

                CelebrityAndCloneBean currentItem = list.get(position);

                // Finds the first bean whose select flag is set; only that one is cleared, so one
                // tap unsets at most one earlier selection.
                int oldSelectedPos = -1;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelect()) {
                        oldSelectedPos = i;
                        break;
                    }
                }

                if (oldSelectedPos != -1 && oldSelectedPos != position) {
                    list.get(oldSelectedPos).setSelect(false);
                    notifyItemChanged(oldSelectedPos);
                }

                if (!currentItem.isSelect()) {
                    currentItem.setSelect(true);
                    notifyItemChanged(position);
                }

                if (itemClick != null) {
                    itemClick.onSelectItemChanged(position, currentItem);
                }

                // Play audio logic
                if (audioPlayer.isPlaying() || currentPlayingPosition != -1) {
                    // Tapping the entry that is playing or downloading stops it and returns, which
                    // makes the tap a toggle; tapping another entry stops the player and clears
                    // the old entry's flag before the new one starts.
                    if (position == currentPlayingPosition) {
                        audioPlayer.stop();
                        currentItem.setPlaying(false);
                        currentPlayingPosition = -1;
                        notifyItemChanged(position);
                        return;
                    } else {
                        audioPlayer.stop();
                        if (currentPlayingPosition != -1 && currentPlayingPosition < list.size()) {
                            list.get(currentPlayingPosition).setPlaying(false);
                            notifyItemChanged(currentPlayingPosition);
                        }
                    }
                }

                // The entry is flagged as playing before any audio starts, so the stop icon
                // already shows while the file downloads.
                currentPlayingPosition = position;
                currentItem.setPlaying(true);
                notifyItemChanged(position);

                // The cache path comes from the entry id, so a second preview of the same entry
                // plays the saved file with no download.
                String savePath = AudioFileManager.getDownloadFilePath(currentItem.getId());
                if (FileUtils.fileExists(savePath)) {
                    audioPlayer.play(savePath);
                } else {
                    if (null != itemClick) {
                        itemClick.toShowLoading(true);
                    }
                    TaskStatus status = new IxriLioDownloadTask(currentItem.getSoundUrl(), savePath);
                    status.setCallback(new TaskCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            if (null != itemClick) {
                                itemClick.toShowLoading(false);
                            }
                            // If another entry was tapped or this one stopped during the download,
                            // the file is not played.
                            if (currentPlayingPosition != position || !currentItem.isPlaying()) {
                                return;
                            }
                            audioPlayer.play(result);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            if (null != itemClick) {
                                itemClick.toShowLoading(false);
                            }
                            // On failure the flag and, if still current, the tracked position are
                            // reset, so the row goes back to the play icon.
                            ToastUtil.show(context.getString(R.string.Playback_failed));
                            currentItem.setPlaying(false);
                            if (currentPlayingPosition == position) {
                                currentPlayingPosition = -1;
                            }
                            notifyItemChanged(position);
                        }
                    });
                    TaskExecutor.getSingleThread().execute(status);
                }
            }
        });
    }

    public int getSelectedPos() {
        return mSelectedPos;
    }

    /**
     * Returns -1 when mSelectedPos is -1 or past the end of the current data.
     */
    public int getSelectedVoiceId() {
        if (mSelectedPos < 0 || mSelectedPos >= getData().size()) {
            return -1;
        }
        return getData().get(mSelectedPos).getId();
    }

    /**
     * Releases the player and drops the reference only while it is playing; an idle player is left
     * as it is.
     */
    public void releaseAudio() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Releases the player in any state but keeps the reference.
     */
    public void releasePlayer() {
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    public void setItemClick(ItemClick listener) {
        itemClick = listener;
    }

    /**
     * Linear scan in which the first matching id wins; with no match the selection stays -1, and
     * the full refresh redraws every background.
     */
    public void setSelectedById(int voiceId) {
        mSelectedPos = -1;
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).getId() == voiceId) {
                mSelectedPos = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * No range check here; getSelectedVoiceId treats an out-of-range value as no selection.
     */
    public void setSelectedPos(int pos) {
        mSelectedPos = pos;
        notifyDataSetChanged();
    }

    /**
     * Stops the player only while it is playing; stopPlayer stops it without that check.
     */
    public void stopAudioAndResetStatus() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
    }

    public void stopPlayer() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    /**
     * Uses the same rule as setRegularItemLayout: the stop icon while the bean is flagged as
     * playing, the play icon otherwise.
     */
    public void updatePlayButtonStatus(BaseViewHolder holder, CelebrityAndCloneBean item, String filePath) {
        if (item.isPlaying()) {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_stop_magic_voice);
        } else {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_play_magic_voice);
        }
    }
}
