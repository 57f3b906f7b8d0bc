/*
 * Updates the feed's UI for one play request, bound to the tapped message and its row. On start it
 * marks the row playing, takes over the fragment's detail row from any other message and restarts
 * the progress timer; on completion it clears the play state and resets progress.
 */
package com.mivivel.voice.business.message;

import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.solnevia.bean.VoiceMessageBean;

public class PlaybackListener implements AudioPlayer.OnAudioPlayerListener {
    public final MessageSquareFragment fragment;
    public final VoiceMessageBean bean;
    public final BaseViewHolder holder;

    public PlaybackListener(MessageSquareFragment fragment, VoiceMessageBean bean, BaseViewHolder holder) {
        this.fragment = fragment;
        this.bean = bean;
        this.holder = holder;
    }

    @Override
    public void onStart() {
        bean.setPlaying(true);
        fragment.getAdapter().updatePlayButton(holder, bean);
        if (fragment.getDetailItem() != null && fragment.getDetailHolder() != null) {
            // A different source URL means another message held the detail row, so its button and
            // progress are reset before this one takes over.
            if (!bean.getSourceUrl().equals(fragment.getDetailItem().getSourceUrl())) {
                fragment.getDetailItem().setPlaying(false);
                fragment.getAdapter().updatePlayButton(fragment.getDetailHolder(), fragment.getDetailItem());
                fragment.getAdapter().updateProgress(fragment.getDetailHolder(), fragment.getDetailItem(), 0);
            }
        }
        fragment.setDetailItem(bean);
        fragment.setDetailHolder(holder);
        fragment.showLoading(false);
        if (fragment.getCountDownTimer() != null) {
            fragment.getCountDownTimer().cancel();
        }
        // The duration is counted down as milliseconds; e.g. 3000 gives about 30 ticks of 100 ms.
        fragment.setRemainingTimeMs(fragment.getDetailItem().getDuration());
        fragment.setCountDownTimer(new ProgressTimer(this, fragment.getRemainingTimeMs(),
                MessageSquareFragment.UPDATE_INTERVAL_MS).start());
    }

    @Override
    public void onCompleted(boolean completed) {
        bean.setPlaying(false);
        fragment.getAdapter().updatePlayButton(holder, bean);
        // Cancels the timer only while this message is still the detail item, so a stale listener
        // cannot stop a newer message's timer.
        if (fragment.getDetailItem() == bean && fragment.getCountDownTimer() != null) {
            fragment.getCountDownTimer().cancel();
        }
        fragment.getAdapter().updateProgress(holder, bean, 0);
    }
}
