package com.mivivel.voice.business.myvideo.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.mivivel.voice.business.myvideo.fragment.JokeVideoFragment;
import com.mivivel.voice.business.myvideo.fragment.VoiceChangeVideoFragment;

/**
 * 视频页面 ViewPager2 适配器
 * 用于管理变音视频和搞笑视频两个页面
 */
public class MyVideoPagerAdapter extends FragmentStateAdapter {

    private static final int PAGE_COUNT = 2;
    public static final int PAGE_JOKE = 0;           // 搞笑视频
    public static final int PAGE_VOICE_CHANGE = 1;   // 变音视频

    /**
     * Both pages are built once here, or taken back from the fragment manager when the activity
     * is re-created (the pager then shows those and calls no createFragment), and createFragment
     * hands back these same instances, so the edit, delete and reload calls below reach the
     * fragments the pager is showing.
     */
    private final VoiceChangeVideoFragment voiceChangeFragment;
    private final JokeVideoFragment jokeFragment;

    public MyVideoPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        // The pager tags each page's fragment "f" + its item id, which is its position.
        Fragment voiceChange = fragmentActivity.getSupportFragmentManager().findFragmentByTag("f" + PAGE_VOICE_CHANGE);
        Fragment joke = fragmentActivity.getSupportFragmentManager().findFragmentByTag("f" + PAGE_JOKE);
        voiceChangeFragment = voiceChange instanceof VoiceChangeVideoFragment ? (VoiceChangeVideoFragment) voiceChange : new VoiceChangeVideoFragment();
        jokeFragment = joke instanceof JokeVideoFragment ? (JokeVideoFragment) joke : new JokeVideoFragment();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Any position other than PAGE_JOKE gets the voice change page; with PAGE_COUNT at 2, that
        // is only position 1.
        if (position == PAGE_JOKE) {
            return jokeFragment;
        } else {
            return voiceChangeFragment;
        }
    }

    @Override
    public int getItemCount() {
        return PAGE_COUNT;
    }

    /**
     * 删除选中的视频
     */
    public void deleteSelectedVideos() {
        // Deletion runs on both pages, not only the visible one.
        if (voiceChangeFragment != null) {
            voiceChangeFragment.deleteSelectedVideos();
        }
        if (jokeFragment != null) {
            jokeFragment.deleteSelectedVideos();
        }
    }

    /**
     * 设置编辑模式
     */
    public void setEditMode(boolean editMode) {
        if (voiceChangeFragment != null) {
            voiceChangeFragment.setEditMode(editMode);
        }
        if (jokeFragment != null) {
            jokeFragment.setEditMode(editMode);
        }
    }

    /**
     * 重新加载数据
     */
    public void reload() {
        if (voiceChangeFragment != null) {
            voiceChangeFragment.loadData();
        }
        if (jokeFragment != null) {
            jokeFragment.loadJokeData();
        }
    }
}
