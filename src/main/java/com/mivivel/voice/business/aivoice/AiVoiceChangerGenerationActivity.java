/*
 * Runs the wait screen of the AI voice change: it uploads a recorded file with the chosen style
 * through SoundUploadRepository, then polls the synthesis list until the first entry is done or
 * failed. A fresh launch builds the upload payload from the intent's style. A continuing launch
 * restores the file, voice id, style and payload from SessionUtils slot 1001 and resumes at the
 * upload or at polling. Status 2 triggers another query every 10 seconds. isExit, set by back or
 * cancel, stops pending callbacks from going on after the user leaves.
 */
package com.mivivel.voice.business.aivoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.LoadingMessageHandler;
import com.mivivel.voice.base.Message;
import com.mivivel.voice.net.bean.CheckSoundSateBean;
import com.mivivel.voice.net.bean.PostSoundDateBean;
import com.mivivel.voice.net.bean.SoundLanBean;
import com.mivivel.voice.net.bean.SoundListBean;
import com.mivivel.voice.net.bean.SoundStyleBean;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.ToastUtils;

import java.util.Random;

import app.dialog.CancelWaitDialog;
import com.mivivel.voice.business.aivoice.event.AiVoiceChangerEvent;
import org.greenrobot.eventbus.EventBus;
import com.bumptech.glide.request.RequestOptions;
import repository.SoundUploadRepository;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import rxpermissions.RxPermissions;

public class AiVoiceChangerGenerationActivity extends BaseActivity implements View.OnClickListener, LoadingMessageHandler {

    /**
     * The two launch methods set different extras: the first sets file path, recording time and
     * style, and the second sets only the continue flag.
     */
    public static String INTENT_EXTRA_FILEPATH = "intent_extra_filepath";
    /** 录制时间  curRcbRecTime*/
    public static String INTENT_EXTRA_CUR_RCBREC_TIME = "intent_extra_cur_rcbrec_time";
    /**当前选择的风格 */
    public static String INTENT_EXTRA_CUR_SELECT_VOICE = "intent_extra_cur_select_voice";
    /** 当前选择的TextToSpeech  */
    public static String INTENT_EXTRA_CUR_SOUND_LAN_BEAN = "intent_extra_cur_sound_lan_bean";
    /**当前输入的 TextToSpeech 文本 */
    public static String INTENT_EXTRA_CUR_INPUT_TEXT = "intent_extra_cur_input_text";
    public static String INTENT_EXTRA_CUR_TEXT_TO_SPEECH = "intent_extra_cur_text_to_speech";
    /** 当前状态，是否是继续执行 */
    public static String INTENT_EXTRA_CUR_CONTINUE_EXECUTION="intent_extra_cur_continue_execution";

    private Handler mHandler;
    private TextView cancel_the_wait_btn;
    private TextView current_tip_tv;
    private ImageView gif_speech;
    private SoundStyleBean soundStyleBean;
    private SoundLanBean textToSpeechBean;
    private String curInputTextToSpeech;
    private TitleBar action_bar_ex;
    private CountDownTimer countDownTimer;
    private PostSoundDateBean postSoundDateBean;
    private SoundListBean soundListBean;
    /**
     * Holds -1 until an upload returns an id, and -1 from the repository is treated as a failed
     * upload.
     */
    private int voiceId = -1;
    private int curActivitySate;
    private String curFilePath;
    private SoundUploadRepository mPresenter;
    private int timerNumber = 0;
    private int curRcbRecTime;
    int min = 3;
    int max = 6;
    private int numRandom;
    /**
     * Mirrors the status of the last polled list entry, starting at -1 before any answer arrives.
     */
    private int curUploadSate = -1;
    private boolean mContinueExecution = false;
    /**
     * Set by exitView and by the cancel dialog, and checked in the upload, poll and finish
     * callbacks so that none of them starts further work or opens the result screen after the user
     * has left.
     */
    private boolean isExit = false;

    private Runnable mTimeTextRunnable;

