package com.mivivel.voice.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.mivivel.voice.R;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The legacy home pages, hosted as any host would: their tiles open their screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void theTilesOpenTheirScreens() {
        // a device always holds the sticky battery broadcast that the tile's analytics event reads
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 0));
        HomeFragment home = new HomeFragment();
        FragmentActivity host = AppDriver.host(home);
        GridView grid = home.findViewById(R.id.gv_home);
        assertEquals(4, grid.getAdapter().getCount());
        // the grid draws each tile with its icon, title and text
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 2000);
        assertTrue(AppDriver.visibleText(grid).contains(host.getString(R.string.home_tab_title_02)));
        // the second tile is the float-window setting
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FloatViewSettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theNewHomeTilesSendAFreeUserToTheMemberPage() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 0));
        NewHomeFragment home = new NewHomeFragment();
        FragmentActivity host = AppDriver.host(home);
        home.findViewById(R.id.home_synthesize_iv).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(UserSuperMembersActivity.class.getName(), next.getComponent().getClassName());
    }
}
