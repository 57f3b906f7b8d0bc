/*
 * Turns text into speech with the Baidu SDK. In file mode it stores the streamed audio as a PCM
 * file, converts it to a mono 16000 Hz wav and passes the wav path to handleCallback. execute
 * first reuses an existing PCM of the same name. Otherwise it configures the shared
 * SpeechSynthesizer with this object as listener and starts speaking or synthesizing. The SDK then
 * drives the rest: onSynthesizeStart opens the output stream, onSynthesizeDataArrived appends
 * chunks, and onSynthesizeFinish closes the stream and converts. The stream fields and the
 * writeFailed flag are the state these callbacks share.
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
import com.mivivel.voice.utils.PcmWavConverter;
import com.mivivel.voice.utils.ToastUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 使用百度语音合成，将文字合成为PCM音频文件，再转成wav格式，通过callback返回wav文件路径。
 */
public class SpeechSynthesisTask extends TaskStatus implements SpeechSynthesizerListener {

    /**
     * Open only between onSynthesizeStart and closeStreams; each data callback writes through it.
     */
    public BufferedOutputStream bufferedStream;
    public FileOutputStream fileStream;
    /**
     * Named by buildFileName inside outputDir; its presence lets execute skip the SDK and convert
     * straight away.
     */
    public File audioFile; //语音合成生成的PCM文件

    public String prefix = "";
    public String speaker; //语言合成说话人
    /**
     * PCM files live in the app's internal cache, while the wav copies are written to
     * AudioFileManager's record directory.
     */
    public String outputDir = PathUtils.getInternalAppCachePath();
    public String text;
    public boolean speakMode;  //为true就是读文字，false是生成音频文件
    /**
     * Set when a chunk write or the final flush fails, cleared in onSynthesizeStart, and checked
     * in onSynthesizeFinish to discard a damaged PCM.
     */
    private boolean writeFailed;

    /**
     * mSpeaker is both the SDK speaker parameter and part of the PCM file name.
     */
    public SpeechSynthesisTask(String prefix, String mSpeaker, String mTextContent, boolean speakMode) {
        this.prefix = prefix;
        this.speaker = mSpeaker;
        this.text = mTextContent;
        this.speakMode = speakMode;
    }

    /**
     * Called from onError, onSpeechFinish and onSynthesizeFinish. Each stream field is nulled
     * after it closes, so a repeated call skips it. A flush failure marks the output as failed.
     */
    public final void closeStreams() {
        if (bufferedStream != null) {
            try {
                bufferedStream.flush();
                bufferedStream.close();
                bufferedStream = null;
            } catch (Exception ex) {
                writeFailed = true;
                ex.printStackTrace();
            }
        }

        if (fileStream != null) {
            try {
                fileStream.close();
                fileStream = null;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        Log.i("SpeechTask", "关闭文件成功");
    }

    /**
     * Prefix "abc" with speaker "3" gives "abc3.pcm". The same prefix and speaker always yield the
     * same name, which is what lets execute find and reuse an earlier file.
     */
    public final String buildFileName() {
        return prefix + this.speaker + ".pcm";
    }

    @Override
    public void execute() throws Exception {
        //打开SDK日志
        LoggerProxy.printable(true);

        /*创建用于存储语音合成的pcm音频文件*/
        audioFile = new File(outputDir, buildFileName());
        AudioFileManager.getRecodeDir();
        FileUtils.getFileNameNoExtension(audioFile);
        // When FileUtils.isFileExists holds for the file, the earlier PCM is converted and returned without
        // starting the SDK. A failed conversion falls through to a fresh synthesis.
        if (FileUtils.isFileExists(audioFile)) {
            LogUtils.i("==========  synthesize file is exists ==========");
            // The wav takes the PCM's base name, so abc3.pcm becomes abc3.wav in the record
            // directory; conversion is told the data is one channel at 16000 Hz.
            String wavPath = AudioFileManager.getRecodeDir()
                    + FileUtils.getFileNameNoExtension(audioFile) + ".wav";
            //将生成的pcm文件转化为wav文件
            if (PcmWavConverter.writeWav(audioFile.getPath(), wavPath, 1, 16000, false)) {
                handleCallback(wavPath);
                return;
            }
        }
        //获取语音合成的实例,使用语音合成单例模式，不用每次使用时new一个实例
        SpeechSynthesizer speechSynthesizer = SpeechSynthesizer.getInstance();
        //context为Android的上下文
        speechSynthesizer.setContext(MainApplication.getContext());
        //填入appId
        speechSynthesizer.setAppId(ConfigInfo.getInstance().getAppId());
        //填入从百度语音合成的网站上要到的参数，来获取语音合成的API权限
        speechSynthesizer.setApiKey(ConfigInfo.getInstance().getApiKey(), ConfigInfo.getInstance().getSecretKey());
        //设置发音人
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, speaker);
        // 设置合成的音频发音比特率
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_RATE, SpeechSynthesizer.AUDIO_BITRATE_PCM);

        //设置监听器，回调要实现的接口
        speechSynthesizer.setSpeechSynthesizerListener(this);
        //初始化sdk，使用在线模式
        int initResult = speechSynthesizer.initTts(TtsMode.ONLINE);
        // A nonzero init code ends the task after logging, and the text is neither spoken nor
        // synthesized.
        if (initResult != 0) {
            Log.e("TT", "【error】initTts 初始化失败 + errorCode：" + initResult);
            return;
        }

        // In speak mode the SDK plays the text aloud; in file mode the synthesis callbacks below
        // build the PCM.
        if (speakMode) {
            //直接说出语音
            speechSynthesizer.speak(text);
        } else {
            //将要输入的文字转为音频文件
            speechSynthesizer.synthesize(text);
        }

    }

