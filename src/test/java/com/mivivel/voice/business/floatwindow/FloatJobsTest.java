/*
 * Exercises the floating-window features under Robolectric: the float switch in the settings list,
 * the bubble and recorder panel that FloatService adds, effect choices stored for the float and
 * for the realtime panel, and the AI-voice button and panel services. A view counts as shown only
 * while it is among the views Robolectric's window-manager shadow holds as added. Permissions are
 * set through shadows before anything is switched on. Tests that need a paying user call
 * AppDriver.nextUserPays before signing in, and the one without it lands on the pay page. The
 * bubble is dismissed after every test.
 */
package com.mivivel.voice.business.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.business.effects.VoiceEffect;
import com.mivivel.voice.business.floatwindow.FloatViewSetting.FloatViewEffectsActivity;
import com.mivivel.voice.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.utils.SessionUtils;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import app.effects.ui.EffectsRepository;
import server.ApiServer;

/** The floating recorder, realtime panel, float settings and AI-voice floating panel. */
@RunWith(RobolectricTestRunner.class)
public class FloatJobsTest {

    /**
     * Set once by startServer and reused by every test.
     */
    static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    @Before
    public void reset() {
        // Resets server state so one test's user or choices don't carry into the next.
        server.reset();
    }

    @After
    public void hideFloat() {
        // Dismisses the bubble so that a window added in one test isn't still listed by windows()
        // in the next.
        FloatService.getInstance().dismiss();
    }

