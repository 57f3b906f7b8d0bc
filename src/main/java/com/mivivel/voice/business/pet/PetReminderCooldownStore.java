/*
 * Stores, for each reminder type, the time it was last shown as a long under its own preference
 * key, and reads all types back at once for cooldown checks.
 */
package com.mivivel.voice.business.pet;

import com.mivivel.voice.business.pet.domain.PetReminderType;
import com.mivivel.voice.utils.PreferencesUtil;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * 宠物提示冷却的 SP 持久化薄层：key = "last_shown_" + type.name().toLowerCase()，
 * 值 = 上次展示毫秒（0=从未）。
 */
public final class PetReminderCooldownStore {

    private static final String SP_NAME = "pet_reminder";
    private static final String KEY_PREFIX = "last_shown_";

    private PetReminderCooldownStore() {
    }

    public static long getLastShownAt(PetReminderType type) {
        return PreferencesUtil.getPreferences(SP_NAME, keyOf(type), 0L);
    }

    private static String keyOf(PetReminderType type) {
        // Locale.US keeps the lowercased key the same under every device locale, so stored times
        // are found again after a language change.
        return KEY_PREFIX + type.name().toLowerCase(Locale.US);
    }

    public static void recordShown(PetReminderType type, long now) {
        PreferencesUtil.setPreferences(SP_NAME, keyOf(type), now);
    }

    /** 取全部类型的上次展示毫秒（0=从未），作触发判定的 cooldowns 入参。 */
    public static Map<PetReminderType, Long> snapshot() {
        // Every enum value gets an entry, with 0 for types never shown, so callers can look up any
        // type without a null check.
        Map<PetReminderType, Long> m = new EnumMap<>(PetReminderType.class);
        for (PetReminderType t : PetReminderType.values()) {
            m.put(t, getLastShownAt(t));
        }
        return m;
    }
}
