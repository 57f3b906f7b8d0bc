/*
 * Bottom sheet that lists role categories in a horizontal row and roles in a three-column grid. It
 * renders cached roles at once and renders again when the repository load returns. A tapped role
 * goes to the hosting activity, and the sheet then dismisses itself. Category taps and role taps
 * come back through adapter callbacks into renderFiltered and onRoleClicked. Preview state is
 * shared across methods: playingPosition marks the row being played and pendingDownloadPath marks
 * the file whose download may still start playback. stopPreview clears both, so a late download
 * result is dropped. The audio player is created on the first preview and released with the view.
 */
package com.mivivel.voice.business.pet.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mivivel.voice.R;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.pet.PetAnalytics;
import com.mivivel.voice.business.pet.PetManager;
import com.mivivel.voice.business.pet.PetRoleRepository;
import com.mivivel.voice.business.pet.domain.PetRoleItem;
import com.mivivel.voice.business.pet.domain.PetRolePolicy;
import com.mivivel.voice.business.ixrilio.IxriLioDownloadTask;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import task.TaskExecutor;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.ToastUtil;

import java.util.List;

/**
 * 角色宫格选择底部弹层。
 *
 * <ul>
 *   <li>顶部分类横向列表 + 三列角色宫格。</li>
 *   <li>选择即生效：选中即写入状态 → 通知宿主 → 弹层收起，无"确认"按钮。</li>
 *   <li>试听：点头像播放 {@code sound_url}，复用 {@code AudioPlayer +
 *       IxriLioDownloadTask + AudioFileManager} 的缓存策略；再次点击停播。</li>
 *   <li>强制选择（forced）：弹层不可取消，选定为止。</li>
 * </ul>
 */
public class PetRoleSelectSheetFragment extends BottomSheetDialogFragment implements PetRoleSelectAdapter.Callbacks {

    public static final String TAG = "PetRoleSelectSheetFragment";
    /**
     * Arguments key for the forced flag; isForced reads it back from the fragment arguments, which
     * Android keeps when the fragment is recreated.
     */
    private static final String ARG_FORCED = "arg_forced";
    private static final int GRID_SPAN_COUNT = 3;
    /** 选中角色后延迟收起弹层的时长。 */
    private static final long DISMISS_DELAY_MS = 160L;

    /** 弹层宿主需实现：接收选定的角色。 */
    public interface RoleHost {
        /**
         * onRoleClicked casts requireActivity() to this interface, so the hosting activity must
         * implement it or the tap throws ClassCastException.
         */
        void onRoleSelected(PetRoleItem role);
    }

    private PetRoleCategoryAdapter categoryAdapter;
    private PetRoleSelectAdapter roleAdapter;
    private RecyclerView roleListRv;

    /**
     * The full list built by PetRolePolicy; every category filter in renderFiltered works on this
     * list, so renderRoles must set it before any filtering.
     */
    private List<PetRoleItem> assembledRoles;
    /**
     * Adapter position of the row that is playing, or -1 for none; onPreviewClicked compares
     * against it so a second tap on the same row stops playback.
     */
    private int playingPosition = -1;
    private AudioPlayer audioPlayer;
    /** 当前等待下载结束再播的试听文件路径；点击已切走时置空使回调失效（防串听）。 */
    private String pendingDownloadPath;

