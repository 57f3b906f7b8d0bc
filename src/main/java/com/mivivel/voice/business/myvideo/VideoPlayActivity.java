/*
 * Plays a single video whose path arrives as an intent extra, set by launch. The player follows
 * the activity lifecycle: it is paused in onPause, resumed in onResume and released in onDestroy.
 */
package com.mivivel.voice.business.myvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.videochange.widget.CustomMedia3VideoPlayer;

public class VideoPlayActivity extends BaseActivity {

    private static final String EXTRA_VIDEO_PATH = "extra_video_path";
    private CustomMedia3VideoPlayer videoPlayer;

    /**
     * Does nothing when the context is null or the path is null or empty, so no empty screen is
     * opened.
     */
    public static void launch(Context ctx, String path) {
        if (ctx == null) return;
        if (path == null || path.isEmpty()) return;
        Intent intent = new Intent(ctx, VideoPlayActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, path);
        ctx.startActivity(intent);
    }

    private void playVideo(String path) {
        if (videoPlayer == null) return;
        if (path == null || path.isEmpty()) return;

        // Full-screen switching is turned off, and the player's close button finishes the
        // activity.
        videoPlayer.setFullScreenEnable(false);
        videoPlayer.getCloseImageView().setOnClickListener( v -> finish());

        videoPlayer.setUp(path,false,"");
        videoPlayer.startPlayLogic();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        videoPlayer = findViewById(R.id.video_player);
        Intent intent = getIntent();
        // A missing intent or extra leaves path null, and playVideo then returns without starting
        // playback.
        String path = intent == null ? null : intent.getStringExtra(EXTRA_VIDEO_PATH);

        playVideo(path);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null checks guard against callbacks arriving when the player view was not found in
        // the layout.
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.onVideoResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }
}
