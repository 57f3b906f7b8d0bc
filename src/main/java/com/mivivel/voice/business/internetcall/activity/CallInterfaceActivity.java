/*
 * Runs a timer-driven outgoing-call screen. onCreate reads the number, balance and voice bean from
 * the intent, binds the views, and checks the two audio permissions. Once granted, it either shows
 * a balance dialog or enters CALLING. CALLING loops one of three random waiting tones, then after
 * 2 to 5 seconds moves to CALL_ENDED. CALL_ENDED plays a language-chosen failure tone and closes
 * the screen 2 seconds after the tone ends. currentStatus, the two Handler runnables, the two
 * MediaPlayers and the shared AudioManager mode tie these steps together, and onDestroy undoes all
 * of them.
 */
package com.mivivel.voice.business.internetcall.activity;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.dialog.InsufficientBalanceDialog;
import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;

import com.bumptech.glide.request.RequestOptions;

import java.util.Locale;
import java.util.Random;

/**
 * 通话界面
 * 
 * 功能：
 * 1. 显示通话对象信息
 * 2. 显示通话余额
 * 3. 提供麦克风和扬声器控制
 * 4. 显示所选语音特效的头像
 * 5. 自动检查余额，余额不足时弹出提示
 */
public class CallInterfaceActivity extends BaseActivity {
    
    // 启动透传参数相关的常量
    private static final String EXTRA_PHONE_NUMBER = "phone_number";
    /**
     * These keys are written by launch and read back by parseIntentData, so the two must use the
     * same constants.
     */
    private static final String EXTRA_BALANCE_MINUTES = "balance_minutes";
    private static final String EXTRA_SELECTED_VOICE_EFFECT = "selected_voice_effect";
    
    // 权限请求码
    private static final int PERMISSION_AUDIO_CODE = 1001;
    
    // 拨号状态枚举
    public enum CallStatus {
        /**
         * currentStatus stays null until enterCallingStatus runs. While the permission request or
         * the balance dialog is showing, the end-call button and back therefore take their
         * non-CALLING branches.
         */
        CALLING,      // 拨号中
        CALL_ENDED    // 通话结束
    }
    
    // 通话结束原因枚举
    public enum CallEndReason {
        /**
         * AUTO_BUSY plays the failure tone before closing, while USER_HANGUP finishes the activity
         * at once.
         */
        AUTO_BUSY,    // 自动忙音结束
        USER_HANGUP   // 用户手动挂断
    }
    
    // UI组件
    private TextView tvPhoneNumber;
    private TextView tvCallStatus;
    private TextView tvBalance;
    private View llMute;
    private View llSpeaker;
    private View llEndCall;
    private ImageView ivMute;
    private ImageView ivSpeaker;
    private ImageView ivVoiceAvatar;

    // 数据
    private String originalPhoneNumber; // 原始电话号码
    /**
     * Defaults to 0 when the extra is missing, which sends checkBalanceAndStart to the
     * insufficient-balance dialog.
     */
    private int balanceMinutes;
    private CelebrityAndCloneBean selectedVoiceEffect;
    
    // 状态管理
    private CallStatus currentStatus;
    /**
     * These two flags mirror the selected state of the mute and speaker icons and are pushed to
     * the AudioManager on every toggle.
     */
    private boolean isMute = false;
    private boolean isSpeakerOn = false;
    /**
     * Created in onCreate, so posted runnables run on the main thread. onDestroy removes every
     * pending callback.
     */
    private Handler mainHandler;
    /**
     * Both runnables are kept in fields so that a hang-up can remove a pending busy transition,
     * and the end-call button can cancel the pending finish.
     */
    private Runnable autoBusyRunnable;
    private Runnable autoFinishRunnable;
    
    // 音频管理
    private MediaPlayer mediaPlayer;
    private MediaPlayer waitingMediaPlayer;
    private AudioManager audioManager;
    
    /**
     * 启动通话界面的便捷方法
     */
    public static void launch(Activity context, String phoneNumber, int balanceMinutes, CelebrityAndCloneBean selectedVoiceEffect) {
        // parseIntentData reads the bean back with getSerializableExtra under the same key.
        Intent intent = new Intent(context, CallInterfaceActivity.class);
        intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
        intent.putExtra(EXTRA_BALANCE_MINUTES, balanceMinutes);
        intent.putExtra(EXTRA_SELECTED_VOICE_EFFECT, selectedVoiceEffect);
        context.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_interface);
        
        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // here in onCreate.
        mainHandler = new Handler();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        
        // Parsing must come first because initViews dereferences selectedVoiceEffect and
        // originalPhoneNumber. The return stops the rest of onCreate after finish.
        if (!parseIntentData()) {
            finish();
            return;
        }
        
