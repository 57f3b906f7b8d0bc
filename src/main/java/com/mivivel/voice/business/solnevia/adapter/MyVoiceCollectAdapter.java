/*
 * Binds saved voice recordings into swipeable rows, each with an avatar, a file name, a duration
 * and play, share, edit and delete controls. All four taps go to one OnVoiceItemActionListener,
 * and edit and delete also close the swiped row. The swipe and touch listeners installed in
 * convert keep openLayout pointing at the row left open, and closeOpenLayout lets a caller close
 * it from outside. The play icon follows each bean's playing flag, and refreshPlayButton redraws
 * only that icon for one holder without a full rebind.
 */
package com.mivivel.voice.business.solnevia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.lihang.ShadowLayout;
import com.mivivel.voice.R;
import com.mivivel.voice.business.solnevia.bean.MyVoiceBean;
import com.mivivel.voice.utils.LocaleUtils;

import app.glide.GlideRequestOptions;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Rows swipe to reveal edit and delete. openLayout holds at most one swiped row; touching or
 * opening another row calls close(true) on it first.
 */
public class MyVoiceCollectAdapter extends BaseQuickAdapter<MyVoiceBean, BaseViewHolder> {
    public Context context;
    /**
     * Overwritten on every convert call, so it holds whichever holder was bound last.
     */
    public BaseViewHolder currentHolder;
    public OnVoiceItemActionListener listener;
    public SwipeRevealLayout openLayout = null; // 记录当前打开的滑动布局
    public int selectedPosition = -1;
    /**
     * Computed once in the constructor; the drag edge chosen in convert depends on it, so a later
     * locale change only takes effect in a new adapter.
     */
    public boolean isRtl;

    public MyVoiceCollectAdapter(Context context) {
        super(R.layout.item_my_voice_collect_layout);
        this.context = context;
        this.isRtl = LocaleUtils.isLanguage(context, "ar");
    }

    /**
     * Runs on each touch event of a row and closes any other row left open. Returning false leaves
     * the touch unconsumed, so the swipe layout still receives it and can drag.
     */
    private boolean closeOtherLayouts(SwipeRevealLayout swipeRevealLayout, View view, MotionEvent event) {
        if (openLayout != null && openLayout != swipeRevealLayout) {
            openLayout.close(true); // 关闭当前滑动布局
        }
        return false;
    }

