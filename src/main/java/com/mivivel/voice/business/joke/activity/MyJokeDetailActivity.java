/*
 * Shows the joke list from SolneViaSpUtils.getMyJokeData as vertical, non-looping pages, each of
 * which plays a local audio file through one shared ExoPlayer reading through CacheManager's
 * cache. Selecting a page loads and plays that page's file, and when playback ends the pager
 * scrolls to the next page, which starts its own audio. A single seek bar outside the pages
 * follows playback on a 100 ms main-thread loop and seeks when dragged, treating progress as
 * thousandths of the duration. onCreate must build the data, player, pager and seek bar in that
 * order, because each step uses what the earlier ones created; onDestroy releases the player and
 * clears both handlers.
 */
package com.mivivel.voice.business.joke.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.joke.bean.JokeBean;
import com.mivivel.voice.business.joke.util.CacheManager;
import com.mivivel.voice.business.solnevia.utils.SolneViaSpUtils;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.listener.OnPageChangeListener;

import java.io.File;
import java.util.List;

@UnstableApi public class MyJokeDetailActivity extends BaseActivity {

    /**
     * Intent extra key for the page to open on; initView reads it with a default of 0.
     */
    public static final String SHOW_POS = "show_pos";

    private ExoPlayer exoPlayer;

    private int showPos;

    private List<JokeBean> jokeList;
    private Banner vpJoke;

    private JokeDetailAdapter jokeAdapter;
    /**
     * Runs only the delayed start-up check posted in onCreate and is cleared in onDestroy.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SeekBar currentSeekBar;
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 100 ms until removed, so the seek bar tracks playback; it is removed
     * while the user drags the bar and in onDestroy.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateSeekBarProgress();
            progressHandler.postDelayed(this, 100);
        }
    };

    public static void launchActivity(Activity activity, int showPos) {
        Intent intent = new Intent(activity, MyJokeDetailActivity.class);
        intent.putExtra(SHOW_POS, showPos);
        activity.startActivity(intent);
    }

    /**
     * Banner wraps a ViewPager2 whose first child is its RecyclerView, so the current page's
     * holder is looked up there by adapter position; on any exception it falls back to the
     * adapter's getViewHolder. Returns null when no holder is bound yet, and callers then skip
     * their icon update.
     */
    private View getCurrentPageView() {
        View rootView = null;
        RecyclerView.ViewHolder viewHolder = null;
        try {
            viewHolder = ((RecyclerView) vpJoke.getViewPager2().getChildAt(0)).findViewHolderForAdapterPosition(vpJoke.getCurrentItem());
        } catch (Exception e) {
            viewHolder = vpJoke.getAdapter().getViewHolder();
        }
        if (viewHolder != null) {
            rootView = viewHolder.itemView;
        }
        return rootView;
    }

    /**
     * Driven by onPause and onResume; it only calls play or pause when the player's state differs,
     * so repeated calls do nothing.
     */
    private void handleVisibilityChange(boolean isVisible) {
        if (isVisible) {
            if (exoPlayer != null && !exoPlayer.isPlaying()) {
                exoPlayer.play();
            }
        } else {
            if (exoPlayer != null && exoPlayer.isPlaying()) {
                exoPlayer.pause();
            }
        }
    }

