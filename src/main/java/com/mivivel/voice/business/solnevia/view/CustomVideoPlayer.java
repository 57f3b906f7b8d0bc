/*
 * Subclass of the GSY standard video player that hides its playback controls. After the parent's
 * init builds the views, it hides the time labels, progress bars, bottom bar and start button, and
 * it hides the start button again after each pause or playing UI change.
 */
package com.mivivel.voice.business.solnevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class CustomVideoPlayer extends StandardGSYVideoPlayer {

    public CustomVideoPlayer(Context context) {
        super(context);
    }

    public CustomVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        // super.init runs first so the control fields are set; each is hidden only if it is
        // non-null.
        super.init(context);

        if (mCurrentTimeTextView != null)
            mCurrentTimeTextView.setVisibility(GONE);
        if (mTotalTimeTextView != null)
            mTotalTimeTextView.setVisibility(GONE);
        if (mProgressBar != null)
            mProgressBar.setVisibility(GONE);
        if (mBottomProgressBar != null)
            mBottomProgressBar.setVisibility(GONE);
        if (mBottomContainer != null) {
            mBottomContainer.setVisibility(GONE);
            mBottomContainer.setBackground(null);
        }
        if (mStartButton != null) {
            mStartButton.setVisibility(GONE);
        }
    }


    @Override
    public void changeUiToPauseShow() {
        // The start button is hidden again after the parent's UI change, so it stays gone while
        // paused.
        super.changeUiToPauseShow();
        if (mStartButton != null) {
            mStartButton.setVisibility(GONE);
        }
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        if (mStartButton != null) {
            mStartButton.setVisibility(GONE);
        }
    }

    /**
     * With no body, calls to updateStartImage leave the start button's image unchanged.
     */
    @Override
    public void updateStartImage() {
    }
}
