/*
 * Runs the dub features end to end against the mock server, each test starting from a reset server
 * and the main screen and closing every screen afterwards so no activity keeps receiving app
 * events into the next test. Helpers open the dub tab, open the editor with its single seeded
 * line, type into that line and tap buttons guarded by the double-tap check. The tests cover
 * generation through to a merged WAV and saving it, recovery after a failed job, the payment gate
 * and an empty script, templates, draft saving with renaming, reuse and deletion, the unsaved-edit
 * prompt, the tutorial link, and the editor demo screens. Test order does not matter, because the
 * server state and the screens are reset around every test.
 */
package com.mivivel.voice.business.dub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.dub.bean.DubDraftBean;
import com.mivivel.voice.business.dub.bean.DubResultBean;
import com.mivivel.voice.business.dub.fragment.DubFragment;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.mine.MineProtocalActivity;
import com.mivivel.voice.business.payment.PaymentGeneratingActivity;
import com.mivivel.voice.business.solnevia.MagicTestSupport;
import com.mivivel.voice.utils.ClickUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import app.dub2.DubDraftManager;
import app.dub2.DubResultCache;
import server.MagicEndpoints;

/**
 * The dub jobs from the app's start: create a dub (script, voice, generate, wait, result),
 * save the result (or, after a failed dub, start a new one), a template story, drafts, the how-to page, the editor demo
 * screens (by their manifest entries); and their rules: the VIP gate, an empty script and a draft
 * name already taken.
 */
@RunWith(RobolectricTestRunner.class)
public class DubJobsTest {

    private AppDriver app;

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void startApp() {
        // Clears the jobs and state kept by the shared server, so each test starts with
        // MagicEndpoints.jobs empty and sees only its own jobs.
        AppDriver.server().reset();
        app = DubTestSupport.startToMain();
    }

    @After
    public void closeApp() {
        DubTestSupport.close(app);
    }

