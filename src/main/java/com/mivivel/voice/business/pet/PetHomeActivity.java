/*
 * Runs the pet care home screen. On create it syncs the pet snapshot from PetManager, binds views,
 * places the pet anchor by scaling a 390×844 design frame, and renders. Every change then goes
 * through renderState, which redraws the stats, fill bars, button enablement and banner, and
 * re-evaluates reminders. Care taps pass PetActionPolicy checks, then either run a free action
 * directly or open the material sheet, whose host callbacks return to runFreeAction or
 * runPaidAction. A resting flag locks the buttons and drives a one-minute main-looper poll until a
 * tap wakes the pet. The voice and behavior scene binders follow the activity lifecycle.
 */
package com.mivivel.voice.business.pet;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.business.pet.bean.PetStateBean;
import com.mivivel.voice.business.pet.bean.PetVoiceRecordBean;
import com.mivivel.voice.business.pet.behavior.PetBehaviorSceneBinder;
import com.mivivel.voice.business.pet.domain.GuideTouchpoint;
import com.mivivel.voice.business.pet.domain.PetAction;
import com.mivivel.voice.business.pet.domain.PetActionPolicy;
import com.mivivel.voice.business.pet.domain.PetInventoryPolicy;
import com.mivivel.voice.business.pet.domain.PetReminderPolicy;
import com.mivivel.voice.business.pet.domain.PetReminderType;
import com.mivivel.voice.business.pet.domain.PetRoleItem;
import com.mivivel.voice.business.pet.domain.PetRolePolicy;
import com.mivivel.voice.business.pet.ui.PetBubbleHintView;
import com.mivivel.voice.business.pet.ui.PetCtaPulse;
import com.mivivel.voice.business.pet.ui.PetGuideLayerFragment;
import com.mivivel.voice.business.pet.ui.PetMaterialSheetFragment;
import com.mivivel.voice.business.pet.ui.PetRecordSheetFragment;
import com.mivivel.voice.business.pet.ui.PetReminderDialogFragment;
import com.mivivel.voice.business.pet.ui.PetRoleSelectSheetFragment;
import com.mivivel.voice.business.pet.ui.PetSettingsSheetFragment;
import com.mivivel.voice.business.pet.voice.PetVoiceSceneBinder;

/**
 * 养成主页面：状态展示 / 护理动作 / 提醒 / 休息。
 */
