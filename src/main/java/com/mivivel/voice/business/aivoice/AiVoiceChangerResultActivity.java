package com.mivivel.voice.business.aivoice;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.base.Message;
import com.mivivel.voice.base.LoadingMessageHandler;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.autosend.AutoSendService;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.net.bean.SoundListBean;
import com.mivivel.voice.net.bean.SoundStyleBean;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.ShareUtils;
import com.mivivel.voice.utils.AppLaunchUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.TimeFormatUtils;

import java.io.File;

import callback.SoundLoadCallback;
import player.SMediaPlayer;
import sound.SoundManager;
import app.download.DownloadListener2;
import app.download.DownloadManager;
import dialog.ShareDialog;
import dialog.WillPlayDialog;
import app.dialog.SaveEffectNameDialog;
import app.dialog.UsageTutorialDialog;
import repository.RecordNameChecker;
import rxpermissions.RxPermissions;
import voice.pack.DownloadTask;
import task.TaskExecutor;
import com.mivivel.voice.business.aivoice.event.AiVoiceChangerEvent;
import org.greenrobot.eventbus.EventBus;

/**
 * AI变声生成结果页面
 */
public class AiVoiceChangerResultActivity extends BaseActivity implements View.OnClickListener, LoadingMessageHandler {

    /**
     * These keys must match between launchAiVoiceChangerResultActivity and onCreate.
     */
    public static String INTENT_EXTRA_SOUND_LIST_BEAN = "intent_extra_sound_list_bean";
    public static String INTENT_EXTRA_AISELECT_VOICEBEAN = "intent_extra_aiselect_voicebean";
    public static String INTENT_EXTRA_PATH_FILE_NUMBER_RESULT = "intent_extra_path_file_number_result";
    private String TAG = "test点击";
    private ImageView voice_sex_iv;
    private TextView Share_tv,save_tv;
    private TextView remark_tv,listen_to_tv;
    private TextView timeTextView;
    private ImageView play_record_iv;
    private TextView play_state_tv;
    private ImageView retry_record_iv;
    private AudioPlayer player;
    private boolean canPlay = true;
    private Runnable timeTextRunnable;

    private boolean isAudition  = false;//是否在试听
    private TitleBar action_bar_ex;
    private SMediaPlayer mSMediaPlayer;
    private Runnable playRunnable;
    protected String currentSelectedAudioFile;
    /**
     * 当前选择的声音信息
     */
    private SoundListBean curSoundListBean;
    private SoundStyleBean curSoundStyleBean;
    private String curPathFile;
    private File defaultFileName;
    private RelativeLayout loading_rl;
    private TextView tv_toast_text;
    private String mUniqueNameTime;
    private Handler delayHandler;
    private SoundPool soundPool;
    private String recodeFileName;
    private int soundPoolID;
    private int soundPoolStreamID;
    protected RecordNameChecker mPresenter;
    private String defaultFilePath;
    private String renamePath;
    protected int limitRecordTime = 15;
    private int timerNumber;
    private int curTotalRecordingTime = 0;

    /**
     * 录音播放部分
     */
    private void AudioPlayer() {
        player = new AudioPlayer();
        player.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {

            @Override
            public void onStart() {

                play_state_tv.setText(AiVoiceChangerResultActivity.this.getString(R.string.pause_title));
                play_record_iv.setImageResource(R.drawable.ai_voice_paly_end_right_icon);
                showLoading(false);
                // Only one countdown loop is created per playback. A repeated onStart while one is
                // running does not add a second loop; onCompleted clears the field so the next
                // playback starts a fresh one.
                if (timeTextRunnable == null) {
                    timeTextRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Each tick first decrements, then shows the value. For a 15-second
                            // clip the first run shows 14, and the run that takes the count to -1
                            // ends the loop without posting again.
                            timerNumber--;
                            if (timerNumber < 0) {
                                return;
                            }
                            timeTextView.setText(TimeFormatUtils.formatDuration(timerNumber));
                            mHandler.postDelayed(this, 1000);
                        }
                    };
                    mHandler.postDelayed(timeTextRunnable, 0);
                }
            }

