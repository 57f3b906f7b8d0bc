/*
 * Tests the picker of installed apps that a voice can be shared to. A fake app is registered in
 * Robolectric's package manager, the picker lists it, and tapping it stores it as a share target
 * in ApplicationListPresent's static list, which starts out null. A second tap on the same row
 * must not add a duplicate entry.
 */
package com.mivivel.voice.business.applicationinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.main.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "more" picker of installed apps that a voice can be sent to. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationListTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    /**
     * Registers a package in the shadow package manager with a fixed label, so the picker can load
     * it as if it were installed.
     */
    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(AppDriver.app().getPackageManager()).installPackage(info);
    }

    @Test
    public void anInstalledAppIsListedAndAddedAsAShareTarget() {
        install("org.example.chat", "Chat");
        AppDriver.nextUserPays(AppDriver.server());
        AppDriver app = new AppDriver();
        app.toMain();
        // Before any pick, the stored share list is still null, not an empty list.
        assertNull(ApplicationListPresent.getApplicationList());
        ApplicationListActivity screen = (ApplicationListActivity) app.start(new Intent(AppDriver.app(), ApplicationListActivity.class));
        ListView list = screen.findViewById(R.id.lv_application_list);
        int chat = -1;
        // Scans every adapter row for the fake package; if it appeared twice, the last index would
        // win, and -1 means it was not listed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("org.example.chat".equals(((ApplicationListItem) list.getAdapter().getItem(i)).getPackageName())) {
                chat = i;
            }
        }
        assertTrue(chat >= 0);
        // performItemClick takes the view, position and id; the row index is passed as both
        // position and id, and no view is needed.
        list.performItemClick(null, chat, chat);
        assertEquals("org.example.chat", ApplicationListPresent.getApplicationList().get(0).getPackageName());
        assertTrue(ApplicationListPresent.isAddedList("org.example.chat"));
        // the same app is not added twice
        list.performItemClick(null, chat, chat);
        assertEquals(1, ApplicationListPresent.getApplicationList().size());
    }
}
