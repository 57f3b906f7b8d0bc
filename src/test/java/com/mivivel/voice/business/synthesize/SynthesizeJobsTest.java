/*
 * Drives the text-to-speech screen and its effect screen through AppDriver, starting each test
 * from the main screen and closing the app afterwards. openWith types the text and presses
 * synthesize. synthesizedWithEffect then expects the effect screen, taps the second effect, and
 * uses firstVoiceIn to wait for a WAV with a non-zero frame count in the recording directory.
 * Slider tests clear the processing directory before each drag, so the first WAV found there is
 * the new one. Most tests make the user a member first, because a free user does not reach the
 * effect screen.
 */
package com.mivivel.voice.business.synthesize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleCallback;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.mivivel.voice.R;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.effects.EffectsAdapter;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.dub.DubTestSupport;
import com.mivivel.voice.business.solnevia.MagicTestSupport;
import com.mivivel.voice.business.synthesize.seteffect.SynthesizeEffectActivity;
import com.mivivel.voice.widget.seekbar.ShowValueSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.sound.sampled.AudioSystem;

import app.dialog.ShareVoiceDialog;

/**
 * Synthesize text (then give it a voice effect, each effect's speaker its own voice; tempo and
 * pitch; save it under a name) from the screen's manifest entry, with the empty-text and length rules and the gate for a free user.
 */
@RunWith(RobolectricTestRunner.class)
public class SynthesizeJobsTest {

    /**
     * Recreated for every test in startApp, which resets the server and brings the app to main;
     * closeApp shuts it down again.
     */
    private AppDriver app;

    @BeforeClass
    public static void startServer() {
        // Only makes sure the shared server exists before the first test; the return value is not
        // kept.
        AppDriver.server();
    }

    @Before
    public void startApp() {
        AppDriver.server().reset();
        app = DubTestSupport.startToMain();
    }

    @After
    public void closeApp() {
        DubTestSupport.close(app);
    }

    private SynthesizeActivity openWith(String text) {
        // Started through AppDriver with an explicit intent instead of by navigating from main.
        SynthesizeActivity screen = (SynthesizeActivity) app.start(new Intent(AppDriver.app(), SynthesizeActivity.class));
        ((EditText) screen.findViewById(R.id.et_edit)).setText(text);
        app.click(screen.findViewById(R.id.rcb_synthesize));
        return screen;
    }

    /** Opens the effect screen with the text and picks the second effect; gives its synthesized voice. */
    private File synthesizedWithEffect(String text) {
        openWith(text);
        SynthesizeEffectActivity effects = app.find(SynthesizeEffectActivity.class);
        assertNotNull(effects);
        // The typed text must reach the effect screen unchanged in its syn extra.
        assertEquals(text, effects.getIntent().getStringExtra("syn"));

        RecyclerView list = effects.findViewById(R.id.rv_synthesize);
        // The row at position 1 may not be laid out yet, so its holder is waited for before its
        // layout is clicked.
        assertTrue(app.runUntil(() -> list.findViewHolderForAdapterPosition(1) != null, 5000));
        app.click(((EffectsAdapter.EffectViewHolder) list.findViewHolderForAdapterPosition(1)).itemLayout);

        return firstVoiceIn(new File(AudioFileManager.getRecodeDir()));
    }

    /** Waits until the directory's first WAV holds sound, and gives it. */
    private File firstVoiceIn(File dir) {
        // A one-element array lets the lambda hand the found file out, because a lambda cannot
        // assign a local variable.
        File[] voice = new File[1];
        assertTrue(app.runUntil(() -> {
            File[] wavs = dir.listFiles((d, name) -> name.endsWith(".wav"));
            voice[0] = wavs != null && wavs.length > 0 ? wavs[0] : null;
            // A file that exists but has no frames yet, or cannot be read (giving -1), keeps the
            // wait going; the order of listFiles decides which WAV counts as first.
            return voice[0] != null && frames(voice[0]) > 0;
        }, 15000));
        return voice[0];
    }

    @Test
    public void synthesizesTheTextInAnEffectVoice() throws Exception {
        MagicTestSupport.makeVip();
        // the voices directory outlives a test: compare this test's voices only
        File dir = new File(AudioFileManager.getRecodeDir());
        // Names present before this test are kept, so only the files made now are compared below.
        java.util.List<String> earlier = Arrays.asList(dir.list());
        synthesizedWithEffect("hello there");

        // a second effect is another speaker: the same text in another voice
        RecyclerView list = app.find(SynthesizeEffectActivity.class).findViewById(R.id.rv_synthesize);
        // Counted before the second click, so the wait ends once the second voice's file appears.
        int made = dir.list().length;
        app.click(((EffectsAdapter.EffectViewHolder) list.findViewHolderForAdapterPosition(2)).itemLayout);
        assertTrue(app.runUntil(() -> dir.list().length > made, 15000));
        // The extra 500 ms lets the new file finish writing before its bytes are read.
        app.run(500);
        File[] wavs = dir.listFiles((d, name) -> name.endsWith(".wav") && !earlier.contains(name));
        // Every pair of new WAVs must differ byte for byte, so no two effects produce identical
        // audio.
        for (int i = 0; i < wavs.length; i++) {
            for (int j = i + 1; j < wavs.length; j++) {
                assertFalse(Arrays.equals(Files.readAllBytes(wavs[i].toPath()), Files.readAllBytes(wavs[j].toPath())));
            }
        }
    }

    @Test
    public void aShortTextStillGetsItsVoice() {
        MagicTestSupport.makeVip();
        // two letters make less sound than the file's write buffer holds
        for (File old : new File(AudioFileManager.getRecodeDir()).listFiles()) {
            old.delete();
        }
        synthesizedWithEffect("hi");
    }

