package com.mivivel.voice.business.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.business.pet.domain.PetAction;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.bean.UserBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * The virtual voice pet, run from PetHomeActivity's manifest entry the way a user works it:
 * status, each care action, a material and a voucher, reminders, rest, a role voice and its
 * preview, rename, records, and the pet speaking a line.
 */
@RunWith(RobolectricTestRunner.class)
public class PetHomeJobTest {

    private PetHomeActivity screen;

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds: each step moves the clock on 100 ms and
     * gives worker threads (network, recorder, recognizer) 50 ms of real time.
     */
    private static boolean until(BooleanSupplier condition, long timeoutMillis) {
        for (long step = 0; step < timeoutMillis / 100; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            sleep(50);
        }
        return condition.getAsBoolean();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The microphone hears the user say a line, in the tone code the speech stand-in reads (100 ms
     * a character, pitch from the character), then silence; it hands out audio at real-time pace.
     */
    private static void microphoneSays(String line) {
        int rate = 16000, tone = rate / 10, gap = rate / 50;
        short[] voice = new short[line.length() * (tone + gap)];
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) continue;
            double freq = 200 + (((c - 32) % 95 + 95) % 95) * 40;
            for (int n = 0; n < tone; n++) {
                double fade = Math.min(1, Math.min(n, tone - n) / 80.0);
                voice[i * (tone + gap) + n] = (short) (12000 * fade * Math.sin(2 * Math.PI * freq * n / rate));
            }
        }
        int[] pos = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = pos[0] < voice.length ? voice[pos[0]] : 0;
                    pos[0]++;
                }
                sleep(size * 1000L / rate);
                return size;
            }
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void tap(int id) {
        assertTrue("tap " + app().getResources().getResourceEntryName(id), screen.findViewById(id).performClick());
        idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Fragment shown(String tag) {
        return screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static View inDialog(Fragment f, int id) {
        return ((DialogFragment) f).requireDialog().findViewById(id);
    }

    private static void lay(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    private PetHomeActivity open() {
        Intent intent = new Intent().setClassName(app(), PetHomeActivity.class.getName());
        // the manifest entry is what joins the screen to the host
        assertNotNull(app().getPackageManager().resolveActivity(intent, 0));
        screen = Robolectric.buildActivity(PetHomeActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    @Test
    public void carePetFromItsScreen() {
        AccountManager.saveUser(new UserBean());
        // the app's silent login (the splash makes it), then the input: a hungry, lonely pet
        // holding one PET voucher
        boolean[] signedIn = {false};
        NetWork.requestUserInfo(() -> signedIn[0] = true);
        assertTrue(until(() -> signedIn[0], 10000));
        PetManager.ensureProfile();
        PetManagerTest.seed(20, 10, 60);
        PetManager.addVoucher(PetAction.PET);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the device's media: a player learns each file's length from the file
        AppDriver.device();
        open();

        // status and the reminders the low stats raise, one at a time
        assertEquals("Cookie", text(R.id.pet_name));
        assertEquals("20", text(R.id.pet_stat_hunger_value));
        assertEquals("10", text(R.id.pet_stat_mood_value));
        DialogFragment reminder = (DialogFragment) shown("PetReminderDialogFragment");
        assertEquals("Cookie is hungry", ((TextView) inDialog(reminder, R.id.pet_reminder_title)).getText().toString());
        reminder.requireDialog().cancel();
        idle();
        reminder = (DialogFragment) shown("PetReminderDialogFragment");
        assertEquals("Cookie feels lonely", ((TextView) inDialog(reminder, R.id.pet_reminder_title)).getText().toString());
        reminder.requireDialog().cancel();
        idle();

        // first visit: the role sheet asks for a voice; a preview plays, then a role is chosen
        Fragment roles = shown("PetRoleSelectSheetFragment");
        assertNotNull(roles);
        RecyclerView list = (RecyclerView) inDialog(roles, R.id.pet_role_list_rv);
        assertTrue(until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1, 10000));
        lay(list);
        View narrator = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Deep Narrator", ((TextView) narrator.findViewById(R.id.role_select_name)).getText().toString());
        narrator.findViewById(R.id.role_select_preview_pill).performClick();
        assertTrue("preview plays", until(() -> {
            lay(list);
            View row = list.findViewHolderForAdapterPosition(1).itemView;
            return shadowOf(((android.widget.ImageView) row.findViewById(R.id.role_select_preview)).getDrawable())
                    .getCreatedFromResId() == R.drawable.ic_stop_magic_voice;
        }, 40000));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("101", PetManager.getCurrentRole());
        assertEquals("Voice: Deep Narrator", text(R.id.pet_role_chip));

        // PET needs no material: two free pets a day, then the exhausted guide offers the voucher
        tap(R.id.act_pet);
        assertEquals("30", text(R.id.pet_stat_mood_value));
        assertEquals("50", text(R.id.pet_stat_energy_value));
        tap(R.id.act_pet);
        assertEquals("50", text(R.id.pet_stat_mood_value));
        tap(R.id.act_pet);
        Fragment guide = shown("PetGuideLayerFragment");
        assertNotNull(guide);
        assertEquals(View.VISIBLE, inDialog(guide, R.id.pet_guide_buy_vip).getVisibility());
        inDialog(guide, R.id.pet_guide_use_voucher).performClick();
        idle();
        assertEquals("100", text(R.id.pet_stat_mood_value));
        assertEquals(0, PetManager.getVoucherCount(PetAction.PET));
        assertFalse(screen.findViewById(R.id.act_pet).isEnabled());

        // FEED and CLEAN go through the material sheet
        tap(R.id.act_feed);
        Fragment material = shown("PetMaterialSheetFragment");
        assertEquals("2 free left today", ((TextView) inDialog(material, R.id.mat_free_desc)).getText().toString());
        inDialog(material, R.id.mat_free).performClick();
        idle();
        assertEquals("40", text(R.id.pet_stat_hunger_value));
        assertEquals("20", text(R.id.pet_stat_energy_value));
        tap(R.id.act_clean);
        inDialog(shown("PetMaterialSheetFragment"), R.id.mat_free).performClick();
        idle();
        assertEquals("40", text(R.id.pet_stat_energy_value));

        // rest: the buttons lock and the banner says so (PetTimeRulesTest has the recovery); a tap wakes it
        tap(R.id.act_rest);
        assertEquals("Resting…", text(R.id.act_rest_label));
        assertFalse(screen.findViewById(R.id.act_feed).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("Resting: tap your pet to wake it up", text(R.id.pet_banner_text));
        tap(R.id.pet_anchor);
        assertEquals("Rest", text(R.id.act_rest_label));

        // speaking with a role voice is for members: a free user meets the member gate
        speak(1500);
        assertNotNull(shown("PetGuideLayerFragment"));
        ((DialogFragment) shown("PetGuideLayerFragment")).dismiss();
        idle();

        // back to the pet's own voice: it speaks the line straight away and keeps it in the records
        tap(R.id.role_main);
        tap(R.id.btn_roles);
        RecyclerView again = (RecyclerView) inDialog(shown("PetRoleSelectSheetFragment"), R.id.pet_role_list_rv);
        lay(again);
        again.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals("origin", PetManager.getCurrentRole());
        // a few seconds of speech: the pet plays the recording for as long as it lasts
        speak(6000);
        assertTrue("the pet speaks: " + text(R.id.pet_voice_chip_text), until(() -> text(R.id.pet_voice_chip_text).equals("Speaking")
                && screen.findViewById(R.id.pet_mouth_flap).getVisibility() == View.VISIBLE, 20000));
        assertTrue(until(() -> text(R.id.pet_voice_chip_text).equals("Hold to talk"), 10000));
        tap(R.id.btn_records);
        Fragment records = shown("PetRecordSheetFragment");
        android.widget.LinearLayout rows = (android.widget.LinearLayout) inDialog(records, R.id.pet_records_list);
        assertEquals(1, rows.getChildCount());
        assertTrue(((TextView) rows.getChildAt(0)).getText().toString().startsWith("Original voice"));
        rows.getChildAt(0).performClick();
        idle();
        assertNull(shown("PetRecordSheetFragment"));

        // rename is for members; a member (set by the test alone) renames, an empty name is refused with its message
        tap(R.id.btn_goto_settings);
        inDialog(shown("PetSettingsSheetFragment"), R.id.btn_rename).performClick();
        idle();
        assertNotNull(shown("PetGuideLayerFragment"));
        ((DialogFragment) shown("PetGuideLayerFragment")).dismiss();
        idle();
        UserBean member = new UserBean();
        member.setIsVip(1);
        AccountManager.saveUser(member);
        tap(R.id.btn_goto_settings);
        inDialog(shown("PetSettingsSheetFragment"), R.id.btn_rename).performClick();
        idle();
        android.app.Dialog rename = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_input)).setText("");
        rename.findViewById(R.id.rename_confirm).performClick();
        assertEquals(View.VISIBLE, rename.findViewById(R.id.rename_error).getVisibility());
        assertEquals("Enter a name of 1 to 8 characters.", ((TextView) rename.findViewById(R.id.rename_error)).getText().toString());
        ((EditText) rename.findViewById(R.id.rename_input)).setText("Mochi");
        rename.findViewById(R.id.rename_confirm).performClick();
        idle();
        assertEquals("Mochi", text(R.id.pet_name));
        AccountManager.saveUser(new UserBean());
    }

    @Test
    public void aGuideLayerUpWhenTheScreenTurnsLeavesNoDeadExits() {
        AccountManager.saveUser(new UserBean());
        PetManager.ensureProfile();
        ActivityController<PetHomeActivity> controller = Robolectric.buildActivity(PetHomeActivity.class,
                new Intent().setClassName(app(), PetHomeActivity.class.getName())).setup();
        screen = controller.get();
        idle();
        // a free user's rename meets the member gate, then the screen turns with the layer up
        tap(R.id.btn_goto_settings);
        inDialog(shown("PetSettingsSheetFragment"), R.id.btn_rename).performClick();
        idle();
        assertNotNull(shown("PetGuideLayerFragment"));
        screen = controller.recreate().get();
        idle();
        // the layer that lost its exits is gone and freed its slot: the gate shows again, and its exits work
        assertNull(shown("PetGuideLayerFragment"));
        tap(R.id.btn_goto_settings);
        inDialog(shown("PetSettingsSheetFragment"), R.id.btn_rename).performClick();
        idle();
        inDialog(shown("PetGuideLayerFragment"), R.id.pet_guide_buy_vip).performClick();
        idle();
        assertEquals(UserSuperMembersActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondBubbleWhileOneRunsStillShows() {
        com.mivivel.voice.business.pet.ui.PetFxBubbleView bubble = new com.mivivel.voice.business.pet.ui.PetFxBubbleView(app());
        bubble.show("Stretch", 3);
        bubble.show("Roll", 4);
        assertEquals(View.VISIBLE, bubble.getVisibility());
    }

    /**
     * Holds the talk button while the microphone hears the line, for the given real time (the
     * recording's length), and lets go inside it.
     */
    private void speak(long heldMillis) {
        microphoneSays("hi pet");
        View fab = screen.findViewById(R.id.rec_fab);
        long down = SystemClock.uptimeMillis();
        fab.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        sleep(heldMillis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        fab.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }
}
