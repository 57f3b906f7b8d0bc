/*
 * Previews a freshly generated call audio file named by the intent's temp path, lets the user play
 * it, and saves it as a permanent call content record. onCreate wires the views, reads the intent
 * extras, builds the MediaPlayer with its listeners and then starts async preparation; play and
 * progress only work once onPrepared sets isPrepared. Saving copies the temp file into the app's
 * files directory on a single background executor, then writes the record on the UI thread and
 * sets hasSaved. hasSaved decides whether leaving asks for confirmation and whether onDestroy
 * deletes the temporary audio and cache files.
 */
package com.mivivel.voice.business.simcall.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.dialog.SolneViaSaveFileDialog;
import com.mivivel.voice.business.dialog.SameDialog;
import com.mivivel.voice.business.solnevia.FeedbackMattersActivity;
import com.mivivel.voice.business.simcall.bean.CallContentBean;
import com.mivivel.voice.business.simcall.util.CallContentManager;
import com.mivivel.voice.business.simcall.util.VoiceGenerateTaskManager;
import com.mivivel.voice.business.simcall.view.SimCallLoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 内容新增结果页面 (新建通话试听)
 */
public class ContentAddResultActivity extends BaseActivity {

    private ImageView ivVoiceAvatar;
    private TextView tvVoiceName;
    private ImageView ivPlay;
    private SeekBar seekBar;
    private TextView tvCurrentTime;
    private TextView tvTotalTime;

    private MediaPlayer mediaPlayer;
    private boolean isPrepared = false; // 音频是否已加载完成
    /**
     * Main-looper handler, so progressRunnable touches views on the UI thread; removing its
     * callbacks is the only way the progress loop stops.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SimCallLoadingDialog loadingDialog;
    /**
     * One worker thread, so the file copy and temp cleanup run one at a time in the order they
     * were submitted.
     */
    private final ExecutorService mergeExecutor = Executors.newSingleThreadExecutor();

    private String mTempAudioPath; // 合成的临时文件路径
    private int voiceId;
    private String voiceName;
    private String avatarUrl;

