/*
 * Shows the user's saved jokes in a two-column grid with an edit mode for deleting selected items.
 * onResume reloads the jokes from SolneViaSpUtils each time and marks those whose id appears in
 * the like list. The text of the title bar's right view doubles as the edit state: Modify, then
 * cancel, then Delete once the adapter reports a selection. updateBtn restyles the button from
 * that text after each change. Tapping a joke opens its detail page by list position.
 */
package com.mivivel.voice.business.joke.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.joke.adapter.MyJokeGridAdapter;
import com.mivivel.voice.business.joke.bean.JokeBean;
import com.mivivel.voice.business.joke.util.JokeUtils;
import com.mivivel.voice.business.solnevia.utils.SolneViaSpUtils;

import androidx.core.content.ContextCompat;

import java.util.List;

public class MyJokeActivity extends BaseActivity implements MyJokeGridAdapter.OnJokeClickListener {

    private TitleBar mTitleBar;
    private RecyclerView rvMyJokes;
    private LinearLayout llEmpty;
    private MyJokeGridAdapter adapter;
    private TextView tvModify;
    private ImageView mRightIcon;
    private List<JokeBean> myJokeList;

    /**
     * 初始化数据
     */
    private void initJokeData() {
        // Each bean stores only its background index, so the drawable is looked up again from
        // JOKE_BG_IMG_LIST. Liked is reset first so stale flags are cleared.
        myJokeList = SolneViaSpUtils.getMyJokeData();
        List<JokeBean> likeJokeList = SolneViaSpUtils.getJokeLikeData();
        for (JokeBean jokeBean : myJokeList) {
            jokeBean.setSoundJokesBgId(JokeUtils.JOKE_BG_IMG_LIST[jokeBean.getSoundJokesBgIndex()]);
            jokeBean.setLiked(false);
            for (JokeBean likeJokeDataBean : likeJokeList) {
                // Likes are matched by id with a nested scan, which costs one pass over the like
                // list for each joke.
                if (jokeBean.getId() == likeJokeDataBean.getId()) {
                    jokeBean.setLiked(true);
                    break;
                }
            }
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        mTitleBar = findViewById(R.id.action_bar_ex);
        // The right view of the title bar is both the mode label and the action button.
        tvModify = mTitleBar.getRightView();
        rvMyJokes = findViewById(R.id.rv_my_jokes);
        llEmpty = findViewById(R.id.ll_empty);

        // 设置网格布局，每行2列
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        rvMyJokes.setLayoutManager(layoutManager);

    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // The activity is passed both as context and as the click/selection listener.
        adapter = new MyJokeGridAdapter(this, this);
        rvMyJokes.setAdapter(adapter);
    }

    /**
     * 统一处理点击事件
     */
    private void bindEvents() {
        mTitleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                finish();
            }
        });
        // 管理按钮点击事件
        tvModify.setOnClickListener(v -> {
            // The label decides the action: Modify enters edit mode, cancel leaves it and clears
            // selections, and Delete removes selected jokes then returns to cancel.
            if (tvModify.getText().equals(getString(R.string.Modify))) {
                adapter.setEditMode(true);
                tvModify.setText(getString(R.string.cancel));
            } else if (tvModify.getText().equals(getString(R.string.cancel))) {
                adapter.setEditMode(false);
                tvModify.setText(getString(R.string.Modify));
                // 清空所有选中状态
                for (JokeBean jokeBean : myJokeList) {
                    jokeBean.setSelected(false);
                }
                adapter.notifyDataSetChanged();
            } else if (tvModify.getText().equals(getString(R.string.Delete))) {
                // Selected jokes are removed from both the activity's list and the adapter, which
                // keeps the two views of the data consistent.
                myJokeList.removeIf(JokeBean::isSelected);
                adapter.deleteSelectedJokes();
                tvModify.setText(getString(R.string.cancel));
                updateEmptyState();
                Toast.makeText(this, getString(R.string.Selected_jokes_deleted), Toast.LENGTH_SHORT).show();
            }
            // Runs after every branch so the style matches the new label.
            updateBtn();
        });

        // 创建新段子按钮
        findViewById(R.id.btn_create_joke).setOnClickListener(v -> {
            Intent intent = new Intent(this, CreateJokeActivity.class);
            // Reuses an existing CreateJokeActivity in the stack instead of stacking another, and
            // this page closes itself.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  // 清除目标之上的Activity
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);// 如果栈顶已经是目标Activity，复用实例
            startActivity(intent);
            finish(); // 关闭当前页
        });

    }

    /**
     * 管理按钮更新
     */
    private void updateBtn() {
        // Modify mode hides the text behind a transparent colour and shows a delete icon. cancel
        // and Delete each get their own background and text colour.
        if (getString(R.string.Modify).equals(tvModify.getText().toString().trim())) {
            tvModify.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_color));
            tvModify.setTextColor(ContextCompat.getColor(this, R.color.transparent_color));
            mTitleBar.setRightIcon(R.drawable.joke_delete_right_icon);
        } else if (tvModify.getText().equals(getString(R.string.cancel))) {
            mTitleBar.setRightBackground(R.drawable.bg_4feb_ff2_17);
            tvModify.setTextColor(Color.parseColor("#FFFFFF"));
            mTitleBar.setRightIcon(android.R.color.transparent);
        } else if (tvModify.getText().equals(getString(R.string.Delete))) {
            mTitleBar.setRightBackground(R.drawable.bg_ffcbcb_17);
            tvModify.setTextColor(Color.parseColor("#DB0000"));
            mTitleBar.setRightIcon(android.R.color.transparent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 修改状态栏颜色
        updateStatusBarWithLightMode();
        setContentView(R.layout.activity_joke_mine);

        // 初始化视图
        initView();

        // 初始化适配器
        initAdapter();

        // 设置事件监听
        bindEvents();

        // Data and the empty state are left to onResume, which runs after onCreate.
        updateBtn();
    }

    /**
     * 更新空界面
     */
    private void updateEmptyState() {
        // An empty list hides the grid and the manage button and resets the label to Modify, so
        // edit mode cannot stay active with nothing to show.
        if (myJokeList.isEmpty()) {
            llEmpty.setVisibility(View.VISIBLE);
            rvMyJokes.setVisibility(View.GONE);
            mTitleBar.getRightView().setVisibility(View.GONE);
            tvModify.setText(getString(R.string.Modify));
        } else {
            llEmpty.setVisibility(View.GONE);
            rvMyJokes.setVisibility(View.VISIBLE);
            mTitleBar.getRightView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onJokeClick(int position) {
        // The position passed is the grid position, which depends on the list order loaded in
        // onResume.
        MyJokeDetailActivity.launchActivity(this, position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made elsewhere, such as likes changed on the
        // detail page.
        initJokeData();
        adapter.setData(myJokeList);
        updateEmptyState();
    }

    @Override
    public void onSelectChanged() {
        // Any selection switches the button to Delete, and clearing all selections switches it
        // back to cancel.
        if (adapter.getSelectedCount() > 0) {
            tvModify.setText(getString(R.string.Delete));
        } else {
            tvModify.setText(getString(R.string.cancel));
        }
        updateBtn();
    }
}
