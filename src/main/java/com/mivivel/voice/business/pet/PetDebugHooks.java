/*
 * Offers debug queries on an Intent and debug sheet launchers, but every query returns false and
 * every maybeShow* method has an empty body. behaviorPlayName is the one exception and returns
 * null. This holds whatever intent, fragment manager or id is passed, null included. None of the
 * bodies reads an intent, so adding these extras to one changes nothing. Any hook can therefore be
 * called unconditionally with no effect.
 */
package com.mivivel.voice.business.pet;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * 宠物模块调试入口 · 当前构建中全部为空实现，不响应任何 extra。
 */
public final class PetDebugHooks {

    /**
     * Public so other code can share these key strings; no method here looks them up.
     */
    public static final String EXTRA_SHOW_RECORDS = "pet_debug_records";
    public static final String EXTRA_SHOW_SETTINGS = "pet_debug_settings";
    public static final String EXTRA_SHOW_SETTINGS_RENAME = "pet_debug_settings_rename";
    public static final String EXTRA_SHOW_GUIDE = "pet_debug_guide";
    public static final String EXTRA_SHOW_MATERIAL = "pet_debug_material";
    public static final String EXTRA_SHOW_ROLES_SHEET = "pet_debug_roles";
    public static final String EXTRA_SHOW_VOUCHER = "pet_debug_voucher";
    public static final String EXTRA_ROLE_PICK_FORCED = "pet_debug_role_pick";
    public static final String EXTRA_SHOW_VOICE_GUIDE = "pet_debug_voice_guide";
    public static final String EXTRA_HAS_VOUCHER = "pet_debug_has_voucher";
    public static final String EXTRA_REMINDER_TYPE = "pet_debug_reminder";
    public static final String EXTRA_ENERGY_LOW = "pet_debug_energy_low";
    public static final String EXTRA_ROLE_GATE_SKIP = "pet_debug_role_gate_skip";
    public static final String EXTRA_REMINDER_GATE_SKIP = "pet_debug_reminder_gate_skip";
    public static final String EXTRA_FORCE_BADGE = "pet_debug_badge";
    public static final String EXTRA_DOCK_OPEN = "pet_debug_dock_open";
    public static final String EXTRA_VOICE_MOCK = "pet_debug_voice_mock";
    public static final String EXTRA_HAS_STOCK = "pet_debug_has_stock";
    public static final String EXTRA_VOUCHER_MOCK = "pet_debug_voucher_mock";
    public static final String EXTRA_WIDGET_RESET = "pet_debug_widget_reset";
    public static final String EXTRA_SHOW_SETTINGS_GUIDE = "pet_debug_settings_guide";
    public static final String EXTRA_VOICE_MOCK_FAIL = "pet_debug_voice_mock_fail";
    public static final String EXTRA_GUIDE_CTX = "pet_debug_guide_ctx";
    public static final String EXTRA_VOICE_RECORD = "pet_debug_voice_record";
    public static final String EXTRA_VOICE_PROCESS = "pet_debug_voice_process";
    public static final String EXTRA_VOICE_PLAY = "pet_debug_voice_play";
    public static final String EXTRA_BEHAVIOR_EVIDENCE = "pet_debug_behavior_evidence";
    public static final String EXTRA_BEHAVIOR_FREEZE = "pet_debug_behavior_freeze";
    public static final String EXTRA_BEHAVIOR_PLAY = "pet_debug_behavior_play";
    public static final String EXTRA_VOICE_FAIL = "pet_debug_voice_fail";

    /**
     * No instances; every member is static.
     */
    private PetDebugHooks() {
    }

    /**
     * Returns false for any intent, so a branch gated on it is never taken.
     */
    public static boolean isBehaviorEvidence(@Nullable Intent intent) {
        return false;
    }

    public static boolean isBehaviorFreeze(@Nullable Intent intent) {
        return false;
    }

    /**
     * Always returns null, so a caller that plays a behavior by name gets no name.
     */
    @Nullable
    public static String behaviorPlayName(@Nullable Intent intent) {
        return null;
    }

    /**
     * Like the other is* queries, it ignores the intent and returns false.
     */
    public static boolean isRecordsSheetForced(@Nullable Intent intent) {
        return false;
    }

    public static boolean isWidgetResetForced(@Nullable Intent intent) {
        return false;
    }

    public static boolean isRolePickForced(@Nullable Intent intent) {
        return false;
    }

    /**
     * Returns false for every intent; nothing here switches voice handling to a mock.
     */
    public static boolean isVoiceMockForced(@Nullable Intent intent) {
        return false;
    }

    public static boolean isVoiceRecordForced(@Nullable Intent intent) {
        return false;
    }

    public static boolean isVoicePlayForced(@Nullable Intent intent) {
        return false;
    }

    public static boolean isVoiceProcessForced(@Nullable Intent intent) {
        return false;
    }

    public static boolean isVoiceGuideForced(@Nullable Intent intent) {
        return false;
    }

    public static boolean isVoiceFailForced(@Nullable Intent intent) {
        return false;
    }

    public static boolean isVoiceMockFailForced(@Nullable Intent intent) {
        return false;
    }

    /**
     * Reports voucher mock mode as off for every intent.
     */
    public static boolean isVoucherMockMode(@Nullable Intent intent) {
        return false;
    }

    public static boolean isEnergyLowForced(@Nullable Intent intent) {
        return false;
    }

    /**
     * Returns false, so any gate that checks it stays in place.
     */
    public static boolean isRoleGateSkipped(@Nullable Intent intent) {
        return false;
    }

    public static boolean isReminderGateSkipped(@Nullable Intent intent) {
        return false;
    }

    public static boolean isBadgeForced(@Nullable Intent intent) {
        return false;
    }

    public static boolean isDockOpenForced(@Nullable Intent intent) {
        return false;
    }

    /**
     * Empty, so no sheet is shown and host, intent and cardMaterialId are never touched; passing
     * null for any of them is harmless.
     */
    public static void maybeShowSettingsSheets(@Nullable FragmentActivity host,
                                               @Nullable Intent intent,
                                               @Nullable String cardMaterialId) {
    }

    public static void maybeShowGuideLayer(@Nullable FragmentManager fm, @Nullable Intent intent,
                                            @NonNull String globalEntityId) {
    }

    public static void maybeShowMaterialSheet(@Nullable FragmentManager fm, @Nullable Intent intent) {
    }

    public static void maybeShowRoleSheet(@Nullable FragmentManager fm, @Nullable Intent intent) {
    }

    /**
     * Empty body; entityName is ignored.
     */
    public static void maybeShowReminder(@Nullable FragmentManager fm, @Nullable Intent intent,
                                         @NonNull String entityName) {
    }

    /**
     * Empty like the other maybeShow* methods, so nothing is added to fm.
     */
    public static void maybeShowVoucherSheet(@Nullable FragmentManager fm, @Nullable Intent intent) {
    }
}
