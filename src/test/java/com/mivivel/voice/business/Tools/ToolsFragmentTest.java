/*
 * Drives the app through AppDriver against a local ApiServer that is started once per class and
 * reset before each test. A free user tapping meditation music on the tools tab gets one more
 * member page and no music list. A paying user sees three tracks, opens the first and reaches
 * playback of the served file. A track opened directly pauses and resumes without going back to
 * the start. A download shows its progress dialog.
 */
package com.mivivel.voice.business.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.Music.MeditationMusicActivity;
import com.mivivel.voice.business.Music.MeditationMusicDetailsActivity;
import com.mivivel.voice.business.Music.download.ResourceDownload;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.net.bean.MeditationMusicBean;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** Meditation music from the tools tab, behind its VIP gate: a member's track plays. */
@RunWith(RobolectricTestRunner.class)
public class ToolsFragmentTest {

    static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    @Before
    public void reset() {
        // One test's server setup, such as nextUserPays, must not carry into the next test.
        server.reset();
    }

    /** Member pages open now: the one a free user gets at start may still be open under the next. */
    private static long memberPages(AppDriver app) {
        // Counts screens the driver opened that are member pages and not finishing. Callers
        // compare counts before and after rather than expecting zero.
        return app.screens.stream().filter(c -> c.get() instanceof UserSuperMembersActivity && !c.get().isFinishing()).count();
    }

    @Test
    public void aFreeUserIsSentToTheMemberPage() {
        AppDriver app = new AppDriver();
        MainActivity main = app.toMain();
        ToolsFragment tools = (ToolsFragment) app.tab(main, R.id.rb_meditation_music, 2);
        long before = memberPages(app);
        app.click(tools.getView().findViewById(R.id.meditation_music_rl));
        assertEquals(before + 1, memberPages(app));
        assertNull(app.find(MeditationMusicActivity.class));
    }

    @Test
    public void aMemberListsTheTracksAndPlaysOne() {
        // This is called before the AppDriver is made and reaches the main screen, so the
        // signed-in user already pays when the VIP gate is checked.
        AppDriver.nextUserPays(server);
        AppDriver app = new AppDriver();
        MainActivity main = app.toMain();
        ToolsFragment tools = (ToolsFragment) app.tab(main, R.id.rb_meditation_music, 2);
        app.click(tools.getView().findViewById(R.id.meditation_music_rl));
        MeditationMusicActivity music = app.find(MeditationMusicActivity.class);
        assertNotNull(music);
        RecyclerView list = music.findViewById(R.id.meditation_music_rl);
        // The list fills from the server asynchronously. runUntil advances the app until the
        // adapter holds three tracks or 5000 ms pass.
        assertTrue(app.runUntil(() -> list.getAdapter().getItemCount() == 3, 5000));
        // Measuring and laying out the list by hand at 1080 by 4000 px creates its view holders,
        // so position 0 has an item view to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        app.run(500);
        MeditationMusicDetailsActivity details = app.find(MeditationMusicDetailsActivity.class);
        assertNotNull(details);
        MeditationMusicBean track = (MeditationMusicBean) details.getIntent()
                .getSerializableExtra(MeditationMusicDetailsActivity.MEDITATION_MUSIC_DETAILS_BEAN);
        assertEquals("Rain", track.getName());
        assertTrue(track.getMusic().startsWith(server.baseUrl()));
        // the track plays: the device reads the served file's length
        StandardGSYVideoPlayer player = details.findViewById(R.id.video_player);
        // Reaching the playing state within 5000 ms of app time shows that the player opened the
        // file from the test server.
        assertTrue(app.runUntil(() -> player.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING, 5000));
    }

    /** A track of the server's list by its name, e.g. "rain", with the 4 s tone as its music. */
    private static MeditationMusicBean track(String name) {
        MeditationMusicBean track = new MeditationMusicBean();
        track.setName(name);
        // Icon, background and music are all paths on the test server. Every track shares the same
        // tone file whatever its name, so "rain" and "ocean" differ only in their image paths.
        track.setIcon(server.baseUrl() + "/files/image-" + name + ".png");
        track.setBackground(server.baseUrl() + "/files/image-" + name + "-bg.png");
        track.setMusic(server.baseUrl() + "/files/tone-196-4000.wav");
        return track;
    }

    /** The Rain track opened on its details screen from the main screen. */
    private static MeditationMusicDetailsActivity openRain(AppDriver app) {
        MeditationMusicDetailsActivity.launchMeditationMusicDetailsActivity(app.toMain(), track("rain"));
        app.run(500);
        return app.find(MeditationMusicDetailsActivity.class);
    }

    @Test
    public void aPausedTrackResumesWhereItStopped() {
        AppDriver app = new AppDriver();
        MeditationMusicDetailsActivity details = openRain(app);
        StandardGSYVideoPlayer player = details.findViewById(R.id.video_player);
        // the 4 s track loops: pause it well inside a round
        assertTrue(app.runUntil(() -> player.getCurrentPositionWhenPlaying() >= 1000 && player.getCurrentPositionWhenPlaying() < 3000, 10000));
        View play = details.findViewById(R.id.play_state_iv);
        app.click(play);
        // The position is read right after the first click paused playback. After the second click
        // the state must be playing again, with the position no lower than this. Because the pause
        // fell between 1000 and 3000 ms of the 4 s loop, a resume from zero would fail this check.
        long pausedAt = player.getCurrentPositionWhenPlaying();
        app.click(play);
        assertEquals(GSYVideoView.CURRENT_STATE_PLAYING, player.getCurrentState());
        assertTrue(player.getCurrentPositionWhenPlaying() >= pausedAt);
    }

    @Test
    public void aTrackDownloadShowsItsProgressDialog() {
        AppDriver app = new AppDriver();
        ResourceDownload download = new ResourceDownload(app.toMain());
        download.setData(track("ocean"));
        // The dialog must be showing as soon as setData returns. The wait afterwards only lets the
        // download run, and its result is not asserted.
        assertTrue(ResourceDownload.getMessageDialog(download).isShowing());
        app.runUntil(() -> !ResourceDownload.getMessageDialog(download).isShowing(), 5000);
    }
}
