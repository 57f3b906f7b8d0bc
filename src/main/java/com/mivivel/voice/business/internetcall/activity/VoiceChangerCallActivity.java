/*
 * Shows a three-column grid of voice effects and lets the user preview each one or pick one for a
 * call. A preview tap is allowed only for VIP accounts. It applies the effect through the
 * presenter or an FFmpeg command, then plays the result on one shared AudioPlayer. `detailItem`
 * and `detailHolder` record which item's button currently shows a playing state, so starting
 * another preview can reset it. Tapping an item's avatar posts a `VoiceEffectEvent` on EventBus
 * and closes the screen. `onCreate` must build the presenter before the list is filled, and fill
 * the list before the adapter is created.
 */
package com.mivivel.voice.business.internetcall.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.audio.AudioProcesser;
import com.mivivel.voice.business.dialog.PayEnterDialogActivity;
import com.mivivel.voice.business.effects.BaseVoiceEffectItem;
import com.mivivel.voice.business.effects.ProfessionVoiceEffectItem;
import com.mivivel.voice.business.effects.VoiceEffectItem;
import com.mivivel.voice.business.internetcall.adapter.VoiceChangerAdapter;
import com.mivivel.voice.business.internetcall.event.VoiceEffectEvent;
import com.mivivel.voice.business.internetcall.model.VoiceChangerCallPresenter;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VoiceChangerCallActivity extends BaseActivity {
    private RecyclerView rvVoiceList;
    /**
     * Built once from the presenter's default items and handed to the adapter, so the grid shows
     * exactly these entries in this order.
     */
    private List<BaseVoiceEffectItem> voiceEffectList;
    /**
     * Written only by an avatar tap, just before it is posted as the event payload.
     */
    private BaseVoiceEffectItem selectedVoiceEffect; // 当前选中的音效项
    /**
     * One player serves every preview, so starting a new preview always stops the one already
     * playing.
     */
    private AudioPlayer processAudioPlayer;         // 用于播放处理后音频的播放器
    private VoiceChangerCallPresenter mPresenter;   // presenter
    private MediaPlayer mediaPlayer;
    /**
     * Holds the path of the audio most recently produced or played; the playback helpers, FFmpeg
     * callbacks and presenter success callback each overwrite it.
     */
    private String currentSelectedAudioFile; // 存储当前选中的音频文件路径
    /**
     * Base name, without extension, of a recording in the recording directory. When it is null or
     * empty, echo and reverse work on the item's bundled asset instead.
     */
    private String initialFileName;
    private String recodeFileName;
    /**
     * Item whose button currently shows a playing state, paired with its view holder. Both are set
     * when playback starts and cleared when that same item stops or completes.
     */
    private BaseVoiceEffectItem detailItem;
    private VoiceChangerAdapter.ViewHolder detailHolder;

    /**
     * Starts the screen with no extras, so it always opens on the default effect list.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, VoiceChangerCallActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_changer_call);

        initView();
        initVoiceData();
        initVoiceChangerAdapter();

        // 初始化录音目录
        AudioFileManager.getRecodeDir();

        // 初始化处理后音源播放器
        processAudioPlayer = new AudioPlayer();
    }

    private void initView() {
        mPresenter = new VoiceChangerCallPresenter(VoiceChangerCallActivity.this);
        rvVoiceList = findViewById(R.id.rv_voice_list);
    }

    private void initVoiceChangerAdapter() {
        // Three columns per row.
        rvVoiceList.setLayoutManager(new GridLayoutManager(VoiceChangerCallActivity.this, 3));
        VoiceChangerAdapter voiceChangerAdapter = new VoiceChangerAdapter(VoiceChangerCallActivity.this, voiceEffectList);
        rvVoiceList.setAdapter(voiceChangerAdapter);

        ImageView ivClose = findViewById(R.id.iv_close);
        // Closing here posts no event, so subscribers receive no selection.
        ivClose.setOnClickListener(v -> finish());

        voiceChangerAdapter.setOnVoiceItemClickListener(new VoiceChangerAdapter.OnVoiceItemClickListener() {
            @Override
            public void onListenClick(BaseVoiceEffectItem effectItem, int position, VoiceChangerAdapter.ViewHolder holder) {
                // Both taps share this gate: a non-VIP account sees the pay dialog, and nothing
                // plays or is posted.
                if (!AccountManager.isVip()) {
                    PayEnterDialogActivity.startPayEnterDialogActivity(VoiceChangerCallActivity.this);
                    return;
                }

                if(processAudioPlayer == null){
                    processAudioPlayer = new AudioPlayer();
                }

                // The selected flag doubles as the playing state, so tapping an item that is
                // already playing acts as a stop button.
                if (effectItem.isSelected()) {
                    effectItem.setSelected(false); // 当选中时，点击试听按钮取消播放
                    voiceChangerAdapter.updatePlayButtonStatus(holder, effectItem); // 更新播放按钮状态

                    // 检查 processAudioPlayer 是否在播放,正在播放则停止
                    if (processAudioPlayer.isPlaying()) {
                        processAudioPlayer.stop();
                    }
                    // 如果用户停止了当前 effectItem 处于播放的状态, 则不再更新 View 了
                    if (detailItem == effectItem) {
                        detailItem = null;
                        detailHolder = null;
                    }
                    return;
                }

                // A different item was playing, so its data and button are reset before the new
                // preview starts. Otherwise two buttons could show a playing state at once.
                if (detailItem != null && detailHolder != null && detailItem != effectItem) {
                    // ℹ️【重要】播放后记得更改 ViewHolder 的显示状态
                    detailItem.setSelected(false);//更改数据源
                    voiceChangerAdapter.updatePlayButtonStatus(detailHolder, detailItem);//更改上一个播放view
                }

                // 检查 processAudioPlayer 是否在播放
                if (processAudioPlayer.isPlaying()) {
                    processAudioPlayer.stop();
                }

                // 注册播放器事件
                processAudioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
                    @Override
                    public void onStart() {
                        // ℹ️【重要】播放后记得更改 ViewHolder 的显示状态
                        effectItem.setSelected(true);//更改数据源
                        voiceChangerAdapter.updatePlayButtonStatus(holder, effectItem);//更改 view

                        // ℹ️【重要】记录已处理音效和播放的 effectItem
                        detailItem = effectItem;
                        detailHolder = holder;
                        Log.d("AudioPlayer", "处理后的音频开始播放");
                    }

                    @Override
                    public void onCompleted(boolean isFinish) {
                        // ℹ️【重要】播放后记得更改 ViewHolder 的显示状态
                        effectItem.setSelected(false);//更改数据源
                        voiceChangerAdapter.updatePlayButtonStatus(holder, effectItem);//更改 view

                        // 如果用户停止了当前 effectItem 处于播放的状态, 则不再更新 View 了
                        if (detailItem == effectItem) {
                            detailItem = null;
                            detailHolder = null;
                        }

                        Log.d("AudioPlayer", isFinish ? "音频播放完成" : "音频播放停止");
                    }
                });
                // Processing starts here; playback and the button change happen later, in the
                // player callbacks.
                handleItemClick(effectItem);
            }

            @Override
            public void onAvatarClick(BaseVoiceEffectItem effectItem, int position) {
                if (!AccountManager.isVip()) {
                    PayEnterDialogActivity.startPayEnterDialogActivity(VoiceChangerCallActivity.this);
                    return;
                }

                // 当用户选择语音通话变声(上方)
                selectedVoiceEffect = effectItem;

                // ℹ️【发布事件】
                EventBus.getDefault().post(new VoiceEffectEvent(selectedVoiceEffect));

                finish();
            }

        });
    }

    private void initVoiceData() {
        // A new list is used, so adding entries to it leaves the presenter's own list unchanged.
        voiceEffectList = new ArrayList<>();

        // 添加音效数据, 可以是默认音效
        voiceEffectList.addAll(mPresenter.defEffectVoiceItems);
    }

    /**
     * Works in two passes. First it configures the presenter with the item's tempo and pitch, or
     * 50 and 50 for any other type. Then it dispatches on the exact runtime class. Because
     * `getClass().equals` is used, a subclass of either effect type fails both checks. Such an
     * item gets only the configuration and no processing.
     */
    private void handleItemClick(BaseVoiceEffectItem clikedEffectItem) {
        String originalAudioFile = "";   // 原始音源文件
        // 判断VoiceEffectItem是否为VoiceEffectItem对象
        if (clikedEffectItem.getClass().equals(VoiceEffectItem.class)) { //高级处理
            // Only a plain `VoiceEffectItem` carries its own tempo and pitch values.
            VoiceEffectItem voiceEffectItem = (VoiceEffectItem) clikedEffectItem;
            mPresenter.setAdvancedItem(voiceEffectItem.getTitle(),
                    voiceEffectItem.getEffectsIconId(),
                    voiceEffectItem.getEffectsTempo(),
                    voiceEffectItem.getEffectsPitch(),
                    clikedEffectItem.getDefaultEffectsFile(),
                    clikedEffectItem.isMale());
            Log.e("测试打点1", "handleItemClick: ");
        } else {//简单处理
            // Items that are not plain `VoiceEffectItem`s are configured with the fixed values 50
            // and 50 instead of per-item tempo and pitch.
            mPresenter.setAdvancedItem(clikedEffectItem.getTitle(),
                    clikedEffectItem.getEffectsIconId(),
                    50,
                    50,
                    clikedEffectItem.getDefaultEffectsFile(),
                    clikedEffectItem.isMale()
            );
            Log.e("测试打点2", "handleItemClick: ");
        }

        if (clikedEffectItem.getClass().equals(VoiceEffectItem.class)) { // 是否为语音效果项
            VoiceEffectItem voiceEffectItem = (VoiceEffectItem) clikedEffectItem;
            // The processed path arrives in `onComleted`. That callback closes the loading toast
            // and plays through `playProcessedAudio` directly, so `currentSelectedAudioFile` is
            // not updated on this path.
            mPresenter.processAudio(voiceEffectItem.getEffectsTempo(),
                    voiceEffectItem.getEffectsPitch(),
                    originalAudioFile,
                    voiceEffectItem,
                    new AudioProcesser.OnProcessCompletedListener() {
                        @Override
                        public void onComleted(String outputAudioPath) { // 处理完成的回调

                            ToastUtil.closeLoadingToast();
                            playProcessedAudio(outputAudioPath);
                        }
                    });
            Log.e("测试打点3", "handleItemClick: ");
        } else if (clikedEffectItem.getClass().equals(ProfessionVoiceEffectItem.class)){
            // 处理所有的专业音效
            ProfessionVoiceEffectItem professionalVoiceItem = (ProfessionVoiceEffectItem) clikedEffectItem;
            Log.e("测试打点4", "handleItemClick: ");

            // The professional sub-effect is chosen by comparing its title with a localized string
            // resource, so a title only matches the string for the current locale.
            if (professionalVoiceItem.getTitle().equals(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_echo))) {
                VoiceEffectItem voiceEffectItem = new VoiceEffectItem(
                        clikedEffectItem.getTitle(),
                        clikedEffectItem.getEffectsIconId(),
                        clikedEffectItem.getDefaultEffectsFile(),
                        false,
                        clikedEffectItem.isMale(), 20, 50);
                // The echo branch runs on the recording named by `initialFileName`, or on the
                // item's asset when no name is set.
                echoAudio(initialFileName, clikedEffectItem.getDefaultEffectsFile());
                Log.e("测试打点5", "handleItemClick: ");
            } else if (professionalVoiceItem.getTitle().equals(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_backwards))) {
                reverseAudio(initialFileName, clikedEffectItem.getDefaultEffectsFile());
                Log.e("测试打点6", "handleItemClick: ");
            } else {
                Log.e("测试打点7", "handleItemClick: ");
                // Every other professional effect goes through the presenter with fixed 50 and 50
                // values and the current recording name, reporting through a `TaskCallback`.
                mPresenter.processAudio(50,
                        50,
                        initialFileName,
                        professionalVoiceItem,
                        new TaskCallback<String>() {
                            @Override
                            public void onSuccess(String outputAudioPath) {
                                ToastUtil.closeLoadingToast();
                                File fileWav=new File(outputAudioPath);
                                // For output paths without "mp3", the base name is kept. For
                                // example, ".../rec_01.wav" gives `recodeFileName` "rec_01", and
                                // the path is rebuilt with `getRecodeFilePathWithExtension`.
                                if (!outputAudioPath.contains("mp3")){
                                    recodeFileName=com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(fileWav);
                                    currentSelectedAudioFile=AudioFileManager.getRecodeFilePathWithExtension(com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(fileWav));
                                }
                                playWithBackground(outputAudioPath);

                            }

                            @Override
                            public void onFailed(Exception e) {
                                // A failure only shows the exception message as a toast; nothing
                                // is played.
                                ToastUtil.show(e.getMessage());
                            }
                        });

            }
        }
    }

    /**
     * Picks input and output paths, then runs FFmpeg only when the output is not already on disk.
     * With a recording name "rec1", input is recordDir/rec1.wav and output is
     * recordDir/echo_rec1.wav. Without a name, the asset is copied to cache; "voice.mp3" gives
     * output recordDir/echo_voice.mp3.
     */
    private void echoAudio(String originalAudioFile, String audioPath) {
        String inputFilePath = "";
        String outputFilePath = "";

        if (originalAudioFile != null && !originalAudioFile.isEmpty()) {
            inputFilePath = getOutputAudioPath(originalAudioFile + ".wav");
            outputFilePath = getOutputAudioPath("echo_" + originalAudioFile + ".wav");
        } else {
            // 获取音频文件
            File originalAudioFileOnly = FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(), audioPath);
            inputFilePath = originalAudioFileOnly.getAbsolutePath();
            String trimmedPath = inputFilePath.trim();
            // The last path segment is cut at its first dot, so an asset named "a.b.mp3" gives
            // "echo_a.mp3".
            outputFilePath = getOutputAudioPath("echo_" + trimmedPath.substring(trimmedPath.lastIndexOf("/") + 1).split("\\.")[0] + ".mp3");
        }

        // The command string is split on single spaces into the argument array, so a path
        // containing a space would become several arguments. The aecho filter uses input gain 0.6,
        // output gain 0.3, a 200 ms delay and a decay of 0.5; `-c:v copy` passes any video stream
        // through unchanged.
        String cmd = "ffmpeg -i " + inputFilePath + " -map 0 -c:v copy -af aecho=0.6:0.3:200:0.5 " + outputFilePath;
        Log.e("TAG", "reverseAudio: " + inputFilePath);

        // 已生成过的文件直接播放
        if (!new File(outputFilePath).exists()) {
            String[] commands = cmd.split(" ");
            // The anonymous subscriber needs an effectively final copy of the path.
            String finalOutputFilePath = outputFilePath;
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(commands).subscribe(new RxFFmpegSubscriber() {
                        @Override
                        public void onFinish() {
                            Log.e("TAG", "onFinish: ");
                            // The output is recorded and played only after FFmpeg finishes. An
                            // error is only logged.
                            currentSelectedAudioFile = finalOutputFilePath;
                            ToastUtil.closeLoadingToast();
                            playWithBackground(finalOutputFilePath);
                        }

                        @Override
                        public void onProgress(int progress, long progressTime) {

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(String message) {
                            Log.e("TAG", "onError: " + message);
                        }
                    });
        } else {
            currentSelectedAudioFile = outputFilePath;
            ToastUtil.closeLoadingToast();
            playWithBackground(outputFilePath);
        }
    }

    /**
     * Same path rules and caching as `echoAudio`, with a "reverse_" prefix. A recording "rec1"
     * maps to recordDir/reverse_rec1.wav.
     */
    private void reverseAudio(String originalAudioFile, String audioPath) {
        String inputFilePath = "";
        String outputFilePath = "";

        if (originalAudioFile != null && !originalAudioFile.isEmpty()) {
            inputFilePath = getOutputAudioPath(originalAudioFile + ".wav");
            outputFilePath = getOutputAudioPath("reverse_" + originalAudioFile + ".wav");
        } else {
            // 获取音频文件
            File originalAudioFileOnly = FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(), audioPath);
            inputFilePath = originalAudioFileOnly.getAbsolutePath();
            String trimmedPath = inputFilePath.trim();
            outputFilePath = getOutputAudioPath("reverse_" + trimmedPath.substring(trimmedPath.lastIndexOf("/") + 1).split("\\.")[0] + ".mp3");
        }

        // The `areverse` filter reverses the audio track and `-vf reverse` reverses any video
        // track. Paths again must not contain spaces, because of the split below.
        String cmd = "ffmpeg -i " + inputFilePath + " -vf reverse -af areverse -preset superfast " + outputFilePath;
        Log.e("TAG", "reverseAudio: " + outputFilePath);

        // 已生成过的文件直接播放
        if (!new File(outputFilePath).exists()) {
            String[] commands = cmd.split(" ");
            String finalOutputFilePath = outputFilePath;

            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(commands).subscribe(new RxFFmpegSubscriber() {
                        @Override
                        public void onFinish() {
                            Log.e("TAG", "onFinish: ");
                            // Completion updates the current file before playback starts.
                            currentSelectedAudioFile = finalOutputFilePath;
                            ToastUtil.closeLoadingToast();
                            playWithBackground(finalOutputFilePath);
                        }

                        @Override
                        public void onProgress(int progress, long progressTime) {

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(String message) {
                            Log.e("TAG", "onError: " + message);
                        }
                    });
        } else {
            currentSelectedAudioFile = outputFilePath;
            ToastUtil.closeLoadingToast();
            playWithBackground(outputFilePath);
        }
    }

    /**
     * All echo and reverse inputs and outputs resolve under the app's recording directory. fileName
     * is appended unchanged.
     */
    private String getOutputAudioPath(String fileName) {
        return AudioFileManager.getRecodeFilePath(fileName);
    }

    /**
     * 播放AudioPlayer处理后的音源文件
     *
     * @param outputAudioPath 音频文件路径
     */
    private void playProcessedAudio(String outputAudioPath) {
        // A null or empty path shows a toast and returns before `play`, so the listener's start
        // callback is not reached.
        if (outputAudioPath == null || outputAudioPath.isEmpty()) {
            ToastUtil.show("音频文件路径为空");
            return;
        }

        try {
            // 播放处理后的音源文件
            if (processAudioPlayer.isPlaying()) {
                processAudioPlayer.stop();
            }
            processAudioPlayer.play(outputAudioPath);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("处理后的音频播放失败");
        }
    }

    // 播放指定音频, 路径为空时播放原始录音
    private void playWithBackground(String outputAudioPath) {
        // Only null falls back to the initial recording, with its extension added; an empty string
        // passes through and is rejected by `playProcessedAudio`.
        if (outputAudioPath == null) {
            outputAudioPath = AudioFileManager.getRecodeFilePathWithExtension(initialFileName);
        }
        // The path is recorded before playback is attempted, so it is kept even if playback then
        // fails.
        currentSelectedAudioFile = outputAudioPath;
        playProcessedAudio(outputAudioPath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 释放资源
        if (processAudioPlayer != null) {
            processAudioPlayer.release();
        }
    }
}
