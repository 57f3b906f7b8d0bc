/*
 * This floating-window page records the user's voice, lets them pick a voice effect and a
 * background sound, and plays the result. attach must run once after construction: it creates the
 * recorder, effect processor, player and tips view and wires up the views and lists, and the other
 * methods rely on those fields. While recording, a timer updates the clock; stopping reloads both
 * lists with their first "original" entry selected. Each pick reprocesses the recording through
 * ffmpeg or VoiceEffectManager, and each successful output returns as handler message 4, which
 * swaps recordPath and plays it. Send plays recordPath after an optional countdown driven by
 * messages 2 and 3.
 */
package com.mivivel.voice.business.floatwindow;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.audio.AudioProcesser;
import com.mivivel.voice.business.effects.BasicVoiceEffect;
import com.mivivel.voice.business.effects.FlaggedVoiceEffect;
import com.mivivel.voice.business.effects.TunableVoiceEffect;
import com.mivivel.voice.business.effects.VoiceEffect;
import com.mivivel.voice.business.effects.VoiceEffectManager;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.TimeFormatUtils;
import com.mivivel.voice.utils.ToastUtils;

import app.audio.SoundPlayer;
import app.effects.ui.EffectsRepository;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import com.mivivel.voice.widget.recode.AudioRecorder;
import util.ResourceUtils;

/**
 * 录制音频界面
 */
public class RecordView extends FrameLayout implements View.OnClickListener {

    // 录制相关
    public AudioRecorder audioRecorder;
	/**
	 * Recordings and effect outputs all live in this directory; every ffmpeg input and output path
	 * below is built from this value.
	 */
	public final String cacheDir = getContext().getCacheDir().getAbsolutePath() + "/recode/";
	/**
	 * Holds the base name of the recording, reset on each recording start to a timestamp with
	 * one-second resolution. processCurrentVoice passes this name, not a full path, to every
	 * processor.
	 */
	public String recordFileName = "FinalAudio" + ".wav";
	/**
	 * This is the source for send and playback. The recorder listener replaces it through
	 * setRecordPath, and message 4 replaces it with each accepted effect output.
	 */
	public String recordPath = "/data/user/0/com.mivivel.voice.overseas1/cache/recode/" + recordFileName;

    // 播放相关
    public SoundPlayer voicePlayer;
    /**
     * Created once in attach and reused for every countdown. Once release cancels it, any later
     * schedule call throws IllegalStateException.
     */
    public Timer playTimer;

    public Context context;
    public Timer recordTimer;
    /**
     * Incremented on the Timer thread and read when message 1 is handled.
     */
    public int recordSeconds = 0;
    public TextView timeText;
    public ShowAndHide panelCallback;
    public FloatTipsView tipsView;
    public final String logTag = getClass().getName();
    /**
     * Length of the send countdown in one-second ticks. onSendClick sets it from the session
     * setting and turns a stored -1 into 2.
     */
    public int loopCount = -1;
    /**
     * Counts the countdown ticks already sent; onSendClick resets it to 0.
     */
    public int loopIndex = 0;

    /**
     * The countdown currently pending, kept so a new send can cancel it first.
     */
    public RecordView.PlaybackProgressTask playTask = null;

