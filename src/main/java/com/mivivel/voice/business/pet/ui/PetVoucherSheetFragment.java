/*
 * Shows a bottom sheet that displays the voucher count for each pet action and lets the user buy
 * more. Tapping a buy button records the action as pending and either grants it at once in mock
 * mode or launches billing. The billing client's grant, error and cancel callbacks then report the
 * result against that pending action. The billing client is created lazily and shared by the
 * purchase restore and by purchases, and it is released when the view is destroyed.
 */
package com.mivivel.voice.business.pet.ui;

import android.content.pm.ApplicationInfo;
import android.graphics.Color;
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
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mivivel.voice.R;
import com.mivivel.voice.business.pet.PetAnalytics;
import com.mivivel.voice.business.pet.PetDebugHooks;
import com.mivivel.voice.business.pet.PetManager;
import com.mivivel.voice.business.pet.PetVoucherBillingClient;
import com.mivivel.voice.business.pet.domain.PetAction;

/**
 * 宠物券购买底部弹窗：展示各动作的券数量，并触发购买。
 */
public class PetVoucherSheetFragment extends BottomSheetDialogFragment implements PetVoucherBillingClient.Listener {

    public static final String TAG = "PetVoucherSheetFragment";
    private static final String ARG_ACTION = "arg_action";

    /** 分级入场动画时长 */
    private static final long ENTER_DURATION_MS = 300L;
    /** 头部带入场延迟 */
    private static final long ENTER_STAGGER_HEAD_MS = 60L;
    /** 主体带再错峰一档 */
    private static final long ENTER_STAGGER_BODY_MS = 120L;

    private TextView feedCountText;
    private TextView petCountText;
    private TextView cleanCountText;

    private PetVoucherBillingClient billingClient;
    // 记录当前正在购买哪个 action，回调到来时据此上报购买结果
    private PetAction pendingAction;

    public static void show(FragmentManager fragmentManager, PetAction triggerAction) {
        // 曝光事件
        PetAnalytics.voucherSheetExposed(triggerAction);
        PetVoucherSheetFragment fragment = new PetVoucherSheetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACTION, triggerAction.name());
        fragment.setArguments(args);
        fragment.show(fragmentManager, TAG);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pet_voucher, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        feedCountText = view.findViewById(R.id.voucher_count_feed);
        petCountText = view.findViewById(R.id.voucher_count_pet);
        cleanCountText = view.findViewById(R.id.voucher_count_clean);

        bindCounters();

        // 启动查询：恢复已购买但未发放的券
        attachBillingRestore();

        view.findViewById(R.id.voucher_buy_feed)
                .setOnClickListener(v -> startPurchase(PetAction.FEED));
        view.findViewById(R.id.voucher_buy_pet)
                .setOnClickListener(v -> startPurchase(PetAction.PET));
        view.findViewById(R.id.voucher_buy_clean)
                .setOnClickListener(v -> startPurchase(PetAction.CLEAN));

        // 头部带与主体带的分级入场动效
        playStagedEnter(view);
    }

    /**
     * 头部带与主体带错峰入场：透明度 0→1，并从上方偏移处落回原位。
     */
    private void playStagedEnter(@NonNull View root) {
        stageEnter(root.findViewById(R.id.voucher_head_band), ENTER_STAGGER_HEAD_MS);
        stageEnter(root.findViewById(R.id.voucher_body_band), ENTER_STAGGER_BODY_MS);
    }

    /**
     * A missing band is skipped silently, so a layout without one of the band ids still opens
     * without animation for that band.
     */
    private void stageEnter(@Nullable View target, long startDelayMs) {
        if (target == null) {
            return;
        }
        target.setAlpha(0f);
        // The negative offset starts the view above its final place, and the animation brings it
        // down to zero. The head starts after 60ms and the body after 120ms, both running 300ms,
        // so the body lands 60ms after the head.
        target.setTranslationY(-getResources().getDimension(R.dimen.pet_guide_enter_offset_y));
        ViewPropertyAnimator animator = target.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(ENTER_DURATION_MS)
                .setStartDelay(startDelayMs)
                .setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    private boolean isVoucherMockMode() {
        // Mock mode needs both a debuggable build and the debug hook on the hosting activity's
        // intent, so a release build never takes the mock path.
        boolean debuggable = (requireContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debuggable && PetDebugHooks.isVoucherMockMode(requireActivity().getIntent());
    }

    private void attachBillingRestore() {
        if (isVoucherMockMode()) {
            // mock 模式不查询购买记录
            return;
        }
        // The client is created lazily and reused by startPurchase, so restore and purchase share
        // one instance and one listener.
        if (billingClient == null) {
            billingClient = new PetVoucherBillingClient(requireActivity(), this);
        }
        billingClient.restorePurchases();
    }

    private void startPurchase(PetAction action) {
        // 购买点击事件
        PetAnalytics.voucherPurchaseClick(action);
        // Set before launching so the asynchronous callbacks can tell which action the result
        // belongs to.
        pendingAction = action;
        if (isVoucherMockMode()) {
            // Mock mode goes straight to the grant callback. Because pendingAction already
            // matches, a success is reported and the count rises without billing.
            onVoucherGranted(action);
            return;
        }
        if (billingClient == null) {
            billingClient = new PetVoucherBillingClient(requireActivity(), this);
        }
        billingClient.launch(action);
    }

    private void bindCounters() {
        feedCountText.setText(getString(R.string.pet_voucher_count, PetManager.getVoucherCount(PetAction.FEED)));
        petCountText.setText(getString(R.string.pet_voucher_count, PetManager.getVoucherCount(PetAction.PET)));
        cleanCountText.setText(getString(R.string.pet_voucher_count, PetManager.getVoucherCount(PetAction.CLEAN)));
    }

    // ===== PetVoucherBillingClient.Listener =====

    @Override
    public void onVoucherGranted(@NonNull PetAction action) {
        // Success is reported only for the action being bought. A grant from the restore query for
        // another action still adds the voucher but reports nothing.
        if (pendingAction == action) {
            PetAnalytics.voucherPurchaseSuccess(action);
            pendingAction = null;
        }
        PetManager.addVoucher(action);
        // The callback may arrive after the sheet is detached. The voucher is stored anyway, and
        // only the UI refresh is skipped.
        if (isAdded()) {
            bindCounters();
        }
    }

    @Override
    public void onVoucherError() {
        // 支付失败上报
        if (pendingAction != null) {
            // Clearing pendingAction stops a later callback from reporting the same purchase a
            // second time.
            PetAnalytics.voucherPurchaseFail(pendingAction, "fail");
            pendingAction = null;
        }
        if (isAdded()) {
            Toast.makeText(requireContext(), R.string.Network_connection_is_down, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onVoucherCancelled() {
        if (pendingAction != null) {
            PetAnalytics.voucherPurchaseFail(pendingAction, "cancel");
            pendingAction = null;
        }
    }

    // 去掉底部弹窗容器的默认背景，露出布局自身的背景
    @Override
    public void onStart() {
        super.onStart();
        ViewParent parent = requireView().getParent();
        if (parent instanceof View) {
            ((View) parent).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onDestroyView() {
        // Nulling the field means a recreated view builds a fresh client instead of reusing a
        // released one.
        if (billingClient != null) {
            billingClient.release();
            billingClient = null;
        }
        super.onDestroyView();
    }
}
