/*
 * Screen listing the user's saved voice files with play, delete, upload and send actions, plus a
 * row of target-app icons used for sending. onCreate builds a MineVoiceList for the voices, fills
 * iconList from the "user_share_app_list" preferences through readAPP, and hands both to
 * MineVoiceAdapter, which calls back through VoiceActionListener. The share targets are stored as
 * numbered keys app1 to app<appsum>, with the last counted key holding "more"; init, addAPP,
 * deleteAPP and readAPP all write the list in that shape. Sending launches the chosen app and
 * starts AutoSendService with the file path. A picture picked for an upload returns through
 * onActivityResult into the open VoiceUploadDialog.
 */
package com.mivivel.voice.business.mine.minevoice;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.base.BaseListAdapter;
import com.mivivel.voice.base.LoadingDialog;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.autosend.AutoSendService;
import com.mivivel.voice.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.utils.SessionUtils;
import com.mivivel.voice.utils.AppLaunchUtils;
import com.mivivel.voice.utils.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.dialog.DeleteDialog;
import dialog.ShareConfirmDialog;
import app.dialog.ShareDialog;
import app.dialog.ShareVoiceDialog;
import app.dialog.TopActivityDialog;
import app.dialog.VoiceUploadDialog;
import com.alibaba.fastjson.JSON;
import membership.MembershipManager;
import util.ResourceUtils;
import voice.mine.IconItem;
import voice.mine.MineVoiceList;
import voice.mine.VoiceEntry;
import com.blankj.utilcode.util.StringUtils;

public class MineVoiceActivity extends BaseActivity implements MineVoiceAdapter.VoiceActionListener, MineVoiceIconAdapter.IconAdapterListener {

    private static final String TAG = "MineVoiceActivity";
    /**
     * Preference file name, also read directly by MineVoiceIconAdapter for its "appsum" count.
     */
    private static final String applist = "user_share_app_list";
    private View noDataLayout;
    /**
     * Created in onCreate; supplies the voice list, the file paths for playback and the deletion
     * used by the adapter callbacks.
     */
    private MineVoiceList presenter;
    private ListView lvMineVoice;
    /**
     * Voice chosen by the last onSendClick; onSendFile does nothing while this is null.
     */
    private VoiceEntry shareItem;
    private TextView tv_voice_pack_count;
    private ImageView ivLeft;
    private AudioPlayer player;
    private MineVoiceAdapter adapter;
    /**
     * Row and item of the voice that last started playing, kept so that its play icon can be reset
     * when a different voice starts.
     */
    private BaseListAdapter.ItemViewHolder detailHolder;
    private VoiceEntry detailItem;
    private TextView tv_share_app;

    /**
     * Share-target icons built by readAPP and handed to MineVoiceAdapter.
     */
    private List<IconItem> iconList = new ArrayList<IconItem>();

    //图片选择请求的CODE
    private static final int CHOOSE_PICTURE = 1010;

    //声音上传对话框
    private VoiceUploadDialog uploadDialog;

    //分享的音频文件路径
    private String filepath;

    public final Context getContext()
    {
        throw new RuntimeException("Stub!");
    }

    /**
     * 启动目标应用并通过自动发送服务分享音频文件
     */
    private void doShare(String packageName,String filepath){

        ToastUtils.showToastRes(R.string.vulomn_tips);
        AppLaunchUtils.launchApp(packageName);
        // The path reaches AutoSendService under the "filepath" extra; the service is started
        // through the application instance, not through this activity.
        Intent intent=new Intent(MineVoiceActivity.this,AutoSendService.class);
        Bundle bundle = new Bundle();
        bundle.putString("filepath" , filepath);
        intent.putExtras(bundle);
        BaseApplication.getInstance().startService(intent);

    }

