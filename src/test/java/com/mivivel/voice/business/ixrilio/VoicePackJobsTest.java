/*
 * Exercises the voice-pack screens under Robolectric against the in-process ApiServer, which is
 * started once for the class and reset before each test. Every test builds its own AppDriver and
 * goes to the main screen first. Detail tests open IxmeLinDetailActivity with a pack serialized
 * into the "item" extra and wait for its list. They then tap a row's play, send or app icon, or
 * the favorite and like buttons, and check drawables, dialogs, started services and the server's
 * recorded calls. Category tests host a categories fragment or one category page in a plain
 * FragmentActivity and tap its first pack to see whether a detail screen is started.
 */
package com.mivivel.voice.business.ixrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.mivivel.voice.R;
import com.mivivel.voice.business.favorite.FavoriteManager;
import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorFragment;
import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.autosend.AutoSendService;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailActivity;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailAdapter;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.solnevia.MagicTestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.ApiServer;
import voice.pack.IxmeLinPagerAdapter;

/** Voice-pack detail, voice-pack category pages, sending a pack's voice from its row. */
@RunWith(RobolectricTestRunner.class)
public class VoicePackJobsTest {

    /**
     * Shared by every test so each one can search the requests the server recorded (server.calls)
     * and change its handlers.
     */
    static ApiServer server;

    @BeforeClass
    public static void startServer() {
        // AppDriver.server() only returns ApiServer.start(), so this runs before any test touches
        // the app.
        server = AppDriver.server();
    }

    @Before
    public void reset() {
        // Returns the server to its data before each test, so server-side state one test leaves is
        // not what the next one starts from.
        server.reset();
    }

