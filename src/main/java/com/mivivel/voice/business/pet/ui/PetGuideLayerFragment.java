/*
 * Shows a one-at-a-time benefits dialog for a pet touchpoint. tryShow asks GuideFrequencyPolicy
 * for the current session; show records the exposure with the policy and analytics, packs every
 * value into the arguments Bundle and keeps the exit listener as a plain field. onViewCreated
 * rebuilds the text, comparison lists and exit buttons from the GuideLayerSpec chosen by
 * GuideLayerConfigs, and onDismiss reports back to the policy so another layer may show.
 */
package com.mivivel.voice.business.pet.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.mivivel.voice.R;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.pet.PetAnalytics;
import com.mivivel.voice.business.pet.bean.GuideFrequencyState;
import com.mivivel.voice.business.pet.domain.GuideFrequencyPolicy;
import com.mivivel.voice.business.pet.domain.GuideLayerConfigs;
import com.mivivel.voice.business.pet.domain.GuideLayerSpec;
import com.mivivel.voice.business.pet.domain.GuideTouchpoint;

/**
 * 权益引导层：标题/副标题 + 免费与会员对比 + 出口按钮（开通会员 / 买券 / 用券 / 用付费素材）。
 * 同一时刻只显示一层（{@link GuideFrequencyPolicy}）。
 */
public class PetGuideLayerFragment extends DialogFragment {

    /**
     * Also used as the fragment tag in show().
     */
    public static final String TAG = "PetGuideLayerFragment";
    /**
     * The touchpoint is stored by enum name and read back with valueOf.
     */
    private static final String ARG_TOUCHPOINT = "arg_touchpoint";
    private static final String ARG_PET_NAME = "arg_pet_name";
    private static final String ARG_MEMBER = "arg_member";
    private static final String ARG_HAS_VOUCHER = "arg_has_voucher";
    private static final String ARG_HAS_PAID_MATERIAL = "arg_has_paid_material";

    /** 引导层各出口；由宿主处理。 */
    public interface OnGuideExitListener {
        void onBuyVip();

        void onBuyVoucher();

        void onUsePaidMaterial();

        void onUseVoucherBoost();
    }

    /**
     * Lives only in memory; it is null in debug mode and after the fragment is recreated.
     */
    @Nullable
    private OnGuideExitListener listener;

    /**
     * 按频次规则尝试显示；已有引导层或非引导层位点时不显示。
     * @return true=已显示
     */
    public static boolean tryShow(@NonNull FragmentManager fm, @NonNull GuideTouchpoint touchpoint, String petName,
                                  boolean hasVoucher, boolean hasPaidMaterial, @Nullable OnGuideExitListener listener) {
        GuideFrequencyState state = GuideFrequencyState.currentSession();
        if (!GuideFrequencyPolicy.canShowLayer(state, touchpoint)) {
            return false;
        }
        show(fm, touchpoint, petName, AccountManager.isVip(), hasVoucher, hasPaidMaterial, listener);
        return true;
    }

    /** 调试入口：跳过频次规则，按给定会员态显示，出口不做任何事。 */
    public static void tryShowDebug(@NonNull FragmentManager fm, @NonNull GuideTouchpoint touchpoint, String petName,
                                    boolean isMember, boolean hasVoucher, boolean hasPaidMaterial) {
        // Even in debug mode, show() still tells the frequency policy and analytics that a layer
        // was shown.
        show(fm, touchpoint, petName, isMember, hasVoucher, hasPaidMaterial, null);
    }

