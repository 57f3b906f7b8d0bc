/*
 * Checks the pet's saved state through PetManager and its helpers under Robolectric. Results are
 * read back from the raw JSON under key "state" in the "pet_state" preferences, not from objects
 * held in memory. Each test starts from a free user and a pet made by ensureProfile. seed writes
 * chosen stats into that same storage before an action runs. The tests cover daily free quotas and
 * vouchers per action, recovery from unreadable storage, name checks, the voice record list and
 * its eviction, and the reminder controller with its stored cooldown.
 */
package com.mivivel.voice.business.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.pet.bean.PetStateBean;
import com.mivivel.voice.business.pet.bean.PetVoiceRecordBean;
import com.mivivel.voice.business.pet.domain.PetAction;
import com.mivivel.voice.business.pet.domain.PetReminderType;
import com.mivivel.voice.business.pet.domain.PetStage;
import com.mivivel.voice.business.pet.voice.PetVoiceAudioStore;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The pet's stored state: care actions, vouchers and names persist; bad storage and bad input are refused. */
@RunWith(RobolectricTestRunner.class)
public class PetManagerTest {

    /**
     * Runs before every test. The ensureProfile call here gives each test a created pet named
     * "Cookie" with mood 80 to start from.
     */
    @Before
    public void freshPet() {
        // a free user (the account cache is static, so another test's member must not leak in)
        AccountManager.saveUser(new UserBean());
        PetManager.ensureProfile();
    }

    /** What a new process reads back: the raw stored JSON, parsed afresh. */
    private static PetStateBean storedAfterRestart() {
        // Reads the preferences directly instead of going through PetManager, so an assertion
        // fails if a change was only kept in memory.
        String raw = RuntimeEnvironment.getApplication()
                .getSharedPreferences("pet_state", Context.MODE_PRIVATE).getString("state", "");
        // fastjson builds a new PetStateBean from the stored text, as a newly started process
        // would.
        return JSON.parseObject(raw, PetStateBean.class);
    }

    @Test
    public void careActionsAreStoredAndSurviveARestart() {
        // The pet stored by ensureProfile in freshPet is already in the created stage.
        assertEquals(PetStage.CREATED, storedAfterRestart().getStage());
        // FEED on the fresh pet takes hunger to 100 and energy to 70, and counts one free feed.
        assertTrue(PetManager.applyFreeAction(PetAction.FEED));
        PetStateBean stored = storedAfterRestart();
        assertEquals(100, stored.getHunger());
        assertEquals(70, stored.getEnergy());
        assertEquals(1, stored.getFreeQuota().getFeed());
        // a second profile call keeps the created pet
        PetManager.ensureProfile();
        // ensureProfile must leave an existing pet alone; if it rebuilt the pet, the fed hunger of
        // 100 would be lost.
        assertEquals(100, PetManager.getState().getHunger());
    }

    /** Input for a test: the stored pet with the given stats. */
    static void seed(int hunger, int mood, int energy) {
        // The state is read, changed and written back whole, so every field except these three
        // stats keeps its stored value.
        PetStateBean state = PetManager.getState();
        state.setHunger(hunger);
        state.setMood(mood);
        state.setEnergy(energy);
        // Written straight to storage. Callers of seed rely on the next PetManager call reading
        // this value, not an older copy.
        PreferencesUtil.setPreferences("pet_state", "state", JSON.toJSONString(state));
    }

    @Test
    public void theThirdFreePetOfTheDayIsRefusedAndAVoucherThenWorks() {
        // Mood 10 and energy 60 leave room below the mood ceiling of 100 for two free pets and
        // then a paid one.
        seed(50, 10, 60);
        assertTrue(PetManager.applyFreeAction(PetAction.PET));
        assertTrue(PetManager.applyFreeAction(PetAction.PET));
        // Two free PETs take mood from 10 to 50 and energy from 60 to 40. A third on the same day
        // returns false and changes no stat.
        assertFalse(PetManager.applyFreeAction(PetAction.PET));
        assertEquals(50, storedAfterRestart().getMood());
        assertEquals(40, storedAfterRestart().getEnergy());
        // The paid path needs a PET voucher, and none has been added yet.
        assertFalse(PetManager.applyPaidAction(PetAction.PET));
        PetManager.addVoucher(PetAction.PET);
        // The voucher takes mood from 50 to 100 and is spent.
        assertTrue(PetManager.applyPaidAction(PetAction.PET));
        assertEquals(100, storedAfterRestart().getMood());
        assertEquals(0, PetManager.getVoucherCount(PetAction.PET));
        // a full stat refuses the paid path too, and the voucher is kept
        PetManager.addVoucher(PetAction.PET);
        assertFalse(PetManager.applyPaidAction(PetAction.PET));
        assertEquals(1, PetManager.getVoucherCount(PetAction.PET));
    }

