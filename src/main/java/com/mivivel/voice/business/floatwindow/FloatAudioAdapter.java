/*
 * Binds each SaveAudioFile row: it shows the audio's name, and for the selected row it shows the
 * Lottie animation in place of the play button, with the name in a highlight color. Other rows
 * show the play button and white text. A tap anywhere on a row is passed to the
 * OnAudioClickListener given through setListener, so that listener must be set before the first
 * tap.
 */
package com.mivivel.voice.business.floatwindow;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.R;


public class FloatAudioAdapter extends BaseQuickAdapter<SaveAudioFile, BaseViewHolder> {

    public OnAudioClickListener listener;

    public FloatAudioAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void convert(BaseViewHolder helper, SaveAudioFile item) {
        TextView fileNameTv = helper.itemView.findViewById(R.id.file_name);
        LinearLayout startLayout = helper.itemView.findViewById(R.id.voice_play_btn);
        LottieAnimationView la = helper.itemView.findViewById(R.id.la_aw);

        fileNameTv.setText(item.getAudio().getName());
        // Both branches set visibility and color, because a recycled row view keeps the previous
        // item's state unless every property is written again.
        if (item.isSelect()) {
            la.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.GONE);
            fileNameTv.setTextColor(Color.parseColor("#4A96F8"));
        } else {
            la.setVisibility(View.GONE);
            startLayout.setVisibility(View.VISIBLE);
            fileNameTv.setTextColor(Color.WHITE);
        }

        helper.itemView.setOnClickListener(v -> onAudioItemClick(item, v));
    }

    private void onAudioItemClick(SaveAudioFile audioFile, View view) {
        listener.onAudioClick(audioFile);
    }

    public void setListener(OnAudioClickListener listener) {
        this.listener = listener;
    }

    public interface OnAudioClickListener {
        void onAudioClick(SaveAudioFile audioFile);
    }
}