    /** What the user grants in the system dialogs: the microphone and drawing over other apps. */
    private static void grantOverlayAndMic() {
        // Grants RECORD_AUDIO on the application's shadow, and makes Settings.canDrawOverlays
        // report true.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The overlay windows the app has added. */
    private static java.util.List<android.view.View> windows() {
        // The window manager's shadow records the views added to it, and getViews lists those not
        // yet removed.
        android.view.WindowManager wm = (android.view.WindowManager) AppDriver.app().getSystemService(android.content.Context.WINDOW_SERVICE);
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }

    /** The recorder panel's window, if one is shown. */
    private static android.view.View panel() {
        for (android.view.View window : windows()) {
            // The recorder panel is recognised by its hide button; the bubble's window has no such
            // view, so it returns null when only the bubble is up.
            if (window.findViewById(R.id.iv_btn_hide_float) != null) {
                return window;
            }
        }
        return null;
    }

    private FloatViewSettingActivity settings(AppDriver app) {
        // Starts the settings screen with an explicit intent; start returns a plain activity,
        // hence the cast.
        return (FloatViewSettingActivity) app.start(new Intent(AppDriver.app(), FloatViewSettingActivity.class));
    }

    private void tapSwitch(AppDriver app, FloatViewSettingActivity screen) {
        ListView list = screen.findViewById(R.id.lv_float_setting);
        // Lays the list out so row 0, which holds the float switch, exists as a child view to tap.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        app.click(list.getChildAt(0).findViewById(R.id.ib_mine_list_switch_button));
    }

    @Test
    public void aVipUserSwitchesTheFloatOnAndTheBubbleShows() {
        // Called before the AppDriver signs in, so the user created by toMain is the paying one.
        AppDriver.nextUserPays(server);
        AppDriver app = new AppDriver();
        app.toMain();
        grantOverlayAndMic();
        FloatViewSettingActivity screen = settings(app);
        tapSwitch(app, screen);
        assertTrue(SessionUtils.isFloatWindowOn());
        FloatService floating = FloatService.getInstance();
        // notAdded false together with the bubble being among the window views shows that the
        // bubble was actually added.
        assertFalse(floating.notAdded);
        assertTrue(windows().contains(floating.floatView));
    }

    @Test
    public void withoutTheOverlayPermissionTheSwitchStaysOff() {
        AppDriver.nextUserPays(server);
        AppDriver app = new AppDriver();
        app.toMain();
        // Overlay drawing is refused and the microphone is never granted, so turning the switch on
        // has to fail.
        ShadowSettings.setCanDrawOverlays(false);
        FloatViewSettingActivity screen = settings(app);
        tapSwitch(app, screen);
        assertFalse(SessionUtils.isFloatWindowOn());
        // The service never added its bubble, so notAdded stays true.
        assertTrue(FloatService.getInstance().notAdded);
    }

    @Test
    public void aFreeUserWithoutTrialIsSentToThePayPage() {
        // No nextUserPays call, so the signed-in user is free, and the tap lands on the member
        // page instead of turning the float on.
        AppDriver app = new AppDriver();
        app.toMain();
        grantOverlayAndMic();
        FloatViewSettingActivity screen = settings(app);
        tapSwitch(app, screen);
        assertFalse(SessionUtils.isFloatWindowOn());
        assertTrue(app.top() instanceof UserSuperMembersActivity);
    }

    @Test
    public void theMainScreenShowsTheBubbleOnlyWhenTheSwitchIsOn() {
        AppDriver.nextUserPays(server);
        grantOverlayAndMic();
        AppDriver app = new AppDriver();
        app.toMain();
        // The switch is off after sign-in, so this first start of the main screen adds no bubble.
        assertTrue(FloatService.getInstance().notAdded);

        // Turns the switch on directly, then starts the main screen afresh so the start-up path
        // sees it on.
        SessionUtils.setFloatWindowStatus(true);
        AppDriver again = new AppDriver();
        again.toMain();
        FloatService floating = FloatService.getInstance();
        assertFalse(floating.notAdded);
        assertTrue(windows().contains(floating.floatView));
        // a tap on the bubble opens the recorder panel over the other app
        assertNull(panel());
        floating.floatView.imageView.performClick();
        again.run(300);
        android.view.View panel = panel();
        assertNotNull(panel);
        // hiding the panel brings the bubble back
        panel.findViewById(R.id.iv_btn_hide_float).performClick();
        again.run(300);
        assertNull(panel());
        // The bubble's image is visible again once the panel is gone.
        assertEquals(android.view.View.VISIBLE, floating.floatView.imageView.getVisibility());
    }

    @Test
    public void effectsChosenForTheFloatAreNamedAndStored() {
        AppDriver.nextUserPays(server);
        AppDriver app = new AppDriver();
        app.toMain();
        ListView rows = settings(app).findViewById(R.id.lv_float_setting);
        // Row 2 of the settings list opens the effects page; it is clicked through the listener,
        // with no view.
        rows.performItemClick(null, 2, 2);
        app.run(300);
        FloatViewEffectsActivity page = app.find(FloatViewEffectsActivity.class);
        assertTrue(AppDriver.visibleText(page).contains(page.getString(R.string.voice_effect_title_giant)));
        android.widget.GridView grid = page.findViewById(R.id.gv_float_view_setting_effect);
        // a tuned effect and a tagged one
        VoiceEffect giant = (VoiceEffect) grid.getAdapter().getItem(0);
        VoiceEffect echo = (VoiceEffect) grid.getAdapter().getItem(2);
        // Both taps are expected to be kept, so the stored list must hold the names of the effects
        // at positions 0 and 2.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        java.util.List<String> stored = new java.util.ArrayList<>();
        for (VoiceEffect effect : EffectsRepository.loadFloatEffects()) {
            stored.add(effect.getName());
        }
        // The stored names are the failure message, so a failing run shows what was actually
        // saved.
        assertTrue(stored.toString(), stored.contains(giant.getName()) && stored.contains(echo.getName()));
    }

    @Test
    public void theRealtimePanelStoresTheChosenEffect() {
        AppDriver.nextUserPays(server);
        AppDriver app = new AppDriver();
        app.toMain();
        grantOverlayAndMic();
        // The float is switched on first so that FloatService has its bubble and realtime view
        // ready.
        tapSwitch(app, settings(app));
        FloatService floating = FloatService.getInstance();
        // Opens the realtime panel by calling the service's button handler, the same path a tap on
        // its button takes.
        floating.realTimeButtonClick();
        app.run(300);
        assertTrue(windows().contains(floating.realTimeView.floatView));
        androidx.recyclerview.widget.RecyclerView effects = floating.realTimeView.floatView.findViewById(R.id.rv_float_effects_list);
        // A RecyclerView binds view holders only on layout, so without it
        // findViewHolderForAdapterPosition(2) returns null.
        effects.measure(0, 0);
        effects.layout(0, 0, 1080, 1000);
        effects.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_float_voice_effects_items).performClick();
        // Reads the stored choice back from the multi-process MMKV store "InterProcessKV"; tapping
        // position 2 should store 2, and 0 is what the read returns when nothing was stored.
        assertEquals(2, MMKV.mmkvWithID("InterProcessKV", MMKV.MULTI_PROCESS_MODE).decodeInt("voice_id", 0));
    }