        initViews();
        
        // 检查录音权限并开始初始化流程
        if (!checkAudioPermissions()) {
            requestAudioPermissions();
        } else {
            checkBalanceAndStart();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing both players and clearing the handler keeps a pending busy or finish runnable
        // from touching released players or views. The audio reset then undoes the
        // MODE_IN_COMMUNICATION, mute and speaker changes made by this screen.
        releaseMediaPlayer();
        stopWaitingAudio();

        // 清理定时器
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        
        // 恢复音频设置
        if (audioManager != null) {
            audioManager.setMicrophoneMute(false);
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }
    
    
    /**
     * 解析启动透传参数
     */
    private boolean parseIntentData() {
        originalPhoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
        // A missing balance reads as 0.
        balanceMinutes = getIntent().getIntExtra(EXTRA_BALANCE_MINUTES, 0);
        selectedVoiceEffect = (CelebrityAndCloneBean) getIntent().getSerializableExtra(EXTRA_SELECTED_VOICE_EFFECT);
        
        // The number is checked before the voice bean, so only the first failing check shows its
        // toast.
        if (TextUtils.isEmpty(originalPhoneNumber)) {
            Toast.makeText(this, getString(R.string.call_invalid_phone_number), Toast.LENGTH_SHORT).show();
            return false;
        }
        
        if (selectedVoiceEffect == null) {
            Toast.makeText(this, getString(R.string.call_no_voice_effect_selected), Toast.LENGTH_SHORT).show();
            return false;
        }
        
        return true;
    }
    
    /**
     * 初始化视图
     */
    private void initViews() {
        tvPhoneNumber = findViewById(R.id.tv_phone_number);
        tvCallStatus = findViewById(R.id.tv_call_status);
        tvBalance = findViewById(R.id.tv_balance);
        llMute = findViewById(R.id.ll_mute);
        llSpeaker = findViewById(R.id.ll_speaker);
        llEndCall = findViewById(R.id.ll_end_call);
        ivMute = findViewById(R.id.iv_mute);
        ivSpeaker = findViewById(R.id.iv_speaker);
        ivVoiceAvatar = findViewById(R.id.iv_voice_avatar);
        
        // 显示原始号码
        tvPhoneNumber.setText(originalPhoneNumber);

        // Loads the bean's image URL into the avatar with 200-pixel rounded corners.
        Glide.with(this).load(selectedVoiceEffect.getImgUrl())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(200)))
                .into(ivVoiceAvatar);

        // Locale.UK keeps the minutes in Western digits whatever the device language, so a balance
        // of 12 shows as 12.
        tvBalance.setText(String.format(Locale.UK, StringUtils.getString(R.string.call_balance_minutes), balanceMinutes));
        
        // 设置按钮初始状态（非选中）
        isMute = false;
        isSpeakerOn = false;
        ivMute.setSelected(false);
        ivSpeaker.setSelected(false);
        
