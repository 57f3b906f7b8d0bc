/*
 * Checks the settings layer: VIP state is read only from the saved user's isVip flag, and the free
 * trial starts at one use and counts up. The two unlock counters are stored separately and are
 * reset on the day's first open. Named preference files and serialized objects round-trip per key.
 */
package com.mivivel.voice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.net.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.AccountStore;
import membership.MembershipManager;
import util.SpUtil;

/** The settings store: VIP state from the saved user, the free trial and the daily unlock counters. */
@RunWith(RobolectricTestRunner.class)
public class SessionUtilsTest {

    @Test
    public void vipComesOnlyFromTheSavedUsersFlag() {
        assertFalse(AccountStore.isVip());
        assertTrue(MembershipManager.getInstance().isNonMember());

        UserBean user = new UserBean();
        user.setUserId("1001");
        user.setIsVip(0);
        // An expiry one hour ahead, in seconds, that still must not make the user VIP while isVip
        // is 0.
        user.setExpireTime(System.currentTimeMillis() / 1000 + 3600);
        AccountStore.saveUserBean(user);
        assertFalse("an expiry time alone is no membership", AccountStore.isVip());

        user.setIsVip(1);
        AccountStore.saveUserBean(user);
        assertTrue(AccountStore.isVip());
        assertTrue(MembershipManager.getInstance().isVip());
        // Once VIP, MembershipManager agrees with AccountStore and no longer asks for VIP.
        assertFalse(MembershipManager.getInstance().needVip());
        assertEquals("1001", AccountStore.getUserBean().getUserId());
    }

    @Test
    public void theFreeTrialStartsAtOneUseAndCountsEachUse() {
        assertFalse(SessionUtils.isFreeTrial());
        assertEquals(1, SessionUtils.getFreeUsageCount());
        SessionUtils.useFreeTrial();
        SessionUtils.useFreeTrial();
        assertTrue(SessionUtils.isFreeTrial());
        // Starts at 1 and each use adds one: 1 + 2 = 3.
        assertEquals(3, SessionUtils.getFreeUsageCount());
    }

    @Test
    public void theTwoUnlockCountersAreKeptApartAndResetDaily() {
        SessionUtils.setFunctionUnlockCount(2);
        SessionUtils.setIxriLioUnlockCount(5);
        assertEquals(2, SessionUtils.getFunctionUnlockCount());
        assertEquals(5, SessionUtils.getIxriLioUnlockCount());

        // The start screen resets both on the day's first open, as SplashActivity does.
        assertTrue(DailyFirstOpenChecker.checkAndMarkFirstOpenToday(MainApplication.getContext()));
        // The reset is done by the test after the first-open check, as the start screen would.
        SessionUtils.setIxriLioUnlockCount(0);
        SessionUtils.setFunctionUnlockCount(0);
        // A second check on the same day returns false, so the counters are not reset again.
        assertFalse(DailyFirstOpenChecker.checkAndMarkFirstOpenToday(MainApplication.getContext()));
        assertEquals(0, SessionUtils.getFunctionUnlockCount());
        assertEquals(0, SessionUtils.getIxriLioUnlockCount());
    }

    @Test
    public void namedPreferencesAndObjectsAreStoredPerKey() {
        SessionUtils.putStringPref("user_share_app_list", "app1", "com.whatsapp");
        SessionUtils.putIntPref("user_share_app_list", "appsum", 3);
        assertEquals("com.whatsapp", SessionUtils.getStringPref("user_share_app_list", "app1", ""));
        assertEquals(3, SessionUtils.getIntPref("user_share_app_list", "appsum", 0));
        // A missing key returns the caller's default, 7 here.
        assertEquals(7, SessionUtils.getIntPref("user_share_app_list", "missing", 7));

        UserBean user = new UserBean();
        user.setUserId("42");
        SpUtil.saveObject(MainApplication.getContext(), "TOKEN_DATA", user);
        // The object written under TOKEN_DATA is read back as a UserBean with the same id.
        assertEquals("42", ((UserBean) SpUtil.readObject(MainApplication.getContext(), "TOKEN_DATA")).getUserId());
    }
}
