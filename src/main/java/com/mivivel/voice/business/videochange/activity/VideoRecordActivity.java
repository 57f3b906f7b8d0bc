/*
 * Launches the system video capture, writing into a new file of its own. It finishes with that
 * file's path when the capture returns OK with data, or with RESULT_CANCELED otherwise. The path
 * survives re-creation through the saved state, so the returning result is still matched to its
 * file.
 */
package com.mivivel.voice.business.videochange.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Records a video with the device camera and hands its path back as the "videoPath" extra.
 */
public class VideoRecordActivity extends AppCompatActivity {

    private static final int REQUEST_CAPTURE = 1;
    private static final String KEY_PATH = "videoPath";

    private File videoFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the capture is already running, so only the saved path is restored and
        // the camera is not launched a second time.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_PATH) != null) {
            videoFile = new File(savedInstanceState.getString(KEY_PATH));
            return;
        }
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // files folder is used then.
        File dir = new File(getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir(), "record_video");
        dir.mkdirs();
        videoFile = new File(dir, "record_" + System.currentTimeMillis() + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        try {
            // The authority must match the provider declared for the app. getUriForFile throws
            // when it does not, or when the file lies outside the provider's paths, and that ends
            // as RESULT_CANCELED.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", videoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoFile != null) {
            outState.putString(KEY_PATH, videoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // length() is 0 for a missing or empty file, so an OK result without any written video is
        // reported as cancelled.
        if (resultCode == RESULT_OK && videoFile != null && videoFile.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra(KEY_PATH, videoFile.getAbsolutePath()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
