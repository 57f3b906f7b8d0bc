/*
 * Shows a generated voice result, plays it, and lets the user save, share, re-generate or rate it.
 * onCreate reads the type extra to pick which cached result in VoiceStateCache to show, takes its
 * sound URL and duration, and wires up the buttons and seek bar. Playback uses the local file if
 * it exists and otherwise downloads the URL to that path first. The AudioPlayer listener and a 100
 * ms progress runnable share the isPlaying flag to drive the play/pause buttons, seek bar and time
 * labels, and a natural end of playback may open a rating dialog once. Each finish() here is
 * preceded by restData, which clears the cached result for the current type.
 */
package com.mivivel.voice.business.solnevia;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.autosend.AutoSendService;
import com.mivivel.voice.business.guide.AIVoiceAfterPayGuideActivity;
import com.mivivel.voice.business.solnevia.bean.MVGeneratBean;
import com.mivivel.voice.business.solnevia.bean.MyVoiceBean;
import com.mivivel.voice.business.solnevia.bean.SoundFeedbackBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.utils.AppLaunchUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.TimeFormatUtils;
import com.mivivel.voice.utils.ToastUtils;

import dialog.LikeDialog;
import dialog.SameDialog;
import dialog.SaveFileDialog;
import dialog.ShareDialog;
import dialog.VideoResultDialog;
import dialog.WillPlayDialog;

import app.solnevia.SoundFeedbackSender;

import voice.generation.VoiceStateCache;
import voice.pack.DownloadTask;
import task.TaskExecutor;
import com.mivivel.voice.business.solnevia.event.SolneViaEvent;
import com.mivivel.voice.business.Tools.event.TextSpeechEvent;
import rxpermissions.RxPermissions;
import app.glide.GlideRequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Locale;