    @Test
    public void createsDubFromScriptAndSavesIt() {
        MagicTestSupport.makeVip();
        CreateDubEditActivity editor = openEditor();
        // The seeded line starts with the narrator style; the voice picker below must replace it.
        assertEquals("celeb_narrator", editor.detailList.get(0).getStyle());
        // pick the line's voice: the second celebrity
        RecyclerView rows = editor.findViewById(R.id.rv_dub_edit);
        tapAfterPause(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select_avatar_view));
        SelectDubVoiceActivity voices = app.find(SelectDubVoiceActivity.class);
        assertNotNull(voices);
        RecyclerView grid = voices.findViewById(R.id.magic_voice_rv);
        // Position 2 is used because, per the comment above, it holds the second celebrity; the
        // grid is filled asynchronously, so the test waits up to 15000 for that holder to be
        // bound.
        assertTrue(app.runUntil(() -> grid.findViewHolderForAdapterPosition(2) != null, 15000));
        app.click(grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.regular_layout));
        app.click(voices.findViewById(R.id.sure_iv));
        assertEquals("celeb_popstar", editor.detailList.get(0).getStyle());

        typeLine(editor, "hello");
        tapAfterPause(editor.findViewById(R.id.btn_generate));

        assertTrue(app.runUntil(() -> app.find(DubResultActivity.class) != null, 60000));
        // The server saw the typed script text as soundContext, which shows the line content
        // travelled into the job.
        assertEquals("hello", MagicTestSupport.lastJob().getString("soundContext"));
        DubResultBean result = DubResultCache.getResult();
        assertEquals(1, result.getState());
        File merged = new File(result.getFinalOutputPath());
        // one line of 5 characters, 90 ms each at 16 kHz 16-bit, joined into one WAV
        assertEquals(44 + 5 * 1440 * 2, merged.length());

        // save the result under a name
        DubResultActivity resultScreen = app.find(DubResultActivity.class);
        app.click(resultScreen.findViewById(R.id.save_tv));
        // The file-name field is looked up in the shown dialog, and its root view is then used to
        // find that same dialog's confirm button.
        View dialogInput = MagicTestSupport.inDialog(R.id.etFileName);
        ((EditText) dialogInput).setText("my dub");
        app.click(dialogInput.getRootView().findViewById(R.id.btnSure));
        assertEquals(resultScreen.getString(R.string.the_voice_has_saved), MagicTestSupport.toastText());
    }

    @Test
    public void afterAFailedDubTheTabOffersANewOne() {
        MagicTestSupport.makeVip();
        CreateDubEditActivity editor = openEditor();
        typeLine(editor, "hello");
        tapAfterPause(editor.findViewById(R.id.btn_generate));
        assertTrue(app.runUntil(() -> MagicTestSupport.lastJob() != null, 10000));
        // failLastJob fails the pending job and returns the screen that shows the failure; its
        // back button leads back to the main screen.
        app.click(MagicTestSupport.failLastJob(app, 60000).findViewById(R.id.backward_tv));
        MainActivity main = app.find(MainActivity.class);
        // Waits until the main screen is on top again before touching the tab, so the tab reflects
        // the state after the failure.
        assertTrue(app.runUntil(() -> app.top() == main, 5000));
        // the tab offers a new dub, not the failed job's bar
        DubFragment dub = openDubTab();
        assertEquals(View.GONE, dub.getView().findViewById(R.id.dub_wait_result_rl).getVisibility());
        tapAfterPause(dub.getView().findViewById(R.id.create_dub_rl));
        assertNotNull(app.find(CreateDubEditActivity.class));
    }

    @Test
    public void freeUserIsSentToPaymentAtGenerate() {
        CreateDubEditActivity editor = openEditor();
        typeLine(editor, "hello");
        tapAfterPause(editor.findViewById(R.id.btn_generate));

        // A free user lands on the payment screen instead of the generating screen, and no job
        // reaches the server.
        assertNotNull(app.find(PaymentGeneratingActivity.class));
        assertNull(app.find(DubGeneratingActivity.class));
        assertTrue(MagicEndpoints.jobs.isEmpty());
    }

    @Test
    public void emptyScriptIsRefused() {
        MagicTestSupport.makeVip();
        CreateDubEditActivity editor = openEditor();
        // Generating with the seeded empty line must be refused with a toast, and neither a screen
        // nor a job may result.
        tapAfterPause(editor.findViewById(R.id.btn_generate));

        assertEquals(editor.getString(R.string.Dialog_field_cannot), MagicTestSupport.toastText());
        assertNull(app.find(DubGeneratingActivity.class));
        assertTrue(MagicEndpoints.jobs.isEmpty());
    }

    @Test
    public void templateStoryFillsTheEditor() {
        DubFragment dub = openDubTab();
        RecyclerView templates = dub.getView().findViewById(R.id.templates_dub_rv);
        // The mock server serves three templates; the test also waits for row 0 to be bound,
        // because it is clicked next.
        assertTrue(app.runUntil(() -> templates.getAdapter() != null && templates.getAdapter().getItemCount() == 3
                && templates.findViewHolderForAdapterPosition(0) != null, 15000));
        app.click(templates.findViewHolderForAdapterPosition(0).itemView);
        BedtimeStoriesActivity stories = app.find(BedtimeStoriesActivity.class);
        assertNotNull(stories);
        RecyclerView lines = stories.findViewById(R.id.template_stories_rv);
        assertTrue(app.runUntil(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 3, 15000));

        app.click(stories.findViewById(R.id.start_with_template));
        CreateDubEditActivity editor = app.find(CreateDubEditActivity.class);
        assertNotNull(editor);
        assertTrue(app.runUntil(() -> editor.detailList.size() == 3, 15000));
        assertEquals("Once upon a time there were three little pigs.", editor.detailList.get(0).getContent());
        assertEquals("celeb_popstar", editor.detailList.get(1).getStyle());
    }

    @Test
    public void savesRenamesAndReusesDrafts() {
        CreateDubEditActivity editor = openEditor();
        typeLine(editor, "a draft line");
        app.click(editor.findViewById(R.id.btn_save));
        SaveTheDraftActivity save = app.find(SaveTheDraftActivity.class);
        assertNotNull(save);
        ((EditText) save.findViewById(R.id.etFileName)).setText("Story one");
        app.click(save.findViewById(R.id.btnSure));
        // Gives the app time to write the draft before the manager is read.
        app.run(200);

        List<DubDraftBean> drafts = DubDraftManager.getInstance().getDrafts();
        assertEquals(1, drafts.size());
        assertEquals("Story one", drafts.get(0).getDraftName());
        assertEquals("a draft line", drafts.get(0).getDetailList().get(0).getContent());

        // the same name again is refused and nothing more is stored
        app.click(editor.findViewById(R.id.btn_save));
        SaveTheDraftActivity again = app.find(SaveTheDraftActivity.class);
        ((EditText) again.findViewById(R.id.etFileName)).setText("Story one");
        app.click(again.findViewById(R.id.btnSure));
        assertEquals(again.getString(R.string.name_repeated), MagicTestSupport.toastText());
        assertEquals(1, DubDraftManager.getInstance().getDrafts().size());
        // Closes the second save screen so the editor is on top again; the new text then lets
        // fill_view prove that the stored draft replaces it.
        app.back();
        typeLine(editor, "changed");

        // the draft box renames it and reopens it in the editor
        RecyclerView list = openDraftBox(editor);
        app.click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_view));
        EditText rename = (EditText) MagicTestSupport.inDialog(R.id.etFileName);
        rename.setText("Story two");
        app.click(rename.getRootView().findViewById(R.id.btnSure));
        assertEquals("Story two", DubDraftManager.getInstance().getDrafts().get(0).getDraftName());
        // Renaming rebinds the list, so the test waits for row 0 to exist again before using its
        // fill button.
        assertTrue(app.runUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5000));
        app.click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fill_view));
        // Filling from the draft restores the saved text and discards the unsaved "changed" text.
        assertEquals("a draft line", editor.detailList.get(0).getContent());

        // and deletes it
        RecyclerView box = openDraftBox(editor);
        app.click(box.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_view));
        // Deletion only happens after the confirm button in the latest dialog is tapped.
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.sure_shadow));
        assertTrue(DubDraftManager.getInstance().getDrafts().isEmpty());
    }

    @Test
    public void editsAfterASavedDraftAskToSaveAgain() {
        CreateDubEditActivity editor = openEditor();
        RecyclerView rows = editor.findViewById(R.id.rv_dub_edit);
        // Gives the line focus before typing, as a user would, so the editor tracks edits on this
        // line after the draft is saved.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.et_dub_content).requestFocus();
        typeLine(editor, "a draft line");
        app.click(editor.findViewById(R.id.btn_save));
        SaveTheDraftActivity save = app.find(SaveTheDraftActivity.class);
        ((EditText) save.findViewById(R.id.etFileName)).setText("Story one");
        app.click(save.findViewById(R.id.btnSure));
        app.run(200);

        // the same line is edited on, then the user leaves: the change is not dropped unasked
        typeLine(editor, "a draft line, changed");
        tapAfterPause(editor.findViewById(R.id.ic_back_iv));
        assertNotNull(app.find(SaveToScriptsActivity.class));
        // The editor stays open behind the save prompt, so leaving does not lose the edit.
        assertFalse(editor.isFinishing());
    }

    private RecyclerView openDraftBox(CreateDubEditActivity editor) {
        app.click(editor.findViewById(R.id.draft_enter_iv));
        DraftBoxActivity box = app.find(DraftBoxActivity.class);
        assertNotNull(box);
        RecyclerView list = box.findViewById(R.id.my_scripts_rv);
        // Waits up to 5000 for row 0 to be bound, because callers tap its buttons straight away.
        assertTrue(app.runUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5000));
        return list;
    }

    @Test
    public void howToOpensTheTutorialPage() {
        DubFragment dub = openDubTab();
        app.click(dub.getView().findViewById(R.id.How_to_use));
        MineProtocalActivity page = app.find(MineProtocalActivity.class);
        assertNotNull(page);
        // The tutorial screen is opened with a url extra; only the path suffix is checked, so the
        // server host can differ.
        assertTrue(page.getIntent().getStringExtra("url").endsWith("/files/dub-tutorial.html"));
    }

    @Test
    public void demoScreensOpenFromTheirManifestEntries() {
        for (Class<? extends Activity> screen : List.of(MainDmoActivity.class, MainEditTextActivity.class,
                HomeDubActivity.class)) {
            Activity shown = app.start(new Intent(AppDriver.app(), screen));
            // The message names the screen, so a failure shows which demo did not open or finished
            // right away.
            assertTrue(screen.getSimpleName(), screen.isInstance(shown) && !shown.isFinishing());
            if (shown instanceof HomeDubActivity) {
                // The home demo only has to open; it has no tag editor to check.
                continue;
            }
            // the editor demos: a tag tapped in tag mode goes into the line being edited
            RecyclerView rows = shown.findViewById(shown instanceof MainDmoActivity ? R.id.recycler_view : R.id.rv_edit_texts);
            // Gives the list a size and lays it out by hand, so row 0 is bound and
            // findViewHolderForAdapterPosition(0) is not null.
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 2000);
            EditText line = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.et_dub_content);
            line.requestFocus();
            app.click(shown.findViewById(R.id.btn_semantic));
            app.click(shown.findViewById(R.id.btn_tag1));
            // Switching to tag mode and tapping the first tag must insert the laughs tag text into
            // the focused line.
            assertEquals(screen.getSimpleName(), shown.getString(R.string.dub_demo_tag_laughs), line.getText().toString());
        }
    }

    private DubFragment openDubTab() {
        MainActivity main = app.find(MainActivity.class);
        app.click(main.findViewById(R.id.rb_dub));
        // Looks through the fragments for a DubFragment whose view exists, so a fragment that has
        // no view yet is skipped.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DubFragment && f.getView() != null) {
                return (DubFragment) f;
            }
        }
        throw new AssertionError("no dub tab");
    }

    private CreateDubEditActivity openEditor() {
        DubFragment dub = openDubTab();
        app.click(dub.getView().findViewById(R.id.create_dub_rl));
        CreateDubEditActivity editor = app.find(CreateDubEditActivity.class);
        assertNotNull(editor);
        // the first celebrity voice seeds one empty line
        assertTrue(app.runUntil(() -> editor.detailList.size() == 1
                && ((RecyclerView) editor.findViewById(R.id.rv_dub_edit)).findViewHolderForAdapterPosition(0) != null, 15000));
        return editor;
    }

    private void typeLine(CreateDubEditActivity editor, String text) {
        RecyclerView rows = editor.findViewById(R.id.rv_dub_edit);
        EditText line = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.et_dub_content);
        line.setText(text);
        // The editor's detailList must follow the field at once, which confirms the line's text
        // watcher copied the text.
        assertEquals(text, editor.detailList.get(0).getContent());
    }

    /** A user pauses between taps: the app's double-tap guard then sees no recent tap. */
    private void tapAfterPause(View view) {
        ClickUtils.lastClickTime = 0;
        app.click(view);
    }
}
