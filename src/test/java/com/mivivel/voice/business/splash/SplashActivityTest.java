/*
 * Launches the app through AppDriver and follows the splash as it signs in, fetches config and
 * picks the next screen. Results are checked through the activities AppDriver finds and the paths
 * the shared ApiServer logged. Before each test the server is reset and ConfigInfo gets an empty
 * ConfigItem, so no config from an earlier test leaks in. Routing tests change the server's
 * answers before launch, either by wrapping a default handler to change one field or by replacing
 * it with a failure.
 */
package com.mivivel.voice.business.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.mine.MineProtocalActivity;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.business.veldeLin.VeldeLinActivity;
import com.mivivel.voice.business.welcome.WelcomeActivity;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.data.items.ConfigItem;
import com.mivivel.voice.dialog.AgreementDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import account.AccountStore;
import server.ApiServer;

/** Start-up and the splash, with its routes to the pay-ahead video page and the welcome guide; the consent dialog. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    static ApiServer server;

    @BeforeClass
    public static void startServer() {
        // Takes the server AppDriver uses instead of starting another, so the app talks to the
        // same instance this class resets and inspects.
        server = AppDriver.server();
    }

    @Before
    public void reset() {
        server.reset();
        // The ConfigInfo singleton outlives a test, so it is emptied here; isValidConfigItem and
        // the getters then reflect only this test's config.
        ConfigInfo.getInstance().setConfigItem(new ConfigItem());
    }

    /** Routes the config's videoOrPicture to the splash. */
    private void configSays(int videoOrPicture) {
        // The current handler is captured before being replaced, so the new one delegates to it
        // and overwrites only videoOrPicture. As the tests below show, 1 sends a free user to
        // VeldeLinActivity and 2 to WelcomeActivity.
        ApiServer.Handler config = server.handler("/config/ConfigInfo");
        server.handle("/config/ConfigInfo", r -> {
            JSONObject item = (JSONObject) config.handle(r);
            item.put("videoOrPicture", videoOrPicture);
            return item;
        });
    }

    @Test
    public void startupMakesTheApplicationTheLauncherShowsTheSplash() {
        // The application AppDriver hands out must be the same object as MainApplication's static
        // instance.
        assertSame(AppDriver.app(), MainApplication.getInstance());
        Activity first = new AppDriver().launch();
        assertTrue(first instanceof SplashActivity);
    }

    @Test
    public void splashLogsInReadsConfigAndOpensMainWithTheMemberPageOverIt() {
        AppDriver app = new AppDriver();
        Activity splash = app.launch();
        // The 20000 ms limit covers the whole chain of login, info and config before main opens.
        assertTrue(app.runUntil(() -> app.find(MainActivity.class) != null, 20000));
        assertTrue(server.calls.contains("/User/login"));
        assertTrue(server.calls.contains("/User/info"));
        assertTrue(server.calls.contains("/config/ConfigInfo"));
        assertFalse(AccountStore.getAccessToken().isEmpty());
        assertEquals(server.userByToken(AccountStore.getAccessToken()).userId, AccountStore.getUserId());
        assertTrue(ConfigInfo.getInstance().isValidConfigItem());
        // the speech keys came DES-encrypted with the user's id and were read back
        assertEquals("local", ConfigInfo.getInstance().getMicroServiceRegion());
        // a free user gets the member page over the main screen
        assertFalse(AccountStore.isVip());
        // The top activity's description is the failure message, so a wrong screen is named if
        // this fails.
        assertTrue(String.valueOf(app.top()), app.top() instanceof UserSuperMembersActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aPaidUserGoesStraightToMain() {
        ApiServer.Handler login = server.handler("/User/login");
        // Wraps the default login handler. The token it returns carries the new user's id, which
        // gives that user a vip expiry one day ahead (86400000 ms) before the app reads the user's
        // info.
        server.handle("/User/login", r -> {
            JSONObject token = (JSONObject) login.handle(r);
            // a paid order, made by the test alone
            server.userById(token.getString("id")).vipExpireTime = System.currentTimeMillis() + 86400000L;
            return token;
        });
        AppDriver app = new AppDriver();
        app.launch();
        assertTrue(app.runUntil(() -> app.find(MainActivity.class) != null, 20000));
        // Main appearing is not enough: the extra 500 ms gives any member page that would follow
        // main time to open before its absence is checked.
        app.run(500);
        assertTrue(AccountStore.isVip());
        assertNull(app.find(UserSuperMembersActivity.class));
    }

    @Test
    public void leavingTheSplashOnFirstLaunchStartsNothingLater() {
        AppDriver app = new AppDriver();
        app.launch();
        // Backing out straight after launch must leave nothing running, so the wait below is
        // expected to time out.
        app.back();
        assertFalse(app.runUntil(() -> server.calls.contains("/config/ConfigInfo"), 5000));
        assertNull(app.find(MainActivity.class));
    }

    @Test
    public void withoutNetworkTheSplashMovesOnWithoutAsking() {
        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the splash must still reach main, making no server call and
        // storing no token.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppDriver app = new AppDriver();
        app.launch();
        assertTrue(app.runUntil(() -> app.find(MainActivity.class) != null, 10000));
        assertTrue(server.calls.isEmpty());
        assertTrue(AccountStore.getAccessToken().isEmpty());
    }

    @Test
    public void aServerErrorOnConfigStillOpensMain() {
        // A failing config is not fatal to start-up: the request is still made and logged, and the
        // splash goes on to main.
        server.handle("/config/ConfigInfo", r -> {
            throw new ApiServer.Fail(5, "down", 500);
        });
        AppDriver app = new AppDriver();
        app.launch();
        assertTrue(app.runUntil(() -> app.find(MainActivity.class) != null, 20000));
        assertTrue(server.calls.contains("/config/ConfigInfo"));
    }

    @Test
    public void theConfigCanRouteAFreeUserIntoThePayAheadVideo() {
        configSays(1);
        AppDriver app = new AppDriver();
        app.launch();
        assertTrue(app.runUntil(() -> app.find(VeldeLinActivity.class) != null, 20000));
        assertNull(app.find(MainActivity.class));
        // the screen plays the video the config names, from the server
        VeldeLinActivity video = app.find(VeldeLinActivity.class);
        // The player is a private field read by its name, so renaming mediaPlayer in
        // VeldeLinActivity breaks this test.
        MediaPlayer player = ReflectionHelpers.getField(video, "mediaPlayer");
        assertTrue(app.runUntil(player::isPlaying, 5000));
        // The expected source is built with DataSource.toDataSource from the server's URL for the
        // intro file, the same form the shadow records for the player.
        assertEquals(DataSource.toDataSource(server.url("/files/intro.mp4")), shadowOf(player).getDataSource());
        // closing the pay-ahead video goes on to the main screen
        app.click(video.findViewById(com.mivivel.voice.R.id.iv_close_ahead_page));
        assertNotNull(app.find(MainActivity.class));
        assertTrue(video.isFinishing());
    }

    @Test
    public void theConsentDialogLinksItsTermsAndPrivacyPages() {
        // the consent dialog, shown over the splash that takes its answer
        AppDriver app = new AppDriver();
        SplashActivity splash = (SplashActivity) app.launch();
        // The dialog is built directly instead of waiting for the splash to show it. Its listener
        // is the splash's own OnAgreenClick, so an answer reaches the splash.
        AgreementDialog consent = new AgreementDialog(splash);
        consent.setListener(splash::OnAgreenClick);
        consent.show();
        assertTrue(consent.isShowing());
        Spanned text = (Spanned) ((TextView) consent.findViewById(com.mivivel.voice.R.id.tv_agreement_message)).getText();
        // The ranges 60 to 86 and 90 to 107 are where the two links sit in the dialog message; the
        // startsWith checks pin them, and any change to the message text moves them.
        ClickableSpan[] terms = text.getSpans(60, 86, ClickableSpan.class);
        ClickableSpan[] privacy = text.getSpans(90, 107, ClickableSpan.class);
        assertTrue(text.subSequence(60, 86).toString().startsWith("Terms"));
        assertTrue(text.subSequence(90, 107).toString().startsWith("Privacy"));

        // Each span is clicked with a null view. The 300 ms run lets the protocol page start
        // before its url extra is read.
        privacy[0].onClick(null);
        app.run(300);
        assertEquals("https://legal.example/privacy.html", app.find(MineProtocalActivity.class).getIntent().getStringExtra("url"));
        terms[0].onClick(null);
        app.run(300);
        assertEquals("https://legal.example/ios-app/UserProtocol.html", app.find(MineProtocalActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void theConfigCanRouteAFreeUserIntoTheWelcomeGuide() {
        configSays(2);
        AppDriver app = new AppDriver();
        app.launch();
        assertTrue(app.runUntil(() -> app.find(WelcomeActivity.class) != null, 20000));
        // Once shown, the welcome guide also asks the server for its scene config, which the
        // second wait looks for in the log.
        assertTrue(app.runUntil(() -> server.calls.contains("/config/useSceneConfig"), 5000));
    }
}
