/*
 * Drives whole user flows through one AppDriver per test against the local server.
 * MagicTestSupport signs in, grants VIP and exposes the server's last generation job.
 * Text-to-speech plus is started from the tools tab, and the test checks that the job's text and
 * sound reach the result and the cached state. AI text-to-speech is opened directly, has a style
 * tapped and generated, has its waiting screen stopped and restarted mid-job, and has its result
 * saved under a name edited in place. Two guided tours are walked: one ending on the unlock page,
 * and the recording guide dialog's marked tip and skip button.
 */
package com.mivivel.voice.business.aivoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.R;
import com.mivivel.voice.business.Tools.TextToSpeechPlusActivity;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.solnevia.MagicTestSupport;
import com.mivivel.voice.business.solnevia.SolneViaResultActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.RecordGuideDialog;
import app.dialog.SaveEffectNameDialog;

import voice.generation.VoiceStateCache;

/**
 * Text-to-speech plus from the Tools tab (after a failed one a new one can start), AI
 * text-to-speech from its manifest entry, and the guided tours (the AI text-to-speech tour ends on the unlock page; the AI voice changer tour's
 * recording guide).
 */
@RunWith(RobolectricTestRunner.class)
public class AiTextToSpeechTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own driver and
     * no screens carry over between tests.
     */
    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void startServer() {
        // Called once so the server is running before any test's driver or helper talks to it.
        AppDriver.server();
    }

    @Test
    public void textToSpeechPlusSpeaksInTheFirstVoice() {
        // The user reaches the main screen as VIP first, and the helper then walks the tools tab
        // through to the generate tap.
        generateFromToolsTab(MagicTestSupport.toMainAsVip(app), "good day");

        assertTrue(app.runUntil(() -> app.find(SolneViaResultActivity.class) != null, 30000));
        JSONObject job = MagicTestSupport.lastJob();
        assertEquals("good day", job.getString("soundContext"));
        // The job's soundUrl on the server must equal the one stored in VoiceStateCache, which
        // shows the server's answer reached the app's cached state.
        assertEquals(job.getString("soundUrl"), VoiceStateCache.getTextSpeechInfo().getMvSoundListBean().getSoundUrl());
    }

    @Test
    public void afterAFailedTextToSpeechPlusANewOneCanStart() {
        MainActivity main = MagicTestSupport.toMainAsVip(app);
        generateFromToolsTab(main, "good day");
        assertTrue(app.runUntil(() -> MagicTestSupport.lastJob() != null, 10000));
        // MagicTestSupport fails the job within 30000 ms and returns the screen that appears. That
        // screen's backward button must lead back to the main screen within 5000 ms.
        app.click(MagicTestSupport.failLastJob(app, 30000).findViewById(R.id.backward_tv));
        assertTrue(app.runUntil(() -> app.top() == main, 5000));
        // the text-to-speech page opens for a new text, not the failure page again
        app.click(main.findViewById(R.id.text_to_speech_plus_gf));
        // The message String.valueOf(app.top()) names whichever screen opened instead, so a
        // failure shows where the tap led.
        assertTrue(String.valueOf(app.top()), app.top() instanceof TextToSpeechPlusActivity);
    }

    /** Tools tab: text-to-speech plus, the text typed and generated in the first voice. */
    private void generateFromToolsTab(MainActivity main, String text) {
        app.click(main.findViewById(R.id.rb_meditation_music));
        app.click(main.findViewById(R.id.text_to_speech_plus_gf));
        TextToSpeechPlusActivity tts = app.find(TextToSpeechPlusActivity.class);
        RecyclerView voices = tts.findViewById(R.id.timbre_rv);
        // The voice list fills from the server. Text is typed only once at least one voice exists,
        // so generating has a first voice to use.
        assertTrue(app.runUntil(() -> voices.getAdapter().getItemCount() > 0, 10000));
        ((EditText) tts.findViewById(R.id.et_edit)).setText(text);
        app.click(tts.findViewById(R.id.generate_ll));
    }

    @Test
    public void aiTextToSpeechReadsTheTextInTheTappedStyle() {
        MagicTestSupport.signIn(app);
        MagicTestSupport.makeVip();
        AiTextToSpeechActivity tts = (AiTextToSpeechActivity) app.start(AiTextToSpeechActivity.class);
        RecyclerView styles = tts.findViewById(R.id.select_gender_sex_rv);
        RecyclerView languages = tts.findViewById(R.id.language_rl);
        // Both lists fill from the server and must have items before any row is looked up or
        // tapped.
        assertTrue(app.runUntil(() -> styles.getAdapter().getItemCount() > 0 && languages.getAdapter().getItemCount() > 0, 10000));
        // once the languages' server images have loaded, the second style is picked by tapping it
        assertTrue(app.runUntil(() -> languages.findViewHolderForAdapterPosition(0) != null && ((android.widget.ImageView) languages
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_img_url_iv)).getDrawable() != null, 10000));
        app.run(500);
        // The 500 ms run lets the list settle before the second style's holder is looked up. The
        // tap then goes to that holder's item_rl child, not to the row view itself.
        assertTrue(app.runUntil(() -> styles.findViewHolderForAdapterPosition(1) != null, 5000));
        app.click(styles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_rl));
        ((EditText) tts.findViewById(R.id.et_edit)).setText("good day");
        app.click(tts.findViewById(R.id.generate_ll));

        assertTrue(app.runUntil(() -> app.find(AiTextToSpeechResultActivity.class) != null, 30000));
        // The job must end with status 1. The result screen must also receive the style "giant",
        // which shows the tapped second style went along, not the first.
        assertEquals(1, MagicTestSupport.lastJob().getIntValue("status"));
        assertEquals("giant", ((com.mivivel.voice.net.bean.SoundStyleBean) app.find(AiTextToSpeechResultActivity.class).getIntent()
                .getSerializableExtra(AiTextToSpeechResultActivity.AITEXTTOSPEECH_RESULT_AISELECTVOICEBEAN)).getStyle());
    }

    @Test
    public void aiTextToSpeechFinishesAfterTheUserLeftTheWaitingScreenAWhile() {
        MagicTestSupport.signIn(app);
        MagicTestSupport.makeVip();
        AiTextToSpeechActivity tts = (AiTextToSpeechActivity) app.start(AiTextToSpeechActivity.class);
        RecyclerView styles = tts.findViewById(R.id.select_gender_sex_rv);
        RecyclerView languages = tts.findViewById(R.id.language_rl);
        assertTrue(app.runUntil(() -> styles.getAdapter().getItemCount() > 0 && languages.getAdapter().getItemCount() > 0, 10000));
        ((EditText) tts.findViewById(R.id.et_edit)).setText("good day");
        app.click(tts.findViewById(R.id.generate_ll));
        // the server has answered "still working" once; then the user goes home and comes back
        assertTrue(app.runUntil(() -> MagicTestSupport.lastJob() != null && MagicTestSupport.lastJob().getIntValue("looks") > 0, 20000));
        app.run(500);
        // The waiting screen's controller is taken from app.screens so its lifecycle can be driven
        // directly. findFirst().get() throws, failing the test, if no waiting screen was ever
        // opened.
        ActivityController<?> waiting = app.screens.stream().filter(c -> c.get() instanceof AiTextToSpeechGenerationActivity).findFirst().get();
        waiting.pause().stop();
        app.run(1000);
        waiting.restart().resume();

        assertTrue(app.runUntil(() -> app.find(AiTextToSpeechResultActivity.class) != null, 30000));
    }

    @Test
    public void theResultIsSavedUnderANameWhosePartWasReplacedByASpace() {
        MagicTestSupport.signIn(app);
        MagicTestSupport.makeVip();
        AiTextToSpeechActivity tts = (AiTextToSpeechActivity) app.start(AiTextToSpeechActivity.class);
        assertTrue(app.runUntil(() -> ((RecyclerView) tts.findViewById(R.id.select_gender_sex_rv)).getAdapter().getItemCount() > 0, 10000));
        ((EditText) tts.findViewById(R.id.et_edit)).setText("good day");
        app.click(tts.findViewById(R.id.generate_ll));
        assertTrue(app.runUntil(() -> app.find(AiTextToSpeechResultActivity.class) != null, 30000));
        app.click(app.find(AiTextToSpeechResultActivity.class).findViewById(R.id.save_rb));
        // ShadowDialog.getLatestDialog returns the most recently shown dialog, so the test waits
        // until that dialog is the name dialog and then works on it directly.
        assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog() instanceof SaveEffectNameDialog, 10000));
        Dialog save = ShadowDialog.getLatestDialog();
        EditText name = save.findViewById(R.id.et_name);
        name.setText("myvoice");
        // the user selects "voice" and types a space over it
        name.getText().replace(2, 7, " ");
        // Replacing indices 2 to 7 of "myvoice" with one space would give "my ", yet the field
        // reads "my", so the field's own input handling drops the space. Saving under that name
        // must still close the dialog.
        assertEquals("my", name.getText().toString());
        app.click(save.findViewById(R.id.tv_yes));
        assertFalse(save.isShowing());
    }

    @Test
    public void textToSpeechTourEndsOnTheUnlockPage() {
        MagicTestSupport.signIn(app);
        AiTextToSpeechGuideActivity guide = (AiTextToSpeechGuideActivity) app.start(AiTextToSpeechGuideActivity.class);
        // only the first step shows; the play button waits for the last
        assertEquals(View.GONE, guide.findViewById(R.id.guide2_ll).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.guide3_ll).getVisibility());
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.guide3_tv).getVisibility());
        // each step's text is typed out before its tap counts
        assertTrue(app.runUntil(() -> guide.findViewById(R.id.guide1_tv).getVisibility() == View.VISIBLE, 10000));
        // Steps 1 and 2 are tapped through their whole layouts. Step 3 is tapped only through the
        // play button, which appears along with its text.
        app.click(guide.findViewById(R.id.guide1_ll));
        assertTrue(app.runUntil(() -> guide.findViewById(R.id.guide2_tv).getVisibility() == View.VISIBLE, 10000));
        app.click(guide.findViewById(R.id.guide2_ll));
        assertTrue(app.runUntil(() -> guide.findViewById(R.id.guide3_tv).getVisibility() == View.VISIBLE, 10000));
        app.click(guide.findViewById(R.id.click_play_iv));

        assertTrue(app.runUntil(() -> app.find(UnlockAllFeaturesActivity.class) != null, 10000));
        // app.find still returns the guide after the unlock page opens, so reaching that page did
        // not remove the guide from the driver's screens.
        assertNotNull(app.find(AiTextToSpeechGuideActivity.class));
    }

    @Test
    public void theRecordingGuideShowsItsTipWithTheAdviceMarked() {
        MagicTestSupport.signIn(app);
        AiVoiceChangerPlusGuideActivity guide = (AiVoiceChangerPlusGuideActivity) app.start(AiVoiceChangerPlusGuideActivity.class);
        // A one-element array lets the anonymous listener record the skip, because a captured
        // local variable must be effectively final.
        boolean[] skipped = {false};
        RecordGuideDialog dialog = new RecordGuideDialog(guide, new RecordGuideDialog.RecordGuideListener() {
            @Override
            public void onSkip() {
                skipped[0] = true;
            }

            @Override
            public void onRetry() {
            }
        });
        dialog.show();
        assertTrue(dialog.isShowing());
        // The cast to Spanned succeeds only if the tip text was set with styling attached.
        Spanned tip = (Spanned) ((TextView) dialog.findViewById(R.id.et_name)).getText();
        // the marked advice is whole words: it starts after a space and ends before one
        assertEquals(1, tip.getSpans(35, 62, ForegroundColorSpan.class).length);
        assertEquals(' ', tip.charAt(34));
        assertEquals(' ', tip.charAt(62));
        app.click(dialog.findViewById(R.id.skip_tv));
        assertTrue(skipped[0]);
        assertFalse(dialog.isShowing());
    }
}
