/*
 * Shows the speech clip produced by the AI text-to-speech flow, with its voice gender, language
 * and length, and lets the user play, share, save or redo it. The clip is played, shared or saved
 * from a local file at currentSelectedAudioFile; when that file does not exist yet, a DownloadTask
 * fetches the SoundListBean's sound URL into that path first. An AudioPlayer listener drives the
 * play icon, the GIF animation and a per-second countdown through a Handler. Leaving through back
 * or the back icon posts an AiVoiceChangerEvent, redo posts a ClearTextEvent, and onDestroy clears
 * the temporary recording files.
 */
package com.mivivel.voice.business.aivoice;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.net.bean.SoundLanBean;
import com.mivivel.voice.net.bean.SoundListBean;
import com.mivivel.voice.net.bean.SoundStyleBean;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.ToastUtils;
import com.mivivel.voice.utils.TimeFormatUtils;
import com.mivivel.voice.widget.button.RoundCornerButton;
import repository.RecordNameChecker;
import rxpermissions.RxPermissions;

import org.greenrobot.eventbus.EventBus;
import com.mivivel.voice.business.aivoice.event.AiVoiceChangerEvent;
import com.mivivel.voice.business.aivoice.event.ClearTextEvent;

import java.io.File;

import app.dialog.SaveEffectNameDialog;
import app.dialog.ShareVoiceDialog;
import task.TaskExecutor;
import voice.pack.DownloadTask;
import app.download.DownloadManager;
import app.download.DownloadListener2;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements OnClickListener so that one onClick method, switching on view id, serves the play,
 * share, save, redo and back views wired in initView.
 */
public class AiTextToSpeechResultActivity extends BaseActivity implements View.OnClickListener {

    public static final String AITEXTTOSPEECH_RESULT_SOUNDLANBEAN = "aitexttospeech_result_soundlanbean";
    public static final String AITEXTTOSPEECH_RESULT_AISELECTVOICEBEAN = "aitexttospeech_result_aiselectvoicebean";
    public static final String AITEXTTOSPEECH_RESULT_SOUNDLISTBEAN = "aitexttospeech_result_soundlistbean";
    public static String AITEXTTOSPEECH_RESULT_PATH_FILE = "aitexttospeech_result_path_file";

    /**
     * Target path for the downloaded clip, built in onCreate from a fresh name from
     * AudioFileManager; play, share and save all check this path before downloading.
     */
    protected String currentSelectedAudioFile;

    //播放器
    private AudioPlayer player;
    /**
     * Play toggle state, flipped on each tap of the play icon and reset to false when playback
     * completes.
     */
    private boolean isAudition = false;

    private GifImageView recording_left_gif;
    private GifImageView recording_right_gif;

    /**
     * Generated recording name from which currentSelectedAudioFile's path is derived.
     */
    private String mUniqueNameTime;

    private Handler mHandler;
    private Runnable timeTextRunnable;

    private TextView timeTextView;   //播放时间
    /**
     * Seconds left on the countdown shown while playing; it starts at the clip length and is set
     * back to it when playback completes.
     */
    private int timerNumber;   //定时器数字
    /**
     * Full clip length in seconds, taken once from curPathFile in initView and used to reset the
     * timer text.
     */
    private int curTotalRecordingTime = 0;  //当前总录制时长

    private ImageView iv_back;    //返回

    private ImageView play_record_iv; //播放

    private TextView gender_tv, language_tv; //声音性别,语言类型
    private ImageView gender_iv, language_iv; //声音性别,语言图标

    private RelativeLayout loading_rl; //进度显示
    private TextView tv_toast_text;

    private RelativeLayout rebuild_ll; //重新录制
    private RelativeLayout share_ll;    //分享
    private RoundCornerButton save_rb; //保存

    private SoundLanBean soundLanBean;
    private SoundStyleBean soundStyleBean;
    private SoundListBean soundListBean;
    /**
     * Path passed in the launch intent; only its duration is read, to fill the time label.
     */
    private String curPathFile;

    //保存文件
    private String renamePath;
    /**
     * Resolves the user's chosen name to a target path when saving.
     */
    private RecordNameChecker mPresenter;

