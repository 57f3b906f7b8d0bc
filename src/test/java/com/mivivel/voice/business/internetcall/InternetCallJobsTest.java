/*
 * Drives a whole internet call. The dial pad waits for its minutes line, a number is keyed in
 * button by button, a voice is picked in the chooser, and the call screen opens with that number,
 * its status moving from calling to ended. Each test signs in first, and DubTestSupport closes the
 * opened screens afterwards.
 */
package com.mivivel.voice.business.internetcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.dub.DubTestSupport;
import com.mivivel.voice.business.dub.SelectDubVoiceActivity;
import com.mivivel.voice.business.internetcall.activity.CallInterfaceActivity;
import com.mivivel.voice.business.internetcall.activity.InternetCallActivity;
import com.mivivel.voice.business.main.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;


/** Dial a number on the internet-call pad, choose a voice effect in the chooser, and the call screen dials it. */
@RunWith(RobolectricTestRunner.class)
public class InternetCallJobsTest {

    /**
     * A new AppDriver for each test; loggedIn signs it in and closeScreens cleans up after it.
     */
    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void loggedIn() {
        app.signIn();
    }

    @After
    public void closeScreens() {
        DubTestSupport.close(app);
    }

    @Test
    public void dialledNumberWithAnEffectOpensTheCallScreen() {
        InternetCallActivity pad = (InternetCallActivity) app.start(InternetCallActivity.class);
        TextView minutes = pad.findViewById(R.id.tv_call_duration);
        // The expected line fills the duration resource's %d with 1, the minute count the test
        // server gives a newly signed-in user.
        String oneMinute = pad.getString(R.string.internet_call_available_duration).replace("%d", "1");
        // The minutes line fills in only after a server reply, so it is polled; a failure reports
        // the text that was shown instead.
        assertTrue(minutes.getText().toString(), app.runUntil(() -> oneMinute.equals(minutes.getText().toString()), 10000));

        // Eight key taps in this order should type "55501234" into the number field.
        int[] keys = {R.id.btn_5, R.id.btn_5, R.id.btn_5, R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4};
        for (int key : keys) {
            pad.findViewById(key).performClick();
        }
        assertEquals("55501234", ((EditText) pad.findViewById(R.id.et_phone_number)).getText().toString());

        // Both permissions are granted before the chooser opens, so the voice effect can be used
        // without a system prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS");
        // the effect chooser: the user taps a voice card, then confirms
        app.click(pad.findViewById(R.id.btn_voice_changer));
        SelectDubVoiceActivity chooser = app.find(SelectDubVoiceActivity.class);
        RecyclerView voices = chooser.findViewById(R.id.magic_voice_rv);
        // The chooser's list fills asynchronously, so this waits until position 1 has been bound
        // before tapping its card.
        assertTrue(app.runUntil(() -> voices.findViewHolderForAdapterPosition(1) != null, 10000));
        app.click(voices.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.regular_layout));
        app.click(chooser.findViewById(R.id.sure_iv));
        // Confirming should close the chooser and return to the pad, whose call button is tapped
        // next.
        assertTrue(chooser.isFinishing());
        app.click(pad.findViewById(R.id.btn_call));

        CallInterfaceActivity screen = app.find(CallInterfaceActivity.class);
        // The call screen shows the number that was dialled and starts in the calling state.
        assertEquals("55501234", ((TextView) screen.findViewById(R.id.tv_phone_number)).getText().toString());
        assertEquals(screen.getString(R.string.call_status_calling),
                ((TextView) screen.findViewById(R.id.tv_call_status)).getText().toString());
        // The line is busy after two to five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(screen.getString(R.string.call_status_ended),
                ((TextView) screen.findViewById(R.id.tv_call_status)).getText().toString());
    }
}
