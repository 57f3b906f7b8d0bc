/*
 * A printing walkthrough rather than a checking test: it makes no assertions and reports what it
 * sees on standard output. The onScreen hook prints each activity as it appears. The run then
 * waits for main and lets it settle, closes the member page through its left title button if one
 * opened, and clicks each tab button in turn. For each tab, the pager's current fragment is looked
 * up through MainPagerAdapter to print its class and text.
 */
package com.mivivel.voice.business.splash;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mivivel.voice.R;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;

import main.pager.MainPagerAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the app from the manifest's launcher with the server stand-in, prints
 * each screen it shows and its visible text, closes the member page as a user does, and opens
 * the five tabs of the main screen one by one.
 * Run: mvn -o -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void startServer() {
        System.out.println("server stand-in at " + AppDriver.server().baseUrl());
    }

    @Test
    public void start() {
        // Reset first, so the call log printed at the end holds only this run's paths.
        AppDriver.server().reset();
        AppDriver app = new AppDriver();
        // Set before launch, so the splash itself is printed too.
        app.onScreen = a -> print("screen " + a.getClass().getSimpleName(), AppDriver.visibleText(a));
        app.launch();
        // The result is ignored: a timeout is reported by the null check below instead of failing
        // the run.
        app.runUntil(() -> app.find(MainActivity.class) != null, 30000);
        app.run(1500);
        MainActivity main = app.find(MainActivity.class);
        if (main == null) {
            System.out.println("the main screen did not open; server calls: " + AppDriver.server().calls);
            return;
        }
        UserSuperMembersActivity members = app.find(UserSuperMembersActivity.class);
        // Only a free user gets the member page; when it is absent the loop goes straight to the
        // tabs.
        if (members != null) {
            print("screen UserSuperMembersActivity, its plans at the store's prices", AppDriver.visibleText(members));
            System.out.println("close " + members.getClass().getSimpleName());
            app.click(members.findViewById(R.id.common_left_button));
        }
        print("screen MainActivity", AppDriver.visibleText(main));
        // The order of these ids is the order in which the tabs are clicked and printed.
        int[] tabs = {R.id.rb_home, R.id.rb_dub, R.id.rb_meditation_music, R.id.rb_voice_package, R.id.rb_mine};
        for (int tab : tabs) {
            app.click(main.findViewById(tab));
            app.run(1000);
            ViewPager pager = main.findViewById(R.id.vp_main);
            // getItem is asked for the pager's current position. A missing fragment prints as ?,
            // and a fragment without a view prints no lines.
            Fragment page = ((MainPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            print("tab " + main.getResources().getResourceEntryName(tab) + " -> "
                    + (page == null ? "?" : page.getClass().getSimpleName()),
                    page == null || page.getView() == null ? java.util.Collections.emptyList() : AppDriver.visibleText(page.getView()));
        }
        System.out.println("server calls: " + AppDriver.server().calls);
    }

    private static void print(String title, java.util.List<String> text) {
        System.out.println("== " + title);
        for (String line : text) {
            System.out.println("   " + line);
        }
    }
}
