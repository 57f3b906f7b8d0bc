/*
 * Shows one RingtoneBean in a bottom-anchored dialog with its cover, name and play count, plus
 * four action views. A click on any of these views hands the bean to the matching
 * OnDetailActionListener callback and then always closes the dialog.
 */
package com.mivivel.voice.business.ringtone;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.business.ringtone.bean.RingtoneBean;

/**
 * 详情弹窗。
 */
public class RingtoneDetailDialog extends LoadingDialog implements View.OnClickListener {
    /**
     * Every callback gets the bean the dialog was built with. It runs before the dialog is
     * dismissed.
     */
    public interface OnDetailActionListener {
        void onShare(RingtoneBean bean);
        void onMakeSame(RingtoneBean bean);
        void onSetRingtone(RingtoneBean bean);
        void onReport(RingtoneBean bean);
    }

    private final RingtoneBean bean;
    private final OnDetailActionListener listener;

    /**
     * The listener may be null. In that case clicks only dismiss the dialog.
     */
    public RingtoneDetailDialog(Activity activity, RingtoneBean bean, OnDetailActionListener listener) {
        super(activity, R.style.RingtoneBottomSheetDialog);
        this.bean = bean;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_ringtone_detail);
        setCancelable(true);
        // The window may be null, so layout changes are skipped then. When present, it is set to
        // full width, content height, bottom gravity and a 0.7 dim.
        Window w = getWindow();
        if (w != null) {
            w.setGravity(Gravity.BOTTOM);
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            w.setDimAmount(0.7f);
        }

        ImageView ivCover = findViewById(R.id.iv_detail_cover);
        TextView tvName = findViewById(R.id.tv_detail_name);
        TextView tvCount = findViewById(R.id.tv_detail_play_count);
        tvName.setText(bean.getName());
        tvCount.setText(bean.getPlayCountText());
        // A null or empty cover URL is never handed to Glide; the image is cleared instead.
        if (bean.getCoverUrl() != null && !bean.getCoverUrl().isEmpty()) {
            Glide.with(getContext()).load(bean.getCoverUrl()).into(ivCover);
        } else {
            ivCover.setImageDrawable(null);
        }

        findViewById(R.id.tv_detail_share).setOnClickListener(this);
        findViewById(R.id.tv_detail_make_same).setOnClickListener(this);
        findViewById(R.id.tv_detail_set).setOnClickListener(this);
        findViewById(R.id.tv_detail_report).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listener check is part of each branch, so a null listener falls through every branch
        // without calling anything.
        if (id == R.id.tv_detail_share && listener != null) listener.onShare(bean);
        else if (id == R.id.tv_detail_make_same && listener != null) listener.onMakeSame(bean);
        else if (id == R.id.tv_detail_set && listener != null) listener.onSetRingtone(bean);
        else if (id == R.id.tv_detail_report && listener != null) listener.onReport(bean);
        // Dismissal happens on every click, matched or not, after any callback has run.
        dismiss();
    }
}
