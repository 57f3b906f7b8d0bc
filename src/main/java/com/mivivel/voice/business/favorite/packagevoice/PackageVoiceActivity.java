/*
 * Plays, shares and manages the user's favorite voice items and keeps the quick-share app list in
 * preferences. The item list is read from IxmeLinFavorites when the activity is constructed, and
 * the adapter reports user actions back through the OnItemActionListener methods implemented here.
 * Playing and sharing both map an item id to a local file path; when the file is missing they run
 * an IxriLioDownloadTask on TaskExecutor and continue in the task callback. The share list is
 * stored under "user_share_app_list" as an "appsum" count plus keys "app1" to "appN";
 * loadShareApps reads it and deleteAPP compacts it. selectedItem, stored by onSendClick, is what
 * onShareClick(String) later shares.
 */
package com.mivivel.voice.business.favorite.packagevoice;

import com.mivivel.voice.base.BaseListAdapter;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.business.ixrilio.IxriLioDownloadTask;
import app.ixrilio.favorite.IxmeLinFavorites;
import voice.mine.IconItem;
import com.mivivel.voice.dialog.LoadingDialog;
import app.dialog.ShareDialog;
import app.dialog.UsageTutorialDialog;
import task.TaskExecutor;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.utils.AppLaunchUtils;
import com.mivivel.voice.utils.TalkingDataUtils;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.ToastUtil;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.autosend.AutoSendService;
import com.mivivel.voice.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.common.task.TaskStatus;


import java.util.ArrayList;
import java.util.List;

