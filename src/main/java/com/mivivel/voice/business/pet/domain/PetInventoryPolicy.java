/*
 * Manages paid boost stock on a PetStateBean. There is one daily gift counter shared by all
 * actions, plus a voucher count for each action. consumePaidQuota spends the gift before any
 * voucher. hasPaidStock applies the same test without spending, so the two agree on when a paid
 * action can run.
 */
package com.mivivel.voice.business.pet.domain;

import com.mivivel.voice.business.pet.bean.PetStateBean;

public final class PetInventoryPolicy {
    /**
     * Paid stat gain, applied with a cap of 100 in PetActionPolicy.boostPaid.
     */
    public static final int BOOST_AMOUNT = 50;

    private PetInventoryPolicy() {
    }

    public static void addVoucher(PetStateBean bean, PetAction action) {
        // Read-modify-write through the per-action counter, with no upper bound.
        setVoucherCount(bean, action, getVoucherCount(bean, action) + 1);
    }

    public static boolean consumePaidQuota(PetStateBean bean, PetAction action) {
        // The gift goes first. For example, with a gift of 1 and 3 FEED vouchers, the first paid
        // feed leaves the vouchers at 3 and the gift at 0.
        if (bean.getDailyGiftRemaining() > 0) {
            bean.setDailyGiftRemaining(bean.getDailyGiftRemaining() - 1);
            return true;
        }
        int count = getVoucherCount(bean, action);
        if (count > 0) {
            setVoucherCount(bean, action, count - 1);
            return true;
        }
        return false;
    }

    /**
     * Reads the counter for this action from the bean's voucher object. setVoucherCount writes it
     * back, so each action only ever touches its own field.
     */
    public static int getVoucherCount(PetStateBean bean, PetAction action) {
        switch (action) {
            case FEED:
                return bean.getVoucherCount().getFeedBoost();
            case PET:
                return bean.getVoucherCount().getPetBoost();
            case CLEAN:
                return bean.getVoucherCount().getCleanBoost();
            default:
                return 0;
        }
    }

    public static boolean hasPaidStock(PetStateBean bean, PetAction action) {
        return bean.getDailyGiftRemaining() > 0 || getVoucherCount(bean, action) > 0;
    }

    private static void setVoucherCount(PetStateBean bean, PetAction action, int value) {
        switch (action) {
            case FEED:
                bean.getVoucherCount().setFeedBoost(value);
                break;
            case PET:
                bean.getVoucherCount().setPetBoost(value);
                break;
            case CLEAN:
                bean.getVoucherCount().setCleanBoost(value);
                break;
            default:
                break;
        }
    }
}
