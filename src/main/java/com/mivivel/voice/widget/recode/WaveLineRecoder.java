/*
 * Wraps AudioRecorder for a recording screen: it creates a fresh recorder with a file from
 * AudioFileManager, starts and stops it, and forwards start, stop and WAV-ready events to one
 * listener. initRecorder must run before onStartRecord. While recording, a Handler task ticks
 * every UPDATE_TIME ms, adds the step to recordTime, and calls stopRecord once that count exceeds
 * maxRecordTime. stopRecord and cancelRecord both clear every pending Handler callback and reset
 * the count.
 */
package com.mivivel.voice.widget.recode;

import android.content.Context;
import android.os.Handler;

import com.mivivel.voice.business.audio.AudioFileManager;

import java.io.File;

public class WaveLineRecoder {

    /**
     * onStopRecord fires for both stop and cancel; onConvertToWavSucceed comes later, from the
     * recorder's pool thread.
     */
    public interface OnRecordStateChangeListener {
        //开始录音
        void onStartRecord();
        //停止录音, 文件位置
        void onStopRecord(File file);
        //录音转换wav成功
        void onConvertToWavSucceed(String wavPath);
    }

    private OnRecordStateChangeListener mOnRecordStateChangeListener;
    private String recordFile;
    private AudioRecorder audioRecorder;
    /**
     * 24 hours in milliseconds, 86,400,000.
     */
    private long maxRecordTime = 24 * 60 * 60 * 1000;
    /**
     * Counted in ticks rather than read from a clock, so it approximates elapsed time.
     */
    private long recordTime = 0;
    private int UPDATE_TIME = 200;
    /**
     * Bound to the Looper of the thread that builds this object; ticks run on that thread.
     */
    private Handler mHandler = new Handler();

    public WaveLineRecoder(Context context) {

    }

    /**
     * 是否正在录制
     */
    public boolean isRecording() {
        return audioRecorder != null && audioRecorder.getStatus() == AudioRecorder.Status.STATUS_START;
    }

    /**
     * 初始化录音
     */
    public void initRecorder() {

        if (audioRecorder != null) {
            // release resets the old recorder's status, which ends any running read loop without
            // queuing a WAV conversion.
            audioRecorder.release();
        }
        // 组装文件名
        recordFile = AudioFileManager.getRecodeFile();
        audioRecorder = new AudioRecorder();
        audioRecorder.createDefaultAudio(AudioFileManager.getRecodeFilePath(recordFile));
        audioRecorder.setListener(new AudioRecorder.OnAudioRecoderListener() {
            @Override
            public void onConvertWavSuccess(String wavFile) {
                // Runs on the recorder's conversion pool thread, not the Handler thread.
                mOnRecordStateChangeListener.onConvertToWavSucceed(wavFile);
            }
        });
    }

    /**
     * 开始录制
     */
    public void onStartRecord() {
        try {
            audioRecorder.startRecord();
            if (mHandler != null) {
                // startRecord reports refusal by toast, not by exception, so the timer starts and
                // the listener hears onStartRecord even when recording did not begin; a null
                // recorder throws, is caught, and still reaches the listener call.
                mHandler.post(mRecordProgressTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mOnRecordStateChangeListener != null) {
            mOnRecordStateChangeListener.onStartRecord();
        }
    }

    /**
     * 结束录制
     */
    public void onStopRecord() {
        stopRecord();
        clean();
    }

    private Runnable mRecordProgressTask = new Runnable() {
        @Override
        public void run() {
            // Strict >: with a limit of 1000 the count reaches 1000, then 1200, and the stop
            // happens on the next tick, about 1200 ms after start.
            if (recordTime > maxRecordTime) {
                stopRecord();
            } else {
                recordTime += UPDATE_TIME;
                if (mHandler != null) {
                    mHandler.postDelayed(mRecordProgressTask, UPDATE_TIME);
                }
            }
        }
    };



    public void clean() {

    }

    /**
     * 取消录制
     */
    public void cancelRecord() {
        if (mHandler != null) {
            // A null token removes every callback and message on this Handler, which ends the
            // timer.
            mHandler.removeCallbacksAndMessages(null);
        }
        try {
            recordTime = 0;
            if(audioRecorder != null) {
                audioRecorder.cancel();
                recordFile = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mOnRecordStateChangeListener != null) {
            // recordFile was set to null just above, so this File is built from a null name.
            mOnRecordStateChangeListener.onStopRecord(getRecordFile());
        }
    }

    /**
     * 停止录制
     */
    public void stopRecord() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        try {
           recordTime = 0;
            if(audioRecorder != null) {
                // Returns once conversion is queued, so onStopRecord below fires before the WAV
                // file exists.
                audioRecorder.stopRecord();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mOnRecordStateChangeListener != null) {
            mOnRecordStateChangeListener.onStopRecord(getRecordFile());
        }
    }

    public File getRecordFile() {
        // Path of the raw PCM recording, not of the WAV file.
        return new File(AudioFileManager.getRecodeFilePath(recordFile));
    }


    public String getRecordFileName() {
        return recordFile;
    }

    /**
     * 设置最大录制时长
     */
    public void setMaxRecordTime(long maxRecordTime) {
        // Read by the next timer tick, so a change applies to a recording already in progress.
        this.maxRecordTime = maxRecordTime;
    }

    public void setOnRecordStateChangeListener(OnRecordStateChangeListener onRecordStateChangeListener) {
        this.mOnRecordStateChangeListener = onRecordStateChangeListener;
    }
}
