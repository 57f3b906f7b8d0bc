/*
 * Plays a prepared audio clip as a simulated connected phone call on a voice-communication audio
 * route, keeping the screen on and ignoring the back key. Intent extras set the caller name, the
 * audio source, and whether this is the guide flow or a default contact. These choose a URI or
 * file source, looping, and where hang-up leads. Mute and speaker buttons flip two flags that
 * exclude each other and redraw icons. Hang-up, the end of a non-looping clip and destruction all
 * release the player and reset the audio mode. In the guide flow a membership button pauses
 * playback, then resumes it or leaves the screen depending on the membership result.
 */
package com.mivivel.voice.business.simcall.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.gyf.immersionbar.ImmersionBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.account.AccountManager;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.payment.MemberPageRouter;

import java.io.IOException;

public class ConnectedSimCallActivity extends BaseActivity {

    private String mAudioPath;
    private MediaPlayer mMediaPlayer;
    /**
     * Created in initAudioManager and cleared to null in onDestroy after the audio mode is reset.
     */
    private AudioManager mAudioManager; // 声音管理对象

    private View getVipView;
    private View guideView;

    private TextView tvCallerName;
    private String mCallerName;

    private View btnMute;
    private View btnSpeaker;
    private View btnHangup;
    private ImageView ivMute;
    private ImageView ivSpeaker;

    // 扬声器状态：false（听筒/关闭） / true（外放）
    private boolean isSpeakerOn = false;
    // 静音状态
    private boolean isMute = false;
    // 记录是否已经彻底销毁资源（防挂断和播完引发的冲突）
    private boolean isReleased = false;

    /**
     * Guide mode shows the membership panel, loops the clip, disables auto hang-up and returns to
     * the main screen.
     */
    private boolean isSimCallGuide = false;
    private boolean isDefaultContact = false;


