/*
 * Runs with a plain Application instead of the app's own, so only resources are loaded. It checks
 * that ids held as fields or literals in the code resolve to the expected resource names and
 * types.
 */
package com.mivivel.voice;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    @Test
    public void numericIdsOfTheCodeNameTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("permission_layout", context.getResources().getResourceEntryName(permission.LayoutIds.layoutId));
        assertEquals("raw", context.getResources().getResourceTypeName(2131820566));
        assertEquals("tag_key", context.getResources().getResourceEntryName(ui.background.TagIds.tagKey));
        assertEquals("Voice Changer", context.getString(R.string.app_name));
    }
}
