/*
 * Shows a waiting screen with a random number from 1 to 23 in the please-wait text and an animated
 * image, then advances CloneAfterPayGuideActivity after 2 seconds or at once on a tap. The timer
 * is toNextRunnable, posted in onResume. A tap or onDestroy removes the runnable and nulls the
 * handler, so no later resume can start the timer again.
 */
package com.mivivel.voice.business.guide;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;

import com.bumptech.glide.request.RequestOptions;

import java.util.Random;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class CloneAfterPayGuide4 extends BaseFragment {
    /**
     * When null, the auto-advance timer is off for good.
     */
    private Handler mHandler = new Handler();

    public static CloneAfterPayGuide4 newInstance() {
        return new CloneAfterPayGuide4();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clone_generating);
        initView();
    }


    /**
     * A single runnable instance, so removeCallbacks matches exactly the one that was posted.
     */
    private final Runnable toNextRunnable = this::goToNext;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending advance so it cannot run after the fragment is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacks(toNextRunnable);
            mHandler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHandler != null) {
            // 2 * 1000 ms is 2 seconds. Every resume restarts the timer while the handler is set.
            mHandler.removeCallbacks(this.toNextRunnable);
            mHandler.postDelayed(this.toNextRunnable, 2 * 1000);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tapping skips the wait and moves on immediately
        view.setOnClickListener(v -> {
            if (mHandler != null) {
                mHandler.removeCallbacks(toNextRunnable);
                mHandler = null;
            }
            goToNext();
        });
    }

    private int getRandomLuckNumber() {
        Random random = new Random();
        // nextInt(23) returns 0 to 22; adding 1 gives the range 1 to 23.
        return random.nextInt(23) + 1;
    }

    private void initView() {
        final TextView luckNumTv = findViewById(R.id.wait_num_tv);
        luckNumTv.setText(getString(R.string.please_wait, String.valueOf(getRandomLuckNumber())));
        ImageView waitingAnimView = findViewById(R.id.gif_speech);
        // Integer.MIN_VALUE equals Glide's Target.SIZE_ORIGINAL, so the animation loads at its
        // original size; DiskCacheStrategy.ALL caches it on disk.
        Glide.with(this)
                .load(R.drawable.ai_text_to_speech)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .into(waitingAnimView);
    }

    /**
     * Does nothing unless the host is CloneAfterPayGuideActivity.
     */
    public void goToNext() {
        if (getActivity() instanceof CloneAfterPayGuideActivity) {
            ((CloneAfterPayGuideActivity) getActivity()).goToNext();
        }
    }
}
