/*
 * Mixes a voice track with a background track into a raw PCM file, then into a WAV file, and
 * reports the outcome through the TaskStatus hooks. execute opens the PCM output stream and
 * registers a listener that appends the mixed bytes to it. On completion the listener closes the
 * stream, converts the PCM file to a WAV at pcmFilePath plus the default extension, and passes
 * that path to handleCallback. A mix error becomes an Exception with the resolved resource message
 * and goes to handleException.
 */
package com.mivivel.voice.business.audio;

import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.utils.PcmWavConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import util.ResourceUtils;

public class AudioMixTask extends TaskStatus
{
    private String pcmFilePath;
    private String audioFilePath;
    private String bgAudioFilePath;
    
    public AudioMixTask(String pcmFilePath, String audioFilePath, String bgAudioFilePath)
    {
        this.pcmFilePath = pcmFilePath;
        this.audioFilePath = audioFilePath;
        this.bgAudioFilePath = bgAudioFilePath;
    }

    @Override
    public void execute() throws Exception
    {
        // FileOutputStream truncates any existing file at pcmFilePath, so a rerun replaces the
        // previous PCM output.
        final File mixTempFile = new File(pcmFilePath);
        final FileOutputStream mixTempOutStream = new FileOutputStream(mixTempFile);
        
        AudioMixer audioMixer = AudioMixer.createAudioMixer();
        audioMixer.setOnAudioMixListener(new AudioMixer.OnAudioMixListener()
        {
            @Override
            public void onMixing(byte[] pcmData) throws IOException
            {
                mixTempOutStream.write(pcmData);
            }
            @Override
            public void onMixError(int mixErrorRedId)
            {
                Exception ex = new Exception(ResourceUtils.getString(mixErrorRedId));
                handleException(ex);
            }
            @Override
            public void onMixComplete()
            {
                try
                {
                    mixTempOutStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                // The stream is closed first so the converter reads the fully flushed PCM data.
                PcmWavConverter.convertPcmToWav(pcmFilePath, 
                                                pcmFilePath + AudioFileManager.getDefAudioExtension(), true);
                handleCallback(pcmFilePath + AudioFileManager.getDefAudioExtension());
            }
        });
        // Voice comes first and background second, because the mixer sizes its output from the
        // first track.
        audioMixer.mixAudios(new String[]{audioFilePath, bgAudioFilePath});
    }

}
