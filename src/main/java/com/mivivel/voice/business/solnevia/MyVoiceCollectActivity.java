/*
 * Screen that lists the user's saved voices from VoiceStateCache and handles play, share, delete
 * and rename through the adapter's listener. Playback uses audioPlayer, and a file that is not on
 * disk is downloaded first with DownloadTask to a path derived from the voice id. detailItem and
 * detailHolder record the last item that started playing, so its button can be reset when another
 * item starts. Sharing either opens another app and starts AutoSendService with the file path, or,
 * with an empty app name, shows WillPlayDialog. That dialog leads through DelayedPlayCallback to
 * startAudioPlayback on the separate player field. onDestroy releases both players and sets them
 * to null, and the download callbacks check for that.
 */
package com.mivivel.voice.business.solnevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.autosend.AutoSendService;
import com.mivivel.voice.business.solnevia.adapter.MyVoiceCollectAdapter;
import com.mivivel.voice.business.solnevia.bean.MyVoiceBean;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.utils.AppLaunchUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.ToastUtils;

import voice.pack.DownloadTask;

import java.util.List;

import dialog.SameDialog;
import dialog.SaveFileDialog;
import dialog.ShareDialog;
import dialog.WillPlayDialog;

import com.mivivel.voice.dialog.LoadingDialog;

import voice.generation.VoiceStateCache;

import task.TaskExecutor;

/**
 * MyVoice 列表
 *
 */
public class MyVoiceCollectActivity extends BaseActivity {

    private RecyclerView voiceCollectRv;
    private MyVoiceCollectAdapter myVoiceCollectAdapter;
    /**
     * The list last passed to the adapter. Deletion removes from it by position, so it is
     * reassigned each time new data is set.
     */
    private List<MyVoiceBean> voiceList;
    private LoadingDialog loadingDialog;
    /**
     * Player for taps in the list. playClick creates it again if it is null.
     */
    private AudioPlayer audioPlayer;
    /**
     * Item and row of the last playback that reported onStart. They are used to clear that item's
     * playing state when a different item starts.
     */
    private MyVoiceBean detailItem;
    private BaseViewHolder detailHolder;
    /**
     * Separate player for delayed playback started from the share dialog. It is replaced on each
     * call to startAudioPlayback.
     */
    private AudioPlayer player;

    public static void launchMyVoiceCollectActivity(Activity activity) {
        Intent intent = new Intent(activity, MyVoiceCollectActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_my_voice_collect);
        // Lets the window resize when the soft keyboard appears, for example while typing a new
        // name in the rename dialog.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        voiceCollectRv = findViewById(R.id.voice_collect_rv);
        audioPlayer = new AudioPlayer();

        initMyVoiceCollectAdapter();
        initClick();

        TalkingDataUtils.trackMemberEvent("1010005", "进入 My Voice页面", "进入 My Voice页面");
    }