        // 设置点击监听器
        llMute.setOnClickListener(v -> {
            isMute = !isMute;
            ivMute.setSelected(isMute);
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setMicrophoneMute(isMute);
            }
        });
        
        llSpeaker.setOnClickListener(v -> {
            isSpeakerOn = !isSpeakerOn;
            ivSpeaker.setSelected(isSpeakerOn);
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(isSpeakerOn);
            }
        });
        
        // The end-call button's effect depends on currentStatus, through handleEndCallClick.
        llEndCall.setOnClickListener(v -> handleEndCallClick());
    }
    
    /**
     * 检查录音相关权限
     */
    private boolean checkAudioPermissions() {
        // Both permissions must be granted. If either is missing, requestAudioPermissions asks for
        // both.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
               ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED;
    }
    
    /**
     * 请求录音权限
     */
    private void requestAudioPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
        }, PERMISSION_AUDIO_CODE);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // Results for other request codes are left to super.
        if (requestCode == PERMISSION_AUDIO_CODE) {
            boolean allGranted = true;
            // An empty grantResults array leaves allGranted true, so the call flow starts.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            
            if (allGranted) {
                checkBalanceAndStart();
            } else {
                Toast.makeText(this, getString(R.string.call_microphone_permission_denied), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
    
    /**
     * 检查余额并开始通话
     */
    private void checkBalanceAndStart() {
        // A balance of 0 or below, including the default of 0 for a missing extra, opens the
        // dialog instead of dialing.
        if (balanceMinutes > 0) {
            // 余额充足，进入拨号中状态
            enterCallingStatus();
        } else {
            // 余额不足，弹出提示
            showInsufficientBalanceDialog();
        }
    }
    
    /**
     * 进入拨号中状态
     */
    private void enterCallingStatus() {
        // Setting CALLING first means a back press or end-call tap during the ring is handled as
        // USER_HANGUP.
        currentStatus = CallStatus.CALLING;
        tvCallStatus.setText(R.string.call_status_calling);
        // balanceMinutes is never changed in this class, so this shows the same value as
        // initViews.
        tvBalance.setText(String.format(Locale.UK, StringUtils.getString(R.string.call_balance_minutes), balanceMinutes));
        tvPhoneNumber.setText(originalPhoneNumber);
        
        // 启用按钮
        llMute.setEnabled(true);
        llSpeaker.setEnabled(true);
        
        // 重置按钮状态（确保非选中状态）
        isMute = false;
        isSpeakerOn = false;
        ivMute.setSelected(false);
        ivSpeaker.setSelected(false);
        
        // 重置音频设置
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setMicrophoneMute(false);
            audioManager.setSpeakerphoneOn(false);
        }
        
        // 播放等待音
        playRandomWaitingAudio();
        
        // 启动忙音计时器
        startAutoBusyCountdown();
    }
    
    /**
     * 处理结束通话按钮点击
     */
    private void handleEndCallClick() {
        // 根据当前状态进行不同操作
        if (currentStatus == CallStatus.CALLING) {
            // 拨号中状态：进入通话结束状态
            enterCallEndedStatus(CallEndReason.USER_HANGUP);
        } else {
            // 其他状态：取消自动退出倒计时并直接关闭页面
            if (autoFinishRunnable != null) {
                mainHandler.removeCallbacks(autoFinishRunnable);
            }
            finish();
        }
    }
    
    /**
     * 显示余额不足弹窗
     */
    private void showInsufficientBalanceDialog() {
        // Both dialog choices close this screen. Recharge starts CallRechargeActivity before
        // finishing.
        InsufficientBalanceDialog dialog = new InsufficientBalanceDialog(this);
        dialog.setClickListener(new InsufficientBalanceDialog.ClickListener() {
            @Override
            public void onEndCall() {
                // 结束通话
                finish();
            }

            @Override
            public void onGoRecharge() {
                // 前往充值
                CallRechargeActivity.startActivity(CallInterfaceActivity.this);
                finish();
            }
        });

        dialog.show();
    }
    
    
    /**
     * 开始拨号中倒计时
     */
    private void startAutoBusyCountdown() {
        // 随机2-5秒后自动进入忙音状态
        int delay = 2000 + new Random().nextInt(3000);
        // Kept in a field so that a hang-up can cancel it before it fires.
        autoBusyRunnable = () -> enterCallEndedStatus(CallEndReason.AUTO_BUSY);
        mainHandler.postDelayed(autoBusyRunnable, delay);
    }
    
    /**
     * 进入通话结束状态
     */
    private void enterCallEndedStatus(CallEndReason reason) {
        // Setting CALL_ENDED first sends any later back press or end-call tap to the plain-finish
        // branches.
        currentStatus = CallStatus.CALL_ENDED;
        
        // 更新UI
        tvCallStatus.setText(R.string.call_status_ended);
        tvBalance.setText(String.format(Locale.UK, StringUtils.getString(R.string.call_balance_minutes), balanceMinutes));
        // desensitizePhoneNumber returns its input, so the number shown is unchanged.
        tvPhoneNumber.setText(desensitizePhoneNumber(originalPhoneNumber));
        
        // 停止等待音
        stopWaitingAudio();
        
        // 清除拨号定时器
        if (autoBusyRunnable != null) {
            // On a hang-up this stops the pending AUTO_BUSY call from running later. When the
            // runnable itself is the caller, it has already left the queue and removal has no
            // effect.
            mainHandler.removeCallbacks(autoBusyRunnable);
        }
        
        if (reason == CallEndReason.AUTO_BUSY) {
            // 自动忙音结束，播放忙音
            playBusyLineAudio();
        } else {
            // 用户手动挂断，直接退出
            finish();
        }
    }
    
    /**
     * 播放忙音
     */
    private void playBusyLineAudio() {
        try {
            // 根据系统语言选择音频文件
            int audioResourceId;
            // getLanguage returns only the language code, so every Arabic region, such as ar-EG,
            // gets the Arabic tone.
            String language = Locale.getDefault().getLanguage();
            if ("ar".equals(language)) {
                // 阿拉伯语使用callfailed_ar.mp3
                audioResourceId = R.raw.callfailed_ar;
            } else {
                // 其他语言使用callfaileden.mp3
                audioResourceId = R.raw.callfaileden;
            }
            
            mediaPlayer = new MediaPlayer();
            
            // 设置通话模式
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(isSpeakerOn); // 根据用户设置决定是否开启免提
            }
            
            // 设置为通话音频流
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            
            // The android.resource URI addresses the raw resource by package name and numeric id.
            mediaPlayer.setDataSource(getApplicationContext(), 
                android.net.Uri.parse("android.resource://" + getPackageName() + "/" + audioResourceId));
            // prepare runs synchronously, so start below plays immediately.
            mediaPlayer.prepare();
            
            // Once the tone ends, the player is released, the controls are disabled and reset, and
            // the 2-second close begins.
            mediaPlayer.setOnCompletionListener(mp -> {
                releaseMediaPlayer();
                // 禁用按钮
                llMute.setEnabled(false);
                llSpeaker.setEnabled(false);
                
                // 重置按钮状态
                isMute = false;
                isSpeakerOn = false;
                ivMute.setSelected(false);
                ivSpeaker.setSelected(false);
                
                // 重置音频设置
                if (audioManager != null) {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setMicrophoneMute(false);
                    audioManager.setSpeakerphoneOn(false);
                }

                // 忙音播放完毕，2秒后自动退出页面
                startAutoFinishCountdown();
            });
            
            mediaPlayer.start();
            
        } catch (Exception e) {
            e.printStackTrace();

            llMute.setEnabled(false);
            llSpeaker.setEnabled(false);

            // 重置按钮状态
            isMute = false;
            isSpeakerOn = false;
            ivMute.setSelected(false);
            ivSpeaker.setSelected(false);

            // 如果播放失败，重置音频设置
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setMicrophoneMute(false);
                audioManager.setSpeakerphoneOn(false);
            }

            startAutoFinishCountdown();
        }
    }
    
    /**
     * 开始自动退出倒计时
     */
    private void startAutoFinishCountdown() {
        // Stored so that handleEndCallClick can remove it if the user closes the screen first.
        autoFinishRunnable = this::finish;
        // 2秒后自动退出页面
        mainHandler.postDelayed(autoFinishRunnable, 2000);
    }
    
    /**
     * 播放随机等待音
     */
    private void playRandomWaitingAudio() {
        // 停止之前的等待音
        stopWaitingAudio();
        
        try {
            // 只使用指定的3个等待音文件
            int[] waitingAudios = {
                R.raw.call_wait1,
                R.raw.call_wait2,
                R.raw.call_wait3
            };
            
            // 随机选择一个等待音
            int randomIndex = new Random().nextInt(waitingAudios.length);
            int selectedAudio = waitingAudios[randomIndex];
            
            // 创建独立的MediaPlayer用于等待音
            waitingMediaPlayer = new MediaPlayer();
            
            // 设置通话模式
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(isSpeakerOn); // 根据用户设置决定是否开启免提
            }
            
            // 设置为通话音频流
            waitingMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            
            waitingMediaPlayer.setDataSource(getApplicationContext(), 
                android.net.Uri.parse("android.resource://" + getPackageName() + "/" + selectedAudio));
            waitingMediaPlayer.prepare();
            
            // 设置为循环播放
            waitingMediaPlayer.setLooping(true);
            waitingMediaPlayer.start();
            
            
        } catch (Exception e) {
            e.printStackTrace();

            // 如果播放失败，清理资源
            stopWaitingAudio();
        }
    }
    
    /**
     * 停止等待音播放
     */
    private void stopWaitingAudio() {
        if (waitingMediaPlayer != null) {
            try {
                // isPlaying and stop can throw IllegalStateException for a player in an error
                // state. Swallowing it lets release still run.
                if (waitingMediaPlayer.isPlaying()) {
                    waitingMediaPlayer.stop();
                }
            } catch (Exception e) {
                // 忽略异常
            }
            waitingMediaPlayer.release();
            // Clearing the field makes later calls, such as the one in onDestroy, skip this block.
            waitingMediaPlayer = null;
        }
    }
    
    /**
     * 释放MediaPlayer
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                // Any exception from stop is swallowed, so release always runs and the field is
                // cleared.
                mediaPlayer.stop();
            } catch (Exception e) {
                // 忽略异常
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    
    /**
     * 号码脱敏处理（当前原样返回）
     */
    private String desensitizePhoneNumber(String phoneNumber) {
        return phoneNumber;
    }
    
    /**
     * 重写返回键处理
     */
    @Override
    public void onBackPressed() {
        // 根据当前状态进行不同操作
        if (currentStatus == CallStatus.CALLING) {
            // 拨号中状态：进入通话结束状态
            enterCallEndedStatus(CallEndReason.USER_HANGUP);
        } else {
            // 其他状态：正常退出Activity
            super.onBackPressed();
        }
    }
}