public class PackageVoiceActivity extends BaseActivity implements View.OnClickListener
        , PackageVoiceDetailAdapter.OnItemActionListener {

    public ListView voiceListView;//语音包里面的语音列表
    public PackageVoiceDetailAdapter voiceAdapter;
    public ImageView leftButton;
    public TextView countView, shareAppView, rightButton;
    public LoadingDialog progressDialog;//加载动画
    public AudioPlayer audioPlayer;
    /**
     * Tracked with playingHolder so that starting a different item can reset the old row's play
     * icon.
     */
    public IxmeLinDetailItem playingItem;//语音包中正在播放的item
    public IxmeLinDetailItem selectedItem;//选择要进行发送和分享的项
    public BaseListAdapter.ItemViewHolder playingHolder;
    public ArrayList<IxmeLinDetailItem> voiceItems; //文件列表model
    public List<IconItem> shareApps; //文件分享应用model列表

    public PackageVoiceActivity(){
        // Read at construction, so the list and count reflect favorites as they were when this
        // instance was created.
        voiceItems=IxmeLinFavorites.getFavoriteVoicePacks();
        shareApps = new ArrayList<>();
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped before leaving; the left button also routes through here.
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_voice);
        updateStatusBarWithLightMode();
        audioPlayer = new AudioPlayer();

        shareAppView = (TextView) findViewById(R.id.tv_share_app);
        rightButton = (TextView) findViewById(R.id.tv_detail_right_button);
        countView = (TextView) findViewById(R.id.tv_voice_pack_count);
        int count = voiceItems != null ? voiceItems.size() : 0;
        countView.setText(String.format(StringUtils.getString(R.string.favorite_voice_count), count));

        leftButton = (ImageView) findViewById(R.id.package_detail_left_button);
        ImageView icon = (ImageView) findViewById(R.id.iv_voice_pack_icon);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        shareAppView.setOnClickListener(this);
        voiceListView = (ListView) findViewById(R.id.lv_package_voice);

        // 读取分享应用
        try {
            // Fills shareApps before it is handed to the adapter below.
            loadShareApps();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        voiceAdapter = new PackageVoiceDetailAdapter(voiceItems, R.layout.item_package_voice,
                shareApps);

        voiceAdapter.listener = this;
        voiceListView.setAdapter(voiceAdapter);
    }

    public void loadShareApps() throws PackageManager.NameNotFoundException  {
        Drawable smallSendIcon = getDrawable(R.drawable.ic_voice_package_detail_send_more);
        // A stored count of 2 or less, including the default 0 when nothing is saved, falls to the
        // else branch, which rewrites the list with the default entries.
        Integer sum = SessionUtils.getIntPref("user_share_app_list", "appsum", 0);

        if (sum > 2){ //判断用户已经配置好的需要显示的快捷分享应用数量
            // Trimming happens only when ad display is needed: a count of 6 becomes 4, key "app4"
            // is overwritten with "more", and "app5" and later keys are no longer read.
            if (sum > 4 && AdManager.getInstance().isNeedShowAD()){
                sum = 4;  //数量过多时最多保留4个
                SessionUtils.putIntPref("user_share_app_list", "appsum", sum); //记录应用数量
                SessionUtils.putStringPref("user_share_app_list", "app" + sum, "more");
            }
            // The last slot is never given an icon. For example, sum 3 reads only "app1" and
            // "app2".
            for (Integer i = 1; i < sum; i++){ //最后一项不设分享应用图标
                String pn = SessionUtils.getStringPref("user_share_app_list", "app" + i.toString(), "");
                // The two hard-coded package names use bundled drawables; any other package uses
                // its installed application icon.
                if (pn.equals("com.whatsapp")){
                    Drawable whatsmax = this.getDrawable(R.drawable.share_voice_whats);
                    shareApps.add(new IconItem(pn, whatsmax));
                }
                else if (pn.equals("org.telegram.messenger")){
                    Drawable telemax = this.getDrawable(R.drawable.share_voice_telegram);
                    shareApps.add(new IconItem(pn, telemax));
                }
                else{
                    Drawable dfap;
                    try{
                        dfap = this.getPackageManager().getApplicationIcon(pn);
                    }catch (Exception e) {
                        // Packages whose icon cannot be loaded, such as apps no longer installed,
                        // are skipped, so shareApps can hold fewer entries than sum minus one.
                        continue;
                    }
                    shareApps.add(new IconItem(pn, dfap));
                }

            }
        }//给默认值
        else {
            //默认分享应用：whatsapp、telegram和跳转更多操作"more"
            SessionUtils.putIntPref("user_share_app_list", "appsum", 3); //记录应用数量
            // Three slots are stored, but only the first two get icons, matching the read loop,
            // which skips the last slot.
            SessionUtils.putStringPref("user_share_app_list", "app1", "com.whatsapp");
            SessionUtils.putStringPref("user_share_app_list", "app2", "org.telegram.messenger");
            SessionUtils.putStringPref("user_share_app_list", "app3", "more");
            Drawable whatsmax = this.getDrawable(R.drawable.share_voice_whats);
            shareApps.add(new IconItem("com.whatsapp", whatsmax));
            Drawable telemax = this.getDrawable(R.drawable.share_voice_telegram);
            shareApps.add(new IconItem("org.telegram.messenger", telemax));
        }
        Log.e("TAG", "readAPP: " + shareApps.size());
    }

    @Override
    public void deleteAPP(int position) {
        // Stored keys start at "app1", so position is shifted by one. Each later entry moves down
        // one slot: with sum 4 and position 0, app1=app2, app2=app3, app3=app4, then appsum
        // becomes 3. With sum 1 or less nothing changes.
        Integer pos = position + 1;
        Integer sum = SessionUtils.getIntPref("user_share_app_list", "appsum", 0);
        if (sum > 1) {
            for (Integer i = pos,j; i < sum; i++){
                j = i + 1;
                String pn = SessionUtils.getStringPref("user_share_app_list", "app" + j.toString(), "");
                SessionUtils.putStringPref("user_share_app_list", "app" + i.toString(), pn);
            }
            int sum_tem = sum - 1;
            SessionUtils.putIntPref("user_share_app_list", "appsum", sum_tem);
        }
    }

    @Override
    public void onSendClick(IxmeLinDetailItem item) {
        // Only records the item; the share itself happens later in onShareClick(String).
        selectedItem = item;
    }

    @Override
    public void onShareClick(final IxmeLinDetailItem item, final int appIndex) {

        // Unless the user has opted out of the tutorial, the share runs only after the dialog is
        // confirmed; closing it without confirming shares nothing.
        if (!SessionUtils.isNoLongerNotice()) {
            UsageTutorialDialog dialog = new UsageTutorialDialog(this, true, true);
            dialog.show();
            dialog.setOnClickListener(new UsageTutorialDialog.TutorialListener() {
                @Override
                public void onConfirm() {
                    callShareToApp(PackageVoiceActivity.this, item, appIndex);
                }
            });

        } else {
            shareToApp(item, appIndex);
        }
    }

    public final void shareToApp(final IxmeLinDetailItem item, int appIndex) {
        final String filePath = AudioFileManager.getDownloadFilePath(item.id);
        // appIndex 0 selects the first hard-coded package name; any other value selects the
        // second.
        final String packageName = 0 == appIndex ? "com.tencent.mm" : "com.tencent.mobileqq";

        // A missing file is downloaded first and shared from the success callback. If the download
        // fails, nothing is shared and a message is shown.
        if (!FileUtils.isFileExists(filePath)) {
            TaskStatus task = new IxriLioDownloadTask(item.url, filePath);
            task.setCallback(new TaskCallback() {
                @Override
                public void onSuccess(Object result) {
                    callShareFile(PackageVoiceActivity.this, packageName, filePath);
                }

                @Override
                public void onFailed(Exception exception) {
                    ToastUtil.show("下载失败，请稍后重试");
                }
            });
            TaskExecutor.getInstance().execute(task);
            return;
        }

        shareFile(packageName, filePath);
    }

    @Override
    public void onFavoriteClick(IxmeLinDetailItem item,int pos) throws CloneNotSupportedException {
        // Adds or removes the item under "favoriteIxriLio", depending on its new favorite
        // flag.
        if (item.isFavorite) {
            IxmeLinFavorites.addFavoriteIxmeLin(item);
        } else {
            IxmeLinFavorites.removeFavoriteIxmeLin(item);
        }
    }

    @Override
    public void onPlayClick(final IxmeLinDetailItem item, final BaseListAdapter.ItemViewHolder holder) {
        // Items without a URL are ignored because they cannot be downloaded.
        if (item.url == null) {
            return;
        }
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
        // Tapping a playing item acts as a stop toggle.
        if (item.isPlay) {
            audioPlayer.stop();
            return;
        }
        final String filePath = AudioFileManager.getDownloadFilePath(item.id);
        // The listener is replaced on every play. onStart moves the playing marker: it flags this
        // item, clears the previous item's flag and icon when the ids differ, and dismisses the
        // loading dialog shown before a download.
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                // 开始播放
                item.isPlay = true;
                voiceAdapter.bindPlayIcon(holder, item);
                if (playingItem != null && playingHolder != null && item.id != playingItem.id) {
                    playingItem.isPlay = false;
                    voiceAdapter.bindPlayIcon(playingHolder, playingItem);
                }
                playingItem = item;
                playingHolder = holder;
                setLoading(false);
            }

            @Override
            public void onCompleted(boolean exception) {
                // 播放完成
                item.isPlay = false;
                voiceAdapter.bindPlayIcon(holder, item);
            }
        });

        // An existing file plays at once, with no loading dialog.
        if (FileUtils.isFileExists(filePath)) {
            Log.i("TAG", "current voice package is exist");
            audioPlayer.play(filePath);
            return;
        }

        setLoading(true);
        // 下载文件
        TaskStatus task = new IxriLioDownloadTask(item.url, filePath);
        task.setCallback(new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                String resultPath = (String) result;
                // When the player reports no active media player id, playback is stopped and the
                // previous playing flag is cleared before the downloaded file is played.
                if (audioPlayer.getMediaPlayerId() <= 0) {
                    audioPlayer.stop();
                    if (playingItem != null) {
                        playingItem.isPlay = false;
                    }
                    voiceAdapter.notifyDataSetChanged();
                }

                audioPlayer.play(resultPath);
            }

            @Override
            public void onFailed(Exception exception) {
                // On failure the loading dialog is dismissed here, because onStart, which normally
                // dismisses it, never runs.
                callSetLoading(PackageVoiceActivity.this, false);
                ToastUtil.show("下载失败，请稍后重试");
            }
        });
        TaskExecutor.getInstance().execute(task);
    }



    public final void downloadAndShare(final IxmeLinDetailItem item, final String packageName) {
        // Playback is stopped first so audio does not keep running while the target app is
        // launched.
        if (audioPlayer != null) {
            audioPlayer.stop();
        }

        final String filePath = AudioFileManager.getDownloadFilePath(item.id);

        if (!FileUtils.isFileExists(filePath)) {
            TaskStatus task = new IxriLioDownloadTask(item.url, filePath);
            task.setCallback(new TaskCallback() {
                @Override
                public void onSuccess(Object result) {
                    callShareFile(PackageVoiceActivity.this, packageName, filePath);
                }

                @Override
                public void onFailed(Exception exception) {
                    ToastUtil.show("下载失败，请稍后重试");
                }
            });
            TaskExecutor.getInstance().execute(task);
            return;
        }

        shareFile(packageName, filePath);
    }

    /**
     * Shows a tip, launches the target app, then starts AutoSendService through the application
     * instance with the file path in the "filepath" extra.
     */
    public final void shareFile(String packageName, String filePath) {
        ToastUtil.show(R.string.turn_up_tip);
        AppLaunchUtils.launchApp(packageName);

        Intent intent = new Intent(this, AutoSendService.class);
        Bundle bundle = new Bundle();
        bundle.putString("filepath", filePath);
        intent.putExtras(bundle);
        BaseApplication.instance.startService(intent);
    }

    /**
     * Static forwarders taking the activity explicitly; the anonymous callbacks and dialog
     * listeners call the instance methods through these.
     */
    public static void callShareFile(PackageVoiceActivity pageFrame, String packageName, String filePath) {
        pageFrame.shareFile(packageName, filePath);
    }

    public static void callShareToApp(PackageVoiceActivity pageFrame, IxmeLinDetailItem item,int appIndex) {
        pageFrame.shareToApp(item, appIndex);
    }

    public static void callSetLoading(PackageVoiceActivity pageFrame, boolean loadingState) {
        pageFrame.setLoading(loadingState);
    }

    /**
     * The dialog is created on first use and reused afterward; dismissing before it was ever shown
     * does nothing.
     */
    public final void setLoading(boolean loadingState) {
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        if (loadingState) {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(this);
            }
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onShareClick(final String packageName) {
        TalkingDataUtils.trackClick("2008010", "点击语音包详情语音分享");
        // Shares selectedItem, so onSendClick must have run first; as in the other overload, the
        // tutorial dialog gates the share unless the user has opted out.
        if (!SessionUtils.isNoLongerNotice()) {
            UsageTutorialDialog dialog = new UsageTutorialDialog(this, true, true);
            dialog.show();
            dialog.setOnClickListener(new UsageTutorialDialog.TutorialListener() {
                @Override
                public void onConfirm() {
                    downloadAndShare(selectedItem, packageName);
                }
            });

        } else {
            downloadAndShare(selectedItem, packageName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_app:
                ShareDialog dialog = new ShareDialog(this);
                dialog.show();
                break;
            case R.id.package_detail_left_button:
                onBackPressed();
                break;
            case R.id.tv_detail_right_button:
                startActivity(new Intent(this, UsingTutorialActivity.class));
                break;
        }
    }
}
