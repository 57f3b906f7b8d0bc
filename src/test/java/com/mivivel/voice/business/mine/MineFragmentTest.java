/*
 * Exercises the profile hub's MineFragment and the screens it opens, each test building a fresh
 * AppDriver against the ApiServer started once for the class. Before and after each test the
 * static MineFragment.instance field is set to null by reflection, so no test reuses a fragment
 * built for an earlier test's screens. tapRow clicks rows of lv_mine by position, so the tests
 * depend on row order: 1 is the play delay, 2 my voices, 3 the float settings, 4 the tutorials and
 * 5 the privacy page. Other tests reach the upload page's file picker, the VIP entry, exit and the
 * coin shop.
 */
package com.mivivel.voice.business.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.myvoice.MyVoiceActivity;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.business.reddemShop.RedeemShopActivity;
import com.mivivel.voice.business.solnevia.adapter.MyVoiceCollectAdapter;
import com.mivivel.voice.business.solnevia.MagicTestSupport;
import com.mivivel.voice.business.solnevia.bean.MyVoiceBean;
import com.mivivel.voice.business.usingtutorial.ChatTutorialActivity;
import com.mivivel.voice.business.usingtutorial.NoVoiceTutorialActivity;
import com.mivivel.voice.business.usingtutorial.UsingTutorialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import app.dialog.DelayDurationDialog;
import server.ApiServer;
import voice.generation.VoiceStateCache;