    @Test
    public void vouchersAndFreeQuotaAreCountedPerAction() {
        // Vouchers are counted per action. Two FEED vouchers are stored as a feedBoost count of 2.
        PetManager.addVoucher(PetAction.FEED);
        PetManager.addVoucher(PetAction.FEED);
        assertEquals(2, storedAfterRestart().getVoucherCount().getFeedBoost());
        // Starting from the fresh pet, one interaction leaves energy at 70, the same value a FEED
        // reaches in the first test.
        PetManager.consumeInteractionEnergy();
        assertEquals(70, PetManager.getState().getEnergy());
        // Spends one FEED voucher, taking the count from 2 to 1.
        assertTrue(PetManager.consumePaidQuota(PetAction.FEED));
        assertEquals(1, PetManager.getVoucherCount(PetAction.FEED));
        // CLEAN has its own free quota of two per day, apart from FEED's. Both the third free call
        // and a paid CLEAN with no CLEAN voucher return false.
        assertTrue(PetManager.consumeFreeQuota(PetAction.CLEAN, false));
        assertTrue(PetManager.consumeFreeQuota(PetAction.CLEAN, false));
        assertFalse(PetManager.consumeFreeQuota(PetAction.CLEAN, false));
        assertFalse(PetManager.consumePaidQuota(PetAction.CLEAN));
    }

    @Test
    public void brokenStorageStartsAFreshPet() {
        // Unreadable JSON must not throw. getState still returns a bean, but one with no stage.
        PreferencesUtil.setPreferences("pet_state", "state", "{not json");
        assertEquals(null, PetManager.getState().getStage());
        // ensureProfile treats a state with no stage as no pet and stores a new default one, whose
        // mood is 80.
        PetStateBean fresh = PetManager.ensureProfile();
        assertEquals(PetStage.CREATED, fresh.getStage());
        assertEquals(80, storedAfterRestart().getMood());
    }

    @Test
    public void renameKeepsOnlyValidNamesAndTheRoleIsStored() {
        // An empty name and a nine-character name are refused, and the stored name stays "Cookie".
        // The five-character "Mochi" is kept.
        assertFalse(PetManager.renamePet(""));
        assertFalse(PetManager.renamePet("NineChars"));
        assertEquals("Cookie", storedAfterRestart().getPetName());
        assertTrue(PetManager.renamePet("Mochi"));
        assertEquals("Mochi", storedAfterRestart().getPetName());
        PetManager.setCurrentRole("101");
        // The role is stored exactly as the string it was given.
        assertEquals("101", storedAfterRestart().getCurrentRole());
    }

    @Test
    public void recordsAreNewestFirstCappedAndDeletedWithTheirFile() throws Exception {
        // A real file on disk, so the test can check that deleting the record removes it.
        File audio = File.createTempFile("pet", ".wav");
        PetVoiceAudioStore.addWithEvictionCleanup(audio.getAbsolutePath(), null);
        // Added after the temp-file record, "b.wav" comes first because the list is newest first.
        // The temp-file record is therefore at index 1.
        PetRecordManager.add("b.wav", "101");
        List<PetVoiceRecordBean> list = PetRecordManager.list();
        assertEquals("b.wav", list.get(0).getAudioPath());
        // Deleting a record also deletes its audio file. An id with no record returns false.
        assertTrue(PetVoiceAudioStore.deleteRecordWithFile(list.get(1).getId()));
        assertFalse(audio.exists());
        assertFalse(PetVoiceAudioStore.deleteRecordWithFile(12345L));

        // Three records with creation times 1000, 1001 and 1002.
        List<PetVoiceRecordBean> many = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            PetVoiceRecordBean r = new PetVoiceRecordBean();
            r.setId(i);
            r.setCreatedAtMs(1000 + i);
            many.add(r);
        }
        // A limit of 2 evicts one record, the oldest at 1000, which leaves 1001 at the front.
        assertEquals(1, PetRecordManager.evictOverLimit(many, 2));
        assertEquals(1001, many.get(0).getCreatedAtMs());
    }

    @Test
    public void remindersShowOneAtATimeAndRespectTheStoredCooldown() {
        List<PetReminderType> shown = new ArrayList<>();
        // The controller reports each reminder it shows through this callback, so the list records
        // their order.
        PetReminderController controller = new PetReminderController(shown::add);
        // Hunger 10 and mood 10 are both under 30, and energy 50 is neither low nor full. Two
        // reminders are due, but only the first is shown.
        controller.evaluate(10, 10, 50);
        assertEquals(1, shown.size());
        // Dismissing shows the next queued reminder. The second dismissal empties the queue, and
        // the time each reminder was shown is stored per type.
        controller.onReminderDismissed();
        assertEquals(2, shown.size());
        controller.onReminderDismissed();
        assertTrue(PetReminderCooldownStore.getLastShownAt(PetReminderType.MOOD_LOW) > 0);
        // a new screen within 30 minutes does not repeat them
        List<PetReminderType> again = new ArrayList<>();
        // A new controller reads the stored times from PetReminderCooldownStore, so types still
        // cooling down stay hidden.
        new PetReminderController(again::add).evaluate(10, 10, 50);
        assertTrue(again.isEmpty());
        PetReminderController muted = new PetReminderController(again::add);
        muted.setSuppressed(true);
        // Energy 100 would make ENERGY_FULL due, and it has no stored cooldown. An empty list
        // therefore shows that setSuppressed blocks every reminder.
        muted.evaluate(10, 10, 100);
        assertTrue(again.isEmpty());
    }
}
