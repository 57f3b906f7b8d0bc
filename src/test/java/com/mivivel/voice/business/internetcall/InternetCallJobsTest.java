package com.mivivel.voice.business.internetcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.dub.event.SelectDubVoiceEvent;
import com.mivivel.voice.business.internetcall.activity.CallInterfaceActivity;
import com.mivivel.voice.business.internetcall.activity.InternetCallActivity;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.main.AppDriver;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;


/** J68: dial a number on the internet-call pad, choose a voice effect, and the call screen dials it. */
@RunWith(RobolectricTestRunner.class)
public class InternetCallJobsTest {

    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void loggedIn() {
        app.signIn();
    }

    private ActivityController<InternetCallActivity> padController;

    /** The pad leaves the app's event bus. */
    @After
    public void closePad() {
        if (padController != null) {
            padController.pause().stop().destroy();
        }
    }

    @Test
    public void dialledNumberWithAnEffectOpensTheCallScreen() {
        padController = Robolectric.buildActivity(InternetCallActivity.class).setup();
        InternetCallActivity pad = padController.get();
        TextView minutes = pad.findViewById(R.id.tv_call_duration);
        String oneMinute = pad.getString(R.string.internet_call_available_duration).replace("%d", "1");
        assertTrue(minutes.getText().toString(), app.runUntil(() -> oneMinute.equals(minutes.getText().toString()), 10000));

        int[] keys = {R.id.btn_5, R.id.btn_5, R.id.btn_5, R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4};
        for (int key : keys) {
            pad.findViewById(key).performClick();
        }
        assertEquals("55501234", ((EditText) pad.findViewById(R.id.et_phone_number)).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS");
        // What the effect chooser posts when the user picks a voice.
        EventBus.getDefault().post(new SelectDubVoiceEvent(new CelebrityAndCloneBean(3, null, "Robot", null, 1, 0)));
        pad.findViewById(R.id.btn_call).performClick();

        Intent call = shadowOf(pad).getNextStartedActivity();
        assertEquals(CallInterfaceActivity.class.getName(), call.getComponent().getClassName());
        CallInterfaceActivity screen = Robolectric.buildActivity(CallInterfaceActivity.class, call).setup().get();
        assertEquals("55501234", ((TextView) screen.findViewById(R.id.tv_phone_number)).getText().toString());
        assertEquals(screen.getString(R.string.call_status_calling),
                ((TextView) screen.findViewById(R.id.tv_call_status)).getText().toString());
        // The line is busy after two to five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(screen.getString(R.string.call_status_ended),
                ((TextView) screen.findViewById(R.id.tv_call_status)).getText().toString());
    }
}