    /**
     * Starts a fresh conversion, and onCreate builds the upload payload from soundStyle.
     */
    public static void launchSpeechGenerationActivity(Activity mActivity, String filepath, SoundStyleBean soundStyle, int curRcbRecTime) {
        Intent intent = new Intent(mActivity, AiVoiceChangerGenerationActivity.class);
        intent.putExtra(INTENT_EXTRA_FILEPATH, filepath);
        intent.putExtra(INTENT_EXTRA_CUR_RCBREC_TIME, curRcbRecTime);
        intent.putExtra(INTENT_EXTRA_CUR_SELECT_VOICE, soundStyle);
        mActivity.startActivity(intent);
    }

    /**
     * Starts the screen in resume mode, so onCreate ignores other extras and reads the saved state
     * from SessionUtils slot 1001.
     */
    public static void launchSpeechGenerationActivity(Activity mActivity, boolean mContinueExecution) {
        Intent intent = new Intent(mActivity, AiVoiceChangerGenerationActivity.class);
        intent.putExtra(INTENT_EXTRA_CUR_CONTINUE_EXECUTION, mContinueExecution);
        mActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_speech_generation);
        isExit = false;
        // Each extra is read only when present, so a resume launch keeps the field defaults until
        // the saved session values replace them.
        if (getIntent() != null && getIntent().getSerializableExtra(INTENT_EXTRA_FILEPATH) != null) {
            curFilePath = getIntent().getStringExtra(INTENT_EXTRA_FILEPATH);
        }
        if (getIntent() != null && getIntent().getSerializableExtra(INTENT_EXTRA_CUR_RCBREC_TIME) != null) {
            curRcbRecTime = getIntent().getIntExtra(INTENT_EXTRA_CUR_RCBREC_TIME, 0);
        }
        if (getIntent() != null && getIntent().getSerializableExtra(INTENT_EXTRA_CUR_SELECT_VOICE) != null) {
            soundStyleBean = (SoundStyleBean) getIntent().getSerializableExtra(INTENT_EXTRA_CUR_SELECT_VOICE);
        }
        if (getIntent() != null && getIntent().getSerializableExtra(INTENT_EXTRA_CUR_SOUND_LAN_BEAN) != null) {
            textToSpeechBean = (SoundLanBean) getIntent().getSerializableExtra(INTENT_EXTRA_CUR_SOUND_LAN_BEAN);
        }
        if (getIntent() != null && getIntent().getSerializableExtra(INTENT_EXTRA_CUR_INPUT_TEXT) != null) {
            curInputTextToSpeech = getIntent().getStringExtra(INTENT_EXTRA_CUR_INPUT_TEXT);
        }
        if (getIntent() != null && getIntent().getSerializableExtra(INTENT_EXTRA_CUR_CONTINUE_EXECUTION) != null) {
            mContinueExecution = getIntent().getBooleanExtra(INTENT_EXTRA_CUR_CONTINUE_EXECUTION, false);
        }
        initView();
        initClick();
        mPresenter = new SoundUploadRepository(this, new RxPermissions(this));

