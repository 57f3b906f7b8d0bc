/*
 * Shows a sample AI voice result with a one-time guided playback: 300 ms after creation a guide
 * overlay highlights the audition area, and tapping it starts playback once. The clip comes from a
 * bundled asset copied to cache when no guide sound URL is configured, or otherwise from the file
 * already at currentSelectedAudioFile or from a background download to that path. The AudioPlayer
 * listener runs a seconds countdown on the time label through mHandler and, on completion, opens
 * the member page once and finishes. timerNumber and curTotalRecordingTime are shared by the tap
 * path, the download callback and the listener, so onCreate must set the file path, the handler
 * and the player before the guide appears.
 */
package com.mivivel.voice.business.aivoice;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Builder;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.LoadingMessageHandler;
import com.mivivel.voice.base.Message;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.payment.UserSuperMembersActivity;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.bean.SoundStyleBean;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.TimeFormatUtils;
import com.mivivel.voice.utils.ToastUtils;
import repository.RecordNameChecker;
import voice.pack.DownloadTask;
import task.TaskExecutor;
import app.dialog.UsageTutorialDialog;
import rxpermissions.RxPermissions;

import java.io.File;
import com.blankj.utilcode.util.StringUtils;

/**
 * 新手必看—AI魔音界面
 */
public class AiVoiceChangerResultGuideActivity extends BaseActivity implements View.OnClickListener, LoadingMessageHandler {
    private TextView save_tv, Share_tv, remark_tv, listen_to_tv, play_state_tv;
    private TextView timeTextView, tv_toast_text;
    private ImageView play_record_iv, retry_record_iv, voice_sex_iv;
    private TitleBar action_bar_ex;
    private RelativeLayout click_to_audition_record_ll, loading_rl;
    private SoundStyleBean curSoundStyleBean;
    private Handler mHandler;
    private String mUniqueNameTime, recodeFileName;
    /**
     * Seconds still to show in the countdown; set from the clip duration when playback starts and
     * reset to curTotalRecordingTime on completion.
     */
    private int timerNumber;
    private Runnable timeTextRunnable;
    protected RecordNameChecker mPresenter;
    protected String currentSelectedAudioFile;//被选择的音频地址
    private String TAG = "test点击";
    private Controller controllerResult;
    private boolean canPlay = true;
    private File defaultFileName;//默认播放音频名称
    private String defaultFilePath;//默认播放音频地址

    /**
     * Only the first overlay tap sets this to false and nothing resets it, so the guide triggers
     * playback at most once per activity instance.
     */
    private boolean isAudition = true;//判断用户是否点击播放操作

    /**
     * Total length in seconds of the clip last started, used to restore the label and timerNumber
     * after playback ends.
     */
    private int curTotalRecordingTime = 0;
    private AudioPlayer player;
    public static String INTENT_EXTRA_SOUND_LIST_BEAN = "intent_extra_sound_list_bean";
    /**
     * Only this key is read, in onCreate, and it must carry a Serializable SoundStyleBean.
     */
    public static String INTENT_EXTRA_AISELECT_VOICEBEAN = "intent_extra_aiselect_voicebean";
    public static String INTENT_EXTRA_PATH_FILE_NUMBER_RESULT = "intent_extra_path_file_number_result";
    //控制只能点击一次
    private boolean isOpen = false;

