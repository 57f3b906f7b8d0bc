/*
 * Drives a screen where the user picks a background card, records a voice joke and publishes it.
 * The record button's behaviour depends on currentState, which moves from IDLE to RECORDING
 * (startRecord), then to PREVIEW (stopRecord), and back to IDLE (resetPage). For VIP users,
 * startRecord also starts speech recognition. Its results build currentShowText, and the adapter
 * draws that text on every banner page. Publishing copies the recording path and transcript into
 * the selected JokeBean and saves it through SolneViaSpUtils. Recorder, player and timer are each
 * created on demand, set back to null when released, and also released in onDestroy.
 */
package com.mivivel.voice.business.joke.activity;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.dialog.PayEnterDialogActivity;
import com.mivivel.voice.business.dub.ToolsDubActivity;
import com.mivivel.voice.business.joke.JokeAnalytics;
import com.mivivel.voice.business.joke.bean.JokeBean;
import com.mivivel.voice.business.joke.util.JokeUtils;
import com.mivivel.voice.business.solnevia.utils.SolneViaSpUtils;
import com.mivivel.voice.business.solnevia.utils.SpeechRecognizerWrapper;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.myvideo.MyVideoActivity;
import com.mivivel.voice.utils.PermissionUtil;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;

import app.glide.GlideRequestOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

import rxpermissions.RxPermissions;

public class CreateJokeActivity extends BaseActivity {

    private TitleBar mTitleBar;
    private Banner vpBgImages;
    private ImageView ivRecordPlay, ivReset, ivConfirm, ivDub;
    private TextView tvRecordTip;
    private List<JokeBean> jokeList;

    /**
     * Selects what a tap on ivRecordPlay does and which controls are visible. Set to RECORDING
     * only after mediaRecorder.start() succeeds.
     */
    private State currentState = State.IDLE;
    private String defaultShowText;
    /**
     * Transcript shared by all banner pages. startRecognition and resetPage clear it, and
     * onRecognitionResult appends to it.
     */
    private String currentShowText = "";
    /**
     * Counts timer ticks of the current recording. It is compared with MIN_RECORD_DURATION when
     * recording stops.
     */
    private int currentSecond = 0;

    // 录音相关成员
    private MediaRecorder mediaRecorder;
    /**
     * Path of the latest recording. resetPage deletes the file but keeps the path, so
     * goToPublishPage also checks that the file exists.
     */
    private String recordFilePath;
    /**
     * Both limits are in seconds: the timer stops recording at 90, and stopRecord discards
     * recordings shorter than 5.
     */
    private static final int MAX_RECORD_DURATION = 90;
    private static final int MIN_RECORD_DURATION = 5;
    private CountDownTimer countDownTimer;
    private RxPermissions mRxPermissions;
    private MediaPlayer mediaPlayer;
    private RxErrorHandler mErrorHandler;

    // 语音识别
    private SpeechRecognizerWrapper recognizerWrapper;

    /**
     * 初始化View
     */
    private void initView() {
        mTitleBar = findViewById(R.id.action_bar_ex);
        vpBgImages = findViewById(R.id.vp_bg_images);
        ivRecordPlay = findViewById(R.id.iv_record_play);
        ivReset = findViewById(R.id.iv_reset);
        ivConfirm = findViewById(R.id.iv_confirm);
        ivDub = findViewById(R.id.iv_dub);
        tvRecordTip = findViewById(R.id.tv_record_tip);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Fallback card text shown while currentShowText is empty.
        defaultShowText = getString(R.string.joke_create_text_default);
        jokeList = new ArrayList<>();
        // Builds one JokeBean per background image, storing both the array index and the image
        // resource taken from JokeUtils.JOKE_BG_IMG_LIST.
        for (int i = 0; i < JokeUtils.JOKE_BG_IMG_LIST.length; i++) {
            JokeBean jokeBean = new JokeBean();
            jokeBean.setSoundJokesBgIndex(i);
            jokeBean.setSoundJokesBgId(JokeUtils.JOKE_BG_IMG_LIST[i]);
            jokeList.add(jokeBean);
        }
        // Must exist before any click, because both startRecordPermissionCheck and startRecord
        // read it.
        mRxPermissions = new RxPermissions(this);
        // 初始化错误处理
        mErrorHandler = RxErrorHandler.builder()
                .with(this)
                .responseErrorListener((context, t) -> {
                })
                .build();
    }