        if (mContinueExecution) {
            // Waits 2000 ms instead of 100 ms when the saved voice id is still -1, giving the
            // saved state time to change before it is read.
            int delayedTime = 100;
            if (SessionUtils.getSoundInfo(1001).getVoiceId() == -1) {
                delayedTime = 2000;
            } else {
                delayedTime = 100;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int curSoundVoiceIdState = SessionUtils.getSoundVoiceIdState(1001);
                    CheckSoundSateBean curSoundInfoBean = SessionUtils.getSoundInfo(1001);
                    postSoundDateBean = curSoundInfoBean.getPostSoundDateBean();
                    curFilePath = curSoundInfoBean.getCurFilePath();
                    voiceId = curSoundInfoBean.getVoiceId();
                    soundStyleBean = curSoundInfoBean.getSoundStyleBean();

                    // State 0 with a saved file and payload repeats the upload, state 1 skips
                    // straight to polling with the saved voice id, and any other state shows the
                    // failure toast and closes.
                    if (curSoundVoiceIdState == 0 && !TextUtils.isEmpty(curFilePath) && postSoundDateBean != null) {
                        requestUploadFile(postSoundDateBean);
                    } else if (curSoundVoiceIdState == 1) {
                        getSoundModelList();
                    } else {
                        ToastUtils.showMessage(getString(R.string.upload_fail));
                        finshView();
                    }
                }
            }, delayedTime);
        } else {
            if (soundStyleBean != null) {
                // The payload takes title, sex and style from the chosen style, with empty context
                // and language and a translation value of 0.
                postSoundDateBean = new PostSoundDateBean();
                postSoundDateBean.setTitle(soundStyleBean.getTitle());
                postSoundDateBean.setSoundSex(soundStyleBean.getSoundSex());
                postSoundDateBean.setSoundStyles(soundStyleBean.getStyle());
                postSoundDateBean.setSoundContext("");
                postSoundDateBean.setSoundLan("");
                postSoundDateBean.setSoundTran(0);
                requestUploadFile(postSoundDateBean);
            } else {
                ToastUtils.showMessage(getString(R.string.upload_fail));
                finshView();
            }
        }
    }

    /**
     * 上传AI 语音转换 接口
     */
    private void requestUploadFile(final PostSoundDateBean forPostSoundDateBean) {
        // Saves the current fields into slot 1001 before validating or uploading, so a later
        // resume launch can repeat this upload. voiceId is still the pre-upload value here.
        SessionUtils.saveSoundInfo(2, voiceId, curFilePath, forPostSoundDateBean, textToSpeechBean, 1001, soundStyleBean, "");
        // A null payload or empty title ends the screen with a failure toast, because the upload
        // needs a title.
        if (forPostSoundDateBean == null || TextUtils.isEmpty(forPostSoundDateBean.getTitle())) {
            ToastUtils.showMessage(getString(R.string.upload_fail));
            finshView();
            return;
        }
        //上传接口
        mPresenter.uploadSound(curFilePath, forPostSoundDateBean, () -> {
            // The failure check comes before the isExit check, so a failed upload still shows its
            // toast and clears the saved state even after the user has left.
            voiceId = mPresenter.getUploadId();
            if (voiceId == -1) {
                ToastUtils.showMessage(getString(R.string.upload_fail));
                finshView();
                return;
            }
            if (isExit) return;
            getSoundModelList();
        });
    }

    /**
     * 获取模型列表
     */
    private void getSoundModelList() {
        //查询合成列表
        mPresenter.loadSoundList(voiceId, () -> {
            if (isExit) return;
            if (mPresenter.getSoundList() != null) {
                // Uses only the first list entry, and if getSoundList returns null no branch runs
                // and no further poll is scheduled.
                soundListBean = mPresenter.getSoundList().get(0);
                current_tip_tv.setText(mPresenter.getTip());
                curUploadSate = soundListBean.getStatus();
                if (soundListBean.getStatus() == 1) {
                    // Status 1 means the conversion is finished, and the result screen opens after
                    // a 200 ms delay.
                    new Handler().postDelayed(() -> launchAiVoiceChangerFinish(), 200);
                } else if (soundListBean.getStatus() == 2) {
                    // Status 2 keeps waiting: another query is made 10 seconds later through
                    // repeatPost.
                    numRandom = 1;
                    repeatPost();
                } else {
                    ToastUtils.showMessage(getString(R.string.upload_fail));
                    finshView();
                }
            }
        });
    }


    private void repeatPost() {
        // One-shot 10 s wait with ticks ignored. Each status-2 answer starts a new timer, and the
        // field holds the pending one so later cancel calls can reach it.
        countDownTimer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // Clears the field before querying again, so onRestart only restarts a wait that
                // was still pending when the screen stopped.
                countDownTimer = null;
                getSoundModelList();
            }
        }.start();
    }


    /**
     * 转换完成
     */
    private void launchAiVoiceChangerFinish() {
        // Checked again because the 200 ms delay can let the user leave after the status 1 answer.
        if (isExit) return;
        if (soundListBean != null) {
            AiVoiceChangerResultActivity.launchAiVoiceChangerResultActivity(AiVoiceChangerGenerationActivity.this, soundListBean, soundStyleBean, curFilePath);
        } else {
            ToastUtils.showMessage(getString(R.string.upload_fail));
        }
        // Runs on success and failure alike, so the saved state is always cleared once a result is
        // reached.
        finshView();
    }


    private void finshView() {
        // Clears the slot 1001 state, so a later resume launch takes the failure branch instead of
        // repeating this job. exitView instead saves the state.
        SessionUtils.saveSoundState(-1, -1, 1001);
        moveHandler();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        finish();
    }

    /**
     * 返回方法
     */
    private void exitView() {
        // Marks the exit first so that upload or poll callbacks still in flight stop at their
        // isExit checks.
        isExit = true;
        // Unlike finshView, this saves the current progress in slot 1001, so the job can be
        // resumed later through the continue launch.
        SessionUtils.saveSoundInfo(2, voiceId, curFilePath, postSoundDateBean, textToSpeechBean, 1001, soundStyleBean, "");
        // Back navigation posts event "3" and the cancel dialog posts event "5", so listeners can
        // tell a paused job from a cancelled one.
        EventBus.getDefault().post(new AiVoiceChangerEvent("3"));
        moveHandler();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        finish();
    }


    private void initView() {
        action_bar_ex = (TitleBar) findViewById(R.id.action_bar_ex);
        cancel_the_wait_btn = (TextView) findViewById(R.id.cancel_the_wait_btn);
        current_tip_tv = (TextView) findViewById(R.id.current_tip_tv);
        gif_speech = (ImageView) findViewById(R.id.gif_speech);
        current_tip_tv.setText(getString(R.string.the_recording_is));
        mHandler = new Handler();
        Random rand = new Random();
        // is lies in 0..5 and is taken modulo 4, then 3 is added, giving 3..6. For example, is = 5
        // gives 5 % 4 = 1, so numRandom is 4.
        int is = rand.nextInt(max);
        numRandom = is % (max - min + 1) + min;


        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        // An override of Integer.MIN_VALUE is Glide's original-size value, so the animation loads
        // at its own size and is cached on disk.
        Glide.with(this).load(R.drawable.ai_text_to_speech).apply(options)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .into(gif_speech);
    }

    private void initClick() {
        action_bar_ex.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                exitView();
            }
        });
        // Only the cancel button uses the activity's onClick, and the title bar handles back
        // through exitView.
        cancel_the_wait_btn.setOnClickListener(this::onClick);
    }

    /**
     * 模拟转换计时器
     */
    private void CountdownTime() {
        // Creates and posts the runnable only once, so repeated calls cannot stack timers. It runs
        // first at once and then every second.
        if (mTimeTextRunnable == null) {
            mTimeTextRunnable = new Runnable() {
                @Override
                public void run() {
                    timerNumber++;
                    // With numRandom 4 the runs at 0, 1, 2 and 3 seconds raise timerNumber to 4,
                    // and the run at 4 seconds reaches 5 and finishes.
                    if (timerNumber > numRandom) {
                        moveHandler();
                        launchAiVoiceChangerFinish();
                    } else {
                        mHandler.postDelayed(this, 1000);
                    }
                }
            };
            mHandler.postDelayed(mTimeTextRunnable, 0);
        }
    }

    private void moveHandler() {
        // Lowering numRandom to 1 means a restarted tick loop would finish as soon as timerNumber
        // passes 1.
        numRandom = 1;
        if (mTimeTextRunnable != null) {
            mHandler.removeCallbacks(mTimeTextRunnable);
            mTimeTextRunnable = null;
        }
    }


    /**
     * Both LoadingMessageHandler methods do nothing on this screen.
     */
    @Override
    public void handleMessage(Message msg) {

    }

    public void showMessage(String msg) {

    }


    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // The conversion is cancelled only after the dialog is confirmed, and onCancel leaves the
        // wait running.
        if (view.getId() == R.id.cancel_the_wait_btn) {
            new CancelWaitDialog(this, new CancelWaitDialog.ConfirmListener() {

                @Override
                public void onConfirm() {
                    isExit = true;
                    EventBus.getDefault().post(new AiVoiceChangerEvent("5"));
                    finshView();
                }

                @Override
                public void onCancel() {
                }
            }).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitView();
            // Returning true consumes the back key, so the activity closes only through exitView,
            // which saves progress first.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the tick runnable and stops any pending 10-second wait, so neither fires into a
        // destroyed activity.
        moveHandler();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onStop cancels the timer without clearing the field, so a non-null countDownTimer here
        // means a wait was cut short. A new 10-second wait then starts instead of resuming the old
        // one.
        if (!isExit && countDownTimer != null) {
            repeatPost();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the wait while in the background means polling continues only after onRestart.
        moveHandler();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
