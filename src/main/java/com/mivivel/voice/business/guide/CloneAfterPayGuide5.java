/*
 * Shows a fixed clone-result screen as a guide slide, plays a bundled recording, and overlays
 * guide hints on the play control and the save button. The screen always shows a default avatar, a
 * preset user name and 3 of 5 seconds of progress. onCreate binds the views once. Each onResume
 * rebuilds the media player and the guide overlay, then schedules showGuideView 200 ms later,
 * which needs playView and saveView from initView. Dismissing the overlay moves the host activity
 * to the next slide and clears the clone-guide flag in SessionUtils.
 */
package com.mivivel.voice.business.guide;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.guide.view.UserGuideView;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.ScreenUtils;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.LinkedHashMap;

import util.ViewBitmapUtils;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class CloneAfterPayGuide5 extends BaseFragment {

    private MediaPlayer mediaPlayer;
    private View playView;
    private View saveView;
    private UserGuideView guideView;

    /**
     * Removes any overlay left by an earlier resume before adding a fresh one, so root_layout
     * holds at most one UserGuideView from this fragment.
     */
    private void initInputView() {
        ViewGroup root = findViewById(R.id.root_layout);
        if (guideView != null) {
            root.removeView(guideView);
        }
        guideView = new UserGuideView(getContext());
        root.addView(guideView);
    }

    private void initView() {
        playView = findViewById(R.id.play_rl);
        saveView = findViewById(R.id.save_tv);
        ImageView imageView = findViewById(R.id.head_img);
        Glide.with(this)
                .load(R.drawable.ic_clone_header_default)
                .apply(RequestOptions.bitmapTransform(
                        new RoundedCorners(200)
                ))
                .into(imageView);

        TextView nameTv = findViewById(R.id.name_tv);
        nameTv.setText(R.string.guide_clone_after_pay_user_name);

        TextView currentTimeTv = findViewById(R.id.currentTime);
        // These labels and the seek bar values below are fixed display values: progress 3 of max 5
        // matches "00:03" of "00:05".
        currentTimeTv.setText("00:03");

        TextView totalTimeTv = findViewById(R.id.totalTime);
        totalTimeTv.setText("00:05");

        SeekBar audioSeekBar = findViewById(R.id.audioSeekBar);
        audioSeekBar.setMax(5);
        audioSeekBar.setProgress(3);
    }

    /**
     * onResume calls this every time, so an existing player is released before the new one
     * replaces it. Playback starts only in onPrepared, after the asynchronous prepare finishes.
     */
    private void initializeMediaPlayer()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try
        {
            // The asset is copied into the cache because setDataSource is given a file path here.
            File file = FileUtils.copyAssetToCache(getContext(), "clone_record.wav");
            String path = file.getAbsolutePath();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Reads the field through the static accessor when the callback runs, and
                    // starts that player.
                    getMediaPlayer(CloneAfterPayGuide5.this).start();
                }
            });
        } catch (Exception e) {
            // Any failure is only logged, which leaves the player unprepared and silent while the
            // rest of the slide still works.
            e.printStackTrace();
        }
    }

    public static CloneAfterPayGuide5 newInstance() {
        return new CloneAfterPayGuide5();
    }

    /**
     * Does nothing unless the host is CloneAfterPayGuideActivity. Otherwise it advances the slide
     * first, then clears the guide flag.
     */
    public void goToNext() {
        if (getActivity() instanceof CloneAfterPayGuideActivity) {
            ((CloneAfterPayGuideActivity) getActivity()).goToNext();
            SessionUtils.setCloneGuide(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clone_result);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the field to null after release keeps a later initializeMediaPlayer call from
        // releasing the same player twice.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initializeMediaPlayer();
        // Runs on every resume, replacing the UserGuideView in root_layout each time.
        initInputView();
        // new Handler() binds to the calling thread's looper, so showGuideView runs on the main
        // thread 200 ms later.
        new Handler().postDelayed(this::showGuideView, 200);
    }

    public void showGuideView() {
        // The fragment may detach during the delay. It then has no context, so nothing is
        // inflated.
        if (getContext() == null) {
            return;
        }
        guideView.setOnDismissListener(v -> goToNext());
        // 创建Bitmap
        View firstView = LayoutInflater.from(getContext()).inflate(R.layout.view_guide_clone_after_pay_5a, null);
        int[] firstSize = ScreenUtils.measureView(getContext(), firstView);

        Bitmap firstBitmap = ViewBitmapUtils.createBitmap(firstView, firstSize[0], firstSize[1]);

        View secondView = LayoutInflater.from(getContext()).inflate(R.layout.view_guide_clone_after_pay_5b, null);
        int[] secondSize = ScreenUtils.measureView(getContext(), secondView);

        Bitmap secondBitmap = ViewBitmapUtils.createBitmap(secondView, secondSize[0], secondSize[1]); // 设置你想要的宽高

        // LinkedHashMap keeps insertion order, so the play control's entry comes before the save
        // button's when the map is handed to the guide view.
        LinkedHashMap<View, Bitmap> map = new LinkedHashMap<>();
        map.put(playView, firstBitmap);
        map.put(saveView, secondBitmap);

        guideView.setHighLightView(map);
    }

    /**
     * Gives the anonymous prepared listener access to the private player field. The result is null
     * after onDestroy.
     */
    public static MediaPlayer getMediaPlayer(CloneAfterPayGuide5 cloneAfterPayGuide5) {
        return cloneAfterPayGuide5.mediaPlayer;
    }
}