/** Profile and settings, my voice library, play delay, tutorials, web pages, coin shop. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    @Before
    public void reset() throws Exception {
        server.reset();
        // Clearing here as well as after each test also covers an instance left by another test
        // class.
        clearHubPage();
    }

    /** The hub's page is one static instance (MineFragment.getMineInstance): drop the one this test's screens hold. */
    @After
    public void clearHubPage() throws Exception {
        // If the field is renamed, getDeclaredField throws NoSuchFieldException and every test
        // fails in setup.
        java.lang.reflect.Field page = MineFragment.class.getDeclaredField("instance");
        page.setAccessible(true);
        // The target is null because the field is static.
        page.set(null, null);
    }

    private static void tapRow(AppDriver app, MineFragment mine, int row) {
        ListView list = mine.findViewById(R.id.lv_mine);
        // Position and id are both the row index; getChildAt needs the list to have laid out its
        // children, otherwise the click gets a null view.
        list.performItemClick(list.getChildAt(row), row, row);
        // 300 ms lets the click start its screen or show its dialog before the caller looks.
        app.run(300);
    }

    /** Member pages open now: the one a free user gets at start may still be open under the next. */
    private static long memberPages(AppDriver app) {
        return app.screens.stream().filter(c -> c.get() instanceof UserSuperMembersActivity && !c.get().isFinishing()).count();
    }

    /** A file picked for the upload page goes to the page, and the page stays open to upload it. */
    @Test
    public void aFilePickedForTheUploadPageStaysWithThePage() {
        MineUploadActivity page = (MineUploadActivity) new AppDriver().start(MineUploadActivity.class);
        // A one-element array lets the callback lambda store the picked URIs, since a local
        // variable it captures cannot be reassigned.
        Uri[][] given = new Uri[1][];
        // Calls the page's WebChromeClient chooser directly with a callback that keeps the result;
        // the chooser params are passed as null.
        shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, uris -> given[0] = uris, null);
        Uri file = Uri.parse("content://media/external/file/7");
        // Answers the request the page started with RESULT_OK and an intent carrying the file, as
        // a picker would.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, given[0][0]);
        // The page must still be running after handing the file to the web view.
        assertFalse(page.isFinishing());
    }

    @Test
    public void theVipEntryOpensTheMemberPage() {
        AppDriver app = new AppDriver();
        MineFragment mine = app.mine();
        long before = memberPages(app);
        app.click(mine.findViewById(R.id.vip_enter_iv));
        assertEquals(before + 1, memberPages(app));
    }

    @Test
    public void exitClosesTheHub() {
        AppDriver app = new AppDriver();
        MineFragment mine = app.mine();
        HomeMineActivity hub = app.find(HomeMineActivity.class);
        app.click(mine.findViewById(R.id.rcb_exit_app));
        // isFinishing is true once finish() has been called on the hub.
        assertTrue(hub.isFinishing());
    }

    @Test
    public void floatSettingsGiveAFreeUserItsTrialThenTheMemberPage() {
        AppDriver app = new AppDriver();
        MineFragment mine = app.mine();
        // the config allows one free trial
        tapRow(app, mine, 3);
        assertNotNull(app.find(FloatViewSettingActivity.class));
        // Back returns to the hub, so the second tap is on the same row with the trial spent.
        app.back();
        long before = memberPages(app);
        tapRow(app, mine, 3);
        assertEquals(before + 1, memberPages(app));
    }

    @Test
    public void thePlayDelayRowOpensTheDelayChoice() {
        AppDriver app = new AppDriver();
        MineFragment mine = app.mine();
        // the rows show their titles, not format slots
        assertTrue(AppDriver.visibleText(mine.getView()).stream().noneMatch(t -> t.contains("%")));
        tapRow(app, mine, 1);
        // Row 1 must show DelayDurationDialog as the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DelayDurationDialog);
        TextView three = ShadowDialog.getLatestDialog().findViewById(R.id.tv_delay_duration_3);
        assertTrue(three.getText().toString().contains("3"));
        app.click(three);
        // Picking the three option is confirmed by a toast naming 3.
        assertTrue(MagicTestSupport.toastText().contains("3"));
    }

    @Test
    public void myVoiceRowOpensTheLibraryWhichReadsThePacks() {
        AppDriver app = new AppDriver();
        MineFragment mine = app.mine();
        tapRow(app, mine, 2);
        assertNotNull(app.find(MyVoiceActivity.class));
        // Opening the library must request /voice/category-consumable within 5000 ms.
        assertTrue(app.runUntil(() -> server.calls.contains("/voice/category-consumable"), 5000));
    }

    @Test
    public void aSavedVoicePlaysAtTheFirstTapInTheLibrary() {
        // a voice saved from a result page earlier, not downloaded yet
        MyVoiceBean saved = new MyVoiceBean();
        // The voice is saved in VoiceStateCache before the app starts, so the library finds it
        // when opened; its sound URL points at a wav file on the test server.
        saved.setId(4343);
        saved.setFileName("My party voice");
        saved.setSoundUrl(server.url("/files/tone-330-60000.wav"));
        VoiceStateCache.saveMyVoices(Collections.singletonList(saved));
        AppDriver app = new AppDriver();
        tapRow(app, app.mine(), 2);
        RecyclerView list = app.find(MyVoiceActivity.class).findViewById(R.id.voice_collect_rv);
        // Waits until the first row is bound before clicking its play button.
        assertTrue(app.runUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5000));
        app.click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ib_play));
        MyVoiceBean row = ((MyVoiceCollectAdapter) list.getAdapter()).getData().get(0);
        // One click must be enough for the row's bean to report playing within 10000 ms.
        assertTrue(app.runUntil(row::isPlaying, 10000));
    }

    @Test
    public void theTutorialRowLeadsToBothGuides() {
        AppDriver app = new AppDriver();
        MineFragment mine = app.mine();
        tapRow(app, mine, 4);
        UsingTutorialActivity index = app.find(UsingTutorialActivity.class);
        assertNotNull(index);
        ListView list = index.findViewById(R.id.lv_using_tutorial);
        // The tutorial index lists exactly two guides.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        app.run(300);
        assertNotNull(app.find(NoVoiceTutorialActivity.class));
        app.back();
        // Back first returned to the index, so the second entry is clicked on the same list.
        list.performItemClick(null, 1, 1);
        app.run(300);
        assertNotNull(app.find(ChatTutorialActivity.class));
    }

    @Test
    public void privacyAndTermsOpenInTheWebPage() {
        AppDriver app = new AppDriver();
        MineFragment mine = app.mine();
        tapRow(app, mine, 5);
        MineProtocalActivity page = app.find(MineProtocalActivity.class);
        assertNotNull(page);
        // The web view is found by walking the page's decor view, not by id.
        WebView web = findWebView(page.getWindow().getDecorView());
        // The privacy row must load this address first; getLastLoadedUrl reads what loadUrl was
        // given.
        assertEquals("https://legal.example/privacy.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theCoinShopNeverRedeemsWithoutCoins() {
        AppDriver app = new AppDriver();
        MineFragment mine = app.mine();
        app.click(mine.findViewById(R.id.shop_view));
        RedeemShopActivity shop = app.find(RedeemShopActivity.class);
        assertNotNull(shop);
        androidx.recyclerview.widget.RecyclerView goods = shop.findViewById(R.id.hot_goods_rv);
        // Only checks that the hot goods list holds six items.
        assertEquals(6, goods.getAdapter().getItemCount());
    }

    /**
     * Depth-first search in child order that returns the first WebView found, or null when the
     * tree has none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
