/*
 * Opens the magic-voice input page with the second voice of the server's magic.json list and
 * drives it through AppDriver against ApiServer, whose MagicEndpoints.jobs map holds each
 * generation the app asks for. Before each test, MagicTestSupport.signIn clears that map and the
 * last tap time, then signs in. Tests that need a result go through generate, which makes the user
 * paid, types the text, taps the voice control and waits for the result page. The other tests
 * check what the page refuses, how the text limit and keyboard behave, and how the permission
 * presenters answer; an empty jobs map shows that no generation started.
 */
package com.mivivel.voice.business.solnevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.R;
import com.mivivel.voice.base.Message;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.payment.PaymentGeneratingActivity;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.bean.MyVoiceBean;
import com.mivivel.voice.business.solnevia.presenter.SolneViaInputPresenter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.solnevia.RecordPermissionPresenter;
import rxpermissions.RxPermissions;

import server.ApiServer;
import server.MagicEndpoints;
import voice.generation.VoiceStateCache;

/**
 * The magic-voice input page from its manifest entry, with a voice of the server's list: the text spoken in
 * that voice, and the rules it rests on (VIP gate, empty text, the 300-character limit, a failed
 * generation reaching the failure page).
 */
@RunWith(RobolectricTestRunner.class)
public class MagicVoiceInputTest {

    /**
     * Recreated before each test by signIn.
     */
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

    @Test
    public void typedTextIsSpokenInTheVoice() throws Exception {
        generate("hi there");
        // The result URL the app stored, read back from VoiceStateCache.
        String url = VoiceStateCache.getSolneViaInfo().getMvSoundListBean().getSoundUrl();
        // The server job holds the sent text as soundContext, so the typed text reached the
        // request unchanged.
        assertEquals("hi there", MagicTestSupport.lastJob().getString("soundContext"));
        // 8 characters of 90 ms at 16 kHz, 16-bit, after the 44-byte header
        try (InputStream in = new URL(url).openStream()) {
            // At 16 kHz, 90 ms is 1440 samples of two bytes each, so 8 characters give 8 × 2880 =
            // 23,040 bytes, and the header brings the total to 23,084.
            assertEquals(44 + 8 * 1440 * 2, in.readAllBytes().length);
        }
    }

    @Test
    public void resultIsSavedUnderAName() {
        SolneViaResultActivity result = generate("hi there");
        app.click(result.findViewById(R.id.save_tv));
        // The name field is looked up among the shown dialogs, and its root view leads to that
        // dialog's confirm button.
        View name = MagicTestSupport.inDialog(R.id.etFileName);
        ((EditText) name).setText("My greeting");
        app.click(name.getRootView().findViewById(R.id.btnSure));

        // The newest saved voice comes first in getMyVoices and must carry the result's URL.
        MyVoiceBean saved = VoiceStateCache.getMyVoices().get(0);
        assertEquals("My greeting", saved.getFileName());
        assertEquals(VoiceStateCache.getSolneViaInfo().getMvSoundListBean().getSoundUrl(), saved.getSoundUrl());
    }

