/*
 * Simulates an incoming phone call and lets the user drag one of two buttons upward to reject or
 * accept it. onCreate reads the Intent, either the "contact_guide" flag for a built-in sample
 * contact or a SimContactBean under "contact_data". By the contact's remind type it starts a
 * looping ringtone, a looping vibration or both, then sets up slide thresholds, touch listeners
 * and looping hint animations. When a drag goes past the trigger distance, the ringtone is
 * released and the screen moves on: reject goes to the contact list (or MainActivity in guide
 * mode), and accept goes to ConnectedSimCallActivity with the caller name and audio path.
 * onDestroy cancels the animations, releases the player and stops vibration.
 */
package com.mivivel.voice.business.simcall.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.simcall.bean.CallContentBean;
import com.mivivel.voice.business.simcall.bean.SimContactBean;
import com.mivivel.voice.business.simcall.util.CallContentManager;
import com.mivivel.voice.business.simcall.util.SimCallUtil;

import java.util.Locale;

public class IncomingSimCallActivity extends BaseActivity {

    // 状态管理核心变量
    private LinearLayout llReject;
    private LinearLayout llAccept;
    private TextView tvCallerName;

    /**
     * Upward drag limit in pixels, set in initSlideConfig; at density 2.0 it is 160 px and the
     * trigger distance is 100 px.
     */
    private int mMaxSlideDistance;
    private final static int TRIGGER_DISTANCE_DP = 50;
    private final static int MAX_SLIDE_DISTANCE_DP = 80;

    private int mTriggerDistance;
    /**
     * Raw screen Y of the last ACTION_DOWN, shared by both buttons' listeners; each new touch-down
     * on either button overwrites it.
     */
    private float mDownRawY = 0f;

    //界面引导动画
    private AnimatorSet mRejectArrowAnimSet;
    private AnimatorSet mAcceptArrowAnimSet;
    private ObjectAnimator mRejectBtnAnim;
    private ObjectAnimator mAcceptBtnAnim;

    // 标记是否是假来电（引导）
    private boolean isSimCallGuide = false;

    //多媒体提醒相关变量
    private SimContactBean mContact;
    private MediaPlayer mMediaPlayer;
    private Vibrator mVibrator;
    // 震动波形（震动500ms，停1000ms，循环）
    private final long[] VIBRATE_PATTERN = {0, 500, 1000};

