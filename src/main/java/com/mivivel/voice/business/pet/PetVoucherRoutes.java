/*
 * Static entry point that shows the voucher checkout sheet for one action through the host
 * activity's support fragment manager.
 */
package com.mivivel.voice.business.pet;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.mivivel.voice.business.pet.domain.PetAction;
import com.mivivel.voice.business.pet.ui.PetVoucherSheetFragment;

/**
 * 拉起签名用券结账底部弹层的入口。
 */
public final class PetVoucherRoutes {

    private PetVoucherRoutes() {
    }

    /**
     * 打开指定角色的加油券结账；context 不是 FragmentActivity 时不做任何事。
     */
    public static void openVoucherSheet(Context context, PetAction action) {
        // Only a FragmentActivity provides getSupportFragmentManager, which the sheet needs.
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        PetVoucherSheetFragment.show(((FragmentActivity) context).getSupportFragmentManager(), action);
    }
}
