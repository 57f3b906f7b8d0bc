package com.mivivel.voice.business.synthesize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.effects.EffectsAdapter;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.dub.DubTestSupport;
import com.mivivel.voice.business.solnevia.MagicTestSupport;
import com.mivivel.voice.business.synthesize.seteffect.SynthesizeEffectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * J75 (synthesize text, then give it a voice effect; each effect's speaker its own voice) from the
 * screen's manifest entry, with the empty-text rule and the gate for a free user.
 */
@RunWith(RobolectricTestRunner.class)
public class SynthesizeJobsTest {

    private AppDriver app;

    @BeforeClass
    public static void startServer() {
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
        SynthesizeActivity screen = (SynthesizeActivity) app.start(new Intent(AppDriver.app(), SynthesizeActivity.class));
        ((EditText) screen.findViewById(R.id.et_edit)).setText(text);
        app.click(screen.findViewById(R.id.rcb_synthesize));
        return screen;
    }

    @Test
    public void synthesizesTheTextInAnEffectVoice() throws Exception {
        MagicTestSupport.makeVip();
        openWith("hello there");
        SynthesizeEffectActivity effects = app.find(SynthesizeEffectActivity.class);
        assertNotNull(effects);
        assertEquals("hello there", effects.getIntent().getStringExtra("syn"));

        RecyclerView list = effects.findViewById(R.id.rv_synthesize);
        assertTrue(app.runUntil(() -> list.findViewHolderForAdapterPosition(1) != null, 5000));
        app.click(((EffectsAdapter.EffectViewHolder) list.findViewHolderForAdapterPosition(1)).itemLayout);

        File dir = new File(AudioFileManager.getRecodeDir());
        assertTrue(app.runUntil(() -> {
            File[] wavs = dir.listFiles((d, name) -> name.endsWith(".wav"));
            return wavs != null && wavs.length > 0 && wavs[0].length() > 44;
        }, 15000));

        // a second effect is another speaker: the same text in another voice
        int made = dir.list().length;
        app.click(((EffectsAdapter.EffectViewHolder) list.findViewHolderForAdapterPosition(2)).itemLayout);
        assertTrue(app.runUntil(() -> dir.list().length > made, 15000));
        app.run(500);
        File[] wavs = dir.listFiles((d, name) -> name.endsWith(".wav"));
        for (int i = 0; i < wavs.length; i++) {
            for (int j = i + 1; j < wavs.length; j++) {
                assertFalse(Arrays.equals(Files.readAllBytes(wavs[i].toPath()), Files.readAllBytes(wavs[j].toPath())));
            }
        }
    }

    @Test
    public void emptyTextIsRefused() {
        MagicTestSupport.makeVip();
        SynthesizeActivity screen = openWith("");
        assertEquals(screen.getString(R.string.synthesize_input_empty), MagicTestSupport.toastText());
        assertNull(app.find(SynthesizeEffectActivity.class));
    }

    @Test
    public void freeUserMeetsTheAdGateFirst() {
        openWith("hello there");
        assertNull(app.find(SynthesizeEffectActivity.class));
    }
}
