package com.mivivel.voice.business.simcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.simcall.activity.ContentAddResultActivity;
import com.mivivel.voice.business.simcall.activity.ContactListSimCallActivity;
import com.mivivel.voice.business.simcall.activity.ContactAddSimCallActivity;
import com.mivivel.voice.business.simcall.activity.ContentAddSimCallActivity;
import com.mivivel.voice.business.simcall.activity.ContentListSimCallActivity;
import com.mivivel.voice.business.simcall.activity.ContentWaitingSimCallActivity;
import com.mivivel.voice.business.simcall.bean.CallContentBean;
import com.mivivel.voice.business.simcall.bean.VoiceGenerateTask;
import com.mivivel.voice.business.simcall.util.CallContentManager;
import com.mivivel.voice.business.simcall.util.VoiceGenerateTaskManager;
import com.mivivel.voice.business.main.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;


/**
 * The call's words (a template) in a picked voice become one audio per segment from the
 * server, which the app merges into one call audio; it is previewed and saved as call content,
 * which the content list shows, renames and deletes.
 */
@RunWith(RobolectricTestRunner.class)
public class CallContentJobTest {

    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void loggedIn() throws Exception {
        resetStores();
        app.signIn();
    }

    @After
    public void resetStores() throws Exception {
        VoiceGenerateTaskManager.getInstance().resetTask();
        Field f = CallContentManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void templateInAPickedVoiceIsGeneratedMergedSavedAndListed() {
        // from the fake-call contacts: a new contact's content line opens the (empty) content list
        app.click(app.start(ContactListSimCallActivity.class).findViewById(R.id.fab_add));
        app.click(app.find(ContactAddSimCallActivity.class).findViewById(R.id.ll_content));
        app.click(app.find(ContentListSimCallActivity.class).findViewById(R.id.rl_add_empty));
        ContentAddSimCallActivity add = app.find(ContentAddSimCallActivity.class);
        // The voices come from the server; the first one and the first template are preselected.
        assertTrue(app.runUntil(() -> ((androidx.recyclerview.widget.RecyclerView) add.findViewById(R.id.rv_voice)).getAdapter() != null, 10000));
        app.click(add.findViewById(R.id.btn_next));
        assertNotNull(app.find(ContentWaitingSimCallActivity.class));

        VoiceGenerateTask task = VoiceGenerateTaskManager.getInstance().getCurrentTask();
        assertNotNull(task);
        // the segments arrive, the app merges them (MediaCodec + MediaMuxer) and shows the result
        assertTrue(app.runUntil(() -> app.find(ContentAddResultActivity.class) != null, 30000));
        assertEquals(3, task.getAudioUrlList().size());
        ContentAddResultActivity page = app.find(ContentAddResultActivity.class);
        String merged = page.getIntent().getStringExtra("temp_path");
        assertTrue(new File(merged).length() > 0);
        // the preview player reads the merged call audio: three spoken segments and their pauses
        SeekBar seek = page.findViewById(R.id.audioSeekBar);
        assertTrue(app.runUntil(() -> seek.getMax() > 1000, 5000));

        app.click(page.findViewById(R.id.save_tv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etFileName)).setText("Boss call");
        app.click(dialog.findViewById(R.id.btnSure));

        assertTrue(app.runUntil(() -> !CallContentManager.getInstance().getCallList().isEmpty(), 10000));
        CallContentBean saved = CallContentManager.getInstance().getCallList().get(0);
        assertEquals("Boss call", saved.getName());
        assertEquals(task.getVoiceId(), saved.getVoiceId());
        assertEquals(new File(merged).length(), new File(saved.getAudioPath()).length());

        // Back on the list, the content's row is renamed and deleted.
        app.back();
        ContentListSimCallActivity list = app.find(ContentListSimCallActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertTrue(app.runUntil(() -> rows.findViewHolderForAdapterPosition(0) != null, 5000));
        app.click(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_rename));
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etFileName)).setText("Boss call 2");
        app.click(dialog.findViewById(R.id.btnSure));
        assertEquals("Boss call 2", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());
        app.click(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_delete));
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertTrue(CallContentManager.getInstance().getCallList().isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_empty).getVisibility());
    }
}