    /**
     * Registered as a field initializer so the launcher exists before the activity is started, as
     * the result API requires.
     */
    private final ActivityResultLauncher<Intent> getVipLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> handleVipResult(this, result)
            );


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(false).transparentStatusBar().init();
        setContentView(R.layout.activity_sim_call_connected);


        // All four extras are read before initView and initPlayer, which depend on them; absent
        // booleans default to false and absent strings to null.
        isSimCallGuide = getIntent().getBooleanExtra("contact_guide", false);
        isDefaultContact = getIntent().getBooleanExtra("contact_default", false);
        mCallerName = getIntent().getStringExtra("caller_name");
        mAudioPath = getIntent().getStringExtra("audio_path");


        initStatusBar();
        initView();
        initAudioManager();
        initPlayer();
    }

    /**
     * 屏蔽物理返回键，结束模拟通话请使用界面上的挂断按钮。
     */
    @Override
    public void onBackPressed() {
    }


    private void initStatusBar() {
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    private void initView() {
        tvCallerName = findViewById(R.id.tv_caller_name);
        btnMute = findViewById(R.id.btn_mute);
        btnSpeaker = findViewById(R.id.btn_speaker);
        btnHangup = findViewById(R.id.btn_hangup);
        ivMute = findViewById(R.id.iv_mute);
        ivSpeaker = findViewById(R.id.iv_speaker);
        getVipView = findViewById(R.id.btn_get_vip);
        guideView = findViewById(R.id.ll_guild);

        if (isSimCallGuide) {
            guideView.setVisibility(View.VISIBLE);
            getVipView.setOnClickListener(v -> {
                // Playback is paused while the membership page is shown; handleVipResult decides
                // afterwards whether to resume.
                getVipLauncher.launch(MemberPageRouter.buildVipClickIntent(
                        this, "\u5de5\u5177"));
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
            });
        } else {
            guideView.setVisibility(View.GONE);
        }

        // With no name or an empty one, the layout's default caller text stays.
        if (mCallerName != null && !mCallerName.isEmpty()) {
            tvCallerName.setText(mCallerName);
        }

        btnMute.setOnClickListener(v -> toggleMute());
        btnSpeaker.setOnClickListener(v -> toggleSpeaker());
        btnHangup.setOnClickListener(v -> hangUp());
    }

    /**
     * 初始化系统的音频硬件控制管理器
     */
    private void initAudioManager() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            // Communication mode with the speakerphone off sends playback to the earpiece,
            // matching the initial isSpeakerOn value of false.
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mAudioManager.setSpeakerphoneOn(false); // 默认使用听筒
        }
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // Without an audio path no player is created, and every later player access is guarded by
        // a null check.
        if (mAudioPath == null || mAudioPath.isEmpty()) {
            return;
        }

        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build()
            );

            // 新手引导或默认联系人使用 URI，否则使用本地路径
            if (isSimCallGuide || isDefaultContact) {
                mMediaPlayer.setDataSource(this, Uri.parse(mAudioPath));
            } else {
                mMediaPlayer.setDataSource(mAudioPath);
            }

            mMediaPlayer.setLooping(isSimCallGuide); // 新手引导开启循环
            // Preparation runs in the background and start is called from the prepared listener
            // once it finishes.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(MediaPlayer::start);

            // 播放完成监听器
            mMediaPlayer.setOnCompletionListener(mp -> {
                // 非新手引导时，播完自动挂断
                if (!isReleased && !isSimCallGuide) {
                    hangUp();
                }
            });

            mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Toast.makeText(this, getString(R.string.sim_call_audio_play_error), Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener and the call is not auto-hung-up.
                return true;
            });
        } catch (IOException e) {
            e.printStackTrace();
            // On a load failure the player object stays assigned but unprepared, and the screen
            // stays until the user hangs up.
            Toast.makeText(this, getString(R.string.sim_call_audio_load_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 扬声器开关，控制图标变化
     */
    private void toggleSpeaker() {
        if (mAudioManager == null) return;

        // Turning the speaker on also clears mute and restores full volume, so speaker and mute
        // are never both shown as on.
        isSpeakerOn = !isSpeakerOn;
        if (isSpeakerOn) {
            // 开启外放
            mAudioManager.setSpeakerphoneOn(true);
            // 开启外放时取消静音
            isMute = false;
            if (mMediaPlayer != null) {
                mMediaPlayer.setVolume(1.0f, 1.0f);
            }
        } else {
            // 关闭外放（切回听筒）
            mAudioManager.setSpeakerphoneOn(false);
        }

        updateBtnUi();
    }

    /**
     * 静音开关，通过调整播放器音量实现静音
     */
    private void toggleMute() {
        // Muting silences only this player's volume and forces the earpiece route, the mirror of
        // toggleSpeaker's rule.
        isMute = !isMute;
        if (isMute) {
            // 开启静音：关闭外放并把播放器音量调为 0
            if (mAudioManager != null) {
                mAudioManager.setSpeakerphoneOn(false);
            }
            isSpeakerOn = false;
            if (mMediaPlayer != null) {
                mMediaPlayer.setVolume(0f, 0f);
            }
        } else {
            // 关闭静音：恢复全音量
            if (mMediaPlayer != null) {
                mMediaPlayer.setVolume(1.0f, 1.0f);
            }
        }
        updateBtnUi();
    }

    /**
     * 刷新按钮的选中状态和图标
     */
    private void updateBtnUi() {
        ivSpeaker.setSelected(isSpeakerOn);
        // The icon is picked from the flag on each call, so the UI depends only on the two
        // booleans and not on toggle history.
        ivSpeaker.setImageResource(isSpeakerOn ? R.drawable.ic_sim_call_mute_disabled : R.drawable.ic_sim_call_voice);
        ivMute.setSelected(isMute);
        ivMute.setImageResource(isMute ? R.drawable.ic_sim_call_mute_enable : R.drawable.ic_sim_call_mute);
    }

    /**
     * 挂断：停止播放，结束界面并返回主页或联系人列表
     */
    private void hangUp() {
        // 先停止并释放播放器资源
        stopAndReleasePlayer();

        // 重置音频模式和路由状态
        if (mAudioManager != null) {
            // The mode is reset here and again in onDestroy, and repeating the reset has no
            // further effect.
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setSpeakerphoneOn(false);
        }

        Intent intent;
        // 新手引导返回主页，否则返回 ContactListSimCallActivity
        if (isSimCallGuide) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, ContactListSimCallActivity.class);
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target screen and drops the
        // screens above it, including this one.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK
        );
        startActivity(intent);
        finish();
    }

    /**
     * Static but given the activity, so it can read the private player field; it is called from
     * the launcher callback registered above.
     */
    public static void handleVipResult(ConnectedSimCallActivity self, ActivityResult result) {
        if (AccountManager.isVip()) {
            Intent intent;
            intent = new Intent(self, ContactListSimCallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            self.startActivity(intent);
            self.finish();
            return;
        }
        // 未开通：恢复音频播放
        if (self.mMediaPlayer != null && !self.mMediaPlayer.isPlaying()) {
            self.mMediaPlayer.start();
        }
    }

    private void stopAndReleasePlayer() {
        if (mMediaPlayer != null) {
            // Set before release so a completion callback arriving during teardown does not call
            // hangUp a second time.
            isReleased = true;
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                // Nulling the field makes later calls, such as the one in onDestroy after a
                // hang-up, do nothing.
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAndReleasePlayer();
        // 重置音频模式和路由状态
        if (mAudioManager != null) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setSpeakerphoneOn(false);
        }
        // Dropped after the reset so no later path can change the audio route from this screen.
        mAudioManager = null;
    }
}