public class SolneViaResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Type codes passed in the INTENT_EXTRA_TYPE extra; every branch tests only for
     * MAGIC_VOICE_GENERATING, so any other value takes the text-speech path.
     */
    public static int MAGIC_VOICE_GENERATING = 10001;
    public static int TEXT_SPEECH_GENERATING = 10002;
    public static String INTENT_EXTRA_TYPE = "intent_extra_type";

    private TextView tv_toast_text;
    private TextView totalTime,reGenerateTv;
    private TextView feedbackTv;
    private TextView shareTv;
    private TextView nameTv;
    private TextView saveTv;
    private TextView currentTime;

    private ImageView icBackIv;
    private ImageView headImg;

    private ImageView playButton;
    private ImageView pauseButton;
    private SeekBar audioSeekBar;
    private RelativeLayout loading_rl;



    /**
     * Created with no looper argument, so it posts to the thread that constructs the activity; it
     * drives updateProgressRunnable and is cleared in onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * Second player, used only by startAudioPlayback for the share flow; each call releases the
     * previous one, and onDestroy releases the last.
     */
    private AudioPlayer player;

    /**
     * Fallback source that onCreate replaces with the result's sound URL when that URL is
     * non-empty; doShare downloads from whichever value it holds.
     */
    private String audioUrl = "https://cdn.example/sb/voice/230519/1039/recode_CA6CEC03FA7598AD431611D3269FB532.mp3";
    /**
     * Set true only in the listener's onStart and cleared by restMediaPlayer and pauseAudio; it
     * gates the progress loop, playAudio and the onCompleted branch.
     */
    private boolean isPlaying = false;

    private static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Local path built in onCreate; playAudio plays it if it exists, and netWorkOnPlay downloads
     * to it.
     */
    protected String currentSelectedAudioFile;
    private String TAG = "测试生成结果页面";
    /**
     * Set only by saveMyVoice; exitView asks before leaving while it is false.
     */
    private boolean isSave = false;
    private SoundFeedbackSender mPresenter;
    /**
     * Stays 0 when the intent has no type extra, and 0 is not MAGIC_VOICE_GENERATING, so such a
     * launch loads and resets the text-speech cache.
     */
    private int curType;
    private MVGeneratBean curGeneratResult;
    private String mUniqueNameTime;
    private Handler delayHandler;
    private Runnable playRunnable;

    private AudioPlayer uudioPlayer;
    /**
     * Limits the rating dialog to one showing per activity instance, whichever end-of-playback
     * path reaches it first.
     */
    private boolean isShowFeedbackDialog = true;

    /**
     * Polls the player every 100 ms while isPlaying is true, reposting itself; it stops once the
     * flag clears or the position reaches the duration.
     */
    private Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (uudioPlayer != null && isPlaying) {
                int currentPosition = uudioPlayer.getCurrentPosition();
                int duration = uudioPlayer.getDuration();
                if (currentPosition < duration) {
                    audioSeekBar.setProgress(currentPosition);
                    updateCurrentTime(currentPosition);
                    handler.postDelayed(this, 100);
                } else {
                    // restMediaPlayer clears isPlaying, so if onCompleted arrives after this, its
                    // isPlaying guard fails and it neither resets nor shows the dialog again.
                    restMediaPlayer();
                    boolean suppressFeedbackDialog = SessionUtils.isSuppressFeedbackDialog();
                    // The rating dialog opens only when SessionUtils.isSuppressFeedbackDialog()
                    // returns true, and isShowFeedbackDialog limits it to once per activity
                    // instance.
                    if (isShowFeedbackDialog && suppressFeedbackDialog){
                        isShowFeedbackDialog = false;
                        initShowLike();
                    }
                }
            }
        }
    };
    /**
     * Marks that the current stop came from a button or the back key; onCompleted reads it and
     * clears it.
     */
    private boolean isManual = false;

    /**
     * 检查并请求权限
     */
    private void checkPermissions() {
        // Asks only when not yet granted; the answer comes back in onRequestPermissionsResult
        // under the same request code 100.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, PERMISSION_REQUEST_CODE);
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array (the request was interrupted) is treated like a denial and
            // gets the same toast.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "需要网络权限才能播放音频", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 更新当前播放时间显示
     *
     * @param time 当前播放时间（毫秒）
     */
    private void updateCurrentTime(int time) {

        currentTime.setText(formatTime(time));

    }

    /**
     * Opens the rating dialog: a submit sends feedback built from the four scores, and a dismiss
     * sends a satisfied feedback built from the current result.
     */
    private void initShowLike(){
        new LikeDialog(SolneViaResultActivity.this, new LikeDialog.LikeListener() {

            @Override
            public void onSubmit(int soundSimilarity, int singableSong, int realTone, int growthPotential) {
                SoundFeedbackBean soundFeedbackBean = mPresenter.buildFeedback(curGeneratResult,soundSimilarity,singableSong,realTone,growthPotential);
                mPresenter.submitFeedback(soundFeedbackBean);


            }

            @Override
            public void onDismiss() {
                // Without a sound bean there is nothing to build feedback from, so a dismiss sends
                // nothing.
                if (curGeneratResult==null||curGeneratResult.getMvSoundListBean() ==null){
                    return;
                }
                SoundFeedbackBean satisfiedFeedback = mPresenter.buildSatisfiedFeedback(curGeneratResult);
                mPresenter.submitFeedback(satisfiedFeedback);


            }
        }).show();

    }

    /**
     * 重置媒体播放器状态
     */
    private void restMediaPlayer() {
        // Resets only the flag and the UI; it does not stop the player or remove the progress
        // callback, which ends on its next tick because isPlaying is now false.
        isPlaying = false;
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        audioSeekBar.setProgress(0);
        currentTime.setText("00:00");
    }

    /**
     * 播放音频
     */
    private void playAudio() {
        // Stops any sound already playing. The second check then needs isPlaying false, which
        // pauseAudio and restMediaPlayer clear, before it starts anything.
        if (uudioPlayer != null && uudioPlayer.isPlaying()){
            uudioPlayer.stop();
        }
        if (uudioPlayer != null && !isPlaying) {
            // Prefers the local copy and downloads the remote URL only when the file at
            // currentSelectedAudioFile is missing.
            if (FileUtils.fileExists(currentSelectedAudioFile)){
                uudioPlayer.play(currentSelectedAudioFile);
            }else {
                netWorkOnPlay(audioUrl);
            }
        }
    }


    private void netWorkOnPlay(String url) {
        // Shows the loading overlay, which both callbacks hide again whether the download succeeds
        // or fails.
        tv_toast_text.setText(getText(R.string.dialog_loading_text));
        showLoading(true);
        TaskStatus task = new DownloadTask(url, currentSelectedAudioFile);
        task.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty result path plays nothing, but the overlay still closes below.
                if (!TextUtils.isEmpty(result)){
                    uudioPlayer.play(result);
                }
                showLoading(false);
            }

            @Override
            public void onFailed(Exception e) {
                ToastUtils.showMessage(getString(R.string.toast_download_error));
                uudioPlayer.stop();
                showLoading(false);
            }
        });
        TaskExecutor.getExecutor().execute(task);
    }

    /**
     * 暂停播放
     */
    private void pauseAudio() {
        if (uudioPlayer != null) {
            // pause is called even when not playing; the UI and the progress loop change only if
            // isPlaying was set.
            uudioPlayer.pause();
            if (isPlaying){
                isPlaying = false;
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                handler.removeCallbacks(updateProgressRunnable);
            }

        }
    }


    /**
     * 启动Magic Voice结果页面的静态入口方法。
     * 创建一个Intent对象并设置额外的类型信息，然后启动指定的活动。
     *
     * @param activity 当前活动上下文，用于启动新的活动。
     * @param type     需要传递给新活动的类型信息，用于区分生成类型。
     */
    public static void launchSolneViaResultActivity(Activity activity, int type) {
        // 创建Intent对象，指定要启动的活动
        Intent intent = new Intent(activity, SolneViaResultActivity.class);
        // Any type other than MAGIC_VOICE_GENERATING posts a TextSpeechEvent(0), after the start
        // request has been issued.
        intent.putExtra(INTENT_EXTRA_TYPE, type);
        activity.startActivity(intent);
        //Magic_VOICE页面生成
        if (type == MAGIC_VOICE_GENERATING){
            EventBus.getDefault().post(new SolneViaEvent(0));
        }else {
            EventBus.getDefault().post(new TextSpeechEvent(0));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_magic_voice_result);
        // The presence check goes through getSerializableExtra because an int extra is stored
        // boxed; the 10001 default is never used once that check passes.
        if (getIntent() != null && getIntent().getSerializableExtra(INTENT_EXTRA_TYPE) != null){
            curType = getIntent().getIntExtra(INTENT_EXTRA_TYPE,10001);
        }
        initView();

        // Created before playback can end, because initShowLike's callbacks use it.
        mPresenter = new SoundFeedbackSender(this,new RxPermissions(this));

        if (curType == MAGIC_VOICE_GENERATING){
            curGeneratResult = VoiceStateCache.getSolneViaInfo();
        }else {
            curGeneratResult = VoiceStateCache.getTextSpeechInfo();
        }

        if (curGeneratResult !=null && curGeneratResult.getMvSoundListBean() != null){
            // The URL and the total time label change only when the sound URL is non-empty; the
            // duration is formatted as milliseconds.
            if (!TextUtils.isEmpty(curGeneratResult.getMvSoundListBean().getSoundUrl())){
                audioUrl = curGeneratResult.getMvSoundListBean().getSoundUrl();
                totalTime.setText(formatTime(curGeneratResult.getMvSoundListBean().getGetDuration()));
            }
        }
        // 设置播放按钮的点击监听器
        playButton.setOnClickListener(v -> playAudio());

        // 设置暂停按钮的点击监听器
        pauseButton.setOnClickListener(v -> pauseAudio());

        // 设置SeekBar的监听器，用于用户手动调整播放进度
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the runnable's own setProgress calls, so only drags seek
                // the player.
                if (fromUser && uudioPlayer != null) {
                    // 当用户拖动SeekBar时，更新播放位置
                    uudioPlayer.seekTo(progress);
                    updateCurrentTime(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 当用户开始拖动SeekBar时，移除回调以防止自动更新干扰手动调整
                handler.removeCallbacks(updateProgressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 当用户停止拖动SeekBar时，如果音频正在播放，则继续自动更新
                if (uudioPlayer != null && isPlaying) {
                    handler.postDelayed(updateProgressRunnable, 100);
                }
            }
        });
        checkPermissions();
        // The path must exist before any play tap, because playAudio and netWorkOnPlay both read
        // currentSelectedAudioFile.
        mUniqueNameTime = AudioFileManager.getRecodeFile();
        currentSelectedAudioFile = AudioFileManager.getRecodeFilePathWithExtension(mUniqueNameTime);
        initData();
        uudioPlayer = new AudioPlayer();
        uudioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                isPlaying = true;
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                // Starts the 100 ms progress loop that updateProgressRunnable then keeps alive by
                // reposting itself.
                handler.postDelayed(updateProgressRunnable, 100);
                int duration = uudioPlayer.getDuration();
                // The seek bar's max is the duration in milliseconds, so progress values,
                // getCurrentPosition and seekTo all use the same unit.
                audioSeekBar.setMax(duration);
                totalTime.setText(formatTime(duration));
            }

            @Override
            public void onCompleted(boolean complete) {
                // Skips the reset and the dialog when the progress loop or a pause has already
                // cleared isPlaying.
                if (isPlaying){
                    restMediaPlayer();
                    boolean suppressFeedbackDialog = SessionUtils.isSuppressFeedbackDialog();
                    // isManual is set by onClick and the back key before they stop playback, so an
                    // end that follows a button tap skips the rating dialog. The flag is cleared
                    // here so the next natural end can show it.
                    if (isShowFeedbackDialog && suppressFeedbackDialog && !isManual){
                        isShowFeedbackDialog = false;
                        initShowLike();
                    }
                    isManual = false;
                }

            }
        });
        delayHandler = new Handler();
        // Records entry to the result page with a fixed event id.
        TalkingDataUtils.trackMemberEvent("10100013","进入Magic Voice结果页","成功进入Magic Voice结果页");


    }

    private void initData() {
        // Needs curGeneratResult, which onCreate loads before calling this; without a
        // celebrity/clone bean the avatar and name stay as the layout sets them.
        if (curGeneratResult !=null&& curGeneratResult.getCurCelebrityAndClone() != null){
            Glide.with(this).load(curGeneratResult.getCurCelebrityAndClone().getImgUrl()).apply(GlideRequestOptions.bitmapTransform(new RoundedCorners(200))).into(headImg);
            nameTv.setText(curGeneratResult.getCurCelebrityAndClone().getTitle());
        }

    }

    /**
     * 显示保存弹窗
     */
    private void initSaveDialog() {
        // The default file name is the current time, e.g. 2024-01-05-14-30-00 for that moment,
        // which the dialog passes back, possibly edited, to saveMyVoice.
        String currentTime = TimeFormatUtils.formatCurrentTime("yyyy-MM-dd-HH-mm-ss");
        SaveFileDialog saveFileDialog = new SaveFileDialog(this,currentTime);
        saveFileDialog.setListener(new SaveFileDialog.OnSaveListener() {

            @Override
            public void onSave(String fileName) {
                saveMyVoice(fileName);
            }
        });
        saveFileDialog.show();
        TalkingDataUtils.trackMemberEvent("10100015","Magic Voice 弹出保存弹窗","用户点击Save弹出保存弹窗");

    }


    /**
     * 显示视频引导对话框
     */
    private void showVideoGuide() {
        boolean isVideoGuide = SessionUtils.isSolneViaResultGuidance();
        if (isVideoGuide){
            VideoResultDialog videoResultDialog = new VideoResultDialog(this);
            videoResultDialog.setListener(new VideoResultDialog.ClickListener() {
                @Override
                public void onOk() {
                    AIVoiceAfterPayGuideActivity.launch(SolneViaResultActivity.this);
                }
            });
            videoResultDialog.show();
            TalkingDataUtils.trackMemberEvent("1010002","Magic Voice 付费后引导","付费用户在等待页（包括在假等待页完成付费后进入正常等待页的用户），第一次生成成功跳转结果页前，切入此引导");


        }

    }
    /**
     * 保存音频到我的声音
     *
     * @param fileName 文件名
     */
    private void saveMyVoice(String fileName) {
        // When any bean is missing, nothing is saved and isSave stays false, so leaving will still
        // ask.
        if (curGeneratResult!=null&& curGeneratResult.getCurCelebrityAndClone() != null && curGeneratResult.getMvSoundListBean() != null) {
            List<MyVoiceBean> myVoices = VoiceStateCache.getMyVoices();

            MyVoiceBean voiceBean = new MyVoiceBean();
            voiceBean.setId(curGeneratResult.getMvSoundListBean().getId());
            voiceBean.setFileName(fileName);
            voiceBean.setImgUrl(curGeneratResult.getCurCelebrityAndClone().getImgUrl());
            voiceBean.setSoundUrl(curGeneratResult.getMvSoundListBean().getSoundUrl());
            // Stores the duration as the displayed text, e.g. "02:05", not as a number.
            voiceBean.setDuration(totalTime.getText().toString());

            // Inserts at index 0 so the newest entry comes first, then writes the whole list back;
            // there is no check for an existing id, so saving twice adds two entries.
            myVoices.add(0, voiceBean);
            VoiceStateCache.saveMyVoices(myVoices);

            isSave = true;
            ToastUtils.showToastRes(R.string.the_voice_has_saved);
            TalkingDataUtils.trackMemberEvent("10100016","点击sure保存成功","用户在save弹窗点击sure保存成功");

        }
    }

    /**
     * 格式化时间
     *
     * @param milliseconds 毫秒数
     * @return 格式化后的时间字符串
     */
    private String formatTime(int milliseconds) {
        // Truncates to whole seconds: 125400 ms gives 125 s, that is 2 minutes and 5 seconds,
        // shown as "02:05"; minutes are not capped, so 3725000 ms shows as "62:05".
        int seconds = milliseconds / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        // A fixed locale keeps the digits ASCII whatever the device language.
        return String.format(Locale.UK, "%02d:%02d", minutes, seconds);
    }

    private void initView(){
        audioSeekBar = findViewById(R.id.audioSeekBar);
        currentTime = findViewById(R.id.currentTime);
        totalTime = findViewById(R.id.totalTime);
        playButton = findViewById(R.id.playButton);
        pauseButton = findViewById(R.id.pauseButton);
        feedbackTv = findViewById(R.id.feedback_tv);
        saveTv = findViewById(R.id.save_tv);
        shareTv = findViewById(R.id.share_tv);
        reGenerateTv = findViewById(R.id.re_generate_tv);
        loading_rl = findViewById(R.id.loading_rl);
        tv_toast_text = findViewById(R.id.tv_toast_text);
        headImg = findViewById(R.id.head_img);
        nameTv = findViewById(R.id.name_tv);
        icBackIv = findViewById(R.id.ic_back_iv);

        feedbackTv.setOnClickListener(this);
        // The method references go to the same onClick as the plain listener on feedbackTv.
        saveTv.setOnClickListener(this::onClick);
        shareTv.setOnClickListener(this::onClick);
        reGenerateTv.setOnClickListener(this::onClick);
        icBackIv.setOnClickListener(this::onClick);
    }

    private void exitView() {
        // Unsaved: the confirm dialog decides. Saved: clear the cache, stop and close at once.
        if (!isSave) {
            showTipSameDialog(getString(R.string.you_have_not),getString(R.string.Are_you_sure_leave),getString(R.string.Leave),getString(R.string.voice_effects_save),true);
        } else {
            restData();
            if (uudioPlayer != null && uudioPlayer.isPlaying()){
                uudioPlayer.stop();
            }
            finish();
        }

    }

    /**
     * 重置数据
     */
    private void restData() {
        // Only the cache matching curType is cleared, so a result of the other type stays.
        if (curType == MAGIC_VOICE_GENERATING){
            VoiceStateCache.resetSolneViaInfo();

        }else {
            VoiceStateCache.resetTextSpeechInfo();

        }

    }

    /**
     * 展示分享的弹窗
     */
    private void showShareDialog() {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setListener(new ShareDialog.OnShareListener() {
            @Override
            public void onShareClick(String shareText) {
                doShare(shareText);
            }
        });
        shareDialog.show();
    }

    private void doShare(String shareText) {
        // Without a sound bean there is no id to name the file, so sharing does nothing.
        if (curGeneratResult == null || curGeneratResult.getMvSoundListBean() == null) {
            return;
        }
        // The path is keyed by sound id, so a later share of the same result reuses the downloaded
        // file without downloading again.
        String filePath = AudioFileManager.getDownloadFilePath(curGeneratResult.getMvSoundListBean().getId());

        if (!FileUtils.fileExists(filePath)){
            TaskStatus task = new DownloadTask(audioUrl, filePath);
            task.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    sendVoice(shareText,filePath);
                }

                @Override
                public void onFailed(Exception e) {
                    ToastUtils.showMessage(getString(R.string.toast_download_error));
                }
            });
            TaskExecutor.getInstance().submit(task);
        }else {
            sendVoice(shareText,filePath);
        }

    }

    private void sendVoice(String shareText, String filePath) {
        // An empty share target means play the file locally after a delay; otherwise the named app
        // is opened and AutoSendService gets the file path.
        if (TextUtils.isEmpty(shareText)){
            int playDelayDuration = SessionUtils.getPlayDelayDuration();
            WillPlayDialog sendVoideDiaog = new WillPlayDialog(this);
            sendVoideDiaog.setListener(new WillPlayDialog.ClickListener() {
                @Override
                public void onOk() {
                    playRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 执行播放逻辑
                            startAudioPlayback(filePath);
                        }
                    };
                    // The stored delay is multiplied by 1000 because postDelayed takes
                    // milliseconds, so a value of 3 waits 3000 ms; onDestroy removes it if the
                    // page closes first.
                    delayHandler.postDelayed(playRunnable, playDelayDuration * 1000);
                }
            });
            sendVoideDiaog.show();

        }else {
            ToastUtils.showToastRes(R.string.turn_up_tip);
            AppLaunchUtils.launchApp(shareText);
            // 启动自动发送服务，传入音频文件路径
            Intent mediaProjectionService = new Intent(this, AutoSendService.class);
            Bundle bundle = new Bundle();
            // The service reads the path from the "filepath" key.
            bundle.putString("filepath", filePath);
            mediaProjectionService.putExtras(bundle);
            // Started through the application instance rather than the activity.
            BaseApplication.getInstance().startService(mediaProjectionService);
        }

    }

    private void startAudioPlayback(String filePath) {
        // 暂停当前的播放
        pauseAudio();

        // 释放之前的播放器
        if (player != null) {
            player.release();
        }

        // 创建新的播放器并播放文件
        player = new AudioPlayer();
        player.play(filePath);
    }

    @Override
    public void onClick(View v) {
        if (v == null){
            return;
        }
        // Set before the stop below, so an onCompleted caused by that stop skips the rating
        // dialog.
        isManual = true;
        // Every button, feedback included, stops current playback.
        if (uudioPlayer != null && uudioPlayer.isPlaying()){
            uudioPlayer.stop();
        }
        switch (v.getId()){
            case R.id.ic_back_iv:
                exitView();
                break;
            case R.id.save_tv:
                initSaveDialog();
                break;
            case R.id.share_tv:
                showShareDialog();
                break;
            case R.id.re_generate_tv:
                // With isFinish false, confirming clears the cache and closes the page, and
                // cancelling only dismisses the dialog.
                showTipSameDialog(getString(R.string.re_generate_a),getString(R.string.this_will_overwrite),getString(R.string.cancel),getString(R.string.dialog_delete),false);
                TalkingDataUtils.trackMemberEvent("10100021","点击Re-generate按钮","用户在magic voice 结果页点击Re-generate按钮");
                break;
            case R.id.feedback_tv:
                if (curType == MAGIC_VOICE_GENERATING){
                    FeedbackMattersActivity.launchFeedbackMattersActivity(this,FeedbackMattersActivity.MAGIC_FEEDBACK);

                }else {
                    FeedbackMattersActivity.launchFeedbackMattersActivity(this,FeedbackMattersActivity.TEXT_AI);
                }
                TalkingDataUtils.trackMemberEvent("10100014","进入Magic voice 反馈页面","进入Magic voice 反馈页面");
                break;
        }
    }

    /**
     * Unsaved exit (isFinish true): confirming opens the save dialog and cancelling clears the
     * cache and leaves. Re-generate (false): confirming clears and leaves, and cancelling does
     * nothing.
     */
    private void showTipSameDialog(String title, String desc, String sure, String cancel, boolean isFinish) {
        SameDialog sameDialog = new SameDialog(this,title,desc,sure,cancel);
        sameDialog.setListener(new SameDialog.OnSameListener() {
            @Override
            public void onConfirm() {
                if (isFinish){
                    if (uudioPlayer != null && uudioPlayer.isPlaying()){
                        uudioPlayer.stop();
                    }
                    // The page stays open here; isSave becomes true only if the save dialog
                    // actually saves.
                    initSaveDialog();
                }else {
                    if (uudioPlayer != null && uudioPlayer.isPlaying()){
                        uudioPlayer.stop();
                    }
                    restData();
                    finish();
                }

            }

            @Override
            public void onCancel() {
                if (isFinish){
                    if (uudioPlayer != null && uudioPlayer.isPlaying()){
                        uudioPlayer.stop();
                    }
                    restData();
                    finish();
                }
            }
        });
        sameDialog.show();

    }

    /**
     * 是否展示loading
     * @param isShow 是否显示
     */
    private void showLoading(boolean isShow) {
        if (isShow) {
            loading_rl.setVisibility(View.VISIBLE);
        } else {
            loading_rl.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (delayHandler != null) {
            // Drops any delayed share playback that has not run yet, so it cannot start a player
            // after the page is gone.
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }

        // 释放播放器资源
        if (player != null) {
            // The share player may never have been created, since only startAudioPlayback creates
            // it.
            player.release();
        }

        if (uudioPlayer != null){
            uudioPlayer.release();
        }

        // Removes any pending updateProgressRunnable post, so the loop cannot touch views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through the same unsaved-check as the back icon, and its
        // stop is as manual as the icon's, so leaving while playing shows no rating dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            isManual = true;
            exitView();
            return true;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
}
