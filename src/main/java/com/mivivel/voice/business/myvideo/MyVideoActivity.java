/*
 * Hosts two tabs of saved videos in a ViewPager2 and runs one edit mode shared by both pages.
 * Three toolbar controls swap visibility. Modify enters edit mode, cancel leaves it, and delete
 * appears once either page reports a selection through onVideoSelectChanged or
 * onJokeSelectChanged. Each change of the edit flag is passed to the pager adapter, which applies
 * it to the pages and performs the deletion.
 */
package com.mivivel.voice.business.myvideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.myvideo.adapter.MyVideoPagerAdapter;

public class MyVideoActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private MyVideoPagerAdapter adapter;
    private ImageView tvModify;
    private TextView tvCancel;
    private TextView tvDelete;
    private boolean isEditMode;
    /**
     * Each tab's selection flag is kept separately and only changes when that page calls back.
     * Delete and cancel here do not reset it.
     */
    private boolean isVideoSelected;
    private boolean isJokeSelected;

    /**
     * Decides the toolbar state. Outside edit mode only modify shows. In edit mode with nothing
     * selected in either tab only cancel shows. Otherwise only delete shows.
     */
    private void handleSelect() {
        if (!isEditMode) {
            tvDelete.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            tvModify.setVisibility(View.VISIBLE);
            return;
        }
        if (!isVideoSelected && !isJokeSelected) {
            tvModify.setVisibility(View.GONE);
            tvDelete.setVisibility(View.GONE);
            tvCancel.setVisibility(View.VISIBLE);
            return;
        }
        tvCancel.setVisibility(View.GONE);
        tvModify.setVisibility(View.GONE);
        tvDelete.setVisibility(View.VISIBLE);
    }

    private void initView() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        tvModify = findViewById(R.id.iv_modify);
        tvCancel = findViewById(R.id.tv_cancel);
        tvDelete = findViewById(R.id.tv_delete);
        // 返回
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        // position indexes this array, so the order must match the adapter's page order.
        final String[] titles = new String[] {
                getString(R.string.my_video_tab_joke),
                getString(R.string.my_video_tab_voice_change)
        };

        adapter = new MyVideoPagerAdapter(this);
        viewPager.setAdapter(adapter);

        // Each tab gets an inflated custom text view instead of the default label.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                TextView tabView = (TextView) LayoutInflater.from(MyVideoActivity.this)
                        .inflate(R.layout.tab_item_my_video, tabLayout, false);
                tabView.setText(titles[position]);
                tab.setCustomView(tabView);
            }
        }).attach();

        // 默认选中第一个Tab
        viewPager.setCurrentItem(0, false);
        // With only two pages this keeps both loaded while switching tabs.
        viewPager.setOffscreenPageLimit(3);

        // The selected videos are deleted first. Edit mode is then turned off and the pages are
        // reloaded so the lists show the removal. The toast is shown whatever the deletion found.
        tvDelete.setOnClickListener(v -> {
            isEditMode = false;
            adapter.deleteSelectedVideos();
            adapter.setEditMode(isEditMode);
            adapter.reload();
            tvDelete.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            tvModify.setVisibility(View.VISIBLE);
            Toast.makeText(this, getString(R.string.vc_video_deleted), Toast.LENGTH_SHORT).show();

        });

        // Leaves edit mode without deleting and restores the modify control.
        tvCancel.setOnClickListener(v -> {
            tvCancel.setVisibility(View.GONE);
            tvDelete.setVisibility(View.GONE);
            tvModify.setVisibility(View.VISIBLE);
            isEditMode = false;
            adapter.setEditMode(isEditMode);
        });

        // Entering edit mode shows only cancel until a page reports a selection and handleSelect
        // swaps in delete.
        tvModify.setOnClickListener(v -> {
            tvDelete.setVisibility(View.GONE);
            tvModify.setVisibility(View.GONE);
            tvCancel.setVisibility(View.VISIBLE);
            isEditMode = true;
            adapter.setEditMode(isEditMode);
        });
    }

    /**
     * Called by the video page when its selection changes.
     */
    public void onVideoSelectChanged(boolean selected) {
        isVideoSelected = selected;
        handleSelect();
    }

    public void onJokeSelectChanged(boolean selected) {
        isJokeSelected = selected;
        handleSelect();
    }

    /**
     * initView looks up views with findViewById, so setContentView must run before it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateStatusBarWithLightMode();
        setContentView(R.layout.activity_my_video);
        initView();
    }
}