            @Override
            public void onCompleted(boolean isAudition) {
                showLoading(false);
                timeTextView.setText(TimeFormatUtils.formatDuration(curTotalRecordingTime));
                // The pending tick is removed and the count is reset to the full length, so the
                // next playback counts down from the start again.
                mHandler.removeCallbacks(timeTextRunnable);
                timeTextRunnable = null;
                timerNumber = curTotalRecordingTime;
                // This resets the activity field, not the parameter, so the next tap on the play
                // button starts playback instead of stopping it.
                AiVoiceChangerResultActivity.this.isAudition  = false;
                play_state_tv.setText(AiVoiceChangerResultActivity.this.getString(R.string.play_title));
                play_record_iv.setImageResource(R.drawable.ai_voice_paly_start_right_icon);
            }
        });
    }

    private Handler mHandler;

    /**
     * Returns the length in whole seconds, truncated; for example 15800 ms gives 15. Returns 0 for
     * an empty path or when the player throws.
     */
    public static int getVideoOrAudioDuration(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            if (duration != 0) {
                duration = duration / 1000;
            }
            return duration;
        } catch (Exception ec) {
            ec.printStackTrace();
            return 0;
        } finally {
            mediaPlayer.release();
        }
    }

    /**
     * Both beans are read back with getSerializableExtra, so they must be Serializable. The path
     * is passed as a plain string.
     */
    public static void launchAiVoiceChangerResultActivity(Activity activity, SoundListBean soundListBean,
            SoundStyleBean soundStyleBean, String pathFile) {
        Intent intent = new Intent(activity, AiVoiceChangerResultActivity.class);
        intent.putExtra(INTENT_EXTRA_SOUND_LIST_BEAN, soundListBean);
        intent.putExtra(INTENT_EXTRA_AISELECT_VOICEBEAN, soundStyleBean);
        intent.putExtra(INTENT_EXTRA_PATH_FILE_NUMBER_RESULT, pathFile);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_voice_changer_finsh);
        mPresenter = new RecordNameChecker(this,
                new RxPermissions(this));

        if (getIntent() != null && getIntent().getSerializableExtra(INTENT_EXTRA_SOUND_LIST_BEAN) != null) {
            curSoundListBean = (SoundListBean) getIntent().getSerializableExtra(INTENT_EXTRA_SOUND_LIST_BEAN);
        }
        if (getIntent() != null && getIntent().getSerializableExtra(INTENT_EXTRA_AISELECT_VOICEBEAN) != null) {
            curSoundStyleBean = (SoundStyleBean) getIntent().getSerializableExtra(INTENT_EXTRA_AISELECT_VOICEBEAN);
        }

        // The path is read with getStringExtra. A String is Serializable, so this non-null check
        // still detects it.
        if (getIntent() != null && getIntent().getSerializableExtra(INTENT_EXTRA_PATH_FILE_NUMBER_RESULT) != null) {
            curPathFile =  getIntent().getStringExtra(INTENT_EXTRA_PATH_FILE_NUMBER_RESULT);
        }
        // curTotalRecordingTime keeps the full length. timerNumber is the value the countdown
        // decrements.
        timerNumber = getVideoOrAudioDuration(curPathFile);
        curTotalRecordingTime = timerNumber;
        // The playback countdown posts to this handler, so it must exist before the player is
        // created below.
        mHandler = new Handler();
        initView();


        // Save, share and play all use this path. A download writes here, and once the file exists
        // later actions use it directly instead of downloading again.
        mUniqueNameTime = AudioFileManager.getRecodeFile();
        currentSelectedAudioFile = AudioFileManager.getRecodeFilePathWithExtension(mUniqueNameTime);

        AudioPlayer();
        delayHandler = new Handler();
    }

    private void initView(){
        save_tv = (TextView) findViewById(R.id.save_tv);
        Share_tv = (TextView) findViewById(R.id.Share_tv);
        timeTextView = (TextView) findViewById(R.id.voice_effects_time_tv);
        play_record_iv = (ImageView) findViewById(R.id.play_record_iv);
        retry_record_iv = (ImageView) findViewById(R.id.retry_record_iv);
        voice_sex_iv = (ImageView) findViewById(R.id.voice_sex_iv);
        remark_tv = (TextView) findViewById(R.id.remark_tv);
        listen_to_tv = (TextView) findViewById(R.id.listen_to_tv);
        play_state_tv = findViewById(R.id.play_state_tv);
        timeTextView.setText(TimeFormatUtils.formatDuration(timerNumber));

        save_tv.setOnClickListener(this::onClick);
        Share_tv.setOnClickListener(this::onClick);
        play_record_iv.setOnClickListener(this::onClick);
        retry_record_iv.setOnClickListener(this::onClick);
        listen_to_tv.setOnClickListener(this::onClick);

        if(curSoundStyleBean != null){
            Glide.with(this).load(curSoundStyleBean.getImgUrl()).into(voice_sex_iv);
            remark_tv.setText(curSoundStyleBean.getRemark());
        }

        initActionBar();
        loading_rl = findViewById(R.id.loading_rl);
        tv_toast_text = (TextView) findViewById(R.id.tv_toast_text);



    }

    private void initActionBar() {
        action_bar_ex = (TitleBar) findViewById(R.id.action_bar_ex);
        action_bar_ex.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                if (player != null) {
                    player.stop();
                }
                if (mSMediaPlayer != null && mSMediaPlayer.isPlaying()) {
                    mSMediaPlayer.reset();
                }
                // The title-bar back button sends event "1", while the system back button sends
                // "2".
                EventBus.getDefault().post(new AiVoiceChangerEvent("1"));
                finish();
            }

            @Override
            public void onRightClick(TitleBar titleBar) {
                new UsageTutorialDialog(AiVoiceChangerResultActivity.this).show();
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        // Only code 1 is handled; other codes are ignored.
        if (msg.what == 1) {
            showMessage(getString(R.string.mine_recode_request_permission));
        }
    }

    public void showMessage(String msg) {

    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.listen_to_tv:
                // This relies on curSoundStyleBean having been passed in the intent.
                playWva(curSoundStyleBean.getSoundUrl());
                break;
           case R.id.save_tv:
                  if (FileUtils.fileExists(currentSelectedAudioFile)) {
                      renameSaveFavorite(currentSelectedAudioFile);
                  } else {
                      // This relies on curSoundListBean having been passed in the intent; an empty
                      // sound URL shows a download error.
                      if (TextUtils.isEmpty(curSoundListBean.getSoundUrl())) {
                          ToastUtils.showMessage(getString(R.string.toast_download_error));
                          return;
                      }
                          tv_toast_text.setText(getText(R.string.synthesizing));
                          showLoading(true);
                          TaskStatus task = new DownloadTask(curSoundListBean.getSoundUrl(), currentSelectedAudioFile);
                          task.setCallback(new TaskCallback<String>() {
                              @Override
                              public void onSuccess(String filePath) {
                                  showLoading(false);
                                  renameSaveFavorite(filePath);

                              }

                              @Override
                              public void onFailed(Exception e) {
                                  showLoading(false);
                                  ToastUtils.showMessage(AiVoiceChangerResultActivity.this.getString(R.string.toast_download_error));
                              }
                          });
                          TaskExecutor.getInstance().execute(task);

                  }
              break;
            case R.id.Share_tv:
                if (FileUtils.fileExists(currentSelectedAudioFile)) {
                    showShareDialog(currentSelectedAudioFile);
                } else {
                    if (TextUtils.isEmpty(curSoundListBean.getSoundUrl())) {
                        ToastUtils.showMessage(getString(R.string.toast_download_error));
                        return;
                    }
                    tv_toast_text.setText(getText(R.string.synthesizing));
                    showLoading(true);
                    TaskStatus task = new DownloadTask(curSoundListBean.getSoundUrl(), currentSelectedAudioFile);
                    task.setCallback(new TaskCallback<String>() {
                        @Override
                        public void onSuccess(String filePath) {
                            showLoading(false);

                            showShareDialog(filePath);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            showLoading(false);
                            ToastUtils.showMessage(AiVoiceChangerResultActivity.this.getString(R.string.toast_download_error));
                        }
                    });
                    TaskExecutor.getInstance().execute(task);

                }
                break;
            case R.id.retry_record_iv:
                if (player != null) {
                    player.stop();
                }
                finish();
                break;
            case R.id.play_record_iv:
                // Without a sound there is nothing to play, so the tap is ignored and the flag is
                // left unchanged.
                if(curSoundListBean == null){
                    return;
                }
                // Each tap flips the state: the first tap plays and the next one stops. The sample
                // player is reset first so the sample and the result never play together.
                isAudition = !isAudition;
                if (mSMediaPlayer != null) {
                    mSMediaPlayer.reset();
                }
                if (isAudition) {
                    if (FileUtils.fileExists(currentSelectedAudioFile)) {
                        player.play(currentSelectedAudioFile);
                    } else {
                        netWorkOnPlay(curSoundListBean.getSoundUrl());
                    }
                } else {
                    if (player != null) {
                        player.stop();
                    }
                }
                break;
        }
    }

    /**
     * Plays the style sample from its URL. Any result playback is stopped first and its button is
     * set back to the play state.
     */
    private void playWva(String path) {
        if (player != null && player.isPlaying()) {
            play_state_tv.setText(getString(R.string.play_title));
            play_record_iv.setImageResource(R.drawable.ai_voice_paly_start_right_icon);
            player.stop();
        }
        if (mSMediaPlayer != null) {
            mSMediaPlayer.reset();
        }
        SoundManager.getInstance()
                .setLooping(false).setCacheEnabled(false)
                .setReleaseOnComplete(true)
                .load(path, new SoundLoadCallback() {
                    @Override
                    public void onPrepared(SMediaPlayer mp) {
                        // Kept so that later taps, back navigation and destroy can reset this
                        // player.
                        mSMediaPlayer = mp;
                        mSMediaPlayer.start();
                    }

                    @Override
                    public void onCompletion(SMediaPlayer mp) {
                    }

                    @Override
                    public void onProgress(SMediaPlayer mp, int percent) {
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                    }
                });
    }

    /**
     * 按输入的名称重命名音频文件并保存到收藏
     *
     * @param processFile 待保存的音频文件路径
     */
    private void renameSaveFavorite(final String processFile) {
        if (mPresenter == null) {
            return;
        }
        final SaveEffectNameDialog saveDialog = new SaveEffectNameDialog(this);
        saveDialog.setListener(new SaveEffectNameDialog.NameSaveListener() {
            @Override
            public void onConfirm(String name) {
                // A null path leaves the dialog open so another name can be entered.
                renamePath = mPresenter.resolveFilePath(name);
                if (renamePath == null) {
                    return;
                }
                // The dialog is dismissed whether or not this succeeds. The file is added to
                // favorites only on success.
                if (com.blankj.utilcode.util.FileUtils.copy(processFile, renamePath)) {
                    AudioFileManager.saveAudioToFavorite(renamePath);
                    saveDialog.dismiss();
                } else {
                    ToastUtils.showMessage(StringUtils.getString(R.string.toast_rename_error));
                    saveDialog.dismiss();
                }
            }
        });
        saveDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (player != null) {
            player.stop();
            player.release();
        }
        if (mSMediaPlayer != null && mSMediaPlayer.isPlaying()) {
            mSMediaPlayer.reset();
        }
        // The system back button sends "2", while the title-bar back button sends "1".
        EventBus.getDefault().post(new AiVoiceChangerEvent("2"));
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
        }
        if (mSMediaPlayer != null && mSMediaPlayer.isPlaying()) {
            mSMediaPlayer.reset();
        }
        // Runs on every destroy, including after the title-bar back button and the retry button.
        AudioFileManager.clearProcessFile();
        AudioFileManager.clearRecodeFile();
        // Removes any delayed playback still pending from sendVoice, so it cannot run after the
        // activity is gone.
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
    }

    /**
     * 弹出分享弹框，选择应用后分享音频
     *
     * @param processFile 待分享的音频文件路径
     */
    private void showShareDialog(final String processFile) {
        ShareDialog dialog = new ShareDialog(this);
        dialog.setListener(new ShareDialog.OnShareListener() {
            @Override
            public void onShareClick(String packageName) {
                sendVoice(packageName, processFile);
            }
        });
        dialog.showDialog();
    }

    /**
     * 下载试听音频，下载完成后播放
     */
    private void netWorkOnPlay(String url) {
        showLoading(true);
        // The download always targets currentSelectedAudioFile, which is the same path the click
        // handlers check with fileExists.
        TaskStatus task = new DownloadTask(url, currentSelectedAudioFile);
        task.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String filePath) {
                // An empty path skips playback but still hides the loading view.
                if (!TextUtils.isEmpty(filePath)) {
                    player.play(filePath);
                }
                showLoading(false);
            }

            @Override
            public void onFailed(Exception e) {
                ToastUtils.showMessage(getString(R.string.toast_download_error));
                player.stop();
                showLoading(false);
            }
        });
        TaskExecutor.getInstance().execute(task);
    }

    /**
     * 分享音频：未选择应用时延时播放音频，否则打开所选应用并启动自动发送服务
     *
     * @param packageName 目标应用包名
     * @param filePath 音频文件路径
     */
    private void sendVoice(String packageName, String filePath) {
        // An empty package name means no app was chosen. The audio is then played here after the
        // delay stored in the session settings.
        if (TextUtils.isEmpty(packageName)) {
            final int playDuration = SessionUtils.getPlayDelayDuration();
            WillPlayDialog dialog = new WillPlayDialog(this);
            dialog.setListener(new WillPlayDialog.ClickListener() {
                @Override
                public void onOk() {
                    playRunnable = new Runnable() {
                        @Override
                        public void run() {
                            startAudioPlayback(filePath);
                        }
                    };
                    // The delay is stored in seconds; for example, 3 gives 3000 ms.
                    delayHandler.postDelayed(playRunnable, playDuration * 1000);
                }
            });
            dialog.showDialog();
        } else {
            ToastUtils.showToastRes(R.string.turn_up_tip);
            AppLaunchUtils.launchApp(packageName);
            // The file path is passed to the service under the key "filepath".
            Intent intent = new Intent(this, AutoSendService.class);
            Bundle bundle = new Bundle();
            bundle.putString("filepath", filePath);
            intent.putExtras(bundle);
            BaseApplication.getInstance().startService(intent);
        }
    }

    private void startAudioPlayback(String url) {

        if (player != null) {
            player.stop();
        }
        // Setting the flag here means the next tap on the play button stops this playback.
        isAudition = true;
        if (mSMediaPlayer != null) {
            mSMediaPlayer.reset();
        }
        // If the given file is missing, the current sound URL is downloaded into
        // currentSelectedAudioFile instead. The missing path is not downloaded.
        if (FileUtils.fileExists(url)) {
            if (player != null) {
                player.play(url);
            }
        } else {
            if(curSoundListBean == null){
                return;
            }
            netWorkOnPlay(curSoundListBean.getSoundUrl());
        }
    }

    /**
     * 预下载当前声音，并复制到录音文件路径
     */
    private void voicePreDownload() {
        if(curSoundListBean == null){
            return;
        }
        String url = curSoundListBean.getSoundUrl();
        DownloadManager.getInstance().download(url, new File(getCacheDir(), new File(url).getName()), new DownloadListener2() {
            @Override
            public void onProgress(long downloaded, long total, boolean completed) {

            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete(File file) {
                String filePath = file.getAbsolutePath();
                // A new file name is taken before copying, so currentSelectedAudioFile points at
                // the copy.
                mUniqueNameTime = AudioFileManager.getRecodeFile();
                if (com.blankj.utilcode.util.FileUtils.isFileExists(filePath)) {
                    currentSelectedAudioFile = AudioFileManager.getRecodeFilePathWithExtension(mUniqueNameTime);
                    com.blankj.utilcode.util.FileUtils.copy(filePath, currentSelectedAudioFile);
                }
            }
        });
    }

    private void showLoading(boolean flag) {
        if (flag) {
            loading_rl.setVisibility(View.VISIBLE);
        } else {
            loading_rl.setVisibility(View.GONE);
        }
    }
}
