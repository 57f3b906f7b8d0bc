/*
 * Applies a pitch and tempo change to a recorded file on a new background thread through
 * ProcessAudioTask, then reports the output path to OnProcessCompletedListener. The two-argument
 * processVoice takes its input path from the original file name and its output path from that name
 * plus the effect title, then hands off to the four-argument version. The pitch and tempo values
 * are slider-style inputs, mapped to semitones and a speed factor. The listener must be set before
 * the task completes, because it is called without a null check.
 */
package com.mivivel.voice.business.audio;

import android.util.Log;

import audio.OnCompletedListener;
import audio.ProcessAudioTask;

public class AudioProcesser
{
    private String originalFileName;

    private String processEffectTitle;

    private OnProcessCompletedListener completedListener;

    public void processVoice(double pitchvalue, double tempovalue)
    {
        String outputFileFullName = AudioFileManager.getProcessedFilePath(originalFileName, processEffectTitle);
        processVoice(pitchvalue, tempovalue, AudioFileManager.getRecodeFilePathWithExtension(originalFileName),
                     outputFileFullName);
    }

    public AudioProcesser(String originalFileName, String processEffectTitle)
    {
        this.originalFileName = originalFileName;
        this.processEffectTitle = processEffectTitle;
    }
    
    public void setCompletedListener(OnProcessCompletedListener completedListener)
    {
        this.completedListener = completedListener;
    }

    public interface OnProcessCompletedListener
    {
        public void onComleted(String outputFilePath);
    }

    /**
     * Returns at once. The try only covers creating and starting the thread, so failures inside
     * run are not caught here.
     */
    public void processVoice(final double pitchValue, final double tempoValue, final String inFilePath,
            final String outFilePath)
    {
        try
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    ProcessAudioTask processTask = new ProcessAudioTask(new OnCompletedListener()
                    {
                        @Override
                        public void onCompleted()
                        {
                            // Runs on whatever thread ProcessAudioTask signals completion from,
                            // not on the thread that called processVoice.
                            completedListener.onComleted(outFilePath);
                        }
                    });
                    // ProcessParams is an inner class, so it has to be created through the
                    // processTask instance.
                    ProcessAudioTask.ProcessParams param = processTask.new ProcessParams();
                    param.inputPath = inFilePath;
                    param.outputPath = outFilePath;
                    // param.tempoFactor is taken from tempoValue. A value of 50 gives 1.0 and 100 gives
                    // 2.0. Anything at or below 5 is raised to the 0.1 floor.
                    param.tempoFactor = (float) tempoValue * 0.01f * 2;
                    param.tempoFactor = Math.max(param.tempoFactor, 0.1f);
                    double pitch = pitchValue;
                    // param.pitchSemiTones is taken from pitchValue, piecewise at 0.24 per unit. A value of
                    // 0 gives -12, 50 gives 0, and 100 gives 12.
                    param.pitchSemiTones = pitch > 50.0 ? 0 + ((float) (pitch - 50.0)) * 0.24f : -12.0f + ((float) pitch) * 0.24f;
                    Log.d("AudioProcesser", "pitch Value" + param.tempoFactor);
                    processTask.execute(param);
                }
            }).start();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
