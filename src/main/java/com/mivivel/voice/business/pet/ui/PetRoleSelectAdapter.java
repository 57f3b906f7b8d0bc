/*
 * Feeds the role selection list, one card per PetRoleItem, with the avatar, name, an origin tag
 * and a preview button. Highlighting is derived from the selected role id, while the playing state
 * is tracked by row position. setSelectedRoleId and setPlayingAt redraw only the affected rows,
 * and setData replaces everything and clears playback. Taps go to the Callbacks set by the caller,
 * or to a no-op implementation when none is set.
 */
package com.mivivel.voice.business.pet.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.business.pet.PetRoleRepository;
import com.mivivel.voice.business.pet.domain.PetRoleItem;
import com.mivivel.voice.business.pet.domain.PetRoles;

import java.util.ArrayList;
import java.util.List;

/**
 * 角色选择列表适配器。
 */
public class PetRoleSelectAdapter extends RecyclerView.Adapter<PetRoleSelectAdapter.RoleViewHolder> {

    /**
     * 列表交互回调。
     */
    public interface Callbacks {
        /**
         * 点击角色卡片。
         */
        void onRoleClicked(PetRoleItem item, int position);

        /**
         * 点击试听胶囊。
         */
        void onPreviewClicked(PetRoleItem item, int position);
    }

    /**
     * 角色卡 holder。
     */
    public static class RoleViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout avatarFrame;
        private final TextView badge;
        private final ImageView avatarImg;
        private final TextView nameText;
        private final TextView tagOrigin;
        private final ViewGroup previewPill;
        private final ImageView preview;

        public RoleViewHolder(View itemView) {
            super(itemView);
            avatarFrame = itemView.findViewById(R.id.role_select_avatar);
            badge = itemView.findViewById(R.id.role_select_badge);
            avatarImg = itemView.findViewById(R.id.role_select_avatar_img);
            nameText = itemView.findViewById(R.id.role_select_name);
            tagOrigin = itemView.findViewById(R.id.role_select_tag_origin);
            previewPill = itemView.findViewById(R.id.role_select_preview_pill);
            preview = itemView.findViewById(R.id.role_select_preview);
        }

        /**
         * 头像主字：title 首字；title 为空给空串。
         */
        private String avatarBadgeChar(PetRoleItem item) {
            String title = item.getTitle();
            // Takes the first UTF-16 char of the title, e.g. "Luna" gives "L".
            return (title == null || title.isEmpty()) ? "" : title.substring(0, 1);
        }

        private void bindAvatar(PetRoleItem item) {
            // Origin items always use the MINT tone; others ask PetRoleRepository for a tone by
            // id.
            PetRoles.AvatarTone tone = item.isOrigin()
                    ? PetRoles.AvatarTone.MINT
                    : PetRoleRepository.toneOf(item.getId());
            avatarFrame.setBackgroundResource(PetRoleAvatars.toneBackground(tone));
            badge.setText(avatarBadgeChar(item));
            // WARM backgrounds get the secondary foreground color for the badge; all other tones
            // use the main one.
            badge.setTextColor(badge.getContext().getColor(tone == PetRoles.AvatarTone.WARM
                    ? R.color.pet_home_fg_secondary
                    : R.color.pet_home_fg));
            // For origin items or a missing URL, any pending load is cleared and the image
            // emptied, so a recycled row does not keep the previous role's avatar.
            if (item.isOrigin() || item.getAvatarUrl() == null) {
                Glide.with(avatarImg).clear(avatarImg);
                avatarImg.setImageDrawable(null);
            } else {
                Glide.with(avatarImg).load(item.getAvatarUrl()).into(avatarImg);
            }
        }