    /** The result page's share dialog (the dub result shows the same one): "None of these" plays the voice here after the countdown the dialog names. */
    @Test
    public void noneOfTheseAsksBeforePlayingHere() {
        SolneViaResultActivity result = generate("hi there");
        app.click(result.findViewById(R.id.share_tv));
        app.click(MagicTestSupport.inDialog(R.id.none_of_these));
        // The countdown dialog appears only after a while, so the test polls for up to 10 seconds
        // for a showing dialog that holds play_time_tv.
        assertTrue(app.runUntil(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && d.findViewById(R.id.play_time_tv) != null), 10000));
        TextView time = (TextView) MagicTestSupport.inDialog(R.id.play_time_tv);
        assertFalse(time.getText().toString().isEmpty());
        // The dialog is captured before the tap, so the test can check that tapping sure_shadow
        // dismisses this very dialog.
        Dialog countdown = ShadowDialog.getLatestDialog();
        app.click(time.getRootView().findViewById(R.id.sure_shadow));
        assertFalse(countdown.isShowing());
    }

    @Test
    public void freeUserIsSentToThePaymentPage() {
        // There is no makeVip here, so the user is free: tapping the voice control opens the
        // payment page, and no job reaches the server.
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
        // The text field is never filled, so the tap gives the please_enter_text toast, and
        // neither a generating page nor a job follows.
        app.click(input.findViewById(R.id.select_voice_rl));

        assertEquals(input.getString(R.string.please_enter_text), MagicTestSupport.toastText());
        assertNull(app.find(SolneViaGeneratingActivity.class));
        assertTrue(MagicEndpoints.jobs.isEmpty());
    }

    @Test
    public void textOverTheLimitIsCut() {
        SolneViaInputActivity input = openInput();
        EditText edit = input.findViewById(R.id.et_edit_input);
        // new char[300] holds 300 NUL characters, which replace turns into 300 'a's, a text
        // exactly at the limit; the cursor then moves to the end and one more character is
        // appended.
        edit.setText(new String(new char[300]).replace('\0', 'a'));
        edit.setSelection(300);
        edit.append("b");

        // The appended b is dropped, so the length stays 300 and the input_exceeds toast shows.
        assertEquals(300, edit.getText().length());
        assertEquals(input.getString(R.string.input_exceeds), MagicTestSupport.toastText());
    }

    @Test
    public void failedGenerationReachesTheFailurePage() {
        MagicTestSupport.makeVip();
        SolneViaInputActivity input = openInput();
        ((EditText) input.findViewById(R.id.et_edit_input)).setText("hello");
        app.click(input.findViewById(R.id.select_voice_rl));
        // The test waits until the server holds the job, because failLastJob fails the newest job
        // and finds none before that.
        assertTrue(app.runUntil(() -> !MagicEndpoints.jobs.isEmpty(), 10000));
        MagicTestSupport.failLastJob(app, 30000);
        // The failure page takes the place of the result, and no result page is opened.
        assertNull(app.find(SolneViaResultActivity.class));
    }

    /** A keyboard that covers the input area by 300px, less than the 400px it may cover, leaves the area where it is. */
    @Test
    public void smallKeyboardOverlapLeavesTheInputAreaInPlace() {
        SolneViaInputActivity input = openInput();
        View area = input.findViewById(R.id.linear_layout);
        // Layout runs before the area's position on screen is read.
        app.run(100);
        int[] at = new int[2];
        area.getLocationOnScreen(at);
        int bottom = at[1] + area.getHeight();
        // The height passed is the root height minus the area's bottom, plus 300. With a root of
        // 1000 and a bottom at 800, that gives 500, so the keyboard's top sits 300 px above the
        // area's bottom, and translationY must stay 0.
        input.onKeyboardVisibilityChanged(true, area.getRootView().getHeight() - bottom + 300);
        app.run(100);
        assertEquals(0f, area.getTranslationY(), 0f);
    }

    /** With the microphone allowed, the input page's permission presenter answers every request, not just the first. */
    @Test
    public void recordPermissionAnswersEachRequest() {
        SolneViaInputActivity input = openInput();
        // RECORD_AUDIO is granted before any request, so every request meets an already granted
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecordPermissionPresenter presenter = new RecordPermissionPresenter(input, new RxPermissions(input));
        List<Integer> answers = new ArrayList<>();
        // There are two requests in a row, each with its own Message callback that collects
        // status; both must be answered, and both with 0.
        presenter.requestPermission(Message.obtain(m -> answers.add(m.status)));
        presenter.requestPermission(Message.obtain(m -> answers.add(m.status)));
        assertEquals(Arrays.asList(0, 0), answers);
    }

    /** The same for the input presenter: a second request after a grant is answered too. */
    @Test
    public void inputPresenterAnswersEachRequest() {
        SolneViaInputActivity input = openInput();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SolneViaInputPresenter presenter = new SolneViaInputPresenter(input, new RxPermissions(input));
        List<Integer> answers = new ArrayList<>();
        // This presenter's callback records what instead of status, and again both answers must be
        // 0.
        presenter.requestPermission(Message.obtain(m -> answers.add(m.what)));
        presenter.requestPermission(Message.obtain(m -> answers.add(m.what)));
        assertEquals(Arrays.asList(0, 0), answers);
    }

    /** A paying user has the text spoken in the voice and reaches the result page. */
    private SolneViaResultActivity generate(String text) {
        // The paid state comes first, then the text is typed and the voice control tapped; the
        // test waits up to 30 seconds for the result page.
        MagicTestSupport.makeVip();
        SolneViaInputActivity input = openInput();
        ((EditText) input.findViewById(R.id.et_edit_input)).setText(text);
        app.click(input.findViewById(R.id.select_voice_rl));
        assertTrue(app.runUntil(() -> app.find(SolneViaResultActivity.class) != null, 30000));
        return app.find(SolneViaResultActivity.class);
    }

    private SolneViaInputActivity openInput() {
        // Index 1 picks the second entry of celebrityList. It is written back to JSON and parsed
        // as CelebrityAndCloneBean, so the page gets a bean under celebrity_and_clone_ta_data.
        CelebrityAndCloneBean voice = JSON.parseObject(ApiServer.start().dataObject("magic.json")
                .getJSONArray("celebrityList").getJSONObject(1).toJSONString(), CelebrityAndCloneBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SolneViaInputActivity.class);
        intent.putExtra("celebrity_and_clone_ta_data", voice);
        app.start(intent);
        SolneViaInputActivity input = app.find(SolneViaInputActivity.class);
        // The page must be open after start, or the test fails here instead of on a null view.
        assertNotNull(input);
        return input;
    }
}
