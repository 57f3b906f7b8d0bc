/*
 * Drives the create-joke and my-jokes screens under Robolectric for a signed-in user who may
 * record audio. A recording is simulated by tapping record, writing bytes to the file the shadow
 * recorder was given, moving the looper's clock and tapping again. The tests show that a member's
 * six-second joke is saved, listed, opened and deleted, and that a free user is sent to the member
 * page. They also show that two seconds is too short and that leaving a just-opened detail page
 * destroys it. Saved jokes are removed after each test.
 */
package com.mivivel.voice.business.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.bar.TitleBar;
import com.mivivel.voice.R;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.business.joke.activity.CreateJokeActivity;
import com.mivivel.voice.business.joke.activity.MyJokeActivity;
import com.mivivel.voice.business.joke.activity.MyJokeDetailActivity;
import com.mivivel.voice.business.joke.bean.JokeBean;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.solnevia.MagicTestSupport;
import com.mivivel.voice.business.solnevia.utils.SolneViaSpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * Creating and managing my jokes: a joke recorded on the create page is published to my jokes,
 * opens in its detail page and is deleted there, the detail page left at once; the rules it rests on
 * (members only, at least five seconds of recording).
 */
@RunWith(RobolectricTestRunner.class)
public class MyJokeJobTest {

    private AppDriver app;

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void signIn() {
        app = new AppDriver();
        MagicTestSupport.signIn(app);
        // Granting the microphone permission lets the record button start the recorder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void removeMyJokes() {
        // Removes each saved joke by its id so later tests start with none.
        for (JokeBean joke : SolneViaSpUtils.getMyJokeData()) {
            SolneViaSpUtils.removeMyJokeData(joke.getId());
        }
    }

    private static void idle(long millis) {
        // Moves the main looper's clock on in 100 ms steps, e.g. 6500 ms is 65 steps, running what
        // falls due. Unlike AppDriver.run, it does not start activities or wait on the wall clock.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Records for the given seconds; the microphone's part writes what it heard to the recorder's file. */
    private static void record(CreateJokeActivity page, int seconds) throws Exception {
        page.findViewById(R.id.iv_record_play).performClick();
        // The recorder is a private field, read by reflection to get the output path its shadow
        // recorded.
        Field field = CreateJokeActivity.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) field.get(page);
        // The shadow recorder only notes its output path, so the test writes the bytes itself and
        // the file exists once recording stops.
        Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), new byte[] {'R', 'I', 'F', 'F'});
        // The extra 500 ms puts the elapsed time past the whole seconds asked for, e.g. 6 gives
        // 6500 ms.
        idle(seconds * 1000L + 500);
        page.findViewById(R.id.iv_record_play).performClick();
        idle(200);
    }

    @Test
    public void recordedJokeIsPublishedOpenedAndDeleted() throws Exception {
        MagicTestSupport.makeVip();
        CreateJokeActivity create = Robolectric.buildActivity(CreateJokeActivity.class).setup().get();
        // Six seconds is over the five-second minimum, so the confirm button is shown.
        record(create, 6);
        assertEquals(View.VISIBLE, create.findViewById(R.id.iv_confirm).getVisibility());
        // This screen was built with Robolectric, not through the driver, so the activity it
        // starts is read from its own shadow.
        create.findViewById(R.id.iv_confirm).performClick();

        Intent toMain = shadowOf(create).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(toMain.getBooleanExtra("joke_is_handle_create", false));
        // One joke is saved, and its sound URL names a local file that exists.
        List<JokeBean> mine = SolneViaSpUtils.getMyJokeData();
        assertEquals(1, mine.size());
        assertTrue(new File(mine.get(0).getSoundUrl()).exists());

        MyJokeActivity page = (MyJokeActivity) app.start(MyJokeActivity.class);
        RecyclerView list = page.findViewById(R.id.rv_my_jokes);
        assertTrue(app.runUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5000));
        // The driver's next step starts the detail screen the tap asked for; show_pos 0 is the
        // tapped row's position.
        app.click(list.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(0, app.find(MyJokeDetailActivity.class).getIntent().getIntExtra("show_pos", -1));

        // The title bar's right view first switches the list to editing; after a row is selected
        // it reads Delete and deletes that joke.
        TextView modify = ((TitleBar) page.findViewById(R.id.action_bar_ex)).getRightView();
        app.click(modify);
        app.click(list.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(page.getString(R.string.Delete), modify.getText().toString());
        modify.performClick();

        assertTrue(SolneViaSpUtils.getMyJokeData().isEmpty());
        // With no jokes left, the empty view is shown.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void aJokeLeftRightAfterOpeningItClosesCleanly() throws Exception {
        MagicTestSupport.makeVip();
        CreateJokeActivity create = Robolectric.buildActivity(CreateJokeActivity.class).setup().get();
        record(create, 6);
        create.findViewById(R.id.iv_confirm).performClick();
        // Takes MainActivity's intent out of the started list, so the next one read below is the
        // detail screen's.
        shadowOf(create).getNextStartedActivity();
        MyJokeActivity page = (MyJokeActivity) app.start(MyJokeActivity.class);
        RecyclerView list = page.findViewById(R.id.rv_my_jokes);
        assertTrue(app.runUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5000));
        // performClick runs no looper, so the driver does not start the detail itself; the test
        // starts it to keep a reference.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        MyJokeDetailActivity detail = (MyJokeDetailActivity) app.start(shadowOf(AppDriver.app()).getNextStartedActivity());

        // back within the half second before the joke starts playing
        app.click(detail.findViewById(R.id.iv_back));
        // One second covers the half-second delay and lets the driver destroy the finishing
        // detail, leaving the my-jokes page on top.
        app.run(1000);
        assertTrue(detail.isDestroyed());
        assertEquals(page, app.top());
    }

    @Test
    public void freeUserPublishingIsSentToTheMemberPage() throws Exception {
        // No makeVip here: a free user's confirm goes to the member page and nothing is saved.
        CreateJokeActivity create = Robolectric.buildActivity(CreateJokeActivity.class).setup().get();
        record(create, 6);
        create.findViewById(R.id.iv_confirm).performClick();

        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(UserSuperMembersActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SolneViaSpUtils.getMyJokeData().isEmpty());
    }

    @Test
    public void recordingUnderFiveSecondsIsDiscarded() throws Exception {
        MagicTestSupport.makeVip();
        CreateJokeActivity create = Robolectric.buildActivity(CreateJokeActivity.class).setup().get();
        // Two seconds is under the five-second minimum: the confirm button stays hidden and the
        // too-short toast shows.
        record(create, 2);

        assertEquals(View.GONE, create.findViewById(R.id.iv_confirm).getVisibility());
        assertEquals(create.getString(R.string.joke_record_error_short), ShadowToast.getTextOfLatestToast());
    }
}
