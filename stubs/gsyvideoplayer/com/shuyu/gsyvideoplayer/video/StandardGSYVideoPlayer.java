/*
 * Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu:GSYVideoPlayer): the player view
 * with its stock controls (back, fullscreen and start buttons, time labels, progress bars, bottom
 * bar), which subclasses hide or show. Playing is done by GSYVideoView through MediaPlayer.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * The views are built in code and get no click listeners, so tapping start, back or fullscreen
 * does nothing here. The library inflates its own layout, and its start button plays or pauses the
 * video.
 */
public class StandardGSYVideoPlayer extends GSYBaseVideoPlayer {

    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected ImageView mStartButton;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected SeekBar mProgressBar;
    protected ProgressBar mBottomProgressBar;
    protected ViewGroup mBottomContainer;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        mBackButton = new ImageView(context);
        mFullscreenButton = new ImageView(context);
        mStartButton = new ImageView(context);
        mCurrentTimeTextView = new TextView(context);
        mTotalTimeTextView = new TextView(context);
        mProgressBar = new SeekBar(context);
        mBottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout bottom = new LinearLayout(context);
        bottom.addView(mStartButton);
        bottom.addView(mCurrentTimeTextView);
        bottom.addView(mProgressBar);
        bottom.addView(mTotalTimeTextView);
        bottom.addView(mFullscreenButton);
        mBottomContainer = bottom;
        addView(mBackButton);
        addView(bottom);
        addView(mBottomProgressBar);
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public View getStartButton() {
        return mStartButton;
    }

    @Override
    public void changeUiToPlayingShow() {
        updateStartImage();
    }

    @Override
    public void changeUiToPauseShow() {
        updateStartImage();
    }

    public void updateStartImage() {
        mStartButton.setImageResource(isInPlayingState() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
