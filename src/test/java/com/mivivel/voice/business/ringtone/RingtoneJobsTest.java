/*
 * Runs the ringtone screens end to end under Robolectric against a server that AppDriver starts
 * once for the class. Each test signs in first, then polls the main loop with runUntil until an
 * async result or view state appears. Some tests call RingtoneRemoteDataSource directly for the
 * feed and the task create-then-query flow. Others host RingtoneFragment for playback, details and
 * reporting. The rest open RingtoneResultActivity to set a ringtone for each target and to check
 * that it copes with a page closed during a download and with a seek right after regenerate.
 */
package com.mivivel.voice.business.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.ringtone.bean.RingtoneBean;
import com.mivivel.voice.business.ringtone.bean.RingtoneTaskBean;
import com.mivivel.voice.business.ringtone.data.RingtoneRemoteDataSource;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.solnevia.MagicTestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;


/** The ringtone feed (rows, details, report), an AI ringtone made from a prompt (the create page, the data source) and set as each target's sound. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneJobsTest {

    /**
     * JUnit 4 makes a new instance for each test method, so each test gets its own driver.
     */
    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void startServer() {
        // A static server shared by every test in the class.
        AppDriver.server();
    }

    @Before
    public void loggedIn() {
        app.signIn();
    }

    @Test
    public void feedListsThePublishedRingtones() {
        AtomicReference<List<RingtoneBean>> list = new AtomicReference<>();
        // The callback delivers the list. The AtomicReference lets the lambda store it and the
        // polling condition read it.
        RingtoneRemoteDataSource.fetchRingtoneList(list::set);
        // runUntil reports whether the condition held within 10000 ms. Asserting it turns a
        // timeout into a clear failure instead of a null dereference.
        assertTrue(app.runUntil(() -> list.get() != null, 10000));
        // The server's feed has three rows. The first is named "Morning Birds" and has a .wav
        // audio URL.
        assertEquals(3, list.get().size());
        assertEquals("Morning Birds", list.get().get(0).getName());
        assertTrue(list.get().get(0).getAudioUrl().endsWith(".wav"));
    }

    /** The feed as its host shows it, for a member (no ad cards between the rows). */
    private RingtoneFragment feed() {
        // Member status removes the ad cards, so adapter position 0 is a ringtone row.
        MagicTestSupport.makeVip();
        RingtoneFragment feed = new RingtoneFragment();
        AppDriver.host(feed);
        RecyclerView rows = feed.findViewById(R.id.rv_ringtone);
        assertTrue(app.runUntil(() -> {
            // The rows are measured and laid out inside the poll because view holders only exist
            // after a layout pass, and the adapter's data arrives asynchronously.
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 2000);
            return rows.findViewHolderForAdapterPosition(0) != null;
        }, 10000));
        return feed;
    }

    @Test
    public void hidingThePlayingFeedPausesIt() {
        RingtoneFragment feed = feed();
        RecyclerView rows = feed.findViewById(R.id.rv_ringtone);
        // Tapping the first row starts playback, and the toggle switches to the pause icon once it
        // is playing.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        ImageView toggle = feed.findViewById(R.id.iv_play_toggle);
        assertTrue(app.runUntil(() -> shadowOf(toggle.getDrawable()).getCreatedFromResId() == R.drawable.ic_ringtone_pause, 10000));
        // commitNow runs the hide at once, and the next assertion runs without turning the loop.
        // Playback must therefore be paused by the hide itself.
        feed.getParentFragmentManager().beginTransaction().hide(feed).commitNow();
        assertEquals(R.drawable.ic_ringtone_play, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRingtoneIsReportedFromItsDetails() {
        RecyclerView rows = feed().findViewById(R.id.rv_ringtone);
        // The more icon opens the details dialog, and inDialog finds the report entry inside it.
        app.click(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_ringtone_more));
        app.click(MagicTestSupport.inDialog(R.id.tv_detail_report));
        // The report dialog is expected to be the newest dialog shown.
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report instanceof RingtoneReportDialog && report.isShowing());
        app.click(report.findViewById(R.id.tv_report_reason_2));
        // Submitting with reason 2 selected must close the dialog and show the thank-you toast.
        app.click(report.findViewById(R.id.tv_report_submit));
        assertFalse(report.isShowing());
        assertEquals(report.getContext().getString(R.string.Thank_you_for), MagicTestSupport.toastText());
    }

    @Test
    public void theCreatePageOffersPromptSamples() {
        app.click(feed().findViewById(R.id.btn_ringtone_create_entry));
        // The create button on the feed opens CreateRingtoneActivity, which app.find looks up.
        CreateRingtoneActivity create = app.find(CreateRingtoneActivity.class);
        assertNotNull(create);
        TextView sample = create.findViewById(R.id.tv_ringtone_style_0);
        // The sample prompts arrive asynchronously, so the test waits for the first one to have
        // text.
        assertTrue(app.runUntil(() -> sample.getText().length() > 0, 10000));
        app.click(sample);
        // Tapping a sample copies its text into the prompt field.
        assertEquals(sample.getText().toString(), ((EditText) create.findViewById(R.id.et_ringtone_prompt)).getText().toString());
    }

    @Test
    public void promptBecomesAGeneratedRingtone() {
        AtomicReference<String> taskId = new AtomicReference<>();
        RingtoneRemoteDataSource.createTask("soft piano with birds", new RingtoneRemoteDataSource.CreateTaskCallback() {
            @Override
            public void onTaskCreated(String id) {
                taskId.set(id);
            }

            @Override
            public void onCreateFailed(Exception e) {
                // The failure is stored as text so the wait ends at once. The digits check below
                // then fails with the error as its message.
                taskId.set("failed: " + e);
            }
        });
        assertTrue(app.runUntil(() -> taskId.get() != null, 10000));
        // The task id must be all digits.
        assertTrue(taskId.get(), taskId.get().matches("\\d+"));

        AtomicReference<RingtoneTaskBean> status = new AtomicReference<>();
        // One callback is reused for both queries. onQueryFailed is empty, so a failed query ends
        // in a timeout.
        RingtoneRemoteDataSource.TaskStatusCallback callback = new RingtoneRemoteDataSource.TaskStatusCallback() {
            @Override
            public void onStatus(RingtoneTaskBean task) {
                status.set(task);
            }

            @Override
            public void onQueryFailed(Exception e) {
            }
        };
        RingtoneRemoteDataSource.queryTaskStatus(taskId.get(), callback);
        assertTrue(app.runUntil(() -> status.get() != null, 10000));
        assertEquals(2, status.get().getStatus());
        // Cleared so the second wait needs a new status, not the first one.
        status.set(null);
        RingtoneRemoteDataSource.queryTaskStatus(taskId.get(), callback);
        assertTrue(app.runUntil(() -> status.get() != null, 10000));
        // The server answers the first query with status 2 and the second with status 1. Only the
        // second carries audio and cover URLs.
        assertEquals(1, status.get().getStatus());
        assertNotNull(status.get().getAudioUrl());
        assertNotNull(status.get().getCoverUrl());
    }

    @Test
    public void aRingtoneIsSetForEachTarget() {
        MagicTestSupport.makeVip();
        // Granting audio and contact permissions up front means no runtime permission prompt
        // interrupts the loop.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        AtomicReference<List<RingtoneBean>> list = new AtomicReference<>();
        RingtoneRemoteDataSource.fetchRingtoneList(list::set);
        assertTrue(app.runUntil(() -> list.get() != null, 10000));
        // The result page gets the first feed row's audio URL under the "audio_url" extra.
        RingtoneResultActivity result = (RingtoneResultActivity) app.start(new Intent(AppDriver.app(), RingtoneResultActivity.class)
                .putExtra("audio_url", list.get().get(0).getAudioUrl()));
        ContentResolver resolver = AppDriver.app().getContentResolver();

        // Targets 0 to 2 are checked against the system setting at the same index in this array.
        String[] settings = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
        // Each target from 0 up to and including TARGET_CONTACT makes a new trip through the set
        // button and its picker.
        for (int target = 0; target <= SetRingtoneManager.TARGET_CONTACT; target++) {
            app.click(result.findViewById(R.id.btn_result_set));
            assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing(), 10000));
            AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
            // Chooses the picker item at the position of the current target.
            picker.getListView().performItemClick(null, target, target);
            // Dismissed so the next pass's wait, which checks isShowing, can only succeed on a new
            // picker.
            picker.dismiss();
            if (target == SetRingtoneManager.TARGET_CONTACT) {
                // the user picks a contact in the system's picker
                shadowOf(Looper.getMainLooper()).idle();
                Intent pick = shadowOf(result).getNextStartedActivity();
                assertEquals(Intent.ACTION_PICK, pick.getAction());
                // Returns contact 5 as if the user had picked it.
                shadowOf(result).receiveResult(pick, Activity.RESULT_OK,
                        new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 5)));
            }
            // This wait is not asserted, but the assertion below fails if no toast appeared.
            app.runUntil(() -> MagicTestSupport.toastText() != null, 10000);
            assertEquals(result.getString(R.string.ringtone_set_success), MagicTestSupport.toastText());
            // Cleared so the next pass waits for its own toast, not this one.
            ShadowToast.reset();
            if (target < settings.length) {
                // the system setting names the media store's row, whose file holds the ringtone
                Uri set = Uri.parse(Settings.System.getString(resolver, settings[target]));
                assertEquals(MediaStore.AUTHORITY, ContentProvider.getAuthorityWithoutUserId(set.getAuthority()));
            }
        }
    }

    @Test
    public void aRingtoneIsSetAfterAnEarlierPageClosedDuringItsDownload() {
        MagicTestSupport.makeVip();
        // Only the audio permission is granted, because no contact target is used here.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        AtomicReference<List<RingtoneBean>> list = new AtomicReference<>();
        RingtoneRemoteDataSource.fetchRingtoneList(list::set);
        assertTrue(app.runUntil(() -> list.get() != null, 10000));
        Intent page = new Intent(AppDriver.app(), RingtoneResultActivity.class)
                .putExtra("audio_url", list.get().get(1).getAudioUrl());
        // the user taps set, then leaves the page before the ringtone has downloaded
        RingtoneResultActivity first = (RingtoneResultActivity) app.start(page);
        first.findViewById(R.id.btn_result_set).performClick();
        first.finish();
        // 2000 ms of loop time lets the first page's download run on with no page left to show it.
        app.run(2000);
        // Cleared so the wait below can only match a dialog from the second page.
        ShadowDialog.reset();

        // The same intent, so the second page asks for the same audio URL.
        RingtoneResultActivity second = (RingtoneResultActivity) app.start(page);
        app.click(second.findViewById(R.id.btn_result_set));
        // The second page must still reach the target picker, so a download started by the closed
        // page does not block it.
        assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        // Cancelled without choosing a target.
        ShadowDialog.getLatestDialog().cancel();
    }

    @Test
    public void aSeekJustAfterRegenerateLeavesThePageWithoutACrash() {
        AtomicReference<List<RingtoneBean>> list = new AtomicReference<>();
        RingtoneRemoteDataSource.fetchRingtoneList(list::set);
        assertTrue(app.runUntil(() -> list.get() != null, 10000));
        RingtoneResultActivity result = (RingtoneResultActivity) app.start(new Intent(AppDriver.app(), RingtoneResultActivity.class)
                .putExtra("audio_url", list.get().get(2).getAudioUrl()));
        ImageView toggle = result.findViewById(R.id.iv_result_toggle);
        app.click(toggle);
        // The first tap starts playback, which the pause icon confirms. The second tap pauses it.
        assertTrue(app.runUntil(() -> shadowOf(toggle.getDrawable()).getCreatedFromResId() == R.drawable.ic_ringtone_result_pause, 10000));
        app.click(toggle);

        // paused, the user taps regenerate and lets go of the seek bar before the page closes
        result.findViewById(R.id.btn_result_regenerate).performClick();
        SeekBar seek = result.findViewById(R.id.seek_bar_result);
        long t = SystemClock.uptimeMillis();
        // A down and an up at (5, 5), 50 ms apart, make a full seek gesture while the page is
        // closing.
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // The page must reach finishing without an exception from the seek handling while the loop
        // runs.
        assertTrue(app.runUntil(result::isFinishing, 10000));
    }
}