    // dp转px工具方法
    private int dp2px(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        // Adds 0.5 so the cast rounds to nearest rather than truncating: 14 dp at density 2.75 is
        // 38.5, plus 0.5 gives 39 px.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .transparentStatusBar()
                .init();
        setContentView(R.layout.activity_sim_call_incoming);

        // The order matters: initSlideConfig must run before any touch because handleSlideEvent
        // divides by mMaxSlideDistance, and initGuideAnimation must run before
        // startGuideAnimation, whose null checks would otherwise start nothing.
        initView();
        initSlideConfig();
        setSlideListener();
        initGuideAnimation();
        startGuideAnimation();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        llReject = findViewById(R.id.ll_reject);
        llAccept = findViewById(R.id.ll_accept);
        tvCallerName = findViewById(R.id.tv_caller_name);

        // 1. 获取所有需要的参数
        isSimCallGuide = getIntent().getBooleanExtra("contact_guide", false);

        // 2. 初始化联系人
        if (isSimCallGuide) {
            // 创建引导样例数据
            mContact = new SimContactBean();
            mContact.setName(getString(R.string.sim_call_incoming_name_default));
            mContact.setRemindType(0); // 引导页铃声加震动
            // 引导铃声资源，这是硬编码
            mContact.setRingtoneUri(Uri.parse(
                    "android.resource://" + getPackageName() + "/" + R.raw.sim_guide_ringtone));
        } else {
            // 从启动Intent获取真实数据
            mContact = (SimContactBean) getIntent().getSerializableExtra("contact_data");
        }

        // 3. 设置联系人姓名
        if (mContact != null) {
            // The name is set and an alert started only when a contact exists; without a
            // "contact_data" extra the layout's default text stays and the screen is silent.
            tvCallerName.setText(SimCallUtil.getContactShowName(this, mContact));
            // 4. 启动提醒
            switch (mContact.getRemindType()) {
                case 0:
                    initAndPlayRingtone();
                    startVibrate();
                    break;
                case 1:
                    initAndPlayRingtone();
                    break;
                case 2:
                    startVibrate();
                    break;
            }
        }
        // 短信回复按钮，点击无操作
        findViewById(R.id.tv_sms_reply).setOnClickListener(v -> {
        });
        // 屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 启动假来电页（无联系人信息的引导样例）
     */
    public static void launchGuide(Activity activity) {
        Intent intent = new Intent(activity, IncomingSimCallActivity.class);
        intent.putExtra("contact_guide", true);
        // With CLEAR_TOP, if this screen already sits in the task, the activities above it are
        // cleared rather than stacking a second copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); // 前台响应
        activity.startActivity(intent);
    }

    /**
     * 初始化动画（带起始延迟）
     */
    private void initGuideAnimation() {
        // 1. 取消按钮：单箭头动画
        ValueAnimator rejectArrowUp = ObjectAnimator.ofFloat(findViewById(R.id.iv_arrow_reject), "translationY",
                0, -dp2px(14));
        ValueAnimator rejectArrowAlpha = ObjectAnimator.ofFloat(findViewById(R.id.iv_arrow_reject), "alpha",
                1f, 0.2f);
        rejectArrowUp.setRepeatCount(ValueAnimator.INFINITE);
        rejectArrowUp.setRepeatMode(ValueAnimator.REVERSE);
        rejectArrowAlpha.setRepeatCount(ValueAnimator.INFINITE);
        rejectArrowAlpha.setRepeatMode(ValueAnimator.REVERSE);

        mRejectArrowAnimSet = new AnimatorSet();
        mRejectArrowAnimSet.playTogether(rejectArrowUp, rejectArrowAlpha);
        // The set's duration overrides both children's durations, so each leg lasts 800 ms, and
        // with REVERSE repeats one full up-and-back cycle takes 1600 ms.
        mRejectArrowAnimSet.setDuration(800);
        mRejectArrowAnimSet.setInterpolator(new AccelerateDecelerateInterpolator());

        // 2. 取消按钮：同步微动动画
        mRejectBtnAnim = ObjectAnimator.ofFloat(findViewById(R.id.ll_reject), "translationY",
                0, -dp2px(5));
        mRejectBtnAnim.setRepeatCount(ValueAnimator.INFINITE);
        mRejectBtnAnim.setRepeatMode(ValueAnimator.REVERSE);
        mRejectBtnAnim.setDuration(800);
        mRejectBtnAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        // 3. 接听按钮：单箭头动画
        ValueAnimator acceptArrowUp = ObjectAnimator.ofFloat(findViewById(R.id.iv_arrow_accept), "translationY",
                0, -dp2px(14));
        ValueAnimator acceptArrowAlpha = ObjectAnimator.ofFloat(findViewById(R.id.iv_arrow_accept), "alpha",
                1f, 0.2f);
        acceptArrowUp.setRepeatCount(ValueAnimator.INFINITE);
        acceptArrowUp.setRepeatMode(ValueAnimator.REVERSE);
        acceptArrowAlpha.setRepeatCount(ValueAnimator.INFINITE);
        acceptArrowAlpha.setRepeatMode(ValueAnimator.REVERSE);

        mAcceptArrowAnimSet = new AnimatorSet();
        mAcceptArrowAnimSet.playTogether(acceptArrowUp, acceptArrowAlpha);
        mAcceptArrowAnimSet.setDuration(800);
        // The 300 ms start delay, also set on the accept button below, starts the accept side
        // after the reject side, so the two buttons don't pulse in lockstep.
        mAcceptArrowAnimSet.setStartDelay(300);
        mAcceptArrowAnimSet.setInterpolator(new AccelerateDecelerateInterpolator());

        // 4. 接听按钮：同步微动动画
        mAcceptBtnAnim = ObjectAnimator.ofFloat(findViewById(R.id.ll_accept), "translationY",
                0, -dp2px(5));
        mAcceptBtnAnim.setRepeatCount(ValueAnimator.INFINITE);
        mAcceptBtnAnim.setRepeatMode(ValueAnimator.REVERSE);
        mAcceptBtnAnim.setDuration(800);
        mAcceptBtnAnim.setStartDelay(300);
        mAcceptBtnAnim.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    // 初始化滑动距离参数
    private void initSlideConfig() {
        float density = getResources().getDisplayMetrics().density;
        mMaxSlideDistance = (int) (MAX_SLIDE_DISTANCE_DP * density + 0.5f);
        mTriggerDistance = (int) (TRIGGER_DISTANCE_DP * density + 0.5f);
    }

    // 绑定滑动监听
    private void setSlideListener() {
        // Returning true consumes the gesture from ACTION_DOWN on, which is what makes the later
        // MOVE, UP and CANCEL events reach this listener.
        llReject.setOnTouchListener((v, event) -> {
            handleSlideEvent(v, event, true);
            return true;
        });

        llAccept.setOnTouchListener((v, event) -> {
            handleSlideEvent(v, event, false);
            return true;
        });
    }

    // 滑动事件处理
    private void handleSlideEvent(View button, MotionEvent event, boolean isReject) {
        // getAction() is compared without masking, so other actions, such as secondary-pointer
        // events, match no case and are ignored.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownRawY = event.getRawY();
                stopGuideAnimation();
                break;

            case MotionEvent.ACTION_MOVE:
                float yOffset = event.getRawY() - mDownRawY;
                float targetTransY;
                // Downward drags pin the button at rest, and upward drags stop at the limit. With
                // a 160 px limit, a finger moved up 60 px gives -60 and arrow alpha 1 - 60/160 =
                // 0.625; moved up 200 px it gives -160 and alpha 0.
                if (yOffset > 0) {
                    targetTransY = 0;
                } else {
                    float upDistance = Math.abs(yOffset);
                    targetTransY = upDistance > mMaxSlideDistance ? -mMaxSlideDistance : yOffset;
                }

                button.setTranslationY(targetTransY);
                float factor = Math.abs(targetTransY) / mMaxSlideDistance;
                float alphaVal = 1 - factor;
                View arrowView = isReject ? findViewById(R.id.iv_arrow_reject) : findViewById(R.id.iv_arrow_accept);
                arrowView.setAlpha(alphaVal);
                break;

            // The decision uses the button's clamped translation, not the finger, so a 300 px drag
            // still measures as 160 px, which passes a 100 px trigger. CANCEL is handled like a
            // release, so an interrupted drag that went far enough still triggers.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float finalUpDistance = Math.abs(button.getTranslationY());
                if (finalUpDistance >= mTriggerDistance) {
                    if (isReject) {
                        handleReject();
                    } else {
                        handleAccept();
                    }
                } else {
                    button.animate()
                            .translationY(0f)
                            .setDuration(200)
                            .start();

                    View resetArrow = isReject ? findViewById(R.id.iv_arrow_reject) : findViewById(R.id.iv_arrow_accept);
                    resetArrow.animate()
                            .alpha(1f)
                            .setDuration(200)
                            .start();

                    // Restarts the hint animations once the 200 ms snap-back has ended;
                    // startGuideAnimation skips any animator that is already running.
                    button.postDelayed(this::startGuideAnimation, 200);
                }
                break;
        }
    }

    /**
     * 多媒体提醒初始化：播放联系人设置的铃声
     */
    private void initAndPlayRingtone() {
        try {
            // With no contact, the method returns before any MediaPlayer is created, so
            // stopAndReleaseRingtone later has nothing to release.
            if (mContact == null) return;

            // 获取联系人设置的铃声
            Uri audioUri = null;
            String ringtonePath = mContact.getRingtoneUriStr();
            if (!TextUtils.isEmpty(ringtonePath)) {
                audioUri = Uri.parse(ringtonePath);
            }

            // 初始化MediaPlayer
            mMediaPlayer = new MediaPlayer();
            setRingtoneAudioStream();
            mMediaPlayer.setLooping(true); // 循环播放，直到用户操作

            // 设置音频源
            boolean hasAudioSource = false;
            // hasAudioSource records whether a contact URI was given; the error listener below
            // falls back only in that case.
            if (audioUri != null) {
                mMediaPlayer.setDataSource(this, audioUri);
                hasAudioSource = true;
            }
            final boolean finalHasAudioSource = hasAudioSource;

            // 异步准备，准备完成后播放
            mMediaPlayer.prepareAsync();
            // Playback starts only from the prepared callback, since prepareAsync returns before
            // the player is ready.
            mMediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                // 铃声播放失败，播放默认铃声
                if (finalHasAudioSource) {
                    resetAndPlayDefaultRingtone();
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                return true;
            });

        } catch (Exception e) {
            e.printStackTrace();
            // 异常兜底：播放默认铃声
            resetAndPlayDefaultRingtone();
        }
    }

