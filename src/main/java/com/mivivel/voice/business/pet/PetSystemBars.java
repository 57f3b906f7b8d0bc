/*
 * Pushes four top views of the pet home screen down by the status bar height so they are not drawn
 * under it. Each call adds to the current top margin, so repeated calls accumulate the offset.
 */
package com.mivivel.voice.business.pet;

import android.view.View;
import android.view.ViewGroup;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;

/**
 * 宠物首页系统栏避让：把顶部相关控件按状态栏高度下推。
 */
final class PetSystemBars {

    private PetSystemBars() {
    }

    /** 给首页需要让出状态栏的控件叠加状态栏高度作 topMargin。 */
    public static void applyInsets(BaseActivity activity) {
        int statusBar = systemBarHeight(activity, "status_bar_height");
        shiftTopMargin(activity, R.id.pet_hud, statusBar);
        shiftTopMargin(activity, R.id.pet_voice_chip, statusBar);
        shiftTopMargin(activity, R.id.pet_banner, statusBar);
        shiftTopMargin(activity, R.id.pet_bubble_host, statusBar);
    }

    private static void shiftTopMargin(BaseActivity activity, int viewId, int px) {
        View view = activity.findViewById(viewId);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Example: a 16 px margin with a 72 px status bar becomes 88 px.
        layoutParams.topMargin += px;
        view.setLayoutParams(layoutParams);
    }

    /** 按名称取系统 dimen 资源的像素高度；取不到回 0。 */
    private static int systemBarHeight(BaseActivity activity, String dimenName) {
        int resId = activity.getResources().getIdentifier(dimenName, "dimen", "android");
        // getIdentifier returns 0 when the system dimen is missing, and the views then keep their
        // margins.
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }
}