    @Test
    public void theAiVoiceButtonOpensItsPanelService() {
        // the user has started the app once (its first start stores the float defaults)
        new AppDriver().toMain();
        grantOverlayAndMic();
        // Creates the service and delivers one start command, with flags 0 and start id 1,
        // carrying an explicit intent.
        FloatingButtonService service = org.robolectric.Robolectric.buildService(FloatingButtonService.class,
                new Intent(AppDriver.app(), FloatingButtonService.class)).create().startCommand(0, 1).get();
        assertTrue(windows().contains(service.floatButton));
        service.floatButton.performClick();
        // The button's tap is expected to start the panel service, and this is the intent it used.
        Intent started = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(FloatingAllWinService.class.getName(), started.getComponent().getClassName());
        // The button hides itself while the panel is open.
        assertEquals(android.view.View.GONE, service.floatButton.getVisibility());
        // the panel shows over the other app; its voice tab turns to the my-voice page
        FloatingAllWinService panel = org.robolectric.Robolectric.buildService(FloatingAllWinService.class, started)
                .create().startCommand(0, 1).get();
        assertTrue(windows().contains(panel.rootView));
        panel.voiceTab.performClick();
        // The voice tab moves the pager to page index 1.
        assertEquals(1, panel.viewPager.getCurrentItem());
        // Robolectric doesn't destroy services built this way, so both are torn down here.
        panel.onDestroy();
        service.onDestroy();
    }

    @Test
    public void theAiVoiceButtonComesBackWhenTheSystemRestartsItsService() {
        new AppDriver().toMain();
        grantOverlayAndMic();
        // Only created, not started, so that the next line can deliver the start command itself.
        FloatingButtonService service = org.robolectric.Robolectric.buildService(FloatingButtonService.class).create().get();
        // the system restarts a sticky service it killed without an intent
        service.onStartCommand(null, 0, 1);
        assertTrue(windows().contains(service.floatButton));
        service.onDestroy();
    }

    @Test
    public void thePanelServiceStopsWithoutTheOverlayPermission() {
        new AppDriver().toMain();
        ShadowSettings.setCanDrawOverlays(false);
        // Runs the whole lifecycle with overlays refused; afterwards isRunning must read false.
        org.robolectric.Robolectric.buildService(FloatingAllWinService.class).create().startCommand(0, 1).destroy();
        assertFalse(FloatingAllWinService.isRunning);
    }

    @Test
    public void theAiVoiceButtonNeedsTheOverlayPermission() {
        // With overlays refused from the start, the button service never creates its button, which
        // stays null.
        ShadowSettings.setCanDrawOverlays(false);
        FloatingButtonService service = org.robolectric.Robolectric.buildService(FloatingButtonService.class,
                new Intent(AppDriver.app(), FloatingButtonService.class)).create().startCommand(0, 1).get();
        assertNull(service.floatButton);
    }
}