    public RecyclerView effectsList;
    public RecyclerView backgroundList;
    public ArrayList<VoiceEffect> effectItems;
    public ArrayList<VoiceEffect> backgroundItems;
    public VoiceEffectAdapter effectAdapter;
    public VoiceEffectAdapter backgroundAdapter;
    /**
     * Both selections start as index 0 of their lists. applyEffect routes a pick by type: a
     * BasicVoiceEffect becomes selectedBackground and any other type becomes selectedEffect.
     */
    public VoiceEffect selectedEffect;
    public VoiceEffect selectedBackground;
    public TextView recordAgainButton;
    public TextView sendButton;
    // 语音处理
    public VoiceEffectManager voiceProcessor;
    public ImageView notRecordLayout;
    public RelativeLayout recordAnimLayout;
    public ImageView pauseButton;
    public RelativeLayout operateLayout;
    /**
     * Shared by both grids; it adds 16dp below every cell.
     */
    public RecyclerView.ItemDecoration spacingDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = ResourceUtils.dpToPx(16.0F);
        }
    };
    /**
     * Message codes: 1 refreshes the clock, 2 shows one countdown tick, 3 ends the countdown and
     * plays msg.obj, 4 carries a finished effect output path. The handler is bound to the looper
     * of the thread that constructs the view, so Timer tasks and processing callbacks that post
     * here have their UI work run on that thread.
     */
    public final Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    timeText.setText(TimeFormatUtils.formatDuration(recordSeconds));
                    break;
                case 2:
                    // 延迟时间播放
                    showTips(loopCount - loopIndex + 1, false);
                    break;
                case 3:
                    // 真播放
                    showTips(0, true);
                    // A background whose name matches the original title means no background, so
                    // the voice plays alone. Any other background's asset is copied to the cache
                    // and mixed in with playMusicWithSound.
                    if(selectedBackground.getName().equals(MainApplication.getInstance().getString(R.string.voice_effect_title_original))){
                        voicePlayer.playMusic((String) msg.obj);
                    }else{
                        voicePlayer.playMusicWithSound((String) msg.obj, FileUtils.copyAssetToCache(MainApplication.getInstance(), selectedBackground.getAudioPath()).getAbsolutePath());
                    }
                    break;
                case 4:
                    // Playback is stopped before the new output is chosen, so a dropped result
                    // still halts the old sound.
                    voicePlayer.stopAll();
                    Log.e(logTag, "handleMessage: " + selectedEffect.getName());
                    if(selectedEffect.getName().equals(MainApplication.getInstance().getString(R.string.voice_effect_title_original))){
                        // 不变声
                    }else{
                        // Drops a result whose path lacks the selected effect's name (or its file
                        // prefix for echo and backwards), such as a late result from an earlier selection.
                        if(!((String) msg.obj).contains(resultTag(selectedEffect))){
                            return;
                        }
                        // 改了语音地址
                        recordPath = (String) msg.obj;
                    }
                    if(selectedBackground.getName().equals(MainApplication.getInstance().getString(R.string.voice_effect_title_original))){
                        voicePlayer.playMusic(recordPath);
                    }else{
                        voicePlayer.playMusicWithSound(recordPath, FileUtils.copyAssetToCache(MainApplication.getInstance(), selectedBackground.getAudioPath()).getAbsolutePath());
                    }
                    break;
            }
        }
    };

    /**
     * The constructor only inflates the layout; the view is unusable until attach runs.
     */
    public RecordView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_float_pager_for_record, this);
    }

    /**
     * Must be called exactly once, before any click, send or list selection, because those paths
     * read fields assigned here. Listeners and lists are set up last because they need the views
     * found just above.
     */
    public void attach(ShowAndHide panelCallback) {
        this.panelCallback = panelCallback;
        audioRecorder = new AudioRecorder();
        audioRecorder.setListener(s -> setRecordPath(s));
        voiceProcessor = new VoiceEffectManager(context);
        voicePlayer = new SoundPlayer();
        voicePlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted(boolean success) {
                // Restores the panel that showTips hid, once playback ends.
                if (panelCallback != null) {
                    panelCallback.show();
                }
                tipsView.hide();
            }
        });
        tipsView = new FloatTipsView(context);
        tipsView.setListener(new FloatTipsView.CloseListener() {
            @Override
            public void onClose() {
                if (panelCallback != null) {
                    panelCallback.show();
                }
            }
        });
        playTimer = new Timer();
        notRecordLayout = findViewById(R.id.iv_not_record_layout);
        recordAnimLayout = findViewById(R.id.rl_show_record_anim_layout);
        pauseButton = findViewById(R.id.iv_pause_btn);
        timeText = findViewById(R.id.tv_record_show_time_text);
        operateLayout = findViewById(R.id.rl_operate_layout);
        effectsList = findViewById(R.id.rv_effects_list);
        backgroundList = findViewById(R.id.rv_background_list);
        recordAgainButton = findViewById(R.id.btn_record_again);
        sendButton = findViewById(R.id.btn_send);

        bindClickListeners();
        initLists();
    }

    public void showInitialState() {
        Log.e(logTag, "initShow: ");
        notRecordLayout.setVisibility(View.VISIBLE);
        recordAnimLayout.setVisibility(View.GONE);
        operateLayout.setVisibility(View.GONE);
    }

    /**
     * Index 0 is the "original" entry that getEffectList prepends, so it starts as the selected
     * effect. The grid has four columns.
     */
    public final void initEffectList() {
        effectItems = new ArrayList<>();
        effectItems = getEffectList();
        selectedEffect = effectItems.get(0);
        effectAdapter = new VoiceEffectAdapter(R.layout.voice_effect_item);
        effectAdapter.setNewData(effectItems);
        effectAdapter.setOnItemClick((position, voice) -> onEffectSelected(position, voice));
        effectsList.setAdapter(effectAdapter);
        effectsList.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        effectsList.addItemDecoration(spacingDecoration);
    }

    public final void initLists() {
        initBackgroundList();
        initEffectList();
    }

    /**
     * Reverses audio with ffmpeg into cacheDir and posts the output path as message 4. effectPath
     * is the recording name passed in by processCurrentVoice. If that name is null or empty, the
     * effect's own asset at path is reversed into Backwards.mp3. Otherwise the input is
     * cacheDir/<name>.wav and the output is Backwards_<name>.wav: for example, name "rec1" reads
     * cacheDir + "rec1.wav" and writes cacheDir + "Backwards_rec1.wav". An output that already
     * exists is reused without running ffmpeg.
     */
    public final void reverseAudio(String effectPath, String path) {
        String path1;
        String fileName;
        if(effectPath == null || effectPath.isEmpty()){
            path1 = FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(), path).getAbsolutePath();
            fileName = "Backwards.mp3";
        }else{
			path1 = cacheDir + recordFileName + ".wav";
			fileName = "Backwards_" + effectPath + ".wav";
        }
        // The command is split on single spaces, so cacheDir and both file names must not contain
        // spaces, or their arguments break apart.
        String command = "ffmpeg -i " + path1 + " -vf reverse -af areverse -preset superfast " + cacheDir + fileName;

        Log.e("TAG", "reverseAudio: " + cacheDir + fileName );
        File file = new File(cacheDir + fileName);
        if(!file.exists()){
            // An effectively final copy so the anonymous subscriber can capture the file name.
            String fileNameFinal = fileName;
            RxFFmpegInvoke.getInstance().runCommandRxJava(command.split(" ")).subscribe(new RxFFmpegSubscriber() {
                @Override
                public void onFinish() {
                    Log.e("TAG", "onFinish: " );
                    // 转换成功了
                    Message msg =new Message();
                    msg.what = 4;
                    msg.obj = cacheDir + fileNameFinal;
                    // The path contains "Backwards", which matches resultTag for this effect, so
                    // message 4 accepts it.
                    handler.sendMessage(msg);
                }
                @Override
                public void onProgress(int progress, long progressTime) {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(String message) {
                    // No message 4 is posted, so nothing plays; the user is told and the
                    // incomplete output is removed so it is not reused.
                    Log.e("TAG", "onError: " + message);
                    new File(cacheDir + fileNameFinal).delete();
                    handler.post(() -> ToastUtils.showMessage(message));
                }
            });
        }else{
            // Cached output: any showing toast is cancelled and the stored path is posted just
            // like a fresh result.
            ToastUtils.cancelToast();
            Message msg =new Message();
            msg.what = 4;
            msg.obj = cacheDir + fileName;
            handler.sendMessage(msg);
        }
    }

    /**
     * Hides the panel while the tips view shows the countdown value; playback completion, or
     * closing the tips view, shows the panel again.
     */
    public void showTips(int tickTime, boolean start) {
        if (panelCallback != null) {
            panelCallback.hide();
        }
        tipsView.show();
        tipsView.updateCountdown(tickTime, start);
    }

    /**
     * The recorder is paused before it is stopped, the same order release uses.
     */
    public void stopAll() {
        if (voicePlayer != null) {
            voicePlayer.stopAll();
        }
        if (audioRecorder != null) {
            audioRecorder.pause();
            audioRecorder.stop();
        }
    }
    /**
     * Runs on the Timer thread and sends message 1 so the text update happens on the handler
     * thread. With delay 0 the first tick runs at once, so the clock reads 1 right after start and
     * n+1 after n seconds.
     */
    public class RecordTimerTask extends TimerTask {

        @Override
        public void run() {
            recordSeconds++;
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Sends countdown ticks, then the play message. With loopCount 2, tick 0 sends message 2
     * (loopIndex becomes 1), tick 1 sends message 2 (loopIndex becomes 2), and tick 2 sends
     * message 3 and cancels itself, so playback starts about two seconds after the tap. The number
     * shown is computed from loopIndex when each message is handled.
     */
    public class PlaybackProgressTask extends TimerTask {

        public String path;

        public PlaybackProgressTask(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            if (loopIndex < loopCount) {
                handler.sendEmptyMessage(2);
                loopIndex++;
            } else {
                Message msg =new Message();
                msg.what = 3;
                msg.obj = this.path;
                handler.sendMessage(msg);
                cancel();
            }
        }
    }
    /**
     * Prepends an "original" entry with an empty audio path and marks it selected through
     * setLocked(true). Handlers detect it by name and then play without a background.
     */
    public ArrayList<VoiceEffect> getBackgroundList() {
        ArrayList<VoiceEffect> voices = new ArrayList<>();
        voices = EffectsRepository.loadFloatBackgrounds();
        voices.add(0, new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_original), R.drawable.voice_effects_icon_1, "", false, false, 50, 50));
        voices.get(0).setLocked(true);
        return voices;
    }

    /**
     * Prepends an "original" entry whose audio path is def_voice.mp3 and marks it selected.
     */
    public ArrayList<VoiceEffect> getEffectList() {
        ArrayList<VoiceEffect> voices = new ArrayList<>();
        voices = EffectsRepository.loadFloatEffects();
        voices.add(0, new TunableVoiceEffect(MainApplication.getInstance().getString(R.string.voice_effect_title_original), R.drawable.voice_effects_icon_1, "def_voice.mp3", false, false, 50, 50));
        voices.get(0).setLocked(true);
        return voices;
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Same setup as the effect grid: index 0, the "original" entry, starts selected in a
     * four-column grid.
     */
    public final void initBackgroundList() {
        backgroundItems = new ArrayList<>();
        backgroundItems = getBackgroundList();
        selectedBackground = backgroundItems.get(0);
        selectedBackground.setLocked(true);
        backgroundAdapter = new VoiceEffectAdapter(R.layout.voice_effect_item);
        backgroundAdapter.setNewData(backgroundItems);
        backgroundAdapter.setOnItemClick((position, voice) -> onBackgroundSelected(position, voice));
        backgroundList.setAdapter(backgroundAdapter);
        backgroundList.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        backgroundList.addItemDecoration(spacingDecoration);
    }

    /**
     * The locked flag serves as the selection marker that VoiceEffectAdapter draws as a check
     * icon, and this loop leaves exactly one row with it. The pick is copied into a
     * BasicVoiceEffect because applyEffect treats only that type as a background; the "original"
     * entry is a TunableVoiceEffect and would otherwise replace the voice effect.
     */
    private void onBackgroundSelected(int position, VoiceEffect voice) {
        for(int i=0; i < backgroundAdapter.getData().size(); i++){
            if(i == position){
                backgroundAdapter.getData().get(i).setLocked(true);
            }else{
                backgroundAdapter.getData().get(i).setLocked(false);
            }
        }
        VoiceEffect voice1 = new BasicVoiceEffect(voice.getName(), voice.getIconRes(), voice.getAudioPath());
        Log.e(logTag, "initBackgroundAdapter: " + voice1.getName());
        selectedBackground = voice1;
        // Reprocesses the recording with the current effect, so the new background plays over it.
        applyEffect(voice1);
        backgroundAdapter.notifyDataSetChanged();
    }

    public final void bindClickListeners() {
        notRecordLayout.setOnClickListener(v -> onRecordClick(v));
        pauseButton.setOnClickListener(v -> onStopClick(v));
        sendButton.setOnClickListener(v -> onSendClick(v));
        recordAgainButton.setOnClickListener(v -> onRecordAgainClick(v));
    }

    /**
     * Plays recordPath either after a countdown or at once, through the same background rule as
     * message 3.
     */
    private void onSendClick(View v) {
        voicePlayer.stopAll();
        loopIndex = 0;
        loopCount = SessionUtils.getPlayDelayDuration();
        Log.e("TAG", "loadMineVoice: ");
        if (loopCount == -1) {
            loopCount = 2;
        }
        // Cancels any countdown still pending, so two countdowns never drive playback at once.
        if (playTask != null) {
            playTask.cancel();
        }
        if (loopCount > 0) {
            // The task captures recordPath now, so an effect result that arrives during the
            // countdown does not change what is played.
            playTask = new PlaybackProgressTask(recordPath);
            playTimer.schedule(playTask, 0, 1000);
        } else {
            // A loopCount of 0 or less skips the countdown and plays immediately.
            showTips(0, true);
            Log.e("TAG", "loadMineVoice:123 ");
            if(selectedBackground.getName().equals(MainApplication.getInstance().getString(R.string.voice_effect_title_original))){
                voicePlayer.playMusic(recordPath);
            }else{
                voicePlayer.playMusicWithSound(recordPath, FileUtils.copyAssetToCache(MainApplication.getInstance(), selectedBackground.getAudioPath()).getAbsolutePath());
            }
        }
    }

    /**
     * Shows the record button again. The next onRecordClick creates a fresh name and resets the
     * clock.
     */
    private void onRecordAgainClick(View v) {
        voicePlayer.stopAll();
        notRecordLayout.setVisibility(View.VISIBLE);
        operateLayout.setVisibility(View.GONE);
    }

    /**
     * Invoked through the recorder listener registered in attach.
     */
    private void setRecordPath(String s) {
        recordPath = s;
        Log.e(logTag, "initRecord: " + s);
    }

    /**
     * Needs onRecordClick to have run first, because it cancels the recordTimer created there.
     * Recorder state 1 is ended with pause() and any other state with stop(). Fresh lists reset
     * both selections to their "original" entries, so each new recording starts unprocessed.
     */
    private void onStopClick(View v) {
        recordTimer.cancel();
        if(audioRecorder.getState() == 1){
            audioRecorder.pause();
        }else{
            audioRecorder.stop();
        }
        effectItems = getEffectList();
        backgroundItems = getBackgroundList();
        selectedEffect = effectItems.get(0);
        selectedBackground = backgroundItems.get(0);
        effectAdapter.setNewData(effectItems);
        backgroundAdapter.setNewData(backgroundItems);
        effectAdapter.notifyDataSetChanged();
        backgroundAdapter.notifyDataSetChanged();
        recordAnimLayout.setVisibility(View.GONE);
        operateLayout.setVisibility(View.VISIBLE);
    }

    private void onRecordClick(View v) {
        recordFileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        audioRecorder.setOutputPath(AudioFileManager.getRecodeFilePath(recordFileName));
        audioRecorder.start();
        recordSeconds = 0;
        Animation tempAnim = new AlphaAnimation(0f, 1f);
        tempAnim.setDuration(500);
        notRecordLayout.setVisibility(View.GONE);
        recordAnimLayout.setVisibility(View.VISIBLE);
        recordAnimLayout.startAnimation(tempAnim);
        // A new Timer is made for each recording because a cancelled Timer cannot schedule again.
        recordTimer =new Timer();
        recordTimer.schedule(new RecordView.RecordTimerTask(),0, 1000);
    }

    /**
     * Marks the single selected row the same way onBackgroundSelected does. The pick is passed on
     * unwrapped, so an effect entry that is a BasicVoiceEffect would be applied as a background
     * instead.
     */
    private void onEffectSelected(int pos, VoiceEffect voice) {
        for(int i=0; i < effectAdapter.getData().size(); i++){
            if(i == pos){
                effectAdapter.getData().get(i).setLocked(true);
            }else{
                effectAdapter.getData().get(i).setLocked(false);
            }
        }
        Log.e(logTag, "initBackgroundAdapter: " + voice.getName());
        applyEffect(voice);
        effectAdapter.notifyDataSetChanged();
    }

    /**
     * Updates the matching selection, then reprocesses the recording with the current effect and
     * background.
     */
    public final void applyEffect(VoiceEffect voice) {
        Log.e(logTag, "changeVoice: " + voice.getName());
        if(voice instanceof BasicVoiceEffect){
            selectedBackground = (BasicVoiceEffect) voice;
            Log.e(logTag, "changeVoice2: " + voice.getName());
        }else{
            selectedEffect = voice;
            selectedEffect.setEnabled(voice.isEnabled());
        }
        processCurrentVoice();

    }

    /**
     * Returns the text that an accepted output path for this effect must contain. Echo and
     * Backwards map to the file prefixes their ffmpeg outputs use; every other effect maps to its
     * own name, so paths from processAudio or synthesizeProfessionVoice must contain that name or
     * message 4 drops them.
     */
    private String resultTag(VoiceEffect effect) {
        String name = effect.getName();
        if (name.equals(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_echo))) {
            return "Echo";
        }
        if (name.equals(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_backwards))) {
            return "Backwards";
        }
        return name;
    }

    // 释放视图资源的方法
    public void release() {
        if (playTimer != null) {
            playTimer.cancel();
        }
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        if (voicePlayer != null) {
            voicePlayer.stopAll();
            voicePlayer.release();
        }
        if (audioRecorder != null) {
            audioRecorder.pause();
            audioRecorder.stop();
        }
    }

    /**
     * Processes the recording named by recordFileName with selectedEffect. Each successful output
     * is posted as message 4; failures post nothing, so nothing plays.
     */
    public final void processCurrentVoice() {
        String recordPath1 = recordFileName;
        Log.e(logTag, "changeVoice: " + selectedEffect.isEnabled());
        // An effect with isEnabled false goes through tempo and pitch processing; an enabled one
        // takes the professional branch below.
        if (!selectedEffect.isEnabled()) {
            // 使用voiceProcessor对录音进行处理
            voiceProcessor.processAudio(selectedEffect.getTempo(), selectedEffect.getPitch(), recordPath1, selectedEffect, new AudioProcesser.OnProcessCompletedListener() {

                @Override
                public void onComleted(String newPath) {
                    Log.e(logTag, "onComleted: " + newPath);
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = newPath;
                    handler.sendMessage(msg);
                }
            });
        } else {
            // 专业音色
            FlaggedVoiceEffect flaggedVoiceEffect = new FlaggedVoiceEffect(selectedEffect.getName(), selectedEffect.getIconRes(), selectedEffect.getAudioPath(), selectedEffect.isVipUsable(), selectedEffect.isAdRequired(), selectedEffect.getCategory());
            Log.e(logTag, "detailCurrentVoice: " + flaggedVoiceEffect.getName());
            // Echo and Backwards are matched by their localized titles and rendered with ffmpeg.
            // Every other professional effect goes to synthesizeProfessionVoice, using a
            // FlaggedVoiceEffect copy that carries name, icon, audio path, VIP, ad and category.
            if(flaggedVoiceEffect.getName().equals(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_echo))){
                echoAudio(recordPath1, flaggedVoiceEffect.getAudioPath());
            }else if(flaggedVoiceEffect.getName().equals(MainApplication.getInstance().getString(R.string.voice_effect_profession_title_backwards))){
                reverseAudio(recordPath1, flaggedVoiceEffect.getAudioPath());
            }else{
                voiceProcessor.synthesizeProfessionVoice(selectedEffect.getTempo(), selectedEffect.getPitch(), recordPath1, flaggedVoiceEffect, new TaskCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e(logTag, "onComleted: " + result);
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailed(Exception error) {
                        // 显示error.getMessage()提示错误信息
                        ToastUtils.showMessage(error.getMessage());
                    }
                });
            }
        }
    }

    /**
     * Builds its input and output names the same way as reverseAudio but with an Echo prefix: for
     * example, name "rec1" gives input cacheDir + "rec1.wav" and output cacheDir +
     * "Echo_rec1.wav", which matches the "Echo" tag in resultTag. An output that already exists is
     * reused.
     */
    public final void echoAudio(String effectPath, String path) {
        String path1;
        String fileName;
        if(effectPath == null || effectPath.isEmpty()){
            path1 = FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(), path).getAbsolutePath();
            fileName = "Echo.mp3";
        }else{
			path1 = cacheDir + recordFileName + ".wav";
			fileName = "Echo_" + effectPath + ".wav";
        }
        // The aecho values are input gain 0.6, output gain 0.3, a single echo delayed 200 ms, and
        // decay 0.5. -c:v copy passes any video stream through unchanged.
        String command = "ffmpeg -i " + path1 + " -map 0 -c:v copy -af aecho=0.6:0.3:200:0.5 " + cacheDir + fileName;
        Log.e("TAG", "reverseAudio: " + path1);
        File file = new File(cacheDir + fileName);
        if(!file.exists()){
            String fileNameFinal = fileName;
            RxFFmpegInvoke.getInstance().runCommandRxJava(command.split(" ")).subscribe(new RxFFmpegSubscriber() {
                @Override
                public void onFinish() {
                    Log.e("TAG", "onFinish: " );
                    // 转换成功了
                    Message msg =new Message();
                    msg.what = 4;
                    msg.obj = cacheDir + fileNameFinal;
                    handler.sendMessage(msg);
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
                    // Same failure handling as reverseAudio: the partial output is removed so a
                    // later call does not reuse it, and the toast runs through the handler.
                    new File(cacheDir + fileNameFinal).delete();
                    handler.post(() -> ToastUtils.showMessage(message));
                }
            });
        }else{
            ToastUtils.cancelToast();
            Message msg =new Message();
            msg.what = 4;
            msg.obj = cacheDir + fileName;
            handler.sendMessage(msg);
        }
    }
}
