package com.mivivel.voice.business.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.main.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J56 the legacy tutorial screen, joined by its manifest entry: rows open and close. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void theFourTopicsOpenAndCloseOnTap() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ListView list = tutorial.findViewById(R.id.lv_tutorial_list);
        assertEquals(4, list.getAdapter().getCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        View row = list.getChildAt(0);
        list.performItemClick(row, 0, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_item_tutorial_content).getVisibility());
        list.performItemClick(row, 0, 0);
        assertEquals(View.GONE, row.findViewById(R.id.ll_item_tutorial_content).getVisibility());
        assertTrue(AppDriver.visibleText(tutorial).contains(tutorial.getString(R.string.mine_tutorial_float_permission)));
    }
}
