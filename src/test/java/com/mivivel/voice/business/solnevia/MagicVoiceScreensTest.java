package com.mivivel.voice.business.solnevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.payment.PaymentGeneratingActivity;
import com.mivivel.voice.business.solnevia.adapter.MyVoiceCollectAdapter;
import com.mivivel.voice.business.solnevia.bean.MyVoiceBean;
import com.mivivel.voice.business.solnevia.utils.SingleSpeechRecognizerWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Collections;

import server.ApiServer;
import voice.generation.VoiceStateCache;

/**
 * The magic-voice screens that no button opens, from their manifest entries: the full-screen
 * voice page lists the server's voices and opens the input page; a saved voice of its my-voice page
 * plays at the first tap, is renamed and deleted; the usage guide ends on the
 * payment page; and the speech demo writes what the microphone hears.
 */
@RunWith(RobolectricTestRunner.class)
public class MagicVoiceScreensTest {

    private AppDriver app;

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @Before
    public void signIn() {
        app = new AppDriver();
        MagicTestSupport.signIn(app);
    }

    @After
    public void clearMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void voicePageListsTheServersVoicesAndOpensTheInputPage() {
        app.start(new Intent(RuntimeEnvironment.getApplication(), SolneViaActivity.class));
        SolneViaActivity page = app.find(SolneViaActivity.class);
        RecyclerView grid = page.findViewById(R.id.magic_voice_rv);
        int voices = ApiServer.start().dataObject("magic.json").getJSONArray("celebrityList").size();
        // the clone tile and every voice of the server
        assertTrue(app.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == voices + 1, 15000));
        assertTrue(app.runUntil(() -> grid.findViewHolderForAdapterPosition(1) != null, 5000));
        app.click(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.regular_layout));
        app.click(page.findViewById(R.id.select_voice_okay_rl));

        assertNotNull(app.find(SolneViaInputActivity.class));
    }

    @Test
    public void aSavedVoicePlaysAtTheFirstTapAndIsRenamedAndDeleted() {
        // a voice the user saved from a result page earlier, a minute long: still playing when the row is looked at
        MyVoiceBean saved = new MyVoiceBean();
        saved.setId(4242);
        saved.setFileName("My party voice");
        saved.setSoundUrl(ApiServer.start().url("/files/tone-330-60000.wav"));
        VoiceStateCache.saveMyVoices(Collections.singletonList(saved));
        SolneViaActivity page = (SolneViaActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), SolneViaActivity.class));
        app.click(page.findViewById(R.id.my_voice));
        MyVoiceCollectActivity mine = app.find(MyVoiceCollectActivity.class);
        RecyclerView list = mine.findViewById(R.id.voice_collect_rv);
        assertTrue(app.runUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5000));
        app.click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ib_play));

        MyVoiceBean row = ((MyVoiceCollectAdapter) list.getAdapter()).getData().get(0);
        assertTrue(app.runUntil(row::isPlaying, 10000));

        // renamed, then deleted: the list shows what is saved, nothing
        app.click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_view));
        EditText name = (EditText) MagicTestSupport.inDialog(R.id.etFileName);
        name.setText("Party");
        app.click(name.getRootView().findViewById(R.id.btnSure));
        app.click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_view));
        app.click(MagicTestSupport.inDialog(R.id.sure_shadow));
        assertTrue(VoiceStateCache.getMyVoices().isEmpty());
        assertEquals(0, ((MyVoiceCollectAdapter) list.getAdapter()).getData().size());
    }

    @Test
    public void usageGuideEndsOnThePaymentPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SolneViaGuideActivity.class);
        intent.putExtra(SolneViaGuideActivity.INTENT_EXTRA_TYPE, SolneViaGuideActivity.TYPE_GUIDE);
        app.start(intent);
        SolneViaGuideActivity guide = app.find(SolneViaGuideActivity.class);
        app.click(guide.findViewById(R.id.guideImageView));

        assertNotNull(app.find(PaymentGeneratingActivity.class));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void speechDemoWritesWhatTheMicrophoneHears() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new SpokenText("hello"));
        app.start(new Intent(RuntimeEnvironment.getApplication(), MainDemoActivity.class));
        MainDemoActivity demo = app.find(MainDemoActivity.class);
        app.click(demo.findViewById(R.id.startButton));
        app.run(1000);

        assertEquals("hello", ((EditText) demo.findViewById(R.id.resultEditText)).getText().toString().trim());
    }

    /** A single recognition still waiting for speech ends when asked to stop, not when it gives up. */
    @Test
    public void singleRecognitionStopsWhenAsked() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new SpokenText(""));
        SingleSpeechRecognizerWrapper recognizer = new SingleSpeechRecognizerWrapper(RuntimeEnvironment.getApplication(), null);
        recognizer.startSingleRecognition();
        assertTrue(app.runUntil(recognizer::isRecognizing, 3000));
        recognizer.stopRecognition();
        assertTrue(app.runUntil(() -> !recognizer.isRecognizing(), 2000));
    }

    /**
     * A microphone that says a text once, then stays quiet: each character a 100 ms tone whose
     * pitch comes from the character (the form the speech stand-ins speak and read), 16 kHz.
     */
    static final class SpokenText implements ShadowAudioRecord.AudioRecordSource {
        private final short[] samples;
        private int pos;

        SpokenText(String text) {
            int tone = 1600;
            int gap = 320;
            samples = new short[text.length() * (tone + gap) + 16000];
            for (int i = 0; i < text.length(); i++) {
                double hz = 200 + (text.charAt(i) - 32) * 40;
                for (int n = 0; n < tone; n++) {
                    samples[i * (tone + gap) + n] = (short) (12000 * Math.sin(2 * Math.PI * hz * n / 16000));
                }
            }
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++) {
                data[offset + i] = pos < samples.length ? samples[pos++] : 0;
            }
            return size;
        }
    }
}
