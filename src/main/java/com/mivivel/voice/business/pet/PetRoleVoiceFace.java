/*
 * Shows the current voice role on the pet home screen: the role chip text, the dock role name, the
 * dock avatar background tone, and the avatar image or letter badge. It looks the views up once
 * when constructed, so it must be built after the activity's layout is set. renderRoleIdentity
 * takes the role id from a PetStateBean and resolves title, tone and avatar from
 * PetRoleRepository's cache. If roles are not loaded yet, it shows the default name, the MINT tone
 * and the default icon.
 */
package com.mivivel.voice.business.pet;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.business.pet.bean.PetStateBean;
import com.mivivel.voice.business.pet.domain.PetRoleItem;
import com.mivivel.voice.business.pet.domain.PetRoles;
import com.mivivel.voice.business.pet.ui.PetRoleAvatars;

/**
 * 宠物声线身份展示：首页 chip 与 dock 的角色名、头像共用同一份角色身份。
 * 这里只绑定展示控件；读写宠物状态由 {@link PetHomeActivity} 负责。
 */
public final class PetRoleVoiceFace {

    private final PetHomeActivity activity;
    private TextView roleChipText;
    private TextView dockRoleNameText;
    private FrameLayout dockRoleAvatar;
    private ImageView dockAvatarImg;
    private TextView dockRoleBadge;

    public PetRoleVoiceFace(PetHomeActivity activity) {
        this.activity = activity;
        bindViews();
    }

    private void bindViews() {
        roleChipText = activity.findViewById(R.id.pet_role_chip);
        dockRoleNameText = activity.findViewById(R.id.dock_role_name);
        dockRoleAvatar = activity.findViewById(R.id.dock_role_avatar);
        dockAvatarImg = activity.findViewById(R.id.dock_role_avatar_img);
        dockRoleBadge = activity.findViewById(R.id.dock_role_badge);
    }

    /** 无角色或原声时显示默认名；否则显示缓存中的角色标题，找不到也回默认名。 */
    private String currentRoleDisplayName(String roleId) {
        // A null id and the literal "origin" both mean the default identity.
        if (roleId == null || "origin".equals(roleId)) {
            return activity.getString(R.string.pet_home_dock_role_name);
        }
        String title = PetRoleRepository.findTitle(roleId);
        return title != null ? title : activity.getString(R.string.pet_home_dock_role_name);
    }

    /** 有头像 URL 时圆形加载；有角色无头像时显示标题首字；否则显示默认图标。 */
    private void renderDockAvatar(String roleId) {
        boolean defaultIdentity = roleId == null || "origin".equals(roleId);
        PetRoleItem role = defaultIdentity ? null : PetRoleRepository.findRole(roleId);
        String avatarUrl = role == null ? null : role.getAvatarUrl();
        // Blank or missing URLs fall through to the badge or default-icon branches.
        if (avatarUrl != null && !avatarUrl.trim().isEmpty()) {
            dockRoleBadge.setVisibility(View.GONE);
            Glide.with(dockAvatarImg)
                    .load(avatarUrl)
                    .circleCrop()
                    .into(dockAvatarImg);
            return;
        }
        if (!defaultIdentity && role != null) {
            // Clearing cancels any pending Glide load, so an earlier role's image cannot arrive
            // over the badge.
            Glide.with(dockAvatarImg).clear(dockAvatarImg);
            dockAvatarImg.setImageDrawable(null);
            dockRoleBadge.setVisibility(View.VISIBLE);
            String title = role.getTitle();
            // The badge shows the first UTF-16 char of the title, or nothing for an empty title.
            dockRoleBadge.setText(title != null && !title.isEmpty() ? title.substring(0, 1) : "");
            // WARM tone backgrounds get the secondary foreground color; every other tone uses the
            // primary one.
            boolean luminousTone = PetRoles.AvatarTone.WARM == PetRoleRepository.toneOf(roleId);
            dockRoleBadge.setTextColor(activity.getColor(
                    luminousTone ? R.color.pet_home_fg_secondary : R.color.pet_home_fg));
            return;
        }
        Glide.with(dockAvatarImg).clear(dockAvatarImg);
        dockAvatarImg.setImageResource(R.drawable.ic_pet_avatar_dock);
        dockRoleBadge.setVisibility(View.GONE);
    }

    /** 用当前声线刷新 dock 角色名、chip 文案与 dock 头像及其背景色调。 */
    public void renderRoleIdentity(PetStateBean state) {
        String roleId = state.getCurrentRole();
        String roleName = currentRoleDisplayName(roleId);
        dockRoleNameText.setText(roleName);
        roleChipText.setText(activity.getString(R.string.pet_home_role_chip, roleName));
        // The background tone is set even for the default identity, where an id not in the cache
        // gets MINT.
        dockRoleAvatar.setBackgroundResource(
                PetRoleAvatars.toneBackground(PetRoleRepository.toneOf(roleId)));
        renderDockAvatar(roleId);
    }
}
