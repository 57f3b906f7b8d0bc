/*
 * Lets the user build a voice pack from a cropped cover picture, a name and a set of copied audio
 * files, then saves it locally and announces it. Cover taps check the image-read permission for
 * the running API level and open the system gallery with a crop step. The cropped result comes
 * back in onActivityResult, which records smallPicPath and calls changePic to set isChoosePic.
 * Audio picks are copied into the self-upload directory, turned into MadeVoiceItem entries by the
 * presenter, kept in mAudioList and pushed to the adapter. The upload button checks cover, name
 * and list, gates on VIP status, saves through SpSelfMadeDataUtils and posts a
 * SelfMadeItemCreateEvent before finishing.
 */
package com.mivivel.voice.business.selfmade;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.dialog.PayEnterDialogActivity;
import com.mivivel.voice.business.selfmade.adapter.SelfMadeAdapter;
import com.mivivel.voice.utils.BitmapUtils;
import com.mivivel.voice.utils.CropOptionsFactory;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.StringUtil;
import com.mivivel.voice.utils.ToastUtils;
import com.yalantis.ucrop.UCrop;

import account.AccountStore;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.mivivel.voice.business.selfmade.bean.MadeVoiceItem;
import com.mivivel.voice.business.selfmade.bean.SelfMadeItem;
import com.mivivel.voice.business.selfmade.event.SelfMadeItemCreateEvent;
import com.mivivel.voice.business.selfmade.presenter.SelfMadePresenter;
import com.mivivel.voice.business.selfmade.utils.SpSelfMadeDataUtils;
import org.greenrobot.eventbus.EventBus;
import com.blankj.utilcode.util.StringUtils;