    private static void show(FragmentManager fm, GuideTouchpoint touchpoint, String petName, boolean isMember,
                             boolean hasVoucher, boolean hasPaidMaterial, @Nullable OnGuideExitListener listener) {
        // The policy records the layer before it is displayed; onDismiss balances this call.
        GuideFrequencyPolicy.onLayerShown(GuideFrequencyState.currentSession(), touchpoint);
        PetAnalytics.guideExposed(touchpoint);
        PetGuideLayerFragment fragment = new PetGuideLayerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TOUCHPOINT, touchpoint.name());
        args.putString(ARG_PET_NAME, petName);
        args.putBoolean(ARG_MEMBER, isMember);
        args.putBoolean(ARG_HAS_VOUCHER, hasVoucher);
        args.putBoolean(ARG_HAS_PAID_MATERIAL, hasPaidMaterial);
        fragment.setArguments(args);
        fragment.listener = listener;
        fragment.show(fm, TAG);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pet_guide_layer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 重建恢复的引导层没有宿主出口（监听不能存进 Bundle）：直接收起，onDismiss 照常释放单层占位。
        if (savedInstanceState != null && listener == null) {
            dismissAllowingStateLoss();
            return;
        }
        Bundle args = requireArguments();
        GuideTouchpoint touchpoint = GuideTouchpoint.valueOf(args.getString(ARG_TOUCHPOINT));
        boolean hasVoucher = args.getBoolean(ARG_HAS_VOUCHER);
        boolean hasPaidMaterial = args.getBoolean(ARG_HAS_PAID_MATERIAL);
        // The member flag and both inventory flags pick the spec, and the two inventory flags also
        // force their exit buttons to show below.
        GuideLayerSpec spec = GuideLayerConfigs.forTouchpoint(touchpoint, args.getBoolean(ARG_MEMBER),
                hasVoucher, hasPaidMaterial);
        // A missing name becomes "", so the title format still gets an argument.
        String petName = args.getString(ARG_PET_NAME, "");

        ((TextView) view.findViewById(R.id.pet_guide_title)).setText(getString(spec.getTitleRes(), petName));
        ((TextView) view.findViewById(R.id.pet_guide_subtitle)).setText(spec.getSubtitleRes());
        // Rows are appended to a freshly inflated list, so a new view never shows duplicates.
        fillCompare(view.findViewById(R.id.pet_guide_free_list), spec.getFreeItemsArrayRes());
        fillCompare(view.findViewById(R.id.pet_guide_vip_list), spec.getVipItemsArrayRes());

        // 用券 / 用付费素材 出口：规格要求或宿主告知手里有库存时显示。
        bindExit(view, R.id.pet_guide_buy_vip, spec.isShowBuyVip(), () -> {
            // Only this exit is reported to analytics.
            PetAnalytics.vipDialogUpgrade(touchpoint);
            if (listener != null) listener.onBuyVip();
        });
        bindExit(view, R.id.pet_guide_buy_voucher, spec.isShowBuyVoucher(), () -> {
            if (listener != null) listener.onBuyVoucher();
        });
        bindExit(view, R.id.pet_guide_use_voucher, spec.isShowUseVoucher() || hasVoucher, () -> {
            if (listener != null) listener.onUseVoucherBoost();
        });
        bindExit(view, R.id.pet_guide_use_material, spec.isShowUsePaidMaterial() || hasPaidMaterial, () -> {
            if (listener != null) listener.onUsePaidMaterial();
        });
        // Closing fires no listener callback, but onDismiss still releases the policy slot.
        view.findViewById(R.id.pet_guide_close).setOnClickListener(v -> dismissAllowingStateLoss());
    }

    private void fillCompare(LinearLayout list, int arrayRes) {
        for (String item : getResources().getStringArray(arrayRes)) {
            TextView row = new TextView(requireContext());
            row.setText(item);
            list.addView(row);
        }
    }

    /** 出口点击：先收起引导层，再回调宿主。 */
    private void bindExit(View root, int id, boolean visible, Runnable exit) {
        // Hidden buttons keep their click listener, but a GONE view cannot be tapped.
        View button = root.findViewById(id);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        button.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            exit.run();
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs when the layer closes through the exits, the close button or the restore branch,
        // freeing the one-layer slot.
        GuideFrequencyPolicy.onLayerDismissed(GuideFrequencyState.currentSession());
    }
}