    /**
     * Builds a pack with only its id and title set, which is what the detail screen reads from the
     * "item" extra, e.g. 101 "Party Horns" is the pack whose list ends up with three voices, 999
     * one whose list stays empty. It starts the screen through the driver, so the driver tracks it
     * and any screen it starts.
     */
    private IxmeLinDetailActivity detail(AppDriver app, int id, String title) {
        IxmeLinAnchorItem pack = new IxmeLinAnchorItem();
        pack.id = id;
        pack.title = title;
        Bundle extras = new Bundle();
        extras.putString("item", JSON.toJSONString(pack));
        return (IxmeLinDetailActivity) app.start(new Intent(AppDriver.app(), IxmeLinDetailActivity.class).putExtras(extras));
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out, so each lookup
     * lays it out at 1080 by 4000 first, tall enough for every row to be bound. Callers fetch it
     * afresh after data changes because rebinding replaces holders.
     */
    private static RecyclerView list(IxmeLinDetailActivity screen) {
        RecyclerView list = screen.findViewById(R.id.lrv_detail);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The pack's list once the server's three voices are in it. */
    private static RecyclerView listed(AppDriver app, IxmeLinDetailActivity screen) {
        RecyclerView list = list(screen);
        // runUntil moves the main looper on 100 ms at a time until the adapter reports three items
        // or five seconds of wall clock pass; asserting its result fails here rather than at a
        // later null view holder.
        assertTrue(app.runUntil(() -> list.getAdapter().getItemCount() == 3, 5000));
        return list;
    }

    private static android.view.View play(IxmeLinDetailActivity screen, int row) {
        // The row must already be bound; an unbound position gives a null holder and a
        // NullPointerException.
        return list(screen).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ib_play);
    }

    /** The drawable a row's play button shows. */
    private static int playIcon(IxmeLinDetailActivity screen, int row) {
        // The shadow remembers the resource a drawable was loaded from, so the icon is compared by
        // R.drawable id instead of by pixels.
        return shadowOf(((android.widget.ImageView) play(screen, row)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Voice rows come from /voice/package. The play button swaps between the play and stop icons
     * as a voice starts, is stopped, and ends on its own. The favorite button adds pack 101 to the
     * favorites and then removes it.
     */
    @Test
    public void theDetailListsThePackVoicesPlaysAndStopsOneAndKeepsItAsFavorite() {
        AppDriver app = new AppDriver();
        app.toMain();
        IxmeLinDetailActivity screen = detail(app, 101, "Party Horns");
        RecyclerView list = listed(app, screen);
        assertTrue(server.calls.contains("/voice/package"));
        assertTrue(((TextView) screen.findViewById(R.id.tv_voice_pack_count)).getText().toString().contains("3"));
        // each row shows its voice's play time (one second)
        assertTrue(((TextView) list(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_package_voice_duration)).getText().toString().contains("00:01"));

        // a tap plays a voice; a tap on it while it plays stops it and its row shows play again;
        // the next tap plays it again, to its end
        play(screen, 1).performClick();
        // The first tap runs no looper, so up to ten seconds are allowed for the player to prepare
        // and the row to switch to the stop icon.
        assertTrue(app.runUntil(() -> playIcon(screen, 1) == R.drawable.ic_stop_success_voice, 10000));
        // app.click taps and then runs 300 ms, so the stop and the play icon it brings back must
        // happen within that time.
        app.click(play(screen, 1));
        assertEquals(R.drawable.ic_play_success_voice, playIcon(screen, 1));
        // Tapping with performClick alone runs nothing, so the stop icon asserted next must be set
        // during the tap itself; the wait after it lets the one-second voice reach its end.
        play(screen, 1).performClick();
        assertEquals(R.drawable.ic_stop_success_voice, playIcon(screen, 1));
        assertTrue(app.runUntil(() -> playIcon(screen, 1) == R.drawable.ic_play_success_voice, 5000));

        app.click(screen.findViewById(R.id.tv_favorite));
        assertEquals(101, FavoriteManager.getAnchorItemList().get(0).id);
        app.click(screen.findViewById(R.id.tv_favorite));
        // With no favorites left, the manager may give either null or an empty list; both count as
        // removed.
        assertTrue(FavoriteManager.getAnchorItemList() == null || FavoriteManager.getAnchorItemList().isEmpty());
    }

    /**
     * Tapping the like button must send /user/behavior and then fetch /voice/live again, so
     * /voice/live shows up at least twice in the recorded calls.
     */
    @Test
    public void aLikeIsSentAndReadBack() {
        AppDriver app = new AppDriver();
        app.toMain();
        IxmeLinDetailActivity screen = detail(app, 102, "Arcade");
        // The result is not asserted: this only lets the first like data load before the tap, and
        // the count check below fails anyway if it never came.
        app.runUntil(() -> server.calls.contains("/voice/live"), 5000);
        app.click(screen.findViewById(R.id.tv_appreciate));
        assertTrue(app.runUntil(() -> server.calls.contains("/user/behavior"), 5000));
        assertTrue(app.runUntil(() -> server.calls.stream().filter("/voice/live"::equals).count() >= 2, 5000));
    }

    /** Presses the send button of the list's first row and gives the dialog it shows. */
    private static android.app.Dialog send(AppDriver app, IxmeLinDetailActivity screen) {
        RecyclerView list = list(screen);
        app.click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ib_send));
        // Robolectric hands back the most recently created dialog, which here is the share menu
        // the send button opened.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /**
     * Playing a row makes the adapter report a whole-data change, which rebinds rows. The send
     * button of the rebound row must still open a fresh share menu.
     */
    @Test
    public void sendStillOpensTheShareMenuAfterThePlayedRowReBinds() {
        AppDriver app = new AppDriver();
        app.toMain();
        IxmeLinDetailActivity screen = detail(app, 101, "Party Horns");
        RecyclerView list = listed(app, screen);
        android.app.Dialog first = send(app, screen);
        assertTrue(first.isShowing());
        assertNotNull(first.findViewById(R.id.com_whatsapp_tv));
        first.dismiss();

        // A one-element array, so the anonymous observer can count into it from inside its
        // callback.
        int[] rebinds = {0};
        // onChanged counts only whole-data notifications; item-range changes go to other callbacks
        // and are not counted.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rebinds[0]++;
            }
        });
        app.click(list(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ib_play));
        assertTrue(app.runUntil(() -> rebinds[0] > 0, 5000));
        android.app.Dialog again = send(app, screen);
        // The first dialog was dismissed, so the menu must be a new dialog instance that is
        // showing.
        assertTrue(again != first && again.isShowing());
        assertNotNull(again.findViewById(R.id.com_whatsapp_tv));
    }

    /**
     * Tapping a row's first app icon, then the continue button of the first-send dialog, downloads
     * that row's voice and starts AutoSendService with the downloaded file's path.
     */
    @Test
    public void aRowsAppIconSendsThatRowsVoice() {
        AppDriver app = new AppDriver();
        app.toMain();
        IxmeLinDetailActivity screen = detail(app, 101, "Party Horns");
        RecyclerView list = listed(app, screen);
        // The list's adapter is an LRecyclerViewAdapter wrapping the detail adapter, so the
        // voice's data is read from the inner adapter.
        IxmeLinDetailItem voice = ((IxmeLinDetailAdapter) ((LRecyclerViewAdapter) list.getAdapter()).getInnerAdapter()).getItem(0);
        // The icons sit in a nested RecyclerView that, like the outer list, has no holders until
        // it is measured and laid out.
        RecyclerView apps = list(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recycler_view);
        apps.measure(0, 0);
        apps.layout(0, 0, 1080, 200);
        app.click(apps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon_image_rec));
        // the first send explains how sending works; the user goes on
        app.click(MagicTestSupport.inDialog(R.id.rcb_dialog_down));

