/*
 * Drives the AI voice changer through the app's own screens, using the shared AppDriver and the
 * mock server it starts once per class. The first test signs in as VIP and lets the microphone
 * hear a synthetic tone. It records, then waits for the cloud job to finish and checks the job's
 * status on the server. The second test signs in as a free user and checks that tapping the same
 * tile starts the member page and not the changer. Each test ends by removing the fake microphone
 * source, because that source is static and would otherwise feed later tests.
 */
package com.mivivel.voice.business.aivoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.R;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.solnevia.MagicTestSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The AI voice changer from the Tools tab: record, convert in the cloud into the first style, the
 * result page; and the VIP gate of the Tools tile.
 */
@RunWith(RobolectricTestRunner.class)
public class AiVoiceChangerTest {

    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void startServer() {
        // Starts the mock server before any test runs, so the style list and the conversion job
        // have something to answer them.
        AppDriver.server();
    }

    @After
    public void clearMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordingIsChangedIntoTheFirstStyle() {
        MagicTestSupport.toMainAsVip(app);
        // Recording needs the RECORD_AUDIO grant on the shadow application; without it the record
        // button would have no permission to start the microphone.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the microphone hears a steady 300 Hz voice
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Sample counter shared by both read methods, so the sine wave stays continuous across
            // reads: at 16000 samples per second, one 300 Hz period is about 53.3 samples.
            long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    data[offset + i] = (short) (9000 * Math.sin(2 * Math.PI * 300 * n / 16000));
                }
                return size;
            }

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Packs each 16-bit sample little-endian, low byte first and then high byte, and
                // steps two bytes at a time; an odd trailing byte is left untouched but still
                // counted in the returned size.
                for (int i = 0; i + 1 < size; i += 2, n++) {
                    short v = (short) (9000 * Math.sin(2 * Math.PI * 300 * n / 16000));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                return size;
            }
        });
        MainActivity main = app.find(MainActivity.class);
        app.click(main.findViewById(R.id.rb_meditation_music));
        app.click(main.findViewById(R.id.voice_changer_plus_iv));
        AiVoiceChangerActivity changer = app.find(AiVoiceChangerActivity.class);
        assertNotNull(changer);
        RecyclerView styles = changer.findViewById(R.id.ai_select_rl);
        // The record button is only useful once the style list has loaded from the server, so the
        // test polls until the adapter reports at least one style, for up to 10000.
        assertTrue(app.runUntil(() -> styles.getAdapter() != null && styles.getAdapter().getItemCount() > 0, 10000));

        app.click(changer.findViewById(R.id.click_start_record_iv));
        // Lets the recorder collect about 2000 of the tone before the stop tap, then gives the app
        // 1500 to finish the file before the cloud upload.
        app.run(2000);
        app.click(changer.findViewById(R.id.click_to_complete_iv));
        app.run(1500);
        app.click(changer.findViewById(R.id.cloud_generate_tv));

        assertTrue(app.runUntil(() -> app.find(AiVoiceChangerResultActivity.class) != null, 40000));
        JSONObject job = MagicTestSupport.lastJob();
        // The server records the submitted job; a status of 1 is what this test takes as a
        // completed conversion.
        assertEquals(1, job.getIntValue("status"));
    }

    @Test
    public void freeUserIsSentToTheMemberPage() {
        // a free user signed in as the splash screen does; the main screen from its manifest entry
        MagicTestSupport.signIn(app);
        // Starts MainActivity directly instead of going through the launcher, so no VIP state is
        // set.
        MainActivity main = (MainActivity) app.start(MainActivity.class);
        app.click(main.findViewById(R.id.rb_meditation_music));
        main.findViewById(R.id.voice_changer_plus_iv).performClick();

        // the pay-enter gate forwards to the member page
        assertEquals(UserSuperMembersActivity.class.getName(),
                shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
