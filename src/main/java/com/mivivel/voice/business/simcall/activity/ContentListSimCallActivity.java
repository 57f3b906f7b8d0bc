/*
 * Shows the saved call-content list, lets the user pick, play, rename or delete entries, and
 * reports the picked id back to the caller when leaving. The selection is kept as an id in
 * mSelectedId, not a position, so loadLocalData can restore it after every reload from
 * CallContentManager. A single MediaPlayer plays one entry at a time, and mCurrentPlayPos mirrors
 * the adapter's playing row. The activity also listens to VoiceGenerateTaskManager and changes
 * both add buttons' icon, text and click target to match the current generation task's status.
 */
package com.mivivel.voice.business.simcall.activity;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.simcall.adapter.CallContentAdapter;
import com.mivivel.voice.business.simcall.bean.CallContentBean;
import com.mivivel.voice.business.simcall.bean.CallTemplateBean;
import com.mivivel.voice.business.simcall.bean.VoiceGenerateTask;
import com.mivivel.voice.business.simcall.util.CallContentManager;
import com.mivivel.voice.business.simcall.util.VoiceGenerateTaskManager;
import com.mivivel.voice.business.simcall.view.ContentSaveFileDialog;
import com.mivivel.voice.business.simcall.view.DeleteConfirmDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 通话内容列表 Activity
 * </p>
 */
public class ContentListSimCallActivity extends BaseActivity implements VoiceGenerateTaskManager.TaskStatusListener {

    /**
     * Filled in place by loadLocalData, which then notifies mAdapter, the adapter built from this
     * list.
     */
    private RecyclerView mRecyclerView;
    private CallContentAdapter mAdapter;
    private List<CallContentBean> mContentList = new ArrayList<>();

    // 空状态视图
    private LinearLayout llEmpty;
    // 添加按钮容器 (用于控制显隐)
    private View btnAddContainer;
    private Button btnAdd;

    // 空状态下的添加按钮容器
    private View btnAddEmptyContainer;
    private Button btnAddEmpty;

    // 播放器
    private MediaPlayer mMediaPlayer;
    /**
     * Position of the row currently playing, or -1 when nothing is playing; pausing, completion
     * and onPause all set it back to -1.
     */
    private int mCurrentPlayPos = -1; // 正在播放的位置

    // 当前选中的模板ID
    private long mSelectedId = -1;