    /**
     * 初始化轮播图
     */
    private void initBgViewPager() {
        BgImageAdapter adapter = new BgImageAdapter(jokeList);
        // The gallery effect keeps neighbouring cards visible, and auto-loop is off so the card
        // changes only when the user swipes.
        vpBgImages.addBannerLifecycleObserver(this)
                .setAdapter(adapter)
                .isAutoLoop(false)
                .setBannerGalleryEffect(20, 28);
    }

    /**
     * 统一绑定事件
     */
    private void bindEvents() {
        mTitleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                finish();
            }

            @Override
            public void onRightClick(TitleBar titleBar) {
                startActivity(new Intent(CreateJokeActivity.this, MyVideoActivity.class));
            }
        });
        // A single button handles three actions: start recording when IDLE, stop when RECORDING,
        // and toggle playback when PREVIEW.
        ivRecordPlay.setOnClickListener(view -> {
            switch (currentState) {
                case IDLE:
                    // The analytics call runs even when the permission request is still pending or
                    // is later denied.
                    startRecordPermissionCheck();
                    JokeAnalytics.recordClick();
                    break;
                case RECORDING:
                    stopRecord();
                    break;
                case PREVIEW:
                    playOrPauseRecord();
                    break;
            }
        });
        ivDub.setOnClickListener(v -> {
            ToolsDubActivity.startActivity(this);
            JokeAnalytics.aiDubClick();
        });
        ivReset.setOnClickListener(v -> resetPage());
        ivConfirm.setOnClickListener(v -> goToPublishPage());
    }

    /**
     * 发布段子
     */
    private void goToPublishPage() {
        JokeAnalytics.publishClick();
        // Non-VIP users are sent to the pay dialog, whether or not a recording exists.
        if (!AccountManager.isVip()) {
            // 非VIP，跳转到订阅页
            PayEnterDialogActivity.startPayEnterDialogActivity(this);
        } else {
            if (recordFilePath != null && new File(recordFilePath).exists()) {
                // Subtracting one turns the banner's current item into an index into jokeList. The
                // bean in jokeList is filled in place and then stored.
                JokeBean bgBean = jokeList.get(vpBgImages.getCurrentItem() - 1);
                // The same millisecond value becomes both id and createTime. MyJokeActivity
                // matches likes by this id.
                long currentTime = System.currentTimeMillis();
                bgBean.setId(currentTime);
                bgBean.setCreateTime(currentTime);
                bgBean.setUserId(AccountManager.getId());
                bgBean.setUserName(AccountManager.getUserName());
                bgBean.setSoundContext(currentShowText);
                bgBean.setSoundUrl(recordFilePath);
                bgBean.setUserLike(1L);
                Random random = new Random();
                // nextInt(length) returns an index from 0 to length-1, so any tag in JOKE_TAG_LIST
                // may be chosen.
                bgBean.setTag(JokeUtils.JOKE_TAG_LIST[random.nextInt(JokeUtils.JOKE_TAG_LIST.length)]);
                SolneViaSpUtils.addMyJokeData(bgBean);
                SolneViaSpUtils.addMyJokeShowData(bgBean);
                JokeAnalytics.publishSuccess();

                // The extra tells MainActivity that this page just created a joke, and finish()
                // removes this page from the back stack.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("joke_is_handle_create", true);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this, R.string.joke_create_record_empty, Toast.LENGTH_SHORT).show();
                JokeAnalytics.publishFail();
            }
        }
    }

    /**
     * 检查录音权限，已授权则开始录音
     */
    private void startRecordPermissionCheck() {
        // When the permission is missing, recording starts only from the success callback. Denial,
        // including "never ask again", leaves the page IDLE without a message.
        if (!PermissionUtil.isGrantedRecord(mRxPermissions)) {
            PermissionUtil.requestPermission(new PermissionUtil.RequestPermission() {
                @Override
                public void onRequestPermissionSuccess() {
                    startRecord();
                }

                @Override
                public void onRequestPermissionFailure(List<String> permissions) {
                }

                @Override
                public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                }
            }, mRxPermissions, mErrorHandler, Manifest.permission.RECORD_AUDIO);
            return;
        }
        startRecord();
    }

    /**
     * 开始录音
     */
    private void startRecord() {
        // Checked again because this method is also reached from the asynchronous permission
        // callback.
        if (!PermissionUtil.isGrantedRecord(mRxPermissions)) {
            return;
        }
        // VIP用户才开启录音转文字服务
        if (AccountManager.isVip()) {
            // Recognition starts before the recorder. If the recorder then fails, the catch block
            // stops recognition again.
            startRecognition();
        }
        // 初始化录音相关
        File recordDir = new File(getFilesDir() + "/JokeRecord/");
        if (!recordDir.exists()) recordDir.mkdirs();
        // A millisecond timestamp gives each recording its own file name.
        recordFilePath = recordDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".mp3";
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(recordFilePath);
        // prepare() must come before start(). The state, timer and controls change only after both
        // calls succeed.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            currentState = State.RECORDING;
            currentSecond = 0;
            startTimer();
            ivRecordPlay.setImageResource(R.drawable.recording_pause_button_icon);
            ivDub.setVisibility(View.GONE);
            tvRecordTip.setVisibility(View.VISIBLE);
            ivReset.setVisibility(View.GONE);
            ivConfirm.setVisibility(View.GONE);
            Toast.makeText(this, R.string.joke_create_record_start, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // On failure the recorder is released and recognition stopped, while currentState
            // stays IDLE.
            mediaRecorder.release();
            mediaRecorder = null;
            stopRecognition();
            Toast.makeText(this, R.string.joke_create_record_start_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 开启语音识别
     */
    private void startRecognition() {
        // Guards keep repeated calls from restarting an active recognizer.
        if (recognizerWrapper.isRecognizing()) {
            return;
        }
        // Clears the previous transcript so the new recording's text starts empty.
        currentShowText = "";
        recognizerWrapper.startRecognition();
    }

    /**
     * 关闭语音识别
     */
    private void stopRecognition() {
        if (!recognizerWrapper.isRecognizing()) {
            return;
        }
        recognizerWrapper.stopRecognition();
    }

    /**
     * 结束录音
     */
    private void stopRecord() {
        // Recognition stops before the recorder, so no further text is taken in for this
        // recording.
        stopRecognition();
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
                // State becomes PREVIEW first. The short-recording branch then sets it back to
                // IDLE through resetPage.
                currentState = State.PREVIEW;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                // Example: stopping after 3 ticks gives currentSecond 3, which is below 5, so the
                // file is deleted, the page is reset and the error toast is shown.
                if (currentSecond < MIN_RECORD_DURATION) {
                    File file = new File(recordFilePath);
                    if (file.exists()) file.delete();
                    resetPage();
                    Toast.makeText(this, getString(R.string.joke_record_error_short), Toast.LENGTH_LONG).show();
                } else {
                    ivRecordPlay.setImageResource(R.drawable.joke_play_button_to_play);
                    ivReset.setVisibility(View.VISIBLE);
                    ivConfirm.setVisibility(View.VISIBLE);
                    Toast.makeText(this, R.string.joke_create_record_completed, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                resetPage();
            }
        }
    }

    /**
     * 播放/暂停录音
     */
    private void playOrPauseRecord() {
        // The player is created lazily on the first tap in PREVIEW. Later taps only pause or
        // resume it.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(recordFilePath);
                mediaPlayer.prepare();
                mediaPlayer.start();
                ivRecordPlay.setImageResource(R.drawable.joke_play_button_to_pause);
                // Releasing on completion sets the field to null, so the next tap builds a new
                // player and plays from the start.
                mediaPlayer.setOnCompletionListener(mp -> {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    ivRecordPlay.setImageResource(R.drawable.joke_play_button_to_play);
                });
            } catch (IOException e) {
                mediaPlayer.release();
                mediaPlayer = null;
                Toast.makeText(this, R.string.joke_create_record_play_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                ivRecordPlay.setImageResource(R.drawable.joke_play_button_to_play);
            } else {
                mediaPlayer.start();
                ivRecordPlay.setImageResource(R.drawable.joke_play_button_to_pause);
            }
        }
    }

    /**
     * 重置页面
     */
    private void resetPage() {
        // 释放播放器
        if (mediaPlayer != null) {
            // The player must be released before the file it reads is deleted.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // 删除录音文件
        if (recordFilePath != null) {
            File file = new File(recordFilePath);
            if (file.exists()) file.delete();
        }
        currentState = State.IDLE;
        ivRecordPlay.setImageResource(R.drawable.joke_start_record_enter_icon);
        ivDub.setVisibility(View.VISIBLE);
        tvRecordTip.setVisibility(View.GONE);
        ivReset.setVisibility(View.GONE);
        ivConfirm.setVisibility(View.GONE);
        currentShowText = "";
        // Every page reads the shared currentShowText, so the visible card and both gallery
        // neighbours are rebound to show the cleared text.
        int pos = vpBgImages.getCurrentItem();
        vpBgImages.getAdapter().notifyItemRangeChanged(pos - 1, 3); // 刷新当前页及相邻页
    }

    /**
     * 开始录音计时器
     */
    private void startTimer() {
        // 90 * 1000 = 90000 ms total with a 1000 ms interval, so about one tick per second until
        // onFinish.
        countDownTimer = new CountDownTimer(MAX_RECORD_DURATION * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                currentSecond++;
            }

            @Override
            public void onFinish() {
                // Reaching the limit goes through the same stopRecord path as a manual stop,
                // including the minimum-length check.
                stopRecord(); // 到最大时长自动停止
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateStatusBarWithLightMode();
        setContentView(R.layout.activity_create_joke);

        // Order matters: views come first, jokeList is filled before the adapter reads it, and the
        // recognizer exists before a click can call startRecognition.
        initView();
        initData();
        initBgViewPager();
        bindEvents();
        initSpeechRecognizer();
    }

    /**
     * 初始化语音识别
     */
    private void initSpeechRecognizer() {
        // Only onRecognitionResult acts. Start, stop and error events are ignored.
        recognizerWrapper = new SpeechRecognizerWrapper(this, new SpeechRecognizerWrapper.RecognitionListener() {
            @Override
            public void onRecognitionStarted() {
            }

            @Override
            public void onRecognitionStopped() {
            }

            @Override
            public void onRecognitionResult(String text) {
                // 这里更新轮播图文字
                if (currentState != State.IDLE && !TextUtils.isEmpty(text)) {
                    // Results arriving after the page returned to IDLE are dropped. Otherwise each
                    // text is appended and nearby cards are rebound to show it.
                    currentShowText += text;
                    int pos = vpBgImages.getCurrentItem();
                    vpBgImages.getAdapter().notifyItemRangeChanged(pos - 1, 3);
                }
            }

            @Override
            public void onRecognitionError(String error) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases whatever is still held if the page closes mid-recording or mid-playback.
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 轮播图适配器
     */
    public class BgImageAdapter extends BannerAdapter<JokeBean, BgImageAdapter.BgViewHolder> {
        /**
         * Inner class, so binding can read the activity's currentShowText and defaultShowText.
         */
        public BgImageAdapter(List<JokeBean> data) {
            super(data);
        }

        public class BgViewHolder extends RecyclerView.ViewHolder {
            ImageView ivBg;
            TextView tvText;

            public BgViewHolder(View itemView) {
                super(itemView);
                ivBg = itemView.findViewById(R.id.iv_bg);
                tvText = itemView.findViewById(R.id.tv_joke_text);
            }
        }

        @Override
        public BgViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_bg_image, parent, false);
            return new BgViewHolder(view);
        }

        @Override
        public void onBindView(BgViewHolder holder, JokeBean data, int position, int size) {
            // Every card shows the same text: the live transcript if any, otherwise the default
            // prompt.
            if (!TextUtils.isEmpty(currentShowText)) {
                holder.tvText.setText(currentShowText);
            } else {
                holder.tvText.setText(defaultShowText);
            }
            // Loads the card's background resource with 30-pixel rounded corners.
            Glide.with(CreateJokeActivity.this)
                    .load(data.getSoundJokesBgId())
                    .apply(GlideRequestOptions.bitmapTransform(new RoundedCorners(30)))
                    .into(holder.ivBg);
        }
    }

    /**
     * 页面状态枚举
     */
    public enum State {IDLE, RECORDING, PREVIEW}
}