    /**
     * 初始化Player
     */
    private void AudioPlayer() {
        player = new AudioPlayer();
        // Playback callbacks keep the UI in step: onStart swaps the icon, shows the GIFs and
        // starts the countdown; onCompleted undoes all of these.
        player.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                play_record_iv.setImageResource(R.drawable.ai_text_to_speech_guide_play_end);
                showGif(true);

                // Only one countdown runnable exists at a time, so a repeated onStart does not
                // start a second timer that would count down twice as fast.
                if(timeTextRunnable==null){
                    timeTextRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // The value drops before it is shown, so a 5 second clip displays 4,
                            // 3, 2, 1, 0 one second apart; the run at -1 returns without
                            // reposting, which ends the loop.
                            timerNumber--;
                            if(timerNumber<0)return;
                            timeTextView.setText(TimeFormatUtils.formatDuration(timerNumber));
                            mHandler.postDelayed(this, 1000);
                        }
                    };
                    // A zero delay makes the first tick run on the next loop pass of the handler
                    // rather than one second later.
                    mHandler.postDelayed(timeTextRunnable,0);
                }

            }

            @Override
            public void onCompleted(boolean success) {

                // Restores the label to the full length and clears the runnable so that the next
                // onStart builds a fresh countdown starting from curTotalRecordingTime.
                timeTextView.setText(TimeFormatUtils.formatDuration(curTotalRecordingTime));
                mHandler.removeCallbacks(timeTextRunnable);
                timeTextRunnable = null;
                timerNumber = curTotalRecordingTime;

                isAudition = false;
                play_record_iv.setImageResource(R.drawable.ai_text_to_speech_guide_play);
                showGif(false);
                showLoading(false);

            }
        });
    }

    /**
     * 倒计时
     */
    private void countdownPlay() {
        if(timeTextRunnable==null){
            timeTextRunnable = new Runnable() {
                @Override
                public void run() {
                    timerNumber--;
                    if(timerNumber<0)return;
                    timeTextView.setText(TimeFormatUtils.formatDuration(timerNumber));
                    mHandler.postDelayed(this, 1000);
                }
            };
            mHandler.postDelayed(timeTextRunnable,0);
        }
    }

    /**
     * 退出
     */
    private void exitView(){
        // Stops and releases the player before leaving so that audio does not keep playing after
        // the screen closes.
        if(player!=null){
            player.stop();
            player.release();
        }
        // Tells listeners that this screen is being exited, and then closes the activity.
        EventBus.getDefault().post(new AiVoiceChangerEvent("1"));
        finish();
    }

    /**
     * 获取音频文件的时长（秒）
     *
     * @return 音频文件的时长（秒）
     */
    public static int getVideoOrAudioDuration(String uri) {

        // Reads the length by preparing a MediaPlayer on the path; an empty path, or any failure
        // while preparing, yields 0.
        int duration = 0;
        if (TextUtils.isEmpty(uri)) {
            return duration;
        }
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(uri);
            mediaPlayer.prepare();
            // 获取视频的时长,单位毫秒
            duration = mediaPlayer.getDuration();
            // Milliseconds become whole seconds by integer division, so 4800 ms gives 4.
            if (duration != 0) {
                // 毫秒转换成秒
                duration = duration / 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            // 释放MediaPlayer
            if (mediaPlayer != null) {
                // The finally block releases the player on success and also on the exception path,
                // which returns 0.
                mediaPlayer.release();
            }
        }
        return duration;
    }

    private void initView() {
        gender_iv = findViewById(R.id.gender_iv);
        gender_tv = findViewById(R.id.gender_tv);
        language_iv = findViewById(R.id.language_iv);
        language_tv = findViewById(R.id.language_tv);
        play_record_iv = findViewById(R.id.play_record_iv);

        recording_left_gif = findViewById(R.id.recording_left_gif);
        recording_right_gif = findViewById(R.id.recording_right_gif);

        timeTextView = findViewById(R.id.voice_effects_time_tv);

        rebuild_ll = findViewById(R.id.rebuild_ll);
        share_ll = findViewById(R.id.share_ll);
        save_rb = findViewById(R.id.save_rb);
        iv_back = findViewById(R.id.iv_back);

        rebuild_ll.setOnClickListener(this);
        share_ll.setOnClickListener(this);
        play_record_iv.setOnClickListener(this);
        save_rb.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        // A sound sex of 1 shows "Male"; any other value shows "Female".
        if(soundStyleBean!=null){
            String sex = "Female";
            if(soundStyleBean.getSoundSex()==1){
                sex = "Male";
            }
            gender_tv.setText(sex);
            Glide.with(this).load(soundStyleBean.getImgUrl()).into(gender_iv);
        }

        if(soundLanBean !=null){

            // Countdown values depend on curPathFile, so onCreate must read the intent extras
            // before calling initView.
            timerNumber = getVideoOrAudioDuration(curPathFile);
            curTotalRecordingTime = timerNumber;

            language_tv.setText(soundLanBean.getTitle());
            Glide.with(this).load(soundLanBean.getImgUrl()).into(language_iv);

            timeTextView.setText(TimeFormatUtils.formatDuration(timerNumber));
        }


        loading_rl = findViewById(R.id.loading_rl);
        tv_toast_text = findViewById(R.id.tv_toast_text);
    }

    /**
     * Packs the beans and the path into the intent under the keys that onCreate reads back.
     */
    public static void launchAiTextToSpeechResultActivity(Activity context, SoundListBean mLanBeanList, SoundLanBean language, SoundStyleBean style, String pathFile) {
        Intent intent = new Intent(context, AiTextToSpeechResultActivity.class);
        intent.putExtra(AITEXTTOSPEECH_RESULT_SOUNDLANBEAN, language);
        intent.putExtra(AITEXTTOSPEECH_RESULT_AISELECTVOICEBEAN, style);
        intent.putExtra(AITEXTTOSPEECH_RESULT_SOUNDLISTBEAN,mLanBeanList);
        intent.putExtra(AITEXTTOSPEECH_RESULT_PATH_FILE,pathFile);
        context.startActivity(intent);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_text_to_speech_result);
        // The name checker gets its own RxPermissions instance, bound to this activity.
        mPresenter = new RecordNameChecker(this, new RxPermissions(this));

        // Each extra is copied only when it is present, so any missing extra leaves its field
        // null.
        if(getIntent()!=null&&getIntent().getSerializableExtra(AITEXTTOSPEECH_RESULT_SOUNDLANBEAN) != null){
            soundLanBean = (SoundLanBean) getIntent().getSerializableExtra(AITEXTTOSPEECH_RESULT_SOUNDLANBEAN);
        }
        if(getIntent()!=null&&getIntent().getSerializableExtra(AITEXTTOSPEECH_RESULT_AISELECTVOICEBEAN) != null){
            soundStyleBean = (SoundStyleBean) getIntent().getSerializableExtra(AITEXTTOSPEECH_RESULT_AISELECTVOICEBEAN);
        }
        if(getIntent()!=null&&getIntent().getSerializableExtra(AITEXTTOSPEECH_RESULT_SOUNDLISTBEAN) != null){
            soundListBean = (SoundListBean) getIntent().getSerializableExtra(AITEXTTOSPEECH_RESULT_SOUNDLISTBEAN);
        }
        if(getIntent()!=null&&getIntent().getSerializableExtra(AITEXTTOSPEECH_RESULT_PATH_FILE) != null){
            // The path is a String, which is Serializable, so the getSerializableExtra null check
            // also works for it.
            curPathFile = getIntent().getStringExtra(AITEXTTOSPEECH_RESULT_PATH_FILE);
        }

        initView();

        // The handler is created after initView and is first used in the player callbacks, which
        // run only after AudioPlayer() below has set up the player.
        mHandler = new Handler();

        //初始化名字
        mUniqueNameTime = AudioFileManager.getRecodeFile(); //获取文件名
        // Each launch gets a new target path, so downloads from earlier screens are not reused.
        currentSelectedAudioFile = AudioFileManager.getRecodeFilePathWithExtension(mUniqueNameTime);

        //初始化播放器
        AudioPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player in case the screen is destroyed without going through exitView.
        if(player!=null){
            player.stop();
            player.release();
        }
        //删除缓存文件
        AudioFileManager.clearProcessFile();
        // Clears the temporary recording files, which may include a clip downloaded here that was
        // never moved into favorites.
        AudioFileManager.clearRecodeFile();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exitView so that the exit event is posted and the player is released,
        // and returning true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitView();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        if(view==null)return;
        switch (view.getId()){
            case R.id.iv_back:
                exitView();
                break;
            case R.id.play_record_iv: //播放
                // A tap while isAudition is false starts playback, and a tap while it is true
                // stops it; onCompleted also sets it back to false.
                isAudition = !isAudition;
                if(isAudition){
                    // Once a clip has been downloaded, it is played from disk with no new network
                    // request.
                    if(FileUtils.fileExists(currentSelectedAudioFile)){ //播放本地缓存文件
                        player.play(currentSelectedAudioFile);
                        showGif(true);
                    }else{ //不存在，需要下载再播放
                        // Downloads into currentSelectedAudioFile and plays it when the download
                        // succeeds, so later taps find the file already on disk.
                        netWorkOnPlay(soundListBean.getSoundUrl());
                    }
                }else{
                    // Stopping here leaves the UI reset to the listener's callbacks.
                    if(player!=null){
                        player.stop();
                    }
                }
                break;

            case R.id.rebuild_ll:  //返回重录
                // Asks other screens to clear their text, stops playback and closes this screen so
                // the user can enter a new clip.
                EventBus.getDefault().post(new ClearTextEvent("3"));
                if(player!=null){
                    player.stop();
                }
                finish();
                break;
            case R.id.share_ll:   //分享
                // Sharing uses the local file when present; otherwise it downloads to the same
                // path and opens the share dialog with the path the task returns.
                if(FileUtils.fileExists(currentSelectedAudioFile)){ //分享本地缓存文件
                   new ShareVoiceDialog(this, currentSelectedAudioFile).show();
                }else{ //不存在，需要先下载

                    // An empty sound URL cannot be downloaded, so the error toast is shown and no
                    // task runs.
                    if(TextUtils.isEmpty(soundListBean.getSoundUrl())){
                        ToastUtils.showMessage(getString(R.string.toast_download_error));
                        break;
                    }

                    //下载文件
                    tv_toast_text.setText(getText(R.string.synthesizing));
                    showLoading(true);

                    //下载并分享
                    TaskStatus task = new DownloadTask(soundListBean.getSoundUrl(), currentSelectedAudioFile);
                    // Both callbacks hide the loading overlay that was shown before the task
                    // started.
                    task.setCallback(new TaskCallback<String>() {
                        @Override
                        public void onSuccess(String fileName) {
                            showLoading(false);
                            new ShareVoiceDialog(AiTextToSpeechResultActivity.this, fileName).show();
                        }

                        @Override
                        public void onFailed(Exception e) {
                            showLoading(false);
                            ToastUtils.showMessage(getString(R.string.toast_download_error));
                        }
                    });
                    // The download runs on TaskExecutor, so the click handler returns at once.
                    TaskExecutor.getInstance().execute(task);
                }

                break;
            case R.id.save_rb:     //保存
                // Saving follows the same path as sharing: download if needed, then hand the file
                // path to renameSaveFavorite.
                if(!FileUtils.fileExists(currentSelectedAudioFile)){

                    if(TextUtils.isEmpty(soundListBean.getSoundUrl())){
                        ToastUtils.showMessage(getString(R.string.toast_download_error));
                        break;
                    }

                    //下载文件
                    tv_toast_text.setText(getText(R.string.synthesizing));
                    showLoading(true);

                    //下载并保存
                    TaskStatus task = new DownloadTask(soundListBean.getSoundUrl(), currentSelectedAudioFile);
                    // After a successful download the returned file name, not the field, is what
                    // gets renamed.
                    task.setCallback(new TaskCallback<String>() {
                        @Override
                        public void onSuccess(String fileName) {
                            showLoading(false);

                            //保存收藏
                            renameSaveFavorite(fileName);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            showLoading(false);
                            ToastUtils.showMessage(getString(R.string.toast_download_error));
                        }
                    });
                    TaskExecutor.getInstance().execute(task);

                }else{
                    //保存收藏
                    renameSaveFavorite(currentSelectedAudioFile);
                }
                break;
        }
    }

    /**
     * 重命名收藏
     */
    private void renameSaveFavorite(String pathFile){
        // With no name checker the dialog is never shown.
        if (mPresenter == null) {
            return;
        }

        SaveEffectNameDialog saveNameDialog = new SaveEffectNameDialog(this);
        saveNameDialog.setListener(new SaveEffectNameDialog.NameSaveListener() {
            @Override
            public void onConfirm(String rename) {
                // A null resolved path returns early and leaves the dialog open, so the user can
                // enter another name.
                renamePath = mPresenter.resolveFilePath(rename);
                if (renamePath == null) {
                    return;
                }

                // A successful move adds the file under its new path to favorites; in both cases
                // the dialog is closed, and a failed move also shows a toast.
                if(com.blankj.utilcode.util.FileUtils.move(pathFile,renamePath)){
                    AudioFileManager.saveAudioToFavorite(renamePath);
                    saveNameDialog.dismiss();
                }else{
                    ToastUtils.showMessage(StringUtils.getString(R.string.toast_rename_error));  //设置失败
                    saveNameDialog.dismiss();
                }
            }
        });
        saveNameDialog.show();
    }


    /**
     * 播放的效果
     */
    private void showGif(boolean isStart){
        // Both GIFs are shown or hidden together with the playing state.
        recording_left_gif.setVisibility(isStart?View.VISIBLE:View.GONE);
        recording_right_gif.setVisibility(isStart?View.VISIBLE:View.GONE);
    }

    /**
     * 显示进度
     */
    private void showLoading(boolean isLoading) {
        // The loading overlay covers downloads; its message is set by the caller beforehand.
        if(isLoading){
            loading_rl.setVisibility(View.VISIBLE);
        }else{
            loading_rl.setVisibility(View.GONE);
        }

    }


    private void voicePreDownload() {
        if(soundListBean==null)return;
        String fileUrl = soundListBean.getSoundUrl();
        //下载文件
        DownloadManager.getInstance().download(fileUrl, new File(getCacheDir(), new File(fileUrl).getName()), new DownloadListener2() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
            @Override
            public void onComplete(File file) {
                String fileName = file.getAbsolutePath();
                mUniqueNameTime = AudioFileManager.getRecodeFile();
                //重命名文件
                if(com.blankj.utilcode.util.FileUtils.isFileExists(fileName)){
                    currentSelectedAudioFile = AudioFileManager.getRecodeFilePathWithExtension(mUniqueNameTime); //重命名
                    com.blankj.utilcode.util.FileUtils.move(fileName,currentSelectedAudioFile);
                }
            }
            @Override
            public void onProgress(long downloaded, long total, boolean completed) {

            }
        });
    }

    /**
     * Shows the loading overlay, downloads the URL to currentSelectedAudioFile, and plays the
     * result when it succeeds.
     */
    private void netWorkOnPlay(String url){
        //下载文件
        tv_toast_text.setText(getText(R.string.dialog_loading_text));
        showLoading(true);

        //下载并播放
        TaskStatus task = new DownloadTask(url, currentSelectedAudioFile);
        task.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String fileName) {
                // Playback starts only when the task returns a file name that is not empty; the
                // overlay is hidden in every case.
                if(!TextUtils.isEmpty(fileName)){
                    player.play(fileName);
                }
                showLoading(false);
            }

            @Override
            public void onFailed(Exception e) {
                ToastUtils.showMessage(getString(R.string.toast_download_error));
                // Stopping the player after a failed download keeps the player in a stopped state.
                player.stop();
                showLoading(false);
            }
        });
        TaskExecutor.getInstance().execute(task);
    }
}
