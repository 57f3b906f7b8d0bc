/*
 * Checks the pet care rules in plain JUnit, with no Android runner, by calling the static policy
 * classes directly on a PetStateBean. Each test builds its own state through the pet helper, so no
 * state is shared between tests. Free actions go through PetActionPolicy.applyFreeAction, which
 * raises one stat, changes energy and counts the use in PetQuotaPolicy. Paid actions go through
 * applyPaidAction, which draws on the daily gift and on the vouchers kept by PetInventoryPolicy.
 * Day rollover, material routing and name checks are tested as separate rules.
 */
package com.mivivel.voice.business.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivivel.voice.business.pet.bean.PetStateBean;
import com.mivivel.voice.business.pet.domain.PetAction;
import com.mivivel.voice.business.pet.domain.PetActionPolicy;
import com.mivivel.voice.business.pet.domain.PetFreeMaterialRoute;
import com.mivivel.voice.business.pet.domain.PetInventoryPolicy;
import com.mivivel.voice.business.pet.domain.PetProfilePolicy;
import com.mivivel.voice.business.pet.domain.PetQuotaPolicy;

import org.junit.Test;

/** The care actions and the rules they rest on: boosts, caps, daily limits, materials, vouchers. */
public class PetCareRulesTest {

    /**
     * Starts from PetProfilePolicy's default state built with 0L, 100 and false, then overwrites
     * the three stats so each test states its inputs directly.
     */
    private static PetStateBean pet(int hunger, int mood, int energy) {
        PetStateBean bean = PetProfilePolicy.createDefaultState(0L, 100, false);
        bean.setHunger(hunger);
        bean.setMood(mood);
        bean.setEnergy(energy);
        return bean;
    }

    @Test
    public void freeActionsBoostTheirStatAndSpendEnergy() {
        // Worked numbers: FEED adds 20 hunger (50 to 70) and costs 10 energy (50 to 40). PET adds
        // 20 mood and costs 10 energy (40 to 30). CLEAN adds 20 energy instead (30 to 50).
        PetStateBean bean = pet(50, 50, 50);
        assertTrue(PetActionPolicy.applyFreeAction(bean, PetAction.FEED, false));
        assertEquals(70, bean.getHunger());
        assertEquals(40, bean.getEnergy());
        assertTrue(PetActionPolicy.applyFreeAction(bean, PetAction.PET, false));
        assertEquals(70, bean.getMood());
        assertEquals(30, bean.getEnergy());
        assertTrue(PetActionPolicy.applyFreeAction(bean, PetAction.CLEAN, false));
        assertEquals(50, bean.getEnergy());
        assertEquals(1, PetQuotaPolicy.getUsedCount(bean, PetAction.CLEAN));
    }

    @Test
    public void boostIsCappedAndAFullStatGreysTheActionWithoutSpendingQuota() {
        // Hunger 90 plus a boost of 20 is clamped to 100, and energy 5 minus 10 is clamped to 0.
        // Once a stat is full, its action is greyed and refused, and the refused PET records no
        // use.
        PetStateBean bean = pet(90, 100, 5);
        assertTrue(PetActionPolicy.applyFreeAction(bean, PetAction.FEED, false));
        assertEquals(100, bean.getHunger());
        assertEquals(0, bean.getEnergy());
        assertTrue(PetActionPolicy.isGreyed(PetAction.FEED, bean));
        assertFalse(PetActionPolicy.applyFreeAction(bean, PetAction.FEED, false));
        assertFalse(PetActionPolicy.applyFreeAction(bean, PetAction.PET, false));
        assertEquals(0, PetQuotaPolicy.getUsedCount(bean, PetAction.PET));
        // Rest greys out only at full energy: 100 is greyed, 99 is not.
        assertTrue(PetActionPolicy.isRestGreyed(pet(0, 0, 100)));
        assertFalse(PetActionPolicy.isRestGreyed(pet(0, 0, 99)));
    }

    @Test
    public void dailyFreeLimitIsTwoForFreeUsersAndFiveForMembers() {
        // A free user's third PET is refused. Mood stays at 40, from two boosts of 20, and the
        // count stays at 2.
        PetStateBean free = pet(0, 0, 0);
        assertTrue(PetActionPolicy.applyFreeAction(free, PetAction.PET, false));
        assertTrue(PetActionPolicy.applyFreeAction(free, PetAction.PET, false));
        assertFalse(PetActionPolicy.applyFreeAction(free, PetAction.PET, false));
        assertEquals(40, free.getMood());
        assertEquals(2, PetQuotaPolicy.getUsedCount(free, PetAction.PET));
        // each action has its own count
        assertTrue(PetActionPolicy.applyFreeAction(free, PetAction.FEED, false));

        // A member gets five CLEANs: five boosts of 20 take energy from 0 to 100, and the sixth is
        // refused.
        PetStateBean member = pet(0, 0, 0);
        for (int i = 0; i < 5; i++) {
            assertTrue(PetActionPolicy.applyFreeAction(member, PetAction.CLEAN, true));
        }
        assertFalse(PetActionPolicy.applyFreeAction(member, PetAction.CLEAN, true));
        assertEquals(100, member.getEnergy());
        assertFalse(PetQuotaPolicy.canConsumeFree(0, true, true));
    }

