/*
 * Shows the voice-changed videos kept by VideoStorageManager in a two-column grid through
 * VoiceChangeVideoAdapter, and swaps in an empty view when there are none. A tap plays the video
 * in VideoPlayActivity, and the share button sends the file as a FileProvider content URI.
 * Checkbox changes tell the host MyVideoActivity whether anything is selected. The list is reread
 * from storage on every onResume, and the pager adapter drives edit mode and bulk deletion through
 * the public methods.
 */
package com.mivivel.voice.business.myvideo.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.myvideo.MyVideoActivity;
import com.mivivel.voice.business.myvideo.VideoPlayActivity;
import com.mivivel.voice.business.myvideo.adapter.VoiceChangeVideoAdapter;
import com.mivivel.voice.business.videochange.bean.MyVideoItem;
import com.mivivel.voice.business.videochange.utils.VideoStorageManager;

import java.io.File;
import java.util.List;

/**
 * 变音视频 Fragment
 * 显示用户生成的变音视频列表
 */
public class VoiceChangeVideoFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private View emptyView;
    private VoiceChangeVideoAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_voice_change_video);
        initView();
        initAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereading on each resume shows videos made elsewhere; if edit mode is on, setData keeps
        // the checked items by id.
        loadData();
    }

    private void initView() {
        recyclerView = findViewById(R.id.rv_voice_change_video);
        emptyView = findViewById(R.id.ll_empty);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // 创建视频按钮, 跳转首页
        findViewById(R.id.btn_create_video).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task, closes the
            // activities above it and delivers this intent to it instead of starting a new one.
            // The intent carries the video_is_handle_create flag, and this activity finishes
            // afterwards.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("video_is_handle_create", true);
            startActivity(intent);
            getActivity().finish();
        });
    }

    private void initAdapter() {
        adapter = new VoiceChangeVideoAdapter(getContext(), new VoiceChangeVideoAdapter.OnVideoItemClickListener() {
            @Override
            public void onVideoLongClick(MyVideoItem item) {
            }

            @Override
            public void onVideoClick(MyVideoItem item) {
                // 播放视频
                if (item != null && getContext() != null) {
                    // Playback gets only the file path; a null item or a fragment with no context
                    // does nothing.
                    VideoPlayActivity.launch(getContext(), item.getVideoPath());
                }
            }

            @Override
            public void onVideoShare(MyVideoItem item) {
                // 分享视频
                shareVideoItem(item);
            }

            @Override
            public void onSelectChanged() {
                // 选中状态改变
                int selectedCount = adapter.getSelectedCount();
                // adapter is read when the callback fires, by which time initAdapter has assigned
                // it. instanceof is false for a null activity, so a detached fragment skips the
                // call. The activity gets true when at least one video is checked.
                if (getActivity() instanceof MyVideoActivity) {
                    ((MyVideoActivity) getActivity()).onVideoSelectChanged(selectedCount > 0);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // The same fetched list feeds both the adapter and the empty check, so the grid and the
        // empty view agree with what storage returned, null included.
        List<MyVideoItem> videos = VideoStorageManager.getVoiceChangeVideos();
        adapter.setData(videos);
        updateEmptyState(videos);
    }

    private void updateEmptyState(List<MyVideoItem> videos) {
        boolean isEmpty = videos == null || videos.isEmpty();
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置编辑模式
     */
    public void setEditMode(boolean editMode) {
        // adapter is null until onCreate runs, so a call from the pager adapter before then does
        // nothing.
        if (adapter != null) {
            adapter.setEditMode(editMode);
        }
    }

    /**
     * 删除
     */
    public void deleteSelectedVideos() {
        // Removes the selected videos from storage and from the grid in one pass, without
        // rereading storage.
        if (adapter != null) {
            adapter.deleteSelectedJokes();
        }
    }

    /**
     * 删除单个视频（显示确认对话框）
     */
    private void confirmDelete(MyVideoItem item) {
        if (item == null || getContext() == null) return;
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.my_video_delete_confirm)
                .setPositiveButton(R.string.Delete, (dialog, which) -> {
                    VideoStorageManager.deleteVoiceChangeVideo(item.getId());
                    loadData();
                    Toast.makeText(getContext(), R.string.my_video_deleted, Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * 分享视频
     */
    private void shareVideoItem(MyVideoItem item) {
        if (getContext() == null || item == null) return;

        String videoPath = item.getVideoPath();
        // An empty path returns with no message, while a path whose file is gone shows the
        // empty-video toast.
        if (TextUtils.isEmpty(videoPath)) return;

        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            Toast.makeText(getContext(), R.string.my_video_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // getUriForFile needs a provider declared with the authority package name plus
        // ".fileProvider" whose paths cover this file. Otherwise it throws, and the catch shows
        // the failure toast.
        try {
            // 使用 FileProvider 获取 Uri
            Uri videoUri = FileProvider.getUriForFile(
                    getContext(),
                    getContext().getPackageName() + ".fileProvider",
                    videoFile);

            // 创建分享 Intent
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            // The read grant lets the app picked in the chooser open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.my_video_share)));
        } catch (Exception e) {
            Toast.makeText(getContext(), R.string.Failure, Toast.LENGTH_SHORT).show();
        }
    }
}
