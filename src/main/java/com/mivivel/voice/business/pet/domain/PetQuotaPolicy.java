/*
 * Tracks daily free uses of each action on a PetStateBean, with a limit of 2 for non-members and 5
 * for members. rolloverIfNeeded clears the counters when the stored quota day differs from today.
 * Until it runs, counts from an earlier day still apply to consumeFree.
 */
package com.mivivel.voice.business.pet.domain;

import com.mivivel.voice.business.pet.bean.PetStateBean;

public final class PetQuotaPolicy {
    public static final int FREE_DAILY_LIMIT_NON_VIP = 2;
    public static final int FREE_DAILY_LIMIT_VIP = 5;

    private PetQuotaPolicy() {
    }

    public static boolean canConsumeFree(int currentCount, boolean isMember, boolean voiceTaskActive) {
        // An active voice task blocks every free use, whatever the count.
        if (voiceTaskActive) return false;
        // For example, a member with 4 uses passes because 4 < 5, and at 5 is refused.
        return currentCount < freeDailyLimit(isMember);
    }

    public static boolean consumeFree(PetStateBean bean, PetAction action, boolean voiceTaskActive, boolean isMember) {
        int current = getUsedCount(bean, action);
        if (!canConsumeFree(current, isMember, voiceTaskActive)) return false;
        // The counter is bumped only after the check passes, so a refusal leaves it unchanged.
        setUsedCount(bean, action, current + 1);
        return true;
    }

    public static int freeDailyLimit(boolean isMember) {
        return isMember ? FREE_DAILY_LIMIT_VIP : FREE_DAILY_LIMIT_NON_VIP;
    }

    public static int getUsedCount(PetStateBean bean, PetAction action) {
        switch (action) {
            case FEED:
                return bean.getFreeQuota().getFeed();
            case PET:
                return bean.getFreeQuota().getPet();
            case CLEAN:
                return bean.getFreeQuota().getClean();
            default:
                return 0;
        }
    }

    public static void rolloverIfNeeded(PetStateBean bean, int todayEpochDay, boolean isMember) {
        // Any day number other than the stored one resets the counters, including an earlier one.
        if (bean.getQuotaDay() == todayEpochDay) return;
        bean.setQuotaDay(todayEpochDay);
        bean.getFreeQuota().setFeed(0);
        bean.getFreeQuota().setPet(0);
        bean.getFreeQuota().setClean(0);
        // The gift is reset rather than added to, so an unused gift does not carry over.
        // Membership at rollover time decides whether the gift is 1 or 0.
        bean.setDailyGiftRemaining(isMember ? 1 : 0);
    }

    private static void setUsedCount(PetStateBean bean, PetAction action, int value) {
        switch (action) {
            case FEED:
                bean.getFreeQuota().setFeed(value);
                break;
            case PET:
                bean.getFreeQuota().setPet(value);
                break;
            case CLEAN:
                bean.getFreeQuota().setClean(value);
                break;
        }
    }
}
