/*
 * Records 16-bit PCM from an AudioRecord into a file on a background thread, keeps a running RMS
 * level and dB figure from each buffer, and turns the PCM file into a WAV file once recording
 * stops. createDefaultAudio or createAudio must run before startRecord. startRecord queues the
 * read loop on TaskExecutor's single thread, and stopRecord queues the WAV conversion on that same
 * thread, so conversion starts only after the loop has closed the file. The loop and stopRecord
 * share the object lock, and the volatile status field tells the loop when to end.
 */
package com.mivivel.voice.widget.recode;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.autosend.AutoSendService;
import com.mivivel.voice.common.task.TaskStatus;
import task.TaskExecutor;
import com.mivivel.voice.utils.AudioPCMConvertUtils;
import com.mivivel.voice.utils.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.blankj.utilcode.util.ToastUtils;

/**
 * 这个类是录音类的核心是使用AudioRecord创建录音
 * 这个类的作用是管理录音的状态比如：开始，停止
 * 管理AudioRecord并计算录音音量
 * 并将录音存为PCM
 * 再将PCM文件转换成WAV文件
 */
public class AudioRecorder {
    /**
     * Volume, dB and the read loop are driven by status, which moves NO_READY to READY in
     * createAudio or createDefaultAudio, then to START in startRecord, then to STOP in stopRecord,
     * and back to NO_READY in release or cancel.
     */
    private static final String TAG = "AudioRecorder";

    /**
     * 最大音量
     */
    private static final int MAX_VOLUME =   2000;
    /**
     * 录音源-麦克风
     */
    private static final int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;
    /**
     * 16k采样率
     */
    private static final int AUDIO_SAMPLE_RATE =   16000;
    /**
     * 单声道
     */
    private static final int AUDIO_CHANNEL =   AudioFormat.CHANNEL_IN_MONO;
    /**
     * 16Bit
     */
    private static final int AUDIO_ENCODING =   AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Called from a cached-pool thread after conversion, not from the thread that called
     * stopRecord.
     */
    private OnAudioRecoderListener listener = null;
    /**
     * 声音录制实例
     */
    private AudioRecord mAudioRecord;
    /**
     * Set by the read task when it begins running, so it can lag startRecording if other tasks are
     * queued ahead of it on the single thread.
     */
    private long startRecordTime = 0;
    /**
     * 录音缓冲的大小
     */
    private int bufferSizeInBytes = 0;
    // 声音信号
    private int mVolume;
    private int mVolumeDb;
    private int mFFTValue;
    private String fileName;
    private static long MAX_RECORD_TIME = -1;
    private ExecutorService mExecutorService = Executors.newCachedThreadPool();

    /**
     * 录音的五个状态
     */
    public enum Status {
        //未开始
        STATUS_NO_READY,
        //预备
        STATUS_READY,
        //录音
        STATUS_START,
        //暂停
        STATUS_PAUSE,
        //停止
        STATUS_STOP
    }

    /**
     * volatile because the read thread tests it at the loop head without the lock, so a change
     * made by stopRecord or pause is seen there.
     */
    private volatile Status status = Status.STATUS_NO_READY;