        String file = AudioFileManager.getDownloadFilePath(voice.id);
        // Waits up to ten seconds for the download to write a non-empty file at the path derived
        // from the voice's id.
        assertTrue(app.runUntil(() -> new File(file).length() > 0, 10000));
        // The shadow application records services the app started; the next one must be the send
        // service carrying that same path.
        Intent send = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(AutoSendService.class.getName(), send.getComponent().getClassName());
        assertEquals(file, send.getStringExtra("filepath"));
    }

    @Test
    public void anUnknownPackLeavesTheListEmpty() {
        AppDriver app = new AppDriver();
        app.toMain();
        IxmeLinDetailActivity screen = detail(app, 999, "Gone");
        // The result is ignored; the extra half second lets a late answer be bound before the list
        // is checked for zero items.
        app.runUntil(() -> server.calls.contains("/voice/package"), 5000);
        app.run(500);
        assertEquals(0, list(screen).getAdapter().getItemCount());
    }

    /** The first category page of the hosted categories, with its packs listed. */
    private static RecyclerView firstCategory(AppDriver app, IxriLioFragment categories) {
        ViewPager pager = categories.findViewById(R.id.vp_package);
        assertTrue(app.runUntil(() -> pager.getAdapter() != null, 5000));
        IxmeLinAnchorFragment page = (IxmeLinAnchorFragment) ((IxmeLinPagerAdapter) pager.getAdapter()).getItem(0);
        android.view.View decor = categories.requireActivity().getWindow().getDecorView();
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        // Without measuring and laying out the window, the ViewPager does not attach the page
        // fragment and isAdded never becomes true.
        decor.layout(0, 0, 1080, 1920);
        assertTrue(app.runUntil(page::isAdded, 5000));
        RecyclerView anchors = page.findViewById(R.id.lrv_anchor);
        assertTrue(app.runUntil(() -> anchors.getAdapter().getItemCount() == 1, 5000));
        anchors.measure(0, 0);
        anchors.layout(0, 0, 1080, 2000);
        return anchors;
    }

    /**
     * After the host saves its state and is destroyed, the framework recreates the page rather
     * than the constructor that took category 1. The page listing its one pack therefore depends
     * on what it kept across recreation.
     */
    @Test
    public void aCategoryPageRecreatedBySystemStillListsItsPacks() {
        AppDriver app = new AppDriver();
        app.toMain();
        org.robolectric.android.controller.ActivityController<FragmentActivity> host =
                org.robolectric.Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new IxmeLinAnchorFragment(new IxriLioCategoryItem(1), "IxriLioFragment")).commitNow();
        Bundle state = new Bundle();
        // Pause, stop, save, destroy follows the order an activity goes through when the system
        // takes it down.
        host.pause().stop().saveInstanceState(state).destroy();
        // setup(state) hands the saved bundle to the new host, whose fragment manager restores the
        // page into android.R.id.content.
        FragmentActivity restored = org.robolectric.Robolectric.buildActivity(FragmentActivity.class).setup(state).get();
        IxmeLinAnchorFragment page = (IxmeLinAnchorFragment) restored.getSupportFragmentManager().findFragmentById(android.R.id.content);
        RecyclerView anchors = page.findViewById(R.id.lrv_anchor);
        assertTrue(app.runUntil(() -> anchors.getAdapter().getItemCount() == 1, 5000));
    }

    /**
     * performClick runs no looper, so any start happens during the tap. getNextStartedActivity
     * removes the intent it returns, so the second check sees only what the second tap started.
     */
    @Test
    public void aFreeUserOpensAPackOnceOnTheTrialAndThenNoMore() {
        AppDriver app = new AppDriver();
        app.toMain();
        IxriLioFragment categories = new IxriLioFragment();
        FragmentActivity host = AppDriver.host(categories);
        RecyclerView anchors = firstCategory(app, categories);
        anchors.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNotNull(org.robolectric.Shadows.shadowOf(host).getNextStartedActivity());
        anchors.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(org.robolectric.Shadows.shadowOf(host).getNextStartedActivity());
    }

    /**
     * Must precede toMain: login happens during launch, and the wrapped /User/login handler gives
     * the user who logs in a membership expiring a day (86400000 ms) later.
     */
    @Test
    public void theCategoryPagesListTheirPacksAndAVipOpensOne() {
        AppDriver.nextUserPays(server);
        AppDriver app = new AppDriver();
        app.toMain();
        IxriLioFragment categories = new IxriLioFragment();
        FragmentActivity host = AppDriver.host(categories);
        ViewPager pager = categories.findViewById(R.id.vp_package);
        RecyclerView anchors = firstCategory(app, categories);
        IxmeLinPagerAdapter pages = (IxmeLinPagerAdapter) pager.getAdapter();
        // Three category pages, the first titled "Funny". A tap on its first pack opens the detail
        // screen with that pack, "Party Horns", serialized into its "item" extra.
        assertEquals(3, pages.getCount());
        assertEquals("Funny", pages.getPageTitle(0).toString());
        anchors.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(IxmeLinDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("item").contains("Party Horns"));
    }
}
