package com.mivivel.voice.business.solnevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.R;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

import voice.generation.VoiceStateCache;

/**
 * Speaking text in a celebrity voice from the app's start: the home tab's voice grid, the input
 * page, the wait page and the result, or after a failed generation the tab offering a new one; and
 * the clone tile's VIP gate.
 */
@RunWith(RobolectricTestRunner.class)
public class MagicVoiceTest {

    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Test
    public void speaksTypedTextInTheChosenVoice() throws Exception {
        MagicTestSupport.toMainAsVip(app);
        SolneViaInputActivity input = openInputForFirstVoice();
        ((EditText) input.findViewById(R.id.et_edit_input)).setText("hello world");
        app.click(input.findViewById(R.id.select_voice_rl));

        assertTrue(app.runUntil(() -> app.find(SolneViaResultActivity.class) != null, 30000));
        String url = VoiceStateCache.getSolneViaInfo().getMvSoundListBean().getSoundUrl();
        JSONObject job = MagicTestSupport.lastJob();
        assertEquals("hello world", job.getString("soundContext"));
        assertEquals(job.getString("soundUrl"), url);
        // 11 characters of 90 ms at 16 kHz, 16-bit, after the 44-byte header
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(44 + 11 * 1440 * 2, in.readAllBytes().length);
        }
    }

    @Test
    public void afterAFailedGenerationTheTabOffersANewOne() {
        MagicTestSupport.toMainAsVip(app);
        SolneViaInputActivity input = openInputForFirstVoice();
        ((EditText) input.findViewById(R.id.et_edit_input)).setText("hello");
        app.click(input.findViewById(R.id.select_voice_rl));
        assertTrue(app.runUntil(() -> MagicTestSupport.lastJob() != null, 10000));
        app.click(MagicTestSupport.failLastJob(app, 30000).findViewById(R.id.backward_tv));
        MainActivity main = app.find(MainActivity.class);
        assertTrue(app.runUntil(() -> app.top() == main, 5000));
        // the tab offers the picked voice again, not the failed job's bar
        assertEquals(View.GONE, home.getView().findViewById(R.id.voice_wait_result_rl).getVisibility());
        app.click(home.getView().findViewById(R.id.select_voice_okay_rl));
        assertTrue(String.valueOf(app.top()), app.top() instanceof SolneViaInputActivity);
    }

    @Test
    public void freeUserTappingTheCloneTileIsSentToTheMemberPage() {
        // a free user signed in as the splash screen does; the main screen from its manifest entry
        MagicTestSupport.signIn(app);
        MainActivity main = (MainActivity) app.start(MainActivity.class);
        app.click(main.findViewById(R.id.rb_home));
        RecyclerView grid = main.findViewById(R.id.magic_voice_rv);
        assertTrue(app.runUntil(() -> grid.findViewHolderForAdapterPosition(0) != null, 15000));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals(UserSuperMembersActivity.class.getName(),
                shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
    }

    private HomeSolneViaFragment home;

    /** Home tab: picks the first voice of the grid and taps the okay bar. */
    private SolneViaInputActivity openInputForFirstVoice() {
        MainActivity main = app.find(MainActivity.class);
        app.click(main.findViewById(R.id.rb_home));
        // a first visit may open the magic-voice guide: the user closes it
        while (app.top() != main && app.top() != null) {
            app.back();
        }
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeSolneViaFragment) {
                home = (HomeSolneViaFragment) f;
            }
        }
        assertNotNull(home);
        RecyclerView grid = home.getView().findViewById(R.id.magic_voice_rv);
        assertTrue(app.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1
                && grid.findViewHolderForAdapterPosition(1) != null, 15000));
        app.click(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.regular_layout));
        View okay = home.getView().findViewById(R.id.select_voice_okay_rl);
        assertEquals(View.VISIBLE, okay.getVisibility());
        app.click(okay);
        Activity top = app.top();
        assertTrue(String.valueOf(top), top instanceof SolneViaInputActivity);
        return (SolneViaInputActivity) top;
    }
}
