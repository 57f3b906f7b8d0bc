/*
 * Converts text to speech with the online TTS engine and delivers the path of a WAV file, reusing
 * an earlier PCM result when one exists. execute builds the PCM file name from baseName plus
 * speaker in the app cache directory. If that file exists and converts to WAV, the callback fires
 * without contacting the engine. Otherwise execute configures the shared SpeechSynthesizer with
 * this task as its listener and starts speak or synthesize. The engine callbacks then handle the
 * file: start recreates it, data arrivals append to it, and finish closes it and converts it to
 * WAV in the recording directory, while errors delete the partial file.
 */
package com.mivivel.voice.business.synthesize;

import android.util.Log;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.FileUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.utils.AudioPCMConvertUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SynthesizeTask extends TaskStatus implements SpeechSynthesizerListener,
        SynthesizeHandlerConstant {
    private static final String TAG = "SpeechTask";
    /**
     * PCM files left here persist between tasks and act as a cache keyed by name and speaker.
     */
    private String destDir;
    private String speaker;
    private String baseName = "";
    private File ttsFile;
    private String synthesizeStr;
    /**
     * True makes execute call speak and false calls synthesize; both rely on the same synthesis
     * callbacks to write the file.
     */
    private boolean isNeedSpeak;

    private BufferedOutputStream ttsFileBufferedOutputStream;
    private FileOutputStream ttsFileOutputStream;
    /**
     * Set by any failed write or flush and reset in onSynthesizeStart; onSynthesizeFinish checks
     * it to discard a damaged file.
     */
    private boolean writeFailed;

    public SynthesizeTask(String name, String speaker, String synthesizeStr, boolean needSpeak) {
        destDir = PathUtils.getInternalAppCachePath();
        this.baseName = name;
        this.speaker = speaker;
        this.synthesizeStr = synthesizeStr;
        this.isNeedSpeak = needSpeak;
    }

    @Override
    public void execute() throws Exception {
        // 打印日志，查看合成的内容
        LoggerProxy.printable(true);
        // For example, baseName "greet" and speaker "0" give greet0.pcm in the cache directory and
        // greet0.wav in the recording directory.
        ttsFile = new File(destDir, getTtsFileName());
        String tmpFile = AudioFileManager.getRecodeDir() + FileUtils.getFileNameNoExtension(ttsFile) + ".wav";
        if (FileUtils.isFileExists(ttsFile)) {
            LogUtils.i("==========  synthesize file is exists ==========");
            // Converts as one channel at 16000 Hz; if conversion fails, execution falls through
            // and synthesizes again, and onSynthesizeStart replaces the cached file.
            if (AudioPCMConvertUtils.converPcmToWav(ttsFile.getPath(), tmpFile, 1, 16000, false)) {
                handleCallback(tmpFile);
                return;
            }
        }

        // getInstance returns a process-wide instance, so each call reconfigures it and registers
        // this task as its listener.
        SpeechSynthesizer mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(MainApplication.getInstance());
        mSpeechSynthesizer.setAppId(ConfigInfo.getInstance().getAppId());
        mSpeechSynthesizer.setApiKey(ConfigInfo.getInstance().getApiKey(), ConfigInfo.getInstance
                ().getSecretKey());
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, speaker);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_RATE, SpeechSynthesizer.AUDIO_BITRATE_PCM);
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);
        int result = mSpeechSynthesizer.initTts(TtsMode.ONLINE);
        // A nonzero code means the engine did not initialize, so failure is reported and nothing
        // is synthesized.
        if (result != 0) {
            Log.e("TT", "【error】initTts 初始化失败 + errorCode：" + result);
            handleCallback(null, new Exception(MainApplication.getInstance().getString(R.string.ai_generate_fail)));
            return;
        }

        if (isNeedSpeak) {
            mSpeechSynthesizer.speak(synthesizeStr);
        } else {
            mSpeechSynthesizer.synthesize(synthesizeStr);
        }
    }

    /**
     * Flushes before closing so buffered audio reaches the file, and a flush failure marks
     * writeFailed. Streams are nulled only after a successful close, so a second call after that
     * does nothing.
     */
    private void close() {
        if (ttsFileBufferedOutputStream != null) {
            try {
                ttsFileBufferedOutputStream.flush();
                ttsFileBufferedOutputStream.close();
                ttsFileBufferedOutputStream = null;
            } catch (Exception e) {
                writeFailed = true;
                e.printStackTrace();
            }
        }
        if (ttsFileOutputStream != null) {
            try {
                ttsFileOutputStream.close();
                ttsFileOutputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "关闭文件成功");
    }

    @Override
    public void onError(String taskId, SpeechError error) {
        // 当合成或者播放过程中出错时回调此接口
        close();
        // Removing the partial file keeps execute from treating it as a finished cached result
        // next time.
        if (ttsFile != null) {
            ttsFile.delete();
        }
        Log.e(TAG, "错误发生：" + error.description + "，错误编码："
                + error.code + "，序列号:" + taskId);
        handleCallback(null, new Exception(MainApplication.getInstance().getString(R.string.ai_generate_fail)));
    }

    @Override
    public void onSpeechFinish(String taskId) {
        // 播放结束回调接口
        Log.i(TAG, "播放结束回调, 序列号:" + taskId);
        // close may already have run in onSynthesizeFinish; because it nulls the streams, this
        // call is then harmless.
        close();
    }

    @Override
    public void onSpeechProgressChanged(String taskId, int progress) {
    }

    @Override
    public void onSpeechStart(String taskId) {
        // 播放开始回调
        Log.i(TAG, "播放开始回调, 序列号:" + taskId);

    }

    @Override
    public void onSynthesizeDataArrived(String taskId, byte[] audioData, int progress, int
            engineType) {
        //合成进度回调
        Log.i(TAG, "合成进度回调, progress：" + progress + ";序列号:" + taskId);
        try {
            // Chunks are appended in arrival order; a failed write does not stop later chunks, but
            // the flag makes the finish handler discard the file.
            ttsFileBufferedOutputStream.write(audioData);
        } catch (IOException e) {
            writeFailed = true;
            e.printStackTrace();
        }
    }

    @Override
    public void onSynthesizeFinish(String taskId) {
        // 合成结束回调
        Log.i(TAG, "合成结束回调, 序列号:" + taskId);
        close();
        if (ttsFile != null) {
            // A file with a failed write may be truncated, so it is deleted rather than converted
            // or left for reuse as a cache.
            if (writeFailed) {
                ttsFile.delete();
                handleCallback(null, new Exception(MainApplication.getInstance().getString(R
                        .string.speech_failed)));
                return;
            }
            // The WAV takes the PCM base name, so greet0.pcm becomes greet0.wav in the recording
            // directory.
            String tmpFile = AudioFileManager.getRecodeDir() + FileUtils.getFileNameNoExtension(ttsFile) + ".wav";
            if (AudioPCMConvertUtils.converPcmToWav(ttsFile.getPath(), tmpFile, 1, 16000, false)) {
                Log.e(TAG, "makePCMFileToWAVFile success " + tmpFile);
                handleCallback(tmpFile);
            } else {
                Log.e(TAG, "makePCMFileToWAVFile fail");
                handleCallback(null, new Exception(MainApplication.getInstance().getString(R
                        .string.speech_failed)));
            }
        }
    }

    @Override
    public void onSynthesizeStart(String taskId) {
        // 合成开始回调，创建用于写入音频数据的文件
        Log.i(TAG, "try to write audio file to " + ttsFile.getAbsolutePath());
        try {
            // Deleting first drops stale data from an earlier run, and writeFailed is cleared so
            // only this run's writes count.
            if (ttsFile.exists()) {
                ttsFile.delete();
            }
            ttsFile.createNewFile();
            writeFailed = false;

            FileOutputStream out = new FileOutputStream(ttsFile);
            ttsFileBufferedOutputStream = new BufferedOutputStream(out);
        } catch (IOException exception) {
            exception.printStackTrace();
            Log.i(TAG, "创建文件失败:" + destDir + "/" + getTtsFileName());
            // The exception is wrapped as unchecked because this listener method declares no
            // checked exceptions.
            throw new RuntimeException(exception);
        }
        Log.i(TAG, "创建文件成功:" + destDir + "/" + getTtsFileName());
    }

    /**
     * baseName and speaker are joined with no separator, so different pairs such as "a"+"bc" and
     * "ab"+"c" share one file.
     */
    private String getTtsFileName() {
        return baseName + speaker + ".pcm";
    }
}
