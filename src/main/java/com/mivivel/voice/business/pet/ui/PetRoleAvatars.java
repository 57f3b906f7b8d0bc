/*
 * Maps a role avatar tone to its background drawable for the role selection screen.
 */
package com.mivivel.voice.business.pet.ui;

import com.mivivel.voice.R;
import com.mivivel.voice.business.pet.domain.PetRoles;

/**
 * 角色选择页头像底色映射：AvatarTone → drawable id。
 */
public final class PetRoleAvatars {

    private PetRoleAvatars() {
    }

    /**
     * @param tone 头像色调
     * @return 头像底色 drawable id
     */
    public static int toneBackground(PetRoles.AvatarTone tone) {
        if (tone == PetRoles.AvatarTone.ROSE) {
            return R.drawable.pet_home_bg_role_avatar_rose;
        }
        if (tone == PetRoles.AvatarTone.WARM) {
            return R.drawable.pet_home_bg_role_avatar_warm;
        }
        // Any tone other than ROSE or WARM, including MINT and null, uses the default avatar
        // background.
        return R.drawable.pet_home_bg_role_avatar;
    }
}