    private void initJokeData() {
        jokeList = SolneViaSpUtils.getMyJokeData();
    }

    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    private void initPlayer() {
        // Reads go through the shared cache first and fall back to DefaultDataSource for anything
        // not cached.
        CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory()
                .setCache(CacheManager.getInstance())
                .setUpstreamDataSourceFactory(new DefaultDataSource.Factory(this));
        exoPlayer = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(cacheDataSourceFactory))
                .setLoadControl(new DefaultLoadControl.Builder()
                        .setBufferDurationsMs(5000, 50000, 1000, 5000)
                        .build())
                .build();
        // The play icon belongs to whichever page is current, so it is looked up on every change
        // rather than held in a field.
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                View rootView = getCurrentPageView();
                if (rootView == null) return;
                ImageView ivPlayBtn = rootView.findViewById(R.id.iv_play_btn);
                ivPlayBtn.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Reaching the end advances the pager; the new page's onPageSelected then loads
                // and plays its audio.
                if(playbackState == Player.STATE_ENDED) {
                    playNextJoke();
                }
            }
        });
    }

    private void initSeekbar() {
        currentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    long duration = exoPlayer.getDuration();
                    // getDuration is not positive until the duration is known, so seeks before
                    // then are ignored.
                    if (duration > 0) {
                        // Example: progress 250 with an 8000 ms duration seeks to 0.25 × 8000 =
                        // 2000 ms.
                        long position = (long) (progress / 1000f * duration);
                        exoPlayer.seekTo(position);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling stops during the drag so the 100 ms loop does not pull the thumb back to
                // the playing position.
                progressHandler.removeCallbacks(progressRunnable);
                exoPlayer.pause();
                View rootView = getCurrentPageView();
                if (rootView == null) return;
                ImageView ivPlayBtn = rootView.findViewById(R.id.iv_play_btn);
                ivPlayBtn.setVisibility(View.GONE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Polling and playback restart together once the user lets go.
                progressHandler.post(progressRunnable);
                exoPlayer.play();
            }
        });
        progressHandler.post(progressRunnable);
    }

    private void initView() {
        vpJoke = findViewById(R.id.vp_joke);
        if (getIntent() != null) {
            showPos = getIntent().getIntExtra(SHOW_POS, 0);
        }
        currentSeekBar = findViewById(R.id.seek_bar_audio);
        jokeAdapter = new JokeDetailAdapter(jokeList);
        // Neither looping nor auto-play is enabled, so getCurrentItem is used directly as a
        // jokeList index elsewhere.
        vpJoke.addBannerLifecycleObserver(this)
                .setAdapter(jokeAdapter, false)
                .isAutoLoop(false)
                .setOrientation(Banner.VERTICAL);
        vpJoke.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each newly selected page replaces the player's media item with its own audio.
                playCurrentJokeAudio(position);
                currentSeekBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The seek bar is hidden while pages are being dragged or settling and shown again
                // once scrolling stops.
                switch (state){
                    case ViewPager2.SCROLL_STATE_DRAGGING:
                    case ViewPager2.SCROLL_STATE_SETTLING:
                        currentSeekBar.setVisibility(View.GONE);
                        break;
                    default:
                        currentSeekBar.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Jumps without animation to the requested page; the delayed check in onCreate covers the
        // case where no page selection has loaded audio yet.
        vpJoke.setCurrentItem(showPos, false);
    }

    private void playCurrentJokeAudio(int position) {
        // Out-of-range positions and missing files return quietly, leaving whatever the player
        // held before.
        if(position < 0 || position >= jokeList.size()){
            return;
        }
        JokeBean joke = jokeList.get(position);
        // getSoundUrl is treated as a local file path, not a network address.
        File file = new File(joke.getSoundUrl());
        if (!file.exists()){
            return;
        }
        MediaItem mediaItem = MediaItem.fromUri(Uri.fromFile(file));
        exoPlayer.setMediaItem(mediaItem);
        exoPlayer.prepare();
        exoPlayer.play();
    }

    private void playNextJoke() {
        // On the last page nothing happens and the player stays in its ended state.
        int nextPos = vpJoke.getCurrentItem() + 1;
        if (nextPos < jokeList.size()) {
            vpJoke.setCurrentItem(nextPos, true);
        }
    }

    private void updateSeekBarProgress() {
        if (currentSeekBar != null && exoPlayer != null) {
            long duration = exoPlayer.getDuration();
            long position = exoPlayer.getCurrentPosition();
            if (duration > 0) {
                // Example: 3000 ms into a 12000 ms clip gives 3000 × 1000 / 12000 = 250.
                int progress = (int) (position * 1000f / duration);
                currentSeekBar.setProgress(progress);
            }
        }
    }

    /**
     * Enables the seek bar only in STATE_READY and otherwise makes it fully transparent.
     */
    private void updateSeekBarState() {
        if (currentSeekBar != null && exoPlayer != null) {
            boolean isReady = exoPlayer.getPlaybackState() == Player.STATE_READY;
            currentSeekBar.setEnabled(isReady);
            currentSeekBar.setAlpha(isReady ? 1f : 0f);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_joke_mine_detail);
        // initView reads jokeList and the seek bar listener uses exoPlayer, so data and player
        // must exist before either.
        initJokeData();
        initPlayer();
        initView();
        initSeekbar();
        initListener();
        // Starts the page currently shown about 500 ms after creation, but only when no
        // onPageSelected call has loaded a media item yet.
        handler.postDelayed(() -> {
            if (exoPlayer != null && exoPlayer.getMediaItemCount() == 0) {
                playCurrentJokeAudio(vpJoke.getCurrentItem());
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the field to null makes handleVisibilityChange and updateSeekBarProgress skip
        // their work after release.
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        handler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        handleVisibilityChange(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        handleVisibilityChange(true);
    }

    /**
     * An inner class, so that bound pages can reach the activity's shared exoPlayer directly.
     */
    public class JokeDetailAdapter extends BannerAdapter<JokeBean, JokeDetailAdapter.JokeDetailViewHolder> {

        public JokeDetailAdapter(List<JokeBean> jokeList) {
            super(jokeList);
        }

        @Override
        public JokeDetailViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_joke_detail, parent, false);
            return new JokeDetailViewHolder(view);
        }

        @Override
        public void onBindView(JokeDetailViewHolder holder, JokeBean data, int position, int size) {
            holder.tvJokeText.setText(data.getSoundContext());

            // Loads the image URL when one is present, otherwise the drawable resource id from
            // getSoundJokesBgId.
            Glide.with(holder.itemView.getContext())
                    .load(TextUtils.isEmpty(data.getImgUrl())? (Object) Integer.valueOf(data.getSoundJokesBgId()) : (Object) data.getImgUrl())
                    .into(holder.ivBg);
            // The icon starts hidden on bind; tapping the background pauses and shows it, or plays
            // and hides it.
            holder.ivPlayBtn.setVisibility(View.GONE);
            holder.ivBg.setOnClickListener(v -> {
                if(exoPlayer.isPlaying()){
                    exoPlayer.pause();
                    holder.ivPlayBtn.setVisibility(View.VISIBLE);
                } else {
                    exoPlayer.play();
                    holder.ivPlayBtn.setVisibility(View.GONE);
                }
            });
        }

        /**
         * Holds the page's background, play icon and text views, found once when the holder is
         * created.
         */
        public class JokeDetailViewHolder extends RecyclerView.ViewHolder {
            ImageView ivBg;
            ImageView ivPlayBtn;
            TextView tvJokeText;

            public JokeDetailViewHolder(View itemView) {
                super(itemView);
                ivBg = itemView.findViewById(R.id.iv_bg);
                ivPlayBtn = itemView.findViewById(R.id.iv_play_btn);
                tvJokeText = itemView.findViewById(R.id.tv_joke_text);
            }

        }
    }
}
