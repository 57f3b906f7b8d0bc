package com.mivivel.voice.business.solnevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.voice.R;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;
import com.mivivel.voice.business.solnevia.presenter.CloneDetailsPresenter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import account.AccountStore;
import server.ApiServer;
import server.MagicEndpoints;
import voice.generation.VoiceStateCache;

/**
 * Making a voice clone (record to the limit, name it, train it, wait, the result page, save; each
 * clone's voice follows its sample; then the clone list offers a new clone) from the clone list's and
 * the naming screen's manifest entries, renaming a clone and picking its avatar (from the clone list's
 * manifest entry: the list shows the new name, the server holds the cropped picture), and a failed
 * training reaching the failure page, after which a new clone can start.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCloneTest {

    private AppDriver app;

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @Before
    public void startApp() {
        // the device has its shared storage (the default avatar is written there)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = new AppDriver();
        MagicTestSupport.signIn(app);
    }

    @Test
    public void recordedSampleBecomesTheUsersVoice() throws Exception {
        MagicTestSupport.makeVip();
        CloneActivity list = (CloneActivity) app.start(CloneActivity.class);
        // the recording page records a steady voice, at the microphone's pace, until its limit stops it
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (9000 * Math.sin(2 * Math.PI * 220 * i / 16000));
                }
                LockSupport.parkNanos(size * 62_500L);
                return size;
            }
        });
        app.click(list.findViewById(R.id.add_clone_btn));
        CloneRecordActivity record = app.find(CloneRecordActivity.class);
        app.click(record.findViewById(R.id.click_start_record_iv));
        TextView heard = record.findViewById(R.id.record_text);
        assertTrue(app.runUntil(() -> record.findViewById(R.id.done_tv).isEnabled() && heard.length() > 0, 30000));
        app.click(record.findViewById(R.id.done_tv));
        CloneDetailsActivity details = app.find(CloneDetailsActivity.class);
        ((EditText) details.findViewById(R.id.et_name)).setText("My voice");
        app.click(details.findViewById(R.id.btn_submit));

        assertTrue("server calls " + ApiServer.start().calls + ", jobs " + MagicEndpoints.jobs.values(),
                app.runUntil(() -> app.find(CloneResultActivity.class) != null, 30000));
        List<JSONObject> clones = MagicEndpoints.userClones(ApiServer.start().userById(AccountStore.getUserId()));
        JSONObject clone = clones.get(clones.size() - 1);
        assertEquals("My voice", clone.getString("title"));
        CloneResultActivity result = app.find(CloneResultActivity.class);
        assertEquals("My voice", ((TextView) result.findViewById(R.id.name_tv)).getText().toString());
        // the sample read in the clone's voice: the server made it from the clone's style
        JSONObject job = MagicTestSupport.lastJob();
        assertEquals(VoiceStateCache.getCloneInfo().getMvSoundListBean().getSoundUrl(), job.getString("soundUrl"));

        app.click(result.findViewById(R.id.save_tv));
        assertTrue(app.runUntil(() -> job.getString("soundUrl").equals(clone.getString("soundUrl")), 10000));

        // back on the clone list, a second clone can start
        assertTrue(app.runUntil(() -> app.top() == list, 5000));
        assertNewCloneOffered(list);
    }

    /** The clone list shows the add button, not the last job's bar, and it opens the recording page. */
    private void assertNewCloneOffered(CloneActivity list) {
        assertEquals(View.VISIBLE, list.findViewById(R.id.add_clone_btn).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.clone_success_result_rl).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.clone_wait_result_rl).getVisibility());
        app.click(list.findViewById(R.id.add_clone_btn));
        assertNotNull(app.find(CloneRecordActivity.class));
    }

    @Test
    public void eachClonesVoiceFollowsItsSample() throws Exception {
        MagicTestSupport.makeVip();
        byte[] lower = cloneReads(sample(1300), "Low voice");
        byte[] higher = cloneReads(sample(1700), "High voice");
        assertFalse(Arrays.equals(lower, higher));
    }

    /** A clone made from the sample on its screens: the audio its result screen plays, the sample's text in its voice. */
    private byte[] cloneReads(File sample, String name) throws Exception {
        CloneDetailsActivity details = openDetailsWithSample(sample);
        ((EditText) details.findViewById(R.id.et_name)).setText(name);
        app.click(details.findViewById(R.id.btn_submit));
        assertTrue(app.runUntil(() -> app.find(CloneResultActivity.class) != null && name.equals(((TextView)
                app.find(CloneResultActivity.class).findViewById(R.id.name_tv)).getText().toString()), 30000));
        try (InputStream in = new URL(VoiceStateCache.getCloneInfo().getMvSoundListBean().getSoundUrl()).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void failedTrainingReachesTheFailurePage() throws Exception {
        MagicTestSupport.makeVip();
        CloneActivity list = (CloneActivity) app.start(CloneActivity.class);
        CloneDetailsActivity details = openDetailsWithSample(sample(220));
        ((EditText) details.findViewById(R.id.et_name)).setText("My voice");
        app.click(details.findViewById(R.id.btn_submit));
        assertTrue(app.runUntil(() -> MagicTestSupport.lastJob() != null, 10000));
        FailureBackwardActivity failure = MagicTestSupport.failLastJob(app, 30000);
        assertNull(app.find(CloneResultActivity.class));

        app.click(failure.findViewById(R.id.backward_tv));
        assertTrue(app.runUntil(() -> app.top() == list, 5000));
        assertNewCloneOffered(list);
    }

    @Test
    public void cloneIsRenamedFromTheCloneList() throws Exception {
        MagicTestSupport.makeVip();
        JSONObject clone = new JSONObject();
        clone.put("id", 77);
        clone.put("title", "Old name");
        clone.put("style", "clone_77");
        clone.put("imgUrl", ApiServer.start().url("/files/image-77.png"));
        clone.put("soundUrl", ApiServer.start().url("/files/tone-220-800.wav"));
        MagicEndpoints.userClones(ApiServer.start().userById(AccountStore.getUserId())).add(clone);

        app.start(new Intent(RuntimeEnvironment.getApplication(), CloneActivity.class));
        CloneActivity list = app.find(CloneActivity.class);
        RecyclerView grid = list.findViewById(R.id.clone_rv);
        assertTrue(app.runUntil(() -> grid.findViewHolderForAdapterPosition(0) != null, 15000));
        // with no clone in training the bottom bar offers to add one; the wait and result bars stay hidden
        assertEquals(View.VISIBLE, list.findViewById(R.id.add_clone_btn).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.clone_wait_result_rl).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.clone_success_result_rl).getVisibility());
        app.click(list.findViewById(R.id.edit_clone_btn));
        assertEquals(list.getString(R.string.cancel), ((TextView) list.findViewById(R.id.edit_clone_btn)).getText().toString());
        app.click(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ic_clone_edit));
        CloneDetailsActivity details = app.find(CloneDetailsActivity.class);
        assertNotNull(details);
        ((EditText) details.findViewById(R.id.et_name)).setText("New name");
        // a new avatar: the device's one picture, picked in the app's picker and cropped square
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        AppDriver.put("Pictures/face.png", png.toByteArray(), "image/png");
        app.click(details.findViewById(R.id.ll_change_avatar));
        app.pickAll(1);
        assertTrue(app.runUntil(() -> app.top() == details, 10000));
        app.click(details.findViewById(R.id.btn_submit));

        assertTrue("server calls " + ApiServer.start().calls,
                app.runUntil(() -> "New name".equals(clone.getString("title")), 15000));
        try (InputStream in = new URL(clone.getString("imgUrl")).openStream()) {
            Bitmap avatar = BitmapFactory.decodeStream(in);
            assertEquals(80, avatar.getWidth());
            assertEquals(80, avatar.getHeight());
        }
        // the list reloads and shows the new name
        assertTrue(app.runUntil(() -> grid.findViewHolderForAdapterPosition(0) != null && "New name".equals(
                ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ic_title_tv)).getText().toString()), 10000));
    }

    /** The avatar upload of a renamed clone times out: the user is told. */
    @Test
    public void timedOutAvatarUploadIsTold() {
        ApiServer server = ApiServer.start();
        ApiServer.Handler upload = server.handler("/soundmodel/upload");
        server.handle("/soundmodel/upload", r -> {
            Thread.sleep(11000);
            return upload.handle(r);
        });
        try {
            String avatar = CloneDetailsPresenter.getDrawableFilePath(AppDriver.app());
            new CloneDetailsPresenter(AppDriver.app(), null).updateFile(avatar, new CelebrityAndCloneBean(), "New name");
            assertTrue(app.runUntil(() -> AppDriver.app().getString(R.string.net_error_tips).equals(MagicTestSupport.toastText()), 15000));
        } finally {
            server.handle("/soundmodel/upload", upload);
        }
    }

    private CloneDetailsActivity openDetailsWithSample(File sample) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloneDetailsActivity.class);
        intent.putExtra(CloneDetailsActivity.INTENT_EXTRA_FILEPATH_CLONE, sample.getPath());
        intent.putExtra(CloneDetailsActivity.INTENT_EXTRA_CUR_DESCRIPTION_TEXT, "");
        intent.putExtra(CloneDetailsActivity.INTENT_EXTRA_RECORD_TEXT, "Today the sky is clear");
        app.start(intent);
        CloneDetailsActivity details = app.find(CloneDetailsActivity.class);
        assertNotNull(details);
        return details;
    }

    /** A two-second recording of a voice at the given pitch, as the record page leaves it. */
    private static File sample(int hz) throws Exception {
        int rate = 16000;
        short[] s = new short[rate * 2];
        for (int i = 0; i < s.length; i++) {
            s[i] = (short) (9000 * Math.sin(2 * Math.PI * hz * i / rate));
        }
        ByteBuffer b = ByteBuffer.allocate(44 + s.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + s.length * 2).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(s.length * 2);
        for (short v : s) {
            b.putShort(v);
        }
        File file = File.createTempFile("clone-sample", ".wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

}
