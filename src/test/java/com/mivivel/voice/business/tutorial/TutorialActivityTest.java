/*
 * Builds the tutorial list directly through Robolectric. Because the list has no child rows until
 * it is measured, it is measured and laid out at 1080 by 4000 so there are rows to click. A tap on
 * a row toggles its content panel, and a row view passed back into getView for another position
 * must come out closed. The detail screen is started through AppDriver with a position extra.
 */
package com.mivivel.voice.business.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.usingtutorial.UsingTutorialDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The legacy tutorial screens, joined by their manifest entries: rows open and close, a topic's page shows. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void theFourTopicsOpenAndCloseOnTap() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ListView list = tutorial.findViewById(R.id.lv_tutorial_list);
        assertEquals(4, list.getAdapter().getCount());
        // Without a layout pass the ListView creates no child rows, and getChildAt(0) would return
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        View row = list.getChildAt(0);
        list.performItemClick(row, 0, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_item_tutorial_content).getVisibility());
        // A second tap on the same row hides the panel again.
        list.performItemClick(row, 0, 0);
        assertEquals(View.GONE, row.findViewById(R.id.ll_item_tutorial_content).getVisibility());
        assertTrue(AppDriver.visibleText(tutorial).contains(tutorial.getString(R.string.mine_tutorial_float_permission)));
    }

    @Test
    public void anOpenRowReusedForAnotherTopicShowsItClosed() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ListView list = tutorial.findViewById(R.id.lv_tutorial_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        View row = list.getChildAt(0);
        list.performItemClick(row, 0, 0);
        // Row 0 is open; reusing its view as convertView for position 1 must reset the panel to
        // GONE, so the open state does not carry over to another topic.
        View reused = list.getAdapter().getView(1, row, list);
        assertEquals(View.GONE, reused.findViewById(R.id.ll_item_tutorial_content).getVisibility());
    }

    @Test
    public void theTutorialDetailShowsItsPageUnderTheTitleBar() {
        // Position 1 selects which topic page the detail shows.
        Intent intent = new Intent(AppDriver.app(), UsingTutorialDetailActivity.class).putExtra("position", 1);
        UsingTutorialDetailActivity detail = (UsingTutorialDetailActivity) new AppDriver().start(intent);
        assertTrue(AppDriver.visibleText(detail).contains(detail.getString(R.string.use_manual)));
        assertNotNull(detail.findViewById(R.id.iv_using_tutorial_detail).getBackground());
        // The title bar's left button closes the detail screen.
        detail.findViewById(R.id.common_left_button).performClick();
        assertTrue(detail.isFinishing());
    }
}