    private void initClick() {
        TitleBar actionBar = findViewById(R.id.action_bar_ex);
        actionBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                // Playback is stopped before the screen finishes, so audio does not continue after
                // the user leaves.
                if (audioPlayer != null) audioPlayer.stop();
                finish();
            }
        });
    }


    private void initMyVoiceCollectAdapter() {
        View emptyView = View.inflate(this, R.layout.item_my_voice_empty, null);
        myVoiceCollectAdapter = new MyVoiceCollectAdapter(this);
        voiceCollectRv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shows this view when its data list is empty.
        myVoiceCollectAdapter.setEmptyView(emptyView);
        voiceCollectRv.setAdapter(myVoiceCollectAdapter);

        myVoiceCollectAdapter.setListener(new MyVoiceCollectAdapter.OnVoiceItemActionListener() {
            @Override
            public void onPlay(MyVoiceBean t, BaseViewHolder holder) {
                playClick(t, holder);
            }

            @Override
            public void onShare(MyVoiceBean t, int pos) {
                showShareDialog(t);
            }

            @Override
            public void onDelete(MyVoiceBean t, int pos) {
                showTipSameDialog(t, pos);
            }

            @Override
            public void onEdit(MyVoiceBean t, int pos) {
                initSaveDialog(t, pos);
            }
        });

        voiceList = VoiceStateCache.getMyVoices();
        // The adapter gets the same list reference that voiceList holds, which the delete handler
        // depends on.
        myVoiceCollectAdapter.setNewData(voiceList);
    }

    private void initSaveDialog(MyVoiceBean t, int pos) {
        SaveFileDialog saveFileDialog = new SaveFileDialog(this, t.getFileName());
        saveFileDialog.setListener(new SaveFileDialog.OnSaveListener() {
            @Override
            public void onSave(String s) {
                // Rename reads the cached list again, renames the first entry whose id matches,
                // saves the whole list and shows it. If no id matches, the list is saved
                // unchanged.
                List<MyVoiceBean> curVoices = VoiceStateCache.getMyVoices();
                for (int i = 0; i < curVoices.size(); i++) {
                    if (curVoices.get(i).getId() == t.getId()) {
                        curVoices.get(i).setFileName(s);
                        break;
                    }
                }
                VoiceStateCache.saveMyVoices(curVoices);
                voiceList = curVoices;
                myVoiceCollectAdapter.setNewData(curVoices);
            }
        });
        saveFileDialog.showDialog();
    }

    private void playClick(MyVoiceBean t, BaseViewHolder holder) {
        // Items without a sound URL cannot be played or downloaded, so the tap is ignored.
        if (t.getSoundUrl() == null) return;
        if (audioPlayer == null) audioPlayer = new AudioPlayer();

        // Tapping an item that is already playing only stops the player; nothing new starts.
        if (t.isPlaying()) {
            audioPlayer.stop();
            return;
        }

        // The path depends only on the id. The same path serves as the cache check, the download
        // target and the file path in doShare.
        String filePath = AudioFileManager.getDownloadFilePath(t.getId());
        // The listener is replaced on every tap, so its callbacks update the item and row that
        // were tapped last.
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                t.setPlaying(true);
                myVoiceCollectAdapter.refreshPlayButton(holder, t);
                // Example: item 3 is playing and item 7 starts. Item 7 is marked playing, then
                // item 3 is marked not playing and its row is refreshed. Replaying the same id
                // skips the reset.
                if (detailItem != null && detailHolder != null && t.getId() != detailItem.getId()) {
                    detailItem.setPlaying(false);
                    myVoiceCollectAdapter.refreshPlayButton(detailHolder, detailItem);
                }

                detailItem = t;
                detailHolder = holder;

                // Hides the loading dialog that was shown while the file downloaded; if none was
                // shown, nothing happens.
                showLoading(false);
            }

            @Override
            public void onCompleted(boolean b) {
                t.setPlaying(false);
                myVoiceCollectAdapter.refreshPlayButton(holder, t);
            }
        });
        if (FileUtils.fileExists(filePath)) {
            Log.i("TAG", "current voice package is exist");
            audioPlayer.play(filePath);
        } else {
            // The loading dialog stays up until playback reports onStart or the download fails.
            showLoading(true);
            TaskStatus taskStatus = new DownloadTask(t.getSoundUrl(), filePath);
            taskStatus.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String resultObject) {
                    // onDestroy sets audioPlayer to null, so a download that finishes after the
                    // screen closes plays nothing.
                    if (audioPlayer == null) return;
                    // When the player reports no media player id, the player is stopped and the
                    // last item is cleared, and the whole list is redrawn before the downloaded
                    // file is played.
                    if (audioPlayer.getMediaPlayerId() <= 0) {
                        audioPlayer.stop();
                        if (detailItem != null) detailItem.setPlaying(false);
                        myVoiceCollectAdapter.notifyDataSetChanged();
                    }
                    audioPlayer.play(resultObject);
                }

                @Override
                public void onFailed(Exception ex) {
                    // Failure hides the loading dialog and shows a toast; nothing is played.
                    showLoading(false);
                    ToastUtils.showMessage("下载失败，请稍后重试");
                }
            });
            TaskExecutor.getExecutor().execute(taskStatus);
        }
    }

    private void showLoading(boolean visible) {
        // 替换原生的切换动画
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        if (visible) {
            // The loading dialog is created on first use and reused after that.
            if (null == loadingDialog) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
        } else {
            if (null != loadingDialog) {
                loadingDialog.dismiss();
            }
        }
    }

    private void showShareDialog(MyVoiceBean t) {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setListener(new ShareDialog.OnShareListener() {
            @Override
            public void onShareClick(String shareApp) {
                doShare(shareApp, t);
            }

        });
        shareDialog.showDialog();
    }

    private void doShare(String shareApp, MyVoiceBean t) {
        if (t == null) return;
        // Uses the same id-derived path as playback, so a file that was already played is shared
        // without downloading it again.
        String filePath = AudioFileManager.getDownloadFilePath(t.getId());
        String soundUrl = t.getSoundUrl();
        // Sharing downloads the file first if it is missing. A failed download shows a toast and
        // nothing is sent.
        if (!FileUtils.fileExists(filePath)) {
            TaskStatus taskStatus = new DownloadTask(soundUrl, filePath);
            taskStatus.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String resultObject) {
                    sendVoice(shareApp, filePath);
                }

                @Override
                public void onFailed(Exception ex) {
                    ToastUtils.showMessage("下载失败，请稍后重试");
                }
            });
            TaskExecutor.getInstance().addTask(taskStatus);
        } else {
            sendVoice(shareApp, filePath);
        }
    }

    private void sendVoice(String shareApp, String filePath) {
        // An empty or null app name means the file plays on this device after a confirmation
        // dialog. The delay comes from SessionUtils in seconds.
        if (TextUtils.isEmpty(shareApp)) {
            int gapSecond = SessionUtils.getPlayDelayDuration();
            WillPlayDialog willPlayDialog = new WillPlayDialog(this);
            willPlayDialog.setListener(new DelayedPlayCallback(this, filePath, gapSecond));
            willPlayDialog.showDialog();
        } else {
            // A tip toast is shown, the target app is opened, and AutoSendService is started
            // through the application context with the file path under the key "filepath".
            ToastUtils.showToastRes(R.string.turn_up_tip);
            AppLaunchUtils.launchApp(shareApp);

            Intent service = new Intent(this, AutoSendService.class);
            Bundle b = new Bundle();
            b.putString("filepath", filePath);
            service.putExtras(b);

            BaseApplication.getInstance().startService(service);
        }
    }

    /**
     * Package-private so DelayedPlayRunnable can call it. It stops list playback and releases the
     * previous delayed player before creating a new one; after onDestroy it plays nothing.
     */
    void startAudioPlayback(String filePath) {
        // Calls that arrive from the Handler after the activity is destroyed are dropped here.
        if (isDestroyed()) return;
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
        if (player != null) {
            player.release();
        }
        player = new AudioPlayer();
        player.play(filePath);
    }

    private void showTipSameDialog(MyVoiceBean t, int pos) {
        String title = getString(R.string.Are_you_sure);
        String tip = getString(R.string.revert_it);
        String confirm = getString(R.string.Delete);
        SameDialog sameDialog = new SameDialog(this, title, tip, confirm);
        sameDialog.setListener(new SameDialog.OnSameListener() {
            @Override
            public void onConfirm() {
                // Removal is by adapter position, while the cache removes by id.
                // notifyItemRangeChanged rebinds the later rows so the positions they report to
                // the listener shift down by one.
                voiceList.remove(pos);
                myVoiceCollectAdapter.notifyItemRemoved(pos);
                myVoiceCollectAdapter.notifyItemRangeChanged(pos, voiceList.size());
                VoiceStateCache.removeMyVoice(t.getId());
                ToastUtils.showMessage(getString(R.string.Delete_successfully));
            }

            @Override
            public void onCancel() {

            }
        });
        sameDialog.showDialog();
    }

    @Override
    public void onDestroy() {
        // Both players are released and set to null so later download callbacks can see that the
        // screen is gone.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops list playback after the back press has been handled by the base class.
        if (audioPlayer != null) audioPlayer.stop();
    }
}
