/*
 * Drives the video voice-change flow through an AppDriver and the page's real views. The camera's
 * result is faked by writing a file whose media shadows report a 3 s picture track and a 16 kHz
 * sound track holding synthesized speech. That recording goes back through the recorder activity
 * to the hosting page, and the voice page is driven to generate. Checks then read the server's
 * last job, the result file and the result page's actions. Each test rebuilds the app and host
 * first, and each teardown clears the shared task and reinstalls default endpoints, so no override
 * or pending task leaks.
 */
package com.mivivel.voice.business.videochange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechSynthesizer;
import com.mivivel.voice.R;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.business.solnevia.MagicTestSupport;
import com.mivivel.voice.business.simcall.activity.ErrorSimCallActivity;
import com.mivivel.voice.business.solnevia.FeedbackMattersActivity;
import com.mivivel.voice.business.videochange.activity.VideoRecordActivity;
import com.mivivel.voice.business.videochange.activity.VideoResultActivity;
import com.mivivel.voice.business.videochange.activity.VideoSelectVoiceActivity;
import com.mivivel.voice.business.videochange.fragment.VideoChangeHomeFragment;
import com.mivivel.voice.business.videochange.manager.VideoChangeTaskManager;
import com.mivivel.voice.business.videochange.utils.VideoStorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import server.ApiServer;
import server.MagicEndpoints;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/**
 * Changing the voice in a video, from the video page: a recorded video's speech is recognised,
 * spoken again in the chosen voice and put back as the video's sound; the result page saves,
 * shares and asks for feedback. The error paths: no video chosen, a silent video, a failed generation.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoChangeJobTest {

    /**
     * Length of every filmed clip; the sound buffer, the track durations and the expected result
     * size all derive from it.
     */
    private static final int VIDEO_SECONDS = 3;

    private AppDriver app;
    private FragmentActivity host;

    /**
     * One server serves the whole class; per-test endpoint changes are undone in clearTask rather
     * than by restarting it.
     */
    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void openVideoPage() throws Exception {
        // FileProvider keeps its roots per authority; each test's app has new folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private and static, so reflection with setAccessible is needed to
        // reach it.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = new AppDriver();
        MagicTestSupport.signIn(app);
        // The home fragment is hosted only after signIn, so the page is created in the signed-in
        // state.
        host = AppDriver.host(new VideoChangeHomeFragment());
    }

    @After
    public void clearTask() {
        // The task manager is a singleton shared by all tests; without this, a task left by one
        // test would break the getCurrentTask null checks of the next.
        VideoChangeTaskManager.getInstance().resetTask();
        // Puts back the default endpoints, undoing overrides such as the failing sound-change
        // handler in failedGenerationOpensTheFailurePage.
        MagicEndpoints.install(ApiServer.start());
    }

    /** The camera's part: writes a video whose sound track speaks the words. */
    private static void filmSpeech(File file, String words) throws Exception {
        // 3 s × 16000 samples × 2 bytes = 96000 bytes of 16-bit mono PCM, all zero, so blank words
        // leave a silent track.
        byte[] pcm = new byte[VIDEO_SECONDS * 16000 * 2];
        if (!words.trim().isEmpty()) {
            byte[] wav = new SpeechSynthesizer(SpeechConfig.fromSubscription("camera", "local"), null)
                    .SpeakText(words).getAudioData();
            // Skips the 44-byte WAV header and copies at most 96000 bytes: longer speech is cut
            // off, shorter speech leaves trailing silence.
            System.arraycopy(wav, 44, pcm, 0, Math.min(pcm.length, wav.length - 44));
        }
        // Only gives the file some bytes on disk; its tracks and metadata come from the shadows
        // registered below under the same path.
        Files.write(file.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        MediaFormat picture = MediaFormat.createVideoFormat("video/avc", 320, 240);
        picture.setLong(MediaFormat.KEY_DURATION, VIDEO_SECONDS * 1000000L);
        // The picture track carries no samples; only its format and duration matter to the page.
        ShadowMediaExtractor.addTrack(source, picture, new byte[0]);
        MediaFormat sound = MediaFormat.createAudioFormat("audio/raw", 16000, 1);
        sound.setLong(MediaFormat.KEY_DURATION, VIDEO_SECONDS * 1000000L);
        ShadowMediaExtractor.addTrack(source, sound, pcm);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        // Duration in milliseconds, 3000 for the 3 s clip.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(VIDEO_SECONDS * 1000));
    }

    /** Taps upload, then the camera, films the words (null: closes the camera unfilmed) and hands the recording back to the page. */
    private void recordVideo(String words) throws Exception {
        app.click(host.findViewById(R.id.rl_upload));
        DialogFragment choice = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("upload_method");
        choice.getDialog().findViewById(R.id.tv_camera).performClick();
        // Idling the main looper lets the camera choice start the recorder, so the started intent
        // can be read next.
        shadowOf(Looper.getMainLooper()).idle();

        Intent toRecorder = shadowOf(host).getNextStartedActivityForResult().intent;
        // setup() takes the recorder to resumed, which is when it starts the camera intent read on
        // the next line.
        VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class, toRecorder).setup().get();
        Intent toCamera = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, toCamera.getAction());
        Uri output = toCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (words != null) {
            // The file goes under record_video with the name from the camera's output URI, so the
            // recorder finds it at the path it handed out.
            filmSpeech(new File(new File(recorder.getExternalFilesDir(null), "record_video"), output.getLastPathSegment()), words);
        }
        // RESULT_OK only when something was filmed; null words simulate closing the camera, which
        // returns RESULT_CANCELED.
        shadowOf(recorder).receiveResult(toCamera, words != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
        assertTrue(recorder.isFinishing());
        // Forwards whatever code and data the recorder set to the page that launched it, as the
        // system would after the recorder finishes.
        shadowOf(host).receiveResult(toRecorder, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
    }

    /** Picks the first voice on the voice page and taps generate. */
    private void generateWithFirstVoice() {
        assertTrue(app.runUntil(() -> app.find(VideoSelectVoiceActivity.class) != null, 15000));
        VideoSelectVoiceActivity select = app.find(VideoSelectVoiceActivity.class);
        RecyclerView voices = select.findViewById(R.id.magic_voice_rv);
        // The voice list binds after its data loads, so the test waits until position 0 has a view
        // holder before tapping it.
        assertTrue(app.runUntil(() -> voices.findViewHolderForAdapterPosition(0) != null, 15000));
        app.click(voices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.regular_layout));
        app.click(select.findViewById(R.id.btn_generate));
    }

    @Test
    public void recordedVideoGetsTheChosenVoice() throws Exception {
        // VIP first, since a free user is sent to the member page instead (see
        // freeUserIsSentToTheMemberPage).
        MagicTestSupport.makeVip();
        recordVideo("hello video");
        generateWithFirstVoice();

        // Generation covers recognition, the voice request and muxing, hence the long wait for the
        // result page.
        assertTrue(app.runUntil(() -> app.find(VideoResultActivity.class) != null, 60000));
        JSONObject job = MagicTestSupport.lastJob();
        // The server received the recognised text of the synthesized speech, proving the round
        // trip from filmed sound to words.
        assertEquals("hello video", job.getString("soundContext"));
        String resultPath = app.find(VideoResultActivity.class).getIntent().getStringExtra(VideoResultActivity.EXTRA_RESULT_VIDEO_PATH);
        byte[] result = Files.readAllBytes(new File(resultPath).toPath());
        // the new sound fills the video's 3 s (16 kHz, 16-bit) and begins with the changed voice
        assertEquals(44 + VIDEO_SECONDS * 16000 * 2, result.length);
        try (InputStream in = new URL(job.getString("soundUrl")).openStream()) {
            byte[] voice = in.readAllBytes();
            // Byte 444 lies 200 samples into the audio data; matching it with the voice file shows
            // the result's sound comes from the generated voice.
            assertEquals(voice[44 + 400], result[44 + 400]);
        }

        // the result page saves it to my videos, shares it and asks for feedback
        VideoResultActivity page = app.find(VideoResultActivity.class);
        app.click(page.findViewById(R.id.btn_save));
        assertEquals(resultPath, VideoStorageManager.getVoiceChangeVideos().get(0).getVideoPath());
        page.findViewById(R.id.btn_share).performClick();
        // Sharing goes through a chooser, so the actual send intent is the one wrapped in
        // EXTRA_INTENT.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        app.click(page.findViewById(R.id.btn_feedback));
        assertNotNull(app.find(FeedbackMattersActivity.class));
    }

    @Test
    public void closingTheCameraUnfilmedChoosesNoVideo() throws Exception {
        MagicTestSupport.makeVip();
        recordVideo(null);

        // Lets any queued work run; a cancelled capture must start nothing and show no toast.
        app.run(1000);
        assertNull(app.find(VideoSelectVoiceActivity.class));
        assertNull(org.robolectric.shadows.ShadowToast.getLatestToast());
        assertNull(VideoChangeTaskManager.getInstance().getCurrentTask());
    }

    @Test
    public void failedGenerationOpensTheFailurePage() throws Exception {
        MagicTestSupport.makeVip();
        // Every sound-change request now fails with code 1, so generation fails after the video
        // and voice were chosen.
        ApiServer.start().handle("/soundmodel/sound-change", r -> {
            throw new ApiServer.Fail(1, "busy");
        });
        recordVideo("hello video");
        generateWithFirstVoice();

        assertTrue(app.runUntil(() -> app.find(ErrorSimCallActivity.class) != null, 30000));
        assertNull(app.find(VideoResultActivity.class));
        // A failed generation also drops the current task, not only leaving the result page
        // unopened.
        assertNull(VideoChangeTaskManager.getInstance().getCurrentTask());
    }

    @Test
    public void freeUserIsSentToTheMemberPage() {
        // No makeVip here, so the user is free; performClick and an idle stand in for app.click.
        host.findViewById(R.id.rl_upload).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The upload choice dialog never appears; the member page is started instead.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("upload_method"));
        assertEquals(UserSuperMembersActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void silentVideoIsRefused() throws Exception {
        MagicTestSupport.makeVip();
        // Blank words trim to empty, so filmSpeech writes an all-zero sound track.
        recordVideo("   ");

        app.run(3000);
        assertNull(app.find(VideoSelectVoiceActivity.class));
        assertNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The refusal is shown as the no-voice tip toast, and no voice page opens.
        assertEquals(host.getString(R.string.vc_valid_tip_no_voice), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
