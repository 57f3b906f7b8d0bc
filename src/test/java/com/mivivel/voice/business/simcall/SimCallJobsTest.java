/*
 * Drives the fake-call screens under Robolectric by building each activity with
 * Robolectric.buildActivity. The test takes the Intent a screen started from its shadow with
 * getNextStartedActivity and feeds it to the next screen, so the chain detail, incoming, connected
 * is walked by hand. Contacts and call contents are put straight into ContactManager and
 * CallContentManager, and reflection clears the singletons of both before and after each test.
 * Timed steps, such as the hang-up after playback and the delayed ring, run by advancing the main
 * looper with idle instead of waiting in real time.
 */
package com.mivivel.voice.business.simcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.ringtone.RingtoneGeneratingActivity;
import com.mivivel.voice.business.simcall.activity.ConnectedSimCallActivity;
import com.mivivel.voice.business.simcall.activity.ContactAddSimCallActivity;
import com.mivivel.voice.business.simcall.activity.ContactDetailSimCallActivity;
import com.mivivel.voice.business.simcall.activity.ContactListSimCallActivity;
import com.mivivel.voice.business.simcall.activity.ErrorSimCallActivity;
import com.mivivel.voice.business.simcall.activity.IncomingSimCallActivity;
import com.mivivel.voice.business.simcall.activity.LockScreenSimCallActivity;
import com.mivivel.voice.business.simcall.bean.CallContentBean;
import com.mivivel.voice.business.simcall.bean.SimContactBean;
import com.mivivel.voice.business.simcall.util.CallContentManager;
import com.mivivel.voice.business.simcall.util.ContactManager;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.ObjectSpCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Fake-call contacts and ringing the fake call, through the screens as the app joins
 * them, the failure page, and the rules they rest on: a contact without a number, a call whose
 * time has already come.
 */
@RunWith(RobolectricTestRunner.class)
public class SimCallJobsTest {

    @Before
    public void freshStores() throws Exception {
        AppDriver.device();
        resetSingletons();
    }

    @After
    public void resetStores() throws Exception {
        resetSingletons();
    }

