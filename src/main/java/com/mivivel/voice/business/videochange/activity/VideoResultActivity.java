/*
 * Shows the finished video from the path passed in the intent and lets the user save it to the
 * app's video list, share it or open feedback. Saving adds a new list entry, resets the shared
 * task and sets hasSaved. That flag decides whether going back, by key or by the back icon, leaves
 * at once or first asks through a dialog whose save choice runs the same save path. The player is
 * paused in onPause and released in onDestroy.
 */
package com.mivivel.voice.business.videochange.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.dialog.SameDialog;
import com.mivivel.voice.business.solnevia.FeedbackMattersActivity;
import com.mivivel.voice.business.videochange.VideoChangeAnalytics;
import com.mivivel.voice.business.videochange.bean.MyVideoItem;
import com.mivivel.voice.business.videochange.manager.VideoChangeTaskManager;
import com.mivivel.voice.business.videochange.utils.VideoStorageManager;
import com.mivivel.voice.business.videochange.utils.VideoToastUtil;
import com.mivivel.voice.business.videochange.widget.CustomMedia3VideoPlayer;

import java.io.File;
import java.util.UUID;

public class VideoResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key the generating page fills with the result file path.
     */
    public static final String EXTRA_RESULT_VIDEO_PATH = "resultVideoPath";
    /**
     * Appended to the package name to form the FileProvider authority used when sharing.
     */
    private static final String FILE_PROVIDER_SUFFIX = ".fileProvider";

    private CustomMedia3VideoPlayer cvpResult;

    private String resultVideoPath;
    private boolean hasSaved = false; // 标记是否已保存，用于控制返回弹窗

    @Override
    public void onBackPressed() {
        // 如果已经保存，直接返回并重置任务
        if (hasSaved) {
            VideoChangeTaskManager.getInstance().resetTask();
            super.onBackPressed();
            return;
        }
        
        // 如果未保存，显示确认弹窗
        String title = getString(R.string.you_have_not);
        String message = getString(R.string.Are_you_sure_leave);
        String leftStr = getString(R.string.Leave);
        String rightStr = getString(R.string.voice_effects_save);

        SameDialog sameDialog = new SameDialog(this, title, message, leftStr, rightStr);
        sameDialog.setClickListener(new SameDialog.ClickListener() {
            @Override
            public void onClickCancel() {
                // 点击"离开"：不保存，直接返回并重置任务
                VideoChangeTaskManager.getInstance().resetTask();
                finish();
            }

            @Override
            public void onClickSure() {
                // 点击"保存"：保存视频并标记为已保存
                onSaveClick("exit_dialog");
            }
        });
        sameDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_result);
        // Null when the intent lacks the extra; preview, save and share each check for an empty
        // path before using it.
        resultVideoPath = getIntent() != null ? getIntent().getStringExtra(EXTRA_RESULT_VIDEO_PATH) : null;
        initView();
        setupPreview();
        VideoChangeAnalytics.enterResultPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cvpResult != null) {
            cvpResult.onVideoPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cvpResult != null) {
            cvpResult.release();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            onSaveClick("btn");

        } else if (id == R.id.btn_share) {
            onShareClick();

        } else if (id == R.id.btn_feedback) {
            onFeedbackClick();
        }
    }

    private void initView() {
        cvpResult = findViewById(R.id.cvp_result);
        // The back icon goes through onBackPressed so it gets the same unsaved-video dialog.
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_feedback).setOnClickListener(this);
    }

    private void setupPreview() {
        // With no path the player is given no source.
        if (TextUtils.isEmpty(resultVideoPath)) {
            return;
        }
        cvpResult.setUp(resultVideoPath, false, "");
    }

    /**
     * 保存按钮点击后执行：保存到视频列表 → 重置任务 → Toast 提示 → 标记已保存
     */
    private void onSaveClick(String saveType) {
        // Only the first call adds an entry; later calls return once hasSaved is set.
        if (hasSaved || TextUtils.isEmpty(resultVideoPath)) {
            return;
        }
        VideoChangeAnalytics.saveVideo(saveType);
        // The entry gets a fresh random UUID and the current time in epoch milliseconds.
        MyVideoItem item = new MyVideoItem();
        item.setId(UUID.randomUUID().toString());
        item.setType("voice_change");
        item.setVideoPath(resultVideoPath);
        item.setName(getString(R.string.vc_result_title));
        item.setCreatedAt(System.currentTimeMillis());
        VideoStorageManager.addVoiceChangeVideo(item);

        // 保存成功后重置任务状态
        VideoChangeTaskManager.getInstance().resetTask();

        VideoToastUtil.show(getString(R.string.vc_save_success));

        // 标记为已保存，允许返回
        hasSaved = true;

    }

    private void onShareClick() {
        if (TextUtils.isEmpty(resultVideoPath)) {
            return;
        }
        File videoFile = new File(resultVideoPath);
        // A missing file ends the share without a toast, unlike the provider failure below.
        if (!videoFile.exists()) {
            return;
        }
        Uri videoUri;
        try {
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for this authority, which is reported with a toast.
            videoUri = FileProvider.getUriForFile(this, getPackageName() + FILE_PROVIDER_SUFFIX, videoFile);
        } catch (IllegalArgumentException e) {
            VideoToastUtil.show(getString(R.string.vc_share_failed));
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/mp4");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        // Lets the receiving app read the content URI, since it gets a provider URI rather than
        // the private file path.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        VideoChangeAnalytics.shareVideo();
        startActivity(Intent.createChooser(shareIntent, getString(R.string.vc_share_video)));
    }

    private void onFeedbackClick() {
        // 跳转到反馈页面
        FeedbackMattersActivity.launchFeedbackMattersActivity(this, FeedbackMattersActivity.MAGIC_FEEDBACK);
    }
}
