/*
 * Applies free and paid care actions to a PetStateBean. Each apply call first rejects an action
 * whose target stat is already 100. It then spends quota through PetQuotaPolicy or
 * PetInventoryPolicy, and changes stats only after that succeeds, so a refused action leaves the
 * bean as it was. FEED and PET raise one stat and spend energy, while CLEAN raises energy itself.
 * The class also picks the material route once the free limit is reached, and reports greyed-out
 * states.
 */
package com.mivivel.voice.business.pet.domain;

import com.mivivel.voice.business.pet.bean.PetStateBean;

public final class PetActionPolicy {
    /**
     * Stat gain for a free action, applied through boost. Paid actions use
     * PetInventoryPolicy.BOOST_AMOUNT instead.
     */
    public static final int FREE_BOOST_AMOUNT = 20;

    private PetActionPolicy() {
    }

    public static boolean applyFreeAction(PetStateBean bean, PetAction action, boolean isMember) {
        // This check runs before quota is spent, so an action on a full stat never costs a free
        // use.
        if (isGreyed(action, bean)) return false;
        // The voice task is passed as inactive, so it never blocks free actions on this path.
        if (!PetQuotaPolicy.consumeFree(bean, action, false, isMember)) return false;
        switch (action) {
            case FEED:
                bean.setHunger(boost(bean.getHunger()));
                bean.setEnergy(PetTimeEngine.consumeEnergy(bean.getEnergy()));
                break;
            case PET:
                bean.setMood(boost(bean.getMood()));
                bean.setEnergy(PetTimeEngine.consumeEnergy(bean.getEnergy()));
                break;
            case CLEAN:
                bean.setEnergy(boost(bean.getEnergy()));
                break;
        }
        return true;
    }

    public static boolean applyPaidAction(PetStateBean bean, PetAction action) {
        if (isGreyed(action, bean)) return false;
        // Spends the daily gift before any voucher, and fails only when both are empty.
        if (!PetInventoryPolicy.consumePaidQuota(bean, action)) return false;
        switch (action) {
            case FEED:
                bean.setHunger(boostPaid(bean.getHunger()));
                bean.setEnergy(PetTimeEngine.consumeEnergy(bean.getEnergy()));
                break;
            case PET:
                bean.setMood(boostPaid(bean.getMood()));
                bean.setEnergy(PetTimeEngine.consumeEnergy(bean.getEnergy()));
                break;
            case CLEAN:
                bean.setEnergy(boostPaid(bean.getEnergy()));
                break;
        }
        return true;
    }

    private static int boost(int value) {
        // Capped at 100. For example, hunger 90 + 20 = 110 is stored as 100.
        return Math.min(100, value + FREE_BOOST_AMOUNT);
    }

    private static int boostPaid(int value) {
        // For example, mood 70 + 50 = 120 is capped to 100.
        return Math.min(100, value + PetInventoryPolicy.BOOST_AMOUNT);
    }

    public static PetFreeMaterialRoute freeMaterialRoute(int usedCount, boolean isMember) {
        // For example, a non-member with 2 uses has reached the limit of 2, so the route is no
        // longer CONSUME.
        if (usedCount < PetQuotaPolicy.freeDailyLimit(isMember)) {
            return PetFreeMaterialRoute.CONSUME;
        }
        if (isMember) {
            return PetFreeMaterialRoute.VIP_GREY_OUT;
        }
        return PetFreeMaterialRoute.NON_VIP_GUIDE;
    }

    public static boolean isBlockedByResting(boolean resting) {
        return resting;
    }

    /**
     * FEED checks hunger, PET checks mood and CLEAN checks energy. The action is greyed when that
     * stat is already full.
     */
    public static boolean isGreyed(PetAction action, PetStateBean bean) {
        switch (action) {
            case FEED:
                return bean.getHunger() >= 100;
            case PET:
                return bean.getMood() >= 100;
            case CLEAN:
                return bean.getEnergy() >= 100;
            default:
                return false;
        }
    }

    public static boolean isRestGreyed(PetStateBean bean) {
        // Rest uses the same full-energy test as CLEAN.
        return bean.getEnergy() >= 100;
    }

    /**
     * FEED and CLEAN open a material sheet; PET does not.
     */
    public static boolean requiresMaterialSheet(PetAction action) {
        switch (action) {
            case FEED:
            case CLEAN:
                return true;
            default:
                return false;
        }
    }
}