    /**
     * 兜底播放默认铃声（当前为空实现）
     */
    private void resetAndPlayDefaultRingtone() {
    }

    /**
     * 设置铃声为USAGE_NOTIFICATION_RINGTONE音频流
     */
    private void setRingtoneAudioStream() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE) // 设置为USAGE_NOTIFICATION_RINGTONE
                // 音频类型：音乐
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        mMediaPlayer.setAudioAttributes(audioAttributes);
    }

    /**
     * 启动来电震动
     */
    private void startVibrate() {
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrator != null && mVibrator.hasVibrator()) {
            // Repeat index 0 restarts the waveform from its first element each time, so it
            // vibrates until stopVibrate calls cancel().
            VibrationEffect vibrationEffect = VibrationEffect.createWaveform(VIBRATE_PATTERN, 0);
            mVibrator.vibrate(vibrationEffect);
        }
    }

    /**
     * 停止并释放铃声资源
     */
    private void stopAndReleaseRingtone() {
        if (mMediaPlayer != null) {
            try {
                // After release the field is set to null, so a second call, as from handleReject
                // followed by onDestroy, does nothing.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止震动
     */
    private void stopVibrate() {
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    // 处理取消
    private void handleReject() {
        // Only the ringtone stops here; vibration runs until finish() leads to onDestroy and
        // stopVibrate.
        stopAndReleaseRingtone();
        Intent i;
       if(!isSimCallGuide){
           i = new Intent(this, ContactListSimCallActivity.class);
       }else {
           i = new Intent(this, MainActivity.class);
       }
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task and
        // removes the screens above it, instead of creating a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    /**
     * 处理接听：传递通话信息给 ConnectedSimCallActivity
     */
    private void handleAccept() {
        stopAndReleaseRingtone();
        // 跳转接听页
        Intent call = new Intent(this, ConnectedSimCallActivity.class);
        // The audio_path extra may be an empty string when a non-default contact has no stored
        // call content; see getAudioPath.
        call.putExtra("contact_guide", isSimCallGuide);
        call.putExtra("contact_default", mContact.isDefaultContact());
        if (isSimCallGuide) {
            // 引导场景：使用默认名称
            String guideName = getString(R.string.sim_call_incoming_name_default);
            call.putExtra("caller_name", guideName);
        } else {
            // 使用联系人的显示名称
            call.putExtra("caller_name", SimCallUtil.getContactShowName(this, mContact));
        }
        call.putExtra("audio_path",getAudioPath());
        startActivity(call);
        finish();
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {}

    // 启动动画的方法
    private void startGuideAnimation() {
        // Each animator is started only when it isn't already running, so repeat calls don't
        // restart any of them mid-cycle.
        if (mRejectArrowAnimSet != null && !mRejectArrowAnimSet.isRunning()) {
            mRejectArrowAnimSet.start();
        }
        if (mRejectBtnAnim != null && !mRejectBtnAnim.isRunning()) {
            mRejectBtnAnim.start();
        }
        if (mAcceptArrowAnimSet != null && !mAcceptArrowAnimSet.isRunning()) {
            mAcceptArrowAnimSet.start();
        }
        if (mAcceptBtnAnim != null && !mAcceptBtnAnim.isRunning()) {
            mAcceptBtnAnim.start();
        }
    }

    // 停止动画并复位控件
    private void stopGuideAnimation() {
        // Cancelling leaves views at their current animated values, so translation and alpha are
        // reset here and a new drag starts from the button's rest position.
        View rejectArrow = findViewById(R.id.iv_arrow_reject);
        View acceptArrow = findViewById(R.id.iv_arrow_accept);
        View rejectBtn = findViewById(R.id.ll_reject);
        View acceptBtn = findViewById(R.id.ll_accept);

        // 停止动画
        if (mRejectArrowAnimSet != null && mRejectArrowAnimSet.isRunning()) {
            mRejectArrowAnimSet.cancel();
        }
        if (mRejectBtnAnim != null && mRejectBtnAnim.isRunning()) {
            mRejectBtnAnim.cancel();
        }
        if (mAcceptArrowAnimSet != null && mAcceptArrowAnimSet.isStarted()) {
            mAcceptArrowAnimSet.cancel();
        }
        if (mAcceptBtnAnim != null && mAcceptBtnAnim.isStarted()) {
            mAcceptBtnAnim.cancel();
        }
        rejectArrow.setTranslationY(0f);
        rejectArrow.setAlpha(1f);
        acceptArrow.setTranslationY(0f);
        acceptArrow.setAlpha(1f);
        rejectBtn.setTranslationY(0f);
        acceptBtn.setTranslationY(0f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止动画并释放资源
        stopGuideAnimation();

        // Nulling the two sets makes any later startGuideAnimation call skip them.
        mRejectArrowAnimSet = null;
        mAcceptArrowAnimSet = null;

        stopAndReleaseRingtone();
        stopVibrate();
    }

    /**
     * 获取通话内容音频的路径
     * @return 音频路径，找不到时为空字符串
     */
    private String getAudioPath() {
        // 引导样例：按系统语言选择内置音频
        if (isSimCallGuide) {
            // Guide mode chooses built-in call audio by language code: "zh" and "ar" have their
            // own clips, and every other language gets the generic one.
            String language = Locale.getDefault().getLanguage();
            if (language.equals("zh")) {
                return Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sim_guide_call_zh).toString();
            } else if (language.equals("ar")) {
                return Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sim_guide_call_ar).toString();
            } else {
                return Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sim_guide_call_other).toString();
            }
        }

        // Default contacts take their content by contact ID, and others by bound call-content ID;
        // when that lookup finds no bean the result is "".
        if (mContact.isDefaultContact()){//是默认联系人，按联系人ID取默认内容
            String audioPath = CallContentManager.getInstance().getDefaultContent(mContact.getContactId());
            return audioPath;
        }else{
            CallContentBean bean = CallContentManager.getInstance()
                    .getCallContentById(mContact.getBindCallContentId());
            if (bean == null) {
                return "";
            } else {
                String audioPath = bean.getAudioPath();
                return audioPath;
            }
        }
    }

}
