/*
 * Settings bottom sheet that shows the pet name from PetManager and offers rename and
 * widget-position reset. Rename goes through PetRenamePolicy with the VIP flag. Allowed users get
 * PetRenameDialog, and its completion refreshes the name, notifies the hosting activity and shows
 * a toast. Other users see the sheet dismissed and a guide layer opened at the rename member gate,
 * from which VIP purchase or the voucher sheet can be started. On view creation the head and body
 * bands fade and slide in with staggered delays.
 */
package com.mivivel.voice.business.pet.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mivivel.voice.R;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.business.pet.PetAnalytics;
import com.mivivel.voice.business.pet.PetManager;
import com.mivivel.voice.business.pet.PetVoucherRoutes;
import com.mivivel.voice.business.pet.domain.GuideTouchpoint;
import com.mivivel.voice.business.pet.domain.PetAction;
import com.mivivel.voice.business.pet.domain.PetRenamePolicy;

/**
 * 设置弹层：展示宠物名，提供改名与桌面小组件位置重置；头部区与主体区错峰渐入上浮。
 *
 * <p>改名按 {@link PetRenamePolicy#isRenameAllowed} 判定，不允许时收起本弹层并拉起改名会员门。
 */
public class PetSettingsSheetFragment extends BottomSheetDialogFragment {

    public static final String TAG = "PetSettingsSheetFragment";
    private static final long ENTER_DURATION_MS = 300L;
    private static final long ENTER_STAGGER_HEAD_MS = 60L;
    private static final long ENTER_STAGGER_BODY_MS = 120L;

    /** 改名成功回调：宿主据此刷新。 */
    public interface RenameHost {
        /**
         * onPetRenamed casts requireActivity() to this interface, so the hosting activity must
         * implement it.
         */
        void onPetRenamed();
    }

    public static void show(FragmentManager fm) {
        // Logs the exposure before showing a fresh instance.
        PetAnalytics.settingsExposed();
        new PetSettingsSheetFragment().show(fm, TAG);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pet_settings, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        ViewParent parent = requireView().getParent();
        // Clears the dialog container's background so only the layout's own background shows.
        if (parent instanceof View) {
            ((View) parent).setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the name once here; onPetRenamed calls it again after a rename.
        bindPetName();

        view.findViewById(R.id.btn_rename).setOnClickListener(v -> onRenameClicked());
        view.findViewById(R.id.btn_widget_reset).setOnClickListener(v -> onWidgetResetClicked());
        playStagedEnter(view);
    }

    private void bindPetName() {
        TextView petName = requireView().findViewById(R.id.settings_pet_name);
        petName.setText(PetManager.getState().getPetName());
    }

    private void onRenameClicked() {
        FragmentActivity activity = requireActivity();
        // Only the VIP flag from AccountManager is passed to the policy.
        if (PetRenamePolicy.isRenameAllowed(AccountManager.isVip())) {
            PetRenameDialog.show(activity, PetManager.getState().getPetName(), this::onPetRenamed);
        } else {
            showRenameMemberGate(activity);
        }
    }

    /** 改名会员门：收起本弹层后拉起引导层。 */
    private void showRenameMemberGate(@NonNull FragmentActivity activity) {
        // The name is read before dismiss, and the listener uses the activity passed in rather
        // than this fragment, because the guide callbacks can run after this sheet is gone.
        String petName = PetManager.getState().getPetName();
        dismiss();
        PetGuideLayerFragment.tryShow(activity.getSupportFragmentManager(), GuideTouchpoint.RENAME_MEMBER_GATE,
                petName, false, false, new PetGuideLayerFragment.OnGuideExitListener() {
                    // The paid-material and voucher-boost exits do nothing at this gate.
                    @Override
                    public void onUsePaidMaterial() {
                    }

                    @Override
                    public void onUseVoucherBoost() {
                    }

                    @Override
                    public void onBuyVip() {
                        UserSuperMembersActivity.launchActivity(activity, 0);
                    }

                    @Override
                    public void onBuyVoucher() {
                        // Opens the voucher sheet for the FEED action.
                        PetVoucherRoutes.openVoucherSheet(activity, PetAction.FEED);
                    }
                });
    }

    private void onPetRenamed() {
        // The rename dialog can finish after this sheet is detached. It returns early then,
        // because requireView and requireActivity would throw.
        if (!isAdded()) {
            return;
        }
        bindPetName();
        ((RenameHost) requireActivity()).onPetRenamed();
        Toast.makeText(requireContext(), R.string.pet_settings_rename_done, Toast.LENGTH_SHORT).show();
    }

    private void onWidgetResetClicked() {
        // Resets the widget position and confirms with a toast; nothing else on this sheet
        // changes.
        PetWidgetView.resetPosition();
        Toast.makeText(requireContext(), R.string.pet_settings_widget_reset_done, Toast.LENGTH_SHORT).show();
    }

    /** 分段渐入：头部区延迟 60ms，主体区延迟 120ms。 */
    private void playStagedEnter(@NonNull View root) {
        // A band missing from the layout is skipped by stageEnter, so the other band still
        // animates.
        stageEnter(root.findViewById(R.id.settings_head_band), ENTER_STAGGER_HEAD_MS);
        stageEnter(root.findViewById(R.id.settings_body_band), ENTER_STAGGER_BODY_MS);
    }

    private void stageEnter(@Nullable View target, long startDelayMs) {
        if (target == null) {
            return;
        }
        // The offset is the dimension itself, so a positive value starts the band that far below
        // its rest position and it floats upward. With a 300 ms duration, the head band
        // finishes at 360 ms and the body band at 420 ms.
        float offsetY = getResources().getDimension(R.dimen.pet_guide_enter_offset_y);
        // Alpha and offset are applied before the animation starts, so the band never shows at its
        // rest state first.
        target.setAlpha(0f);
        target.setTranslationY(offsetY);
        ViewPropertyAnimator animator = target.animate().alpha(1f).translationY(0f);
        animator.setDuration(ENTER_DURATION_MS).setStartDelay(startDelayMs);
        animator.setInterpolator(new DecelerateInterpolator()).start();
    }
}
