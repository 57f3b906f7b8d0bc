/*
 * Walks a first-time user through three typewriter-animated prompts, then lets them play a bundled
 * sample voice with a countdown and animated bars, and finally opens UnlockAllFeaturesActivity.
 * Each prompt's panel only responds to clicks after its SuperTextView finishes typing and reveals
 * its follow-up text, and a click moves on to the next prompt. The play button toggles an
 * AudioPlayer whose listener drives a Handler countdown over timerNumber and resets the screen on
 * completion. The unlock screen opens at most once per instance, and an OK result from it closes
 * the guide.
 */
package com.mivivel.voice.business.aivoice;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.king.view.supertextview.SuperTextView;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.TimeFormatUtils;
import com.mivivel.voice.utils.UIUtils;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AiTextToSpeechGuideActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code 257, used to recognize the unlock screen's result in onActivityResult.
     */
    private static final int CODE_FOR_UNLOCK = 256 + 1;

    private SuperTextView superTextView1;
    private TextView guide1_tv;
    private LinearLayout guide1_ll;
    private LinearLayout guide2_ll;
    private TextView  guide2_tv;
    private SuperTextView superTextView2;
    private LinearLayout guide3_ll;
    private SuperTextView superTextView3;
    private TextView  guide3_tv;
    private ImageView recording_left_gif;
    private GifImageView recording_right_gif;
    private ImageView click_play_iv;

    private SoundPool soundPool;

    private String TAG = "test";

    private boolean canPlay = true;
    /**
     * True while the sample plays from the user's point of view; each click on the play button
     * flips it, and onCompleted sets it back to false so the next click starts playback again.
     */
    private boolean isAudition = false;
    protected int limitRecordTime = 15;
    /**
     * Length in seconds shown while idle; the countdown restarts from it after each completed
     * playback.
     */
    private int curTotalRecordingTime = 0;
    private int soundPoolID;
    private int soundPoolStreamID;
    private TextView                   timeTextView;
    GifDrawable  leftDrawable;                  //左边的动画对象
    GifDrawable  rightDrawable;                  //右边的动画对象
    protected String currentSelectedAudioFile;
    private AudioPlayer player;
    private File defaultFileName;
    private String defaultFilePath;
    private String recodeFileName;
    private Handler mHandler;
    private Runnable mTimeTextRunnable;
    private Runnable timeTextRunnable;
    /**
     * Seconds left on the on-screen countdown; set to 5 in onCreate and lowered once per second
     * while playing.
     */
    private int timerNumber = 0;
    /**
     * Set once the unlock screen has been started, so later stops or completions don't open it
     * again.
     */
    private boolean isLaunch = false;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_text_to_speech_guide);
        // Both counters start at 5, so the time view first shows
        // TimeFormatUtils.formatDuration(5).
        timerNumber = 5;
        curTotalRecordingTime = 5;

        superTextView1 = findViewById(R.id.enter_the_speech_tv);
        guide1_tv = findViewById(R.id.guide1_tv);
        guide1_ll = findViewById(R.id.guide1_ll);
        guide1_ll.setOnClickListener(this::onClick);
        guide2_ll = findViewById(R.id.guide2_ll);
        guide2_tv =findViewById(R.id.guide2_tv);
        superTextView2 = findViewById(R.id.select_gender_tv);
        guide2_ll.setOnClickListener(this::onClick);
        guide3_ll = findViewById(R.id.guide3_ll);
        guide3_tv =findViewById(R.id.guide3_tv);
        superTextView3 = findViewById(R.id.click_the_paly);
        guide3_ll.setOnClickListener(this::onClick);

        recording_left_gif = findViewById(R.id.recording_left_gif);
        recording_right_gif  = findViewById(R.id.recording_right_gif);
        timeTextView = (TextView) findViewById(R.id.voice_effects_time_tv);
        timeTextView.setText(TimeFormatUtils.formatDuration(timerNumber));

        click_play_iv = findViewById(R.id.click_play_iv);
        click_play_iv.setOnClickListener(this::onClick);

        // The casts assume the layout gave both views GIF drawables.
        leftDrawable = (GifDrawable) recording_left_gif.getDrawable();
        rightDrawable = (GifDrawable) recording_right_gif.getDrawable();

        // Starts the first typewriter prompt, then sets up the player, Handler and SoundPool;
        // mHandler must exist before any onStart callback posts the countdown.
        initViewOne();
        initPlay();
    }

    private void initPlay(){
        player = new AudioPlayer();
        player.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                // The null check keeps a second onStart from starting a second tick chain, which
                // would make the count drop twice per second.
                if (timeTextRunnable == null) {
                    timeTextRunnable = new Runnable() {
                        @Override
                        public void run() {
                            timerNumber -= 1;
                            timeTextView.setText(TimeFormatUtils.formatDuration(timerNumber));
                            // Reposts itself every 1000 ms until onCompleted removes it; nothing
                            // here stops the count at zero.
                            mHandler.postDelayed(this, 1000);
                        }
                    };
                    // Zero delay makes the first tick run at once, so the display goes from 5 to 4
                    // as playback starts, then to 3 a second later.
                    mHandler.postDelayed(timeTextRunnable, 0);
                }

            }

            @Override
            public void onCompleted(boolean auditionAudio) {
                canPlay = true;
                // Restores the idle state: the full length on screen, the tick chain removed and
                // cleared so the next onStart can create a new one, and timerNumber back to 5.
                timeTextView.setText(TimeFormatUtils.formatDuration(curTotalRecordingTime));
                mHandler.removeCallbacks(timeTextRunnable);
                click_play_iv.setImageResource(R.drawable.ai_text_to_speech_guide_play);
                timeTextRunnable = null;
                timerNumber = curTotalRecordingTime;
                soundPoolStop();
                isAudition = false;
                recording_left_gif.setVisibility(View.GONE);
                recording_right_gif.setVisibility(View.GONE);
                // After the first complete listen the user is sent to the unlock screen.
                showUnlockAllFeaturesDialog();
            }
        });
        defaultFileName = new File(StringUtils.getString(R.string.default_voice));
        // The default voice named by a string resource is copied from assets into the cache so the
        // player can open it by absolute path; playAudio falls back to this path.
        defaultFilePath = FileUtils.copyAssetToCache(MainApplication.getInstance().getBaseContext(), defaultFileName.getPath()).getAbsolutePath();
        mHandler = new Handler();
        if (soundPool == null) {
            // Up to 100 simultaneous streams on the music stream; the stream ID returned by play
            // is kept for soundPoolStop.
            soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Plays at half volume on both channels, priority 1, normal rate, with loop
                    // count 20, meaning 20 repeats after the first play.
                    soundPoolStreamID = soundPool.play(soundPoolID, 0.5f, 0.5f, 1, 20, 1.0f);
                }
            });
        }


    }

    private void initViewOne(){
        superTextView1.setOnDynamicListener(new SuperTextView.OnDynamicListener() {
            @Override
            public void onCompile() {
                // Revealing this text is what lets a click on guide1_ll advance in onClick.
                guide1_tv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onChange(int currentLength) {

            }
        });
        superTextView1.setDynamicText(MainApplication.getInstance().getString(R.string.enter_the_speech_text));
        superTextView1.setDynamicStyle(SuperTextView.DynamicStyle.TYPEWRITING);
        superTextView1.setDuration(30);
        superTextView1.start();
    }

    private void initViewTwo(){
        // Made visible here because onClick hid the other panels just before calling this.
        guide2_ll.setVisibility(View.VISIBLE);
        superTextView2.setOnDynamicListener(new SuperTextView.OnDynamicListener() {
            @Override
            public void onCompile() {
                guide2_tv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onChange(int currentLength) {

            }
        });
        superTextView2.setDynamicText(MainApplication.getInstance().getString(R.string.select_gender));
        superTextView2.setDynamicStyle(SuperTextView.DynamicStyle.TYPEWRITING);
        superTextView2.setDuration(30);
        superTextView2.start();
    }

    private void initEnd(){
        guide3_ll.setVisibility(View.VISIBLE);
        superTextView3.setOnDynamicListener(new SuperTextView.OnDynamicListener() {
            @Override
            public void onCompile() {
                guide3_tv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onChange(int currentLength) {

            }
        });
        superTextView3.setDynamicText(MainApplication.getInstance().getString(R.string.click_the_play));
        superTextView3.setDynamicStyle(SuperTextView.DynamicStyle.TYPEWRITING);
        superTextView3.setDuration(30);
        superTextView3.start();
    }

    @Override
    public void onClick(View view) {
        if(view == null) {
            return;
        }
        int vId = view.getId();
        if (vId == R.id.click_play_iv) {
            // Clicks are ignored while the third prompt's follow-up text is still invisible, so
            // playback cannot start before the last prompt finishes typing.
            if (guide3_tv.getVisibility() == View.INVISIBLE) {
                return;
            }
            // The toggle picks the branch: the first click starts playback, the second stops it
            // and opens the unlock screen if it has not been shown.
            isAudition = !isAudition;
            if (isAudition) {
                click_play_iv.setImageResource(R.drawable.ai_text_to_speech_guide_play_end);
                recording_left_gif.setVisibility(View.VISIBLE);
                recording_right_gif.setVisibility(View.VISIBLE);
                playAudio();
            } else {
                click_play_iv.setImageResource(R.drawable.ai_text_to_speech_guide_play);
                if (player != null) {
                    player.stop();
                }
                recording_left_gif.setVisibility(View.GONE);
                recording_right_gif.setVisibility(View.GONE);
                showUnlockAllFeaturesDialog();
            }
        }else if(vId == R.id.guide1_ll){
            if (guide1_tv.getVisibility() == View.VISIBLE){
                // Advances only after the first prompt has finished typing; earlier clicks do
                // nothing.
                UIUtils.gone(guide1_ll, guide3_ll);
                initViewTwo();
            }
        }else if(vId == R.id.guide2_ll){
            if (guide2_tv.getVisibility() == View.VISIBLE){
                // Same rule for the second prompt: once its text is shown, both earlier panels are
                // hidden and the final prompt starts.
                UIUtils.gone(guide1_ll, guide2_ll);
                initEnd();
            }
        }
    }

    private void playAudio() {
        // When no file has been chosen, the cached default voice prepared in initPlay is played.
        if (currentSelectedAudioFile == null) {
            currentSelectedAudioFile = defaultFilePath;
        }
        player.play(currentSelectedAudioFile);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //释放播放器
        player.release();
        soundPoolRelease();
        //清理所有语音文件
        AudioFileManager.clearProcessFile();
        AudioFileManager.clearRecodeFile();
    }

    /**
     * 停止音频播放
     */
    public void soundPoolStop() {
        //停止之前如果没有播放过的话，streamId会是0
        if (soundPoolStreamID != 0) {
            soundPool.stop(soundPoolStreamID);
        }
    }

    /**
     * 释放资源,关闭程序的时候使用
     */
    public void soundPoolRelease() {
        //停止播放
        soundPoolStop();
        //释放资源
        if (soundPool != null) {
            soundPool.release();
            // Resetting the ID makes a later soundPoolStop skip the stop call, as when onDestroy
            // runs after onBackPressed already released the pool.
            soundPoolStreamID = 0;
        }
    }

    /**
     * Entry point for other screens; starts the guide without extras or a result request.
     */
    public static void launchAiTextToSpeechGuideActivity(Activity activity) {
        Intent intent = new Intent(activity, AiTextToSpeechGuideActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops playback and clears the temporary voice files before finishing, the same cleanup
        // that onDestroy repeats.
        if (player != null) {
            player.stop();
       }
        soundPoolRelease();
        AudioFileManager.clearProcessFile();
        AudioFileManager.clearRecodeFile();
        finish();
    }

    private void showUnlockAllFeaturesDialog() {
        if(!isLaunch) {
            isLaunch = true;
            startActivityForResult(new Intent(this, UnlockAllFeaturesActivity.class), CODE_FOR_UNLOCK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_FOR_UNLOCK) {
            // Only an OK result closes the guide; on any other result the guide stays open, and
            // isLaunch keeps the unlock screen from opening again.
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

}
