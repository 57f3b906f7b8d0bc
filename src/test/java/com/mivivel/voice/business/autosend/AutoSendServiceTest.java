/*
 * Tests the service that plays a chosen voice file when another app opens the microphone. Each
 * test starts the service with a shipped one-second WAV. It then fakes an active microphone
 * recording through the shadow AudioManager and idles the main looper, so the recording callback
 * runs. The static playAllowed flag is shared by all instances, so it is reset after every test.
 */
package com.mivivel.voice.business.autosend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;

/**
 * The service started with a voice file plays it as soon as another app starts recording from
 * the microphone, and not before; playback can be switched off.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoSendServiceTest {

    private File voice;
    private ShadowAudioManager audio;

    @Before
    public void setUp() throws Exception {
        AppDriver.device();
        // the voice to send: a one-second recording the app ships
        voice = FileUtils.copyAssetToCache(RuntimeEnvironment.getApplication(), "def_voice.wav");
        audio = shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE));
    }

    @After
    public void allowPlaybackAgain() {
        // playAllowed is static, so playsNothingOnceDisabled would otherwise leave playback off
        // for every later test in this JVM.
        AutoSendService.playAllowed = true;
    }

    private AutoSendService start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AutoSendService.class);
        intent.putExtra("filepath", voice.getAbsolutePath());
        intent.putExtra("voiceId", 7);
        // Builds the service and runs onCreate and onStartCommand with flags 0 and startId 1, so
        // the intent extras are read exactly as on a real start.
        return Robolectric.buildService(AutoSendService.class, intent).create().startCommand(0, 1).get();
    }

    private void micStartsRecording() {
        audio.setActiveRecordingConfigurations(Collections.singletonList(
                audio.createActiveRecordingConfiguration(1, MediaRecorder.AudioSource.MIC, "com.chat.app")), true);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void playsTheVoiceWhenTheMicStartsRecording() {
        AutoSendService service = start();
        // Before any recording is seen, no player exists yet, so nothing plays just because the
        // service has started.
        assertNull(service.audioPlayer);

        micStartsRecording();

        assertTrue(service.audioPlayer.isPlaying());
    }

    @Test
    public void playsNothingOnceDisabled() {
        AutoSendService service = start();
        AutoSendService.disablePlayback();

        micStartsRecording();

        // After disablePlayback, even a microphone recording creates no player.
        assertNull(service.audioPlayer);
        assertFalse(AutoSendService.playAllowed);
    }
}
