/*
 * Compound view that inflates a layout holding a SeekBar, a title, a value label and a popup that
 * floats over the bar while it is dragged. The view is its own SeekBar listener. Each progress
 * change updates both labels and moves the popup in step with progress. The popup shows only
 * during touch tracking, and on release an optional ProgressListener is told. barWidth is measured
 * after layout through a posted runnable.
 */
package com.mivivel.voice.widget.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivivel.voice.R;

import util.ResourceUtils;

/**
 * 带有悬浮值的  SeekBar
 */
public class ShowValueSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

	public interface ProgressListener {
		/**
		 * Tracking stopped.
		 *
		 * @param showValueSeekBar  the seek bar whose tracking stopped.
		 */
		void onTrackingStopped(ShowValueSeekBar showValueSeekBar);
	}

	public View rootView;
	public SeekBar seekBar;
	public TextView titleText;
	public TextView valueText;
	public TextView popupValueText;
	public RelativeLayout popupContainer;

    public ProgressListener progressListener = null;

    public int minValue = 0;
    public int maxValue = 100;
    public float startOffset = 0f;

    /**
     * Stays 0 until the posted runnable runs; until then the popup is placed at x 0.
     */
    public int barWidth;

	public ShowValueSeekBar(Context context) {
		super(context);
		initViews(context);
	}

	public ShowValueSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public ShowValueSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public final void initViews(Context context) {

        rootView = LayoutInflater.from(getContext()).inflate(R.layout.widget_seekbar_layout, this);

        seekBar = rootView.findViewById(R.id.sb_seekbar);
        seekBar.setMax(maxValue);
        // The bar starts at 50 of 100, and the value label shows "50".
        seekBar.setProgress(50);

        popupContainer = rootView.findViewById(R.id.rl_seekbar_pop);

        titleText = rootView.findViewById(R.id.tv_seekbar_title);
        valueText = rootView.findViewById(R.id.tv_seekbar_value);

        popupValueText = rootView.findViewById(R.id.tv_seekbar_value_pop_text);
        seekBar.setOnSeekBarChangeListener(this);
        valueText.setText(String.valueOf(seekBar.getProgress()));

		updateBarWidth();

    }

	public void updateBarWidth() {
		// Posting defers the read until after layout, when getWidth is no longer 0.
		seekBar.post(new Runnable() {
			@Override
			public void run() {
				barWidth = seekBar.getWidth();
				invalidate();
			}
		});
	}

    public void setProgress(int i,boolean b){
	    // The boolean is the animate flag of SeekBar.setProgress(int, boolean), which exists from
	    // API 24.
	    seekBar.setProgress(i,b);
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
		valueText.setText(String.valueOf(seekBar.getProgress()));
		popupValueText.setText(String.valueOf(seekBar.getProgress()));
		// x runs from 0 at progress 0 to barWidth minus 30dp at progress 100. At a density of 2
		// with barWidth 600, progress 50 gives 50*(600-60)/100 = 270.
		popupContainer.setX(progress*(barWidth-ResourceUtils.dpToPx(30.0F))/100);

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		popupContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		popupContainer.setVisibility(View.INVISIBLE);
        // The popup is hidden before the listener runs; with no listener, release only hides it.
        if (progressListener != null) progressListener.onTrackingStopped(this);
	}

	public int getSeekBarValue() {
		return seekBar.getProgress();
	}

	public void setSeekBarTitle(String txt) {
		titleText.setText(txt);
	}

	public void setSeekBarTitle(int resid) {
		titleText.setText(ResourceUtils.getString(resid));
	}

	public String getSeekBarTitle() {
		return titleText.getText().toString();
	}

    public void setProgressListener(ProgressListener listener){
	    this.progressListener = listener;
    }
}
