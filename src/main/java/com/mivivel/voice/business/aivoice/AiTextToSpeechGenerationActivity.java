/*
 * Drives a text-to-speech voice job from input text to a finished result, while a waiting screen
 * is shown. A new job builds an upload request from the language, style and text extras,
 * synthesizes the text to a file through SoundListRepository, uploads that file and then polls the
 * generated sound list every 10 seconds until its status settles. With the continue-execution
 * flag, the job is instead rebuilt from the sound info saved in SessionUtils under the default
 * code, and it re-enters the chain at synthesis, upload or polling. Every step saves progress to
 * SessionUtils first, so a job left by back or the title bar can be picked up again. Failure and
 * completion reset the saved state and close the screen, and the isExit flag stops callbacks that
 * arrive after the user has left.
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
import com.mivivel.voice.utils.TtsSynthesizer;
import com.mivivel.voice.widget.button.RoundCornerButton;
import app.dialog.CancelWaitDialog;
import com.mivivel.voice.business.aivoice.event.AiVoiceChangerEvent;
import repository.SoundListRepository;
import com.mivivel.voice.base.OnCompleteListener;
import rxpermissions.RxPermissions;

import java.util.Random;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import org.greenrobot.eventbus.EventBus;
import logging.Logger;

/**
 * Shows progress while the input text is synthesized, uploaded and converted, then opens the result screen.
 */
public class AiTextToSpeechGenerationActivity extends BaseActivity implements View.OnClickListener, LoadingMessageHandler {

