/*
 * Bottom sheet that lets the user spend material on one pet action, FEED or CLEAN, fixed by the
 * argument that show() stores. On view creation it reads quota from PetManager, PetQuotaPolicy and
 * AccountManager to set the header icons, the free card's greyed state and counts, and the paid
 * count line. Clicks are routed by PetActionPolicy.freeMaterialRoute and handed to the host
 * activity, which is cast to MaterialHost at tap time, so an activity that does not implement it
 * fails with ClassCastException. The paid card is hidden but keeps its click handler.
 */
package com.mivivel.voice.business.pet.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mivivel.voice.R;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.pet.PetManager;
import com.mivivel.voice.business.pet.bean.PetStateBean;
import com.mivivel.voice.business.pet.domain.PetAction;
import com.mivivel.voice.business.pet.domain.PetActionPolicy;
import com.mivivel.voice.business.pet.domain.PetFreeMaterialRoute;
import com.mivivel.voice.business.pet.domain.PetQuotaPolicy;

/**
 * 素材面板底部弹窗: 免费区 + 付费区 (付费区当前隐藏), 动作由参数固定
 */
public class PetMaterialSheetFragment extends BottomSheetDialogFragment {

    /**
     * Holds PetAction.name(); readAction maps it back to the enum.
     */
    private static final String ARG_ACTION = "arg_action";
    /**
     * Alpha of the free card while it is disabled for an exhausted VIP quota.
     */
    private static final float ALPHA_GREYED = 0.55f;

    /**
     * Host Activity 契约: 素材弹窗回调
     */
    public interface MaterialHost {
        /**
         * 免费区点素材
         * @param action 拟执行的宠物动作
         * @return 是否受理了本次点击
         */
        boolean onFreeMaterialClick(PetAction action);

        /**
         * 免费额度用尽 + 非VIP点免费区
         * @param action 触发的动作
         */
        void onFreeQuotaExhaustedNonVip(PetAction action);

        /**
         * 付费区点素材
         * @param action 触发的动作
         * @return 是否受理了本次点击
         */
        boolean onPaidMaterialClick(PetAction action);

        /**
         * 付费区未受理时引导购买素材券
         * @param action 待购素材券对应的动作
         */
        void onVoucherBuyRequested(PetAction action);
    }

    /**
     * Set by readAction before any binding; the header, the counters and both click paths depend
     * on it.
     */
    private PetAction action;

    private View freeCard;
    private TextView freeDescText;
    private TextView freeQtyText;
    private TextView paidQtyText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pet_material, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 弹窗容器背景透明
        ViewParent parent = requireView().getParent();
        if (parent instanceof View) {
            ((View) parent).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first, because bindHeader and bindCounters branch on action.
        readAction();

        // Looked up before bindCounters, because bindFreeCard and bindPaidQty write into these
        // fields.
        freeCard = view.findViewById(R.id.mat_free);
        freeDescText = view.findViewById(R.id.mat_free_desc);
        freeQtyText = view.findViewById(R.id.mat_free_qty);
        paidQtyText = view.findViewById(R.id.mat_paid_qty);
        bindHeader(view);

        bindCounters();

        freeCard.setOnClickListener(v -> onFreeClicked());

        View paid = view.findViewById(R.id.mat_paid);
        // GONE removes the card from layout and input, so its listener is not reached through the
        // UI.
        paid.setVisibility(View.GONE);
        paid.setOnClickListener(v -> onPaidClicked());
    }

    private void readAction() {
        String name = getArguments() != null ? getArguments().getString(ARG_ACTION) : null;
        // Anything other than the exact string "CLEAN", including missing arguments, falls back to
        // FEED.
        action = PetAction.CLEAN.name().equals(name) ? PetAction.CLEAN : PetAction.FEED;
    }

    /**
     * 标题行: 喂食→碗图标 / 洗澡→水滴图标
     * @param root 素材面板根视图, 用于取标题行图标与标题文案
     */
    private void bindHeader(View root) {
        boolean feed = action == PetAction.FEED;
        // The same icon is shown in the sheet header and on the free card.
        int iconRes = feed ? R.drawable.ic_pet_bowl : R.drawable.ic_pet_drop;
        ((ImageView) root.findViewById(R.id.mat_sh_icon)).setImageResource(iconRes);
        ((ImageView) root.findViewById(R.id.mat_free_icon)).setImageResource(iconRes);
        ((TextView) root.findViewById(R.id.mat_title)).setText(
                feed ? R.string.pet_home_material_title_feed : R.string.pet_home_material_title_clean
        );
    }