    /**
     * 创建录音-指定参数
     * @param fileName  文件名
     * @param audioInput 录音源
     * @param audioSampleRate 采样率
     * @param audioChannel 声道
     * @param audioEncoding 编码格式
     */
    public void createAudio(String fileName,int audioInput, int audioSampleRate, int audioChannel, int audioEncoding) {
        // getMinBufferSize returns a negative error code for unsupported parameter sets;
        // startRecord later rejects a recorder whose state is not STATE_INITIALIZED.
        bufferSizeInBytes = AudioRecord.getMinBufferSize(audioSampleRate, audioChannel, audioEncoding);
        mAudioRecord = new AudioRecord(audioInput, audioSampleRate, audioChannel, audioEncoding, bufferSizeInBytes);

        this.fileName = fileName;
        status = Status.STATUS_READY;
    }
    /**
     * 创建录音-默认参数
     * @param fileName  文件名
     */
    public void createDefaultAudio(String fileName) {
        // 获得缓冲区字节大小
        bufferSizeInBytes = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_ENCODING);
        // 16000 samples/s of mono 16-bit audio is 32000 bytes per second of PCM.
        mAudioRecord = new AudioRecord(AUDIO_INPUT, AUDIO_SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_ENCODING, bufferSizeInBytes);
        this.fileName = fileName;
        status = Status.STATUS_READY;
    }

    /**
     *  开始录音
     */
    public void startRecord() {
        // Runs before any check, so a start that is then rejected still disables playback.
        AutoSendService.disablePlayback();
        // An existing but uninitialised recorder, for example one created without microphone
        // permission, gets this message, while a null recorder falls through to the next check.
        if (mAudioRecord != null && mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            ToastUtil.show("There is a problem with the recording, please close the current window and try again", 1);
            return;
        }
        if (status == Status.STATUS_NO_READY || mAudioRecord == null) {
            ToastUtil.show("The recording has not been initialized, please check whether the recording permission is prohibited~", 1);
            return;
        }
        if (status == Status.STATUS_START) {
            ToastUtil.show("recording", 1);
            return;
        }
        Log.d(TAG, "===startRecord===" + mAudioRecord.getState());
        mAudioRecord.startRecording();
        Log.e(TAG, "startRecord: " + fileName);
        // Captured so the read task writes to the name current at start, even if cancel later sets
        // the field to null.
        final String finalFileName = fileName;
        // Set before the task is queued so the loop condition already holds when the task begins;
        // otherwise the loop could test the old status and exit at once.
        status = Status.STATUS_START;
        TaskStatus task = new TaskStatus() {
            @Override
            public void execute() throws Exception {
                startRecordTime = System.currentTimeMillis();
                copyDataToFile(finalFileName);
            }
        };
        TaskExecutor.getSingleThread().execute(task);
    }


    /**
     *  停止
     */
    public void stopRecord() {
        Log.d(TAG, "===stopRecord===");
        if (status == Status.STATUS_NO_READY || status == Status.STATUS_READY) {
            return;
        }
        // The recorder is stopped and released under the same lock the read loop holds, and
        // setting STOP ends the read loop. Conversion is queued after the read task on its thread,
        // so it starts once the PCM file is flushed, and reads the fileName field when it runs.
        synchronized (this) {
            mAudioRecord.stop();
            status = Status.STATUS_STOP;
            // release sets status back to NO_READY inside the same lock, so a recorder must be
            // created again before the next startRecord succeeds.
            release();
        }
        TaskExecutor.getSingleThread().execute(new TaskStatus() {
            @Override
            public void execute() throws Exception {
                // Only hands the work to the cached pool, so the single thread is free again at
                // once.
                makePCMFileToWAVFile();
            }
        });
    }

    /**
     * 释放资源
     */
    public synchronized void release() {
        Log.d(TAG, "===release===");
        if (mAudioRecord != null) {
            // The null check makes repeated release or cancel calls harmless.
            mAudioRecord.release();
            mAudioRecord = null;
        }
        status = Status.STATUS_NO_READY;
    }

    /**
     * 取消
     */
    public synchronized void cancel() {
        // cancel queues no conversion and deletes no file itself.
        fileName = null;
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        status = Status.STATUS_NO_READY;
    }

    /**
     * 将音频信息写入文件
     */
    private void writeDataTOFile(String finalFileName) {
        // new一个byte数组用来存一些字节数据，大小为缓冲区大小
        byte[] audiodata = new byte[bufferSizeInBytes];
        // If the file can't be opened, fos stays null and the loop still reads but writes and
        // meters nothing.
        FileOutputStream fos = null;
        try {
            File file = new File(finalFileName);
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
        } catch (IllegalStateException e) {
            Log.d(TAG, e.toString());
            throw new IllegalStateException(e.getMessage());
        } catch (FileNotFoundException e) {
            Log.d(TAG, e.toString());
        }
        while (status == Status.STATUS_START) {
            int readSize = mAudioRecord.read(audiodata, 0, bufferSizeInBytes);
            // Only ERROR_INVALID_OPERATION is filtered here; other negative codes reach
            // calculateRealVolume, which ignores non-positive sizes.
            if (AudioRecord.ERROR_INVALID_OPERATION != readSize && fos != null) {
                try {
                    fos.write(audiodata.clone());
                    calculateRealVolume(audiodata, readSize);
                } catch (IOException e) {
                    Log.d(TAG, e.toString());
                }
            }
            // 大于最大录音
            if (MAX_RECORD_TIME != -1){
                if (System.currentTimeMillis() - startRecordTime > MAX_RECORD_TIME){
                    startRecord();
                }
            }

        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    private void copyDataToFile(String finalFileName) {
        File file = new File(finalFileName);

        // Any earlier recording with the same name is deleted, so each start writes the file from
        // empty.
        if (file.exists()) {
            file.delete();
        }

        DataOutputStream output = null;
        try {
            output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));// 建立一个数据输出流
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Can't create file:" + file.getAbsolutePath() + " for output");
            e.printStackTrace();
            // Returns before reading anything, so no PCM data is written for this start.
            return;
        }

        // This size is in bytes but is used as a count of shorts, so each read asks for twice the
        // minimum buffer's duration; if the minimum were 1280 bytes, a read could return 1280
        // samples, 80 ms at 16 kHz.
        int bufferSize = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_ENCODING);
        short[] buffer = new short[bufferSize];

        try {
            while (status == Status.STATUS_START) {//开始录音循环
                int num;
                synchronized (this) {
                    // Re-checked under the lock because stopRecord releases mAudioRecord under the
                    // same lock; without it the read could run on a stopped and released recorder.
                    if (status != Status.STATUS_START) {
                        break;
                    }
                    num = mAudioRecord.read(buffer, 0, bufferSize);
                }
                int i;
                for (i = 0; i < num; i++) {
                    // DataOutputStream writes big-endian, so reversing first gives little-endian
                    // output: sample 0x1234 becomes 0x3412 and is written as bytes 34 12.
                    output.writeShort(Short.reverseBytes(buffer[i]));
                }
                // A negative error count skips the write loop and leaves the last volume values
                // unchanged.
                calculateRealVolume(buffer,num);
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to write audio data to data stream");
            e.printStackTrace();
        }

        try {
            // output is non-null here because a failed open returned earlier.
            output.flush();
            output.close();
        } catch (IOException e) {
            Log.e(TAG, "Write audio data to file " + file.getAbsolutePath() + " failed");
            e.printStackTrace();
        }
    }

    /**
     * 计算分贝值
     */
    private void calculateRealVolume(byte[] buffer, int readSize) {
        // Signed bytes from -128 to 127 are squared as raw values, not as 16-bit samples.
        double sum = 0;
        for (int i = 0; i < readSize; i++) {
            sum += buffer[i] * buffer[i];
        }
        if (readSize > 0) {
            double amplitude = sum / readSize;
            mVolumeDb = (int) (10 * Math.log10(amplitude));
            mVolume = (int) Math.sqrt(amplitude);
        }
    }
    private void calculateRealVolume(short[] buffer, int readSize) {
        // Each short is widened to int before squaring; 32768 squared is 1,073,741,824, which fits
        // in an int.
        double sum = 0;
        for (int i = 0; i < readSize; i++) {
            sum += buffer[i] * buffer[i];
        }
        if (readSize > 0) {
            // Mean of the squares; for a buffer of samples all equal to 100 this is 10000, giving
            // mVolumeDb 40 and mVolume 100. An all-zero buffer gives log10(0), negative infinity,
            // which the int cast turns into Integer.MIN_VALUE.
            double amplitude = sum / readSize;
            mVolumeDb = (int) (10 * Math.log10(amplitude));
            mVolume = (int) Math.sqrt(amplitude);
        }
    }

    /**
     * Receives the WAV path, which is the PCM name with AudioFileManager's default extension
     * appended.
     */
    public interface OnAudioRecoderListener {
        void onConvertWavSuccess(String wavFile);
    }

    private void makePCMFileToWAVFile() {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // fileName is read here when the pool task runs, not when stopRecord was called.
                if (AudioPCMConvertUtils.converPcmToWav(fileName, fileName + AudioFileManager.getDefAudioExtension(), false)) {
                    if (listener != null) {
                        listener.onConvertWavSuccess(fileName + AudioFileManager.getDefAudioExtension());
                    }
                } else {
                    Log.e(TAG, "makePCMFileToWAVFile fail" + "");
                    ToastUtils.showShort("Failed to generate the audio file");
                }
            }
        });
    }

    /**
     * Audible means an RMS strictly between 198 and 5600; an RMS of 200 returns true, 5600 returns
     * false.
     */
    public static boolean isAudible(short[] buffer) {//缓冲区的最小音量判别函数，大小合适返回true，否则false
        double rms = getRootMeanSquared(buffer);
        return ((rms > 198) && (5600 > rms));
    }

    /**
     * An empty buffer divides 0 by 0, giving NaN, which makes isAudible return false; a null
     * buffer throws NullPointerException.
     */
    public static double getRootMeanSquared(short[] buffer) {//求音频的均方根函数，用来计算音量
        double ms = 0;
        int i;
        for (i = 0; i < buffer.length; i++) {
            ms += buffer[i] * buffer[i];
        }
        ms /= buffer.length;
        return Math.sqrt(ms);
    }

    /**
     * 录音状态
     *
     * @return
     */
    public int getRecordStatus() {
        // Reports the AudioRecord's own state, not status; after release or cancel it is
        // STATE_UNINITIALIZED.
        if (null != mAudioRecord) {
            return mAudioRecord.getState();
        } else {
            return AudioRecord.STATE_UNINITIALIZED;
        }
    }

    /**
     * 录音状态
     *
     * @return
     */
    public Status getStatus() {
        return status;
    }

    /**
     * 返回当前的音量
     *
     * @return
     */
    public int getVolume() {
        // Clamps to MAX_VOLUME; an RMS of 2500 is reported as 2000.
        if (mVolume >= MAX_VOLUME) {
            return MAX_VOLUME;
        }
        return mVolume;
    }

    /**
     * 获取最大音量
     *
     * @return
     */
    public int getMaxVolume() {
        return MAX_VOLUME;
    }

    public void setListener(OnAudioRecoderListener listener) {
        this.listener = listener;
    }

    /** Same as createDefaultAudio: records into fileName (PCM), converted to fileName.wav on stop. */
    public void setOutputFile(String fileName) {
        createDefaultAudio(fileName);
    }

    /**
     * Same as setOutputFile.
     */
    public void setOutputPath(String fileName) {
        createDefaultAudio(fileName);
    }

    public void start() {
        startRecord();
    }

    /** Ends the read loop; stop then converts what was written. */
    public void pause() {
        // The AudioRecord is not stopped, only no longer read; calling startRecord afterwards
        // starts a new read task that deletes and rewrites the same PCM file rather than appending
        // to it.
        if (status == Status.STATUS_START) {
            status = Status.STATUS_PAUSE;
        }
    }

    public void stop() {
        stopRecord();
    }

    /** 1 while recording, else 0. */
    public int getState() {
        return status == Status.STATUS_START ? 1 : 0;
    }
}
