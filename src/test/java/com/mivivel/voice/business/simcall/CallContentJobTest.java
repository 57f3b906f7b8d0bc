package com.mivivel.voice.business.simcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.mivivel.voice.R;
import com.mivivel.voice.business.simcall.activity.ContentAddResultActivity;
import com.mivivel.voice.business.simcall.activity.ContentAddSimCallActivity;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;


/**
 * J66: the call's words (a template) in a picked voice become one audio per segment from the
 * server; the call audio is then previewed and saved as call content.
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
    public void templateInAPickedVoiceIsGeneratedAndSaved() throws Exception {
        ContentAddSimCallActivity add = Robolectric.buildActivity(ContentAddSimCallActivity.class).setup().get();
        // The voices come from the server; the first one and the first template are preselected.
        assertTrue(app.runUntil(() -> ((androidx.recyclerview.widget.RecyclerView) add.findViewById(R.id.rv_voice)).getAdapter() != null, 10000));
        add.findViewById(R.id.btn_next).performClick();
        assertEquals(ContentWaitingSimCallActivity.class.getName(),
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        VoiceGenerateTask task = VoiceGenerateTaskManager.getInstance().getCurrentTask();
        assertNotNull(task);
        assertTrue(app.runUntil(() -> task.getAudioUrlList().size() == task.getTotalSegment(), 30000));
        assertEquals(3, task.getAudioUrlList().size());
        for (String url : task.getAudioUrlList()) {
            assertTrue(url, url.endsWith(".wav"));
        }
        VoiceGenerateTaskManager.getInstance().resetTask();

        // Robolectric has no media codecs, so AudioMergerUtil's merge of the segments cannot run
        // here: the merged call audio that the waiting page hands to the result page is written
        // by the test.
        File merged = new File(RuntimeEnvironment.getApplication().getCacheDir(), "final_temp.m4a");
        try (FileOutputStream out = new FileOutputStream(merged)) {
            out.write(new byte[128]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(merged.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent result = new Intent(RuntimeEnvironment.getApplication(), ContentAddResultActivity.class)
                .putExtra("voice_id", task.getVoiceId())
                .putExtra("voice_name", task.getVoiceName())
                .putExtra("temp_path", merged.getAbsolutePath());
        ContentAddResultActivity page = Robolectric.buildActivity(ContentAddResultActivity.class, result).setup().get();
        page.findViewById(R.id.save_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etFileName)).setText("Boss call");
        dialog.findViewById(R.id.btnSure).performClick();

        assertTrue(app.runUntil(() -> !CallContentManager.getInstance().getCallList().isEmpty(), 10000));
        CallContentBean saved = CallContentManager.getInstance().getCallList().get(0);
        assertEquals("Boss call", saved.getName());
        assertEquals(task.getVoiceId(), saved.getVoiceId());
        assertEquals(128, new File(saved.getAudioPath()).length());
    }
}
