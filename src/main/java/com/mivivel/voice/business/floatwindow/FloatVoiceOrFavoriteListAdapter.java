/*
 * Lists either the user's own recordings or favorite detail items in the floating window, each row
 * with a play/stop toggle and a send button. Depending on the mode, clicks go to VoiceListener or
 * FavoriteListener with the row's item and, for play, whether the tap repeats the playing row. The
 * adapter itself only tracks which row shows the stop icon, through play and currentPlayPosition.
 * It resets both whenever the data changes.
 */
package com.mivivel.voice.business.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.solnevia.bean.MyVoiceBean;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.voice.utils.DateUtil;
import com.mivivel.voice.widget.button.RoundCornerButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import com.blankj.utilcode.util.StringUtils;

/**
 * One adapter serves two lists. isVoice chooses whether every method reads list (MyVoiceBean) or
 * favoriteList (IxmeLinDetailItem).
 */
public class FloatVoiceOrFavoriteListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Voice-mode data; null when built with the favorite constructor.
     */
    private List<MyVoiceBean> list;
    /**
     * Favorite-mode data; null when built with the voice constructor, and refilled in place by
     * setDataList.
     */
    private List<IxmeLinDetailItem> favoriteList;

    //绑定布局文件，初始化控件
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView
                playBtn;

        RoundCornerButton
                sendBtn;
        TextView name;
        TextView duration;

        public ViewHolder(View itemView) {
            super(itemView);
            //绑定的布局文件中的控件，实例化
            playBtn = itemView.findViewById(R.id.iv_play_btn);
            sendBtn = itemView.findViewById(R.id.btn_send);
            name = itemView.findViewById(R.id.tv_voice_name);
            duration = itemView.findViewById(R.id.tv_duration);
        }
    }

    private VoiceListener voiceListener;
    private FavoriteListener favoriteListener;

    /**
     * One flag per row of the active list; at most one is true, the row whose button shows the
     * stop icon.
     */
    private boolean[] play;
    /**
     * Voice mode by default; the three-argument constructor takes the mode from its argument, and
     * setVoiceDataList sets it to true.
     */
    private boolean isVoice = true;


    public FloatVoiceOrFavoriteListAdapter(Context context, List<MyVoiceBean> list) {
        //初始化数据
        this.context = context;
        this.list = list;
        // resetPlay allocates the array again, so this one is replaced at once.
        play = new boolean[list.size()];
        resetPlay();
    }

    public FloatVoiceOrFavoriteListAdapter(Context context, List<IxmeLinDetailItem> list, boolean isVoice) {
        //初始化数据
        this.context = context;
        this.favoriteList = list;
        // isVoice must be set before resetPlay, which sizes play from the list the mode selects.
        this.isVoice = isVoice;
        play = new boolean[list.size()];
        resetPlay();
    }

    //创建并返回ViewHolder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(this.context).inflate(R.layout.item_float_my_voice_list, parent, false);
        return new ViewHolder(view);
    }

    //对RecyclerView子项数据进行赋值，会在每个子项呗滚动到屏幕内的时候执行
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        int position = i;
        ViewHolder holder = (ViewHolder) viewHolder;

        // Favorite rows turn playTime seconds into text through getTime; voice rows show
        // getDuration as it is.
        String nameStr = isVoice ? list.get(position).getFileName() : favoriteList.get(position).title;
        String durationStr = isVoice ? list.get(position).getDuration() : getTime(favoriteList.get(position).playTime);

        holder.name.setText(nameStr);
        holder.duration.setText(durationStr);
        // The icon comes from play, so after a click it changes only through the rebind that
        // notifyDataSetChanged triggers.
        holder.playBtn.setImageResource(play[position] ? R.drawable.ic_voice_float_detail_stop : R.drawable.ic_voice_float_detail_play);

        holder.playBtn.setOnClickListener(view -> {
            // True when the tapped row is the one currently playing; the listener receives it as
            // isResetPlay.
            boolean isSamePos = currentPlayPosition == position;
            if (isVoice) {
                if (voiceListener != null) {
                    voiceListener.onPlay(list.get(position), isSamePos);
                }
            } else {
                if (favoriteListener != null) {
                    favoriteListener.onPlay(favoriteList.get(position), isSamePos);
                }
            }
            // Example: with nothing playing (-1), tapping row 3 sets play[3] and
            // currentPlayPosition 3; tapping row 3 again clears every flag and returns to -1;
            // tapping row 5 instead clears row 3 and marks row 5.
            resetPlay();
            play[position] = !isSamePos;
            currentPlayPosition = isSamePos ? -1 : position;
            // Rebinds every row so the old stop icon and the new one both update.
            this.notifyDataSetChanged();
        });

        // Sending leaves the play state unchanged.
        holder.sendBtn.setOnClickListener(view -> {
            if (isVoice) {
                if (voiceListener != null) {
                    voiceListener.onSend(list.get(position));
                }
            } else {
                if (favoriteListener != null) {
                    favoriteListener.onSend(favoriteList.get(position));
                }
            }
        });

    }

    //告诉RecyclerView一共有多少子项，直接返回数组长度
    @Override
    public int getItemCount() {
        // The count follows the mode, so the list of the other mode is ignored.
        if (isVoice) {
            return list == null ? 0 : list.size();
        } else {
            return favoriteList == null ? 0 : favoriteList.size();
        }
    }

    @SuppressLint("DefaultLocale")
    private String getTime(int second) {
        // Uses the string resource as a format string with the DateUtil hours-minutes-seconds text
        // as its only argument; Locale.UK keeps the output independent of the device locale.
        return String.format(Locale.UK, StringUtils.getString(R.string.voice_package_play_time), DateUtil.formatSecondsToHMS(second));
    }

    /**
     * Switches to voice mode and sizes play from the new list. currentPlayPosition is cleared
     * here.
     */
    public void setVoiceDataList(List<MyVoiceBean> voiceList) {
        this.list = voiceList;
        isVoice = true;
        resetPlay();
        currentPlayPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Keeps the current mode and sizes play from that mode's list. It copies data into the
     * existing favoriteList, so the list given to the favorite constructor changes too and must be
     * mutable.
     */
    public void setDataList(ArrayList<IxmeLinDetailItem> data) {
        favoriteList.clear();

        favoriteList.addAll(data);

        resetPlay();
        currentPlayPosition = -1;
        notifyDataSetChanged();
    }

    public void setVoiceListener(VoiceListener voiceListener) {
        this.voiceListener = voiceListener;
    }

    public void setFavoriteListener(FavoriteListener favoriteListener) {
        this.favoriteListener = favoriteListener;
    }


    /**
     * A new array is allocated each time, so its length matches the active list's current size.
     */
    private void resetPlay() {
        play = new boolean[isVoice ? list.size() : favoriteList.size()];
        for (int i = 0; i < (isVoice ? list.size() : favoriteList.size()); i++) {
            play[i] = false;
        }
    }

    /**
     * -1 means no row is playing; compared with the tapped position to detect a second tap on the
     * playing row.
     */
    private int currentPlayPosition = -1;

    /**
     * Clears every stop icon, forgets the playing row and rebinds.
     */
    public void resetPlayState() {
        resetPlay();
        currentPlayPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Unlike resetPlayState, leaves play and the icons as they are and does not rebind, so the
     * next tap on a row showing stop gets isSamePos false and is treated as a new start.
     */
    public void resetPlayPosition() {
        currentPlayPosition = -1;
    }


    public interface VoiceListener {
        /**
         * The second argument is true when the tapped row was already the playing one; the same
         * holds in FavoriteListener.
         */
        void onPlay(MyVoiceBean position, boolean isResetPlay);

        void onSend(MyVoiceBean position);
    }

    public interface FavoriteListener {
        void onPlay(IxmeLinDetailItem item, boolean isResetPlay);

        void onSend(IxmeLinDetailItem item);
    }
}
