/*
 * Tests the voice effects studio reached from the tools tab, with a microphone source that feeds a
 * 300 Hz tone at real-time pace. The app records, saves the recording as a WAV, applies preset
 * effects and background sounds, saves a custom effect and shares through ShareVoiceDialog. Most
 * tests go through openAndRecord and then inspect the studio's fields (recordName, mixedFilePath,
 * the effect manager) and the files under the recording and favorites folders. Further tests cover
 * the payment gate for free users, an effect asked for after the recording was deleted, and two
 * direct checks of the recorder and the PCM/WAV conversion utility.
 */
package com.mivivel.voice.business.effects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.Tools.ToolsFragment;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.business.dub.DubTestSupport;
import com.mivivel.voice.business.solnevia.MagicTestSupport;
import com.mivivel.voice.utils.AudioPCMConvertUtils;
import com.mivivel.voice.widget.recode.AudioRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.dialog.ShareVoiceDialog;

/**
 * The voice effects studio from the tools tab: record, apply an effect, save it under a name, share it,
 * save and share it mixed with a background sound; with the VIP gate and an effect asked for after
 * the recording is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceEffectsJobsTest {

    private AppDriver app;

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void startApp() {
        AppDriver.server().reset();
        // Grants both recording and storage permissions after reaching the main screen, before any
        // studio opens.
        app = DubTestSupport.startToMain();
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the microphone: a 300 Hz tone at 16 kHz, delivered at the pace of real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 300 * n / 16000.0));
                }
                try {
                    // Sleeps for as long as the samples would take to arrive: 1600 samples give
                    // 1600 * 1000 / 16000 = 100.
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    @After
    public void closeApp() {
        DubTestSupport.close(app);
    }

    private View effectsEntry() {
        MainActivity main = app.find(MainActivity.class);
        app.click(main.findViewById(R.id.rb_meditation_music));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ToolsFragment && f.getView() != null) {
                // Returns the effects tile from the tools tab's own view; an AssertionError means
                // the tab never built its fragment view.
                return f.getView().findViewById(R.id.home_effects_rl);
            }
        }
        throw new AssertionError("no tools tab");
    }

    /** Opens the studio and records; the recording is done once it is a WAV file. */
    private VoiceEffectsActivity openAndRecord() {
        app.click(effectsEntry());
        VoiceEffectsActivity studio = app.find(VoiceEffectsActivity.class);
        assertNotNull(studio);
        app.click(studio.findViewById(R.id.bcb_effects_record));
        // The app's loop runs for 1000, but the recorder thread reads in real time through the
        // sleeping source, so wall-clock time must also pass.
        app.run(1000);
        try {
            Thread.sleep(400); // the microphone thread records in real time
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        app.click(studio.findViewById(R.id.bcb_effects_record));
        // The second tap stops the recording; recordName is set only once the WAV is written, so
        // it marks the end.
        assertTrue(app.runUntil(() -> studio.recordName != null, 10000));
        return studio;
    }

    private void tapMaleEffect(VoiceEffectsActivity studio, int position) {
        RecyclerView grid = studio.findViewById(R.id.effects_male);
        assertTrue(app.runUntil(() -> grid.findViewHolderForAdapterPosition(position) != null, 5000));
        // The click goes to the holder's itemLayout, the view that handles the tap, not to the row
        // root.
        app.click(((EffectsAdapter.EffectViewHolder) grid.findViewHolderForAdapterPosition(position)).itemLayout);
    }

    @Test
    public void recordsAppliesAnEffectSavesItByNameAndShares() {
        MagicTestSupport.makeVip();
        VoiceEffectsActivity studio = openAndRecord();
        // the default voice the studio names is read from the assets into the cache
        assertTrue(new File(studio.getCacheDir(), studio.defaultFile.getPath()).length() > 0);
        File recording = new File(AudioFileManager.getRecodeFilePathWithExtension(studio.recordName));
        // A file of 44 bytes or less would be a WAV header with no samples.
        assertTrue(recording.length() > 44);

        // "Giant": same tempo, lower pitch
        tapMaleEffect(studio, 1);
        assertTrue(app.runUntil(() -> studio.mixedFilePath != null
                && !studio.mixedFilePath.equals(recording.getAbsolutePath()), 15000));
        assertTrue(new File(studio.mixedFilePath).length() > 44);

        app.click(studio.advancedView.saveButton);
        EditText name = (EditText) MagicTestSupport.inDialog(R.id.et_dialog_save_adjustment_edit);
        name.setText("Deep one");
        app.click(name.getRootView().findViewById(R.id.tv_dialog_save_adjustment_done));

        int presets = studio.manager.maleEffects.size();
        // A saved custom effect is appended after the presets, so its index equals the preset
        // count.
        assertEquals(presets + 1, studio.maleAdapter.getItemCount());
        assertEquals("Deep one", studio.manager.maleEffectList.get(presets).getName());

        // share: the sheet of apps to send the changed voice to
        app.click(studio.shareButton);
        ShareVoiceDialog sheet = (ShareVoiceDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // audioPath is static on the dialog and holds the file that will be shared, which must be
        // the effect output.
        assertEquals(studio.mixedFilePath, ShareVoiceDialog.audioPath);
        assertEquals(2, ((GridView) sheet.pages.get(0)).getAdapter().getCount());
    }

    @Test
    public void anEffectWithABackgroundSoundIsSavedAndSharedMixed() throws Exception {
        MagicTestSupport.makeVip();
        VoiceEffectsActivity studio = openAndRecord();
        tapMaleEffect(studio, 1);
        // Waits for a path containing "_", which this test takes as the effect output and not the
        // plain recording.
        assertTrue(app.runUntil(() -> studio.mixedFilePath != null && studio.mixedFilePath.contains("_"), 15000));
        // the rain (an MP3 the app ships), heard with the effect
        RecyclerView backgrounds = studio.backgroundRecycler;
        assertTrue(app.runUntil(() -> backgrounds.findViewHolderForAdapterPosition(1) != null, 5000));
        app.click(((EffectsAdapter.EffectViewHolder) backgrounds.findViewHolderForAdapterPosition(1)).itemLayout);
        assertTrue(app.runUntil(() -> studio.mixedFilePath != null, 15000));
        String voice = studio.mixedFilePath;

        // save: the app decodes the rain to PCM and mixes it under the voice
        app.click(studio.saveButton);
        File favorites = new File(AudioFileManager.getFavoriteFilePath());
        // Saving runs in the background; the favorites folder is expected to hold exactly one
        // file, the mix.
        assertTrue(app.runUntil(() -> favorites.list().length == 1, 20000));
        byte[] saved = Files.readAllBytes(favorites.listFiles()[0].toPath());
        byte[] alone = Files.readAllBytes(new File(voice).toPath());
        // the voice's length, the background's sound in it
        assertTrue(saved.length > alone.length * 9 / 10);
        // copyOfRange pads with zeros past the voice's length, so this compares equal ranges and
        // shows that the background changed the samples.
        assertFalse(Arrays.equals(Arrays.copyOfRange(alone, 44, saved.length), Arrays.copyOfRange(saved, 44, saved.length)));

        // share sends the same mix
        app.click(studio.shareButton);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareVoiceDialog);
        assertArrayEquals(saved, Files.readAllBytes(new File(ShareVoiceDialog.audioPath).toPath()));
    }

    @Test
    public void theEchoOfTheRecordingIsMadeInTheRecordingFolder() {
        MagicTestSupport.makeVip();
        VoiceEffectsActivity studio = openAndRecord();
        tapMaleEffect(studio, 3);
        assertTrue(app.runUntil(() -> studio.mixedFilePath != null, 15000));
        // The echo is written next to the recording as echo_<recordName>.wav, not under a separate
        // cache name.
        assertEquals(AudioFileManager.getRecodeFilePath("echo_" + studio.recordName + ".wav"), studio.mixedFilePath);
    }

    @Test
    public void effectOnAMissingRecordingIsRefused() {
        MagicTestSupport.makeVip();
        VoiceEffectsActivity studio = openAndRecord();
        // Deleting the WAV after recording leaves recordName set, so the studio must detect the
        // missing file itself.
        new File(AudioFileManager.getRecodeFilePathWithExtension(studio.recordName)).delete();

        tapMaleEffect(studio, 1);

        assertEquals(studio.getString(R.string.file_not_find), MagicTestSupport.toastText());
    }

    @Test
    public void freeUserIsSentToPayment() {
        View entry = effectsEntry();
        // Counts member pages already open from the start, so the check sees exactly one more
        // after the tap.
        long memberPages = app.screens.stream().filter(s -> s.get() instanceof UserSuperMembersActivity).count();
        app.click(entry);
        assertNull(app.find(VoiceEffectsActivity.class));
        assertEquals(memberPages + 1, app.screens.stream().filter(s -> s.get() instanceof UserSuperMembersActivity).count());
    }

    @Test
    public void aRecorderMadeWithItsOwnSettingsStartsRecording() {
        AudioRecorder recorder = new AudioRecorder();
        recorder.createAudio(new File(AppDriver.app().getCacheDir(), "own.pcm").getPath(), MediaRecorder.AudioSource.MIC,
                16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        recorder.startRecord();
        assertEquals(AudioRecorder.Status.STATUS_START, recorder.getStatus());
        // Cancels the recorder so its microphone thread does not keep running into later tests.
        recorder.cancel();
    }

    @Test
    public void aWavFileReadsBackAsItsPcm() throws Exception {
        byte[] pcm = new byte[1000];
        for (int i = 0; i < pcm.length; i++) {
            // The byte cast wraps, so the pattern runs 0 to 127, -128 to -1 and repeats across the
            // 1000 bytes.
            pcm[i] = (byte) i;
        }
        File raw = new File(AppDriver.app().getCacheDir(), "tone.pcm");
        Files.write(raw.toPath(), pcm);
        String wav = new File(AppDriver.app().getCacheDir(), "tone.wav").getPath();
        assertTrue(AudioPCMConvertUtils.converPcmToWav(raw.getPath(), wav, false));
        // Reading the WAV back must strip the header and return exactly the original 1000 bytes.
        assertArrayEquals(pcm, AudioPCMConvertUtils.readWavAsPcmBytes(wav));
    }
}