public class SelfMadeActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_AUDIO = 1001;
    /**
     * Used in two ways: the picker and the button background block once the list holds 100
     * entries, while upload rejects only more than 100, because one multi-select can add several
     * files after the picker check passed.
     */
    private static final int MAX_AUDIO_COUNT = 100;

    /**
     * Becomes true only after a cropped bitmap was decoded and shown; upload requires it, and
     * resetToDefaultState clears it together with smallPicPath.
     */
    private boolean isChoosePic = false;
    /**
     * Drawable put back into the cover slot when the chosen picture is removed.
     */
    private int defaultImageResId = R.drawable.upload_cover_icon;

    /**
     * Rebuilt on every cover tap so it holds the permission name that fits the running API level.
     */
    private String[] needStoragePerms;
    private TextView upload_cover;
    private ImageView ivAddPic, deleteIv;
    private EditText etName;
    private View uploadAudioView;//上传音频
    private RecyclerView rvSelfMade;
    private SelfMadeAdapter selfMadeAdapter;
    private SelfMadePresenter selfMadePresenter;
    /**
     * Holds the chosen audio; the adapter is refilled from it after each pick, and deletes use one
     * position for both, so the two must keep the same order.
     */
    private List<MadeVoiceItem> mAudioList = new ArrayList<>();
    /**
     * Crop output URI as a string, set in onActivityResult; onUploadClick needs it non-null and
     * stores it as the pack's picture path.
     */
    private String smallPicPath;
    private String mUniqueNameTime;

    private View upload_cover_view, self_made_add_view;
    private TextView tvUpload,add_upload_audio_tv;

    /**
     * 输入过滤
     **/
    private TextWatcher etWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged( CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged( CharSequence s, int start, int before, int count) {
            // Strips spaces and applies the length cap. When this changes the text, setText fires
            // the watcher again, but that pass sees an already filtered string, finds it equal and
            // stops, so it recurses only once.
            String newS = StringUtil.limitLength(StringUtil.filterSpace(s.toString())
            );
            if (!newS.equals(s.toString())) {
                etName.setText(newS);
                // Puts the cursor back where the edit began, rather than where setText would leave
                // it.
                etName.setSelection(start);

            }
        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_made);

        selfMadePresenter = new SelfMadePresenter(this);

        mUniqueNameTime=AudioFileManager.getRecodeFile();
        // initView must run before initClick and initSelfMadeAdapter, since both use the view
        // fields it assigns.
        initView();
        initClick();
        initSelfMadeAdapter();

    }

    private void initView() {
        upload_cover = (TextView) findViewById(R.id.upload_cover);
        ivAddPic = (ImageView) findViewById(R.id.iv_self_made_add);
        deleteIv = (ImageView) findViewById(R.id.delete_iv);
        etName = (EditText) findViewById(R.id.et_self_made_name);
        uploadAudioView = findViewById(R.id.upload_audio_view);
        rvSelfMade = (RecyclerView) findViewById(R.id.rv_self_made);
        tvUpload = findViewById(R.id.tv_self_made_upload);
        self_made_add_view = findViewById(R.id.self_made_add_view);
        add_upload_audio_tv = (TextView) findViewById(R.id.add_upload_audio_tv);
        upload_cover_view = findViewById(R.id.upload_cover_view);

        // Delete stays hidden until a cover is shown; changePic reveals it and resetToDefaultState
        // hides it again.
        deleteIv.setVisibility(View.GONE);
    }

    private void initClick() {
        upload_cover.setOnClickListener(this);
        deleteIv.setOnClickListener(this);
        etName.addTextChangedListener(etWatcher);

        uploadAudioView.setOnClickListener(this);
        tvUpload.setOnClickListener(this);
        self_made_add_view.setOnClickListener(this);
        upload_cover_view.setOnClickListener(this);
        findViewById(R.id.ai_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initSelfMadeAdapter() {
        selfMadeAdapter = new SelfMadeAdapter(SelfMadeActivity.this);
        rvSelfMade.setLayoutManager(new LinearLayoutManager(SelfMadeActivity.this, LinearLayoutManager.VERTICAL, false));
        rvSelfMade.setAdapter(selfMadeAdapter);

        // Row deletes come back with the adapter position, which deleteFavoriteCollectionListFile
        // also uses as the index into mAudioList.
        selfMadeAdapter.setItemClick(new SelfMadeAdapter.ItemClickListener() {
            @Override
            public void onItemDelete(int position, MadeVoiceItem music) {
                deleteFavoriteCollectionListFile(music, position);
            }
        });
    }

    @Override
    public void onClick( View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            // The three cover-related views share one path: permission check, then the gallery
            // picker.
            case R.id.upload_cover://上传封面
            case R.id.upload_cover_view:
            case R.id.self_made_add_view:
                // From API 33 images need READ_MEDIA_IMAGES; older versions use
                // READ_EXTERNAL_STORAGE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    needStoragePerms = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                } else {
                    needStoragePerms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                }
                if (!XXPermissions.isGrantedPermissions(this, needStoragePerms)) {
                    XXPermissions.with(this)
                            .permission(needStoragePerms)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted( List<String> permissions, boolean all) {
                                    // A partial grant (all false) shows a hint and does not open
                                    // the picker.
                                    if (all) {
                                        selectAvatar();
                                    } else {
                                        ToastUtils.showMessage(getString(R.string.to_the_album));
                                    }
                                }

                                @Override
                                public void onDenied( List<String> permissions, boolean never) {
                                    // A plain denial shows nothing; only a permanent denial gets
                                    // the hint toast.
                                    if (never) {
                                        ToastUtils.showMessage(getString(R.string.to_the_album));
                                    }
                                }
                            });
                } else {
                    selectAvatar();
                }
                break;
            case R.id.delete_iv://删除图片
                resetToDefaultState();
                break;

            case R.id.upload_audio_view://上传音频
                handleAudioUpload();
                break;

            case R.id.tv_self_made_upload:
                String name = etName.getText().toString();
                // Upload needs a shown cover, a non-empty name and at least one audio entry;
                // otherwise one generic toast is shown.
                if (isChoosePic && !TextUtils.isEmpty(name) && mAudioList.size() > 0) {

                    if (mAudioList.size() > MAX_AUDIO_COUNT) {
                        ToastUtils.showMessage(getString(R.string.audio_count_limit));
                        return;
                    }
                    // VIP users save straight away; others get the payment dialog and the draft
                    // stays on screen unchanged.
                    if (AccountStore.isVip()) {
                        onUploadClick();
                    } else {//跳转支付界面
                        PayEnterDialogActivity.startPayEnterDialogActivity(this);
                    }

                } else {
                    ToastUtils.showMessage(getString(R.string.The_voice_pack));
                }

                break;


        }
    }

    /**
     * Clears both the path and the flag, so a later upload is refused until a new crop succeeds.
     */
    private void resetToDefaultState() {
        smallPicPath = null;
        ivAddPic.setImageResource(defaultImageResId);
        deleteIv.setVisibility(View.GONE);
        upload_cover.setVisibility(View.VISIBLE);
        isChoosePic = false;

    }

    /**
     * 上传
     */
    private void onUploadClick() {
        SelfMadeItem selfMadeDraft = new SelfMadeItem();
        // Repeats the field checks; if any fails nothing is saved, no toast appears and the
        // activity stays open.
        if (etName != null && selfMadeAdapter != null && selfMadePresenter != null && etName.getText().toString().length() > 0 && smallPicPath != null) {

            // Id is current millis plus a random 0 to 999, and the int cast keeps only the low 32
            // bits of that long sum.
            int uid = (int) (System.currentTimeMillis() + (long) (Math.random() * 1000));
            selfMadeDraft.setId(uid);
            selfMadeDraft.title = etName.getText().toString();
            selfMadeDraft.picPath = smallPicPath;
            // Takes the entries from the adapter, which was last filled from mAudioList through
            // setNewData.
            List<MadeVoiceItem> audioList = selfMadeAdapter.getData();
            selfMadeDraft.voiceItems = audioList;

            // The item returned by the save call, not the local draft, is what the event carries.
            SelfMadeItem totalSelfMadeMusic = SpSelfMadeDataUtils.saveSelfMadeItem(selfMadeDraft);
            EventBus.getDefault().post(new SelfMadeItemCreateEvent(totalSelfMadeMusic));

            ToastUtils.showMessage(StringUtils.getString(R.string.Sub_successful));
            finish();
        }
    }

    private void selectAvatar() {
        // Single-image system gallery; the crop engine below hands the chosen file to UCrop.
        PictureSelector.create(this)
                .openSystemGallery(SelectMimeType.ofImage())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setCropEngine(new CropFileEngine() {
                    @Override
                    public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri,
                                            ArrayList<String> dataSource, int requestCode) {
                        // UCrop is started with this activity as host, so the cropped image
                        // returns through onActivityResult with UCrop.REQUEST_CROP.
                        UCrop.Options options = CropOptionsFactory.createCropOptions();
                        UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
                        uCrop.withOptions(options);
                        uCrop.start(SelfMadeActivity.this, requestCode);
                    }
                })
                .forSystemResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (result == null || result.size() <= 0) {
                            return;
                        }
                        LocalMedia media = result.get(0);
                        String path = media.getCutPath();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    public void onActivityResult( int requestCode,  int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled crop leaves the current cover as it is.
        if (resultCode==RESULT_OK){
            if (UCrop.REQUEST_CROP == requestCode) {
                if (!(data != null)) {
                    return;
                }
                // smallPicPath is set before decoding, so if decodeUri gives null the path is kept
                // but changePic does nothing and isChoosePic stays false, which still blocks
                // upload.
                Uri uri = Uri.parse(smallPicPath
                        = UCrop.getOutput(data).toString());
                Bitmap bitmap = BitmapUtils.decodeUri(this,
                        uri);
                changePic(bitmap);
            }
        }

    }


    private void changePic(Bitmap bitmap) {
        // A null bitmap leaves the cover, delete icon and flag untouched.
        if (ivAddPic != null && bitmap != null) {
            ivAddPic.setImageBitmap(bitmap);
            deleteIv.setVisibility(View.VISIBLE);
            upload_cover.setVisibility(View.GONE);
            isChoosePic = true;

        }
    }

    /**
     * Plain entry point; the screen takes no extras and starts with an empty draft.
     */
    public static void launchSelfMadeActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SelfMadeActivity.class));
    }


    /**
     * 处理音频文件上传
     */
    private void handleAudioUpload() {
        // Refreshes the background first, so it matches the current count even when the limit
        // check below returns early.
        initUploadBtnBg();
        if (mAudioList.size() >= MAX_AUDIO_COUNT) {
            ToastUtils.showMessage(getString(R.string.audio_count_limit));
            return;
        }
        String[] perms;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms = new String[]{
                    Manifest.permission.READ_MEDIA_AUDIO
            };
        } else {
            perms = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }

        // Same permission flow as the cover picker, but from API 33 it asks for READ_MEDIA_AUDIO.
        if (!XXPermissions.isGrantedPermissions(this, perms)) {
            XXPermissions.with(this).permission(perms).request(new OnPermissionCallback() {
                @Override
                public void onGranted( List<String> permissions, boolean all) {
                    if (all) {
                        openAudioSelector();
                    } else {
                        ToastUtils.showMessage(getString(R.string.audio_permission_deny));
                    }
                }

                @Override
                public void onDenied( List<String> permissions, boolean never) {
                    if (never) {
                        ToastUtils.showMessage(getString(R.string.audio_permission_deny));
                    }
                }
            });
        } else {
            openAudioSelector();
        }


    }

    private void openAudioSelector() {

        // The query is limited to MP3 and WAV types.
        String[] mimeTypes = {"audio/mpeg", "audio/x-wav"};
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofAudio())
                .setSelectionMode(SelectModeConfig.MULTIPLE)//多选
                .isDirectReturnSingle(false)
                .isPreviewAudio(true)
                .setLanguage(-1)
                .isFilterSizeDuration(true)
                .isPreviewVideo(true)
                .isDisplayCamera(false)
                .setQueryOnlyMimeType()
                .setQueryOnlyMimeType(mimeTypes)
                .isPreviewFullScreenMode(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (result != null && result.size() > 0) {
                            // Each picked file is handled on its own; a skipped or failed file
                            // does not stop the others.
                            for (LocalMedia it : result) {
                                if (it == null) {
                                    continue;
                                }

                                String name = it.getFileName();
                                String dir = AudioFileManager.getSelfUploadAudioDir();
                                String path = dir + name;

                                //同一语音包内不允许名字重复
                                boolean exist = false;
                                // Names are compared exactly and case-sensitively, only against
                                // entries already in this pack; a match is skipped with a toast.
                                if (mAudioList != null && !mAudioList.isEmpty()) {
                                    for (MadeVoiceItem item : mAudioList) {
                                        if (item != null && item.getFileName() != null && item.getFileName().equals(name)) {
                                            exist = true;
                                            break;
                                        }
                                    }
                                }

                                if (exist) {//同一语音包内名字重复
                                    ToastUtils.showToastRes(R.string.toast_rename_same_name);
                                } else {
                                    // A file left on disk under the same name but not in the list
                                    // gets a millisecond prefix, so "a.mp3" becomes
                                    // "<millis>_a.mp3"; the prefixed path is not checked again.
                                    if (new File(path).exists()) {//迁移到本地路径的文件名重复
                                        name = System.currentTimeMillis() + "_" + name;
                                        path = dir + name;
                                    }
                                    try {
                                        // The entry is added only after the copy returns without
                                        // throwing; a failed copy shows an error toast instead.
                                        FileUtils.copyFile(it.getRealPath(), path);
                                        addSelfMadeData(it,path,name);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastUtils.showMessage(getString(R.string.toast_rename_error));
                                    }

                                }


                            }
                        }
                        // The adapter is refilled once after the loop, even when every picked file
                        // was skipped.
                        if (mAudioList != null) {
                            selfMadeAdapter.setNewData(mAudioList);
                        }
                        initUploadBtnBg();
                    }


                    @Override
                    public void onCancel() {

                    }
                });

    }

    /**
     * 生成音频条目，填充数据源
     */
    private void addSelfMadeData(LocalMedia it, String path, String name){
                // A null from the presenter means the file stays copied but no entry is added to
                // the list.
                MadeVoiceItem anew = selfMadePresenter.handleItem(it.getDuration(), path, name);
        if (anew != null) {
            mAudioList.add(anew);
        }
    }


    /**
     * 初始化上传文件按钮状态
     */
    private void initUploadBtnBg() {

        // At exactly 100 entries the button already shows the over-limit background, matching the
        // >= check in handleAudioUpload.
        boolean isOverFlow = mAudioList.size() >= MAX_AUDIO_COUNT;
        if (!isOverFlow) {
            uploadAudioView.setBackgroundResource(R.drawable.bg_fff_d8d8_12);
        } else {//超出限制，改变背景色
            uploadAudioView.setBackgroundResource(R.drawable.bg_adc2bf_12);
        }

    }

    /**
     * Removes the copied file and the list entry at position; a null item or an out-of-range
     * position only shows the failure toast.
     */
    public void deleteFavoriteCollectionListFile( MadeVoiceItem itemBean, int position) {
        if (itemBean == null || mAudioList == null || position < 0 || position >= mAudioList.size()) {
            ToastUtils.showMessage(getString(R.string.Failed_to_delete));
            return;
        }
        try {
            // The path is rebuilt from the stored file name inside the self-upload directory.
            String filePath = AudioFileManager.getSelfUploadAudioFilePath(itemBean.getFileName());

            File file = new File(filePath);
            if (file.exists()) {
                FileUtils.deleteRecursively(file);
            }
            // The list entry is removed before the adapter is notified, so the adapter sees the
            // new size.
            mAudioList.remove(position);
            selfMadeAdapter.notifyItemRemoved(position);
            // Rows after the removed one are rebound so their positions stay right; with five
            // entries and position 1 deleted, four remain and rows 1 to 3 (count 3) refresh.
            if (position < mAudioList.size()) {
                selfMadeAdapter.notifyItemRangeChanged(position, mAudioList.size() - position);
            }
            ToastUtils.showMessage(getString(R.string.Delete_successfully));
            initUploadBtnBg();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showMessage(getString(R.string.Failed_to_delete));
            // If an exception came after the removal, the item is put back at its old position so
            // the list and the screen agree again.
            if (!mAudioList.contains(itemBean)) {
                mAudioList.add(position, itemBean);
                selfMadeAdapter.notifyItemInserted(position);
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this screen as the app's current activity on every resume, including when
        // returning from the payment dialog.
        MainApplication.getInstance().setCurrentActivity(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only touch-down is checked; later events of the same gesture pass through unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //MotionEvent.ACTION_DOWN的时候击中的View
            View hitView = getCurrentFocus();
            // hitView is the focused view, not the touched one, so a tap anywhere outside a
            // focused EditText hides the keyboard and drops focus.
            if (isHideInput(hitView, ev)) {
                HideSoftInput(hitView.getWindowToken());
                hitView.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     */
    private boolean isHideInput( View v,  MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            // Example: an EditText at window position (40, 200) sized 300 by 60 keeps the keyboard
            // for a tap at (100, 230), but a tap at (100, 300) hides it; touches exactly on an
            // edge count as outside.
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     */
    private void HideSoftInput( IBinder token) {
        // A null token, when the view is not attached to a window, skips the call.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user forced it open.
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
