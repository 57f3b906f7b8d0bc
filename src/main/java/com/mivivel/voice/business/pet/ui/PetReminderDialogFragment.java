/*
 * Shows a one-off pet reminder card whose icon, title, text and optional call-to-action button
 * depend on a PetReminderType. show() logs exposure and packs the type name and pet name into the
 * arguments. onViewCreated reads them back, fills the card and plays a scale-and-fade entrance. A
 * CTA tap plays the exit animation, dismisses the dialog and then passes the type to a host
 * implementing ReminderHost. Any dismissal, including after a CTA tap or an outside touch, also
 * reports onReminderDismissed to that host.
 */
package com.mivivel.voice.business.pet.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.mivivel.voice.R;
import com.mivivel.voice.business.pet.PetAnalytics;
import com.mivivel.voice.business.pet.domain.PetReminderCtaPolicy;
import com.mivivel.voice.business.pet.domain.PetReminderType;

/**
 * 宠物提醒弹窗。
 */
public class PetReminderDialogFragment extends DialogFragment {

    private static final String ARG_PET_NAME = "arg_pet_name";
    private static final String ARG_TYPE = "arg_type";
    /**
     * Entrance and exit timings and scales: the card grows from 0.9 to 1.0 in 250 ms on open, and
     * shrinks to 0.92 while fading out in 200 ms on CTA tap.
     */
    private static final long ENTER_DURATION_MS = 250L;
    private static final float ENTER_SCALE_FROM = 0.9f;
    private static final long EXIT_DURATION_MS = 200L;
    private static final float EXIT_SCALE_TO = 0.92f;

    /**
     * 提醒弹窗回调。宿主按枚举处理。
     */
    public interface ReminderHost {
        /**
         * @param type 触发本次弹窗的提醒枚举，宿主按其跳转
         */
        void onReminderAction(PetReminderType type);

        /**
         * 弹窗关闭时回调。
         */
        void onReminderDismissed();
    }

    public static final String TAG = "PetReminderDialogFragment";

    /**
     * 按类型填充各元素内容与可见性。
     */
    private void bindTypeContent(View root, PetReminderType type) {
        // Each element is looked up by id in the inflated layout, so every id here must exist in
        // fragment_pet_reminder or the calls below fail.
        String petName = readPetName();
        FrameLayout ic = root.findViewById(R.id.pet_reminder_ic);
        ImageView glyph = root.findViewById(R.id.pet_reminder_glyph);
        TextView title = root.findViewById(R.id.pet_reminder_title);
        TextView text = root.findViewById(R.id.pet_reminder_text);
        Button cta = root.findViewById(R.id.pet_reminder_cta);

        // Only ENERGY_FULL gets the "full" badge background; every other type shares the warning
        // background.
        ic.setBackgroundResource(type == PetReminderType.ENERGY_FULL
                ? R.drawable.pet_reminder_bg_badge_full
                : R.drawable.pet_reminder_bg_badge_warn);
        glyph.setImageResource(glyphOf(type));
        // The title string is a format string, and the pet name fills its argument, e.g. "Cookie"
        // when no name was passed.
        title.setText(getString(titleRes(type), petName));
        text.setText(textRes(type));
        // PetReminderCtaPolicy decides per type whether the button is shown; when hidden it uses
        // GONE so it takes no space in the card.
        boolean ctaVisible = PetReminderCtaPolicy.isCtaVisible(type);
        cta.setVisibility(ctaVisible ? View.VISIBLE : View.GONE);
        if (ctaVisible) {
            cta.setText(R.string.pet_reminder_energy_cta);
        }
    }

    /**
     * MOOD_LOW maps to the heart, ENERGY_FULL to the mic, and any other type falls through to the
     * bowl.
     */
    private static int glyphOf(PetReminderType type) {
        if (type == PetReminderType.MOOD_LOW) {
            return R.drawable.ic_pet_heart;
        }
        if (type == PetReminderType.ENERGY_FULL) {
            return R.drawable.ic_pet_mic;
        }
        return R.drawable.ic_pet_bowl;
    }

