/*
 * Builds the starting pet state and validates pet names. A new pet starts in the CREATED stage
 * with every stat at 80 and both timers set to the given time. Its quota day is set to today, so
 * rolloverIfNeeded leaves the fresh quota alone on that same day.
 */
package com.mivivel.voice.business.pet.domain;

import com.mivivel.voice.business.pet.bean.PetStateBean;

public final class PetProfilePolicy {
    public static final String DEFAULT_PET_NAME = "Cookie";
    public static final int INITIAL_STAT = 80;
    public static final int MAX_NAME_LENGTH = 8;
    public static final int MIN_NAME_LENGTH = 1;

    private PetProfilePolicy() {
    }

    public static PetStateBean createDefaultState(long nowMs, int todayEpochDay, boolean isMember) {
        PetStateBean bean = new PetStateBean();
        bean.setPetName(DEFAULT_PET_NAME);
        bean.setStage(PetStage.CREATED);
        bean.setHunger(INITIAL_STAT);
        bean.setMood(INITIAL_STAT);
        bean.setEnergy(INITIAL_STAT);
        bean.setCurrentRole(null);
        bean.setLastDecayMs(nowMs);
        bean.setLastRecoverMs(nowMs);
        bean.setForeground(true);
        bean.setQuotaDay(todayEpochDay);
        // Members start with one daily gift, the same amount rolloverIfNeeded grants each new day.
        bean.setDailyGiftRemaining(isMember ? 1 : 0);
        return bean;
    }

    public static boolean isValidName(String name) {
        // Lengths from 1 to 8 are accepted, counted in UTF-16 chars. Null is rejected.
        return name != null && name.length() >= 1 && name.length() <= 8;
    }
}