    /**
     * The incoming "selected_content" extra defaults to -1, which getPositionById treats as "no
     * selection".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_call_content_list);

        // 获取传递进来的选中ID
        mSelectedId = getIntent().getLongExtra("selected_content", -1);

        // initView must run before initAdapter, because initAdapter sets the adapter on
        // mRecyclerView, which initView looks up.
        initView();
        initAdapter();
        initMediaPlayer();

        // Registered here and removed in onDestroy, so the task manager stops calling
        // onStatusChanged on a destroyed activity.
        VoiceGenerateTaskManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        // The player is stopped, released and set to null, so a later onPause sees null and skips
        // it.
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        VoiceGenerateTaskManager.getInstance().removeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also clears the playing index, so a later tap on that row goes through the reset
        // path in handlePlayAudio and plays from the start.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentPlayPos = -1;
            mAdapter.setPlayingPosition(-1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so renames, deletes or adds made while away show up; then both
        // buttons are synced to the task as it is now.
        loadLocalData();
        refreshButtonStatus(btnAddEmptyContainer, btnAddEmpty, VoiceGenerateTaskManager.getInstance().getCurrentTask());
        refreshButtonStatus(btnAddContainer, btnAdd, VoiceGenerateTaskManager.getInstance().getCurrentTask());
    }

    private void stopCurrentAnimation(Button button) {
        // getCompoundDrawables returns left, top, right, bottom, so index 0 is the icon
        // refreshButtonStatus puts on the left; stopping it keeps an old animation from running
        // once the drawable is replaced.
        Drawable[] drawables = button.getCompoundDrawables();
        // 注意：setCompoundDrawablesWithIntrinsicBounds 顺序是 Left, Top, Right, Bottom
        // 我们设置的是 Left
        Drawable leftDrawable = drawables[0];
        if (leftDrawable instanceof Animatable) {
            ((Animatable) leftDrawable).stop();
        }
    }

    /**
     * button1 is the clickable container and button the labelled Button inside it; the click
     * listener set here replaces the one from initView. The whole update is posted through
     * runOnUiThread, so callers on any thread can use it.
     */
    private void refreshButtonStatus(View button1, Button button, VoiceGenerateTask task) {
        runOnUiThread(() -> {
            // 1. 先停止之前的动画，重置状态
            stopCurrentAnimation(button);

            // With no task, the button returns to its plain add state, and a click goes through
            // addCallLauncher, so the result reaches the same callback as addContent.
            if (task == null) {
                // === 状态：正常 (显示文本，隐藏图标) ===
                button.setText(R.string.sim_call_content_add_action);
                button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); // 隐藏图标
                button.setEnabled(true);

                // 确保点击跳转到新增页
                button1.setOnClickListener(v -> {
                    Intent intent = new Intent(this, ContentAddSimCallActivity.class);
                    addCallLauncher.launch(intent);
                });
                return;
            }

            button.setEnabled(true);

            // Status 0 and 1 show the loading animation and open the waiting screen, 2 shows
            // success, and 3 opens the error screen. Any other value matches no case and keeps the
            // previous listener, text and icon, with the icon's animation stopped.
            switch (task.getStatus()) {
                case 0:
                case 1:
                    // === 状态：等待中 (配置动画) ===

                    // 1. 加载动画 Drawable
                    Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_loading_animated);

                    // 2. 设置图标到左侧，其他位置为 null
                    button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

                    // 3. 设置文本
                    button.setText(R.string.sim_call_content_add_status_generating);
                    // 4. 开始动画
                    if (icon instanceof Animatable) {
                        ((Animatable) icon).start();
                    }

                    // 交互：点击跳转到等待页
                    button1.setOnClickListener(v -> startActivity(new Intent(this, ContentWaitingSimCallActivity.class)));
                    break;

                // The text is set twice; the success string from the second call is what stays.
                case 2:
                    // === 状态：生成成功 (显示成功动画) ===
                    Drawable successIcon = ContextCompat.getDrawable(this, R.drawable.ic_success_animated);
                    button.setCompoundDrawablesWithIntrinsicBounds(successIcon, null, null, null);
                    button.setText(R.string.sim_call_content_add_status_generating);
                    if (successIcon instanceof Animatable) ((Animatable) successIcon).start();

                    button.setText(getString(R.string.sim_call_content_add_status_success));

                    // 交互：点击跳转到 AddResultActivity 查看保存
                    button1.setOnClickListener(v -> {
                        Intent intent = new Intent(this, ContentAddResultActivity.class);
                        // The task is read again at click time, not taken from the task argument,
                        // so if it was reset in between the click does nothing.
                        VoiceGenerateTask task1 = VoiceGenerateTaskManager.getInstance().getCurrentTask();
                        if (task1 == null) return;
                        intent.putExtra("voice_id", task1.getVoiceId());
                        intent.putExtra("voice_name", task1.getVoiceName());
                        intent.putExtra("avatar_url", task1.getAvatarUrl());
                        intent.putExtra("temp_path", task1.getTempAudioPath());
                        startActivity(intent);
                    });
                    break;

                case 3:
                    // === 状态：生成失败 ===
                    Drawable errorIcon = ContextCompat.getDrawable(this, R.drawable.ic_loading_animated);
                    button.setCompoundDrawablesWithIntrinsicBounds(errorIcon, null, null, null);
                    button.setText(R.string.sim_call_content_add_status_generating);
                    if (errorIcon instanceof Animatable) ((Animatable) errorIcon).start();

                    // 交互：点击跳转到错误页，并清除任务
                    button1.setOnClickListener(v -> {
                        ErrorSimCallActivity.launchActivity(this);
                        VoiceGenerateTaskManager.getInstance().resetTask();
                    });
                    break;
            }
        });
    }

    private void initView() {
        btnAddContainer = findViewById(R.id.rl_add);
        btnAddEmptyContainer = findViewById(R.id.rl_add_empty);
        llEmpty = findViewById(R.id.ll_empty);
        btnAddEmpty = findViewById(R.id.btn_add_empty);
        btnAdd = findViewById(R.id.btn_add);
        mRecyclerView = findViewById(R.id.recycler_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 返回按钮
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            returnResult();
            finish();
        });

        // Both containers start by opening the add screen; refreshButtonStatus later replaces
        // these listeners by task status.
        btnAddContainer.setOnClickListener(v -> addContent());
        btnAddEmptyContainer.setOnClickListener(v -> addContent());
    }

    /**
     * Registered as a field initializer so the launcher exists before the activity is started,
     * which registerForActivityResult requires.
     */
    private final ActivityResultLauncher<Intent> addCallLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled add, or one with no result intent, changes nothing.
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Intent data = result.getData();
                    String voiceName = data.getStringExtra("voice_name");
                    String title = data.getStringExtra("template_title"); // 获取对话标题
                    CallTemplateBean template = (CallTemplateBean) data.getSerializableExtra("template");
                    ArrayList<String> audioList = data.getStringArrayListExtra("audio_list");

                    // The current time in milliseconds becomes the new entry's id, and the first
                    // path of "audio_list" becomes its audio path, or "" if the list is missing or
                    // empty.
                    long id = System.currentTimeMillis();
                    // 构造数据对象 (使用标题作为名称)
                    CallContentBean newData = new CallContentBean(id, title,
                            (audioList != null && !audioList.isEmpty()) ? audioList.get(0) : "");

                    // 保存并刷新
                    CallContentManager.getInstance().addCall(newData);
                    mAdapter.notifyItemInserted(mContentList.size() - 1);
                    // The new entry becomes selected only when nothing was selected before; an
                    // existing selection is kept.
                    if (mSelectedId == -1L) mSelectedId = id;
                    loadLocalData();
                }
            }
    );

    private void addContent() {
        Intent intent = new Intent(ContentListSimCallActivity.this, ContentAddSimCallActivity.class);
        addCallLauncher.launch(intent);
    }

    /**
     * Replaces the list contents with the manager's current list, then restores the selection by
     * id. For example, if the selected id was deleted, getPositionById returns -1, row 0 is
     * selected and its id stored. With an empty list, mSelectedId is left unchanged.
     */
    private void loadLocalData() {
        if (mContentList == null) mContentList = new ArrayList<>();
        mContentList.clear();
        List<CallContentBean> callContentBeans = CallContentManager.getInstance().getCallList();
        mContentList.addAll(callContentBeans);
        mAdapter.notifyDataSetChanged();

        // 恢复选中状态
        int pos = getPositionById(mSelectedId);
        if (pos != -1) {
            mAdapter.setSelectedPosition(pos);
        } else if (!mContentList.isEmpty()) {
            mAdapter.setSelectedPosition(0);
            mSelectedId = mContentList.get(0).getId();
        }
        updateEmptyState();
    }

    /**
     * Linear scan returning the first row whose id matches; negative ids, including the -1 "none"
     * value, return -1 without scanning.
     */
    private int getPositionById(long id) {
        if (id < 0) return -1;
        for (int i = 0; i < mContentList.size(); i++) {
            if (mContentList.get(i).getId() == id) return i;
        }
        return -1;
    }

    /**
     * Only the bottom add container is toggled here; the empty-state add container's visibility is
     * not touched.
     */
    private void updateEmptyState() {
        if (mContentList == null || mContentList.isEmpty()) {
            llEmpty.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            btnAddContainer.setVisibility(View.GONE);
        } else {
            llEmpty.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            btnAddContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * mContentList is still empty at this point, so this initial selection finds nothing; the
     * first loadLocalData in onResume applies it.
     */
    private void initAdapter() {
        mAdapter = new CallContentAdapter(mContentList);
        mRecyclerView.setAdapter(mAdapter);

        // 设置初始选中
        int pos = getPositionById(mSelectedId);
        if (pos != -1) mAdapter.setSelectedPosition(pos);

        mAdapter.setOnItemActionListener(new CallContentAdapter.OnItemActionListener() {
            @Override
            public void onItemSelected(int position, CallContentBean item) {
                // The id is stored as well as the position so the choice survives reloads and is
                // what returnResult sends back.
                mSelectedId = item.getId();
                mAdapter.setSelectedPosition(position);
            }

            @Override
            public void onDelete(int position, CallContentBean item) {
                //  弹出确认弹窗
                showDeleteConfirmDialog(item.getId());
            }

            @Override
            public void onRename(int position, CallContentBean item) {
                //  重命名
                showRenameDialog(item.getId());
            }

            @Override
            public void onPlayClick(int position, CallContentBean item) {
                // 播放/暂停
                handlePlayAudio(position, item);
            }
        });

        // 滚动关闭侧滑菜单
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 如果滚动了（newState != IDLE），则关闭所有已打开的菜单
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    mAdapter.closeAllMenus();
                }
            }
        });
    }

    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        // When a clip finishes, the playing index is cleared so the row's play indicator resets.
        mMediaPlayer.setOnCompletionListener(mp -> {
            mCurrentPlayPos = -1;
            mAdapter.setPlayingPosition(-1);
        });
    }

    // 处理播放逻辑
    private void handlePlayAudio(int position, CallContentBean item) {
        // A tap on the playing row pauses it. Because pause sets mCurrentPlayPos to -1, the next
        // tap on that row goes to the reset path below.
        if (mCurrentPlayPos == position) {
            // 暂停当前
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mCurrentPlayPos = -1;
                mAdapter.setPlayingPosition(-1);
            } else {
                mMediaPlayer.start();
                mCurrentPlayPos = position;
                mAdapter.setPlayingPosition(position);
            }
            return;
        }
        // 播放新音频
        try {
            // reset is needed before setDataSource to reuse the one player for a new clip; prepare
            // is synchronous, so a large or remote file blocks here.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(this, Uri.parse(item.getAudioPath()));
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mCurrentPlayPos = position;
            mAdapter.setPlayingPosition(position);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.sim_call_label_error_audio_play, Toast.LENGTH_SHORT).show();
        }
    }

    // 显示删除确认弹窗
    private void showDeleteConfirmDialog(long id) {
        DeleteConfirmDialog contentSaveFileDialog = new DeleteConfirmDialog(this);
        contentSaveFileDialog.setListener(() -> {
            // After deleting, loadLocalData moves the selection to row 0 if the deleted entry was
            // selected.
            CallContentManager.getInstance().deleteCall(id);
            loadLocalData();
            Toast.makeText(this, R.string.sim_call_label_delete_success, Toast.LENGTH_SHORT).show();
        });
        contentSaveFileDialog.show();
    }

    // 重命名
    private void showRenameDialog(long id) {
        CallContentBean call = CallContentManager.getInstance().getCallContentById(id);
        ContentSaveFileDialog contentSaveFileDialog = new ContentSaveFileDialog(this, call.getName());
        contentSaveFileDialog.setClickListener(callName -> {
            // An empty name is refused with a toast, and the entry keeps its old name.
            if (callName.isEmpty()) {
                Toast.makeText(this, R.string.sim_call_label_error_name_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // The fetched bean is changed and written back through updateCallContent before the
            // list reloads.
            call.setName(callName);
            CallContentManager.getInstance().updateCallContent(call);
            loadLocalData();
            Toast.makeText(this, R.string.sim_call_label_rename_success, Toast.LENGTH_SHORT).show();
        });
        contentSaveFileDialog.show();
    }

    private void returnResult() {
        Intent resultIntent = new Intent();
        // Sends -1 when nothing was ever selected.
        resultIntent.putExtra("selected_content", mSelectedId);
        setResult(RESULT_OK, resultIntent);
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        returnResult();
        super.onBackPressed();
    }

    @Override
    public void onStatusChanged(VoiceGenerateTask task) {
        // Both the empty-state button and the list's bottom button are refreshed, whichever one is
        // visible.
        refreshButtonStatus(btnAddEmptyContainer, btnAddEmpty, task);
        refreshButtonStatus(btnAddContainer, btnAdd, task);
    }
}