        /**
         * 绑定卡片内容。
         *
         * @param selected 本行是否为选中角色，由 id 派生高亮
         * @param playing  本行是否正在播放试听
         */
        public void bind(PetRoleItem item, boolean selected, boolean playing,
                final Callbacks callbacks) {
            bindAvatar(item);

            nameText.setText(item.getTitle());
            tagOrigin.setVisibility(item.isOrigin() ? View.VISIBLE : View.GONE);
            // The origin item shows its tag instead of the preview pill, so it has no preview.
            previewPill.setVisibility(item.isOrigin() ? View.GONE : View.VISIBLE);
            preview.setImageResource(playing
                    ? R.drawable.ic_stop_magic_voice
                    : R.drawable.ic_play_magic_voice);

            itemView.setBackgroundResource(selected
                    ? R.drawable.pet_home_bg_role_card_selected
                    : R.drawable.pet_home_bg_mat_card);

            // getAdapterPosition is read at click time so the callback gets the row's current
            // position even after list changes.
            itemView.setOnClickListener(v -> callbacks
                    .onRoleClicked(item, getAdapterPosition()));
            previewPill.setOnClickListener(v -> {
                // Guards against preview clicks for origin items, matching the hidden pill.
                if (!item.isOrigin()) {
                    callbacks.onPreviewClicked(item, getAdapterPosition());
                }
            });
        }
    }

    /**
     * Used when no callbacks are set, so holders can call them without null checks.
     */
    private static final Callbacks NULL_CALLBACKS = new Callbacks() {
        @Override
        public void onRoleClicked(PetRoleItem item, int position) {
        }

        @Override
        public void onPreviewClicked(PetRoleItem item, int position) {
        }
    };

    private final List<PetRoleItem> items = new ArrayList<>();
    /**
     * Selection is kept by id, so it survives list replacement if the same role is present.
     */
    private String selectedRoleId;
    /**
     * -1 means nothing is playing; it is a row index, so it refers to a position, not to a role.
     */
    private int playingPosition = -1;
    private Callbacks callbacks;

    /**
     * @return 列表中 id 匹配的下标；null 或找不到返回 -1
     */
    private int positionOf(String roleId) {
        // Linear scan that returns the first matching index; null and missing ids both give -1.
        if (roleId == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(roleId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RoleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_pet_role_select, parent, false);
        return new RoleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RoleViewHolder holder, int position) {
        PetRoleItem item = items.get(position);
        // A null selectedRoleId never matches, so no row is highlighted.
        holder.bind(item, item.getId().equals(selectedRoleId),
                position == playingPosition,
                callbacks != null ? callbacks : NULL_CALLBACKS);
    }

    /**
     * 复位播放状态。
     */
    public void resetPlaying() {
        setPlayingAt(-1);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * 整列置换并复位播放态。
     *
     * @param roles            新列表；null 清空
     * @param selectedRoleId   当前选中角色 id；null=未选
     */
    public void setData(List<PetRoleItem> roles, String selectedRoleId) {
        items.clear();
        if (roles != null) {
            items.addAll(roles);
        }
        this.selectedRoleId = selectedRoleId;
        // Playing state is cleared before the full refresh, so a previous playing index is not
        // applied to the new list.
        resetPlaying();
        notifyDataSetChanged();
    }

    /**
     * 更新播放项。仅刷新旧行与新行。
     *
     * @param position 播放项下标，-1 关闭
     */
    public void setPlayingAt(int position) {
        // The old row is rebound to show the play icon again and the new one to show stop; e.g.
        // moving from 2 to 5 redraws rows 2 and 5, and -1 redraws only the old row.
        int oldPosition = playingPosition;
        playingPosition = position;
        if (oldPosition >= 0) {
            notifyItemChanged(oldPosition);
        }
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * 更新选中 id。仅刷新新旧两行。
     */
    public void setSelectedRoleId(String roleId) {
        // The old position must be found before the id is replaced, otherwise the previously
        // highlighted row would not be redrawn.
        int oldPosition = positionOf(selectedRoleId);
        selectedRoleId = roleId;
        if (oldPosition >= 0) {
            notifyItemChanged(oldPosition);
        }
        int newPosition = positionOf(roleId);
        if (newPosition >= 0) {
            notifyItemChanged(newPosition);
        }
    }
}