    /** The managers and the user store are process singletons bound to the previous test's files. */
    private static void resetSingletons() throws Exception {
        // Setting each manager's private static instance field to null drops the object the
        // previous test filled, so stored contacts and contents cannot leak from one test into the
        // next.
        for (Class<?> c : new Class<?>[]{ContactManager.class, CallContentManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The user store gets a new ObjectSpCache and loses its current store name, so a user
        // saved by makeVip is not read back from the old object by a later test.
        ObjectSpCache.instance = new ObjectSpCache();
        ObjectSpCache.currentSpName = null;
    }

    /** The paid state, set by test code alone. */
    private static void makeVip() {
        UserBean user = new UserBean();
        user.setUserId("1");
        user.setIsVip(1);
        // The expiry is 24 × 3600 × 1000 = 86,400,000 ms after now, so the user stays paid for the
        // whole test; the L suffix keeps the product in long arithmetic.
        user.setExpireTime(System.currentTimeMillis() + 24L * 3600 * 1000);
        AccountManager.saveUser(user);
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due in
        // that span, so delays posted by the screens finish without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void contactAddedOnTheFormIsSavedAndListed() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // respond to clicks.
        ContactAddSimCallActivity add = Robolectric.buildActivity(ContactAddSimCallActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("Alice");
        ((EditText) add.findViewById(R.id.et_phone)).setText("5551234567");
        // With both name and number filled, confirming saves the contact and closes the form,
        // which isFinishing shows.
        add.findViewById(R.id.btn_confirm).performClick();
        assertTrue(add.isFinishing());

        assertEquals(1, ContactManager.getInstance().getContactList().size());
        SimContactBean saved = ContactManager.getInstance().getContactList().get(0);
        assertEquals("Alice", saved.getName());
        assertEquals("5551234567", saved.getPhone());

        // A new list activity reads ContactManager when it is built, so it shows the contact the
        // form saved above.
        ContactListSimCallActivity list = Robolectric.buildActivity(ContactListSimCallActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, rows.getVisibility());
        // One letter header and the contact.
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void answeredCallPlaysTheBoundVoiceThroughTheCallAudioPath() throws Exception {
        makeVip();
        // the bound voice: a one-second recording the app ships
        File voice = FileUtils.copyAssetToCache(RuntimeEnvironment.getApplication(), "def_voice.wav");
        // Id 7 is the content id the contact binds to a few lines below, and that binding links
        // the contact to this audio file.
        CallContentManager.getInstance().addCall(new CallContentBean(7L, "Boss call", voice.getAbsolutePath()));
        SimContactBean contact = new SimContactBean("Boss", "5550001111", SimContactBean.randomAvatarColor());
        contact.setBindCallContentId(7L);
        contact.setRemindType(2);
        ContactManager.getInstance().addContact(contact);

        Intent detailIntent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailSimCallActivity.class)
                .putExtra(ContactDetailSimCallActivity.EXTRA_CONTACT_DATA, contact);
        ContactDetailSimCallActivity detail = Robolectric.buildActivity(ContactDetailSimCallActivity.class, detailIntent).setup().get();
        detail.findViewById(R.id.btn_start_call).performClick();
        // Robolectric does not launch the started screen, so the Intent is taken from the shadow
        // and the incoming screen is built from it by hand.
        Intent incomingIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(IncomingSimCallActivity.class.getName(), incomingIntent.getComponent().getClassName());

        IncomingSimCallActivity incoming = Robolectric.buildActivity(IncomingSimCallActivity.class, incomingIntent).setup().get();
        assertEquals("Boss", ((TextView) incoming.findViewById(R.id.tv_caller_name)).getText().toString());
        Vibrator vibrator = (Vibrator) incoming.getSystemService(Context.VIBRATOR_SERVICE);
        // Ringing is checked through the Vibrator shadow: the incoming screen is already vibrating
        // once setup ends.
        assertTrue(shadowOf(vibrator).isVibrating());

        // The accept control reacts to a drag, not a click, so slideUp sends a sequence of touch
        // events instead of calling performClick.
        slideUp(incoming.findViewById(R.id.ll_accept));
        Intent connectedIntent = shadowOf(incoming).getNextStartedActivity();
        assertEquals(ConnectedSimCallActivity.class.getName(), connectedIntent.getComponent().getClassName());
        // The bound content's file path travels to the connected screen in the extra audio_path.
        assertEquals(voice.getAbsolutePath(), connectedIntent.getStringExtra("audio_path"));
        assertTrue(incoming.isFinishing());

        ConnectedSimCallActivity connected = Robolectric.buildActivity(ConnectedSimCallActivity.class, connectedIntent).setup().get();
        AudioManager audio = (AudioManager) connected.getSystemService(Context.AUDIO_SERVICE);
        // While connected, the audio manager is in MODE_IN_COMMUNICATION; after the automatic
        // hang-up it must be back in MODE_NORMAL.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertEquals("Boss", ((TextView) connected.findViewById(R.id.tv_caller_name)).getText().toString());
        // The one-second voice plays to its end, then the call hangs up by itself.
        idle(2000);
        // The 2000 ms of looper time leave a second past the one-second recording, so playback and
        // hang-up have both had time to run before the finish is checked.
        assertTrue(connected.isFinishing());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void aContactWithoutANumberRingsUnderThePlaceholderName() {
        // An empty name falls back to the number as the caller name; when both are empty, the
        // screen shows the string sim_call_incoming_name_empty.
        SimContactBean numberOnly = new SimContactBean("", "5552223333", SimContactBean.randomAvatarColor());
        numberOnly.setRemindType(2);
        assertEquals("5552223333", callerNameShownFor(numberOnly));

        SimContactBean nothing = new SimContactBean("", "", SimContactBean.randomAvatarColor());
        nothing.setRemindType(2);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sim_call_incoming_name_empty),
                callerNameShownFor(nothing));
    }

    @Test
    public void aDelayedCallWhoseTimeHasComeRingsAtOnce() {
        SimContactBean contact = new SimContactBean("Late", "5554445555", SimContactBean.randomAvatarColor());
        contact.setTimeType(1);
        // With zero delay seconds, the call's time has already come when the lock screen opens,
        // and 1500 ms of looper time are enough for it to start the incoming screen.
        contact.setTimeSeconds(0);
        contact.setRemindType(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockScreenSimCallActivity.class)
                .putExtra("contact_data", contact);
        LockScreenSimCallActivity lock = Robolectric.buildActivity(LockScreenSimCallActivity.class, intent).setup().get();
        idle(1500);
        Intent next = shadowOf(lock).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(IncomingSimCallActivity.class.getName(), next.getComponent().getClassName());
        // The contact passes on as the Serializable extra contact_data, the same key this test and
        // callerNameShownFor use to start their screens.
        assertEquals("Late", ((SimContactBean) next.getSerializableExtra("contact_data")).getName());
    }

    @Test
    public void aGenerationWithNoTaskEndsOnTheFailurePageWhichGoesBack() {
        // The generating page starts with an Intent that carries no extras, and setup alone
        // already makes it finish and open the failure page.
        ActivityController<RingtoneGeneratingActivity> controller = Robolectric.buildActivity(RingtoneGeneratingActivity.class).setup();
        RingtoneGeneratingActivity generating = controller.get();
        // Both values are captured before the controller tears the activity down, so the
        // assertions reflect what setup did.
        boolean finishing = generating.isFinishing();
        Intent failure = shadowOf(generating).getNextStartedActivity();
        // Leaves the app's event bus.
        controller.pause().stop().destroy();
        assertTrue(finishing);
        assertEquals(ErrorSimCallActivity.class.getName(), failure.getComponent().getClassName());

        ErrorSimCallActivity error = Robolectric.buildActivity(ErrorSimCallActivity.class, failure).setup().get();
        // The failure page's back control closes it.
        error.findViewById(R.id.backward_tv).performClick();
        assertTrue(error.isFinishing());
    }

    /**
     * Builds the incoming screen for the given contact and returns the caller name it shows; the
     * contact goes in under contact_data.
     */
    private static String callerNameShownFor(SimContactBean contact) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IncomingSimCallActivity.class)
                .putExtra("contact_data", contact);
        IncomingSimCallActivity incoming = Robolectric.buildActivity(IncomingSimCallActivity.class, intent).setup().get();
        return ((TextView) incoming.findViewById(R.id.tv_caller_name)).getText().toString();
    }

    /** The user drags the accept button up past its trigger distance and lets go. */
    private static void slideUp(View button) {
        // All three events share down time t and come 50 ms apart; the finger goes down at y 1000
        // and moves to y 500, a 500-pixel drag upward, before it lifts.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1000, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 500, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 500, 0));
    }
}