    /**
     * 初始化音频播放器
     */
    private void AudioPlayer() {
        // Called once from onCreate; the listener below drives the label, icon, loading overlay
        // and the exit to the member page.
        player = new AudioPlayer();
        //播放监听
        player.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                play_state_tv.setText(getString(R.string.pause_title));
                play_record_iv.setImageResource(R.drawable.ai_voice_paly_end_right_icon);
                showLoading(false);
                // The null check keeps repeated onStart calls from stacking countdowns;
                // onCompleted removes the runnable and nulls it so the next start builds a fresh
                // one.
                if (timeTextRunnable == null) {
                    timeTextRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Decrement comes before rendering: with timerNumber 5 the label shows
                            // 4, 3, 2, 1, 0 at one-second steps, and the next tick reaches -1 and
                            // stops reposting.
                            --timerNumber;
                            if (timerNumber < 0) {
                                return;
                            }
                            timeTextView.setText(TimeFormatUtils.formatDuration(timerNumber));
                            mHandler.postDelayed(this, 1000);
                        }
                    };
                    // Zero delay makes the first tick run right away instead of one second after
                    // playback starts.
                    mHandler.postDelayed(timeTextRunnable, 0);
                }
            }

            @Override
            public void onCompleted(boolean isStopped) {
                showLoading(false);
                timeTextView.setText(TimeFormatUtils.formatDuration(curTotalRecordingTime));
                mHandler.removeCallbacks(timeTextRunnable);
                timeTextRunnable = null;
                // Restoring timerNumber here lets a later playback count down from the full length
                // again.
                timerNumber = curTotalRecordingTime;
                play_state_tv.setText(getString(R.string.play_title));
                play_record_iv.setImageResource(R.drawable.ai_voice_paly_start_right_icon);
                //播放完成 跳转到会员界面
                gotoRechargeActivity();
            }
        });
    }

    /**
     * 播放完默认音频去引导充值
     */
    private void gotoRechargeActivity() {
        // isOpen makes the tracking event, the launch and finish happen only once, even if
        // completion is reported again.
        if(!isOpen){
            TalkingDataUtils.trackNonMemberEvent("107006",
                    "进入会员中心",
                    "进入会员中心");
            isOpen = true;
            UserSuperMembersActivity.launchUserSuperMembersActivity(AiVoiceChangerResultGuideActivity.this);
            if (null != player) {
                // isOpen is already true here, so if stopping reports completion again, the nested
                // call returns without relaunching.
                player.stop();
            }
            finish();

        }

    }

    /**
     * 顶部标题栏
     */
    private void initActionBar() {
        action_bar_ex = findViewById(R.id.action_bar_ex);
        action_bar_ex.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                // Back arrow stops playback and closes the screen.
                if (null != player) {
                    player.stop();
                }
                finish();
            }

            @Override
            public void onRightClick(TitleBar titleBar) {
                // Right title-bar button opens the usage tutorial dialog.
                new UsageTutorialDialog(AiVoiceChangerResultGuideActivity.this).show();
            }
        });

    }

    /**
     * 新手引导
     */
    private void initGuideResult() {
        // The highlight's own listener only logs; playback is started by the click listener set on
        // the inflated guide layout below.
        HighlightOptions options = new HighlightOptions.Builder()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(TAG, "onClick: 播放操作--" + isAudition);
                    }
                }).build();
        GuidePage builder = GuidePage.newInstance()
                .addHighLight(click_to_audition_record_ll, HighLight.Shape.ROUND_RECTANGLE, 50, 10, options);
        builder.setLayoutRes(R.layout.ai_voice_changer_plus_guide1);
        // Lets a tap anywhere dismiss the guide, which also gives the layout's click listener a
        // chance to run.
        builder.setEverywhereCancelable(true);
        builder.setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(View view, Controller controller) {
                controllerResult = controller;
                TextView tvTitle = view.findViewById(R.id.context_tv);
                tvTitle.setText(getString(R.string.click_to_play));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAudition) {
                            TalkingDataUtils.trackNonMemberEvent("107005",
                                    "点击播放",
                                    "用户进入AI变声的云端生成后播放引导");
                            isAudition = false;
                            // Chooses the source: no configured URL plays the bundled asset;
                            // otherwise an existing file at currentSelectedAudioFile is played,
                            // and only when it is missing is the URL downloaded.
                            if (TextUtils.isEmpty(ConfigInfo.getInstance().getAiVoiceGuideSoundUrl())) {
                                //播放默认音频地址
                                defaultFileName = new File(StringUtils.getString(R.string.meditation_music_audio));
                                // The player takes a file path, so the asset is copied into the
                                // cache and its absolute path is used.
                                defaultFilePath = FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(), defaultFileName.getPath()).getAbsolutePath();
                                player.play(defaultFilePath);
                                // Duration is read in whole seconds from the same path; it is 0 if
                                // the file cannot be prepared.
                                timerNumber = getVideoOrAudioDuration(defaultFilePath);
                                curTotalRecordingTime = timerNumber;
                            } else {
                                //播放网络音频
                                if (FileUtils.fileExists(currentSelectedAudioFile)) {
                                    player.play(currentSelectedAudioFile);
                                    timerNumber = getVideoOrAudioDuration(currentSelectedAudioFile);
                                    curTotalRecordingTime = timerNumber;
                                } else {
                                    // The download writes to currentSelectedAudioFile, and its
                                    // callback sets the timer fields and starts playback.
                                    netWorkOnPlay(ConfigInfo.getInstance().getAiVoiceGuideSoundUrl());
                                }
                            }
                        }
                    }
                });
            }
        });
        // alwaysShow(true) shows the guide on every entry instead of once per label.
        Builder guide = NewbieGuide.with(this)
                .setLabel("ai_voice_result")
                .alwaysShow(true)
                .addGuidePage(builder);
        guide.show();//开始新手指引
    }

    private void initView() {
        save_tv = findViewById(R.id.save_tv);
        Share_tv = findViewById(R.id.Share_tv);
        timeTextView = findViewById(R.id.voice_effects_time_tv);
        play_record_iv = findViewById(R.id.play_record_iv);
        retry_record_iv = findViewById(R.id.retry_record_iv);
        voice_sex_iv = findViewById(R.id.voice_sex_iv);
        remark_tv = findViewById(R.id.remark_tv);
        listen_to_tv = findViewById(R.id.listen_to_tv);
        play_state_tv = findViewById(R.id.play_state_tv);
        // timerNumber is still 0 here, so the label shows a zero duration until a clip is started.
        timeTextView.setText(TimeFormatUtils.formatDuration(timerNumber));
        //点击试听录音
        click_to_audition_record_ll = findViewById(R.id.click_to_audition_record_ll);
        save_tv.setOnClickListener(this);
        Share_tv.setOnClickListener(this);
        play_record_iv.setOnClickListener(this);
        retry_record_iv.setOnClickListener(this);
        listen_to_tv.setOnClickListener(this);
        // The bean is optional; without it the image and remark keep their layout defaults.
        if (curSoundStyleBean != null) {
            Glide.with(this).load(curSoundStyleBean.getImgUrl()).into(voice_sex_iv);
            remark_tv.setText(curSoundStyleBean.getRemark());
        }
        //标题栏
        initActionBar();
        // Found after the title bar; showLoading needs loading_rl, so it must be set before any
        // playback callback.
        loading_rl = findViewById(R.id.loading_rl);
        tv_toast_text = findViewById(R.id.tv_toast_text);
    }

    /**
     * 根据音频的本地路径获取时长，秒
     *
     * @param path 音频本地地址
     */

    public static int getVideoOrAudioDuration(String path) {
        // Returns whole seconds, truncated: 2500 ms gives 2 and 999 ms gives 0; an empty path or
        // any exception while opening gives 0.
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            mp.setDataSource(path);
            mp.prepare();
            int duration = mp.getDuration();
            if (duration != 0) {
                duration /= 1000;

            }
            return duration;
        } catch (Exception exception) {
            exception.printStackTrace();

        } finally {
            // Release runs in finally, so the temporary MediaPlayer is freed on success and on
            // failure.
            if (mp != null) {
                mp.release();
            }
        }
        return 0;
    }

    public static void launchAiVoiceChangerResultGuideActivity(Activity from, SoundStyleBean soundListBean) {

        Intent intent = new Intent(from, AiVoiceChangerResultGuideActivity.class);
        // Stored as a Serializable extra under the key that onCreate reads back.
        intent.putExtra(INTENT_EXTRA_AISELECT_VOICEBEAN, soundListBean);
        from.startActivity(intent);
    }

    @Override
    public void handleMessage(Message msg) {
        // Only code 1 is handled, routing the permission text to showMessage; other codes are
        // ignored.
        if (msg.what == 1) {
            showMessage(getString(R.string.mine_recode_request_permission));
        }
    }


    /**
     * 播放网络音频
     */
    private void netWorkOnPlay(String aiVoiceGuideSoundUrl) {
        // Loading stays visible until one of the callbacks hides it.
        showLoading(true);
        TaskStatus task = new DownloadTask(aiVoiceGuideSoundUrl, currentSelectedAudioFile);
        task.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String t) {
                // t is the downloaded file path; duration is computed before the empty check, so
                // an empty t leaves the timer at 0 and plays nothing.
                timerNumber = getVideoOrAudioDuration(t);
                curTotalRecordingTime = timerNumber;
                if (!TextUtils.isEmpty(t)) {
                    player.play(t);
                }
                showLoading(false);
            }

            @Override
            public void onFailed(Exception e) {
                // isAudition is already false, so after a failed download the overlay will not try
                // again.
                ToastUtils.showMessage(getString(R.string.toast_download_error));
                player.stop();
                showLoading(false);
            }
        });
        TaskExecutor.getInstance().execute(task);
    }

    public void showMessage(String message) {

    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Of the registered views, only the retry button acts here; it stops playback and closes
        // the screen.
        if (v.getId() == R.id.retry_record_iv) {
            if (null != player) {
                player.stop();
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_voice_changer_result_guide);
        // RxPermissions is bound to this activity for the presenter's permission requests.
        mPresenter = new RecordNameChecker(this, new RxPermissions(this));
        if (getIntent() != null && getIntent().getSerializableExtra(INTENT_EXTRA_AISELECT_VOICEBEAN) != null) {
            curSoundStyleBean = (SoundStyleBean) getIntent().getSerializableExtra(INTENT_EXTRA_AISELECT_VOICEBEAN);
        }
        // The handler must exist before the player listener can post the countdown.
        mHandler = new Handler();
        initView();
        //默认文件名称
        mUniqueNameTime = AudioFileManager.getRecodeFile();
        //音频文件地址
        currentSelectedAudioFile = AudioFileManager.getRecodeFilePathWithExtension(mUniqueNameTime);
        AudioPlayer();

        //延迟执行新手指引
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initGuideResult();
            }
        }, 300);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (null != player) {
            // Stopped and released after super.onBackPressed, so the player does not keep sounding
            // while the screen closes.
            player.stop();
            player.release();
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != player) {
            player.release();
        }
        // On destroy, the process and recode files are cleared after the player has been released
        // (silently: a stop would end the play for the listener, which opens the member page).
        AudioFileManager.clearProcessFile();
        AudioFileManager.clearRecodeFile();
    }

    /**
     * Shows or hides the full-screen loading overlay; used around downloads and cleared when
     * playback starts or ends.
     */
    private void showLoading(boolean isShow) {
        if (isShow) {
            loading_rl.setVisibility(View.VISIBLE);
        } else {
            loading_rl.setVisibility(View.GONE);
        }
    }

}