    private static final Logger log = Logger.getLogger(AiTextToSpeechGenerationActivity.class);
    private TitleBar action_bar_ex;
    private RoundCornerButton cancel_the_wait_btn;
    private TextView current_tip_tv;
    private ImageView gif_speech;
    /**
     * Extra keys read in onCreate; the two static launchers set only the language, style, text and
     * continue-execution extras.
     */
    public static String INTENT_EXTRA_FILEPATH = "intent_extra_filepath";
    public static String INTENT_EXTRA_CUR_RCBREC_TIME = "intent_extra_cur_rcbrec_time";
    public static String INTENT_EXTRA_CUR_SELECT_VOICE = "intent_extra_cur_select_voice";
    public static String INTENT_EXTRA_CUR_SOUND_LAN_BEAN = "intent_extra_cur_sound_lan_bean";
    public static String INTENT_EXTRA_CUR_INPUT_TEXT = "intent_extra_cur_input_text";
    public static String INTENT_EXTRA_CUR_CONTINUE_EXECUTION = "intent_extra_cur_continue_execution";
    private int curRcbRecTime = 0;
    private String curFilePath;
    /**
     * Stays -1 until an upload returns an id, and -1 from the upload is treated as failure.
     */
    private int voiceId = -1;
    private Handler mHandler;
    private Runnable mTimeTextRunnable;
    private int timerNumber = 0;
    private SoundStyleBean soundStyleBean;
    private SoundListRepository mPresenter;
    private SoundListBean soundListBean;
    private PostSoundDateBean postSoundDateBean;
    /**
     * Bounds for the random count of one-second ticks that CountdownTime waits before opening the
     * result.
     */
    int min = 5;
    int max = 10;
    private int numRandom;
    /**
     * Status of the first sound-list entry from the latest poll.
     */
    private int curUploadSate = -1;
    private CountDownTimer countDownTimer;
    private SoundLanBean textToSpeechBean;
    private String curInputTextToSpeech;
    private boolean mContinueExecution = false;
    /**
     * Set only by exitView; upload, polling and launch callbacks check it so that work which
     * finishes after the user left does not continue or open a new screen.
     */
    private boolean isExit = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_text_to_speech_generation);
        isExit=false;
        // getSerializableExtra returns non-null for any extra that is present, so each check only
        // tests presence before the typed getter reads the value.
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
        mPresenter = new SoundListRepository(this, new RxPermissions(this));
        // Resume path: the job is read back from SessionUtils after a delay, which is 100 ms
        // normally and 2000 ms when the saved voiceId is still -1.
        if (mContinueExecution) {
            int time = 100;//毫秒
            if (SessionUtils.getSoundInfo(SessionUtils.defaultCode).getVoiceId() == -1) {
                time = 2000;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int state = SessionUtils.getSoundVoiceIdState(SessionUtils.defaultCode);
                    CheckSoundSateBean checkSoundSateBean = SessionUtils.getSoundInfo(SessionUtils.defaultCode);
                    postSoundDateBean = checkSoundSateBean.getPostSoundDateBean();
                    curFilePath = checkSoundSateBean.getCurFilePath();
                    voiceId = checkSoundSateBean.getVoiceId();
                    textToSpeechBean = checkSoundSateBean.getTextToSpeechBean();
                    curInputTextToSpeech = checkSoundSateBean.getCurInputTextToSpeech();
                    // Saved state 0 with a request means the upload has not finished, so synthesis
                    // is redone if no file path was saved and then the file is uploaded. State 1
                    // means an id exists, so polling starts directly. Any other state resets and
                    // closes.
                    if (state == 0 && postSoundDateBean != null) {
                        if (TextUtils.isEmpty(curFilePath) && textToSpeechBean != null) {
                            mPresenter.loadTranslation(textToSpeechBean, curInputTextToSpeech, new OnCompleteListener() {
                                @Override
                                public void onFinish() {
                                    curFilePath = mPresenter.getTextOrEmpty();
                                    if (!TextUtils.isEmpty(curFilePath)) {
                                        requestUploadFile(postSoundDateBean);
                                    } else {
                                        SessionUtils.saveSoundState(-1, -1, SessionUtils.defaultCode);
                                        ToastUtils.showMessage(getString(R.string.upload_fail));
                                        finshView();
                                    }
                                }
                            });
                        } else {
                            requestUploadFile(postSoundDateBean);
                        }
                    } else if (state == 1) {
                        getSoundModelList();
                    } else {
                        SessionUtils.saveSoundState(-1, -1, SessionUtils.defaultCode);
                        ToastUtils.showMessage(getString(R.string.upload_fail));
                        finshView();
                    }
                }
            }, time);
        } else {
            // A new job needs both the language and the style bean; without either it fails at
            // once.
            if (textToSpeechBean == null || soundStyleBean == null) {
                ToastUtils.showMessage(getString(R.string.upload_fail));
                finshView();
                return;
            }
            postSoundDateBean = new PostSoundDateBean();
            postSoundDateBean.setTitle(textToSpeechBean.getTitle());
            postSoundDateBean.setSoundSex(Integer.valueOf(textToSpeechBean.getSoundSex()));
            postSoundDateBean.setSoundStyles(soundStyleBean.getStyle());
            postSoundDateBean.setSoundContext(curInputTextToSpeech);
            postSoundDateBean.setSoundLan(textToSpeechBean.getLanguage());
            postSoundDateBean.setSoundTran(0);
            postSoundDateBean.setLanId(textToSpeechBean.getId());
            // Saves the request and inputs before synthesis starts. At this point voiceId is still
            // -1, and curFilePath is null unless the file-path extra was given.
            SessionUtils.saveSoundInfo(2, voiceId, curFilePath, postSoundDateBean, textToSpeechBean, SessionUtils.defaultCode, soundStyleBean, curInputTextToSpeech);
            mPresenter.loadTranslation(textToSpeechBean, curInputTextToSpeech, new OnCompleteListener() {
                @Override
                public void onFinish() {
                    // The repository reports the synthesized file path through getTextOrEmpty, and
                    // an empty result means synthesis produced nothing.
                    curFilePath = mPresenter.getTextOrEmpty();
                    if (!TextUtils.isEmpty(curFilePath)) {
                        requestUploadFile(postSoundDateBean);
                    } else {
                        ToastUtils.showMessage(getString(R.string.upload_fail));
                        finshView();
                    }
                }
            });
        }
    }

    /**
     * Rejects a missing request or an empty title, saves the session again so it now holds the
     * file path, uploads the file, and on success starts polling with the returned id. The -1
     * check runs before the isExit check, so a failed upload still shows its toast after the user
     * has left.
     */
    private void requestUploadFile(PostSoundDateBean postSoundDateBean){
        if (postSoundDateBean == null || TextUtils.isEmpty(postSoundDateBean.getTitle())) {
            ToastUtils.showMessage(getString(R.string.upload_fail));
            finshView();
            return;
        }
        SessionUtils.saveSoundInfo(2, voiceId, curFilePath, postSoundDateBean, textToSpeechBean, SessionUtils.defaultCode, soundStyleBean, curInputTextToSpeech);
        //请求网络接口
        mPresenter.uploadSound(curFilePath, postSoundDateBean, new OnCompleteListener() {
            @Override
            public void onFinish() {
                voiceId = mPresenter.getUploadId();
                if (voiceId == -1) {
                    ToastUtils.showMessage(getString(R.string.upload_fail));
                    finshView();
                    return;
                }
                if (isExit) {
                    return;
                }
                getSoundModelList();
            }
        });
    }

    /**
     * Queries the sound list for voiceId and uses only its first entry, so the list must be
     * non-empty. Status 1 opens the result after 200 ms, status 2 schedules another query through
     * repeatPost, and any other status fails. A null list returns without finishing, which leaves
     * the screen waiting.
     */
    private void getSoundModelList() {
        mPresenter.loadSoundList(voiceId, new OnCompleteListener() {
            @Override
            public void onFinish() {
                if (mPresenter.getSoundList() == null) {
                    return;
                }
                soundListBean = mPresenter.getSoundList().get(0);
                current_tip_tv.setText(mPresenter.getTip());
                curUploadSate = soundListBean.getStatus();
                if (soundListBean.getStatus() == 1) {
                    new Handler().postDelayed(() -> launchAiVoiceChangerFinish(), 200);
                } else if (soundListBean.getStatus() == 2) {
                    numRandom = 1;
                    repeatPost(); //10s查询状态
                } else {
                    ToastUtils.showMessage(getString(R.string.upload_fail));
                    finshView();
                }
            }
        });
    }

    /**
     * One polling round: a 10 s CountDownTimer whose ticks do nothing and whose onFinish queries
     * the list again. The loop repeats until the status is no longer 2 or the user exits.
     */
    private void repeatPost() {
        if (isExit) return;
        int MILLIS_IN_TOTAL = 10000;//10s
        int COUNT_DOWN_INTERVAL = 1000;
        countDownTimer = new CountDownTimer(MILLIS_IN_TOTAL, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                //剩余的毫秒数
            }

            @Override
            public void onFinish() {
                // Clearing the field marks the round as finished, so onRestart and the cancel
                // calls only act on a timer that is still pending.
                countDownTimer = null;
                AiTextToSpeechGenerationActivity.this.getSoundModelList();
            }
        };
        countDownTimer.start();
    }

    /**
     * Common failure and completion exit: it resets the saved sound state to -1, stops the tick
     * runnable and any pending poll, and closes the screen.
     */
    private void finshView() {
        SessionUtils.saveSoundState(-1, -1, SessionUtils.defaultCode);
        moveHandler();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        finish();
    }

    private void initView() {
        action_bar_ex = (TitleBar) findViewById(R.id.action_bar_ex);
        cancel_the_wait_btn = (RoundCornerButton) findViewById(R.id.cancel_the_wait_btn);
        current_tip_tv = (TextView) findViewById(R.id.current_tip_tv);
        gif_speech = (ImageView) findViewById(R.id.gif_speech);
        current_tip_tv.setText(getString(R.string.the_text_is));
        mHandler = new Handler();
        Random random = new Random();
        // Gives a value from 5 to 10; for example, nextInt returning 7 gives 7 % 6 + 5 = 6, and
        // returning 3 gives 3 + 5 = 8.
        numRandom = random.nextInt(max) % (max - min + 1) + min;
        Glide.with(this)
                .load(com.mivivel.voice.R.drawable.ai_text_to_speech)
                .apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .into(gif_speech);
    }

    private void initClick() {
        action_bar_ex.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                // The title bar's left button behaves the same as the back key.
                exitView();
            }
        });
        cancel_the_wait_btn.setOnClickListener(this::onClick);
    }

    public void showMessage(String msg) {

    }

    @Override
    public void handleMessage(Message message) {

    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v.getId() == R.id.cancel_the_wait_btn) {
            // Confirming the dialog clears the saved state, so the job cannot be resumed, and
            // posts event "5". Cancelling leaves the job running.
            CancelWaitDialog dialog = new CancelWaitDialog(this, new CancelWaitDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    SessionUtils.saveSoundState(-1, -1, SessionUtils.defaultCode);
                    EventBus.getDefault().post(new AiVoiceChangerEvent("5"));
                    finshView();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        }
    }

    /**
     * Sets numRandom to 1 and removes the pending tick runnable, so a cleared runnable can be
     * scheduled again by CountdownTime.
     */
    private void moveHandler() {
        numRandom = 1;
        if (mTimeTextRunnable != null) {
            mHandler.removeCallbacks(mTimeTextRunnable);
            mTimeTextRunnable = null;
        }
    }

    /**
     * Runs once a second, starting at once, until timerNumber passes numRandom, and then opens the
     * result. With numRandom 6 and timerNumber starting at 0, the seventh run (about 6 s in)
     * launches. The null guard keeps two runnables from being scheduled together. timerNumber is
     * never reset.
     */
    private void CountdownTime() {
        if (mTimeTextRunnable != null) {
            return;
        }
        mTimeTextRunnable = new Runnable() {
            @Override
            public void run() {
                timerNumber = timerNumber + 1;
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

    /**
     * User exit without cancelling the job: isExit is set first so that pending callbacks stop.
     * Unlike finshView, it saves the current voiceId, path and request instead of resetting the
     * state, it stores a null style, and it posts event "3".
     */
    private void exitView() {
        isExit = true;
        SessionUtils.saveSoundInfo(2, voiceId, curFilePath, postSoundDateBean, textToSpeechBean, SessionUtils.defaultCode,null, curInputTextToSpeech);
        EventBus.getDefault().post(new AiVoiceChangerEvent("3"));
        moveHandler();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so the default finish does not skip the session save in exitView.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回
            exitView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The saved state is reset even when the user has already left. The result screen opens only
     * if the user is still here and a list entry was loaded, and the screen closes in every
     * non-exit case.
     */
    private void launchAiVoiceChangerFinish() {
        SessionUtils.saveSoundState(-1, -1, SessionUtils.defaultCode);
        if (isExit) {
            return;
        }
        if (soundListBean != null) {
            AiTextToSpeechResultActivity.launchAiTextToSpeechResultActivity(this, soundListBean, textToSpeechBean, soundStyleBean, curFilePath);
        } else {
            ToastUtils.showMessage(getString(R.string.upload_fail));
        }
        finshView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared TtsSynthesizer singleton along with this screen's handler and timer.
        TtsSynthesizer.getInstance().release();
        moveHandler();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onStop cancels the timer, so an unfinished polling round is restarted here.
        // CountDownTimer.start() begins again from the full 10 s rather than from the time that
        // was left.
        if (countDownTimer != null && !isExit) {
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        moveHandler();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Starts the resume path, which rebuilds the job from saved session data.
     */
    public static void launchAiTextToSpeechGenerationActivity(Activity activity, boolean continueExecution) {
        Intent intent = new Intent(activity, AiTextToSpeechGenerationActivity.class);
        intent.putExtra(INTENT_EXTRA_CUR_CONTINUE_EXECUTION, continueExecution);
        activity.startActivity(intent);
    }

    /**
     * Starts a new job from the chosen language, voice style and text.
     */
    public static void launchAiTextToSpeechGenerationActivity(Activity activity, SoundLanBean textToSpeechBean, SoundStyleBean soundStyleBean, String curInputTextToSpeech) {
        Intent intent = new Intent(activity, AiTextToSpeechGenerationActivity.class);
        intent.putExtra(INTENT_EXTRA_CUR_SOUND_LAN_BEAN, textToSpeechBean);
        intent.putExtra(INTENT_EXTRA_CUR_INPUT_TEXT, curInputTextToSpeech);
        intent.putExtra(INTENT_EXTRA_CUR_SELECT_VOICE, soundStyleBean);
        activity.startActivity(intent);
    }
}
