/*
 * Drives the favourites screen under Robolectric. Each test stores packs or voices through
 * FavoriteManager, opens FavoriteActivity on top of the main screen, and checks three things: the
 * pack list, the voice-count line, and the voices page that tapping the favourite-voice row opens.
 * One ApiServer is started for the whole class and reset before each test. Voice URLs point at
 * that server's /files path, so a play tap can fetch the file from it.
 */
package com.mivivel.voice.business.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.favorite.packagevoice.PackageVoiceActivity;
import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailActivity;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.voice.business.main.AppDriver;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** Favourites: favourite packs and favourite voices. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteJobsTest {

    static ApiServer server;
    /**
     * JUnit builds a new instance for each test, so each test gets its own AppDriver.
     */
    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    @Before
    public void reset() {
        // Clears server state before every test so one test's requests don't leak into the next.
        server.reset();
    }

    /** The favourites screen, from its manifest entry over the main screen. */
    private FavoriteActivity favorites() {
        // toMain runs first so the favourites screen is started over the main screen, as it is in
        // the app.
        app.toMain();
        return (FavoriteActivity) app.start(FavoriteActivity.class);
    }

    /** The count line as the screen words it. */
    private static String count(int n) {
        // Builds the expected text from the screen's own string resource, so the check follows its
        // wording; count(1) formats the resource with n = 1.
        return String.format(AppDriver.app().getString(R.string.favorite_voice_count), n);
    }

    @Test
    public void aFavouritePackIsListedAndOpensItsDetail() {
        IxmeLinAnchorItem pack = new IxmeLinAnchorItem();
        pack.id = 102;
        pack.title = "Arcade";
        // The pack's title is what the detail screen's intent is later checked for.
        FavoriteManager.addAnchorItemToFavorite(pack);
        IxmeLinDetailItem voice = new IxmeLinDetailItem(1, 1011, "Coin", server.baseUrl() + "/files/tone-988-300.wav", true, 1);
        FavoriteManager.addDetailItemToFavorite(voice);

        FavoriteActivity screen = favorites();
        ListView packs = screen.findViewById(R.id.lv_favorite_package);
        // One stored pack gives one row, and the one stored voice makes the count line read
        // count(1).
        assertEquals(1, packs.getAdapter().getCount());
        assertEquals(count(1), ((TextView) screen.findViewById(R.id.tv_favorite_detail_size)).getText().toString());

        // performItemClick with a null view clicks row 0 through the list's listener without
        // needing a drawn child.
        packs.performItemClick(null, 0, 0);
        app.run(300);
        IxmeLinDetailActivity detail = app.find(IxmeLinDetailActivity.class);
        assertNotNull(detail);
        // The "item" extra is a string that embeds the pack, so the check is that it contains the
        // title rather than equals it.
        assertTrue(detail.getIntent().getStringExtra("item").contains("Arcade"));
    }

    @Test
    public void theFavouriteVoicesPageListsTheSavedVoices() {
        IxmeLinDetailItem voice = new IxmeLinDetailItem(1, 1011, "Coin", server.baseUrl() + "/files/tone-988-300.wav", true, 1);
        FavoriteManager.addDetailItemToFavorite(voice);
        FavoriteActivity screen = favorites();
        app.click(screen.findViewById(R.id.rl_favorite_voice));
        PackageVoiceActivity voices = app.find(PackageVoiceActivity.class);
        assertNotNull(voices);
        ListView list = voices.findViewById(R.id.lv_package_voice);
        assertEquals(1, list.getAdapter().getCount());
        // The adapter hands back the stored IxmeLinDetailItem itself, so its title can be read
        // directly.
        assertEquals("Coin", ((IxmeLinDetailItem) list.getAdapter().getItem(0)).title);
    }

    @Test
    public void aFavouriteVoiceNotYetDownloadedPlaysOnTheFirstTap() {
        IxmeLinDetailItem voice = new IxmeLinDetailItem(1, 1011, "Coin", server.baseUrl() + "/files/tone-988-3000.wav", true, 1);
        FavoriteManager.addDetailItemToFavorite(voice);
        FavoriteActivity screen = favorites();
        app.click(screen.findViewById(R.id.rl_favorite_voice));
        ListView list = app.find(PackageVoiceActivity.class).findViewById(R.id.lv_package_voice);
        // A ListView only creates its row views on layout; without measure and layout,
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        app.click(list.getChildAt(0).findViewById(R.id.ib_play));
        // The play state flips only after the file is fetched, so this polls the first item's
        // isPlay until it turns true or the 5000 limit runs out.
        assertTrue(app.runUntil(() -> ((IxmeLinDetailItem) list.getAdapter().getItem(0)).isPlay, 5000));
    }

    @Test
    public void anEmptyFavouritesListShowsNothingAndCountsZero() {
        // Nothing is added to favourites here, so both the pack list and the count line should
        // show zero.
        FavoriteActivity screen = favorites();
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv_favorite_package)).getAdapter().getCount());
        assertEquals(count(0), ((TextView) screen.findViewById(R.id.tv_favorite_detail_size)).getText().toString());
        app.click(screen.findViewById(R.id.rl_favorite_voice));
        PackageVoiceActivity voices = app.find(PackageVoiceActivity.class);
        // The voices page still opens for an empty list and shows an adapter with no items.
        assertEquals(0, ((ListView) voices.findViewById(R.id.lv_package_voice)).getAdapter().getCount());
    }
}