    @Override
    public void convert(BaseViewHolder holder, final MyVoiceBean item) {
        currentHolder = holder;
        SwipeRevealLayout swipeRevealLayout = holder.getView(R.id.swipe_layout);
        // Arabic locales get drag edge 1 and every other language gets 2.
        if (isRtl) {
            swipeRevealLayout.setDragEdge(1);
        } else {
            swipeRevealLayout.setDragEdge(2);
        }
        ShadowLayout llEdit = holder.getView(R.id.edit_view);
        ShadowLayout llDel = holder.getView(R.id.delete_view);
        ImageView imgIv = holder.getView(R.id.img_iv);
        TextView fileNameTv = holder.getView(R.id.file_name_tv);
        ImageView playIv = holder.getView(R.id.ib_play);
        ImageView shareIv = holder.getView(R.id.ib_share);
        // The name is set unchanged here; the no-image branch below overwrites it with any .mp3
        // suffix removed, so only rows without an image show the trimmed name.
        fileNameTv.setText(item.getFileName());
        View rightView = holder.getView(R.id.right_view);
        TextView totalTimeTv = holder.getView(R.id.totalTime);

        // A non-empty image URL is loaded with a circle crop; a null or empty URL falls back to
        // the bundled drawable, also circle-cropped.
        if (!TextUtils.isEmpty(item.getImgUrl())) {
            Glide.with(context)
                    .load(item.getImgUrl())
                    .apply(GlideRequestOptions.bitmapTransform(new CircleCrop()))
                    .into(imgIv);

        } else {
            Glide.with(context)
                    .load(R.drawable.favorite_my_voice_small)
                    .apply(GlideRequestOptions.bitmapTransform(new CircleCrop()))
                    .into(imgIv);
            fileNameTv.setText(removeMp3Extension(item.getFileName()));
        }
        String duration = item.getDuration();
        if (!TextUtils.isEmpty(duration)) {
            // Strips a leading "duration" label and the spaces around its colon, so "duration :
            // 01:23 " becomes "01:23". A null or empty value, or one that is empty after stripping
            // such as "duration:", shows "00:00" below.
            duration = duration.replaceAll("^duration\\s*:\\s*", "").trim();
        }
        totalTimeTv.setText(TextUtils.isEmpty(duration) ? "00:00" : duration);

        if (item.isPlaying()) {
            playIv.setImageResource(R.drawable.ic_stop_success_voice);
        } else {
            playIv.setImageResource(R.drawable.ic_play_success_voice);
        }
        playIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the holder rather than a position, so the listener can hand it to
                    // refreshPlayButton after changing the bean's playing flag.
                    listener.onPlay(item, holder);
                }
            }
        });
        llDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, and the row closes only after the listener
                    // returns and only when a listener is set.
                    listener.onDelete(item, holder.getAdapterPosition());
                    swipeRevealLayout.close(true);
                }
            }
        });

        llEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEdit(item, holder.getAdapterPosition());
                    swipeRevealLayout.close(true);
                }
            }
        });

        shareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShare(item, holder.getAdapterPosition());
                }
            }
        });


        swipeRevealLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onSlide(SwipeRevealLayout view, float slideOffset) {
            }

            @Override
            public void onOpened(SwipeRevealLayout view) {
                // Keeps a single entry in openLayout. The earlier row gets close(true) before it is
                // replaced.
                if (openLayout != null && openLayout != view) {
                    openLayout.close(true); // 关闭之前打开的布局
                }
                openLayout = view; // 更新为当前打开的布局

                // On open, right_view fades out over 200 ms and is set to GONE at the end;
                // onClosed reverses this.
                rightView.animate()
                        .alpha(0f)
                        .setDuration(200)
                        .withEndAction(() -> rightView.setVisibility(View.GONE))
                        .start();
            }

            @Override
            public void onClosed(SwipeRevealLayout view) {
                // Clears openLayout only when this row is the stored one, so if an earlier row
                // finishes closing after a newer row was stored, the newer entry is kept.
                if (openLayout == view) {
                    openLayout = null; // 清空已打开布局
                }
                // Made visible before the fade so the alpha animation runs from the 0 left by the
                // fade-out up to 1.
                rightView.setVisibility(View.VISIBLE);
                rightView.animate()
                        .alpha(1f)
                        .setDuration(200)
                        .start();
            }
        });

        swipeRevealLayout.setOnTouchListener((view, event) ->
                closeOtherLayouts(swipeRevealLayout, view, event)
        );

    }


    /**
     * 移除文件路径末尾的 .mp3 后缀并返回新的字符串。
     * 如果传入的路径为 null、未以 .mp3 结尾或不是 mp3 后缀，则原样返回。
     */
    public final String removeMp3Extension(String fileName) {
        // Null returns null. The check ignores case, so "Song.MP3" becomes "Song", but the last
        // four characters are cut from the original string, keeping its case; ".mp3" alone becomes
        // "".
        if (fileName == null) return null;
        String lower = fileName.toLowerCase();
        if (lower.endsWith(".mp3")) {
            return fileName.substring(0, fileName.length() - 4);
        }
        return fileName;
    }

    public void setListener(OnVoiceItemActionListener listener) {
        this.listener = listener;
    }

    public interface OnVoiceItemActionListener {
        void onPlay(MyVoiceBean item, BaseViewHolder holder);

        void onDelete(MyVoiceBean item, int position);

        void onShare(MyVoiceBean item, int position);

        void onEdit(MyVoiceBean item, int position);
    }

    public void closeOpenLayout() {
        // Calls close(true) on the stored row and forgets it. Does nothing when no row is stored.
        if (openLayout != null) {
            openLayout.close(true);
            openLayout = null;
        }
    }

    /**
     * 更新播放按钮状态
     */
    public void refreshPlayButton(BaseViewHolder holder, MyVoiceBean item) {
        if (item.isPlaying()) {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_stop_success_voice);
        } else {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_play_success_voice);
        }
    }

}
