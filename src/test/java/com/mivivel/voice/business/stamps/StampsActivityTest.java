/*
 * Builds the stamps activity directly through Robolectric's full lifecycle setup, with no server
 * or sign-in. It checks that the activity's frame holds a WebView as its first child and that this
 * WebView was given a URL.
 */
package com.mivivel.voice.business.stamps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.mivivel.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The stamps lucky-draw page shows its web page inside the screen. */
@RunWith(RobolectricTestRunner.class)
public class StampsActivityTest {

    @Test
    public void theLuckyDrawPageLoadsInItsFrame() {
        StampsActivity stamps = Robolectric.buildActivity(StampsActivity.class).setup().get();
        ViewGroup frame = stamps.findViewById(R.id.fl_stamps);
        assertTrue(frame.getChildCount() > 0);
        WebView web = (WebView) frame.getChildAt(0);
        // Only that some URL was loaded is checked, not which one.
        assertNotNull(shadowOf(web).getLastLoadedUrl());
    }
}