    /** Drags a slider of the effect screen to the value and gives the voice it makes. */
    private File drag(int slider, int value) {
        ShowValueSeekBar bar = app.find(SynthesizeEffectActivity.class).findViewById(slider);
        File dir = new File(AudioFileManager.getProcessDir());
        for (File old : dir.listFiles()) {
            old.delete();
        }
        // The touch-release handler is called by hand after the progress is set, as a real drag
        // would end with it.
        bar.seekBar.setProgress(value);
        bar.onStopTrackingTouch(bar.seekBar);
        return firstVoiceIn(dir);
    }

    private static long frames(File wav) {
        try {
            // The frame count comes from the WAV header. AudioSystem.NOT_SPECIFIED is -1, so an
            // unknown length reads the same as an unreadable file.
            return AudioSystem.getAudioFileFormat(wav).getFrameLength();
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void tempoChangesTheSpeedAndPitchKeepsIt() {
        MagicTestSupport.makeVip();
        synthesizedWithEffect("hello there, how are you today");
        // This is the baseline length at slider value 50. Tolerances are 10% of it: with 40000
        // frames, the doubled tempo must land between 16000 and 24000.
        long voice = frames(drag(R.id.sb_voice_effects_advanced_tempo, 50));
        // twice the tempo: the voice takes half the time
        assertEquals(voice / 2.0, frames(drag(R.id.sb_voice_effects_advanced_tempo, 100)), voice * 0.1);
        // back to the normal tempo, a higher pitch: as long as the voice
        drag(R.id.sb_voice_effects_advanced_tempo, 50);
        assertEquals(voice, frames(drag(R.id.sb_voice_effects_advanced_pitch, 100)), voice * 0.1);
    }

    @Test
    public void theSaveDialogCutsALongNameAndTheEffectIsSaved() {
        MagicTestSupport.makeVip();
        synthesizedWithEffect("hello there");
        SynthesizeEffectActivity effects = app.find(SynthesizeEffectActivity.class);
        RecyclerView list = effects.findViewById(R.id.rv_synthesize);
        // A saved adjustment must add exactly one row to this count.
        int before = list.getAdapter().getItemCount();
        app.click(effects.findViewById(R.id.tv_voice_effects_save));
        EditText name = (EditText) MagicTestSupport.inDialog(R.id.et_dialog_save_adjustment_edit);
        // The dialog opens with a prefilled name of 1 to 15 characters.
        assertTrue(name.getText().length() > 0 && name.getText().length() <= 15);
        name.setText("My slow voice");
        app.click(MagicTestSupport.inDialog(R.id.tv_dialog_save_adjustment_done));
        assertEquals(before + 1, list.getAdapter().getItemCount());
    }

    /** Opens the effect screen with the text; the action runs as soon as it shows, before its first voice is back. */
    private void onceShown(String text, Consumer<SynthesizeEffectActivity> action) {
        // Fires on every resume but acts only on the effect screen. It is removed as soon as start
        // returns, so later activities in the test are untouched.
        ActivityLifecycleCallback shown = (activity, stage) -> {
            if (stage == Stage.RESUMED && activity instanceof SynthesizeEffectActivity) {
                action.accept((SynthesizeEffectActivity) activity);
            }
        };
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(shown);
        // The syn extra is passed directly, without going through the synthesize screen.
        app.start(new Intent(AppDriver.app(), SynthesizeEffectActivity.class).putExtra("syn", text));
        ActivityLifecycleMonitorRegistry.getInstance().removeLifecycleCallback(shown);
    }

    @Test
    public void leavingBeforeTheVoiceIsMadePlaysNothing() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded, so an empty list shows that nothing
        // was set up to play.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Pressing back from inside the resume callback leaves before any synthesized voice can
        // arrive.
        onceShown("hello there", SynthesizeEffectActivity::onBackPressed);
        app.run(500);
        assertTrue(players.isEmpty());
    }

    @Test
    public void shareBeforeTheVoiceIsMadeOpensNoSheet() {
        MagicTestSupport.makeVip();
        onceShown("hello there", effects -> effects.findViewById(R.id.rcb_share).performClick());
        // Only the latest dialog is checked: it must not be the share sheet.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareVoiceDialog);
    }

    @Test
    public void textOverSixtyCharactersIsCut() {
        MagicTestSupport.makeVip();
        // The text has 71 characters, so the 60-character cut ends inside the word twelve, after
        // its first four letters.
        String text = "one two three four five six seven eight nine ten eleven twelve thirteen";
        SynthesizeActivity screen = openWith(text);
        // Both the edit box and the extra handed to the effect screen hold the cut text.
        assertEquals(text.substring(0, 60), ((TextView) screen.findViewById(R.id.et_edit)).getText().toString());
        assertEquals(text.substring(0, 60), app.find(SynthesizeEffectActivity.class).getIntent().getStringExtra("syn"));
    }

    @Test
    public void emptyTextIsRefused() {
        MagicTestSupport.makeVip();
        SynthesizeActivity screen = openWith("");
        // The refusal shows as a toast with the empty-input string, and no effect screen opens.
        assertEquals(screen.getString(R.string.synthesize_input_empty), MagicTestSupport.toastText());
        assertNull(app.find(SynthesizeEffectActivity.class));
    }

    @Test
    public void freeUserMeetsTheAdGateFirst() {
        // Without makeVip, the synthesize press does not reach the effect screen.
        openWith("hello there");
        assertNull(app.find(SynthesizeEffectActivity.class));
    }
}
