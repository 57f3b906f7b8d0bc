package com.mivivel.voice.business.solnevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.R;
import com.mivivel.voice.business.payment.PaymentGeneratingActivity;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import server.ApiServer;
import server.MagicEndpoints;
import voice.generation.VoiceStateCache;

/**
 * J10's input page from its manifest entry, with a voice of the server's list: the text spoken in
 * that voice, and the rules it rests on (VIP gate, empty text, the 300-character limit, a failed
 * generation reaching the failure page).
 */
@RunWith(RobolectricTestRunner.class)
public class MagicVoiceInputTest {

    private ScreenDriver app;

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @Before
    public void signIn() {
        app = new ScreenDriver();
        MagicTestSupport.signIn(app);
    }

    @Test
    public void typedTextIsSpokenInTheVoice() throws Exception {
        MagicTestSupport.makeVip();
        SolneViaInputActivity input = openInput();
        ((EditText) input.findViewById(R.id.et_edit_input)).setText("hi there");
        app.click(input.findViewById(R.id.select_voice_rl));

        assertTrue(app.runUntil(() -> app.find(SolneViaResultActivity.class) != null, 30000));
        String url = VoiceStateCache.getSolneViaInfo().getMvSoundListBean().getSoundUrl();
        assertEquals("hi there", MagicTestSupport.lastJob().getString("soundContext"));
        // 8 characters of 90 ms at 16 kHz, 16-bit, after the 44-byte header
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(44 + 8 * 1440 * 2, in.readAllBytes().length);
        }
    }

    @Test
    public void freeUserIsSentToThePaymentPage() {
        SolneViaInputActivity input = openInput();
        ((EditText) input.findViewById(R.id.et_edit_input)).setText("hello world");
        app.click(input.findViewById(R.id.select_voice_rl));

        assertNotNull(app.find(PaymentGeneratingActivity.class));
        assertNull(app.find(SolneViaGeneratingActivity.class));
        assertTrue(MagicEndpoints.jobs.isEmpty());
    }

    @Test
    public void emptyTextStartsNoGeneration() {
        MagicTestSupport.makeVip();
        SolneViaInputActivity input = openInput();
        app.click(input.findViewById(R.id.select_voice_rl));

        assertEquals(input.getString(R.string.please_enter_text), ShadowToast.getTextOfLatestToast());
        assertNull(app.find(SolneViaGeneratingActivity.class));
        assertTrue(MagicEndpoints.jobs.isEmpty());
    }

    @Test
    public void textOverTheLimitIsCut() {
        SolneViaInputActivity input = openInput();
        EditText edit = input.findViewById(R.id.et_edit_input);
        edit.setText(new String(new char[300]).replace('\0', 'a'));
        edit.setSelection(300);
        edit.append("b");

        assertEquals(300, edit.getText().length());
        assertEquals(input.getString(R.string.input_exceeds), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedGenerationReachesTheFailurePage() {
        MagicTestSupport.makeVip();
        SolneViaInputActivity input = openInput();
        ((EditText) input.findViewById(R.id.et_edit_input)).setText("hello");
        app.click(input.findViewById(R.id.select_voice_rl));
        assertTrue(app.runUntil(() -> !MagicEndpoints.jobs.isEmpty(), 10000));
        // the server's job fails
        MagicTestSupport.lastJob().put("status", 3);

        assertTrue(app.runUntil(() -> app.find(FailureBackwardActivity.class) != null, 30000));
        assertNull(app.find(SolneViaResultActivity.class));
    }

    private SolneViaInputActivity openInput() {
        CelebrityAndCloneBean voice = JSON.parseObject(ApiServer.start().dataObject("magic.json")
                .getJSONArray("celebrityList").getJSONObject(1).toJSONString(), CelebrityAndCloneBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SolneViaInputActivity.class);
        intent.putExtra("celebrity_and_clone_ta_data", voice);
        app.start(intent);
        SolneViaInputActivity input = app.find(SolneViaInputActivity.class);
        assertNotNull(input);
        return input;
    }
}