    private boolean hasSaved = false; // 标记是否已保存
    /**
     * Millisecond timestamp taken at save time, used both as the record id and the file name, e.g.
     * 12345 gives "12345.m4a".
     */
    private long newContentId; // 新生成的ID

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_call_content_res);
        initView();
        initData();
        // initPlayer has to run before preparePlayer, which uses the mediaPlayer field, and the
        // listeners must be in place before prepareAsync can complete.
        initPlayer();
        preparePlayer(mTempAudioPath);
    }

    private void initView() {
        ivVoiceAvatar = findViewById(R.id.head_img);
        tvVoiceName = findViewById(R.id.name_tv);
        ivPlay = findViewById(R.id.playButton);
        seekBar = findViewById(R.id.audioSeekBar);
        tvCurrentTime = findViewById(R.id.currentTime);
        tvTotalTime = findViewById(R.id.totalTime);

        // The back icon goes through onBackPressed so the unsaved-leave dialog applies to it too.
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed()); // 触发返回拦截
        ivPlay.setOnClickListener(v -> togglePlay());

        // 跳转意见反馈
        findViewById(R.id.feedback_tv).setOnClickListener(v -> {
            FeedbackMattersActivity.launchFeedbackMattersActivity(
                    ContentAddResultActivity.this,
                    FeedbackMattersActivity.MAGIC_FEEDBACK
            );
        });

        // 点击保存
        findViewById(R.id.save_tv).setOnClickListener(v -> showSaveDialog());

        // Disabled so the user cannot drag it; progress is only set by progressRunnable.
        seekBar.setEnabled(false);
    }

    private void initData() {
        // voiceId falls back to 0 when the extra is absent.
        voiceId = getIntent().getIntExtra("voice_id", 0);
        voiceName = getIntent().getStringExtra("voice_name");
        avatarUrl = getIntent().getStringExtra("avatar_url");
        mTempAudioPath = getIntent().getStringExtra("temp_path");

        // Without a temp audio path there is nothing to preview, so the page shows a toast and
        // finishes; the return skips avatar and name setup.
        if (TextUtils.isEmpty(mTempAudioPath)) {
            Toast.makeText(this, R.string.sim_call_label_error_data_wait, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Glide.with(this)
                .load(avatarUrl)
                .placeholder(R.drawable.bg_avatar_placeholder)
                .error(R.drawable.bg_avatar_placeholder)
                .circleCrop() // 圆形裁剪
                .into(ivVoiceAvatar);
        tvVoiceName.setText(voiceName);
    }

    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        // 播放完成后重置UI
        mediaPlayer.setOnCompletionListener(mp -> {
            ivPlay.setImageResource(R.drawable.ic_play_success_voice);
            seekBar.setProgress(0);
            tvCurrentTime.setText("00:00:00");
            handler.removeCallbacks(progressRunnable);
        });
        // 播放出错
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Toast.makeText(this, R.string.sim_call_label_error_audio_play, Toast.LENGTH_SHORT).show();
            resetPlayState();
            // Returning true marks the error as handled, so the completion listener is not invoked
            // after it.
            return true;
        });
        //音频加载完成后再初始化SeekBar/时长
        mediaPlayer.setOnPreparedListener(mp -> {
            isPrepared = true;
            // Duration is in milliseconds, so the seek bar max matches the units of
            // getCurrentPosition used by progressRunnable.
            int duration = mp.getDuration();
            seekBar.setMax(duration);
            tvTotalTime.setText(formatTime(duration));
        });
    }

    private void preparePlayer(String path) {
        try {
            // 加载前先重置播放器
            resetPlayState();
            mediaPlayer.setDataSource(path);
            // 异步加载，避免阻塞主线程
            mediaPlayer.prepareAsync();
        } catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.sim_call_label_error_audio_load, Toast.LENGTH_SHORT).show();
        }
    }

    private void resetPlayState() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            isPrepared = false;
        }
        ivPlay.setImageResource(R.drawable.ic_play_success_voice);
        seekBar.setProgress(0);
        tvCurrentTime.setText("00:00:00");
        handler.removeCallbacks(progressRunnable);
    }

    private void togglePlay() {
        // 播放器已释放或尚未加载完成时不处理
        if (mediaPlayer == null || !isPrepared) return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            ivPlay.setImageResource(R.drawable.ic_play_success_voice);
            handler.removeCallbacks(progressRunnable);
        } else {
            mediaPlayer.start();
            ivPlay.setImageResource(R.drawable.ic_stop_success_voice);
            // post runs the loop once right away; it then reschedules itself.
            handler.post(progressRunnable);
        }
    }

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // 仅在播放中更新进度
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int pos = mediaPlayer.getCurrentPosition();
                seekBar.setProgress(pos);
                tvCurrentTime.setText(formatTime(pos));
            }
            // Reschedules every 100 ms even while paused, when it just skips the update; only the
            // removeCallbacks calls in pause, completion, reset and onDestroy end it.
            handler.postDelayed(this, 100);
        }
    };

    /**
     * 显示保存弹窗
     */
    private void showSaveDialog() {
        // Suggested name, which the user can change in the dialog before doSave receives it.
        String baseName = generateDefaultName();
        SolneViaSaveFileDialog dialog = new SolneViaSaveFileDialog(this, baseName);
        dialog.setClickListener(name -> doSave(name));
        dialog.show();
    }

    /**
     * 执行保存：复制文件到永久目录，并保存记录
     */
    private void doSave(String userName) {
        showLoading(getString(R.string.sim_call_label_loading_handle));
        // The copy runs off the UI thread; the result and all view and toast work return through
        // runOnUiThread.
        mergeExecutor.execute(() -> {
            // 复制文件到 internal storage
            File destDir = new File(getFilesDir(), "call_audios");
            // If the directory cannot be made, opening the output stream in copyFile fails and the
            // save reports an error.
            if (!destDir.exists()) destDir.mkdirs();

            newContentId = System.currentTimeMillis();
            String fileName = newContentId + ".m4a";
            File destFile = new File(destDir, fileName);

            // false when the temp file no longer exists or any read or write throws.
            boolean success = copyFile(new File(mTempAudioPath), destFile);

            runOnUiThread(() -> {
                dismissLoading();
                if (success) {
                    // 保存记录
                    CallContentBean bean = new CallContentBean();
                    bean.setId(newContentId);
                    bean.setName(userName);
                    bean.setAudioPath(destFile.getAbsolutePath());
                    bean.setVoiceId(voiceId);
                    bean.setVoiceName(voiceName);
                    // Create time is read after the copy, so it can be later than the id
                    // timestamp.
                    bean.setCreateTime(System.currentTimeMillis());

                    // 设置时长
                    if (mediaPlayer != null) {
                        bean.setAudioDuration((long)mediaPlayer.getDuration());
                    }

                    CallContentManager.getInstance().addCall(bean);

                    // From here back navigation goes to the list and onDestroy keeps the files.
                    hasSaved = true; // 标记已保存

                    // 保存成功后清空临时任务
                    VoiceGenerateTaskManager.getInstance().resetTask();

                    Toast.makeText(this, R.string.sim_call_label_save_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.sim_call_label_error_save, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    /**
     * 生成默认名称 (新通话X)
     */
    private String generateDefaultName() {
        List<CallContentBean> list = CallContentManager.getInstance().getCallList();
        // A null list counts as empty; with 3 saved records the name is the label followed by 4,
        // with none it ends in 1.
        int index = (list == null) ? 0 : list.size();
        return getString(R.string.sim_call_label_new_call) + (index + 1);
    }

    /**
     * 返回通话内容列表页
     */
    private void returnResult() {
        Intent intent = new Intent(this, ContentListSimCallActivity.class);

        // 回到已有的列表页，并关闭其上的页面
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        finish(); // 关闭结果页
        VoiceGenerateTaskManager.getInstance().resetTask();
    }

    @Override
    public void onBackPressed() {
        if (hasSaved) {
            returnResult();
            super.onBackPressed();
        } else {
            String message = getString(R.string.you_have_not);
            String title = getString(R.string.Are_you_sure_leave);
            String right = getString(R.string.Leave);
            String left = getString(R.string.voice_effects_save);
            // onClickCancel below discards the temp audio, resets the generation task and closes
            // the page; onClickSure opens the naming dialog so the user can save first.
            SameDialog dialog = new SameDialog(this, message, title, right, left);

            dialog.setClickListener(new SameDialog.ClickListener() {
                @Override
                public void onClickCancel() {
                    clearTempFiles();
                    // 离开时清空临时任务
                    VoiceGenerateTaskManager.getInstance().resetTask();
                    finish();
                }

                @Override
                public void onClickSure() {
                    showSaveDialog();
                }
            });
            dialog.show();
        }
    }

    private void showLoading(String msg) {
        // The dialog is built once with the first message; later calls reuse it and their msg is
        // not applied.
        if (loadingDialog == null) loadingDialog = new SimCallLoadingDialog(this, msg);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    private String formatTime(long millis) {
        // Integer division drops partial seconds: 3723500 ms gives 3723 s, then h=1, m=2, sec=3,
        // formatted as "01:02:03"; the fixed locale keeps the digits ASCII.
        int s = (int) (millis / 1000);
        int h = s / 3600;
        int m = (s % 3600) / 60;
        int sec = s % 60;
        return String.format(Locale.UK, "%02d:%02d:%02d", h, m, sec);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending post on this handler, including progressRunnable.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.stop(); // 先停止
            mediaPlayer.release(); // 再释放资源
            mediaPlayer = null; // 置空避免泄漏
        }
        // Unsaved previews are thrown away when the page goes.
        if (!hasSaved) {
            clearTempFiles();
        }
        // 关闭线程池
        if (!mergeExecutor.isShutdown()) {
            // shutdown still runs tasks already queued, so the cleanup submitted just above
            // completes.
            mergeExecutor.shutdown();
        }
    }

    private void clearTempFiles() {
        // Deletes the temp audio plus the files directly inside the cache tts_temp and tts_final
        // folders; it does not descend into subfolders.
        mergeExecutor.execute(() -> {
            if (!TextUtils.isEmpty(mTempAudioPath)) {
                File temp = new File(mTempAudioPath);
                if (temp.exists()) temp.delete();
            }
            File dir = new File(getCacheDir(), "tts_temp");
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null) for (File f : files) f.delete();
            }

            File destDir = new File(getCacheDir(), "tts_final");
            if (destDir.exists()) {
                File[] files = destDir.listFiles();
                if (files != null) for (File f : files) f.delete();
            }
        });
    }

    private boolean copyFile(File src, File dst) {
        // A missing source returns false before any destination file is created.
        if (!src.exists()) return false;
        FileInputStream in = null;
        FileOutputStream out = null;
        boolean success;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
            out.flush();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }
}
