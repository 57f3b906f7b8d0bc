/*
 * Shows the user's own joke items, loaded through SolneViaSpUtils, in a two-column grid through
 * MyJokeGridAdapter, with an empty view in place of the grid when there are none. Each onResume
 * reloads the list, fills in each item's background image and liked flag, and hands the list to
 * the adapter. The host MyVideoActivity is told whether any item is selected. The pager adapter
 * drives edit mode and deletion through setEditMode and deleteSelectedVideos.
 */
package com.mivivel.voice.business.myvideo.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseFragment;
import com.mivivel.voice.business.joke.activity.CreateJokeActivity;
import com.mivivel.voice.business.joke.activity.MyJokeDetailActivity;
import com.mivivel.voice.business.joke.adapter.MyJokeGridAdapter;
import com.mivivel.voice.business.joke.bean.JokeBean;
import com.mivivel.voice.business.joke.util.JokeUtils;
import com.mivivel.voice.business.solnevia.utils.SolneViaSpUtils;
import com.mivivel.voice.business.myvideo.MyVideoActivity;

import java.util.List;

/**
 * 搞笑视频 Fragment
 * 显示用户生成的搞笑配音视频，复用 MyJokeGridAdapter
 */
public class JokeVideoFragment extends BaseFragment implements MyJokeGridAdapter.OnJokeClickListener {

    private RecyclerView recyclerView;
    private View emptyView;
    private MyJokeGridAdapter adapter;

    /**
     * Holds the last list loaded; updateEmptyState reads this field rather than the adapter, so it
     * must be set before that call.
     */
    private List<JokeBean> myJokeList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_joke_video);
        initView();
        initAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up items added in CreateJokeActivity, or changed
        // elsewhere, while this page was not shown.
        loadJokeData();
    }

    private void initView() {
        recyclerView = findViewById(R.id.rv_joke_video);
        emptyView = findViewById(R.id.ll_empty);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // 创建视频按钮
        findViewById(R.id.btn_create_video).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), CreateJokeActivity.class));
        });
    }

    private void initAdapter() {
        adapter = new MyJokeGridAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 加载搞笑视频数据
     */
    public void loadJokeData() {
        myJokeList = SolneViaSpUtils.getMyJokeData();
        List<JokeBean> jokeLikeList = SolneViaSpUtils.getJokeLikeData();

        for (JokeBean item : myJokeList) {
            // 背景 ID
            int soundJokesBgIndex = item.getSoundJokesBgIndex();
            // Out-of-range indexes fall back to the first background. With a three-entry table,
            // index 2 uses entry 2, while 3 or -1 use entry 0.
            if (soundJokesBgIndex >= 0 && soundJokesBgIndex < JokeUtils.JOKE_BG_IMG_LIST.length) {
                item.setSoundJokesBgId(JokeUtils.JOKE_BG_IMG_LIST[soundJokesBgIndex]);
            } else {
                item.setSoundJokesBgId(JokeUtils.JOKE_BG_IMG_LIST[0]);
            }

            // 是否喜欢
            item.setLiked(false);
            // The flag is reset first so that an item no longer in the like list shows as not
            // liked; the inner loop stops at the first like with the same id.
            for (JokeBean jokeLike : jokeLikeList) {
                if (item.getId() == jokeLike.getId()) {
                    item.setLiked(true);
                    break;
                }
            }
        }

        adapter.setData(myJokeList);
        updateEmptyState();
    }

    private void updateEmptyState() {
        boolean isEmpty = myJokeList == null || myJokeList.isEmpty();
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * 删除单个搞笑视频（显示确认对话框）
     */
    private void confirmDeleteJoke(int position) {
        if (getContext() == null) return;
        if (myJokeList == null || position < 0 || position >= myJokeList.size()) return;
        JokeBean joke = myJokeList.get(position);
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.my_video_delete_confirm)
                .setPositiveButton(R.string.Delete, (dialog, which) -> {
                    SolneViaSpUtils.removeMyJokeData(joke.getId());
                    loadJokeData();
                    Toast.makeText(getContext(), R.string.my_video_deleted, Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onJokeClick(int position) {
        if (getContext() == null) return;
        // Only the position is passed on, so it refers to the order of the list loaded last.
        MyJokeDetailActivity.launchActivity(getActivity(), position);
    }

    @Override
    public void onSelectChanged() {
        // The activity learns only whether the count is above zero: 3 selected gives true, 0 gives
        // false. A host that is not MyVideoActivity is not told.
        int selectedCount = adapter.getSelectedCount();
        if (getActivity() != null && getActivity() instanceof MyVideoActivity) {
            ((MyVideoActivity) getActivity()).onJokeSelectChanged(selectedCount > 0);
        }
    }

    /**
     * 设置编辑模式
     */
    public void setEditMode(boolean editMode) {
        // adapter stays null until onCreate runs. The pager adapter may call this on a fragment it
        // has built but that is not created yet, and then the call does nothing.
        if (adapter != null) {
            adapter.setEditMode(editMode);
        }
    }

    /**
     * 删除
     */
    public void deleteSelectedVideos() {
        // Same null guard as setEditMode; before onCreate nothing is deleted.
        if (adapter != null) {
            adapter.deleteSelectedJokes();
        }
    }

}
