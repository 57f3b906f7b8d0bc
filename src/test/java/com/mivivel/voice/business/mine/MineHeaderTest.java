/*
 * Checks that the hub's header text includes the id AccountStore reports, clearing the static
 * MineFragment.instance by reflection before and after the test so the fragment is built fresh.
 */
package com.mivivel.voice.business.mine;

import static org.junit.Assert.assertTrue;

import com.mivivel.voice.business.main.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.AccountStore;
import server.ApiServer;

/** The profile header shows the signed-in user's id. */
@RunWith(RobolectricTestRunner.class)
public class MineHeaderTest {

    static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    /** The hub's page is one static instance (MineFragment.getMineInstance): start and end without one. */
    @Before
    @After
    public void clearHubPage() throws Exception {
        java.lang.reflect.Field page = MineFragment.class.getDeclaredField("instance");
        page.setAccessible(true);
        page.set(null, null);
    }

    @Test
    public void theHeaderShowsTheUser() {
        // The reset sits in the test because this class has no @Before that resets the server.
        server.reset();
        MineFragment mine = new AppDriver().mine();
        String shown = AppDriver.visibleText(mine.getView()).toString();
        // All visible text is the assertion's message, so a failure shows what the header held.
        assertTrue(shown, shown.contains(AccountStore.getUserId()));
    }
}