public class PetHomeActivity extends BaseActivity implements PetMaterialSheetFragment.MaterialHost,
        PetRoleSelectSheetFragment.RoleHost, PetReminderDialogFragment.ReminderHost, PetRecordSheetFragment.RecordsHost,
        PetSettingsSheetFragment.RenameHost {

    public static final String EXTRA_HOST_TAB = "extra_host_tab";

    /** 休息态轮询周期。 */
    private static final long REST_TICK_MS = 60_000L;

    /**
     * Reference frame for the anchor constants; applyAnchorParams scales it to cover the container
     * on both axes.
     */
    private static final float DESIGN_WIDTH = 390f;
    private static final float DESIGN_HEIGHT = 844f;
    /** 精灵锚点的设计稿坐标与尺寸；供 positionPetAnchor 换算。 */
    private static final float ANCHOR_TOP = 520f;
    private static final float ANCHOR_LEFT = 99f;
    private static final float ANCHOR_SIZE = 192f;

    /**
     * Passed to TextView.setTextSize(float), which reads them as sp.
     */
    private static final float FLOAT_TEXT_FREE_SP = 16f;
    private static final float FLOAT_TEXT_PAID_SP = 22f;
    /**
     * The halo ring starts at this alpha and 0.6× scale, grows to 1.5× while fading to 0, and is
     * half the anchor's width with a 3dp stroke.
     */
    private static final float HALO_ALPHA = 0.55f;
    private static final float HALO_SCALE_IN = 0.6f;
    private static final float HALO_SCALE_OUT = 1.5f;
    private static final int HALO_SIZE_DIVISOR = 2;
    private static final int HALO_STROKE_DP = 3;

    private TextView petNameText;
    private TextView hungerValueText;
    private TextView moodValueText;
    private TextView energyValueText;
    /** 状态填充条：按百分比设置宽度。 */
    private View hungerFill;
    private View moodFill;
    private View energyFill;
    private ImageView bannerIcon;
    private TextView bannerText;
    private LinearLayout fabFeed;
    private LinearLayout fabPet;
    private LinearLayout fabClean;
    private LinearLayout fabRest;
    private ImageView feedIcon;
    private ImageView petIcon;
    private ImageView cleanIcon;
    private ImageView restIcon;
    private TextView restLabel;

    /**
     * Latest snapshot from PetManager, replaced after each manager call; every render and policy
     * check reads this field and not the manager.
     */
    private PetStateBean state;
    /**
     * Set only by onRestClicked and cleared only by wakeUp. While true, all four care buttons are
     * disabled and the rest poll may run.
     */
    private boolean resting;
    /**
     * Read once from the launch intent in onCreate. renderBanner lets it show the low-energy
     * banner even when reminders are suppressed, but not for VIP users.
     */
    private boolean energyLowForced;
    private LinearLayout banner;
    private boolean dockOpen = false;
    private PetReminderController reminderController;
    private PetRoleVoiceFace roleVoiceFace;
    private PetVoiceSceneBinder voiceBinder;
    private PetBehaviorSceneBinder behaviorBinder;
    /**
     * Bound to the main looper, so rest ticks run on the UI thread and can touch views directly.
     */
    private final Handler restHandler = new Handler(Looper.getMainLooper());
    /**
     * The one pending tick, or null when none is scheduled; stopRestTick cancels it by this
     * reference.
     */
    private Runnable restTick;
    /**
     * Center-crop placement: scale by the larger of the two ratios so the design frame covers the
     * container, then split the overflow on both sides. For a 1080×2400 container the scale is
     * max(2.769, 2.844) = 2.844, giving a 546px anchor; offsetX = (1080 − 1109)/2 ≈ −14.5, so
     * leftMargin ≈ 267, and topMargin ≈ 1479.
     */
    private void applyAnchorParams(FrameLayout anchor, int containerW, int containerH) {
        // Before layout the root can report 0×0; skipping keeps the anchor from collapsing to a
        // zero size.
        if (containerW <= 0 || containerH <= 0) return;
        float scale = Math.max((float) containerW / DESIGN_WIDTH, (float) containerH / DESIGN_HEIGHT);
        int size = Math.round(ANCHOR_SIZE * scale);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        float offsetX = ((float) containerW - DESIGN_WIDTH * scale) / 2f;
        float offsetY = ((float) containerH - DESIGN_HEIGHT * scale) / 2f;
        lp.leftMargin = Math.round(offsetX + ANCHOR_LEFT * scale);
        lp.topMargin = Math.round(offsetY + ANCHOR_TOP * scale);
        anchor.setLayoutParams(lp);
    }

    /**
     * 气泡/跳动数字贴到精灵正上方（锚中心 + 自身测宽居中；top 越界时夹到 0）。
     * @return true 已挂载；false 锚尚未量测（调用方应跳过动效而非崩溃）
     */
    private boolean attachAbovePet(FrameLayout root, TextView view, int gapPx) {
        // Floating views need the anchor's laid-out bounds; before its first layout pass these are
        // 0, so the caller gets false and drops the effect.
        FrameLayout anchor = findViewById(R.id.pet_anchor);
        if (anchor.getWidth() == 0 || anchor.getHeight() == 0) return false;
        // An unspecified measure gives the label its natural width before it is attached, so it
        // can be centered now. For example, anchor left 267, width 546 and label width 60 give
        // leftMargin 267 + 273 − 30 = 510.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
        lp.leftMargin = anchor.getLeft() + anchor.getWidth() / 2 - view.getMeasuredWidth() / 2;
        lp.topMargin = Math.max(0, anchor.getTop() - gapPx);
        root.addView(view, lp);
        return true;
    }

    /**
     * Must run after setContentView and before the first renderState, because renderState
     * dereferences every field assigned here.
     */
    private void bindViews() {
        petNameText = findViewById(R.id.pet_name);
        roleVoiceFace = new PetRoleVoiceFace(this);
        hungerValueText = findViewById(R.id.pet_stat_hunger_value);
        moodValueText = findViewById(R.id.pet_stat_mood_value);
        energyValueText = findViewById(R.id.pet_stat_energy_value);
        hungerFill = findViewById(R.id.pet_stat_hunger_fill);
        moodFill = findViewById(R.id.pet_stat_mood_fill);
        energyFill = findViewById(R.id.pet_stat_energy_fill);
        banner = findViewById(R.id.pet_banner);
        bannerIcon = findViewById(R.id.pet_banner_icon);
        bannerText = findViewById(R.id.pet_banner_text);
        fabFeed = findViewById(R.id.act_feed);
        fabPet = findViewById(R.id.act_pet);
        fabClean = findViewById(R.id.act_clean);
        fabRest = findViewById(R.id.act_rest);
        feedIcon = findViewById(R.id.act_feed_icon);
        petIcon = findViewById(R.id.act_pet_icon);
        cleanIcon = findViewById(R.id.act_clean_icon);
        restIcon = findViewById(R.id.act_rest_icon);
        restLabel = findViewById(R.id.act_rest_label);
        bubbleHint = findViewById(R.id.pet_bubble_host);
    }

    /**
     * Bubble host used for the paid-compare hint after a successful free action.
     */
    private PetBubbleHintView bubbleHint;

    /**
     * Converts dp to pixels using the display density, for example 40dp at density 2.75 is 110px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** 状态变化后评估提醒。 */
    private void evaluateReminders() {
        // Runs at the end of every renderState, so the controller sees each new snapshot. Its
        // callback, set in onCreate, may open PetReminderDialogFragment.
        reminderController.evaluate(state.getHunger(), state.getMood(), state.getEnergy());
    }

    /** +N 徽标：paid 字号更大、使用强调色。 */
    private TextView floatValueLabel(int value, boolean paid) {
        TextView tv = new TextView(this);
        tv.setText("+" + value);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setTextSize(paid ? FLOAT_TEXT_PAID_SP : FLOAT_TEXT_FREE_SP);
        tv.setTextColor(getColor(paid ? R.color.pet_home_accent : R.color.pet_home_fg));
        return tv;
    }

    /**
     * The buttons are already disabled in these cases, so this guard silently drops any click that
     * still arrives. Actions that need a material choice open the sheet, whose MaterialHost
     * callbacks below run the action.
     */
    private void onCareAction(PetAction action) {
        if (PetActionPolicy.isBlockedByResting(resting) || PetActionPolicy.isGreyed(action, state)) return;
        if (!PetActionPolicy.requiresMaterialSheet(action)) {
            runFreeAction(action);
            return;
        }
        PetMaterialSheetFragment.show(getSupportFragmentManager(), action);
    }

    /**
     * Any tap on the pet while resting only wakes it; the behavior scene sees the tap only when
     * awake.
     */
    private void onPetTapped() {
        if (resting) {
            wakeUp();
            return;
        }
        behaviorBinder.onPetTapped();
    }

    private void onRestClicked() {
        // Entering rest is a no-op if already resting or greyed. Otherwise the state flag is set
        // and shown (buttons locked, resting label and banner) before the behavior scene and the
        // poller start.
        if (resting || PetActionPolicy.isRestGreyed(state)) return;
        resting = true;
        renderState();
        behaviorBinder.onRestEntered();
        startRestTick();
    }

    /** 护理动作成功反馈（free/paid 共用）：动作图标与对应数值缩放弹跳。 */
    private void playBoostFeedback(PetAction action) {
        // FEED pairs with the hunger value and PET with mood; every other action falls through to
        // the clean icon and the energy value.
        final ImageView icon = action == PetAction.FEED ? feedIcon
                : (action == PetAction.PET ? petIcon : cleanIcon);
        icon.animate().scaleX(0.88f).scaleY(0.88f).setDuration(90)
                .withEndAction(() -> icon.animate().scaleX(1f).scaleY(1f).setDuration(150).start())
                .start();
        final TextView value = action == PetAction.FEED ? hungerValueText
                : (action == PetAction.PET ? moodValueText : energyValueText);
        value.animate().scaleX(1.25f).scaleY(1.25f).setDuration(110)
                .withEndAction(() -> value.animate().scaleX(1f).scaleY(1f).setDuration(160).start())
                .start();
    }

    /** free 动作 +N 徽标上浮淡出。 */
    private void playFreeFloatValue() {
        // Shows a fixed "+20" label that rises 40dp while fading over 700ms. It removes itself at
        // the end so repeated taps do not pile up views, and it is skipped if the anchor is not
        // measured yet.
        FrameLayout root = findViewById(R.id.root_layout);
        TextView tv = floatValueLabel(20, false);
        if (!attachAbovePet(root, tv, dp(40))) return;
        tv.animate().translationY(-dp(40)).alpha(0f).setDuration(700)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> root.removeView(tv)).start();
    }

    /** paid 动作加重反馈：光环 → 冲高回落数字 → 上浮淡出。 */
    private void playPaidFloatValue() {
        // The halo starts first and has its own anchor check, so it can play even when the label
        // below fails to attach.
        FrameLayout root = findViewById(R.id.root_layout);
        playPaidHalo(root);
        TextView tv = floatValueLabel(50, true);
        if (!attachAbovePet(root, tv, dp(52))) return;
        // Two 250ms phases, timed to match the 500ms halo: the label grows from 0.7× to 1.12×
        // while rising half the gap, then settles to 1× and rises the full gap while fading out,
        // then is removed.
        tv.setScaleX(0.7f);
        tv.setScaleY(0.7f);
        tv.animate().scaleX(1.12f).scaleY(1.12f).translationY(-dp(52) / 2f)
                .setDuration(250).setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> tv.animate().scaleX(1f).scaleY(1f)
                        .translationY(-dp(52)).alpha(0f)
                        .setDuration(250).setInterpolator(new DecelerateInterpolator())
                        .withEndAction(() -> root.removeView(tv)).start())
                .start();
    }

    /** 精灵光环：描边圆环扩散淡出（结束后自移除）。锚未量测则跳过。 */
    private void playPaidHalo(FrameLayout root) {
        // Same measured-anchor rule as attachAbovePet. Without it, size and margins would come
        // from a 0-width anchor.
        FrameLayout anchor = findViewById(R.id.pet_anchor);
        if (anchor.getWidth() == 0 || anchor.getHeight() == 0) return;
        View ring = new View(this);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setStroke(dp(HALO_STROKE_DP), getColor(R.color.pet_home_accent));
        ring.setBackground(gd);
        // The ring is half the anchor's width, with a floor of 1px, and centered on it. For
        // example, a 546px anchor at left 267 gives a 273px ring at leftMargin 267 + 136 = 403.
        int size = Math.max(1, anchor.getWidth() / HALO_SIZE_DIVISOR);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.TOP;
        lp.leftMargin = anchor.getLeft() + (anchor.getWidth() - size) / 2;
        lp.topMargin = anchor.getTop() + (anchor.getHeight() - size) / 2;
        root.addView(ring, lp);
        ring.setScaleX(HALO_SCALE_IN);
        ring.setScaleY(HALO_SCALE_IN);
        ring.setAlpha(HALO_ALPHA);
        ring.animate().scaleX(HALO_SCALE_OUT).scaleY(HALO_SCALE_OUT).alpha(0f)
                .setDuration(500).setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> root.removeView(ring)).start();
    }

    /** 首帧按屏幕尺寸定位，布局完成后按根布局尺寸重新对齐。 */
    private void positionPetAnchor() {
        // The first pass uses the full display size so the anchor has a size on the first frame.
        // The posted pass runs after layout with the root's real size, which can be smaller than
        // the display.
        FrameLayout root = findViewById(R.id.root_layout);
        FrameLayout anchor = findViewById(R.id.pet_anchor);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        applyAnchorParams(anchor, dm.widthPixels, dm.heightPixels);
        root.post(() -> applyAnchorParams(anchor, root.getWidth(), root.getHeight()));
    }

    /**
     * Priority order: resting text first, then the low-energy warning, otherwise the banner is
     * hidden. It reads reminderController, so the controller must exist before the first render.
     */
    private void renderBanner() {
        // energyLowForced：调试强制显示能量不足；VIP 不展示。
        final boolean showEnergy = !AccountManager.isVip() && (energyLowForced
                || (!reminderController.isSuppressed()
                        && PetReminderPolicy.isEnergyLow(state.getEnergy())));
        if (resting) {
            bannerIcon.setImageTintList(ColorStateList.valueOf(
                    getColor(R.color.pet_home_fg_secondary)));
            bannerText.setText(R.string.pet_home_banner_resting);
            banner.setVisibility(View.VISIBLE);
        } else if (showEnergy) {
            bannerIcon.setImageTintList(ColorStateList.valueOf(
                    getColor(R.color.pet_home_warn)));
            bannerText.setText(R.string.pet_reminder_energy_low_banner);
            banner.setVisibility(View.VISIBLE);
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * While resting, all four buttons are disabled, including rest itself. Only the rest label
     * text differs between the two modes.
     */
    private void renderFabStates() {
        final boolean feedOff = resting || PetActionPolicy.isGreyed(PetAction.FEED, state);
        final boolean petOff = resting || PetActionPolicy.isGreyed(PetAction.PET, state);
        final boolean cleanOff = resting || PetActionPolicy.isGreyed(PetAction.CLEAN, state);
        final boolean restOff = resting || PetActionPolicy.isRestGreyed(state);
        setFabEnabled(fabFeed, feedIcon, !feedOff);
        setFabEnabled(fabPet, petIcon, !petOff);
        setFabEnabled(fabClean, cleanIcon, !cleanOff);
        setFabEnabled(fabRest, restIcon, !restOff);
        restLabel.setText(resting ? R.string.pet_home_action_resting : R.string.pet_home_action_rest);
    }

    /**
     * Fill widths are applied in posted callbacks, so they update after the text. The banner and
     * reminder evaluation come last because they depend on the same state fields just drawn.
     */
    private void renderState() {
        petNameText.setText(state.getPetName());
        roleVoiceFace.renderRoleIdentity(state);
        hungerValueText.setText(String.valueOf(state.getHunger()));
        moodValueText.setText(String.valueOf(state.getMood()));
        energyValueText.setText(String.valueOf(state.getEnergy()));
        updateFill(hungerFill, state.getHunger());
        updateFill(moodFill, state.getMood());
        updateFill(energyFill, state.getEnergy());
        renderFabStates();
        renderBanner();
        evaluateReminders();
    }

    /**
     * free 护理动作：成功则播放反馈与对比气泡；失败时 PET 走用尽引导，其它动作提示免费次数已用完。
     */
    private boolean runFreeAction(PetAction action) {
        // State is re-read and rendered whether or not the action succeeds, so a failed try still
        // shows the manager's latest values. The boolean goes back to the material sheet through
        // onFreeMaterialClick.
        final boolean success = PetManager.applyFreeAction(action);
        state = PetManager.getState();
        renderState();
        if (success) {
            PetAnalytics.careAction(action, "free");
            playBoostFeedback(action);
            playFreeFloatValue();
            showActionCompareBubble(action);
        } else if (action == PetAction.PET) {
            showActionExhaustedGuide();
        } else {
            Toast.makeText(this, R.string.pet_home_toast_free_used_up, Toast.LENGTH_SHORT).show();
        }
        return success;
    }

    /** paid 护理动作：成功则播放加重反馈。 */
    private boolean runPaidAction(PetAction action) {
        // Same refresh-then-feedback order as the free path. It is logged as "voucher", and
        // failure gives no feedback here, only the returned false.
        final boolean success = PetManager.applyPaidAction(action);
        state = PetManager.getState();
        renderState();
        if (success) {
            PetAnalytics.careAction(action, "voucher");
            playBoostFeedback(action);
            playPaidFloatValue();
        }
        return success;
    }

    /**
     * Both alphas stack on a disabled button, so its icon appears at 0.55 × 0.4 = 0.22 overall
     * opacity.
     */
    private void setFabEnabled(LinearLayout fab, ImageView icon, boolean enabled) {
        fab.setEnabled(enabled);
        fab.setAlpha(enabled ? 1f : 0.55f);
        icon.setEnabled(enabled);
        icon.setAlpha(enabled ? 1f : 0.4f);
    }

    private void setUpListeners() {
        findViewById(R.id.pet_anchor).setOnClickListener(v -> onPetTapped());
        fabFeed.setOnClickListener(v -> onCareAction(PetAction.FEED));
        fabPet.setOnClickListener(v -> onCareAction(PetAction.PET));
        fabClean.setOnClickListener(v -> onCareAction(PetAction.CLEAN));
        fabRest.setOnClickListener(v -> onRestClicked());
        findViewById(R.id.act_back).setOnClickListener(v -> finish());
        findViewById(R.id.role_main).setOnClickListener(v -> toggleDock());
        // Passes false, unlike setupRoleGate, which opens the same sheet with true for its forced
        // pick.
        findViewById(R.id.btn_roles).setOnClickListener(v -> PetRoleSelectSheetFragment.show(getSupportFragmentManager(), false));
        findViewById(R.id.btn_records).setOnClickListener(v -> PetRecordSheetFragment.show(getSupportFragmentManager()));
        findViewById(R.id.btn_goto_settings).setOnClickListener(v -> PetSettingsSheetFragment.show(getSupportFragmentManager()));
        // 凭证入口外层隐藏，点击监听仍保留。
        findViewById(R.id.btn_voucher_wrap).setVisibility(View.GONE);
        findViewById(R.id.btn_voucher_entry).setOnClickListener(v -> PetVoucherRoutes.openVoucherSheet(this, PetAction.FEED));
    }

    /**
     * 角色选择门槛：需要选角色（或调试强制）时弹出不可跳过的角色面板。
     */
    private void setupRoleGate() {
        // The debug skip flag takes precedence over the debug force flag. Without either flag, the
        // role policy decides from the stage and current role.
        if (PetDebugHooks.isRoleGateSkipped(getIntent())) return;
        if (!PetDebugHooks.isRolePickForced(getIntent())
                && !PetRolePolicy.isRolePickRequired(state.getStage(), state.getCurrentRole())) {
            return;
        }
        PetRoleSelectSheetFragment.show(getSupportFragmentManager(), true);
    }

    /** free 动作成功后的付费对比气泡。 */
    private void showActionCompareBubble(PetAction action) {
        bubbleHint.show(GuideTouchpoint.ACTION_PAID_COMPARE, action, getString(R.string.pet_guide_bubble_action_compare));
    }

    /** free 用尽引导：VIP 直接提示，非 VIP 弹出引导层。 */
    private void showActionExhaustedGuide() {
        // VIP users on this path get only the toast. Non-VIP users have the exhaustion logged and
        // then see the guide layer with their PET voucher count as the voucher flag.
        final boolean vip = AccountManager.isVip();
        if (vip) {
            Toast.makeText(this, R.string.pet_home_toast_free_used_up, Toast.LENGTH_SHORT).show();
            return;
        }
        final boolean hasVoucher = !vip && PetManager.getVoucherCount(PetAction.PET) > 0;
        final boolean hasPaidMaterial = vip && PetInventoryPolicy.hasPaidStock(PetManager.getState(), PetAction.PET);
        final PetAction action = PetAction.PET;
        PetAnalytics.quotaExhaustedRoute(action, "action_exhausted");
        showGuideLayer(GuideTouchpoint.ACTION_EXHAUSTED, action, hasVoucher, hasPaidMaterial);
    }

    /** 引导层各出口回调到宿主处理。 */
    private void showGuideLayer(GuideTouchpoint touchpoint, PetAction contextAction, boolean hasVoucher, boolean hasPaidMaterial) {
        // The listener's exits work as follows: buy-VIP opens the membership screen, and
        // buy-voucher opens the voucher sheet for the context action. Both use-material and
        // voucher-boost run the paid PET action at once and redraw the screen.
        PetGuideLayerFragment.tryShow(getSupportFragmentManager(), touchpoint, state.getPetName(), hasVoucher, hasPaidMaterial,
                new PetGuideLayerFragment.OnGuideExitListener() {
                    @Override
                    public void onBuyVip() {
                        UserSuperMembersActivity.launchActivity(PetHomeActivity.this, 0);
                    }

                    @Override
                    public void onBuyVoucher() {
                        PetVoucherRoutes.openVoucherSheet(PetHomeActivity.this, contextAction);
                    }

                    @Override
                    public void onUsePaidMaterial() {
                        runPaidAction(PetAction.PET);
                    }

                    @Override
                    public void onUseVoucherBoost() {
                        runPaidAction(PetAction.PET);
                    }
                });
    }

    /** 休息态每分钟同步一次状态并刷新界面；醒来后停止。 */
    private void startRestTick() {
        // Cancelling first keeps at most one tick pending. Each tick syncs, renders and
        // reschedules itself, and it stops at the resting check if it fires after the pet woke.
        stopRestTick();
        restTick = () -> {
            if (!resting) return;
            state = PetManager.syncRestingState();
            renderState();
            startRestTick();
        };
        restHandler.postDelayed(restTick, REST_TICK_MS);
    }

    /**
     * Safe to call repeatedly; nulling restTick marks that nothing is scheduled.
     */
    private void stopRestTick() {
        if (restTick != null) {
            restHandler.removeCallbacks(restTick);
            restTick = null;
        }
    }

    /**
     * Shows or hides the sub-entry panel and rotates the chevron 180° as an open/closed cue.
     */
    private void toggleDock() {
        dockOpen = !dockOpen;
        View entry = findViewById(R.id.pet_entry_sub);
        ImageView chev = findViewById(R.id.dock_chev);
        entry.setVisibility(dockOpen ? View.VISIBLE : View.GONE);
        chev.animate().rotation(dockOpen ? 180 : 0).setDuration(300).start();
    }

    /** 填充条宽度 = 父布局宽度 × 百分比（最小 6px）；布局完成后执行。 */
    private void updateFill(View fill, int percent) {
        // Posted so the track has its laid-out width. For a 300px track, 37% gives round(111.0) =
        // 111px, and 0% gives 0, raised to the 6px floor. If the track is still 0 wide, the bar
        // keeps its old width.
        fill.post(() -> {
            View track = (View) fill.getParent();
            if (track.getWidth() <= 0) return;
            ViewGroup.LayoutParams lp = fill.getLayoutParams();
            lp.width = Math.max(6, Math.round(track.getWidth() * percent / 100f));
            fill.requestLayout();
        });
    }

    /**
     * Clearing the flag before rendering makes the buttons and banner show the awake state. The
     * behavior scene is told only after the screen reflects it.
     */
    private void wakeUp() {
        resting = false;
        stopRestTick();
        state = PetManager.syncRestingState();
        renderState();
        behaviorBinder.onRestWoke();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_home);
        // ensureProfile runs before the first sync so syncState(true) has a profile to read.
        PetSystemBars.applyInsets(this);
        PetManager.ensureProfile();
        state = PetManager.syncState(true);
        energyLowForced = PetDebugHooks.isEnergyLowForced(getIntent());
        // The lambda reads the state field when a reminder fires, so the dialog uses the name from
        // the latest snapshot, not the one from creation time.
        reminderController = new PetReminderController(type -> PetReminderDialogFragment.show(getSupportFragmentManager(), type, state.getPetName()));
        reminderController.setSuppressed(PetDebugHooks.isReminderGateSkipped(getIntent()));
        bindViews();
        positionPetAnchor();
        renderState();
        setUpListeners();
        // When roles finish loading, the screen is redrawn so the role identity can update, unless
        // the activity is already finishing.
        PetRoleRepository.loadRoles(customRoles -> {
            if (!isFinishing()) renderState();
        });
        setupRoleGate();
        PetDebugHooks.maybeShowGuideLayer(getSupportFragmentManager(), getIntent(), state.getPetName());
        PetDebugHooks.maybeShowMaterialSheet(getSupportFragmentManager(), getIntent());
        PetDebugHooks.maybeShowRoleSheet(getSupportFragmentManager(), getIntent());
        PetDebugHooks.maybeShowReminder(getSupportFragmentManager(), getIntent(), state.getPetName());
        PetDebugHooks.maybeShowVoucherSheet(getSupportFragmentManager(), getIntent());
        if (PetDebugHooks.isDockOpenForced(getIntent())) toggleDock();
        PetDebugHooks.maybeShowSettingsSheets(this, getIntent(), state.getPetName());
        // The voice binder gets renderState as its refresh callback.
        voiceBinder = new PetVoiceSceneBinder(this, this::renderState);
        voiceBinder.attach();
        // 行为场景与语音场景通过忙碌判定互斥。
        behaviorBinder = new PetBehaviorSceneBinder(this,
                voiceBinder::isRecordingOrPlaying, voiceBinder::isBehaviorBusy);
        // The behavior binder is built from the voice binder's busy checks, so it must come after
        // it. setBehaviorWake then wires the reverse link once both exist.
        behaviorBinder.attach();
        voiceBinder.setBehaviorWake(behaviorBinder::wakeForVoice);
    }

    @Override
    public void onDestroy() {
        // Removing the pending tick keeps the main-looper handler from running a render on a
        // destroyed activity.
        stopRestTick();
        voiceBinder.detach();
        behaviorBinder.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onFreeMaterialClick(PetAction action) {
        return runFreeAction(action);
    }

    @Override
    public void onFreeQuotaExhaustedNonVip(PetAction action) {
        // Non-VIP users who run out inside the material sheet get the guide layer with both
        // voucher and material flags false.
        PetAnalytics.quotaExhaustedRoute(action, "paid_material");
        showGuideLayer(GuideTouchpoint.PAID_MATERIAL, action, false, false);
    }

    @Override
    public boolean onPaidMaterialClick(PetAction action) {
        return runPaidAction(action);
    }

    /** 离开前台：停止休息轮询，休息中先同步休息状态，再同步整体状态。 */
    @Override
    public void onPause() {
        // The resting flag is left set, so onResume restarts the poll. The resting sync runs
        // before the general sync, matching the comment above.
        stopRestTick();
        voiceBinder.onHostPaused();
        behaviorBinder.pause();
        if (resting) {
            state = PetManager.syncRestingState();
        }
        state = PetManager.syncState(false);
        super.onPause();
    }

    @Override
    public void onPetRenamed() {
        // Re-reads the snapshot so the new name shows at once.
        state = PetManager.getState();
        renderState();
    }

    @Override
    public void onReminderAction(PetReminderType type) {
        // 能量已满：对录音入口做一次脉冲提示。
        if (type == PetReminderType.ENERGY_FULL) {
            PetCtaPulse.play(findViewById(R.id.pet_rec_ring));
        }
    }

    @Override
    public void onReminderDismissed() {
        // Forwards the dismissal to the controller that decided to show the reminder.
        reminderController.onReminderDismissed();
    }

    @Override
    public void onVoiceRecordReplayRequested(PetVoiceRecordBean bean) {
        // Replays a saved recording through the voice scene using its stored audio path and voice
        // role.
        voiceBinder.onRecordReplayRequested(bean.getAudioPath(), bean.getVoiceRole());
    }

    @Override
    public void onRoleSelected(PetRoleItem role) {
        // Saves the role through PetManager first, then re-reads, so the render shows the stored
        // role.
        PetManager.setCurrentRole(role.getId());
        state = PetManager.getState();
        renderState();
    }

    /** 权限结果转交语音场景处理。 */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        voiceBinder.onPermissionResult(requestCode, grantResults);
    }

    @Override
    public void onResume() {
        // This runs on each return to the foreground, including right after onCreate, so a first
        // launch syncs and renders twice. It restarts the rest poll that onPause stopped.
        super.onResume();
        state = PetManager.syncState(true);
        renderState();
        PetAnalytics.homeExposed(this);
        if (resting) startRestTick();
        voiceBinder.onHostResumed();
        behaviorBinder.resume();
    }

    @Override
    public void onVoucherBuyRequested(PetAction action) {
        // Opens the voucher sheet for whichever action the material sheet requested.
        PetVoucherRoutes.openVoucherSheet(this, action);
    }

}