    /**
     * Logs the panel exposure, then shows a new instance with the forced flag stored in its
     * arguments.
     */
    public static void show(FragmentManager manager, boolean forced) {
        PetAnalytics.rolePanelExposed(forced);
        PetRoleSelectSheetFragment fragment = new PetRoleSelectSheetFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FORCED, forced);
        fragment.setArguments(args);
        fragment.show(manager, TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isForced()) {
            setCancelable(false); // 强制选择：不可取消
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pet_role_select, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView categoryRv = view.findViewById(R.id.pet_role_category_rv);
        categoryRv.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        categoryAdapter = new PetRoleCategoryAdapter();
        // Selecting a category stops any preview and refilters the grid.
        categoryAdapter.setOnCategorySelected(this::onCategorySelected);
        categoryRv.setAdapter(categoryAdapter);

        roleListRv = view.findViewById(R.id.pet_role_list_rv);
        roleListRv.setLayoutManager(new GridLayoutManager(requireContext(), GRID_SPAN_COUNT));
        roleAdapter = new PetRoleSelectAdapter();
        roleAdapter.setCallbacks(this);
        roleListRv.setAdapter(roleAdapter);

        // 先用缓存即刻渲染，再拉线上刷新
        renderRoles(PetRoleRepository.getCachedRoles());
        // A refresh that returns after the fragment is detached is ignored, because renderRoles
        // calls getString and needs an attached context.
        PetRoleRepository.loadRoles(roles -> {
            if (isAdded()) {
                renderRoles(roles);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the dialog container's background so only the inflated layout's background shows.
        ViewParent parent = requireView().getParent();
        if (parent instanceof View) {
            ((View) parent).setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
        // design_bottom_sheet is the Material sheet container in the dialog. Dragging is turned
        // off for every sheet, and a forced sheet also cannot be hidden, which matches the
        // non-cancelable dialog set in onCreate.
        View sheet = requireDialog().findViewById(R.id.design_bottom_sheet);
        if (sheet != null) {
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
            if (isForced()) {
                behavior.setHideable(false);
            }
            behavior.setDraggable(false);
        }
    }

    @Override
    public void onRoleClicked(@NonNull PetRoleItem role, int position) {
        // Stops any preview first, so no clip keeps playing after the choice.
        stopPreview();
        // Marks the selection right away so the grid shows it during the dismiss delay.
        roleAdapter.setSelectedRoleId(role.getId());
        ((RoleHost) requireActivity()).onRoleSelected(role);
        // The sheet closes after DISMISS_DELAY_MS (160 ms) through a post on the grid.
        // dismissAllowingStateLoss lets this run even if state was already saved.
        PetAnalytics.roleSelected(role.getId(), isForced());
        // 延迟收起弹层
        roleListRv.postDelayed(this::dismissAllowingStateLoss, DISMISS_DELAY_MS);
    }

    @Override
    public void onPreviewClicked(@NonNull PetRoleItem role, int position) {
        // origin 无试听 / 无 sound_url → 忽略
        if (role.isOrigin() || role.getSoundUrl() == null) {
            return;
        }
        PetAnalytics.rolePreview(role.getId());
        // The player is created on the first preview and released in onDestroyView.
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
        // playingPosition is only set once the player reports onStart. A second tap during a
        // download therefore reaches the path check below, which skips a duplicate download.
        if (position == playingPosition) {
            stopPreview();
            return;
        }

        // Each tap installs a listener that captures its own position. onStart records that
        // position and highlights the row; onCompleted clears both.
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                playingPosition = position;
                if (roleAdapter != null) {
                    roleAdapter.setPlayingAt(position);
                }
            }

            @Override
            public void onCompleted(boolean isWaiting) {
                playingPosition = -1;
                if (roleAdapter != null) {
                    roleAdapter.resetPlaying();
                }
            }
        });

        String filePath = previewCachePath(role);
        if (filePath == null) {
            return; // id 异常，跳过
        }
        // For a cached file, playback starts at once and the pending path is cleared, so an
        // earlier download cannot start a second clip.
        if (FileUtils.fileExists(filePath)) {
            pendingDownloadPath = null;
            audioPlayer.play(filePath);
            return;
        }

        // 未缓存 → 下载到本地再播；同一文件已在下载中则不重复提交
        if (!filePath.equals(pendingDownloadPath)) {
            // Example: if role 12 is tapped and then role 15 before 12 finishes downloading, the
            // pending path becomes 15's file. The success callback for 12 then no longer matches
            // and is dropped.
            pendingDownloadPath = filePath;
            downloadAndPlay(role.getSoundUrl(), filePath);
        }
    }

    /**
     * Positions in a newly filtered list no longer match playingPosition, so the preview is
     * stopped before rendering.
     */
    private void onCategorySelected(int position) {
        stopPreview();
        renderFiltered();
    }

    /**
     * The grid list is assembled from the line roles plus the pet_home_dock_role_name string.
     * Category codes come from the line roles alone.
     */
    private void renderRoles(List<PetRoleItem> lineRoles) {
        assembledRoles = PetRolePolicy.assembleRoles(getString(R.string.pet_home_dock_role_name), lineRoles);
        categoryAdapter.setData(PetRolePolicy.assembleCategoryCodes(lineRoles));
        renderFiltered();
    }

    private void renderFiltered() {
        int categoryPosition = categoryAdapter.getSelectedPosition();
        // The selected id comes from PetManager, so the current role stays highlighted in every
        // category.
        roleAdapter.setData(PetRolePolicy.filterByCategory(assembledRoles,
                        categoryAdapter.codeAt(categoryPosition)),
                selectedRoleId());
    }

    @NonNull
    private String selectedRoleId() {
        String current = PetManager.getCurrentRole();
        // With no stored current role, the id "origin" is the one shown as selected.
        return current == null ? "origin" : current;
    }

    /**
     * 试听缓存路径（复用 {@link AudioFileManager#getDownloadFilePath} 的缓存策略）。
     * id 不是数字时返回 null（调用方跳过）。
     */
    @Nullable
    private String previewCachePath(@NonNull PetRoleItem role) {
        try {
            // Example: id "42" maps to the same cache path AudioFileManager gives audio id 42.
            return AudioFileManager.getDownloadFilePath(Integer.parseInt(role.getId()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 试听下载：{@link IxriLioDownloadTask} 把 {@code soundUrl} 下载到 {@code filePath} 后起播。
     * 下载期间试听已切走或弹层已移除时丢弃结果（防串听）。
     */
    private void downloadAndPlay(@NonNull String soundUrl, @NonNull String filePath) {
        TaskStatus task = new IxriLioDownloadTask(soundUrl, filePath);
        task.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String downloadedPath) {
                // Plays only while the sheet is attached and this path is still pending. The
                // pending path stays set on success, and later taps find the file cached.
                if (PetRoleSelectSheetFragment.this.isAdded() && filePath.equals(pendingDownloadPath)) {
                    audioPlayer.play(downloadedPath);
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (PetRoleSelectSheetFragment.this.isAdded() && filePath.equals(pendingDownloadPath)) {
                    // Clearing the pending path on failure lets a later tap on the same role
                    // submit a new download.
                    pendingDownloadPath = null;
                    ToastUtil.show(PetRoleSelectSheetFragment.this.getString(R.string.pet_roles_preview_download_fail));
                }
            }
        });
        TaskExecutor.getSingleThread().execute(task);
    }

    /**
     * Called on role tap, category change, onStop and onDestroyView. Clearing pendingDownloadPath
     * makes any download in flight finish without playing.
     */
    public void stopPreview() {
        playingPosition = -1;
        pendingDownloadPath = null; // 使等待中的下载回调失效（防串听）
        if (roleAdapter != null) {
            roleAdapter.resetPlaying();
        }
        // Stop is skipped when no player exists yet or when it is not playing.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
    }

    @Override
    public void onStop() {
        // 离屏停播
        stopPreview();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Stops first, releases, then drops the reference, so a recreated view builds a new player
        // on its next preview.
        stopPreview();
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        super.onDestroyView();
    }

    private boolean isForced() {
        // Missing arguments count as not forced.
        return getArguments() != null && getArguments().getBoolean(ARG_FORCED, false);
    }
}