    private void initClick(){
        // Opens ShareDialog without handing it any voice from this screen.
        tv_share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog shareDialog=new ShareDialog(MineVoiceActivity.this);
                shareDialog.show();
            }
        });

        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        findViewById(R.id.tv_detail_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineVoiceActivity.this, UsingTutorialActivity.class);
                startActivity(intent);
            }
        });
    }

    private void sendOtherApp(final VoiceEntry user, String packageName){
        player.stop();
        ToastUtils.showToastRes(R.string.turn_up_tip);
        System.out.println(packageName);
        AppLaunchUtils.launchApp(packageName);

        Intent intent=new Intent(MineVoiceActivity.this,AutoSendService.class);
        Bundle bundle = new Bundle();
        bundle.putString("filepath" , AudioFileManager.getFavoriteFilePath()+"/"+user.getName());
        intent.putExtras(bundle);
        BaseApplication.getInstance().startService(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_voice);

        // 初始化控件
        noDataLayout = findViewById(R.id.layout_no_data);
        lvMineVoice = findViewById(R.id.lv_mine_voice);
        tv_voice_pack_count = findViewById(R.id.tv_voice_pack_count);
        tv_share_app=findViewById(R.id.tv_share_app);
        ivLeft=findViewById(R.id.package_detail_left_button);

        // Errors while loading voices or app icons are only printed. Views found before the
        // failure keep their state, initClick still runs, and player may stay null.
        try {
            // 初始化presenter
            iconList.clear();
            presenter = new MineVoiceList(this);
            // A missing or empty voice list hides the list view and shows the no-data layout with
            // its text instead.
            if (presenter.getVoices() == null || presenter.getVoices().size() == 0) {
                // 无数据
                lvMineVoice.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                // 设置无数据提示文字
                ((TextView) (noDataLayout.findViewById(R.id.tv_no_data_text))).setText(ResourceUtils.getString(R.string.mine_voice_no_data_text));
            }

            // Runs before the adapter is built, so iconList is already filled when
            // MineVoiceAdapter receives it.
            readAPP();
            // 初始化adapter并配置listview
            adapter = new MineVoiceAdapter(presenter.getVoices(), R.layout.item_mine_voice,iconList);
            adapter.setListener(this);
            lvMineVoice.setAdapter(adapter);

            // 初始化播放器
            player = new AudioPlayer();

            // Locale.UK fixes how the count is formatted, whatever the device locale.
            tv_voice_pack_count.setText(String.format(Locale.UK, StringUtils.getString(R.string.favorite_voice_count), presenter.getVoices().size()));
        } catch (IOException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        initClick();
    }

    @Override
    public void onPlayClick(final BaseListAdapter.ItemViewHolder holder, final VoiceEntry user) {
        // A voice already marked checked is the one playing, so tapping it again stops playback
        // instead of restarting it.
        if (user.isChecked()) {
            player.stop();
            return;
        } else {
            /* 配置播放器回调并播放音频 */
            player.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
                @Override
                public void onCompleted(boolean b) {
                    user.setChecked(false);
                    adapter.updatePlayIcon(holder, user);
                }

                @Override
                public void onStart() {
                    user.setChecked(true);
                    adapter.updatePlayIcon(holder, user);

                    // 更新当前播放音频，若当前播放音频与上一个播放音频不是同一个则停止并更新图标
                    if (detailItem != null && detailHolder != null && !user.getName().equals(detailItem.getName())) {
                        detailItem.setChecked(false);
                        adapter.updatePlayIcon(detailHolder, detailItem);
                    }

                    // Remembered so that the next different voice can reset this row's icon.
                    detailItem = user;
                    detailHolder = holder;
                }
            });

        }

        // Reached only for a voice that is not playing; the presenter turns the entry into its
        // file path.
        player.play(presenter.getVoicePath(user));
    }

    @Override
    public void onDeleteClick(VoiceEntry user, final int position) {
        // Playback stops as soon as delete is tapped, even if the user then cancels the dialog.
        player.stop();
        Log.d(TAG, "onDeleteClick: " + user.getName());
        // 弹出删除确认对话框
        new DeleteDialog(this, new DeleteDialog.DeleteListener() {
            @Override
            public void onConfirm() {
                // 删除音频并刷新列表
                presenter.deleteVoice(position);
                adapter.notifyDataSetChanged();
                // The count label reads the adapter's count after the deletion, so it matches the
                // rows now shown.
                tv_voice_pack_count.setText(String.format(Locale.UK, StringUtils.getString(R.string.favorite_voice_count), adapter.getCount()));
            }
        }).show();
    }

    @Override
    public void onUploadClick(final VoiceEntry user) {
        // Held in a field so onActivityResult can give the chosen picture to this dialog.
        uploadDialog = new VoiceUploadDialog(this, user);
        uploadDialog.setCallback(new VoiceUploadDialog.UploadCallback() {
            @Override
            public void upload(VoiceEntry item, String category, String name) {
                // The request body is a JSON object with the voice's file name under "vn", the
                // chosen category under "cn" and the entered name under "pn".
                Map<String, String> params = new HashMap<>();
                params.put("vn", item.getName());
                params.put("cn", category);
                params.put("pn", name);
                NetWork.requestWithToken(NetWork.UPLOAD, JSON.toJSONString(params), new TaskCallback() {
                    @Override
                    public void onFailed(Exception e) {
                        // The dialog stays open on failure, so the user can try again.
                        ToastUtils.showMessage("上传失败，请稍后重试");
                    }

                    @Override
                    public void onSuccess(Object result) {
                        uploadDialog.dismiss();
                        ToastUtils.showMessage("上传成功");
                    }
                });
            }

            @Override
            public void onPickPicture() {
                // The picked image comes back through onActivityResult with the CHOOSE_PICTURE
                // request code.
                Intent intent=new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent,CHOOSE_PICTURE);
            }
        });
        uploadDialog.show();
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // player is null if onCreate failed before creating it, which is why it is checked here.
        if (player != null) {
            player.stop();
        }

        dismiss();
    }

    @Override
    public void onSendClick(VoiceEntry user) {
        // Only records the voice; the send happens when an app icon later calls onSendFile.
        shareItem = user;
    }

    @Override
    public void onSendFile(final String packageName) {
        // Without a prior onSendClick there is nothing to send.
        if (shareItem == null) return;
        // Favorite directory plus the voice's name; for example, a voice named a.mp3 gives
        // <favorite dir>/a.mp3.
        filepath = (AudioFileManager.getFavoriteFilePath() + "/" + shareItem.getName());
        // Once the user has chosen not to be reminded again, the confirm dialog is skipped and the
        // share starts at once.
        if (!SessionUtils.isNoLongerNotice()) {
            ShareConfirmDialog shareConfirmDialog = new ShareConfirmDialog(LoadingDialog.getCurrentActivity(), true, packageName, filepath);
            shareConfirmDialog.show();
            shareConfirmDialog.setOnClickListener(new ShareConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Reads the filepath field at confirm time, so it uses the path from the
                    // latest onSendFile call.
                    doShare(packageName,filepath);
                }
            });
        } else {
            doShare(packageName,filepath);
        }
    }

    public void onSendClick() {
    }

    public void onSendOther(VoiceEntry user) {
        // The dialog is attached to whatever activity is on top, which need not be this one.
        Activity currentActivity = TopActivityDialog.getCurrentActivity();
        ShareVoiceDialog shareVoiceDialog = new ShareVoiceDialog(currentActivity);
        shareVoiceDialog.show();
    }

    public void init(){
        // Resets the share list to a single "more" entry: appsum becomes 1 and app1 becomes
        // "more".
        int appsum = 1;
        SessionUtils.putIntPref(applist,"appsum",appsum);
        SessionUtils.putStringPref(applist,"app" + Integer.toString(appsum), "more");
    }

    public void addAPP(String packageName){
        // Writes the new package over the "more" slot at app<appsum> and moves "more" to the next
        // key. Example: appsum 3 with app3 = "more" and package p gives app3 = p, app4 = "more"
        // and appsum 4.
        Integer appsum = SessionUtils.getIntPref(applist,"appsum",0);
        String intappsum = appsum.toString();
        SessionUtils.putStringPref(applist,"app" + intappsum, packageName);
        appsum++;
        intappsum = appsum.toString();
        SessionUtils.putStringPref(applist,"app" + intappsum, "more");
        SessionUtils.putIntPref(applist,"appsum",appsum);
    }

    @Override
    public void deleteAPP(int position) {
        // Removes key app<position + 1> by copying each later key one slot down, the trailing
        // "more" included, then lowers appsum by one. Example: appsum 4 and position 1 give app2 =
        // old app3, app3 = old app4, and appsum 3; the old app4 stays stored but falls outside the
        // count. Nothing changes when appsum is 1 or less.
        Integer i = position + 1;
        Integer j;
        String n;
        Integer appsum = SessionUtils.getIntPref(applist,"appsum",0);
        if(appsum > 1) {
            // 将后面的应用依次前移一位
            while (i < appsum) {
                j = i + 1;
                n = SessionUtils.getStringPref(applist, ("app" + j.toString()), "");
                SessionUtils.putStringPref(applist, ("app" + i.toString()), n);
                i++;
            }
            SessionUtils.putIntPref(applist, "appsum", appsum - 1);
        }
    }

    public void readAPP() throws PackageManager.NameNotFoundException {
            // Builds iconList from the stored share list, reading keys app1 to app<appsum - 1> but
            // not the final "more" key. Two known packages use bundled drawables; every other
            // package gets its installed icon from the package manager.
            String n ;
            Integer i=1;
            IconItem moreicon = new IconItem("more", getDrawable(R.drawable.ic_voice_package_detail_send_more));
            Integer appsum = SessionUtils.getIntPref(applist,"appsum",0);
            // An appsum of 2 or less, including the default 0 on first run, goes to the else
            // branch, which seeds the default list.
            if(appsum > 2)
            {
                // Non-members are capped at appsum 4, meaning app1 to app3 plus "more" at app4;
                // stored keys past app4 stay but are no longer counted.
                if(appsum > 4 && MembershipManager.getInstance().isNonMember())
                {
                    appsum = 4;
                    SessionUtils.putIntPref(applist,"appsum",appsum);
                    SessionUtils.putStringPref(applist, "app4", "more");
                }
                while(i < appsum) {
                    n = SessionUtils.getStringPref(applist, ("app" + i.toString()), "");
                    // These two packages use drawables shipped with the app instead of asking the
                    // package manager.
                    if (n.equals("com.whatsapp")){
                        Drawable whats = getDrawable(R.drawable.share_voice_whats);
                        IconItem whatsicon = new IconItem(n,whats);
                        iconList.add(whatsicon);
                        i++;
                    }else if(n.equals("org.telegram.messenger")){
                        Drawable telegram = getDrawable(R.drawable.share_voice_telegram);
                        IconItem telegramicon = new IconItem(n,telegram);
                        iconList.add(telegramicon);
                        i++;
                    }else{
                        Drawable Appicon;
                        // An app whose icon cannot be loaded is left out of the list and its
                        // key is removed from the preferences.
                        try{Appicon = getPackageManager().getApplicationIcon(n); }
                        catch (Exception e)
                        {
                            // deleteAPP(i - 1) shifts the following entries down onto key app<i>,
                            // so i is not advanced and the local appsum is lowered to match the
                            // stored one.
                            deleteAPP(i - 1);
                            appsum--;
                            continue;
                        }
                        IconItem othericon = new IconItem(n,Appicon);
                        iconList.add(othericon);
                        i++;
                    }
                }

            }else{
                // Default list: the two packages with bundled icons at app1 and app2, "more" at
                // app3, and appsum 3; only the two app icons go into iconList.
                n = "com.whatsapp";
                SessionUtils.putIntPref(applist,"appsum",3);
                SessionUtils.putStringPref(applist, "app" + Integer.toString(1), n);
                n = "org.telegram.messenger";
                SessionUtils.putStringPref(applist, "app" + Integer.toString(2), n);
                n = "more";
                SessionUtils.putStringPref(applist, "app" + Integer.toString(3), n);
                Drawable Ics_whats = getDrawable(R.drawable.share_voice_whats);
                iconList.add(new IconItem("com.whatsapp",Ics_whats));
                Drawable Ics_telegram = getDrawable(R.drawable.share_voice_telegram);
                iconList.add(new IconItem("org.telegram.messenger",Ics_telegram));
            }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == CHOOSE_PICTURE)//选择图片后返回
        {
            // Ignores the result if no upload dialog has been opened or the picker returned no
            // data, as happens when the user cancels.
            if (uploadDialog == null || data == null) {
                return;
            }
            Uri uri=data.getData();
            ContentResolver contentResolver = getContentResolver();
            try {
                // try-with-resources closes the stream after decoding, and the decoded bitmap goes
                // straight into the upload dialog.
                try (InputStream in = contentResolver.openInputStream(uri)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    uploadDialog.setPicture(bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