    @Test
    public void freeMaterialRouteConsumesThenGreysMembersAndGuidesOthers() {
        // For a non-member, a count of 1 still consumes and 2 goes to the guide. For a member, 4
        // still consumes and 5 greys the action out.
        assertEquals(PetFreeMaterialRoute.CONSUME, PetActionPolicy.freeMaterialRoute(1, false));
        assertEquals(PetFreeMaterialRoute.NON_VIP_GUIDE, PetActionPolicy.freeMaterialRoute(2, false));
        assertEquals(PetFreeMaterialRoute.CONSUME, PetActionPolicy.freeMaterialRoute(4, true));
        assertEquals(PetFreeMaterialRoute.VIP_GREY_OUT, PetActionPolicy.freeMaterialRoute(5, true));
        // Only FEED and CLEAN open the material sheet; PET acts at once.
        assertTrue(PetActionPolicy.requiresMaterialSheet(PetAction.FEED));
        assertTrue(PetActionPolicy.requiresMaterialSheet(PetAction.CLEAN));
        assertFalse(PetActionPolicy.requiresMaterialSheet(PetAction.PET));
    }

    @Test
    public void paidActionSpendsTheGiftFirstThenAVoucherOfThatAction() {
        // The first paid FEED spends the gift before the voucher, and hunger goes from 10 to 60, a
        // boost of 50. The second spends the voucher, and hunger is clamped at 100 rather than
        // 110.
        PetStateBean bean = pet(10, 10, 10);
        bean.setDailyGiftRemaining(1);
        PetInventoryPolicy.addVoucher(bean, PetAction.FEED);
        assertTrue(PetActionPolicy.applyPaidAction(bean, PetAction.FEED));
        assertEquals(60, bean.getHunger());
        assertEquals(0, bean.getDailyGiftRemaining());
        assertEquals(1, PetInventoryPolicy.getVoucherCount(bean, PetAction.FEED));
        assertTrue(PetActionPolicy.applyPaidAction(bean, PetAction.FEED));
        assertEquals(100, bean.getHunger());
        assertEquals(0, PetInventoryPolicy.getVoucherCount(bean, PetAction.FEED));
        // a paid action never touches the free quota
        assertEquals(0, PetQuotaPolicy.getUsedCount(bean, PetAction.FEED));
    }

    @Test
    public void paidActionWithoutStockOrOnAFullStatChangesNothing() {
        // Only a PET voucher is held, so CLEAN has no stock and energy stays at 10. PET is refused
        // because mood is already 100, and the voucher is kept.
        PetStateBean bean = pet(10, 100, 10);
        PetInventoryPolicy.addVoucher(bean, PetAction.PET);
        assertFalse(PetInventoryPolicy.hasPaidStock(bean, PetAction.CLEAN));
        assertFalse(PetActionPolicy.applyPaidAction(bean, PetAction.CLEAN));
        assertEquals(10, bean.getEnergy());
        assertFalse(PetActionPolicy.applyPaidAction(bean, PetAction.PET));
        assertEquals(1, PetInventoryPolicy.getVoucherCount(bean, PetAction.PET));
    }

    @Test
    public void newDayResetsFreeCountsAndRefillsTheMemberGift() {
        // Calling rolloverIfNeeded with 100 keeps the count at 1. Calling it with 101 clears the
        // count and sets a member's gift to 1. Calling it with 102 for a non-member leaves the
        // gift at 0.
        PetStateBean bean = pet(0, 0, 0);
        PetActionPolicy.applyFreeAction(bean, PetAction.FEED, false);
        PetQuotaPolicy.rolloverIfNeeded(bean, 100, true);
        assertEquals(1, PetQuotaPolicy.getUsedCount(bean, PetAction.FEED));
        PetQuotaPolicy.rolloverIfNeeded(bean, 101, true);
        assertEquals(0, PetQuotaPolicy.getUsedCount(bean, PetAction.FEED));
        assertEquals(1, bean.getDailyGiftRemaining());
        PetQuotaPolicy.rolloverIfNeeded(bean, 102, false);
        assertEquals(0, bean.getDailyGiftRemaining());
    }

    @Test
    public void namesMustBeOneToEightCharacters() {
        // Eight characters pass, while nine characters and the empty string fail. Null returns
        // false rather than throwing.
        assertTrue(PetProfilePolicy.isValidName("Mochi"));
        assertTrue(PetProfilePolicy.isValidName("12345678"));
        assertFalse(PetProfilePolicy.isValidName(""));
        assertFalse(PetProfilePolicy.isValidName("123456789"));
        assertFalse(PetProfilePolicy.isValidName(null));
    }
}