    /**
     * CTA 退场动画→关闭→回调宿主。经 host 回传枚举。
     */
    private void onCtaClicked(final PetReminderType type) {
        // The click is logged before the animation starts, so it is counted even if the dialog
        // goes away mid-animation.
        PetAnalytics.reminderCta(type);
        final PetReminderDialogFragment self = this;
        View card = requireView().findViewById(R.id.pet_reminder_card);
        card.animate()
                .scaleX(EXIT_SCALE_TO)
                .scaleY(EXIT_SCALE_TO)
                .alpha(0f)
                .setDuration(EXIT_DURATION_MS)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(() -> {
                    // Runs only after the exit animation ends; the state-loss variant lets
                    // dismissal proceed even if state was already saved by then.
                    self.dismissAllowingStateLoss();
                    // The host is whatever holds this fragment; if it does not implement
                    // ReminderHost, the action is silently dropped.
                    if (self.getHost() instanceof ReminderHost) {
                        ((ReminderHost) self.getHost()).onReminderAction(type);
                    }
                })
                .start();
    }

    /**
     * 入场动画：卡片缩放 0.9→1.0 + alpha 0→1。
     */
    private void playEnter(View root) {
        View card = root.findViewById(R.id.pet_reminder_card);
        // Start values are set before animating so the card does not flash at full size and
        // opacity for one frame.
        card.setScaleX(ENTER_SCALE_FROM);
        card.setScaleY(ENTER_SCALE_FROM);
        card.setAlpha(0f);
        card.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(ENTER_DURATION_MS)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    private String readPetName() {
        String name = getArguments() != null ? getArguments().getString(ARG_PET_NAME) : null;
        // A missing or empty name falls back to "Cookie", so the title format always has a
        // non-empty argument.
        return TextUtils.isEmpty(name) ? "Cookie" : name;
    }

    private PetReminderType readType() {
        // The type travels as its enum name; it is matched against values() by exact name.
        String raw = getArguments() != null ? getArguments().getString(ARG_TYPE) : null;
        for (PetReminderType v : PetReminderType.values()) {
            if (v.name().equals(raw)) {
                return v;
            }
        }
        // A missing or unrecognized name falls back to HUNGER_LOW, so the dialog always has a type
        // to render.
        return PetReminderType.HUNGER_LOW;
    }

    /**
     * @param type    要提示的宠物事件
     * @param petName 宠物名，用于拼接文案
     */
    public static void show(FragmentManager fm, PetReminderType type, String petName) {
        // Exposure is logged when show() is called, before the fragment transaction commits.
        PetAnalytics.reminderExposed(type);
        PetReminderDialogFragment f = new PetReminderDialogFragment();
        Bundle b = new Bundle();
        // Storing the name rather than the enum keeps the arguments bundle to plain strings.
        b.putString(ARG_TYPE, type.name());
        b.putString(ARG_PET_NAME, petName);
        f.setArguments(b);
        f.show(fm, TAG);
    }

    /**
     * Same three-way mapping as glyphOf: MOOD_LOW, ENERGY_FULL, else hunger.
     */
    private static int textRes(PetReminderType type) {
        if (type == PetReminderType.MOOD_LOW) {
            return R.string.pet_reminder_mood_text;
        }
        if (type == PetReminderType.ENERGY_FULL) {
            return R.string.pet_reminder_energy_text;
        }
        return R.string.pet_reminder_hunger_text;
    }

    private static int titleRes(PetReminderType type) {
        if (type == PetReminderType.MOOD_LOW) {
            return R.string.pet_reminder_mood_title;
        }
        if (type == PetReminderType.ENERGY_FULL) {
            return R.string.pet_reminder_energy_title;
        }
        return R.string.pet_reminder_hunger_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the PetReminderDialog theme; it must be set in onCreate, before the dialog is
        // created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PetReminderDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 点击外部可关闭。
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // An outside touch cancels the dialog, which still goes through onDismiss and notifies the
        // host.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pet_reminder, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (getHost() instanceof ReminderHost) {
            ((ReminderHost) getHost()).onReminderDismissed();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The window width is fixed to a dimension resource and height wraps content; this is done
        // in onStart because the window exists only once the dialog is built.
        if (dialog != null && dialog.getWindow() != null) {
            int width = getResources().getDimensionPixelSize(R.dimen.pet_reminder_dialog_width);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The type is read once and captured for the CTA listener so the click reports the same
        // type that was rendered.
        final PetReminderType type = readType();
        bindTypeContent(view, type);

        ((Button) view.findViewById(R.id.pet_reminder_cta))
                .setOnClickListener(v -> onCtaClicked(type));

        // Runs last, after content is bound, so the card animates in already filled.
        playEnter(view);
    }
}
