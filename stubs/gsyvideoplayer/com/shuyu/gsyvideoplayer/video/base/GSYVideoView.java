/*
 * Stand-in for GSYVideoPlayer (com.shuyu:GSYVideoPlayer), which the registry does not serve and whose
 * players need native code: the base view that plays one URL through Android's MediaPlayer and keeps
 * the play state the callers read.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GSYVideoView extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected String mUrl;
    protected boolean mLooping;
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    private MediaPlayer mediaPlayer;

    public GSYVideoView(Context context) {
        super(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUp(String url, boolean looping) {
        mUrl = url;
        mLooping = looping;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public boolean isInPlayingState() {
        return mCurrentState == CURRENT_STATE_PLAYING;
    }

    /** Starts playing the URL given to setUp from its beginning, as the library prepares it afresh. */
    public void startPlayLogic() {
        release();
        if (mUrl == null) {
            mCurrentState = CURRENT_STATE_ERROR;
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(getContext(), android.net.Uri.parse(mUrl));
            mediaPlayer.setLooping(mLooping);
            mediaPlayer.setOnCompletionListener(mp -> mCurrentState = CURRENT_STATE_AUTO_COMPLETE);
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                mCurrentState = CURRENT_STATE_ERROR;
                return true;
            });
            mCurrentState = CURRENT_STATE_PREPAREING;
            mediaPlayer.prepare();
            mediaPlayer.start();
            mCurrentState = CURRENT_STATE_PLAYING;
            changeUiToPlayingShow();
        } catch (Exception e) {
            mCurrentState = CURRENT_STATE_ERROR;
        }
    }

    public void onVideoPause() {
        if (mediaPlayer != null && mCurrentState == CURRENT_STATE_PLAYING) {
            mediaPlayer.pause();
            mCurrentState = CURRENT_STATE_PAUSE;
            changeUiToPauseShow();
        }
    }

    /** Resumes a paused track where it stopped. */
    public void onVideoResume() {
        if (mediaPlayer != null && mCurrentState == CURRENT_STATE_PAUSE) {
            mediaPlayer.start();
            mCurrentState = CURRENT_STATE_PLAYING;
            changeUiToPlayingShow();
        }
    }

    /** Where playback is, in milliseconds, while playing or paused; else 0. */
    public long getCurrentPositionWhenPlaying() {
        return mediaPlayer != null && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)
                ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mCurrentState = CURRENT_STATE_NORMAL;
    }

    public void changeUiToPlayingShow() {
    }

    public void changeUiToPauseShow() {
    }
}