    /**
     * 刷新免费区与付费区计数
     */
    private void bindCounters() {
        PetStateBean state = PetManager.getState();
        boolean isVip = AccountManager.isVip();

        bindFreeCard(PetQuotaPolicy.getUsedCount(state, action), isVip);
        bindPaidQty(state);
    }

    /**
     * 免费区灰态与计数行: 仅 VIP_GREY_OUT 时置灰并显示用尽文案
     * @param usedCount 该动作今日已用免费额度
     * @param isVip 当前用户是否 VIP
     */
    private void bindFreeCard(int usedCount, boolean isVip) {
        int freeQty = PetQuotaPolicy.freeDailyLimit(isVip);
        // Clamped at 0: a limit of 3 with 5 uses shows 0 left, not −2.
        int freeLeft = Math.max(0, freeQty - usedCount);
        PetFreeMaterialRoute freeRoute = PetActionPolicy.freeMaterialRoute(usedCount, isVip);
        // Only VIP_GREY_OUT disables the card. An exhausted non-VIP card stays enabled, so a tap
        // can reach the NON_VIP_GUIDE branch in onFreeClicked.
        boolean freeExhausted = freeRoute == PetFreeMaterialRoute.VIP_GREY_OUT;
        freeCard.setEnabled(!freeExhausted);
        freeCard.setAlpha(freeExhausted ? ALPHA_GREYED : 1f);

        freeDescText.setText(freeExhausted
                ? getText(R.string.pet_home_material_free_exhausted)
                : getString(R.string.pet_home_material_free_desc, freeLeft));
        freeQtyText.setText(getString(R.string.pet_home_material_qty, freeLeft, freeQty));
    }

    /**
     * 付费区计数行: 赠送额度 + 已购券
     * @param state 当前宠物状态快照
     */
    private void bindPaidQty(PetStateBean state) {
        int giftQty = state.getDailyGiftRemaining();   // 赠送额度
        int bought = PetManager.getVoucherCount(action);       // 已购券
        int total = giftQty + bought;
        // For example, 1 gift plus 2 bought shows a count of 3, while 0 plus 0 shows the buy
        // prompt instead of a zero.
        if (total > 0) {
            paidQtyText.setText(getString(R.string.pet_home_material_paid_qty, total));
        } else {
            paidQtyText.setText(R.string.pet_home_material_paid_go_buy);
        }
    }

    /**
     * 免费区点击分流: 可消费→交给宿主 / 非VIP用尽→关闭并引导 / VIP用尽→不处理
     */
    private void onFreeClicked() {
        PetStateBean state = PetManager.getState();
        boolean isVip = AccountManager.isVip();

        // The route is recomputed from the state at tap time, not taken from what bindFreeCard saw
        // when the sheet opened.
        PetFreeMaterialRoute route = PetActionPolicy.freeMaterialRoute(
                PetQuotaPolicy.getUsedCount(state, action), isVip
        );
        // Any other route, such as VIP_GREY_OUT, leaves the sheet open and does nothing.
        if (route == PetFreeMaterialRoute.CONSUME) {
            boolean verified = ((MaterialHost) requireActivity()).onFreeMaterialClick(action);
            if (verified) {
                dismiss(); // 只有受理成功才收面板
            } else {
                // 不关面板, 刷新计数
                bindCounters();
            }
        } else if (route == PetFreeMaterialRoute.NON_VIP_GUIDE) {
            // The sheet is dismissed before the host is told to guide the user.
            dismiss();
            ((MaterialHost) requireActivity()).onFreeQuotaExhaustedNonVip(action);
        }
    }

    /**
     * 付费区点击: 关闭面板, 宿主未受理时引导购买素材券
     */
    private void onPaidClicked() {
        // The host is read once before dismiss() and reused for the follow-up call.
        MaterialHost host = (MaterialHost) requireActivity();
        boolean consumed = host.onPaidMaterialClick(action);
        dismiss();
        // A paid tap always closes the sheet; the voucher purchase prompt follows only when the
        // host did not consume the tap.
        if (!consumed) {
            host.onVoucherBuyRequested(action);
        }
    }

    public static void show(@NonNull FragmentManager fm, @NonNull PetAction action) {
        // Sets ARG_ACTION from the given enum; a sheet created without it acts as FEED. The tag
        // "PetMaterialSheetFragment" identifies it in the FragmentManager.
        PetMaterialSheetFragment sheet = new PetMaterialSheetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACTION, action.name());
        sheet.setArguments(args);
        sheet.show(fm, "PetMaterialSheetFragment");
    }
}