    /**
     * 合成或者播放过程中的错误信息
     */
    @Override
    public void onError(String s, SpeechError speechError) {
        // Releases and deletes a partly written PCM, so a later run does not reuse it. No wav is
        // produced and no callback is made.
        closeStreams();
        if (audioFile != null) {
            audioFile.delete();
        }
        Log.e("SpeechTask", "错误发生：" + speechError.description + "，错误编码：" + speechError.code + "，序列号:" + s);
    }

    @Override
    public void onSpeechFinish(String s) {
        Log.i("SpeechTask", "播放结束回调, 序列号:" + s);
        // Closes any output still open once playback ends.
        closeStreams();
    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {
    }

    /**
     * 播放开始回调
     */
    @Override
    public void onSpeechStart(String s) {
        Log.i("SpeechTask", "播放开始回调, 序列号:" + s);
    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] audioData, int progress, int ext) {
        // Chunks are appended in arrival order to the stream opened in onSynthesizeStart. A write
        // error fails the synthesis when it finishes.
        Log.i("SpeechTask", "合成进度回调, progress：" + progress + ";序列号:" + s);
        try {
            bufferedStream.write(audioData);
        } catch (IOException e) {
            writeFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * 采用合成接口，合成完成时回调
     */
    @Override
    public void onSynthesizeFinish(String s) {
        Log.i("SpeechTask", "合成结束回调, 序列号:" + s);

        /*将生成的pcm文件转化为wav文件*/
        closeStreams();
        // Streams are closed first so buffered bytes reach the file before conversion. On failure
        // the PCM is deleted, so execute will not reuse it next time, and a toast tells the user.
        if (audioFile != null) {
            String wavPath = AudioFileManager.getRecodeDir()
                    + FileUtils.getFileNameNoExtension(audioFile) + ".wav";
            //将生成的pcm文件转化为wav文件
            if (!writeFailed && PcmWavConverter.writeWav(audioFile.getPath(), wavPath, 1, 16000, false)) {
                Log.e("SpeechTask", "makePCMFileToWAVFile success " + wavPath);
                handleCallback(wavPath); //成功即返回wav文件全路径
            } else {
                audioFile.delete();
                Log.e("SpeechTask", "makePCMFileToWAVFile fail");
                ToastUtils.showMessage(MainApplication.getContext().getString(R.string.speech_failed));
            }
        }
    }

    /**
     * 合成开始回调，重新创建用于写入音频数据的文件
     */
    @Override
    public void onSynthesizeStart(String s) {
        Log.i("SpeechTask", "try to write audio file to " + audioFile.getAbsolutePath());
        try {
            // Any earlier file of this name is replaced, and the failure flag is reset for the new
            // run.
            if (audioFile.exists()) {
                audioFile.delete();
            }
            audioFile.createNewFile();
            writeFailed = false;
            FileOutputStream stream = new FileOutputStream(audioFile);
            bufferedStream = new BufferedOutputStream(
                    stream); //避免频繁写磁盘
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("SpeechTask", "创建文件失败:" + outputDir + "/" + buildFileName());
            // A failure to create the output is rethrown unchecked from inside the SDK callback.
            throw new RuntimeException(e);
        }
        Log.i("SpeechTask", "创建文件成功:" + outputDir + "/" + buildFileName());
    }
}
